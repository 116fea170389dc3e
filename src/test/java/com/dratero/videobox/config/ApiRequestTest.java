/*
 * Starts the app against the local stub server and captures the form fields that the first feed
 * request posts. It checks the plain parameters, then decodes the Base64 "header" field as JSON
 * and checks that it repeats the app identity fields and adds package, locale, SIM, signature and
 * device details. The SIM country and the package signature are set through Robolectric shadows
 * before the app starts, because the request is built at startup.
 */
package com.dratero.videobox.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.Signature;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.dratero.videobox.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

public class ApiRequestTest extends AppTestBase {

    @Test
    public void everyCallPostsTheCommonParametersAndTheEncodedHeader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The SIM country is set in lower case, and the header is expected to carry it as "JP", so
        // the value is upper-cased on the way in.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("jp");
        // Sets a fixed package signature before startApp builds any request.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0102")};
        startApp();
        // lastParams stays empty until the app has posted to this path.
        waitFor("the feed request", () -> !server.lastParams("/youtube/v2/getYoutubeVideoList").isEmpty());
        Map<String, String> posted = server.lastParams("/youtube/v2/getYoutubeVideoList");

        assertEquals("featured", posted.get("category"));
        // The feed asks for 20 items per page, the same page size the pagers in VideoTablesTest
        // read.
        assertEquals("20", posted.get("pageSize"));
        assertEquals("1.0", posted.get("ver"));
        assertEquals("en", posted.get("lang"));
        // These three are only checked for being non-empty here; the header checks below then
        // require the header to carry the same values.
        for (String name : Arrays.asList("appid", "appkey", "channel")) {
            assertTrue(name, !posted.get(name).isEmpty());
        }

        // The header is Base64 with NO_WRAP, so it is decoded with the same flag before it is
        // parsed as JSON.
        JSONObject header = new JSONObject(new String(Base64.decode(posted.get("header"), Base64.NO_WRAP)));
        assertEquals(posted.get("appid"), header.getString("appid"));
        assertEquals(posted.get("appkey"), header.getString("appkey"));
        assertEquals("com.dratero.videobox", header.getString("pkgname"));
        assertEquals("1.0", header.getString("appver"));
        assertEquals(posted.get("channel"), header.getString("channel"));
        assertEquals("en", header.getString("lang"));
        assertEquals("JP", header.getString("sim_ciso"));
        assertEquals("0cb988d042a7f28dd5fe2b55b3f5ac7a", header.getString("md5"));
        // Network type, screen size, dpi and build environment depend on the test device, so only
        // their form is matched.
        assertTrue(header.getString("net_type").matches("wifi|mobile"));
        assertTrue(header.getString("resolution").matches("\\d+x\\d+"));
        assertTrue(header.getString("dpi").matches("\\d+"));
        assertTrue(header.getString("env").matches("debug|release"));
    }
}
