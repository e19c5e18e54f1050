package com.pelmevia.kfgj.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelmevia.kfgj.R;

/**
 * Loads a network image into an ImageView, showing the loading picture until it arrives.
 */
public class GlideUtils {

    public static void loadNetImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).placeholder(R.mipmap.pic_loading).error(R.mipmap.pic_loading).into(imageView);
    }

    /**
     * The user's portrait; the view itself rounds it.
     */
    public static void loadHeader(Context context, String url, ImageView imageView) {
        loadNetImage(context, url, imageView);
    }
}
