/*
 * Supplies one text cell per string in the caller's title list to a grid. getCount and getItem
 * read that list directly, and getView reuses a recycled cell when one is given (otherwise it
 * inflates and scales a new one), then writes the title at that position into it.
 */
package com.talsaro.android.KidApp.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.utils.ViewUtil;

import java.util.List;

/**
 * Category title cells for the category grids. Blank titles are padding cells and show nothing.
 */
public class MainCfcAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so changes the caller makes to this list are what later getCount and
     * getView calls see.
     */
    private List<String> titles;

    public MainCfcAdapter(Context context, List<String> titles) {
        this.context = context;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_main_cfc_item, parent, false);
            // Scaling runs only when a cell is first inflated, so a recycled cell is not scaled a
            // second time.
            ViewUtil.scaleContentView((ViewGroup) convertView);
        }
        TextView title = (TextView) convertView.findViewById(R.id.view_main_cfc_item_title);
        // Set on every call, because a recycled cell still holds the title of the position it
        // showed before.
        title.setText(titles.get(position));
        return convertView;
    }
}
