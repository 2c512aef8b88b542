/*
 * Memory cache that Volley's ImageLoader calls, keyed by URL, which evicts the least recently used
 * bitmaps first once the byte budget is exceeded.
 */
package com.selnelor.work.network;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * In-memory bitmap cache of at most an eighth of the heap.
 */
public class BitmapCache implements ImageCache {

    private LruCache<String, Bitmap> mCache;

    public BitmapCache() {
        // The budget is in bytes; for example, a 256 MB max heap gives 33554432 bytes.
        mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Without this override LruCache counts each entry as 1, which would make the
                // budget an entry count.
                return bitmap.getByteCount();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return mCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mCache.put(url, bitmap);
    }
}
