/*
 * Holds app-wide constants. Server URLs are built by joining protocol, host, port and path pieces,
 * and storage paths sit under a SugrKid folder on external storage and under the app's private
 * files directory. It also defines three int codes for photo actions.
 */
package com.talsaro.android.KidApp.utils;

import android.os.Environment;

import com.talsaro.android.KidApp.SugrKidApp;

import java.io.File;

public class ConstantUtils {
	public static final String PROTOCAL = "https://";
	public static final String HOST = "app.example";
	
	public static final String PORT = "";
	public static final String VERSION = "/api/v2";
	/**
	 * PORT is inserted as it stands, so a port value must carry its own leading colon; nothing
	 * adds a separator.
	 */
	public static final String API = PROTOCAL + HOST + PORT + VERSION;
	public static final String RESOURCE_API = PROTOCAL + HOST + PORT + "/";
	public static final String SHARE_API = PROTOCAL + HOST + PORT + "/songs/";
	public static final String RECORD_SHARE_API = PROTOCAL + HOST + PORT
			+ "/stories/";

	/**
	 * Computed once at class load from external storage; nothing here checks whether storage is
	 * mounted.
	 */
	public static final String LOCALDIR = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/SugrKid";
	public static final String DOWNLOAD_DIR = LOCALDIR + "/songs";
	public static final String CACHE_DIR = LOCALDIR + "/cache";

	public static final String RECORD_PATH = LOCALDIR + File.separator
			+ "record";
	public static final String BLANCK_RECORD_BGM_PATH = RECORD_PATH
			+ File.separator + "blank_bgm";
	public static final String BLANCK_RECORD_PATH = RECORD_PATH
			+ File.separator + "blank_record";

	// the phone local cache dir!!!
	public static final String PHONE_CACHE_PATH = SugrKidApp.applicationContext
			.getFilesDir().getAbsolutePath() + "";
	/**
	 * Built from PHONE_CACHE_PATH, which reads SugrKidApp.applicationContext during class
	 * initialization. Loading ConstantUtils before that context is set makes initialization fail.
	 */
	public static final String STORY_DIR = PHONE_CACHE_PATH + File.separator
			+ "stories";
	/**
	 * JsonFileUtils resolves its file names inside STORY_DIR.
	 */
	public static final String STORIES_JSON = STORY_DIR + File.separator
			+ "stories.json";

	public static final File FILE_PIC_SCREENSHOT = new File(LOCALDIR,
			"images/screenshots");
	/**
	 * Three consecutive distinct values, so none of the photo codes collide with each other.
	 */
	public static final int PICK_PHOTO = 257;
	public static final int TAKE_PHOTO = 258;
	public static final int PHOTO_ZOOM = 259;

}
