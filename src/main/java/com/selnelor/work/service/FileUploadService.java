/*
 * Runs file uploads on the IntentService worker thread, one request at a time, and reports each
 * outcome as a broadcast. onHandleIntent reads the command, URL and path extras and routes to
 * uploadPhoto (file only) or uploadFileAndData (file plus a JSON text part). Both check the URL,
 * the path and that the file exists, build a multipart entity and hand it to upload, which POSTs
 * it with the stored UUID header. Validation failures, HTTP results and caught I/O errors each end
 * in one broadcast carrying a status code, the request URL and path, and on success the response
 * body.
 */
package com.selnelor.work.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.selnelor.work.network.WMHHttpClient;
import com.selnelor.work.network.WMHttpHeader;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.utils.MyLog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.util.EntityUtils;

public class FileUploadService extends IntentService {

    private final String LOG_TAG = "FileUploadService";
    /**post file*/
    public static final int CMD_FILE_UPLOAD        = 1000;
    /**post file with json data*/
    public static final int CMD_FILE_DATA_UPLOAD    = 1001;


    /**
     * KEY_URL and KEY_FILE_PATH are read from the incoming request and written again into the
     * result broadcast, so a receiver can tell which request a result belongs to; the status and
     * result-data keys appear only in the broadcast, the cmd and data keys only in the request.
     */
    public static final String KEY_FILE_PATH                = "file_path";
    public static final String KEY_FILE_UPLOAD_STATUS       = "file_upload_status";
    public static final String KEY_FILE_UPLOAD_RESULT_DATA  = "file_upload_result_data";
    public static final String KEY_URL                      = "file_upload_url";
    public static final String KEY_CMD_EXTRA                = "cmd";
    public static final String KEY_DATA                     = "data";

    public static final String SERVICE_ACTION_FILE_UPLOAD   = "action.service.file.upload";
    /**
     * Action of every result Intent sent by sendBroadcast below; receivers must register for this
     * action to get upload outcomes.
     */
    public static final String BROADCAST_ACTION_FILE_UPLOAD = "action.broadcast.file.upload";

    /**successed*/
    public static final int FILE_UPLOAD_SUCCESS     = 0;
    /**empty file path or file missing*/
    public static final int FILE_UPLOAD_FILE_ERROR  = -101;
    /**net is error*/
    public static final int FILE_UPLOAD_NET_ERROR   = -102;
    /**un-logined*/
    public static final int FILE_UPLOAD_UN_LOGINED   = -103;
    /** no url*/
    public static final int FILE_UPLOAD_URL_ERROR   = -100;

    /**
     * The name given to the superclass is used by IntentService to name its worker thread.
     */
    public FileUploadService() {
            super("FileUploadService");
    }

