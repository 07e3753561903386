/*
 * Shows background-music choices as cells, each with a title over a colored circle, and at most
 * one cell is selected. setSelectedPosition toggles the selection and rebinds all cells. The
 * selected cell shows a flag view instead of its title, and getSelectedItem returns that entry or
 * null.
 */
package com.talsaro.android.KidApp.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.models.entity.BlankRecordBgmLog;
import com.talsaro.android.KidApp.utils.Utils;
import com.talsaro.android.KidApp.utils.ViewUtil;

import java.util.List;

public class BgmSelectAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list, not a copy. Positions stored in selectedPosition index into it.
     */
    private List<BlankRecordBgmLog> arrayList;

    /**
     * Selected position, or -1 when nothing is selected.
     */
    private int selectedPosition = -1;

    public BgmSelectAdapter(Context context, List<BlankRecordBgmLog> arrayList){
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates and scales a cell only when none is recycled, then sets the title, circle color and
     * flag on every bind.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bgm_select_gridview, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.titleTextView = (TextView)convertView.findViewById(R.id.item_bgm_select_title_tv);
            viewHolder.selectedFlagView = convertView.findViewById(R.id.item_bgm_selected_flag_fl);
            viewHolder.circleFrameLayout =(FrameLayout)convertView.findViewById(R.id.item_bgm_select_circle_fl);
            convertView.setTag(viewHolder);
            ViewUtil.scaleContentView((LinearLayout) convertView);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        viewHolder.titleTextView.setText(arrayList.get(position).title);
        // The circle's background must be a GradientDrawable, or this cast throws
        // ClassCastException. It is mutated so its color is not shared with the other circles.
        GradientDrawable gradientDrawable = (GradientDrawable)viewHolder.circleFrameLayout.getBackground().mutate();
        // color must be a string that Color.parseColor accepts, such as "#RRGGBB", or parseColor
        // throws IllegalArgumentException. Null or empty leaves the circle unchanged, so a
        // recycled cell keeps the color of the entry it showed before.
        String s =arrayList.get(position).color;
        if(Utils.judgeString(s)){
            gradientDrawable.setColor(Color.parseColor(arrayList.get(position).color));
        }

        // Only one of the flag and the title is visible at a time, and both are set on every bind
        // so recycled cells never keep the other state.
        if(position == selectedPosition){
            viewHolder.selectedFlagView.setVisibility(View.VISIBLE);
            viewHolder.titleTextView.setVisibility(View.GONE);
        }else{
            viewHolder.selectedFlagView.setVisibility(View.GONE);
            viewHolder.titleTextView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Tapping the selected position again clears the selection, and any other position replaces
     * it. Example: with 2 selected, tapping 2 gives -1 and tapping 4 gives 4.
     */
    public void setSelectedPosition(int position){
        if(selectedPosition == position){
            selectedPosition = -1;
        }else {
            selectedPosition = position;
        }
        notifyDataSetChanged();
    }

    public BlankRecordBgmLog getSelectedItem(){
        // Returns null while nothing is selected, and otherwise the entry at the selected
        // position.
        return selectedPosition < 0? null : arrayList.get(selectedPosition);
    }

    private class ViewHolder{
        TextView titleTextView;
        FrameLayout circleFrameLayout;
        View selectedFlagView;
    }
}
