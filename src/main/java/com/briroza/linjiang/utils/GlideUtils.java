/*
 * Loads an image, by URL or resource id, into an ImageView with Glide, center-cropped and faded
 * in; any exception thrown while starting the load is swallowed.
 */
package com.briroza.linjiang.utils;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideUtils {
    public static void loadHeader(Activity mContext, String url, ImageView iv) {
        try {
            Glide.with(mContext).load(url).centerCrop().crossFade().into(iv);
        } catch (Exception e) {
        }
    }

    public static void loadHeader(Activity mContext, int id, ImageView iv) {
        try {
            Glide.with(mContext).load(id).centerCrop().crossFade().into(iv);
        } catch (Exception e) {
        }
    }
}
