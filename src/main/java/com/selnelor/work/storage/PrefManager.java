/*
 * Wraps one private SharedPreferences file, named by PREF_CONFIG, behind a lazily created
 * singleton with a typed getter and setter per setting. Each getter opens the file and returns the
 * stored value or a fixed default; each setter writes one key and commits synchronously. Login
 * data, server address, profile fields, refresh flags and the last order update time all share
 * this file, and the password is kept only as a SHA-256 hex digest.
 */
package com.selnelor.work.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SharedPreferences数据同步管理类
 */
public class PrefManager {
    /**
     * Name of the shared preferences file every method opens; changing it makes all stored
     * settings appear unset.
     */
    private final String PREF_CONFIG        = "wmhWorkConfig";
    private final String KEY_IS_LOGINED     = "isLogined";
    private final String KEY_RECENT_ACCOUNT = "account";
    private final String KEY_RECENT_PASSWORD= "password";
    private final String KEY_UUID           = "uuid";
    private final String KEY_CLIENT_ID      = "client_id";
    private final String KEY_DEMO_URL_SWITCH= "demo_switch";
    private final String KEY_ORDER_LAST_UPDATE_TIME = "order_last_update_time";
    private final String KEY_PHOTO_URL = "photo_url";
    private final String KEY_SEX    = "sex";
    private final String KEY_NAME   = "name";
    private final String KEY_SERVER_ID = "server_id";
    private final String KEY_SELF_IP    = "my_ip";
    private final String KEY_SELF_PORT    = "my_port";
    private final String KEY_ORDER_NEED_REFRESH    = "order_need_refresh";
    private final String KEY_CUSTOMER_NEED_REFRESH    = "customer_need_refresh";
    private final String KEY_GROUP_NEED_REFRESH    = "group_need_refresh";


    private Context mContext;

    private static PrefManager mPrefManager;

    private PrefManager(Context context) {
        mContext = context;
    }

    /**
     * Synchronized so concurrent first calls build one instance; the Context from the first call
     * is kept for all later reads and writes.
     */
    public static synchronized PrefManager getInstance(Context context) {
        if(mPrefManager == null) {
            mPrefManager = new PrefManager(context);
        }

        return mPrefManager;
    }

    public boolean isOrderNeedRefresh() {
        // Mode 0 is Context.MODE_PRIVATE; the flag reads false until it is first set.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_CONFIG, 0);
        return sharedPreferences.getBoolean(KEY_ORDER_NEED_REFRESH, false);
    }

    public void setOrderNeedRefresh(boolean isNeed) {
        SharedPreferences preferences = mContext.getSharedPreferences(PREF_CONFIG, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_ORDER_NEED_REFRESH, isNeed);
        // commit writes to disk before returning; its boolean result is not checked here or in the
        // other setters.
        editor.commit();
    }

