/*
 * Shows a fullscreen splash screen, then after a 1.5-second delay opens the guide screen on first
 * entry or the main flow otherwise. In the meantime it initializes the SDK helper, and on first
 * launch it stores the current version code and runs a version update on a background thread. It
 * also requests an ad; if the first result has an image, a download thread fetches it, and its
 * finish callback sets adPercent to 100. The delayed runnable sends a message to mHandler, which
 * opens AdActivity with the stored ad fields only if that download finished before then.
 */
package com.talsaro.android.KidApp.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.SugrKidApp;
import com.talsaro.android.KidApp.managers.RequestManager;
import com.talsaro.android.KidApp.managers.VersionManager;
import com.talsaro.android.KidApp.models.Ad;
import com.talsaro.android.KidApp.network.RecordMusicDownloadThread;
import com.talsaro.android.KidApp.network.SendUrl;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.SharedMethodUtils;
import com.talsaro.android.KidApp.utils.Utils;

public class SplashActivity extends Activity {
	/**
	 * Message codes sent to mHandler by the delayed runnable; each selects a destination screen.
	 */
	private static final int SWITCH_MAINACTIVITY = 1000;
	private static final int SWITCH_GUIDACTIVITY = 1001;

	private static final String SHAREDPREFERENCES_NAME = "Config";
	/**
	 * The value stored under this key is this activity's class name; once it is present,
	 * isFirstEnter reports the guide as already seen.
	 */
	private static final String KEY_GUIDE_ACTIVITY = "guide_activity_v_2.1";

