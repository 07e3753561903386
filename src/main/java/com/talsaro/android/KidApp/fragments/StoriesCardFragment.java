/*
 * Shows one story card: initStoryCard reads a serialized story entity from the fragment arguments
 * once views are bound, fills the title, cover, play count and description, and tints the record
 * button with the story's background color. The description is cut to about three lines once
 * layout gives it a width, and a clickable "详情" tag is appended that opens the detail screen, as
 * do the cover and title. The collect toggle saves or deletes a StoryLog row, notifies
 * FavoriteManager and broadcasts the change, while the UPDATE_COLLECT receiver syncs this card's
 * toggle from elsewhere. The static isDownloading flag gates the record button across every card
 * instance.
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
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
public class StoriesCardFragment extends Fragment {
    @ViewById(R.id.item_gallery_cardview_title)
    TextView titleTextView;
    @ViewById(R.id.item_gallery_cardview_cover)
    SimpleDraweeView coverImageView;
    @ViewById(R.id.item_gallery_cardview_count)
    TextView countTextView;
    @ViewById(R.id.item_gallery_cardview_des)
    TextView descriptionTextView;
    @ViewById(R.id.item_gallery_cardview_record_button)
    LinearLayout recordButtonLayout;
    @ViewById(R.id.item_gallery_cardview_record_button_iv)
    ImageView recordButtonImageView;
    @ViewById(R.id.item_gallery_cardview_record_button_tv)
    TextView recordButtonTextView;
    @ViewById(R.id.item_gallery_cardview_collect_togglebutton)
    ToggleButton collectToggleButton;
    @ViewById(R.id.item_gallery_cardview_collect)
    LinearLayout item_gallery_cardview_collect;
    @ViewById(R.id.item_gallery_cardview_root)
    LinearLayout item_gallery_cardview_root;

    /**
     * Static, so every card shares one value; each call to the two-argument setRecordEntity
     * overwrites it.
     */
    private static int position=-1;
    /**
     * Static and shared by all cards: after one record tap it blocks every card's record button
     * until onResume (with an entity), initStoryCard or onDestroy clears it.
     */
    private static boolean isDownloading = false;
    /**
     * Fallback color for the record button stroke, fill and text, kept when the entity's bgcolor
     * is null or empty.
     */
    private String bgColor = "#41b664";
    private RecordStorys.ResultsEntity recordEntity;
    String bgcolor;
    /**
     * Zero means the description has not been measured yet; the layout listener only does its work
     * while this is zero.
     */
    int availableTextWidth = 0;
    /**
     * Raw description, possibly null; the layout listener substitutes "" before ellipsizing.
     */
    String DESCRIPTION = "";
    /**
     * imageurl and title are cached here so the collect listener can pass them to
     * StoryLog.saveInDB; they stay "" if the entity has no pictures or title.
     */
    String imageurl="";
    String title="";
    String _id="";
    private String _resumeId = null;
    int total = 0;
    /**
     * Action the onAction1 receiver listens for to sync this card's liked state.
     */
    public static final String UPDATE_COLLECT = "com.talsaro.android.card_collect_update_collect";
    /**
     * Keeps the last non-null file URL seen by the collect listener; it is null if none was ever
     * found.
     */
    String orginalUrl;
    /**
     * The collect listener skips its save, toast and broadcast while this is true, and resets it
     * to false after every change.
     */
    private boolean isUpdate = false;
    public static StoriesCardFragment newInstance() {
        return new StoriesCardFragment_();
    }

    /**
     * initStoryCard later replaces recordEntity with the "entity" argument, so the entity set here
     * only lasts until views are bound.
     */
    public StoriesCardFragment setRecordEntity(@NonNull RecordStorys.ResultsEntity recordEntity,int position) {
        this.recordEntity = recordEntity;
        this.position=position;
        return this;
    }
    public void setRecordEntity(RecordStorys.ResultsEntity recordEntity){
        this.recordEntity=recordEntity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // The layout root is cast to LinearLayout for scaling, so changing the root type of
       // item_story_cardview throws ClassCastException here.
       View view = inflater.inflate(R.layout.item_story_cardview, container, false);
        ViewUtil.scaleContentView((LinearLayout) view);
        setRetainInstance(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no entity, asks the app to refresh the main screen through a broadcast on the
        // application context and skips the reset below.
        if(recordEntity==null){
            LogUtil.e("告诉我这里是空的，为什么呢");
            Intent intent = new Intent();
            intent.setAction("com.talsaro.android.login_updata_main");
            SugrKidApp.applicationContext.sendBroadcast(intent);
            if(recordEntity==null){
                return;
            }
        }
        try {
            // Clears the shared gate so record buttons respond again after returning from the
            // recording screen.
            isDownloading = false;

        }catch (NullPointerException e){

        }
    }

    @Override
    public void onDestroy() {
        isDownloading=false;
        super.onDestroy();
    }

    @AfterViews
    public void initStoryCard() {
        isDownloading = false;
        // getArguments() must be non-null here, and a missing or null "entity" leaves the card
        // unfilled.
        recordEntity = (RecordStorys.ResultsEntity)getArguments().getSerializable("entity");
        if (recordEntity == null){
            return;
        }

        if (recordEntity.getTitle() != null){
            title=recordEntity.getTitle();
            titleTextView.setText(title);
        }
        LogUtil.e("java----"+recordEntity.getTitle()+"-----"+total);
        // Only the first picture is used; without a usable one the cover stays empty and has no
        // click handler.
        if (Utils.judgeList(recordEntity.getPictures()) && recordEntity.getPictures().get(0) != null) {
            imageurl=recordEntity.getPictures().get(0).getUrl();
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
        // Appends the unit character, so 12 records shows as "12次".
        countTextView.setText(recordEntity.getRecords()+"次");
        _id=recordEntity.get_id();
        // getMaterial() is dereferenced without a null check, here and for bgcolor below.
        if(recordEntity.getMaterial().getDescription()!=null){
            descriptionTextView.setText(recordEntity.getMaterial().getDescription());
        }
        DESCRIPTION=recordEntity.getMaterial().getDescription();
        // Runs on each layout pass until the view has a real width, then builds the spanned text
        // once and removes itself.
        descriptionTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (availableTextWidth == 0 && descriptionTextView.getWidth() > 0) {
                    TextPaint tp = descriptionTextView.getPaint();
                    int left = descriptionTextView.getPaddingLeft();
                    int right = descriptionTextView.getPaddingRight();
                    // The cast applies before the multiply: a 42.7 px text size gives 42 * 3 = 126
                    // px reserved for the tag.
                    int dotsWidth = (int) tp.getTextSize() * 3;
                    // Three lines' worth of inner width minus the tag: width 600 with 20 px
                    // padding each side gives 560 * 3 - 126 = 1554 px.
                    availableTextWidth = (descriptionTextView.getWidth() - left - right)*3 - dotsWidth;
                    String ellipsizeStr = (String) TextUtils.ellipsize(DESCRIPTION == null ? "" : DESCRIPTION, tp, availableTextWidth, TextUtils.TruncateAt.END);

                    ellipsizeStr += " ";
                    String more = "详情";
                    // The tag follows the ellipsized text and its added space; for "abc…" plus a
                    // space the span covers indexes 5 to 7.
                    int startIndex = ellipsizeStr.length();
                    int endIndex = startIndex + more.length();
                    SpannableStringBuilder ssBuilder = new SpannableStringBuilder(ellipsizeStr + more);
                    // The image, click and color spans all cover the same range, so the tag is
                    // drawn, tappable and blue together.
                    ssBuilder.setSpan(getImageSpan(more), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            startRecordDetailActivity();
                        }
                    };
                    ssBuilder.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#74cbfb"));
                    ssBuilder.setSpan(foregroundColorSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    descriptionTextView.setText(ssBuilder);
                    descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());

                    // Replaces the movement method set just above: only ACTION_UP reaches link
                    // handling, so the span's onClick fires on release, and all other events are
                    // consumed.
                    descriptionTextView.setMovementMethod(new LinkMovementMethod(){
                        @Override
                        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                return super.onTouchEvent(widget, buffer, event);
                            }
                            return true;
                        }
                    });
                    // Removing the listener and the non-zero width both keep the text from being
                    // rebuilt on later layouts.
                    descriptionTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        bgcolor = recordEntity.getMaterial().getBgcolor();
        // Color.parseColor throws IllegalArgumentException on a malformed color, so a non-empty
        // bgcolor must be a valid color string.
        if (bgcolor != null && !bgcolor.equals("")) {
            bgColor = bgcolor;
        }
        LogUtil.e("bgColor---" + bgColor);
        // The background is cast to GradientDrawable, so the button's background resource must be
        // a shape drawable.
        GradientDrawable gradientDrawable = (GradientDrawable) recordButtonLayout.getBackground();
        gradientDrawable.setStroke(ViewUtil.scaleValue(getActivity(), 2.0f), Color.parseColor(bgColor));
        recordButtonImageView.setBackgroundColor(Color.parseColor(bgColor));
        recordButtonTextView.setTextColor(Color.parseColor(bgColor));
        recordButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap sets the shared flag, so repeated taps on this or any other card
                // do not open the studio twice.
                if (!isDownloading) {
                    isDownloading = true;
                    enterRecordStudio(recordEntity, null);
                }
            }
        });
        // The initial state is set before the listener is attached, so it triggers no save or
        // broadcast.
        if (recordEntity.getLiked()){
            collectToggleButton.setChecked(true);
            LogUtil.e("445209999922222:"+recordEntity.getTitle());
        }else{
            collectToggleButton.setChecked(false);
            LogUtil.e("445208888822222:"+recordEntity.getTitle());
        }
        isUpdate = true;
        collectToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Checked: shows a toast, saves a type-0 StoryLog row built from the cached
                // fields, and marks the entity liked; unchecked: deletes the type-0 row and clears
                // liked. Both paths then call addFavorite(2, id) and broadcast the new state with
                // the id and a "db" extra.
                if (!isUpdate && recordEntity != null) {
                    if (collectToggleButton.isChecked()) {
                        ToastComponent_.getInstance_(getActivity()).show("已添加到我的收藏");
                        // When the entity has no file URL, orginalUrl keeps any earlier value.
                        if (recordEntity.getFile() != null && recordEntity.getFile().getUrl() != null){
                            orginalUrl = recordEntity.getFile().getUrl();
                        }
                        StoryLog.saveInDB(recordEntity.get_id(),title,imageurl,String.valueOf(recordEntity.getRecords()),
                                DESCRIPTION,bgColor,orginalUrl,0);
                        recordEntity.setLiked(true);
                    } else {
                        ToastComponent_.getInstance_(getActivity()).show("已从我的收藏移出");
                        StoryLog.deleteLog(0,recordEntity.get_id());
                        recordEntity.setLiked(false);
                    }
                    FavoriteManager.getInstance().addFavorite(2, recordEntity.get_id());
                    Intent intent = new Intent();
                    intent.setAction("com.talsaro.android.card_collect_update_mian");
                    intent.putExtra("check",collectToggleButton.isChecked());
                    intent.putExtra("id",recordEntity.get_id());
                    intent.putExtra("db","db");
                    getActivity().sendBroadcast(intent);
                    LogUtil.e("20160223-----ccccccc" + recordEntity.get_id());
                }
                isUpdate = false;
            }
        });
        isUpdate = false;
    }

    /**
     * Passes the story id with type 2 and plays a right-to-left slide after starting the detail
     * screen.
     */
    private void startRecordDetailActivity() {
        Intent intent = new Intent(getActivity(), RecordDetailActivity.class);
        intent.putExtra("_id", recordEntity.get_id());
        intent.putExtra("type", 2);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * The drawable only sets the span's size, the measured width of "详情" by the text size; draw()
     * is overridden without calling super, so the drawable is never painted and the span's own
     * characters are drawn in blue at the text baseline instead.
     */
    private ImageSpan getImageSpan(final String more) {
        Drawable textDrawable = getResources().getDrawable(R.drawable.round_rect_stoke_blue);

        textDrawable.setBounds(0, 0,
                (int) descriptionTextView.getPaint().measureText(more, 0, more.length()),
                (int) descriptionTextView.getPaint().getTextSize());

        ImageSpan imgSpan = new ImageSpan(textDrawable) {
            @Override
            public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                    int top, int y, int bottom, Paint paint) {
                paint.setColor(Color.parseColor("#74cbfb"));
                // Creates a typeface from the family name "normal" so the tag is not drawn in the
                // paint's current style.
                paint.setTypeface(Typeface.create("normal",Typeface.NORMAL));
                paint.setTextSize(descriptionTextView.getTextSize());

                CharSequence stringValue = text.subSequence(start, end);

                canvas.drawText(stringValue.toString(), x, y, paint);
            }
        };
        return imgSpan;
    }

    /**
     * Opens the recording screen with the story id under KEY_RESULT_SONGID and slides it up from
     * the bottom over a still screen.
     */
    private void enterRecordStudio(RecordStorys.ResultsEntity recordEntity, RecordMusicDownloadThread.IRecordMusicDownload downLoadCallBack) {
        Intent intent = new Intent(getActivity(), MainRecordActivity_.class);
        intent.putExtra("KEY_RESULT_SONGID", recordEntity.get_id());
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.fragment_slide_in_from_bottom, R.anim.stay);
    }

    @Click(R.id.item_gallery_cardview_title)
    public void item_gallery_cardview_title(){
        startRecordDetailActivity();
    }
    @Click(R.id.item_gallery_cardview_share)
    public void item_gallery_cardview_share(){
        // Uses the first picture and the file URL without checks, so sharing needs a non-empty
        // picture list and a non-null file.
        ShareManager.getInstance().showShareBoard(getActivity(), recordEntity.getTitle(), "",recordEntity.getPictures().get(0).getUrl(),recordEntity.getFile().getUrl(),recordEntity.get_id(),"",0);

    }
    @Click(R.id.item_gallery_cardview_collect)
    public void item_gallery_cardview_collect(View v) {
        // Taps that Utils.isFastClick(400) flags as too quick are dropped.
        if(Utils.isFastClick(400)){
            return;
        }
        // Only blocks the toggle when a cookie exists and the network is unusable; otherwise
        // toggle() fires the collect listener, and a newly checked state also plays the
        // collected-icon scale animation at the toggle's window position.
        if (SugrKidApp.sugrSDKHelper.getCookie() != null && !NetWorkStateReceiver.isNetworkUsalbe()) {
            ToastComponent_.getInstance_(getActivity()).show("网络状况不佳");
        } else {
            collectToggleButton.toggle();
            LogUtil.e("20160203 2"+getActivity().getLocalClassName());
            if (collectToggleButton.isChecked()) {
                AnimUtils animUtils = new AnimUtils();
                ImageView animImg = new ImageView(getActivity());
                animImg.setImageResource(R.mipmap.story_collected_icon);
                int[] location = new int[2];
                collectToggleButton.getLocationInWindow(location);
                animUtils.setAnimationView(getActivity(), animImg, location[0], location[1], R.anim.scale_view_amplification);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //解绑监听
        collectToggleButton.setOnCheckedChangeListener(null);
    }


    /**
     * Applies only when the broadcast id matches this card's story, setting both the entity's
     * liked flag and the toggle; the log line reads getActivity(), so the fragment must be
     * attached when the broadcast arrives.
     */
    @Receiver(actions = UPDATE_COLLECT)
    protected void onAction1(Intent intent) {
        if(recordEntity!=null) {
            if (recordEntity.get_id() != null) {
                boolean check = intent.getBooleanExtra("check", false);
                String id = intent.getStringExtra("id");
                LogUtil.e("20160223 bbbb----" + intent.getBooleanExtra("check", false) + "-----------" + getActivity().getLocalClassName() + "-----" + recordEntity.getTitle() + "------" + getActivity().getLocalClassName().contains("RecStoryFragmentActivity"));
                if (id != null && id.equals(recordEntity.get_id())) {
                    recordEntity.setLiked(check);
                    collectToggleButton.setChecked(check);
                }
            }
        }
    }

}
