package com.selnelor.work.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class WMHVolley {

    /**
     * A started queue whose disk cache is kept apart from the JSON queue's, in cache/volley_image.
     */
    public static RequestQueue newImageRequestQueue(Context context) {
        RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley_image")),
                new BasicNetwork(new HurlStack()));
        queue.start();
        return queue;
    }
}
