/*
 * Application subclass that publishes itself and its context through static fields, then sets up
 * the shared SugrKidHelper once, initializes Fresco and logs its creation. Other classes reach the
 * helper through the static sugrSDKHelper field and the app through getInstance, so both are valid
 * only after onCreate has run.
 */
package com.talsaro.android.KidApp;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.activeandroid.app.Application;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.talsaro.android.KidApp.utils.LogUtil;

import org.androidannotations.annotations.EApplication;

@EApplication
public class SugrKidApp extends Application {

    public static Context applicationContext;

    public static SugrKidHelper sugrSDKHelper = new SugrKidHelper();

    private static SugrKidApp instance;

    @Override
    public void onCreate() {
        super.onCreate();

        applicationContext = this;
        instance = this;

        // 初始化SDK
        if (sugrSDKHelper == null) {
            sugrSDKHelper = new SugrKidHelper();
        }

        // The isInit guard skips onInit when it has already run, so the stored data is not loaded
        // twice.
        if (!sugrSDKHelper.isInit()) {
            sugrSDKHelper.onInit(applicationContext);
        }

        Fresco.initialize(this);
        LogUtil.e("application create");
    }

    public static SugrKidApp getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can load
        // by the time onCreate runs.
        MultiDex.install(this);
    }
}
