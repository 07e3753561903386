/*
 * Builds the app's slide-out left menu. onCreateView inflates the layout and wires each item to
 * open another screen with a right-to-left slide, and the header shows login state, name and
 * avatar. Login state is whether the shared static SugrKidApp.sugrSDKHelper returns a cookie;
 * onResume creates that helper if it is null, then refreshes the draft-record red point and the
 * user info. Two broadcast receivers keep the menu current: one refreshes user info after a config
 * update, the other recolors the background.
 */
package com.talsaro.android.KidApp.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.SugrKidApp;
import com.talsaro.android.KidApp.SugrKidHelper;
import com.talsaro.android.KidApp.activitys.ConfigActivity_;
import com.talsaro.android.KidApp.activitys.LoginActivity_;
import com.talsaro.android.KidApp.activitys.MineAboutUsActivity_;
import com.talsaro.android.KidApp.activitys.MineRecordListActivity_;
import com.talsaro.android.KidApp.activitys.StoriesActivity;
import com.talsaro.android.KidApp.component.ToastComponent;
import com.talsaro.android.KidApp.component.UserPictrueComponent;
import com.talsaro.android.KidApp.interfaces.ISwitch;
import com.talsaro.android.KidApp.models.entity.RecordLog;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.SharedMethodUtils;
import com.talsaro.android.KidApp.utils.Utils;
import com.talsaro.android.KidApp.utils.ViewUtil;

import java.io.File;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_slidingleftmenu)
public class SlidingLeftMenuFragment extends Fragment {

    /**
     * Root of the inflated layout, set in onCreateView; initLeftMenu and setMenuBackground both
     * read it, so they rely on onCreateView having run first.
     */
    private View menu;
    private ISwitch iSwitch;
    private RequestQueue mQueue;
    /**
     * Last color applied through setMenuBackground; it stays -1 until a color arrives while the
     * view exists.
     */
    int color = -1;

    @Bean
    ToastComponent toastComponent;
    @Bean
    UserPictrueComponent pictrueComponent;

    private SimpleDraweeView slidemenu_user_icon;
    private TextView slidemenu_username;

    @AfterViews
    public void initSlidingLeftMenuFragment() {
        // The cast throws ClassCastException unless the host activity implements ISwitch; the
        // close listener reads this field only when clicked, so assigning it here is early enough.
        iSwitch = (ISwitch) getActivity();
        initLeftMenu();
        // FLAG_TRANSLUCENT_STATUS exists from API 19 (KitKat), so older devices keep an opaque
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        mQueue = Volley.newRequestQueue(getActivity());
    }

