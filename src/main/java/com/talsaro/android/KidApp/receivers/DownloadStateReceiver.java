/*
 * Supplies a single-action intent filter so a caller can register this receiver for the
 * download-finish broadcast.
 */
package com.talsaro.android.KidApp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class DownloadStateReceiver extends BroadcastReceiver {

	public static final String ACTION_DOWNLOAD_FINISH = "com.talsaro.update.downloadedlist.finish";

	@Override
	public void onReceive(Context context, Intent intent) {

	}

	/**
	 * Builds a fresh filter on each call, holding exactly one action, ACTION_DOWNLOAD_FINISH.
	 */
	public static IntentFilter getIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_DOWNLOAD_FINISH);
		return intentFilter;
	}
}
