/*
 * Builds a bottom share popup whose grid pairs the icons in images with the share_board_content
 * strings through ShareBoardAdapter. The constructor stores the share data and derives the share
 * text, then calls initView. initView inflates and scales the layout, sizes the window and
 * attaches one item-click listener chosen by type. With type 0, a tap forwards the stored fields
 * to the matching ShareManager method. With type 1, fixed app texts and a link are shared instead.
 * The last cell copies text through copy, and the cancel row dismisses the popup.
 */
package com.talsaro.android.KidApp.views.dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.component.ToastComponent_;
import com.talsaro.android.KidApp.managers.ShareManager;
import com.talsaro.android.KidApp.utils.ViewUtil;
import com.talsaro.android.KidApp.views.adapters.ShareBoardAdapter;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

public class ShareBoard extends PopupWindow {

    private static final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    // 分享播放单独状态
    String musicurl = "";
    String imageurl = "";
    String sid = "";
    String content = "";
    String title = "";
    String aid = "";
    /**
     * Selects the click behavior in initView: 0 forwards the stored fields and 1 shares fixed app
     * texts. Any other value leaves the grid without an item-click listener, so taps on it do
     * nothing.
     */
    int type = -1;
    private GridView horizontalListView;
    /**
     * The click switches in initView act by position alone, from 0 (wechat circle) to 5 (copy).
     * Reordering this array moves icons without changing what each position does.
     */
    private int[] images = {R.mipmap.share_board_wechat_circle,
            R.mipmap.share_board_wechat_friend,
            R.mipmap.share_board_sina_wb,
            R.mipmap.share_board_qqfriend,
            R.mipmap.share_board_qqzone,
            R.mipmap.share_board_copy};
    private String[] array;
    private Activity mActivity;
    private LinearLayout linearLayout;
    /**
     * Used as the share-text prefix when aid is non-null, and recordContent when aid is null.
     * Either one is joined to the title with no separator.
     */
    private String mcontent = "我正在用#糖豆讲故事#给孩子听";
    private String recordContent = "我正在用自己的声音给孩子讲故事";

    /**
     * 分享页面分享内容
     *
     * @param context
     * @param title
     * @param content
     * @param imageurl
     * @param musicurl
     * @param sid：可能需要的sid
     * @param type       ：0代表播放界面，需要content，imageurl,musicurl,sid,1代表的是首页分享分享
     */
    public ShareBoard(Activity context, String title, String content, String imageurl, String musicurl, String sid, String aid, int type) {
        super(context);
        mActivity = context;
        this.title = title;
        // content is built once, here. With a non-null aid and title "Moon", it becomes mcontent
        // directly followed by Moon. With a null aid, it becomes recordContent followed by Moon.
        if (aid == null) {
            this.content = recordContent + title;
        } else {
            this.content = mcontent + title;
        }
        this.imageurl = imageurl;
        this.musicurl = musicurl;
        this.sid = sid;
        this.aid = aid;
        this.type = type;
        // Must run last, because initView picks its listener from type and reads mActivity, both
        // assigned above.
        initView(context);

    }

    private void initView(final Activity context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null parent drops the root's own layout params, so the popup's width
        // and height are set explicitly below.
        View mMenuView = inflater.inflate(R.layout.share_board, null);
        // The cast requires the share_board layout root to be a RelativeLayout.
        ViewUtil.scaleContentView((RelativeLayout) mMenuView);
        setContentView(mMenuView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        horizontalListView = (GridView) mMenuView.findViewById(R.id.share_board_lv);
        linearLayout = (LinearLayout) mMenuView.findViewById(R.id.share_board_cancle_ll);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        array = mActivity.getResources().getStringArray(R.array.share_board_content);
        horizontalListView.setAdapter(new ShareBoardAdapter(context, array, images));
        // 播放界面的分享，需要content，iamgeurl,sid,musicurl
        if (type == 0) {
            // The listener reads title, content, imageurl, musicurl, sid and aid as fields when
            // tapped. Changing those fields after construction therefore changes what is shared.
            horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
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
                            // copy replaces the system clipboard's primary clip before the toast
                            // confirms it.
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
            // Home-page mode ignores every stored field. Each target gets fixed strings plus the
            // same link, and position 2 only shows a toast instead of sharing.
            horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
        // 设置弹出窗体可获得焦点
        this.setFocusable(true);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new BitmapDrawable());
        // The constructor only configures the popup. A caller still has to show it, for example
        // with showAtLocation.
        this.setTouchable(true);
    }

    public void copy(String content) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is plain text with a null label and replaces any earlier primary clip.
        cmb.setPrimaryClip(ClipData.newPlainText(null, content));
    }

}
