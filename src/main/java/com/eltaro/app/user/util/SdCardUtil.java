/*
 * Builds external storage paths when the class loads and creates the app's photo and project
 * folders; catch_path stays empty until initFileDir runs.
 */
package com.eltaro.app.user.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class SdCardUtil {
	public static String Sd = Environment.getExternalStorageDirectory()
			.getPath();									// SD卡路径
	public static String catch_path = "";				// cache文件路径
	public static String PROJECT_FILE_PATH = Environment.getExternalStorageDirectory()
			.getPath() + "/footbath/";				 // 项目文件路径

	public static final String DEFAULT_PHOTO_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/dian/img/";
	public static String DCIM = Sd + "/DCIM/";			
	
	
	public static String TEMP =  "file:///"+ PROJECT_FILE_PATH+ "camera.jpg";
	/**
	 * SD卡状态查询
	 * 
	 * @return 0 : 可用   1：SD卡不可用
	 */
	public static int checkSdState() {
		// Returns 0 only when external storage is mounted; any other state gives 1.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return 0;//可用
		} else {
			return 1;//SD卡不可用
		}
	}

	/**
	 * mkdirs also creates missing parent folders; its result is not checked.
	 */
	public static void initFileDir(Context context) {
		File file = new File(DEFAULT_PHOTO_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		File file1 = new File(PROJECT_FILE_PATH);
		if (!file1.exists()) {
			file1.mkdirs();
		}
		catch_path = Environment
				.getExternalStorageDirectory().getPath()
				+ "/Android/data/"
				+ context.getPackageName() + "/cache/";
	}
	
	public static void deleteFile() {
	}
	
	/**
	 * 获取临时相机文件位置
	 */
	public static String getTempCamera(){
		// Names come from the current millisecond, so two calls within the same millisecond return
		// the same path.
		return PROJECT_FILE_PATH + System.currentTimeMillis() +".jpg";
	}

	/**
	 * 查询sd卡路径
	 * 
	 * @return （sd卡路径） return ""
	 */
	public static String getSDPath() {
		String Sdpath;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Sdpath = Sd;
			return Sdpath;
		} 
		else {
			Sdpath = "";
			return Sdpath;
		}
	}
	
	
	/**
	 * 获取图片的路径
	 */
	public static String getPhotoUrl(String name){
		return PROJECT_FILE_PATH + name;
	}

}
