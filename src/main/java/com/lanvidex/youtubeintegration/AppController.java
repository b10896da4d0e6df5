/*
 * Holds the networking objects shared by the whole app. onCreate stores the instance in a static
 * field for getInstance. The queue and the image loader are each built on first request and then
 * reused, and the loader always runs on that same queue.
 */
package com.lanvidex.youtubeintegration;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The application: one instance, reached through getInstance(), holding the one Volley RequestQueue
 * that the pages are asked for on and the ImageLoader that the list rows load their thumbnails with,
 * on that queue and a small in-memory cache.
 */
public class AppController extends Application {
    private static AppController mInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // Android creates the Application before any activity, so getInstance is set by the time
        // an activity calls it; before onCreate it returns null.
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        // Volley.newRequestQueue starts its own dispatcher threads, so building the queue once
        // keeps the thread count fixed however many pages are requested.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // With sizeOf not overridden, the limit of 20 counts entries rather than bytes,
                // and the least recently used bitmap is evicted first.
                private final LruCache<String, Bitmap> cache = new LruCache<>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }
}
