/*
 * Lists MusicModel songs as toggleable rows for bulk editing, with each row's checked state kept
 * in selectedMap by position. Tapping a row flips its toggle, and the toggle's listener saves the
 * state, reports to the registered OnAllSelectedListener whether every row is checked, and redraws
 * the list. selectAll resets all positions to one value. massEditSelected returns the checked
 * songs and can delete them from the shared list and clear the selection. setOnAllSelectedListener
 * must be called before any toggle changes, as the listener is invoked without a check.
 */
package com.talsaro.android.KidApp.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.interfaces.IMassEdit;
import com.talsaro.android.KidApp.models.MusicModel;
import com.talsaro.android.KidApp.utils.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MassEditSingleAdapter extends BaseAdapter implements IMassEdit{
    //上下文
    private Context context;
    //listview中单项的数据源
    private List<MusicModel> musicList;
    //编辑中选中的项
    private HashMap<Integer, Boolean> selectedMap;

    //监听接口
    private OnAllSelectedListener allSelectedListener;

    public MassEditSingleAdapter(Context context, List<MusicModel> musicList) {
        super();

        this.context = context;
        // Stores the caller's list itself, so massEditSelected deletions change it.
        this.musicList = musicList;
        selectedMap = new HashMap<>();
        // Every row starts unchecked.
        initSelectedMap(musicList, selectedMap, false);
    }

    @Override
    public int getCount() {

        return musicList.size();
    }

    @Override
    public Object getItem(int i) {

        return musicList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift after deletions.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            // Inflated without a parent, and the cast requires the item_mass_edit_list_lv root to
            // be a RelativeLayout.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mass_edit_list_lv, null);
            ViewUtil.scaleContentView((RelativeLayout) convertView);

            holder.name = (TextView) convertView.findViewById(R.id.item_mass_edit_list_name);
            holder.singer = (TextView)convertView.findViewById( R.id.item_mass_edit_list_singer );
            holder.toggleButton = (ToggleButton) convertView.findViewById(R.id.item_mass_edit_list_toggle);
            holder.root = (RelativeLayout) convertView.findViewById( R.id.item_mass_edit_list_root );

            convertView.setTag(holder);
        }else {

            holder = (ViewHolder) convertView.getTag();
        }

        MusicModel musicModel = musicList.get(position);
        // Attached before setChecked below, so restoring a recycled toggle whose state differs
        // fires it and stores the value already held for this position.
        holder.toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                selectedMap.put(position, b);
                //断是否有false的值 如果有 就是部分选中 没有就是 全选
                if (selectedMap.containsValue(false)) {
                    // Partial selection reports false, and once no false remains true is reported;
                    // for example, with three rows, checking the last unchecked one reports true.
                    allSelectedListener.OnAllSelected(false);
                }
                if (!selectedMap.containsValue(false)) {
                    allSelectedListener.OnAllSelected( true );
                }
                // Rebinds all visible rows after each change.
                notifyDataSetChanged();
            }
        });

        // Unboxes the map value, so position must be a key; selectAll rebuilds the keys after the
        // list changes.
        holder.toggleButton.setChecked(selectedMap.get(position));
        holder.name.setText(musicModel.name);
        //把歌手名字取上
        if (musicModel.singer == null|| musicModel.singer.length()==0){
            // Both a null singer and an empty one fall back to unknown_artist.
            holder.singer.setText( context.getString(R.string.unknown_artist) );
        }else {
            holder.singer.setText( musicModel.singer );
        }

        //设置item点击部分和toggle一同变化
        final ViewHolder finalHolder = holder;
        // A row tap flips the toggle, which runs the change listener above.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalHolder.toggleButton.setChecked(!finalHolder.toggleButton.isChecked());
            }
        });
        return convertView;
    }

    private static  class ViewHolder{
        public RelativeLayout root;
        public TextView name;
        public TextView singer;
        public TextView size;
        public ToggleButton toggleButton;
    }
    private void initSelectedMap(List<MusicModel> list,HashMap<Integer,Boolean> map,boolean bl){
        // Clearing first removes keys past the new list size; then every position from 0 to size-1
        // gets bl.
        map.clear();
        for (int i = 0; i < list.size(); i++) {
            map.put(i, bl );
        }
    }
    @Override
    public void setOnAllSelectedListener(OnAllSelectedListener listener) {

        this.allSelectedListener = listener;
    }

    @Override
    public void selectAll(boolean isSelected) {

        initSelectedMap(musicList, selectedMap, isSelected);

        notifyDataSetChanged();
    }

    @Override
    public void notifyDataChanged() {

        notifyDataSetChanged();
    }

    @Override
    public List<MusicModel> massEditSelected(boolean isDelete) {
        // Collects the songs at every position marked true.
        Iterator<Map.Entry<Integer, Boolean>> item = selectedMap.entrySet().iterator();
        List<MusicModel> list  = new ArrayList<>();

        while (item.hasNext()) {
            Map.Entry<Integer, Boolean> entry = item.next();
            if (entry.getValue()) {
                list.add( musicList.get( entry.getKey() ) );
            }
        }
        if (isDelete){
            // Removes them from the caller's list and rebuilds the map for the shorter size; for
            // example, six songs with two selected leave four, all unchecked.
            musicList.removeAll(list);
            selectAll(false);
        }

        notifyDataChanged();

        // Returns the selected songs whether or not they were deleted.
        return list;
    }



}
