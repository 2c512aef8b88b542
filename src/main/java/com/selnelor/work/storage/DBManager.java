/*
 * Holds one SQLiteOpenHelper-based DBHelper behind a lazily created singleton and hands out
 * readable or writable databases from it.
 */
package com.selnelor.work.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBManager {
    private final String TAG = DBManager.class.getSimpleName();
    private static DBManager mDbManager = null;
    private DBHelper mDbHelper = null;
    private Context mContext = null;

    private Object mLock = new Object();

    private DBManager(Context context) {
        mContext = context;
        mDbHelper = new DBHelper(context);
    }

    /**
     * Synchronized so concurrent first calls create one instance; only the first caller's Context
     * is kept, later arguments are ignored.
     */
    public static synchronized DBManager getInstance(Context context) {
        if(mDbManager == null) {
            mDbManager = new DBManager(context);
        }

        return mDbManager;
    }

    /**
     * get read db
     * @return
     */
    private SQLiteDatabase getReader() {
        return mDbHelper.getReadableDatabase();
    }

    /**
     * get write db
     * @return
     */
    private SQLiteDatabase getWriter() {
        return mDbHelper.getWritableDatabase();
    }
}
