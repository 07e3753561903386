/*
 * Shows one story as a card with its title, cover, record count, a shortened description ending in
 * a tappable 详情 tag, a record button tinted with the story's colour, and a favourite toggle. After
 * views are bound, initStoryCard reads the story from the "entity" argument, fills the views and
 * attaches listeners. The cover, title and tag open the detail screen, and the record button opens
 * the recording screen. Toggling the favourite saves or deletes a StoryLog row, updates
 * FavoriteManager and broadcasts the change. The UPDATE_COLLECT receiver moves the toggle when
 * another component reports a change for the same story id.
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

/**
 * 故事卡片
 */
@EFragment(R.layout.item_story_cardview)
public class CstoriesCardFragment extends Fragment {

    /**
     * Action handled by onAction1; its intent is read for a boolean "check" extra and a string
     * "id" extra.
     */
    public static final String UPDATE_COLLECT = "com.talsaro.android.card_collect_update_classify";

    //record下载记录
    private static boolean isDownloading = false;

    /**
     * Static, so every card shares one value and the last call to setRecordEntity(entity, p)
     * overwrites it for all of them.
     */
    private static int position = -1;

    /**
     * Story shown by this card. initStoryCard overwrites any value given through setRecordEntity
     * with the "entity" argument, so the fragment's arguments must carry it.
     */
    private RecordStorys.ResultsEntity recordEntity;
    @ViewById(R.id.item_gallery_cardview_root)
    LinearLayout item_gallery_cardview_root;
    //封面
    @ViewById(R.id.item_gallery_cardview_cover)
    SimpleDraweeView coverImageView;
    //录制次数
    @ViewById(R.id.item_gallery_cardview_count)
    TextView countTextView;
    //标题
    @ViewById(R.id.item_gallery_cardview_title)
    TextView titleTextView;
    //收藏
    @ViewById(R.id.item_gallery_cardview_collect)
    LinearLayout item_gallery_cardview_collect;
    /**
     * Mirrors the story's favourite state; item_gallery_cardview_collect and onAction1 change it,
     * and its listener saves or deletes the StoryLog row.
     */
    @ViewById(R.id.item_gallery_cardview_collect_togglebutton)
    ToggleButton collectToggleButton;

    //描述
    @ViewById(R.id.item_gallery_cardview_des)
    TextView descriptionTextView;
    //录音按钮
    @ViewById(R.id.item_gallery_cardview_record_button)
    LinearLayout recordButtonLayout;
    //录音按钮 录音icon
    @ViewById(R.id.item_gallery_cardview_record_button_iv)
    ImageView recordButtonImageView;
    //录音按钮 录音 提示文本
    @ViewById(R.id.item_gallery_cardview_record_button_tv)
    TextView recordButtonTextView;

    /**
     * Fallback tint used when the story's bgcolor is null or empty. It goes through
     * Color.parseColor, so any value from the story must also parse as a colour.
     */
    private String bgColor = "#41b664";

    /**
     * Pixel budget for the shortened description; 0 means the description has not been measured
     * yet, and the layout listener fills it once.
     */
    int availableTextWidth = 0;

    /**
     * Raw material description, possibly null. It is shortened for display and saved as-is with a
     * favourite.
     */
    String DESCRIPTION = "";

    String bgcolor;

    /**
     * Set only when the story has a file with a url; otherwise it keeps its earlier value, null at
     * first, and that value goes into StoryLog.
     */
    String orginalUrl;

    /**
     * The cover url, title and id are cached here by initStoryCard for the StoryLog row and the
     * favourite broadcast; each stays empty if its source is missing.
     */
    String imageurl = "";
    String title = "";
    String _id = "";
    private String _resumeId = null;
    int total = 0;

    /**
     * The checked-change listener acts only while this is false. initStoryCard sets it true before
     * attaching the listener and false afterwards, and the listener resets it to false after every
     * call.
     */
    private boolean isUpdate = false;


    /**
     * static Factory (可选) 用来创建Fragment
     *
     * @return
     */
    public static CstoriesCardFragment newInstance() {
        // Returns the AndroidAnnotations subclass, which binds the @ViewById fields and wires the
        // @Click and @Receiver methods.
        return new CstoriesCardFragment_();
    }

    /**
     * Chainable setter that also overwrites the static position shared by all cards.
     */
    public CstoriesCardFragment setRecordEntity(@NonNull RecordStorys.ResultsEntity entity, int p) {
        recordEntity = entity;
        position = p;
        return this;
    }

