package com.selnelor.work.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;

import com.selnelor.eeapp.R;

public class Tools {

	public static boolean existSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Free bytes on the external storage.
	 */
	public static long getSDcardFreeSize() {
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}

	/**
	 * Paints the status bar (API 21+) in the toolbar's background colour, or in the logo colour
	 * when the toolbar has no plain colour background.
	 */
	public static void setSatusBarColor(Activity activity, Toolbar toolbar) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		int color = toolbar.getBackground() instanceof ColorDrawable
				? ((ColorDrawable) toolbar.getBackground()).getColor()
				: ContextCompat.getColor(activity, R.color.logo);
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		activity.getWindow().setStatusBarColor(color);
	}
}
