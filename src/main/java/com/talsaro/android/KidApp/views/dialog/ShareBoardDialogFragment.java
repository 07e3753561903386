/*
 * Presents the same six-target share grid as ShareBoard, but as a dialog fragment anchored to the
 * bottom of the screen and filled from its arguments Bundle. onCreate applies the dialog theme.
 * onCreateView then sets window animations, inflates the layout, styles the window, reads the
 * arguments into fields, wires the grid and cancel row, and finally scales the view. initData must
 * run before initView, because initView chooses the click listener from type. A tap either
 * forwards the stored fields to ShareManager (type 0) or shares fixed app texts (type 1). The copy
 * cell writes to the clipboard.
 */
package com.talsaro.android.KidApp.views.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.component.ToastComponent_;
import com.talsaro.android.KidApp.managers.ShareManager;
import com.talsaro.android.KidApp.utils.Utils;
import com.talsaro.android.KidApp.utils.ViewUtil;
import com.talsaro.android.KidApp.views.adapters.ShareBoardAdapter;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

public class ShareBoardDialogFragment extends DialogFragment {

    private static final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    // 分享播放单独状态
    String musicurl = "";
    String imageurl = "";
    String sid = "";
    String content = "";
    String title = "";
    String aid = "";
    /**
     * Overwritten by initData. Bundle.getInt returns 0 for a missing key, so arguments without a
     * type behave as the play-screen share.
     */
    int type = -1;
    private GridView horizontalListView;
    private int[] images = {R.mipmap.share_board_wechat_circle,
            R.mipmap.share_board_wechat_friend,
            R.mipmap.share_board_sina_wb,
            R.mipmap.share_board_qqfriend,
            R.mipmap.share_board_qqzone,
            R.mipmap.share_board_copy};
    private String[] array;
    private Activity mActivity;
    private LinearLayout linearLayout;
    private String mcontent = "我正在用#糖豆讲故事#给孩子听";
    private String recordContent = "我正在用自己的声音给孩子讲故事";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must be called before the dialog is created, which is why it sits in onCreate
        // and not in onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MainPlayListDialogFragmentStyle);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is non-null only when the fragment is shown as a dialog. This line and
        // initDialogFragmentStyle depend on that.
        getDialog().getWindow().setWindowAnimations(R.style.MainPlayListDialogFragmentAnimationStyle);
        View mMenuView = inflater.inflate(R.layout.share_board, container, false);
        // Returning true consumes touches that no child handles, so taps on the panel's empty
        // areas stop at the root.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        initDialogFragmentStyle();
        // getArguments() must be non-null, since initData calls getString on it directly. Keys
        // missing from the Bundle come back as null, and a missing aid selects the recording text.
        initData(getArguments());
        initView(getActivity(), mMenuView);
        // Scaling runs after the listeners are attached and accepts any ViewGroup root.
        // ShareBoard, by contrast, casts the root to RelativeLayout.
        ViewUtil.scaleContentView((ViewGroup) mMenuView);
        return mMenuView;
    }

    /**
     * Copies the Bundle keys title, imageurl, musicurl, sid, aid and type into fields, then
     * derives content from aid and title.
     */
    private void initData(Bundle data) {
        mActivity = getActivity();
        title = data.getString("title");
        imageurl = data.getString("imageurl");
        musicurl = data.getString("musicurl");
        sid = data.getString("sid");
        aid = data.getString("aid");
        // type：0代表播放界面，1代表的是首页分享
        type = data.getInt("type");

        // As in ShareBoard: a null aid (a recording) uses the own-voice text, anything else the
        // story text. The title is appended in both cases.
        if (aid == null) {
            content = recordContent + title;
        } else {
            content = mcontent + title;
        }
    }

    /**
     * Makes the dialog window span the screen width, fit its content height and sit at the bottom
     * edge. Touches outside it cancel the dialog.
     */
    private void initDialogFragmentStyle() {
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        // Changes to the params object take effect only once written back with setAttributes.
        getDialog().getWindow().setAttributes(params);
        getDialog().setCanceledOnTouchOutside(true);
    }

    private void initView(final Activity context, View view) {
        horizontalListView = (GridView) view.findViewById(R.id.share_board_lv);
        linearLayout = (LinearLayout) view.findViewById(R.id.share_board_cancle_ll);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Reads mActivity, so initData must already have set it from getActivity().
        array = mActivity.getResources().getStringArray(R.array.share_board_content);
        horizontalListView.setAdapter(new ShareBoardAdapter(context, array, images));
        // 播放界面的分享，需要content，iamgeurl,sid,musicurl
        if (type == 0) {
            // The listener reads the share fields when a cell is tapped, not when the listener is
            // attached.
            horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                        long id) {
                    switch (position) {
                        case 0: // 微信朋友圈
                            ShareManager.shareToWechatCircle(context, title, content, imageurl, musicurl, sid, aid);
                            break;
                        case 1: // 微信好友
                            ShareManager.shareToWechatFriend(context, title, content, imageurl, musicurl, sid, aid);
                            break;
                        case 2: // 微博
                            ShareManager.ShareToSina(context, title, content, imageurl, musicurl, sid, aid);
                            break;
                        case 3: // QQ好友
                            ShareManager.shareToQQFriend(context, title, content, imageurl, musicurl, sid, aid);
                            break;
                        case 4: // QQ空间
                            ShareManager.shareToQQZone(context, title, content, imageurl, musicurl, sid, aid);
                            break;
                        case 5: // 复制链接
                            copy("www.baidu.com");
                            ToastComponent_.getInstance_(context).show("已复制到剪切板");
                            break;
                        default:
                            break;
                    }
                }

            });
        }
        //首页分享分享
        if (type == 1) {
            // Type 1 ignores every argument except type. It shares fixed texts and one link, and
            // position 2 only shows a toast.
            horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    switch (position) {
                        case 0: // 微信朋友圈
                            ShareManager.shareToWechatCircle(context, "糖豆讲故事：你和宝宝之间只差一个故事", "http://share.example");
                            break;
                        case 1: // 微信好友
                            ShareManager.shareToWechatFriend(context, "我最近用这个给孩子听，他脑洞大开", "糖豆讲故事：你和宝宝之间只差一个故事", "http://share.example");
                            break;
                        case 2: // 微博
                            ToastComponent_.getInstance_(context).show("暂时不支持，新浪分享本应用 ^_^...");
                            break;
                        case 3: // QQ好友
                            ShareManager.shareToQQFriend(context, "我最近用这个给孩子听，他脑洞大开", "糖豆讲故事：你和宝宝之间只差一个故事", "http://share.example");
                            break;
                        case 4: // QQ空间
                            ShareManager.shareToQQZone(context, "糖豆讲故事：你和宝宝之间只差一个故事", "http://share.example");
                            break;
                        case 5: // 复制链接
                            copy("www.baidu.com");
                            ToastComponent_.getInstance_(context).show("已复制到剪切板");
                            break;
                        default:
                            break;
                    }
                }

            });
        }
        if (type == 2) {
        }
    }

    /**
     * Private here, unlike ShareBoard's public copy. It puts plain text with a null label on the
     * clipboard, replacing the primary clip, and needs mActivity already set.
     */
    private void copy(String content) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText(null, content));
    }

}
