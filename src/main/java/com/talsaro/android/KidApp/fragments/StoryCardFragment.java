/*
 * Shows one story as a card: title, cover image, a count, a description cut to about three lines
 * that ends in a clickable "详情" badge, a record button tinted with the story's colour, and a
 * favourite toggle. initStoryCard runs once the views are injected and reads the story from the
 * arguments bundle under "entity". The favourite toggle starts from the server's liked flag or
 * from FavoriteManager, and any change is saved to StoryLog. The isUpdate flag stops the toggle's
 * listener from saving when code sets the state, and UPDATE_COLLECT broadcasts keep every card
 * that shows the same story id in step. The static isDownloading flag is shared by all cards, so a
 * tap on any record button blocks the others until it is reset.
 */
package com.talsaro.android.KidApp.fragments;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.SugrKidApp;
import com.talsaro.android.KidApp.activitys.MainRecordActivity_;
import com.talsaro.android.KidApp.activitys.RecordDetailActivity;
import com.talsaro.android.KidApp.component.ToastComponent_;
import com.talsaro.android.KidApp.managers.FavoriteManager;
import com.talsaro.android.KidApp.managers.ShareManager;
import com.talsaro.android.KidApp.models.RecordStorys;
import com.talsaro.android.KidApp.models.entity.StoryLog;
import com.talsaro.android.KidApp.network.RecordMusicDownloadThread;
import com.talsaro.android.KidApp.receivers.NetWorkStateReceiver;
import com.talsaro.android.KidApp.utils.AnimUtils;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.Utils;
import com.talsaro.android.KidApp.utils.ViewUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.item_story_cardview)
public class StoryCardFragment extends Fragment {
    /**
     * Fallback colour for the record button, kept when the story's bgcolor is null or empty; it
     * must be a string that Color.parseColor accepts.
     */
    private String bgColor = "#41b664";

    @ViewById(R.id.item_gallery_cardview_count)
    TextView countTextView;

    @ViewById(R.id.item_gallery_cardview_des)
    TextView descriptionTextView;

    @ViewById(R.id.item_gallery_cardview_title)
    TextView titleTextView;

    @ViewById(R.id.item_gallery_cardview_collect_togglebutton)
    ToggleButton collectToggleButton;


    @ViewById(R.id.item_gallery_cardview_collect)
    LinearLayout item_gallery_cardview_collect;


    @ViewById(R.id.item_gallery_cardview_root)
    LinearLayout item_gallery_cardview_root;


    @ViewById(R.id.item_gallery_cardview_record_button)
    LinearLayout recordButtonLayout;

    @ViewById(R.id.item_gallery_cardview_record_button_iv)
    ImageView recordButtonImageView;

    @ViewById(R.id.item_gallery_cardview_record_button_tv)
    TextView recordButtonTextView;
    @ViewById(R.id.item_gallery_cardview_cover)
    SimpleDraweeView coverImageView;
    String bgcolor;
    /**
     * Zero until the layout listener has measured the description view; it is computed once, and
     * after that the listener does nothing.
     */
    int availableTextWidth = 0;
    /**
     * Broadcast action that onAction1 listens for to sync the favourite state across cards.
     */
    public static final String UPDATE_COLLECT = "com.talsaro.android.card_collect_update_mian";
    String DESCRIPTION = "";
    String imageurl = "";
    String title = "";
    String _id = "";
    private String _resumeId = null;
    /**
     * Static, so every card instance shares it: it is set on a record button tap and cleared in
     * onResume, onDestroy and initStoryCard.
     */
    private static boolean isDownloading = false;
    private RecordStorys.ResultsEntity recordEntity;
    /**
     * Static, so setRecordEntity(entity, position) overwrites the value for all instances; the
     * last call wins.
     */
    private static int position = -1;
    int total = 0;
    /**
     * True while code, not the user, changes the toggle, so the checked-change listener skips
     * saving and deleting.
     */
    private boolean isUpdate = false;
    /**
     * File URL stored with a favourite; if the story has no file URL, the value left from an
     * earlier toggle is used.
     */
    String orginalUrl;
    /**
     * Returns the generated subclass, which does the view injection and click binding; the caller
     * must still set arguments holding "entity", or initStoryCard fails on the bundle.
     */
    public static StoryCardFragment newInstance() {
        return new StoryCardFragment_();
    }

    /**
     * Returns this for chaining; initStoryCard later replaces recordEntity with the one from the
     * arguments bundle.
     */
    public StoryCardFragment setRecordEntity(@NonNull RecordStorys.ResultsEntity entity, int position) {
        this.recordEntity = entity;
        this.position = position;

        return this;
    }

