package com.talsaro.android.KidApp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public  final class SugrKidService_
    extends SugrKidService
{

    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final BroadcastReceiver onAction1Receiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            onAction1(intent);
        }

    }
    ;

    public SugrKidService_() {
    }

    /**
     * Starting through this builder makes the system create SugrKidService_, which carries the
     * receiver wiring.
     */
    public static SugrKidService_.IntentBuilder_ intent(Context context) {
        return new SugrKidService_.IntentBuilder_(context);
    }

    private void init_() {
        intentFilter1_.addAction("DOWNLOADSERVICE_UPDATE");
        registerReceiver(onAction1Receiver_, intentFilter1_);
    }

    /**
     * Registers before super.onCreate, so DOWNLOADSERVICE_UPDATE reaches onAction1 for the whole
     * life of the service.
     */
    @Override
    public void onCreate() {
        init_();
        super.onCreate();
    }

    /**
     * Pairs with the registration in init_; unregistering happens before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(onAction1Receiver_);
        super.onDestroy();
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<SugrKidService_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, SugrKidService_.class);
        }

    }

}
