/*
 * Shows a play queue in a dialog. Each row has its 1-based index, singer, title and a flag icon
 * that either marks the track MusicUtils reports as current or deletes the row. A delete removes
 * the item from this adapter's list and removes the same object from MusicUtils' current list,
 * then rebinds. Rows are matched to the current track by id.
 */
package com.talsaro.android.KidApp.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.models.MusicModel;
import com.talsaro.android.KidApp.utils.MusicUtils;
import com.talsaro.android.KidApp.utils.ViewUtil;

import java.util.List;

public class DialogFragmentListAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list, not a copy; the delete listener removes items from it directly.
     */
    private List<MusicModel> modelList;

    public DialogFragmentListAdapter(Context context, List<MusicModel> modelList) {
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

    /**
     * Reuses a recycled row's ViewHolder when there is one, then fills the texts and chooses the
     * flag's mode on every bind.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dialogfragment_list_lv, parent, false);
            ViewUtil.scaleContentView((LinearLayout) convertView);
            viewHolder.index = (TextView) convertView.findViewById(R.id.item_dialogfragment_list_index);
            viewHolder.singer = (TextView) convertView.findViewById(R.id.item_dialogfragment_list_singer);
            viewHolder.title = (TextView) convertView.findViewById(R.id.item_dialogfragment_list_title);
            viewHolder.flag = (ImageView) convertView.findViewById(R.id.item_dialogfragment_list_flag);
            viewHolder.delete = (TextView) convertView.findViewById(R.id.item_dialogfragment_list_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.index.setText("" + (position + 1));
        // Only null falls back to unknown_artist, so an empty singer shows as blank.
        if (modelList.get(position).getSinger() == null) {
            viewHolder.singer.setText(context.getResources().getString(R.string.unknown_artist));
        } else {
            viewHolder.singer.setText(modelList.get(position).getSinger());
        }
        viewHolder.title.setText(modelList.get(position).getName());

        MusicModel currentMusic = MusicUtils.getInstance().getCurrenMusicModel();
        // The current track is looked up once and null-checked before the ids are compared with
        // equals.
        if (MusicUtils.getInstance().getCurrenMusicModel() != null && ((MusicModel) getItem(position)).getId().equals(currentMusic.getId())) {
            // The current track cannot be deleted. Turning off clickable stops a listener left on
            // a recycled icon from an earlier bind, and the delete label is hidden but keeps its
            // space.
            viewHolder.flag.setClickable(false);
            viewHolder.flag.setImageResource(R.mipmap.fragment_dialog_main_playlist_playflag);
            viewHolder.delete.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.flag.setClickable(true);
            viewHolder.flag.setImageResource(R.mipmap.fragment_dialog_main_playlist_delete);
            viewHolder.delete.setVisibility(View.VISIBLE);
            // position is captured at bind time. notifyDataSetChanged rebinds every row, so later
            // taps use the shifted positions. List.remove(Object) takes the first element equal to
            // the model out of the MusicUtils list.
            viewHolder.flag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MusicModel musicModel = modelList.get(position);
                    modelList.remove(position);
                    MusicUtils.getInstance().getCurrentMusiclList().remove(musicModel);
                    DialogFragmentListAdapter.this.notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    /**
     * Caches the row's subviews in the view's tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView index;
        TextView singer;
        TextView title;
        ImageView flag;
        TextView delete;
    }
}
