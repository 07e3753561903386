/*
 * Binds a list of music models to track rows showing a one-based index, the track name and its
 * singer. The expand icon is hidden on every row. Rows are recycled through a ViewHolder kept as
 * the row's tag, so view lookups happen only on first inflation.
 */
package com.talsaro.android.KidApp.views.adapters;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.models.MusicModel;
import com.talsaro.android.KidApp.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description: 曲目详情的显示Adapter
 *
 */
public class MyFavoriteSingleListAdapter extends BaseAdapter {
	private FragmentActivity context;
	List<MusicModel> modelList = new ArrayList<MusicModel>();
	private int select = -1;
	
	public MyFavoriteSingleListAdapter(FragmentActivity context,List<MusicModel> modelList) {
		this.context = context;
		this.modelList = modelList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		if(convertView==null){
			viewHolder=new ViewHolder();
			// Inflating with the parent but with attachToRoot false applies the parent's layout
			// parameters without adding the row; the root must be a LinearLayout for the cast
			// below.
			convertView=LayoutInflater.from(context).inflate(R.layout.item_album_info_single_lv, parent, false);
			ViewUtil.scaleContentView((LinearLayout) convertView);
			
			viewHolder.item_album_single_lv_music_index=(TextView) convertView.findViewById(R.id.item_album_single_lv_music_index);
			viewHolder.item_album_single_lv_music_singer=(TextView) convertView.findViewById(R.id.item_album_single_lv_music_singer);
			viewHolder.item_album_single_lv_music_name=(TextView) convertView.findViewById(R.id.item_album_single_lv_music_name);
			viewHolder.item_album_single_lv_expand=(ImageView) convertView.findViewById(R.id.item_album_single_lv_expand);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		// The index is one-based: position 0 shows 1.
		viewHolder.item_album_single_lv_music_index.setText((position + 1)+"");
		viewHolder.item_album_single_lv_music_singer.setText(modelList.get(position).getSinger());
		viewHolder.item_album_single_lv_music_name.setText(modelList.get(position).getName());
		viewHolder.item_album_single_lv_expand.setVisibility(View.GONE);
		// The singer text set above is replaced here: a null singer shows the unknown_artist
		// string resource instead.
		if(modelList.get(position).getSinger() == null) {
			viewHolder.item_album_single_lv_music_singer.setText(context.getResources().getString(R.string.unknown_artist));
		} else {
			viewHolder.item_album_single_lv_music_singer.setText(modelList.get(position).getSinger());
		}

		return convertView;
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
		// Ids are positions, so an item's id changes when the list is reordered or shrinks.
		return position;
	}
	
	/**
	 * Each field holds the view with the matching id in the item layout.
	 */
	public class ViewHolder {
		TextView item_album_single_lv_music_index;
		TextView item_album_single_lv_music_singer;
		TextView item_album_single_lv_music_name;
		ImageView item_album_single_lv_expand;
	}
}
