// Stand-in for the device: it starts the app the way Android does (the manifest's Application, then
// the launcher activity), follows the activities the app starts, runs the main looper, saves the
// screen as a PNG and reads out the titles the Home feed shows. The app's own classes do the rest.
// It runs against the API replacement (stubs/api) on 127.0.0.1.
package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratero.videobox.R;
import com.dratero.videobox.config.ApiRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.api.VideoApiServer;

/**
 * Starts the splash activity and then drives the main looper itself, since it only advances when
 * idleFor is called. It steps 100 ms at a time: up to 100 steps until the splash starts another
 * activity, which it then builds, and up to 200 steps until title views appear. Only that first
 * started activity is followed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceStart {

    @Test
    public void start() throws Exception {
        VideoApiServer server = new VideoApiServer(Paths.get("stubs/api/videos.json"), 0);
        server.start();
        try {
            ApiRequest.encodedBaseUrl = server.getBaseUrl();
            Activity splash = Robolectric.buildActivity(com.dratero.videobox.SplashActivity.class).setup().get();
            Intent next = null;
            for (int i = 0; i < 100 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next = shadowOf(splash).getNextStartedActivity();
            }
            Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();

            List<String> titles = new ArrayList<>();
            for (int i = 0; i < 200 && titles.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                collectTitles(main.getWindow().getDecorView(), titles);
            }

            View screen = main.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println(main.getClass().getSimpleName() + " shown, screen saved to " + png.getAbsolutePath());
            for (String title : titles) {
                System.out.println("  " + title);
            }
        } finally {
            server.stop();
        }
    }

    private static void collectTitles(View view, List<String> titles) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == R.id.title_text_view && view instanceof TextView) {
            titles.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTitles(((ViewGroup) view).getChildAt(i), titles);
            }
        }
    }
}
