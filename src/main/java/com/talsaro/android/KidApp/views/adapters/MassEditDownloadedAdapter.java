/*
 * Presents downloaded-file log entries as toggleable rows showing name, singer and size, and
 * records each row's checked state in selectedMap by position. A tap on the row flips its toggle,
 * whose listener stores the state, tells the registered OnAllSelectedListener whether all rows are
 * selected and redraws the list. selectAll resets every position to one value. massEditSelected
 * returns the positions marked true, first removing those entries from the shared list when asked
 * to delete. The listener must be registered before any toggle changes, since it is called without
 * a check.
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
import com.talsaro.android.KidApp.models.entity.FileDownloadedLog;
import com.talsaro.android.KidApp.utils.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MassEditDownloadedAdapter extends BaseAdapter implements IMassEdit{
    //上下文
    private Context context;
    //listview中单项的数据源
    private List<FileDownloadedLog> downloadedLogList;
    //编辑中选中的项
    private HashMap<Integer, Boolean> selectedMap;

    //监听接口
    private OnAllSelectedListener allSelectedListener;

    public MassEditDownloadedAdapter(Context context, List<FileDownloadedLog> downloadedLogList) {
        super();
        this.context = context;
        // Stores the caller's list itself, so deletions in massEditSelected appear in it.
        this.downloadedLogList = downloadedLogList;
        selectedMap = new HashMap<>();
        // One false entry per position, so every row starts unchecked.
        initSelectedMap(downloadedLogList,selectedMap,false);
    }

    @Override
    public int getCount() {
        return downloadedLogList.size();
    }

    @Override
    public Object getItem(int i) {
        return downloadedLogList.get(i);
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

            // Inflated without a parent, and the cast on the next line requires the layout root to
            // be a RelativeLayout.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_downloaded_multiselect_lv, null);
            ViewUtil.scaleContentView((RelativeLayout) convertView);

            holder.name = (TextView) convertView.findViewById(R.id.item_mass_edit_list_name);
            holder.singer = (TextView) convertView.findViewById(R.id.item_mass_edit_list_singer);
            holder.size = (TextView) convertView.findViewById(R.id.item_mass_edit_list_size);
            holder.toggleButton = (ToggleButton) convertView.findViewById(R.id.item_mass_edit_list_toggle);
            holder.root = (RelativeLayout) convertView.findViewById(R.id.item_download_multiselect_lv_root);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        FileDownloadedLog log = downloadedLogList.get(position);
        //监听item中 toggle的变化
        holder.toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                //断是否有false的值 如果有 就是部分选中 没有就是 全选
                selectedMap.put(position, b);
                // A false anywhere reports partial selection, and none left reports true; for
                // example, unchecking one of four selected rows reports false.
                if (selectedMap.containsValue(false)) {
                    allSelectedListener.OnAllSelected(false);
                }
                if (!selectedMap.containsValue(false)) {
                    allSelectedListener.OnAllSelected( true );
                }

                notifyDataSetChanged();
            }
        });
        // Unboxes the stored state, so a position missing from the map, as when the list grows
        // without selectAll, yields null here.
        holder.toggleButton.setChecked(selectedMap.get(position));
        holder.name.setText(log.musicname);
        holder.singer.setText(log.singer);
        // The length is shown with an M suffix; for example, 3 becomes 3M.
        holder.size.setText(log.length + "M");

        //点击item触发toggle开关变化
        final ViewHolder finalHolder = holder;
        // Tapping anywhere on the row flips the toggle, which in turn runs the change listener
        // above.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalHolder.toggleButton.setChecked(!finalHolder.toggleButton.isChecked());
            }
        });
        return convertView;
    }

    private void initSelectedMap(List<FileDownloadedLog> list,HashMap<Integer,Boolean> map,boolean bl){
        // Clearing first removes keys past the new size; then every position from 0 to size-1 gets
        // bl.
        map.clear();
        for (int i = 0; i < list.size(); i++) {
            map.put(i, bl);
        }
    }

    private static class ViewHolder{
        public RelativeLayout root;
        public TextView name;
        public TextView singer;
        public TextView size;
        public ToggleButton toggleButton;
    }

    @Override
    public void notifyDataChanged() {

        notifyDataSetChanged();
    }

    @Override
    public void setOnAllSelectedListener(OnAllSelectedListener listener) {

        this.allSelectedListener = listener;
    }

    @Override
    public void selectAll(boolean isSelected) {
        initSelectedMap(downloadedLogList, selectedMap, isSelected);

        notifyDataSetChanged();
    }

    @Override
    public List<Integer> massEditSelected(boolean isDelete) {
        List<FileDownloadedLog> list = new ArrayList<>();
        // Collects both the selected positions and their entries; the positions are those from
        // before any removal.
        Iterator<Map.Entry<Integer, Boolean>> item = selectedMap.entrySet().iterator();
        List<Integer> array = new ArrayList<>();
        while (item.hasNext()){
            Map.Entry<Integer, Boolean> entry = item.next();
            if (entry.getValue()){
                array.add(entry.getKey());
                list.add(downloadedLogList.get(entry.getKey()));
            }
        }
        if (isDelete) {
            // removeAll drops each equal entry from the caller's list, and selectAll(false)
            // rebuilds the map; for example, with positions 0 and 2 of four selected, the result
            // holds 0 and 2 while the list shrinks to two entries keyed 0 and 1, both false.
            downloadedLogList.removeAll(list);
            selectAll(false);
        }

        notifyDataSetChanged();

        // Returns positions rather than entries, unlike the album and song mass-edit adapters.
        return array;
    }
}