    public void setRecordEntity(RecordStorys.ResultsEntity entity) {
        this.recordEntity = entity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_story_cardview, container, false);
        // The cast requires the layout's root view to be a LinearLayout.
        ViewUtil.scaleContentView((LinearLayout) view);
        // Keeps this fragment instance across configuration changes.
        setRetainInstance(true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no story, it broadcasts the main-screen refresh action and returns without
        // resetting isDownloading.
        if (recordEntity == null) {
            LogUtil.e("告诉我这里是空的，为什么呢");
            Intent intent = new Intent();
            intent.setAction("com.talsaro.android.login_updata_main");
            SugrKidApp.applicationContext.sendBroadcast(intent);
            if (recordEntity == null) {
                return;
            }
        }
        try {
            // Resetting here lets the record button work again after the user returns from the
            // recording screen.
            isDownloading = false;
        } catch (NullPointerException e) {

        }
    }

    @Override
    public void onDestroy() {
        isDownloading = false;
        super.onDestroy();
    }


    @AfterViews
    public void initStoryCard() {

        isDownloading = false;
        Bundle bundle = getArguments();
        // getArguments() must be non-null and hold a serialized ResultsEntity under "entity"; this
        // replaces any entity given to setRecordEntity.
        recordEntity = (RecordStorys.ResultsEntity) bundle.getSerializable("entity");
        if (recordEntity != null) {
            if (recordEntity.getTitle() != null) {
                title = recordEntity.getTitle();

                titleTextView.setText(title);
            }
            LogUtil.e("java----" + recordEntity.getTitle() + "-----" + total);


            // Only the first picture is used; its URL becomes the cover and the imageurl saved
            // with favourites.
            if (Utils.judgeList(recordEntity.getPictures())) {
                if (recordEntity.getPictures().get(0) != null) {
                    this.imageurl = recordEntity.getPictures().get(0).getUrl();
                    Uri uri = Uri.parse(recordEntity.getPictures().get(0).getUrl());
                    LogUtil.e(recordEntity.getPictures().get(0).getUrl());

                    coverImageView.setImageURI(uri);
                    coverImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            startRecordDetailActivity();
                        }
                    });
                }
            }

            // Shows the record count with the suffix 次, for example 12 becomes "12次".
            countTextView.setText(recordEntity.getRecords() + "次");
            _id = recordEntity.get_id();

            // getMaterial() must be non-null; a null description leaves the layout's text and
            // reaches ellipsize as "".
            if (recordEntity.getMaterial().getDescription() != null) {
                descriptionTextView.setText(recordEntity.getMaterial().getDescription());
            }
            DESCRIPTION = recordEntity.getMaterial().getDescription();
            // The view width is only known after layout, so the truncation waits for a global
            // layout pass.
            ViewTreeObserver observer = descriptionTextView.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if (availableTextWidth == 0 && descriptionTextView.getWidth() > 0) {
                        //布局就绪后才能取到的尺寸
                        TextPaint paint = descriptionTextView.getPaint();//取得已填充内容的画笔
                        int leftPadding = descriptionTextView.getPaddingLeft();
                        int rightPadding = descriptionTextView.getPaddingRight();
                        // Worked example: width 600 with 20 px padding on each side and a 30 px
                        // text size gives (600-40)*3-90 = 1590 px. ellipsize treats this as one
                        // long line, so the text fits about three lines and leaves room for the
                        // badge.
                        int bufferW = ((int) paint.getTextSize()) * 3;//预留点余地
                        //计算实际可显示的宽度（三行）
                        availableTextWidth = (descriptionTextView.getWidth() - leftPadding - rightPadding) * 3 - bufferW;
                        //动态截取字符
                        String ellipsizeStr = (String) TextUtils.ellipsize(DESCRIPTION == null ? "" : DESCRIPTION, paint, availableTextWidth,//截断范围
                                TextUtils.TruncateAt.END);
                        ellipsizeStr += " ";
                        String mores = "详情";//可点击的详情文字
                        // The badge goes after the added space, for example "abc…" plus " " gives
                        // start 5 and end 7.
                        int start = ellipsizeStr.length();
                        int end = start + mores.length();
                        SpannableStringBuilder ss = new SpannableStringBuilder(ellipsizeStr + mores);
                        ImageSpan imageSpan = getImageSpan(mores);

                        // The image, click and colour spans all cover the same range, so the badge
                        // draws, reacts to taps and is coloured as one unit.
                        ss.setSpan(imageSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                startRecordDetailActivity();
                            }
                        };
                        ss.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#74cbfb"));
                        ss.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                        descriptionTextView.setText(ss);
                        descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
                        // This replaces the method set on the line above; only ACTION_UP reaches
                        // LinkMovementMethod, which fires the click span, and every other touch
                        // action is consumed.
                        descriptionTextView.setMovementMethod(new LinkMovementMethod() {
                            @Override
                            public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
                                int action = event.getAction();
                                if (action == MotionEvent.ACTION_UP) {
                                    return super.onTouchEvent(widget, buffer, event);
                                }
                                return true;
                            }
                        });

                        // Removed after the first pass that had a real width, so the text is built
                        // only once.
                        descriptionTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });

            bgcolor = recordEntity.getMaterial().getBgcolor();

            // A null or empty bgcolor keeps the current bgColor value.
            if (bgcolor == null || bgcolor.equals("")) {

            } else {
                bgColor = bgcolor;
            }
            LogUtil.e("bgColor---" + bgColor);
            // The background must be a GradientDrawable; its stroke is 2 scaled units wide and
            // uses the story colour.
            GradientDrawable myGrad = (GradientDrawable) recordButtonLayout.getBackground();
            myGrad.setStroke(ViewUtil.scaleValue(getActivity(), 2.0F), Color.parseColor(bgColor));
            recordButtonImageView.setBackgroundColor(Color.parseColor(bgColor));
            recordButtonTextView.setTextColor(Color.parseColor(bgColor));


            recordButtonLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The shared flag ignores further taps, on this or any other card, until a
                    // reset point runs.
                    if (!isDownloading) {
                        isDownloading = true;
                        enterRecordStudio(recordEntity, null);
                    }
                }
            });

            // With a login cookie and a usable network, the server's liked flag is used; otherwise
            // the local FavoriteManager record decides.
            if (SugrKidApp.sugrSDKHelper.getCookie() != null && NetWorkStateReceiver.isNetworkUsalbe()) {
                if (recordEntity.getLiked()) {
                    collectToggleButton.setChecked(true);
                    LogUtil.e("445209999922222:" + recordEntity.getTitle());
                } else {
                    collectToggleButton.setChecked(false);
                    LogUtil.e("445208888822222:" + recordEntity.getTitle());
                }
            } else {
                if (FavoriteManager.getInstance().isFavorite(2, recordEntity.get_id())) {
                    collectToggleButton.setChecked(true);
                    LogUtil.e("44520999991111:" + recordEntity.getTitle());
                } else {
                    collectToggleButton.setChecked(false);
                    LogUtil.e("445208888811111:" + recordEntity.getTitle());
                }
            }
            // The toggle was set before the listener was attached; the flag is cleared once the
            // listener is in place.
            isUpdate = true;
            collectToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only user-driven changes reach this branch; the flag is then cleared after
                    // every callback, so it suppresses just one change.
                    if (!isUpdate && recordEntity != null) {
                        if (collectToggleButton.isChecked()) {
                            ToastComponent_.getInstance_(getActivity()).show("已添加到我的收藏");
                            if (recordEntity.getFile() != null && recordEntity.getFile().getUrl() != null) {
                                orginalUrl = recordEntity.getFile().getUrl();
                            }
                            // Saves a local copy of the card: id, title, cover, count as a string,
                            // description, colour and file URL.
                            StoryLog.saveInDB(recordEntity.get_id(), title, imageurl, recordEntity.getRecords() + "", DESCRIPTION, bgColor, orginalUrl, 0);
                            recordEntity.setLiked(true);
                        } else {
                            ToastComponent_.getInstance_(getActivity()).show("已从我的收藏移出");
                            StoryLog.deleteLog(0, recordEntity.get_id());
                            recordEntity.setLiked(false);
                        }
                        // Called in both branches, for a story added to favourites and for one
                        // removed.
                        FavoriteManager.getInstance().addFavorite(2, recordEntity.get_id());
                    }
                    isUpdate = false;

                }
            });
            isUpdate = false;
        }

    }

    private void startRecordDetailActivity() {
        // Opens the detail screen for this story with type 1, sliding in from the right.
        Intent intent = new Intent(getActivity(), RecordDetailActivity.class);
        intent.putExtra("_id", recordEntity.get_id());
        intent.putExtra("type", 1);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    //用圆角边框背景绘制“详情”文字
    private ImageSpan getImageSpan(String string) {
        // The drawable's bounds are the width of the measured badge text and the height of the
        // text size, which sets the space the span takes up.
        Drawable d = getResources().getDrawable(R.drawable.round_rect_stoke_blue);
        d.setBounds(0, 0,
                (int) (descriptionTextView.getPaint().measureText(string, 0, string.length())),
                (int) descriptionTextView.getPaint().getTextSize());
        // draw does not call super: it paints the spanned text itself in the badge colour at x on
        // the baseline y, and it changes the paint it is given.
        ImageSpan imageSpan = new ImageSpan(d) {

            @Override
            public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                paint.setColor(Color.parseColor("#74cbfb"));
                paint.setTypeface(Typeface.create("normal", Typeface.NORMAL));
                paint.setTextSize(descriptionTextView.getTextSize());
                canvas.drawText(text.subSequence(start, end).toString(), x, y, paint);
            }
        };
        return imageSpan;
    }

    private void enterRecordStudio(RecordStorys.ResultsEntity entity, RecordMusicDownloadThread.IRecordMusicDownload iRecordMusicDownload) {
        // Opens the recording screen with the story id under KEY_RESULT_SONGID, sliding up from
        // the bottom while the current screen stays in place.
        Intent intent = new Intent(getActivity(), MainRecordActivity_.class);
        intent.putExtra("KEY_RESULT_SONGID", entity.get_id());
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.fragment_slide_in_from_bottom, R.anim.stay);

    }

    @Click(R.id.item_gallery_cardview_title)
    public void item_gallery_cardview_title() {
        startRecordDetailActivity();
    }

    @Click(R.id.item_gallery_cardview_share)
    public void item_gallery_cardview_share() {
        // Throws unless getFile() is non-null. Without a picture the share uses the bundled cover.
        ShareManager.getInstance().showShareBoard(getActivity(), recordEntity.getTitle(), "", Utils.judgeList(recordEntity.getPictures()) ? recordEntity.getPictures().get(0).getUrl() : null, recordEntity.getFile().getUrl(), recordEntity.get_id(), "", 0);
    }

    @Click(R.id.item_gallery_cardview_collect)
    public void item_gallery_cardview_collect(View view) {

        // Taps closer together than 400 ms are dropped.
        if (Utils.isFastClick(400L)) {
            return;
        }
        // Users with a login cookie cannot toggle without a usable network; users without a cookie
        // toggle local favourites offline.
        if (SugrKidApp.sugrSDKHelper.getCookie() != null && !NetWorkStateReceiver.isNetworkUsalbe()) {
            ToastComponent_.getInstance_(getActivity()).show("网络状况不佳");
            return;
        }
        // toggle() fires the listener with isUpdate false, so the save or delete happens there.
        collectToggleButton.toggle();
        LogUtil.e("20160203 2" + getActivity().getLocalClassName());
        // After a change to checked, a scaled icon animation plays at the toggle's position in the
        // window.
        if (collectToggleButton.isChecked()) {
            AnimUtils animUtils = new AnimUtils();
            ImageView mImageView = new ImageView(getActivity());
            mImageView.setImageResource(R.mipmap.story_collected_icon);
            int[] loc = new int[2];//获得view的位置
            collectToggleButton.getLocationInWindow(loc);
            animUtils.setAnimationView(getActivity(), mImageView, loc[0], loc[1], R.anim.scale_view_amplification);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detached so the listener, which refers to this fragment's views, does not run after the
        // view is torn down.
        collectToggleButton.setOnCheckedChangeListener(null);
    }


    @Receiver(actions = UPDATE_COLLECT)
    protected void onAction1(Intent intent) {
        if (recordEntity != null && recordEntity.get_id() != null) {
            boolean check = intent.getBooleanExtra("check", false);
            String id = intent.getStringExtra("id");
            String db = intent.getStringExtra("db");

            LogUtil.e("20160223 bbbb----" + intent.getBooleanExtra("check", false) + "-----------" + this.getActivity().getLocalClassName() + "-----" + recordEntity.getTitle() + "------" + (this.getActivity().getLocalClassName().contains("RecStoryFragmentActivity")));
            if (id != null && id.equals(recordEntity.get_id())) {
                // Only when a "db" extra is present is the listener muted, so no save or delete
                // happens here. Without it, a change of state runs the listener and saves or
                // deletes again. If the checked state is already equal to check, setChecked fires
                // no callback.
                if (db != null) {
                    isUpdate = true;
                }
                recordEntity.setLiked(check);
                collectToggleButton.setChecked(check);
                // Also cleared here because the listener does not run when the state is unchanged.
                isUpdate = false;
            }
        }
    }
}
