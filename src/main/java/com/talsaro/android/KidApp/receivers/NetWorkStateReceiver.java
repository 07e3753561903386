/*
 * Tracks whether the device has a usable network by asking ConnectivityManager about the mobile
 * and Wi-Fi connections. The receiver handles connectivity-change broadcasts, matched by
 * getIntentFilter. On each broadcast it updates a shared static flag, and it shows a toast when
 * neither connection is up. The static isWifiConneted and isNetworkUsalbe methods read the live
 * state through the application context instead of the last broadcast, and they refresh the same
 * static fields as they go.
 */
package com.talsaro.android.KidApp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.SugrKidApp;
import com.talsaro.android.KidApp.SugrKidApp_;
import com.talsaro.android.KidApp.component.ToastComponent_;
import com.talsaro.android.KidApp.utils.LogUtil;

public class NetWorkStateReceiver extends BroadcastReceiver {
	/**
	 * Static, so the value is shared by every instance and by the static query methods; only
	 * isWifiConneted writes it.
	 */
	private static boolean isWifiConnected = false;
	/**
	 * Written by both onReceive and isNetworkUsalbe(), so it holds whichever of them ran last.
	 */
	private static boolean isNetworkUsalbe = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.d("alien-context:" + context.toString() + " intent:"
				+ intent.getAction());
		// connect check
		ConnectivityManager connectManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The mobile info may be null when the device does not support that network type, which is
		// why every test of it checks for null first.
		NetworkInfo mobNetInfo = connectManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connectManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// There are three cases: neither connected means unusable plus a toast, and Wi-Fi only or
		// mobile only means usable. When both report connected, no branch matches and the flag
		// keeps its previous value.
		if ((mobNetInfo == null || !mobNetInfo.isConnected()) && !wifiNetInfo.isConnected()) {
			// unconnect network
			isNetworkUsalbe = false;
			// The toast goes through the application singleton rather than the receiver's context,
			// and its text comes from a string resource.
			ToastComponent_
					.getInstance_(SugrKidApp_.getInstance())
					.show(SugrKidApp_
							.getInstance()
							.getResources()
							.getString(
									R.string.toast_cant_connet_to_network));
		} else if ((mobNetInfo == null || !mobNetInfo.isConnected()) && wifiNetInfo.isConnected()) {
			// wifi connect
			isNetworkUsalbe = true;
		} else if (mobNetInfo != null && mobNetInfo.isConnected() && !wifiNetInfo.isConnected()) {
			// mobile connect
			isNetworkUsalbe = true;
		}

	}

	/**
	 * Matches the system connectivity-change broadcast that onReceive is written for.
	 */
	public static IntentFilter getIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		return intentFilter;
	}

	/**
	 * Reads the live Wi-Fi state rather than the cached flag; the result is true only when the
	 * Wi-Fi NetworkInfo reports connected.
	 */
	public static boolean isWifiConneted() {
		ConnectivityManager connectManager = (ConnectivityManager) SugrKidApp.applicationContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetInfo = connectManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (wifiNetInfo.isConnected()) {
			isWifiConnected = true;
		} else {
			isWifiConnected = false;
		}
		return isWifiConnected;
	}

	/**
	 * Unlike onReceive, this treats any connected link as usable, including both at once. It
	 * returns false only when mobile is absent or down and Wi-Fi is down.
	 */
	public static boolean isNetworkUsalbe() {
		ConnectivityManager connectManager = (ConnectivityManager) SugrKidApp.applicationContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = connectManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connectManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if ((mobNetInfo == null || !mobNetInfo.isConnected()) && !wifiNetInfo.isConnected()) {
			isNetworkUsalbe = false;
		} else {
			isNetworkUsalbe = true;
		}
		return isNetworkUsalbe;

	}
}
