/*
 * The headers live in one HashMap per request: addHeader puts entries into it, and getHeaders
 * hands that same map to Volley as it is.
 */
package com.selnelor.work.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * JSON request (POST when the body is not null) that sends the headers given through addHeader.
 */
public class WMHJsonRequest extends JsonObjectRequest {

    /**
     * The map starts empty, so a request with no addHeader call sends none of its own headers;
     * putting the same name twice keeps only the last value.
     */
    private Map<String, String> mHeaders = new HashMap<String, String>();

    public WMHJsonRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
    }

    public void addHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // This returns the map itself rather than a copy, so an entry added later is present on
        // any later read.
        return mHeaders;
    }
}
