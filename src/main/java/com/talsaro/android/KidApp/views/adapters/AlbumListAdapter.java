/*
 * Binds album entries to list rows. getView inflates a row only when none is given for reuse,
 * scales it to the screen through ViewUtil, and keeps its three views in a ViewHolder set as the
 * row's tag. A reused row only gets its cover, title and count set again. Covers load through a
 * Volley ImageLoader backed by an in-memory bitmap cache that belongs to this adapter.
 */
package com.talsaro.android.KidApp.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.models.AlbumList;
import com.talsaro.android.KidApp.utils.BitmapCache;
import com.talsaro.android.KidApp.utils.ViewUtil;

import java.util.List;

/**
 * Album rows: cover, title and track count. Clicks are handled by the list's owner.
 */
public class AlbumListAdapter extends BaseAdapter {

    private Context context;
    /**
     * The list is held by reference; after changing it the owner must call notifyDataSetChanged so
     * that getCount and getView see the new contents.
     */
    private List<AlbumList.ResultEntity> albumEntities;
    private ImageLoader imageLoader;

    public AlbumListAdapter(Context context, List<AlbumList.ResultEntity> albumEntities) {
        this.context = context;
        this.albumEntities = albumEntities;
        // Each adapter makes its own request queue and its own 8 MB cache, so covers are not
        // shared between adapters.
        imageLoader = new ImageLoader(Volley.newRequestQueue(context), new BitmapCache());
    }

    @Override
    public int getCount() {
        return albumEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return albumEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids move when entries are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.view_album_list_item, parent, false);
            // Scaling runs only on inflation; running it again on a reused row would scale its
            // sizes a second time.
            ViewUtil.scaleContentView((ViewGroup) convertView);
            holder.cover = (NetworkImageView) convertView.findViewById(R.id.view_album_list_item_cover);
            holder.title = (TextView) convertView.findViewById(R.id.view_album_list_item_title);
            holder.count = (TextView) convertView.findViewById(R.id.view_album_list_item_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AlbumList.ResultEntity entity = albumEntities.get(position);
        // Set on every bind so the placeholder shows while a reused row loads its new cover;
        // setImageUrl also drops the request for the row's previous url.
        holder.cover.setDefaultImageResId(R.mipmap.play_icon);
        holder.cover.setImageUrl(entity.getCover(), imageLoader);
        holder.title.setText(entity.getTitle());
        // Example: a count of 12 shows as the first string, then 12, then the second string, with
        // no spaces added.
        holder.count.setText(context.getString(R.string.pinyin_gong) + entity.getCount() + context.getString(R.string.pinyin_shou));
        return convertView;
    }

    private static class ViewHolder {
        NetworkImageView cover;
        TextView title;
        TextView count;
    }
}