    @ViewById(R.id.slidemenu_my_stories_record_red_point)
    ImageView slidemenu_my_stories_record_red_point;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_slidingleftmenu, viewGroup, false);
        menu = view;
        // The cast requires the layout root to be a LinearLayout; any other root type throws
        // ClassCastException here.
        ViewUtil.scaleContentView((LinearLayout) view);
        initLeftMenu();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later calls in this class dereference the static helper without null checks, so it is
        // rebuilt here whenever this fragment resumes and finds it null.
        if (null == SugrKidApp.sugrSDKHelper) {
            // 初始化sdk
            SugrKidApp.sugrSDKHelper = new SugrKidHelper();
            SugrKidApp.sugrSDKHelper.onInit(SugrKidApp.applicationContext);
        }
        // Red point shows only when at least one draft record exists and the helper flag is set;
        // a null or empty list hides it.
        List<RecordLog> recordLogs = RecordLog.getLogByStatus(RecordLog.R_STATUS_DRAFT);
        // 存在状态为3的录音时,判断是否显示红点
        if (null != recordLogs && recordLogs.size() > 0
                && SugrKidApp.sugrSDKHelper.getIsShowReadPoint()) {
            slidemenu_my_stories_record_red_point.setVisibility(View.VISIBLE);
        } else {
            slidemenu_my_stories_record_red_point.setVisibility(View.GONE);
        }
        updateUserInfo();
    }

    /**
     * Does nothing before onCreateView has set menu, so a color that arrives earlier is neither
     * applied nor stored in color.
     */
    public void setMenuBackground(int color){
        if (null != menu){
            this.color = color;
            menu.setBackgroundColor(color);
        }
    }

    private void initLeftMenu() {
        slidemenu_user_icon = (SimpleDraweeView) menu
                .findViewById(R.id.slidemenu_user_icon);
        slidemenu_username = (TextView) menu.findViewById(R.id.slidemenu_username);
        //关闭侧边栏
        menu.findViewById(R.id.slidemenu_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes 1 to the host's ISwitch; the activity decides what that value does.
                iSwitch.onSwitch(1);
            }
        });
        //我的录音
        menu.findViewById(R.id.slidemenu_my_stories_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityWithSlide(MineRecordListActivity_.class);
            }
        });
        //关于唐豆
        menu.findViewById(R.id.slidemenu_about_tangdou).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityWithSlide(MineAboutUsActivity_.class);
            }
        });
        //未登录时进入登录页
        menu.findViewById(R.id.slidemenu_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a cookie present this click does nothing; a logged-in user reaches account
                // settings through slidemenu_my_info instead.
                if (null == SugrKidApp.sugrSDKHelper.getCookie()) {
                    startActivityWithSlide(LoginActivity_.class);
                }
            }
        });
        //设置信息
        menu.findViewById(R.id.slidemenu_config).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SlidingLeftMenuFragment.this.getActivity(), ConfigActivity_.class);
                // Differs from the my-info entry only in this extra, which sends 2 to the same
                // ConfigActivity_.
                intent.putExtra("witch", 1);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right,
                        R.anim.slide_out_to_left);
            }
        });
    }

    /**
     * Shared launcher for screens that need no extras; overridePendingTransition must follow
     * startActivity directly for the slide animation to apply.
     */
    public void startActivityWithSlide(Class<?> cls) {
        Intent intent = new Intent(getActivity(), cls);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * 更新用户信息，头像，用户名
     */
    private void updateUserInfo() {
        SharedMethodUtils sharedMethodUtils = new SharedMethodUtils();
        LogUtil.d("alien-updateUserInfo:" + (SugrKidApp.sugrSDKHelper.getCookie() != null));
        // Later setText calls win, so the label falls back in this order: user name, then stored
        // mobile number, then "已登录". For example, a stored mobile and an empty user name show the
        // mobile.
        if (null != SugrKidApp.sugrSDKHelper.getCookie()) {
            slidemenu_username.setText("已登录");
            slidemenu_user_icon.setImageResource(R.mipmap.login_icon);
            // 若存在手机号码，显示手机号码
            String username = sharedMethodUtils.getStringSharedValue(getActivity(),
                    "userinfo", "mobile");
            if (null != username && !username.equals("")) {
                slidemenu_username.setText(username);
            }
            // 若存在用户名则显示用户名
            String realName = SugrKidApp.sugrSDKHelper.getUserName();
            if (null != realName && !realName.equals("")) {
                slidemenu_username.setText(realName);
            }
            // 存在头像，优先显示本地头像
            String imageurl = SugrKidApp.sugrSDKHelper.getUserPicture();
            if (Utils.judgeString(imageurl)) {
                // A path that names an existing local file is loaded through a file URI; any other
                // string goes to Uri.parse, so a remote address is used as it is.
                File imageFile = new File(imageurl);
                if (imageFile.exists()) {
                    slidemenu_user_icon.setImageURI(Uri.fromFile(imageFile));
                } else {
                    // 若本地不存在，按地址加载
                    slidemenu_user_icon.setImageURI(Uri.parse(imageurl));
                }
            } else {
                // A logged-in user without an accepted picture path keeps the same login icon set
                // above.
                slidemenu_user_icon.setImageResource(R.mipmap.login_icon);
            }
        } else {
            // Logged-out state: the prompt string and the unlogin icon replace whatever the header
            // showed before.
            slidemenu_username.setText(getString(R.string.login_or_register));
            slidemenu_user_icon.setImageResource(R.mipmap.unlogin_icon);
        }
    }

    /**
     * 我的收藏
     */
    @Click(R.id.slidemenu_my_collection)
    public void slildmenu_my_collection() {
        // Unlike the other entries, this opens StoriesActivity directly rather than a generated _
        // class, and passes a "KEY_TAG" extra.
        Intent intent = new Intent(getActivity(), StoriesActivity.class);
        intent.putExtra("KEY_TAG", "我的收藏");
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    @Click(R.id.slidemenu_my_info)
    public void slidemenu_my_info() {
        // Uses the same cookie test as updateUserInfo, so this entry and the header always agree
        // on login state.
        if (null == SugrKidApp.sugrSDKHelper.getCookie()) {
            // 未登录，进入登录页
            startActivityWithSlide(LoginActivity_.class);
        } else {
            Intent intent = new Intent(this.getActivity(), ConfigActivity_.class);
            intent.putExtra("witch", 2);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_from_right,
                    R.anim.slide_out_to_left);
        }
    }

    /**
     * 配置更新的全局通知，更新用户信息
     */
    @Receiver(actions = "com.talsaro.android.KidApp.activitys.ConfigActivity.config_update")
    public void onReceive1() {
        // Only a log line; the real work is the refresh below, which runs on each config_update
        // broadcast.
        LogUtil.e("iptables");
        updateUserInfo();
    }

    @Receiver(actions = "com.talsaro.android.KidApp.activitys.RecStoryFragmentActivity.ACTION_MENU_CHANGECOLOR_FROMACTIVITY")
    public void onReceive2(Intent intent){
        // Uses main_green when the broadcast carries no "bgColor" extra; getResources needs the
        // fragment to still be attached.
        int bgColor = intent.getIntExtra("bgColor", getResources().getColor(R.color.main_green));
        setMenuBackground(bgColor);
    }
}
