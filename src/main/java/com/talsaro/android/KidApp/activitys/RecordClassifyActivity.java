/*
 * Shows the tag names found in the static buttonText list as coloured grid cells and opens
 * StoriesActivity for a tapped tag. At view setup the names are copied into tags, while colours
 * are read live from colorStrings by the same index each time a cell is bound or tapped. colorOf
 * checks each colour string by parsing it, so both the adapter and the extra get only a parseable
 * colour or null. @EActivity has AndroidAnnotations generate a subclass that injects the @ViewById
 * fields before calling the @AfterViews method. The back icon and the back key both finish with
 * the same slide animation pair.
 */
package com.talsaro.android.KidApp.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

/**
 * The story tags as coloured buttons; a tap opens StoriesActivity for that tag. RecStoryFragment
 * fills both lists when it loads the tags: the names, and by tag index the colour of the tag's
 * first story (null when it has none or was not loaded).
 */
@EActivity(R.layout.activity_record_classify)
public class RecordClassifyActivity extends BaseActivity {
    public static List<String> buttonText = new ArrayList<>();
    /**
     * Filled from network callbacks, so access is synchronized; values may be null.
     */
    public static Map<Integer, String> colorStrings = Collections.synchronizedMap(new HashMap<Integer, String>());

    /**
     * Background for cells whose tag has no usable colour.
     */
    private static final String DEFAULT_COLOR = "#41b664";

    @ViewById(R.id.activity_record_classify_root)
    LinearLayout activity_record_classify_root;
    @ViewById(R.id.fragment_back_header_title)
    TextView fragment_back_header_title;
    @ViewById(R.id.activity_record_classify_gv)
    GridView activity_record_classify_gv;
    @ViewById(R.id.activity_record_classify_empty)
    TextView activity_record_classify_empty;

    private List<String> tags;

    @AfterViews
    public void initRecordClassifyActivity() {
        ViewUtil.scaleContentView(activity_record_classify_root);
        fragment_back_header_title.setText(getString(R.string.na_classify_title));
        // A copy, so later changes to the static list do not shift positions under the grid; a
        // null list gives an empty grid and shows the empty view.
        tags = buttonText != null ? new ArrayList<>(buttonText) : new ArrayList<String>();
        activity_record_classify_gv.setEmptyView(activity_record_classify_empty);
        activity_record_classify_gv.setAdapter(new TagAdapter());
    }

    @ItemClick(R.id.activity_record_classify_gv)
    public void activity_record_classify_gv_itemclick(int position) {
        Intent intent = new Intent(this, StoriesActivity.class);
        intent.putExtra("KEY_TAG", tags.get(position));
        // Can be null, in which case the extra holds a null String.
        intent.putExtra("color", colorOf(position));
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * The tag's colour when it is one Color.parseColor accepts (StoriesActivity parses it too),
     * otherwise null.
     */
    private String colorOf(int position) {
        String colorString = colorStrings.get(position);
        if (colorString != null) {
            try {
                // Used only as a check, and its result is dropped: "#41b664" passes, while
                // "41b664" without the hash throws and yields null.
                Color.parseColor(colorString);
                return colorString;
            } catch (IllegalArgumentException e) {
            }
        }
        return null;
    }

    @Click(R.id.fragment_back_header_backicon)
    public void fragment_back_header_backicon() {
        finish();
        overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_slow);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_slow);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * One coloured cell per tag, sized in design units like the layout.
     */
    class TagAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tags.size();
        }

        @Override
        public Object getItem(int position) {
            return tags.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell's TextView and only builds and sizes a new one when there is
            // none.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(RecordClassifyActivity.this);
                textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        ViewUtil.scaleValue(RecordClassifyActivity.this, 140)));
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scaleValue(RecordClassifyActivity.this, 34));
            }
            textView.setText(tags.get(position));
            String colorString = colorOf(position);
            // Cannot throw, because colorOf returns only strings that parsed and DEFAULT_COLOR is
            // a valid colour.
            textView.setBackgroundColor(Color.parseColor(colorString != null ? colorString : DEFAULT_COLOR));
            return textView;
        }
    }
}
