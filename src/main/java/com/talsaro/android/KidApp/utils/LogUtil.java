/*
 * Gates all logging on the static version field: only DEVELOPMENT_VERSON passes messages to
 * android.util.Log, while the release and beta values drop them. Since version starts as
 * RELEASE_VERSION and nothing here changes it, every call as written logs nothing.
 */
package com.talsaro.android.KidApp.utils;

import android.util.Log;

public class LogUtil {
	public static final String TAG = "LogUtil";
	public static final int BETA_VERSION = 512;
	public static final int RELEASE_VERSION = 513;
	public static final int DEVELOPMENT_VERSON = 514;
	private static int version = RELEASE_VERSION;

	/**
	 * The TAG parameter shadows the class constant: the two-argument forms log under the caller's
	 * tag, the one-argument forms under "LogUtil".
	 */
	public static void d(String TAG, String log) {
		switch (version) {
		case RELEASE_VERSION:
			break;
		case BETA_VERSION:
			break;
		case DEVELOPMENT_VERSON:
			Log.d(TAG, log);
			break;
		default:
			break;
		}
	}

	public static void d(String log) {
		switch (version) {
		case RELEASE_VERSION:
			break;
		case BETA_VERSION:
			break;
		case DEVELOPMENT_VERSON:
			Log.d(TAG, log);
			break;
		default:
			break;
		}
	}

	public static void e(String TAG, String log) {
		switch (version) {
		case RELEASE_VERSION:
			break;
		case BETA_VERSION:
			break;
		case DEVELOPMENT_VERSON:
			Log.e(TAG, log);
			break;
		default:
			break;
		}
	}

	public static void e(String log) {
		switch (version) {
		case RELEASE_VERSION:
			break;
		case BETA_VERSION:
			break;
		case DEVELOPMENT_VERSON:
			Log.e(TAG, log);
			break;
		default:
			break;
		}
	}
}
