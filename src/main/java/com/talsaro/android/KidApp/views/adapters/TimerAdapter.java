/*
 * Lists timer choices as text rows and puts a check mark on the row whose position equals
 * selected. The constructor takes the starting selection, setSelected moves it and asks the list
 * to rebind, and getView compares each position against it.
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

/**
 * Sleep timer choices. The selected row shows a check mark.
 */
public class TimerAdapter extends BaseAdapter {

    private Context context;
    private String[] items;
    /**
     * Position of the checked row; a value outside 0 to items.length - 1 leaves every row
     * unchecked.
     */
    private int selected;

    public TimerAdapter(Context context, String[] items, int selected) {
        this.context = context;
        this.items = items;
        this.selected = selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
        // Without this call, rows already on screen would keep their old check mark until they
        // were rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_timer_item, parent, false);
            ViewUtil.scaleContentView((ViewGroup) convertView);
        }
        TextView label = (TextView) convertView.findViewById(R.id.view_timer_item_label);
        View check = convertView.findViewById(R.id.view_timer_item_check);
        label.setText(items[position]);
        // INVISIBLE rather than GONE keeps the check's space, so the row has the same layout
        // whether it is checked or not.
        check.setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
