/*
 * Binds a list of finished-download log entries to list rows, one row per entry in list order.
 * Each row shows a one-based number, the song name, the singer and the size. getView recycles rows
 * through a ViewHolder stored as the row's tag, so findViewById runs only when a row is first
 * inflated.
 */
package com.talsaro.android.KidApp.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.models.entity.FileDownloadedLog;
import com.talsaro.android.KidApp.utils.ViewUtil;

import java.util.List;

public class MineDownloadedAdapter extends BaseAdapter {
	
	private Context context;
	private List<FileDownloadedLog> downloadedLogList;
	
	public MineDownloadedAdapter(Context context, List<FileDownloadedLog> downloadedLogList){
		this.context = context;
		this.downloadedLogList = downloadedLogList;
	}
	
	@Override
	public int getCount() {
		return downloadedLogList.size();
	}

	@Override
	public Object getItem(int position) {
		return downloadedLogList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are inflated without a parent and cast to RelativeLayout, so the item layout's root
	 * must be a RelativeLayout or the cast throws.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_downloaded_lv, null);
			ViewUtil.scaleContentView((RelativeLayout) convertView);
			holder.num = (TextView) convertView.findViewById(R.id.item_download_num);
			holder.name = (TextView) convertView.findViewById(R.id.item_downloaded_name);
			holder.singer = (TextView) convertView.findViewById(R.id.item_downloaded_singer);
			holder.size = (TextView) convertView.findViewById(R.id.item_downloaded_size);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		FileDownloadedLog item = downloadedLogList.get(position);
		// The number is one-based: position 0 shows 1.
		holder.num.setText(position + 1 + "");
		holder.name.setText(item.musicname);
		holder.singer.setText(item.singer);
		// The length is shown as it is, with an M suffix added, so a length of 3 shows as 3M.
		holder.size.setText(item.length + "M");
		return convertView;
	}
	
	private static class ViewHolder {
		TextView num;
		TextView name;
		TextView singer;
		TextView size;
	}

}