    /**
          * This method is invoked on the worker thread with a request to process.
          * Only one Intent is processed at a time, but the processing happens on a
          * worker thread that runs independently from other application logic.
          * So, if this code takes a long time, it will hold up other requests to
          * the same IntentService, but it will not hold up anything else.
          * When all requests have been handled, the IntentService stops itself,
          * so you should not call {@link #stopSelf}.
          * @param intent The value passed to {@link
          *               android.content.Context#startService(Intent)}.
          */
    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null)
        {
            // A missing cmd extra yields -1, which matches neither command, so such an Intent is
            // dropped without any broadcast.
            int cmd = intent.getIntExtra(KEY_CMD_EXTRA, -1);
            String url = intent.getStringExtra(KEY_URL);
            String path = intent.getStringExtra(KEY_FILE_PATH);

            if(CMD_FILE_DATA_UPLOAD == cmd)
            {
                // May be null when the extra is absent; it is passed on unchanged as the JSON text
                // part.
                String data = intent.getStringExtra(KEY_DATA);

                Log.d(LOG_TAG, "onHandleIntent():file upload: url="+url+", path="+path+", data="+data);

                uploadFileAndData(url, path, data);
            }
            else if(CMD_FILE_UPLOAD == cmd)
            {
                Log.d(LOG_TAG, "onHandleIntent():file upload: url="+url+", path="+path);

                uploadPhoto(url, path);
            }
        }
    }

    /**
     * Four-argument overload that builds the result Intent and then calls the inherited
     * Context.sendBroadcast(Intent).
     */
    private void sendBroadcast(int resultCode, String url, String path, @Nullable String data)
    {
        Intent intent = new Intent(BROADCAST_ACTION_FILE_UPLOAD);
        intent.putExtra(KEY_FILE_UPLOAD_STATUS, resultCode);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_FILE_PATH, path);

        // The result-data extra is present only when a body is passed, which in the shown code
        // happens only on a successful upload.
        if(data != null)
            intent.putExtra(KEY_FILE_UPLOAD_RESULT_DATA, data);

        sendBroadcast(intent);
    }

    /**
     * upload file and data to sever
     * @param url
     * @param fileName
     * @param jsonData
     */
    private void uploadFileAndData(String url, String fileName, String jsonData) {
        // Checks run in a fixed order and stop at the first failure: with an empty URL and an
        // empty path, only FILE_UPLOAD_URL_ERROR is broadcast.
        if(TextUtils.isEmpty(url)) {
            sendBroadcast(FILE_UPLOAD_URL_ERROR, url, fileName, null);
        }
        else {
            if(TextUtils.isEmpty(fileName)) {
                sendBroadcast(FILE_UPLOAD_FILE_ERROR, url, fileName, null);
            }
            else {
                File file = new File(fileName);
                if(!file.exists()) {
                    sendBroadcast(FILE_UPLOAD_FILE_ERROR, url, fileName, null);
                }
                else {
                    Log.d(LOG_TAG, "upload() : url="+url+", file="+file.getPath());

                    // The JSON string travels as a separate text part next to the file part; see
                    // getFileAndDataEntity.
                    HttpEntity entity = getFileAndDataEntity(file, jsonData);

                    upload(url, entity, file);
                }
            }
        }
    }

    /**
     * Same checks and error codes as uploadFileAndData, but the entity holds only the file part.
     */
    private void uploadPhoto(String url, String fileName) {
        if(TextUtils.isEmpty(url)) {
            sendBroadcast(FILE_UPLOAD_URL_ERROR, url, fileName, null);
        }
        else {
            if(TextUtils.isEmpty(fileName)) {
                sendBroadcast(FILE_UPLOAD_FILE_ERROR, url, fileName, null);
            }
            else {
                File file = new File(fileName);
                if(!file.exists()) {
                    sendBroadcast(FILE_UPLOAD_FILE_ERROR, url, fileName, null);
                }
                else {
                    Log.d(LOG_TAG, "upload() : url="+url+", file="+file.getPath());

                    HttpEntity entity = getFileEntity(file);

                    upload(url, entity, file);
                }
            }
        }
    }

    private void upload(String uri, HttpEntity entity, File file)
    {
        // A new client is created for every upload, so no connection state carries over between
        // requests.
        WMHHttpClient client = new WMHHttpClient();
        Map<String, String> headers = new HashMap<>();
        // The UUID comes from PrefManager and is null if none was ever saved.
        headers.put(WMHttpHeader.KEY_UUID, PrefManager.getInstance(getApplicationContext()).getLocalUUID());

        try {
            HttpResponse response = client.syncPostFileRequest(uri, headers, entity);

            int statusCode = response.getStatusLine().getStatusCode();
            // Only 200 counts as success; for example a 201 or 204 reply is reported as
            // FILE_UPLOAD_NET_ERROR with no result data.
            if(HttpStatus.SC_OK == statusCode) {
                Log.d(LOG_TAG, "==========Http OK=========");

                // Reads the whole response body as a string; this consumes the entity, so it is
                // read once and reused for the log and the broadcast.
                String content = EntityUtils.toString(response.getEntity());
                if(content != null) {
                    Log.d(LOG_TAG, "upload() : content="+content);
                    sendBroadcast(FILE_UPLOAD_SUCCESS, uri, file.getPath(), content);
                }
                else {
                    sendBroadcast(FILE_UPLOAD_SUCCESS, uri, file.getPath(), null);
                }
            }
            else {
                sendBroadcast(FILE_UPLOAD_NET_ERROR, uri, file.getPath(), null);
                MyLog.d(LOG_TAG, "upload failure http status="+statusCode);
            }
        }
        catch (ClientProtocolException e) {
            sendBroadcast(FILE_UPLOAD_NET_ERROR, uri, file.getPath(), null);
            MyLog.d(LOG_TAG, "ClientProtocolException:e="+e);
        }
        catch (IllegalStateException e) {
            sendBroadcast(FILE_UPLOAD_NET_ERROR, uri, file.getPath(), null);
            MyLog.d(LOG_TAG, "IllegalStateException:e="+e);
        }
        catch (IOException e) {
            sendBroadcast(FILE_UPLOAD_NET_ERROR, uri, file.getPath(), null);
            MyLog.d(LOG_TAG, "IOException:e="+e);
        }
    }

    private HttpEntity getFileEntity(File file)
    {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        // BROWSER_COMPATIBLE mode writes part headers the way browsers do.
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        ContentType contentType = ContentType.MULTIPART_FORM_DATA;
        // The server reads the file from the form field "employeepic"; the part's file name is the
        // last path segment, e.g. /sdcard/a.jpg becomes "a.jpg".
        builder.addPart("employeepic", new FileBody(file, contentType, file.getName()));
        HttpEntity entity = builder.build();

        return entity;
    }

    private HttpEntity getFileAndDataEntity(File file, String data)
    {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        ContentType contentType = ContentType.MULTIPART_FORM_DATA;
        //  "WMH_File_Data"  use for file upload
        builder.addPart("WMH_File_Data", new FileBody(file, contentType, file.getName()));
        //  "WMH_Json_Data"  use for data upload
        builder.addTextBody("WMH_Json_Data", data);

        HttpEntity entity = builder.build();

        return entity;
    }

}
