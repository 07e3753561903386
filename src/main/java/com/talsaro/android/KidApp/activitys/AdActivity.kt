/*
 * Shows a full-screen splash ad from a cached ad.png, then moves on to RecStoryFragmentActivity
 * after four seconds or when the switch button is tapped. Tapping the image instead opens a target
 * chosen by the adType, adValue and adName intent extras. A Handler holds the delayed runnable r,
 * and both switchToMain and onDestroy remove it, so the timer cannot fire after the screen has
 * moved on.
 */
package com.talsaro.android.KidApp.activitys

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout

import com.talsaro.android.KidApp.R
import com.talsaro.android.KidApp.utils.ConstantUtils
import com.talsaro.android.KidApp.utils.ViewUtil

import java.io.File

class AdActivity : BaseFragmentActivity() {

    var activity_ad_iv: ImageView? = null
    var activity_ad_switch_bt: Button? = null
    var adType: String? = null
    var adVaule: String? = null
    var adName: String? = null
    var handle: Handler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        hideNavigationBar()
        super.onCreate(savedInstanceState)
        val rl = LayoutInflater.from(this)
                .inflate(R.layout.activity_ad, null) as RelativeLayout
        ViewUtil.scaleContentView(rl)
        setContentView(rl)

        activity_ad_iv = findViewById<ImageView>(R.id.activity_ad_iv)
        activity_ad_switch_bt = findViewById<Button>(R.id.activity_ad_switch_bt)

        adType = intent.getStringExtra("adType")
        adVaule = intent.getStringExtra("adValue")
        adName = intent.getStringExtra("adName")
        handle = Handler()

        val file = File(ConstantUtils.PHONE_CACHE_PATH + File.separator + "ad.png")
        // When no cached image exists, neither click listener is set, but DelaySwitch below still
        // runs, so the screen still moves on after four seconds.
        if (file.exists()) {
            activity_ad_iv?.setImageBitmap(BitmapFactory.decodeFile(ConstantUtils.PHONE_CACHE_PATH + File.separator + "ad.png"))
            activity_ad_switch_bt?.setOnClickListener { switchToMain() }

            activity_ad_iv?.setOnClickListener {
                // A null adType, or one other than web, story or tag, makes the tap do nothing and
                // leaves the timer running.
                if (adType != null) {
                    if (adType.equals("web")) {
                        // Only the web case checks adValue for null; story and tag pass it on even
                        // when it is null.
                        if (adVaule != null) {
                            val intent = Intent(this@AdActivity, PartnerActivity::class.java)
                            intent.putExtra("url", adVaule)
                            intent.putExtra("title", adName)
                            startActivity(intent)
                            finish()
                        }
                    } else if (adType.equals("story")) {
                        val intent = Intent(this@AdActivity, RecordDetailActivity::class.java)
                        intent.putExtra("_id", adVaule)
                        Log.e("action", "action devuser" + adVaule)
                        startActivity(intent)
                        finish()
                    } else if (adType.equals("tag")) {
                        val intent = Intent(this@AdActivity, StoriesActivity::class.java)
                        intent.putExtra("KEY_TAG", adVaule)
                        Log.e("action", "action devuser" + adVaule)
                        startActivity(intent)
                        finish()
                    }
                }
            }
        }
        DelaySwitch()
    }

    /**
     * 隐藏底部导航栏
     */
    fun hideNavigationBar() {
        val flags: Int
        // From KitKat on, the immersive and fullscreen flags are added so the status bar hides
        // too; older versions only hide the navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_FULLSCREEN
        } else {
            flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
        window.getDecorView().setSystemUiVisibility(flags)
    }

    /**
     * 延迟执行switchToMain方法
     */
    fun DelaySwitch() {
        handle?.postDelayed(r, 4000)
    }

    private fun switchToMain() {
        // Cancels the pending timer so a button tap and the timer cannot both start the main
        // screen.
        handle?.removeCallbacks(r)
        val intent = Intent(this,
                RecStoryFragmentActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The ad-target taps finish without cancelling r, so this removal is what stops the timer
        // from opening the main screen after such a tap.
        handle?.removeCallbacks(r)
    }

    /**
     * Initialized with the instance, before onCreate runs, so r is already set when DelaySwitch
     * posts it.
     */
    val r = object : Runnable {
        override fun run() {
            switchToMain()
        }
    }
}
