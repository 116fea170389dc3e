/*
 * Builds Glide request options that center-crop the image and show a placeholder drawable while it
 * loads.
 */
package com.dratero.videobox.utils;

import com.bumptech.glide.request.RequestOptions;
import com.dratero.videobox.R;

public class GlideOptions {

    public static RequestOptions getThumbnailOptions() {
        return new RequestOptions().centerCrop().placeholder(R.drawable.thumbnail_placeholder);
    }
}
