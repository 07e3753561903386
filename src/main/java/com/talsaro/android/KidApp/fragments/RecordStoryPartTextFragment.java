/*
 * Shows a story node's text in a TextView where, for each sound in the node, the first match of
 * its keyword is overlaid with a red rounded image and made clickable. newInstance stores the node
 * and a starting index, and initTextFragment, run once the views are bound, walks the sounds in
 * order and gives each matched keyword the next index. A touch listener writes the raw screen
 * position of every touch into start_location. A click on a keyword passes its index and that
 * position to the hosting activity, which must implement IAddSound.
 */
package com.talsaro.android.KidApp.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.SugrKidApp;
import com.talsaro.android.KidApp.interfaces.IAddSound;
import com.talsaro.android.KidApp.models.RecordMaterial;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.ViewUtil;
import com.talsaro.android.KidApp.views.widgets.MyImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 录制故事 添加声音之文字
 */
@EFragment(R.layout.fragment_record_story_part_text)
public class RecordStoryPartTextFragment extends Fragment {

    /**
     * Fragment initialization parameters
     */
    private static final String ARG_PARAM1 = "param1";

    private static final String ARG_PARAM2 = "param2";

    @ViewById(R.id.fragment_record_story_part_text_tv)
    TextView fragment_record_story_part_text_tv;

    /**
     * Node whose text and sound list are rendered; while it is null, initTextFragment does
     * nothing.
     */
    private RecordMaterial.ResultEntity.NodesEntity mNodesEntity;

    private int keyWordIndex = -1;

    /**
     * Keeps the starting index so that each run of initTextFragment numbers keywords from the same
     * value instead of continuing from the previous run's count.
     */
    private int indexTemp = -1;

    public IAddSound main;

    int[] start_location = new int[2];// 一个整型数组，用来存储最近一次触摸在屏幕上的X、Y坐标

    public static final String IMAGE_FLAG = "#Image#";

    /**
     * @param indx Parameter 1.
     * @return A new instance of fragment RecordStoryPartTextFragment_.
     */
    public static RecordStoryPartTextFragment newInstance(int indx, RecordMaterial.ResultEntity.NodesEntity nodesEntity) {
        LogUtil.d("alien-sound click index:" + indx);
        RecordStoryPartTextFragment textFragment = new RecordStoryPartTextFragment_();
        textFragment.setmNodesEntity(nodesEntity);
        textFragment.setKeyWordIndex(indx);
        return textFragment;
    }

    @AfterViews
    public void initTextFragment() {
        if (getActivity() == null || mNodesEntity == null) {
            return;
        }
        // Throws ClassCastException if the activity does not implement IAddSound.
        main = (IAddSound) getActivity();
        String mText = mNodesEntity.getText();
        keyWordIndex = indexTemp;
        SpannableStringBuilder mSSBuilder = new SpannableStringBuilder(mText);
        for (int i = 0; i < mNodesEntity.getSounds().size(); i++) {
            String keyWord = mNodesEntity.getSounds().get(i).getKeyword();
            // The keyword is compiled as a regular expression, not matched as literal text.
            Pattern p = Pattern.compile(keyWord);
            Matcher m = p.matcher(mText);
            String url = mNodesEntity.getSounds().get(i).getUrl();
            boolean hasFind = false;
            // Only the first match of each keyword is used, and the index advances only on a
            // match: with a starting index of 3 and keywords "dog" then "cat", both found gives 3
            // and 4, while if "dog" is absent "cat" gets 3.
            while (m.find() && !hasFind) {
                ClickableSpan clickableSpan = new MyClickableSpan(SugrKidApp.applicationContext, keyWordIndex, url);
                try {
                    // Both spans cover the same range: the image hides the keyword text and the
                    // clickable span handles the tap on it.
                    mSSBuilder.setSpan(getImageSpan(keyWord), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    mSSBuilder.setSpan(clickableSpan, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                keyWordIndex++;
                hasFind = true;
            }
        }
        // Only ACTION_UP reaches LinkMovementMethod, so a keyword click fires on release; every
        // other action is consumed here.
        fragment_record_story_part_text_tv.setMovementMethod(new LinkMovementMethod() {
            @Override
            public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    return super.onTouchEvent(widget, buffer, event);
                }
                return true;
            }
        });
        fragment_record_story_part_text_tv.setText(mSSBuilder);
        // The listener returns false so the touch still reaches the TextView's own handling, which
        // runs after it; start_location is therefore updated before any onClick reads it.
        fragment_record_story_part_text_tv.setOnTouchListener(new TouchListenerImp());
    }

    /**
     * The drawable is sized from the keyword measured with the TextView's own paint, so the image
     * covers the replaced text.
     */
    private ImageSpan getImageSpan(String keyWord) {
        Drawable drawable = getResources().getDrawable(R.drawable.sound_effect_textview_corner_red);
        drawable.setBounds(0, 0,
                MyImageSpan.getMyImageSpanWith(getActivity(), keyWord, fragment_record_story_part_text_tv.getPaint()),
                MyImageSpan.getMyImageSpanHeight(getActivity(), keyWord, fragment_record_story_part_text_tv.getPaint()));
        ImageSpan soundIconImageSpan = new MyImageSpan(getActivity(), drawable, fragment_record_story_part_text_tv);
        return soundIconImageSpan;
    }

    public RecordStoryPartTextFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_record_story_part_text, container, false);
        ViewUtil.scaleContentView((ViewGroup) view);
        return view;
    }

    public void setmNodesEntity(RecordMaterial.ResultEntity.NodesEntity mNodesEntity) {
        this.mNodesEntity = mNodesEntity;
    }

    /**
     * Sets both fields so the starting index survives until initTextFragment resets keyWordIndex
     * from indexTemp.
     */
    public void setKeyWordIndex(int keyWordIndex) {
        this.keyWordIndex = keyWordIndex;
        indexTemp = keyWordIndex;
    }


    /**
     * Records the raw screen position of every touch on the text, shared with all clickable spans.
     */
    class TouchListenerImp implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            start_location[0] = (int) event.getRawX();
            start_location[1] = (int) event.getRawY();
            return false;
        }
    }

    public class MyClickableSpan extends ClickableSpan

    {

        Context context;

        /**
         * Index captured when the span was built; it does not change when the fragment's counter
         * moves on.
         */
        int keyWordIndex;
        String url;

        public MyClickableSpan(Context context, int keyWordIndex, String url) {
            super();
            this.context = context;
            this.keyWordIndex = keyWordIndex;
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Only sets the colour; because super is not called, the default link underline is not
            // applied.
            ds.setColor(Color.parseColor("#fa8266"));
        }

        @Override
        public void onClick(View widget) {
            // Passes the shared array itself, holding the position of the touch that produced this
            // click.
            main.addSound(keyWordIndex, start_location);
            LogUtil.e("sound click: " + start_location.toString() + "   keyWordIndex:" + keyWordIndex);
        }

    }

}