    public String getMyPort() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_CONFIG, 0);
        // Returns the string "8080" until a port has been saved; the port is kept as text, not as
        // a number.
        return sharedPreferences.getString(KEY_SELF_PORT, "8080");
    }

    public void saveMyPort(String port) {
        SharedPreferences preferences = mContext.getSharedPreferences(PREF_CONFIG, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_SELF_PORT, port);
        editor.commit();
    }

    public String getMyIp() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_CONFIG, 0);
        return sharedPreferences.getString(KEY_SELF_IP, "http://192.168.100.10");
    }

    public void saveMyIp(String ip) {
        SharedPreferences preferences = mContext.getSharedPreferences(PREF_CONFIG, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_SELF_IP, ip);
        editor.commit();
    }

    public void setServerId(int id) {
        SharedPreferences preferences = mContext.getSharedPreferences(PREF_CONFIG, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_SERVER_ID, id);
        editor.commit();
    }

    public int getServerId() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_CONFIG, 0);
        // Defaults to 1 when no server id has been stored.
        return sharedPreferences.getInt(KEY_SERVER_ID, 1);
    }

    public boolean isDemo() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_CONFIG, 0);
        return sharedPreferences.getBoolean(KEY_DEMO_URL_SWITCH, false);
    }

    public void setDemo(boolean isDemo) {
        SharedPreferences preferences = mContext.getSharedPreferences(PREF_CONFIG, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_DEMO_URL_SWITCH, isDemo);
        editor.commit();
    }

    public String getClientId() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_CONFIG, 0);
        // Null until saveClientId runs; callers must handle a missing value.
        return sharedPreferences.getString(KEY_CLIENT_ID, null);
    }

    public void saveClientId(String clientId) {
        SharedPreferences preferences = mContext.getSharedPreferences(PREF_CONFIG, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_CLIENT_ID, clientId);
        editor.commit();
    }

    public String getLocalUUID() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_CONFIG, 0);
        // Null until saveUUID runs; FileUploadService sends this value as a request header.
        return sharedPreferences.getString(KEY_UUID, null);
    }

    public void saveUUID(String uuid) {
        SharedPreferences preferences = mContext.getSharedPreferences(PREF_CONFIG, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_UUID, uuid);
        editor.commit();
    }

    /**
     * get login state
     * @return
     */
    public boolean isLogined() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_CONFIG, 0);
        return sharedPreferences.getBoolean(KEY_IS_LOGINED, false);
    }

    /**
     * save login state
     * @param isLogined
     */
    public void saveLoginState(boolean isLogined) {
        SharedPreferences preferences = mContext.getSharedPreferences(PREF_CONFIG, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_IS_LOGINED, isLogined);
        editor.commit();
    }

    /**
     * get recent account
     * @return
     */
    public String getAccount() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_CONFIG, 0);
        return sharedPreferences.getString(KEY_RECENT_ACCOUNT, null);
    }

    /**
     * save account
     * @param account
     */
    public void saveAccount(String account) {
        SharedPreferences preferences = mContext.getSharedPreferences(PREF_CONFIG, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_RECENT_ACCOUNT, account);
        editor.commit();
    }

    /**
     * get the SHA-256 (hex) of the recent password; the password itself is never stored
     * @return
     */
    public String getPassword() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_CONFIG, 0);
        // Because only the digest is stored, a candidate password must be passed through the same
        // SHA-256 hex encoding before it is compared with this value.
        return sharedPreferences.getString(KEY_RECENT_PASSWORD, null);
    }

    /**
     * save the SHA-256 (hex) of the password
     * @param password
     */
    public void savePassword(String password) {
        SharedPreferences preferences = mContext.getSharedPreferences(PREF_CONFIG, 0);
        SharedPreferences.Editor editor = preferences.edit();
        // The digest is computed before the editor writes; a null password makes getBytes in
        // sha256 throw NullPointerException, so nothing is stored.
        editor.putString(KEY_RECENT_PASSWORD, sha256(password));
        editor.commit();
    }

    /**
     * Encodes the UTF-8 bytes of text, hashes them, and writes each of the 32 digest bytes as two
     * lowercase hex digits, giving a 64-character string. %02x on a Byte prints its unsigned
     * value, so byte 0x0a becomes "0a" and byte -1 becomes "ff".
     */
    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this case is rethrown unchecked instead
            // of being declared.
            throw new IllegalStateException(e);
        }
    }

    public long getOrderUpdateLastTime() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_CONFIG, 0);
        // -1 means no order update time has ever been saved.
        return sharedPreferences.getLong(KEY_ORDER_LAST_UPDATE_TIME, -1);
    }

    /**
     * Takes no argument: it stamps the current wall-clock time in epoch milliseconds, so it must
     * be called at the moment the update completes.
     */
    public void saveOrderUpdateLastTime() {
        SharedPreferences preferences = mContext.getSharedPreferences(PREF_CONFIG, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_ORDER_LAST_UPDATE_TIME, System.currentTimeMillis());
        editor.commit();
    }

    public String getPhotoUrl() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_CONFIG, 0);
        // Null until a photo URL has been saved.
        return sharedPreferences.getString(KEY_PHOTO_URL, null);
    }

    public void savePhotoUrl(String url) {
        SharedPreferences preferences = mContext.getSharedPreferences(PREF_CONFIG, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_PHOTO_URL, url);
        editor.commit();
    }

    public String getSex() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_CONFIG, 0);
        // Null until saveSex runs.
        return sharedPreferences.getString(KEY_SEX, null);
    }

    public void saveSex(String sex) {
        SharedPreferences preferences = mContext.getSharedPreferences(PREF_CONFIG, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_SEX, sex);
        editor.commit();
    }

    public String getName() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_CONFIG, 0);
        // Null until saveName runs.
        return sharedPreferences.getString(KEY_NAME, null);
    }

    public void saveName(String name) {
        SharedPreferences preferences = mContext.getSharedPreferences(PREF_CONFIG, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_NAME, name);
        editor.commit();
    }

}
