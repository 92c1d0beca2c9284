package com.elvetor.boxundriver.core.imageloader;

import android.content.Context;

import com.elvetor.boxundriver.core.app.MyApplication;

/**
 * Holds the application context for image loading. Glide and Fresco set themselves up, so init
 * only keeps the context.
 */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    private Context context;

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void init(MyApplication application) {
        this.context = application.getApplicationContext();
    }
}
