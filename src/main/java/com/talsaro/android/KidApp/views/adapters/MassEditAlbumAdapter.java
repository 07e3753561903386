/*
 * Shows album entries as multi-select rows, each with a toggle, and keeps each row's choice in
 * selectedMap keyed by position. Tapping a row flips its toggle, and the toggle's change listener
 * records the value, tells the registered OnAllSelectedListener whether every row is now selected,
 * and redraws the list. selectAll rebuilds the map with one value for every position.
 * massEditSelected collects the albums marked true and can remove them from the shared list and
 * reset the map. setOnAllSelectedListener must be called before any toggle changes, because the
 * change listener calls it without a check.
 */
package com.talsaro.android.KidApp.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.interfaces.IMassEdit;
import com.talsaro.android.KidApp.models.AlbumList;
import com.talsaro.android.KidApp.utils.BitmapCache;
import com.talsaro.android.KidApp.utils.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MassEditAlbumAdapter extends BaseAdapter implements IMassEdit{

    private Context context;

    /**
     * Volley loader with a BitmapCache, passed to each cover's NetworkImageView to fetch its URL.
     */
    private ImageLoader imageLoader;

    //回调接口
    private OnAllSelectedListener allSelectedListener;

    /**
     * Shared with the caller, so massEditSelected with isDelete removes entries from this same
     * list.
     */
    private List<AlbumList.ResultEntity> albumEntities;

    /**
     * Holds a checked state for every position from 0 to size-1; rebuild it with selectAll
     * whenever the list size changes, because getView unboxes get(position) and a missing key
     * yields null.
     */
    private HashMap<Integer, Boolean> selectedMap;

    public MassEditAlbumAdapter(Context context, List<AlbumList.ResultEntity> albumEntities) {
        this.context = context;
        this.albumEntities = albumEntities;

        selectedMap = new HashMap<>();
        imageLoader = new ImageLoader(Volley.newRequestQueue(context),new BitmapCache());

        // All rows start unselected.
        initSelectedMap(albumEntities, selectedMap, false);
    }

    @Override
    public int getCount() {
        return albumEntities.size();
    }

    @Override
    public Object getItem(int i) {
        return albumEntities.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The album's own id is used instead of its position.
        return albumEntities.get(i).getAlbumId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_album_multiselect_lv, viewGroup, false);
            // The cast requires the item_album_multiselect_lv root to be a LinearLayout.
            ViewUtil.scaleContentView((LinearLayout) convertView);

            holder.root = (LinearLayout) convertView.findViewById(R.id.item_album_multiselect_root);
            holder.cover = (NetworkImageView) convertView.findViewById(R.id.item_album_multiselect_cover);
            holder.title = (TextView) convertView.findViewById(R.id.item_album_multiselect_title);
            holder.artist = (TextView) convertView.findViewById(R.id.item_album_multiselect_artist);
            holder.toggleButton = (ToggleButton) convertView.findViewById(R.id.item_album_multiselect_toggle);

            convertView.setTag(holder);
        }else {

            holder = (ViewHolder) convertView.getTag();
        }


        // The toggle ignores direct taps; the root's click listener below flips it instead.
        holder.toggleButton.setClickable(false);

        // Attached before setChecked, so restoring a recycled toggle whose state differs fires it;
        // it then writes back the value already stored for this position and notifies again.
        holder.toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                //断是否有false的值 如果有 就是部分选中 没有就是 全选
                selectedMap.put(position, b);
                // A false anywhere reports partial selection, and when no false remains true is
                // reported; for example, with three rows and two checked, checking the third
                // reports true.
                if (selectedMap.containsValue(false)) {
                    allSelectedListener.OnAllSelected(false);
                }
                if (!selectedMap.containsValue(false)) {
                    allSelectedListener.OnAllSelected( true );
                }

                notifyDataSetChanged();
            }
        });

        // Restores this position's state from the map, replacing whatever the recycled view
        // showed.
        holder.toggleButton.setChecked(selectedMap.get(position));
        final ViewHolder finalHolder = holder;
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalHolder.toggleButton.setChecked(!finalHolder.toggleButton.isChecked());
            }
        });

        // play_icon is shown until the cover URL has loaded.
        holder.cover.setDefaultImageResId(R.mipmap.play_icon);
        holder.cover.setImageUrl(albumEntities.get(position).getCover(), imageLoader);
        holder.title.setText(albumEntities.get(position).getTitle());

        // The second line shows the album's track count between two string resources.
        holder.artist.setText( context.getString(R.string.pinyin_gong) + albumEntities.get(position).getCount() + context.getString(R.string.pinyin_shou));


        return convertView;
    }

    //初始化map
    private void initSelectedMap(List<AlbumList.ResultEntity> list, HashMap<Integer, Boolean> map, boolean value) {

        // Clearing first drops keys for positions past the current list size.
        map.clear();
        for (int i = 0; i < list.size(); i++) {
            map.put(i, value);
        }
    }

    @Override
    public void setOnAllSelectedListener(OnAllSelectedListener listener) {

        this.allSelectedListener = listener;
    }

    @Override
    public void selectAll(boolean isSelected) {
        initSelectedMap(albumEntities,selectedMap,isSelected);

        notifyDataSetChanged();
    }

    @Override
    public List massEditSelected(boolean isDelete) {
        // Walks every entry and keeps the albums at positions marked true.
        Iterator<Map.Entry<Integer, Boolean>> item = selectedMap.entrySet().iterator();
        List<AlbumList.ResultEntity> list = new ArrayList<>();
        while (item.hasNext()) {
            Map.Entry<Integer, Boolean> entry = item.next();
            if (entry.getValue()) {
                list.add( albumEntities.get( entry.getKey() ) );
            }
        }
        if (isDelete) {
            // removeAll drops each element equal to a selected album from the caller's list, and
            // selectAll(false) rebuilds the map for the shorter list; for example, five albums
            // with positions 1 and 3 selected leave three, all keyed false.
            albumEntities.removeAll(list);
            //更新map
            selectAll( false );
        }
        notifyDataChanged();

        // Returns the selected albums whether or not they were removed.
        return list;
    }

    @Override
    public void notifyDataChanged() {

        notifyDataSetChanged();
    }


    private static class ViewHolder{
        LinearLayout root;
        NetworkImageView cover;
        TextView title;
        TextView artist;
        ToggleButton toggleButton;
    }

}
