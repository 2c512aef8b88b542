/*
 * Builds the launch Intent for CropImageActivity step by step. The constructor sets the source Uri
 * as data, output and asSquare add extras, and start sets the activity class and launches it for
 * REQUEST_CROP. The static getters read back the extras that CropImageActivity puts on its result
 * Intent.
 */
package com.selnelor.work.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

/**
 * Starts CropImageActivity for request code REQUEST_CROP. The result is RESULT_OK with the output
 * Uri, or RESULT_ERROR with the exception.
 */
public class Crop {
    public static final int REQUEST_CROP = 6709;
    /**
     * Differs from Activity.RESULT_OK (-1) and RESULT_CANCELED (0), so a caller can tell a failed
     * crop apart from one that succeeded or was cancelled.
     */
    public static final int RESULT_ERROR = 404;
    static final String EXTRA_SQUARE = "square";
    static final String EXTRA_ERROR = "error";

    /**
     * One Intent per Crop, changed in place by every builder call; calling start twice sends the
     * same Intent again.
     */
    private Intent mIntent = new Intent();

    public Crop(Uri source) {
        mIntent.setData(source);
    }

    public Crop output(Uri output) {
        mIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return this;
    }

    public Crop asSquare() {
        mIntent.putExtra(EXTRA_SQUARE, true);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(getIntent(activity), REQUEST_CROP);
    }

    public void start(Fragment fragment) {
        fragment.startActivityForResult(getIntent(fragment.getActivity()), REQUEST_CROP);
    }

    private Intent getIntent(Context context) {
        mIntent.setClass(context, CropImageActivity.class);
        return mIntent;
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }
}