    public void setRecordEntity(RecordStorys.ResultsEntity entity) {
        recordEntity = entity;
    }

    /**
     * The layout root must be a LinearLayout for the cast. Retaining the instance keeps the fields
     * across configuration changes while the views are rebuilt.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_story_cardview, container, false);
        ViewUtil.scaleContentView((LinearLayout) view);
        setRetainInstance(true);
        return view;
    }

    /**
     * With no story, it broadcasts the main-screen refresh action and stops. Otherwise it clears
     * the shared isDownloading flag so the record button works again after returning from the
     * recording screen.
     */
    @Override
    public void onResume() {
        super.onResume();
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
            isDownloading = false;
        }catch (NullPointerException e){
            return ;
        }


    }

    /**
     * Clears the shared flag so a destroyed card cannot leave the record button blocked on other
     * cards.
     */
    @Override
    public void onDestroy() {
        isDownloading = false;
        super.onDestroy();
    }


    /**
     * Runs once the views are bound. It requires getArguments() to be non-null, and shows nothing
     * if the "entity" argument is missing.
     */
    @AfterViews
    public void initStoryCard() {
        isDownloading = false;

        recordEntity = (RecordStorys.ResultsEntity) getArguments().getSerializable("entity");

        if (recordEntity != null) {
            // 初始化标题
            if (recordEntity.getTitle() != null) {
                title = recordEntity.getTitle();
                titleTextView.setText(title);
            }
            LogUtil.e("java----" + recordEntity.getTitle() + "-----" + total);

            // 初始化封面
            if (Utils.judgeList(recordEntity.getPictures()) && null != recordEntity.getPictures().get(0)) {

                imageurl = recordEntity.getPictures().get(0).getUrl();
                Uri uri = Uri.parse(recordEntity.getPictures().get(0).getUrl());
                coverImageView.setImageURI(uri);

                coverImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startRecordDetailActivity();
                    }
                });
            }

            // 初始化录制次数
            countTextView.setText(recordEntity.getRecords() + "次");
            _id = recordEntity.get_id();

            // 初始化描述文本
            if (recordEntity.getMaterial().getDescription() != null) {
                descriptionTextView.setText(recordEntity.getMaterial().getDescription());
            }

            DESCRIPTION = recordEntity.getMaterial().getDescription();

            // The text width is known only after layout, so the shortening is deferred to the
            // first global layout that reports a positive width.
            descriptionTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Running only while the budget is 0 keeps later layout passes from rebuilding
                    // the text before the listener removes itself.
                    if (availableTextWidth == 0 && descriptionTextView.getWidth() > 0) {

                        TextPaint textPaint = descriptionTextView.getPaint();
                        int leftPadding = descriptionTextView.getPaddingLeft();
                        int rightPadding = descriptionTextView.getPaddingRight();
                        // The text size is cast to int before multiplying. A 30.5px size gives 30
                        // * 3 = 90px kept free for the tag.
                        int lineBuffer = (int) textPaint.getTextSize() * 3;
                        String shownDescription;

                        // Allows three lines of inner width minus the buffer, measured as one line
                        // by ellipsize. For example, width 600, padding 20 each side and size 30
                        // give (600 - 40) * 3 - 90 = 1590px.
                        availableTextWidth = (descriptionTextView.getWidth() - leftPadding - rightPadding) * 3 - (lineBuffer);


                        // A story without a description shows the tag alone.
                        shownDescription = (String) TextUtils.ellipsize(DESCRIPTION == null ? "" : DESCRIPTION, textPaint, availableTextWidth, TextUtils.TruncateAt.END);
                        // The space separates the ellipsized text from the tag, so the tag span
                        // starts right after it.
                        shownDescription = shownDescription + " ";

                        String buttonText = "详情";

                        // All three spans cover exactly the tag characters. For "abc " followed by
                        // 详情, they cover indices 4 to 6.
                        int spanStart = shownDescription.length();
                        int spanEndOne = spanStart + buttonText.length();

                        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(shownDescription + buttonText);
                        // The ImageSpan decides the tag's width and how it is drawn; see
                        // getImageSpan.
                        stringBuilder.setSpan(getImageSpan(buttonText), spanStart, spanEndOne, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                startRecordDetailActivity();
                            }
                        };
                        stringBuilder.setSpan(clickableSpan, spanStart, spanEndOne, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#74cbfb"));
                        stringBuilder.setSpan(colorSpan, spanStart, spanEndOne, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                        descriptionTextView.setText(stringBuilder);
                        descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());

                        // Replaces the plain LinkMovementMethod set just above. Only ACTION_UP
                        // reaches LinkMovementMethod, which runs the span click; every other touch
                        // event is consumed here.
                        descriptionTextView.setMovementMethod(new LinkMovementMethod() {
                            @Override
                            public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                    return super.onTouchEvent(widget, buffer, event);
                                } else {
                                    return true;
                                }

                            }
                        });
                        // Removing the listener makes the measuring and span building happen once
                        // per view.
                        descriptionTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });

            // 初始化背景色
            bgcolor = recordEntity.getMaterial().getBgcolor();
            if (bgcolor != null && !bgcolor.equals("")) {
                bgColor = bgcolor;
            }
            LogUtil.e("bgColor---" + bgColor);
            // The cast requires the record button's background to be a GradientDrawable. Its
            // stroke is 2 scaled units wide in the story colour.
            GradientDrawable bgShape = (GradientDrawable) recordButtonLayout.getBackground();
            bgShape.setStroke(ViewUtil.scaleValue(getActivity(), 2.0F), Color.parseColor(bgColor));
            recordButtonImageView.setBackgroundColor(Color.parseColor(bgColor));
            recordButtonTextView.setTextColor(Color.parseColor(bgColor));
            recordButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The static flag lets only one tap through until onResume, onDestroy or
                    // initStoryCard clears it, including taps on other cards.
                    if (!isDownloading) {
                        isDownloading = true;
                        enterRecordStudio(recordEntity, null);
                    }
                }
            });

            // Sets the starting state before the listener is attached, so this setChecked does not
            // save or broadcast anything.
            if (FavoriteManager.getInstance().isFavorite(2, recordEntity.get_id())) {
                collectToggleButton.setChecked(true);
                LogUtil.e("44520999991111:" + recordEntity.getTitle());
            } else {
                collectToggleButton.setChecked(false);
                LogUtil.e("445208888811111:" + recordEntity.getTitle());
            }
            isUpdate = true;
            collectToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // On a user change, checked saves a StoryLog row and marks the story liked,
                    // and unchecked deletes the row and unmarks it. Both paths then update
                    // FavoriteManager and broadcast.
                    if (!isUpdate && recordEntity != null) {
                        if (collectToggleButton.isChecked()) {
                            ToastComponent_.getInstance_(getActivity()).show("已添加到我的收藏");
                            if (recordEntity.getFile() != null && recordEntity.getFile().getUrl() != null) {
                                orginalUrl = recordEntity.getFile().getUrl();
                            }
                            StoryLog.saveInDB(recordEntity.get_id(), title, imageurl, String.valueOf(recordEntity.getRecords()), DESCRIPTION, bgColor, orginalUrl, 0);
                            recordEntity.setLiked(true);
                        } else {
                            ToastComponent_.getInstance_(getActivity()).show("已从我的收藏移出");
                            StoryLog.deleteLog(0, recordEntity.get_id());
                            recordEntity.setLiked(false);
                        }
                        FavoriteManager.getInstance().addFavorite(2, recordEntity.get_id());
                        // Sends the new checked state and the card's _id so other screens can
                        // update their own copies.
                        Intent intent = new Intent();
                        intent.setAction("com.talsaro.android.card_collect_update_mian");
                        intent.putExtra("check", collectToggleButton.isChecked());
                        intent.putExtra("id", _id);
                        intent.putExtra("db", "db");
                        getActivity().sendBroadcast(intent);
                        LogUtil.e("20160223-----ddddddd" + recordEntity.get_id());
                    }
                    isUpdate = false;
                }
            });
            isUpdate = false;
        }
    }

    /**
     * 调转至详情
     */
    private void startRecordDetailActivity() {
        // Opens the detail screen with the story id and a type value of 3, sliding in from the
        // right.
        Intent intent = new Intent(getActivity(), RecordDetailActivity.class);
        intent.putExtra("_id", recordEntity.get_id());
        intent.putExtra("type", 3);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * 获取全文imageSpan
     *
     * @param text
     * @return
     */
    private ImageSpan getImageSpan(final String text) {

        // The drawable's bounds set the tag's size: the measured width of the tag text by the text
        // size. Because draw is overridden without calling super, the drawable itself is never
        // painted.
        Drawable imageDrawable = getResources().getDrawable(R.drawable.round_rect_stoke_blue);
        imageDrawable.setBounds(0, 0, (int) descriptionTextView.getPaint().measureText(text, 0, text.length()), (int) descriptionTextView.getPaint().getTextSize());
        ImageSpan imageSpan = new ImageSpan(imageDrawable) {
            @Override
            public void draw(Canvas canvas, CharSequence text1, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                paint.setColor(Color.parseColor("#74cbfb"));
                paint.setTypeface(Typeface.create("normal", Typeface.NORMAL));
                paint.setTextSize(descriptionTextView.getTextSize());
                // Redraws the covered characters as blue text at the span's position, so the tag
                // reads as a coloured word.
                canvas.drawText(text1.subSequence(start, end).toString(), x, y, paint);
            }
        };
        return imageSpan;
    }


    /**
     * 跳转录音工作室
     */
    private void enterRecordStudio(RecordStorys.ResultsEntity recordEntity, RecordMusicDownloadThread.IRecordMusicDownload iRecordMusicDownload) {
        // Only the story id is passed, as KEY_RESULT_SONGID, and the screen slides up from the
        // bottom.
        Intent intent = new Intent(getActivity(), MainRecordActivity_.class);
        intent.putExtra("KEY_RESULT_SONGID", recordEntity.get_id());
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.fragment_slide_in_from_bottom, R.anim.stay);

    }


    @Click(R.id.item_gallery_cardview_title)
    public void item_gallery_cardview_title() {
        startRecordDetailActivity();
    }

    /**
     * Shares the title, first picture url and file url; it requires a non-null recordEntity.
     */
    @Click(R.id.item_gallery_cardview_share)
    public void item_gallery_cardview_share() {
        // Without a picture the share uses the bundled cover; without a file it has no sound url.
        ShareManager.getInstance().showShareBoard(getActivity(),
                recordEntity.getTitle(),
                "",
                Utils.judgeList(recordEntity.getPictures()) ? recordEntity.getPictures().get(0).getUrl() : null,
                recordEntity.getFile() == null ? null : recordEntity.getFile().getUrl(),
                recordEntity.get_id(),
                "",
                0
        );
    }

    /**
     * Taps arriving within 400 ms of the last one are ignored. When logged in (cookie set) but the
     * network is unusable, a toast appears instead. Otherwise the toggle flips, which runs the
     * checked-change listener to save or delete the favourite.
     */
    @Click(R.id.item_gallery_cardview_collect)
    public void item_gallery_cardview_collect(View view) {

        if (!Utils.isFastClick(400)) {

            if (SugrKidApp.sugrSDKHelper.getCookie() != null && !NetWorkStateReceiver.isNetworkUsalbe()) {
                ToastComponent_.getInstance_(getActivity()).show("网络状况不佳");
            } else {
                collectToggleButton.toggle();
                LogUtil.e("20160203 2" + getActivity().getLocalClassName());

                // The grow animation plays only when the story becomes a favourite, starting from
                // the toggle's window position.
                if (collectToggleButton.isChecked()) {
                    AnimUtils animUtils = new AnimUtils();
                    ImageView animImg = new ImageView(getActivity());
                    animImg.setImageResource(R.mipmap.story_collected_icon);
                    int[] wz = new int[2];
                    collectToggleButton.getLocationInWindow(wz);
                    animUtils.setAnimationView(getActivity(), animImg, wz[0], wz[1], R.anim.scale_view_amplification);
                }
            }
        }
    }

    /**
     * Detaching the listener stops a retained instance from reacting through views that no longer
     * exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        collectToggleButton.setOnCheckedChangeListener(null);
    }

    /**
     * Acts only when this card has a story with an id, and changes the toggle only when the
     * broadcast id matches it.
     */
    @Receiver(actions = UPDATE_COLLECT)
    protected void onAction1(Intent intent) {
        if (recordEntity != null && recordEntity.get_id() != null) {
            boolean check = intent.getBooleanExtra("check", false);
            String id = intent.getStringExtra("id");
            LogUtil.e("20160223 bbbb----" + intent.getBooleanExtra("check", false) + "-----------" + (getActivity().getLocalClassName()) + "-----" + (recordEntity.getTitle()) + "------" + (getActivity().getLocalClassName().contains("RecStoryFragmentActivity")));
            if (id != null && id.equals(recordEntity.get_id())) {
                recordEntity.setLiked(check);
                // Calling setChecked here runs the checked-change listener when the state actually
                // changes.
                collectToggleButton.setChecked(check);
            }
        }
    }
}
