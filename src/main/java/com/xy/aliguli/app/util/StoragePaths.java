/*
 * Resolves the app's directories under a root that is external storage when mounted, else the
 * application's cache dir. The static initializer creates the app, images, media, apks and logs
 * folders, and each createDir call re-runs initRootDir, so rootDir is set before any getter can
 * run. createFile prepares single files with optional overwrite.
 */
package com.xy.aliguli.app.util;

import android.os.Environment;

import com.xy.aliguli.app.BaseApplication;

import java.io.File;

public class StoragePaths {
	private static String rootDir;
	private static String appDir = File.separator + "aliguli";
	private static String imageDir = File.separator + "aliguli"+File.separator+ "images";
	private static String mediaDir = File.separator + "aliguli"+File.separator+ "media";
	private static String apkDir = File.separator + "aliguli"+File.separator+ "apks";
	private static String logDir = File.separator + "aliguli"+File.separator+ "logs";
	
	static {
		createDir(appDir);
		createDir(imageDir);
		createDir(mediaDir);
		createDir(apkDir);
		createDir(logDir);
	}
	
	public static String getImageDir() {
		// Example: with root R this gives R/aliguli/images.
		return rootDir +  imageDir;
	}

	public static String getMediaDir() {
		return rootDir +  mediaDir;
	}

	public static String getApkDir() {
		return rootDir +  apkDir;
	}

	public static String getLogDir() {
		return rootDir +  logDir;
	}

	/**
	 * Returns whether external storage was chosen; both branches set rootDir, so path building
	 * works either way.
	 */
	public static boolean initRootDir() {
		boolean result = false;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			rootDir = Environment.getExternalStorageDirectory().toString();
			result = true;
		} else {
			rootDir = BaseApplication.getInstance().getCacheDir().getAbsolutePath();
			result = false;
		}
		return result;
	}

	public static void createDir(String destPath) {
		if (initRootDir()) {
			File file = new File(rootDir + destPath);
			if (!file.exists()) {
				file.mkdirs();
			}
		} else {
			File file = new File(rootDir + destPath);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
	}

	/**
	 * Null returns false. A missing file or a non-file gets its parent dirs and is created; false
	 * when no file could be created. An existing file is recreated only with overWrite, otherwise
	 * left as is and true returned. Exceptions return false.
	 */
	public static Boolean createFile(File file, boolean overWrite) {
		try {
			if (file == null) {
				return false;
			} else {
				File dir;
				if ((!file.exists() || !file.isFile())) {
					dir = file.getParentFile();
					if (dir != null) {
						dir.mkdirs();
					}
				} else if (overWrite) {
					// If delete fails, createNewFile finds the file still there and returns false.
					file.delete();
				}else{
					return true;
				}
				return file.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
