/*
 * Stateless static helper that passes the URL to Glide, which loads the image asynchronously and
 * ties the request to the given context's lifecycle.
 */
package io.emma.android.controllers;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;

/**
 * Loads remote images into image views.
 */
public class EMMAImageController {

    public static void loadImage(Context context, String imageUrl, ImageView imageView) {

        Glide.with(context)
                .load(new GlideUrl(imageUrl))
                .into(imageView);

    }

}
