/*
 * Feeds a grid of video cells from a list supplied by the caller. Each cell shows a title, a
 * duration and a medium thumbnail loaded with Glide. A video whose category is "more" is drawn
 * instead as a tile with only a placeholder drawable. Taps go through VideoClickListener. A "more"
 * tile opens the history or favorites screen depending on the source string given at construction,
 * and any other video is passed to VideoPlayerLauncher.play.
 */
package com.dratero.videobox.ui.me.settings;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dratero.videobox.R;
import com.dratero.videobox.model.YouTubeVideo;
import com.dratero.videobox.ui.me.favorite.FavoriteActivity;
import com.dratero.videobox.ui.me.history.HistoryActivity;
import com.dratero.videobox.ui.videoboxplayer.VideoPlayerLauncher;
import com.dratero.videobox.utils.GlideOptions;

import java.util.List;

public class VideoGridAdapter extends BaseAdapter {
    /**
     * The caller's list is held by reference, so later changes to it show up in getCount and
     * getView.
     */
    private List<YouTubeVideo> videos;
    private Context context;
    /**
     * Decides which screen a "more" tile opens.
     */
    private String source;

    public VideoGridAdapter(Context context, List<YouTubeVideo> videos, String source) {
        this.videos = videos;
        this.context = context;
        this.source = source;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item if the list is
        // reordered.
        return position;
    }

    /**
     * Binds one cell's video when the cell is built, so a tap acts on that entry.
     */
    class VideoClickListener implements View.OnClickListener {
        private YouTubeVideo video;

        public VideoClickListener(YouTubeVideo video) {
            this.video = video;
        }

        @Override
        public void onClick(View v) {

            if (video != null) {
                if ("more".equals(video.category)) {
                    if ("history".endsWith(source)) {
                        Intent intent = new Intent(VideoGridAdapter.this.context, HistoryActivity.class);
                        VideoGridAdapter.this.context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(VideoGridAdapter.this.context, FavoriteActivity.class);
                        VideoGridAdapter.this.context.startActivity(intent);
                    }

                } else {
                    VideoPlayerLauncher.play(VideoGridAdapter.this.context, video, true, "");
                }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is replaced by a new inflation each time, so the click listener set below is
        // always the only one on the view.
        convertView = LayoutInflater.from(context).inflate(R.layout.videobox_fragment_me_favorite_grid_item, null);
        ImageView thumbnail = convertView.findViewById(R.id.thumbnail_image_view);
        TextView duration = convertView.findViewById(R.id.video_duration_text_view);
        TextView title = convertView.findViewById(R.id.title_text_view);

        YouTubeVideo video = videos.get(position);
        // Duration visibility is set in both branches, so a "more" tile hides it and a normal cell
        // always shows it.
        if ("more".equals(video.category)) {
            title.setText("");
            duration.setVisibility(View.GONE);
            RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.dummy_thumbnail_more);
            Glide.with(context).load("").apply(options).into(thumbnail);

        } else {
            duration.setVisibility(View.VISIBLE);
            title.setText(video.getVideoTitle());
            duration.setText(video.getDuration());
            String imgUrl = video.getThumbnailUrlMedium();
            Glide.with(context).load(imgUrl).apply(GlideOptions.getThumbnailOptions()).into(thumbnail);
        }

        convertView.setOnClickListener(new VideoClickListener(video));

        return convertView;
    }
}