	SharedMethodUtils sharedMethodUtils = new SharedMethodUtils();
	/**
	 * These three fields are set by the ad callback and passed as extras to AdActivity; they stay
	 * null when no ad arrives.
	 */
	String adType = null;
	String adValue = null;
	String adName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		hideNavigationBar();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);
		initSplashActivity();
	}

	public void hideNavigationBar() {
		int uiOptions;
		// KITKAT and later also get the fullscreen and immersive flags; older versions only hide
		// the navigation bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE;
		} else {
			uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
		getWindow().getDecorView().setSystemUiVisibility(uiOptions);
	}

	public void initSplashActivity() {
		SugrKidApp.sugrSDKHelper.onInit(SugrKidApp.applicationContext);
		RequestManager requestManager = new RequestManager();
		int versionCode = sharedMethodUtils
				.getIntegerSharedValue(this, "Config", "versionCode");
		// A stored value of -1 is treated as a first launch, so the current version code is saved
		// and versionUpdate runs off the main thread.
		if (versionCode == -1) {
			sharedMethodUtils.setIntegerSharedValue(this, "Config",
					"versionCode",
					VersionManager.Companion.getInstance().getCurrentVersionCode());
			new Thread(new Runnable() {
				@Override
				public void run() {
					VersionManager.Companion.getInstance().versionUpdate();
				}
			}).start();
		} else if (versionCode == 7) {
			LogUtil.e("我是第七个版本");
		}

		requestManager.sAd(new SendUrl.HttpCallBack() {
			@Override
			public void onSuccess(String data) {
				// A null or empty response leaves the ad fields null and adPercent at 0, so
				// routing falls back to RecStoryFragmentActivity.
				if (data != null && !data.equals("")) {
					Ad ad = JSON.parseObject(data, Ad.class);
					// Only the first result is used, and only when the results list passes
					// Utils.judgeList.
					if (ad!=null && Utils.judgeList(ad.getResults())
							&& ad.getResults().get(0) != null) {
						adType = ad.getResults().get(0).getContent().getType();
						adValue = ad.getResults().get(0).getContent().getData();
						adName = ad.getResults().get(0).getTitle();
						LogUtil.e("action 5 "+adType);
						if (ad.getResults().get(0).getImage() != null) {
							// The image is downloaded under the name "ad"; completion is reported
							// through iRecordMusicDownload, which flips adPercent.
							RecordMusicDownloadThread recordMusicDownloadThread = new RecordMusicDownloadThread(
									ad.getResults().get(0).getImage(), "ad",
									 iRecordMusicDownload, 2);
							recordMusicDownloadThread.start();
						}
					}
				}
			}

			@Override
			public void onFailure(String error) {
			}
		});
		// The 1500 ms delay also gives the ad request and image download time to finish; if they
		// finish later, the ad is skipped.
		new Handler().postDelayed(new Runnable() {
			// 进入主页或者引导页
			@Override
			public void run() {
				// 判断是否是第一次进入应用
				boolean mFirst = isFirstEnter(SplashActivity.this,
						SplashActivity.this.getClass().getName());
				// On first entry the class name is stored so the next launch goes to the main
				// flow, and the cookie is cleared before the guide opens.
				if (mFirst) {
					// 第一次使用设置已经进入过主页，下次再进入应用不会在进入欢迎界面
					sharedMethodUtils.setStringSharedValue(SplashActivity.this,
							SHAREDPREFERENCES_NAME, KEY_GUIDE_ACTIVITY,
							SplashActivity.this.getClass().getName());
					SugrKidApp.sugrSDKHelper.setCookie(null);
					mHandler.sendEmptyMessage(SWITCH_GUIDACTIVITY);
				} else {
					mHandler.sendEmptyMessage(SWITCH_MAINACTIVITY);
				}
			}
		}, 1500);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	/**
	 * Returns false for a null context or an empty class name, which routes to the main flow.
	 * Otherwise it returns true unless the stored string contains the class name; for example, a
	 * stored "com.talsaro.android.KidApp.activitys.SplashActivity" makes it return false.
	 */
	private boolean isFirstEnter(Context context, String className) {
		if (context == null || className == null
				|| "".equalsIgnoreCase(className))
			return false;
		String mResultStr = sharedMethodUtils.getStringSharedValue(context,
				SHAREDPREFERENCES_NAME, KEY_GUIDE_ACTIVITY);// 取得所有类名 如
															// com.my.MainActivity
		if (mResultStr != null) {// 且sp中存在当前类名
			if (mResultStr.contains(className)) {
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so the
	 * activity switches run there.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SWITCH_MAINACTIVITY:
				// 进入主界面
				Intent mIntent = new Intent();
				// adPercent becomes 100 only in the download finish callback, so this branch runs
				// only when the ad image arrived in time.
				if (adPercent == 100) {//判断广告图片是否下载成功
					mIntent.setClass(SplashActivity.this, AdActivity.class);
					mIntent.putExtra("adType", adType);
					mIntent.putExtra("adValue", adValue);
					mIntent.putExtra("adName", adName);
				} else {
					mIntent.setClass(SplashActivity.this,
							RecStoryFragmentActivity.class);
				}
				SplashActivity.this.startActivity(mIntent);
				// finish() removes the splash screen so that Back does not return to it.
				SplashActivity.this.finish();
				break;
			case SWITCH_GUIDACTIVITY:
				// The guide path also starts versionUpdate on a background thread before it opens
				// GuideActivity_.
				new Thread(new Runnable() {
					@Override
					public void run() {
						VersionManager.Companion.getInstance().versionUpdate();
					}
				}).start();
				// 进入引导页
				Intent mIntent1 = new Intent();
				mIntent1.setClass(SplashActivity.this, GuideActivity_.class);
				SplashActivity.this.startActivity(mIntent1);
				SplashActivity.this.finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Written by the download thread's finish callback and read by mHandler; 0 means the ad is not
	 * ready.
	 */
	int adPercent = 0;/* 广告下载进度百分比 */
	RecordMusicDownloadThread.IRecordMusicDownload iRecordMusicDownload = new RecordMusicDownloadThread.IRecordMusicDownload() {
		@Override
		public void progress(int percent, int length) {

		}

		@Override
		public void finish(String filename, int length) {
			adPercent = 100;
		}

		@Override
		public void error() {
		}
	};
}
