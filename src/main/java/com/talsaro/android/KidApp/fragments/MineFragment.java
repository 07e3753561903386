/*
 * Shows the account page: on resume, if the SDK helper holds a cookie and a stored mobile value
 * exists, it shows that value and loads the stored picture URL through a Volley queue into the
 * round icon. Row taps either swap in a child fragment through the host's IReplace or start an
 * activity with a slide-in transition. Tapping the cover opens login only when no cookie is held.
 * A logout broadcast resets the name and icon, and initMineFragment sets up the queue and host
 * that onResume and the clicks rely on.
 */
package com.talsaro.android.KidApp.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.SugrKidApp;
import com.talsaro.android.KidApp.activitys.ConfigActivity;
import com.talsaro.android.KidApp.activitys.LoginActivity_;
import com.talsaro.android.KidApp.activitys.MineAboutUsActivity_;
import com.talsaro.android.KidApp.activitys.MineRecordListActivity_;
import com.talsaro.android.KidApp.interfaces.IReplace;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.SharedMethodUtils;
import com.talsaro.android.KidApp.utils.ViewUtil;
import com.talsaro.android.KidApp.views.widgets.CircleImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_mine)
public class MineFragment extends Fragment {//我的页面

    @ViewById(R.id.fragment_mine_username)
    TextView fragment_mine_username;
    @ViewById(R.id.fragment_mine_user_icon)
    CircleImageView fragment_mine_user_icon;
    @ViewById(R.id.fragment_mine_cover_iv)
    ImageView fragment_mine_cover_iv;
    /**
     * Host activity seen as IReplace; the cast in initMineFragment throws ClassCastException if
     * the host does not implement it.
     */
    private IReplace iReplace;
    /**
     * Queue that carries the avatar image request issued in onResume.
     */
    private  RequestQueue mQueue ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        ViewUtil.scaleContentView((ViewGroup) view);
        return view;
    }

    @AfterViews
    public void initMineFragment() {
        // A new queue is made each time the views are set up.
        mQueue = Volley.newRequestQueue(getActivity());
        iReplace = (IReplace) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        final SharedMethodUtils sharedMethodUtils = new SharedMethodUtils();
        // A non-null cookie is taken as logged in; without one nothing here changes, so the header
        // keeps whatever the layout or the logout receiver last set.
        if (SugrKidApp.sugrSDKHelper.getCookie() != null) {
            // Both the name and the icon are updated only when a mobile value is stored.
            if(sharedMethodUtils.getStringSharedValue(getActivity(), "userinfo", "mobile") != null) {
                fragment_mine_username.setText(sharedMethodUtils.getStringSharedValue(getActivity(), "userinfo", "mobile"));
                String imageurl = sharedMethodUtils.getStringSharedValue(getActivity(), "userinfo", "picture");
                // A missing picture URL falls back to the login_icon resource instead of a
                // request.
                if (imageurl != null) {
                    // Max width and height of 0 tell Volley not to scale the decoded bitmap down,
                    // and RGB_565 stores 2 bytes per pixel with no alpha.
                    ImageRequest imageRequest = new ImageRequest(
                            imageurl,
                            new Response.Listener<Bitmap>() {
                                @Override
                                public void onResponse(Bitmap response) {
                                    // Volley delivers responses on the main thread, so the view
                                    // can be set directly.
                                    fragment_mine_user_icon.setImageBitmap(response);
                                }
                            }, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565,
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                }
                            });
                    mQueue.add(imageRequest);
                } else {
                    fragment_mine_user_icon.setImageResource(R.mipmap.login_icon);
                }
            }
            LogUtil.e("main onresume9");
        }
    }

    @Click(R.id.fragment_mine_cover_iv)
    public void fragment_mine_cover() {
        // When logged in, tapping the cover does nothing.
        if (SugrKidApp.sugrSDKHelper.getCookie() == null){
            Intent intent = new Intent(getActivity(), LoginActivity_.class);
            startActivity(intent);
        }

    }

    @Click(R.id.fragment_mine_item_download_ll)
    public void fragment_mine_item_download_ll() {
        // The underscore subclass is instantiated so its annotation bindings apply; the host's
        // replace shows it.
        MineDownloadFragment mineDownLoad = new MineDownloadFragment_();
        iReplace.replace(mineDownLoad);
    }

    @Click(R.id.fragment_mine_item_cofig)
    public void fragment_mine_item_cofig() {
        MineConfigFragment mineConfig = new MineConfigFragment_();
        // Back and logout pop the settings themselves and then tell their host, as in ConfigActivity.
        mineConfig.setBackButtonClickListener(new MineConfigFragment.BackButtonClickListener() {
            @Override
            public void onBackButtonClickListener() {
                // getActivity() is dereferenced when the callback fires, so this fragment must
                // still be attached then.
                getActivity().sendBroadcast(new Intent(ConfigActivity.ACTION_CONFIG));
            }
        });
        iReplace.replace(mineConfig);
    }

    @Click(R.id.fragment_mine_item_myrecord_ll)
    public void fragment_mine_item_myrecord_ll() {
        Intent intent = new Intent(getActivity(), MineRecordListActivity_.class);
        startActivity(intent);
        // Called right after startActivity so the new screen slides in from the right while this
        // one stays put.
        getActivity().overridePendingTransition(R.anim.fragment_slide_in_from_right, R.anim.stay);
    }

    @Click(R.id.fragment_mine_item_myfavorite_ll)
    public void fragment_mine_item_myfavorite_ll() {
        MyFavoriteFragment myFavoriteFragment = new MyFavoriteFragment_();
        iReplace.replace(myFavoriteFragment);
    }

    @Click(R.id.fragment_mine_item_recent_ll)
    public void fragment_mine_item_recent_ll() {
        RecentlyPlayedFragment recentlyPlayedFragment = new RecentlyPlayedFragment_();
        iReplace.replace(recentlyPlayedFragment);
    }

    @Click(R.id.fragment_mine_item_aboutus)
    public void fragment_mine_item_aboutus() {
        Intent intent = new Intent(getActivity(), MineAboutUsActivity_.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.fragment_slide_in_from_right, R.anim.stay);
    }

    /**
     * Only place in this file that shows the logged-out state, since onResume skips all updates
     * when there is no cookie.
     */
    @Receiver(actions="com.talsaro.logout")
    protected void onAction1(Intent intent) {
        fragment_mine_username.setText("未登录");
        fragment_mine_user_icon.setImageResource(R.mipmap.unlogin_icon);
    }
}
