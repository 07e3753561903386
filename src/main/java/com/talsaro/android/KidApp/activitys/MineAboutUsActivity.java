/*
 * Builds an about page: it scales the layout, sets the header title, and then sends each tappable
 * row somewhere. Two rows open PartnerActivity with a page address and a header text passed as the
 * extras "url" and "title". Two others hand a fixed http address to whichever app handles
 * ACTION_VIEW. The back icon and the back key both finish the page with the same left/right slide
 * animation.
 */
package com.talsaro.android.KidApp.activitys;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.utils.ViewUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_mine_aboutus)
public class MineAboutUsActivity extends BaseActivity {

    @ViewById(R.id.fragment_back_header_title)
    TextView fragment_back_header_title;

    @ViewById(R.id.fragment_mine_aboutus_root)
    ViewGroup fragment_mine_aboutus_root;

    /**
     * Read only by the two ACTION_VIEW handlers below.
     */
    private final String TANGDOU_WEBSITE = "http://website.example";
    private final String TANGDOU_SINA = "http://microblog.example/u/profile";

    @AfterViews
    public void initAboutUs() {
        ViewUtil.scaleContentView(fragment_mine_aboutus_root);
        fragment_back_header_title.setText(getString(R.string.fragment_mine_item_aboutus));
    }

    @Click(R.id.fragment_back_header_backicon)
    public void fragment_back_header_backicon() {
        finish();
        overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_slow);
    }

    /*
    * 版权说明
    * */
    @Click(R.id.fragment_mine_aboutus_copyright)
    public void fragment_mine_aboutus_copyright() {
        // The in-app page gets its address and header text under the keys "url" and "title".
        Intent intent = new Intent(MineAboutUsActivity.this, PartnerActivity.class);
        intent.putExtra("url", "http://website.example/copyright");
        intent.putExtra("title", "版权说明");
        startActivity(intent);
    }

    /*
    * 网络服务使用协议
    * */
    @Click(R.id.fragment_mine_aboutus_agreement)
    public void fragment_mine_aboutus_agreement() {
        Intent intent = new Intent(MineAboutUsActivity.this, PartnerActivity.class);
        intent.putExtra("url", "http://website.example/agreement");
        intent.putExtra("title", "网络协议");
        startActivity(intent);
    }

    @Click(R.id.mine_about_us_item_sina)
    public void mine_about_us_item_sina() {
        // An http URI with ACTION_VIEW is resolved by the system. If no installed app can handle
        // it, startActivity throws ActivityNotFoundException.
        Uri uri = Uri.parse(TANGDOU_SINA);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Click(R.id.mine_about_us_item_website)
    public void mine_about_us_item_website() {
        Uri uri = Uri.parse(TANGDOU_WEBSITE);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Finishes with the same animation as the back icon, then still passes the key to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_slow);
        }
        return super.onKeyDown(keyCode, event);
    }
}
