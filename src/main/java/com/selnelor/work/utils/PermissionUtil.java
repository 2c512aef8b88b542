/*
 * Runtime-permission helpers for Android 6.0 (API 23) and later. Both hasSelfPermission overloads
 * call checkSelfPermission only when isMNC() is true, and they report true on older versions,
 * where permissions are granted at install time. verifyPermissions reads the result array passed
 * to onRequestPermissionsResult.
 */
package com.selnelor.work.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * TargetApi lets the checkSelfPermission calls pass lint, and the isMNC guard keeps them from
 * running below API 23.
 */
@TargetApi(Build.VERSION_CODES.M)
public abstract class PermissionUtil {

	/**
	 * requestPermissions的回调：
	 * onRequestPermissionsResult(int, String[], int[])
	 * 中，对grantResults处理的工具方法
	 * @param grantResults
	 * @return
	 */
	public static boolean verifyPermissions(int[] grantResults) {
		// Returns false at the first denial; an empty array yields true.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 检测是否已经授予了权限
	 */
	public static boolean hasSelfPermission(Activity activity, String[] permissions) {
		if(isMNC()) {
			for (String permission : permissions) {
				if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}
	
	public static boolean hasSelfPermission(Activity activity, String permission) {
		if(isMNC()) {
			return (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
		}
		return true;
	}
	
	/**
	 * 是否为6.0或以上的版本
	 * @return
	 */
	public static boolean isMNC() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}
}
