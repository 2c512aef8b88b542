/*
 * Process-wide holder of one Volley RequestQueue. The first getInstance call builds it, and later
 * calls return the same loader whatever Context they pass.
 */
package com.selnelor.work.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class WMHNetworkLoader {

    private static WMHNetworkLoader mNetworkLoader = null;

    private RequestQueue mRequestQueue;

    /**
     * synchronized, so two threads making the first call at the same moment cannot build two
     * queues.
     */
    public static synchronized WMHNetworkLoader getInstance(Context context) {
        if (mNetworkLoader == null) {
            mNetworkLoader = new WMHNetworkLoader(context);
        }
        return mNetworkLoader;
    }

    private WMHNetworkLoader(Context context) {
        // Uses the application context, so the long-lived queue does not hold on to an Activity.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public <T> void addToRequestQueue(Request<T> req) {
        mRequestQueue.add(req);
    }
}
