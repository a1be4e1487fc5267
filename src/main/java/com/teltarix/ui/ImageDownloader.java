/*
 * Sets up the Universal Image Loader singleton with its default configuration on first use, then
 * hands it the URL, view and listener.
 */
package com.teltarix.ui;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Loads an image from its URL into a view, through Universal Image Loader.
 */
public class ImageDownloader {
    public static void displayImage(String url, ImageView imageView, ImageLoadingListener listener) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The class lock keeps two first calls from both running init; the application context is
        // used so the loader does not keep the view's activity.
        synchronized (ImageDownloader.class) {
            if (!imageLoader.isInited()) {
                imageLoader.init(ImageLoaderConfiguration.createDefault(imageView.getContext().getApplicationContext()));
            }
        }
        imageLoader.displayImage(url, imageView, listener);
    }
}
