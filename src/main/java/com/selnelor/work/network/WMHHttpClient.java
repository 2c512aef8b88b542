/*
 * Sends blocking HTTP requests through Apache HttpClient and returns the raw HttpResponse. The
 * caller must check status, read the entity and handle thrown IOExceptions. The constructor builds
 * one parameter set for timeouts, HTTP/1.1, UTF-8 and socket buffer size. Each request method
 * copies the given headers onto a new request, attaches a body where it has one, and executes it
 * on a fresh DefaultHttpClient built from those shared parameters.
 */
package com.selnelor.work.network;

import com.selnelor.work.utils.MyLog;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * Http client just wrap the logic of sending http request, handle the error is
 * the responsibility of caller
 * 
 * 
 */
public class WMHHttpClient {
    private static final String LOG_TAG = "WMHHttpClient";

    private HttpParams mHttpParams;
    
    /**
     * Timeouts are in milliseconds: 10 s to open the connection and 30 s of socket inactivity
     * while waiting for data. The buffer size is 8192 bytes.
     */
    private static final int CONNECTION_TIME_OUT = 10000;
    private static final int SO_TIME_OUT = 30000;
    private static final int READ_BUFFER_SIZE = 8192;
    
    /**
     * These parameters are set once here and shared by every client the request methods create.
     */
    public WMHHttpClient() {
        mHttpParams = new BasicHttpParams();
        
        HttpConnectionParams.setConnectionTimeout(mHttpParams, CONNECTION_TIME_OUT);
        HttpConnectionParams.setSoTimeout(mHttpParams, SO_TIME_OUT);
        HttpProtocolParams.setVersion(mHttpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(mHttpParams, HTTP.UTF_8);
        HttpConnectionParams.setSocketBufferSize(mHttpParams, READ_BUFFER_SIZE);
        
    }
    
    /**
     * 同步Post,必须在不同的线程中调用该函数
     * @param url
     * @param headers  请求的Header 比如Cookie
     * @param data
     * @return
     * @throws ClientProtocolException
     * @throws IllegalStateException
     * @throws IOException
     */
    public HttpResponse syncPostRequest(String url, Map<String, String> headers, String data)
            throws ClientProtocolException, IllegalStateException, IOException {
        // Logs the full URL and body, so anything passed as data appears in debug output.
        MyLog.d(LOG_TAG, "SycnPostRequest() : " + "url = " + url + ", data = " + data);
        HttpPost request = new HttpPost(url);
        // A null map means no extra headers. setHeader replaces any header of the same name, so
        // each map key yields one header.
        if (headers != null) {
        	for(Map.Entry<String, String> entry : headers.entrySet()){
        		String headName = entry.getKey();
        		String headValue = entry.getValue();
        		request.setHeader(headName, headValue);
        	}
        }
        
        // With null data the POST is sent with no entity; otherwise the string is encoded as
        // UTF-8.
        if (data != null) {
            request.setEntity(new StringEntity(data, HTTP.UTF_8));
        }

        // A new client is built for every call, so connections are not pooled across calls.
        HttpClient httpClient = new DefaultHttpClient(mHttpParams);
        return httpClient.execute(request);
    }
    
    /**
     * Works like syncPostRequest but sends a ready-made entity as given, with no logging. The
     * entity's own content type applies instead of the UTF-8 string encoding.
     */
    public HttpResponse syncPostFileRequest(String url, Map<String, String> headers, HttpEntity entity)
            throws ClientProtocolException, IllegalStateException, IOException {
        HttpPost request = new HttpPost(url);
        if (headers != null) {
        	for(Map.Entry<String, String> entry : headers.entrySet()){
        		String headName = entry.getKey();
        		String headValue = entry.getValue();
        		request.setHeader(headName, headValue);
        	}
        }
        
        request.setEntity(entity);

        HttpClient httpClient = new DefaultHttpClient(mHttpParams);
        return httpClient.execute(request);
    }
    
    /**
     *  同步Get,必须在不同的线程中调用该函数
     * @param url
     * @param headers 请求的Header 比如Cookie
     * @return
     * @throws ClientProtocolException
     * @throws IllegalStateException
     * @throws IOException
     */
    public HttpResponse syncGetRequest(String url, Map<String, String> headers)
            throws ClientProtocolException, IllegalStateException, IOException {
        // A GET carries no body, so only the URL and the copied headers are sent.
        HttpGet request = new HttpGet(url);
        if (headers != null) {
        	for(Map.Entry<String, String> entry : headers.entrySet()){
        		String headName = entry.getKey();
        		String headValue = entry.getValue();
        		request.setHeader(headName, headValue);
        	}
        }
        
        HttpClient httpClient = new DefaultHttpClient(mHttpParams);
        return httpClient.execute(request);
    }
}
