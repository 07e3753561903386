/*
 * Shows MusicModel entries as rows with singer and name, and highlights the row whose id equals
 * the id of the model MusicUtils reports as current. Rows are recycled through a ViewHolder kept
 * in each view's tag.
 */
package com.talsaro.android.KidApp.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.models.MusicModel;
import com.talsaro.android.KidApp.utils.MusicUtils;
import com.talsaro.android.KidApp.utils.ViewUtil;

import java.util.List;

/**
 * 播放列表Adapter
 */
public class PlayListAdapter extends BaseAdapter {

    private List<MusicModel> modelList;
    private Context context;
    private int currentPosition = 0;

    public PlayListAdapter(Context context, List<MusicModel> modelList) {
        this.context = context;
        this.modelList = modelList;
    }

    @Override
    public int getCount() {
        return modelList.size();
    }

    @Override
    public Object getItem(int position) {
        return modelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null root ignores the layout root's own layout params; the cast
            // requires the root to be a RelativeLayout.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_play_lv, null);
            ViewUtil.scaleContentView((RelativeLayout) convertView);
            holder.singer = (TextView) convertView.findViewById(R.id.item_play_lv_singer);
            holder.name = (TextView) convertView.findViewById(R.id.item_play_lv_name);
            holder.duration = (TextView) convertView.findViewById(R.id.item_play_lv_duration);

            holder.viewGroup = (ViewGroup) convertView.findViewById(R.id.item_play_lv_root);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null singer shows the unknown_artist string resource instead.
        if (modelList.get(position).getSinger() != null) {
            holder.singer.setText(modelList.get(position).getSinger());
        } else {
            holder.singer.setText(context.getResources().getString(R.string.unknown_artist));
        }
        holder.name.setText(modelList.get(position).getName());

        // Ids are compared with equals, so more than one row can be highlighted only if entries
        // share an id; 0x44f5f5f5 is a light gray with alpha 0x44, a mostly transparent tint.
        if (MusicUtils.getInstance().getCurrenMusicModel().getId().equals(modelList.get(position).getId())) {
            holder.viewGroup.setBackgroundColor(0x44f5f5f5);
        } else {
            holder.viewGroup.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }

    /**
     * Returns currentPosition, first replacing a negative value with 1; it starts at 0.
     */
    public int getCurrentPosition() {
        if (currentPosition < 0) {
            currentPosition = 1;

        }
        return currentPosition;
    }

    private static class ViewHolder {
        TextView singer;
        TextView name;
        TextView duration;
        ViewGroup viewGroup;
    }
}
