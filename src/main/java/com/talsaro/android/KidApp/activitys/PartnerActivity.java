/*
 * Shows a web page in a WebView, taking the address from the "url" extra and the header text from
 * the "title" extra. Views are looked up by hand in onCreate before initPartnerActivity runs,
 * because that method uses them all. JavaScript is enabled, links load inside the same WebView,
 * and a progress bar tracks loading until it reaches 100. The header back icon and the hardware
 * back key both close the page, first starting RecStoryFragmentActivity when the main screen is
 * not active.
 */
package com.talsaro.android.KidApp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.managers.ActivitysManager;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.ViewUtil;

public class PartnerActivity extends BaseActivity {
	LinearLayout activity_partner_root;
	WebView activity_partner_webview;
	ProgressBar activity_partner_webprogressbar;
	TextView fragment_back_header_title;
	LinearLayout fragment_back_header_backicon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_partner);
		activity_partner_root = (LinearLayout) findViewById(R.id.activity_partner_root);
		activity_partner_webview = (WebView) findViewById(R.id.activity_partner_webview);
		activity_partner_webprogressbar = (ProgressBar) findViewById(R.id.activity_partner_webprogressbar);
		fragment_back_header_title = (TextView) findViewById(R.id.fragment_back_header_title);
		fragment_back_header_backicon = (LinearLayout) findViewById(R.id.fragment_back_header_backicon);
		// Must follow the findViewById calls above; run any earlier, every view field it uses
		// would still be null.
		initPartnerActivity();
		fragment_back_header_backicon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fragment_back_header_backicon();
			}
		});

	}

	public void initPartnerActivity() {
		ViewUtil.scaleContentView(activity_partner_root);
		final String url = getIntent().getStringExtra("url");
		LogUtil.e("ppppppppppppppppppppppppppp-----------p" + url);
		String title = getIntent().getStringExtra("title");
		// Without a title extra the header keeps the layout's own text.
		if (title != null) {
			fragment_back_header_title.setText(title);
		}
		activity_partner_webview.getSettings().setJavaScriptEnabled(true);
		activity_partner_webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load the link itself instead of handing it to
				// another app.
				return false;
			}

		});
		activity_partner_webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is set to GONE. Below 100 it is made visible again only when it
				// is INVISIBLE, so a bar set to GONE by an earlier finished load stays GONE during
				// the next one.
				if (newProgress == 100) {
					// 网页加载完成
					activity_partner_webprogressbar.setVisibility(View.GONE);
				} else {
					// 加载中
					if (View.INVISIBLE == activity_partner_webprogressbar.getVisibility()) {
						activity_partner_webprogressbar.setVisibility(View.VISIBLE);
					}
					activity_partner_webprogressbar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

		});
		// With no url extra nothing is loaded and the WebView stays blank.
		if (url != null) {
			activity_partner_webview.loadUrl(url);
		}
	}

	public void fragment_back_header_backicon() {
		if (!ActivitysManager.getInstance().isMainActive()) {
			Intent intent = new Intent(this, RecStoryFragmentActivity.class);
			startActivity(intent);
		}
		finish();
	}

	// 添加硬事件监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Follows the same return path as the header icon, adds the slide animation, and still
		// passes the key event to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!ActivitysManager.getInstance().isMainActive()) {
				Intent intent = new Intent(this, RecStoryFragmentActivity.class);
				startActivity(intent);
			}
			finish();
			overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_slow);
		}
		return super.onKeyDown(keyCode, event);
	}

}
