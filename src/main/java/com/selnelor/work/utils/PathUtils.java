/*
 * Builds each app file location as a string under one root folder beneath external storage. The
 * folder methods end in a slash; the file methods do not. For example, getApkPath(12) ends in
 * apk/eeapp_12.apk, and getPhotoPath appends the phone argument plus photo.jpg to the photo cache
 * folder.
 */
package com.selnelor.work.utils;

import android.os.Environment;

public class PathUtils {

	/** 程序根目录路径：外部存储下的 /selnelor/eeapp/ */
	private static String ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + "/selnelor/eeapp/";

	/**
	 * 返回程序根目录路径
	 * 
	 * @return
	 */
	public static String getAppRoot() {
		return ROOT_PATH;
	}

	/**
	 * 返回签名图片根目录路径
	 * 
	 * @return
	 */
	public static String getSignRoot() {
		return ROOT_PATH + "sign/";
	}

	/**
	 * 返回app更新文件路径
	 * 
	 * @return
	 */
	public static String getApkRoot() {
		return ROOT_PATH + "apk/";
	}

	/**
	 * 返回app更新文件名
	 * 
	 * @param versionCode
	 * @return
	 */
	public static String getApkPath(int versionCode) {
		return getApkRoot() + "eeapp_" + versionCode + ".apk";
	}

	/**
	 * 返回崩溃日志存放路径
	 * 
	 * @return
	 */
	public static String getCrashPath() {
		return ROOT_PATH + "crash/";
	}

	/**
	 * 返回日志文件存放路径
	 * 
	 * @return
	 */
	public static String getLogPath() {
		return ROOT_PATH + "log/";
	}

	/**
	 * 返回缓存文件存放路径
	 * 
	 * @return
	 */
	public static String getCachePath() {
		return ROOT_PATH + "cache/";
	}

	/**
	 * 返回图片缓存路径
	 * 
	 * @return
	 */
	public static String getPhotoCache() {
		return getCachePath() + "/" + "photo" + "/";
	}

	/**
	 * 返回图片存放路径
	 * 
	 * @param phone
	 * @return
	 */
	public static String getPhotoPath(String phone) {
		return getPhotoCache() + phone + "photo" + ".jpg";
	}
	
	/**
	 * 返回网页缓存路径
	 * 
	 * @return
	 */
	public static String getWebCachePath() {
		return ROOT_PATH + "cache/web/";
	}

}
