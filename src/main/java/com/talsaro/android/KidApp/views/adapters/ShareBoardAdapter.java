/*
 * Shows one share option cell per position, pairing labels[i] with icons[i] from two parallel
 * arrays. getView reuses or inflates a scaled cell and fills it from both arrays at the same
 * index, so the order the caller passes fixes which position stands for which option.
 */
package com.talsaro.android.KidApp.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.utils.ViewUtil;

/**
 * Share board cells: icon and label, in the order the callers' switch cases expect.
 */
public class ShareBoardAdapter extends BaseAdapter {

    private Context context;
    private String[] labels;
    private int[] icons;

    public ShareBoardAdapter(Context context, String[] labels, int[] icons) {
        this.context = context;
        this.labels = labels;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        // The count is the length of the shorter array, so getView never indexes past either one.
        // For example, 5 labels and 4 icons give 4 cells, and the fifth label is never shown.
        return Math.min(labels.length, icons.length);
    }

    @Override
    public Object getItem(int position) {
        // Only the label comes back here; the matching icon is reachable by position alone.
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_share_board_item, parent, false);
            ViewUtil.scaleContentView((ViewGroup) convertView);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.view_share_board_item_icon);
        TextView label = (TextView) convertView.findViewById(R.id.view_share_board_item_label);
        // Both are set on every bind, because a recycled cell keeps the icon and text of the
        // position it showed before.
        icon.setImageResource(icons[position]);
        label.setText(labels[position]);
        return convertView;
    }
}
