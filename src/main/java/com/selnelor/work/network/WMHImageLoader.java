/*
 * Process-wide holder of a Volley RequestQueue and ImageLoader for images. getInstance creates the
 * single instance on first use. The constructor builds the queue through WMHVolley from the
 * application context and wraps it in an ImageLoader with a BitmapCache. addToRequestQueue lets
 * callers push other Volley requests onto that same queue.
 */
package com.selnelor.work.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

public class WMHImageLoader {

	private static final String TAG = WMHImageLoader.class.getSimpleName();

    private static WMHImageLoader mIconLoader = null;


    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private Context mContext;

    /**
     * Synchronized so that concurrent first calls create only one instance. Only the context from
     * that first call is kept; later contexts are ignored.
     */
    public static synchronized WMHImageLoader getInstance(Context context) {
        if (mIconLoader == null) {
            mIconLoader = new WMHImageLoader(context);
        }
        return mIconLoader;
    }

    private WMHImageLoader(Context context) {
        mContext = context;
        mRequestQueue = getRequestQueue();
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache());
    }

    /**
     * Creates the queue lazily; the queue itself is built from the application context.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = WMHVolley.newImageRequestQueue(mContext.getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
