/*
 * Binds an album's tracks to rows that show index, singer and name, with at most one row opened
 * into a like, download and share bar. The open row is held in select. Tapping a row's expand icon
 * changes select and calls notifyDataSetChanged, which rebinds every visible row so the previous
 * one closes. Like taps update the database and FavoriteManager, download taps queue the track
 * with FileDownloadManager, and share taps open ShareManager's board with the album id aid. Rows
 * are recycled, so visibility and every listener are set again on each bind.
 */
package com.talsaro.android.KidApp.views.adapters;

import android.animation.ObjectAnimator;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.managers.FavoriteManager;
import com.talsaro.android.KidApp.managers.FileDownloadManager;
import com.talsaro.android.KidApp.managers.ShareManager;
import com.talsaro.android.KidApp.models.MusicModel;
import com.talsaro.android.KidApp.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class AlbumSingleListAdapter extends BaseAdapter {

    private String aid;
    /**
     * Image URL passed to the share board. A share from a row whose track has its own image URL
     * overwrites this field, and the new value stays for later shares from rows without one.
     */
    private String aiu;
    /**
     * After construction this holds the caller's list, not a copy, so changes made there appear
     * after notifyDataSetChanged.
     */
    List<MusicModel> modelList = new ArrayList<MusicModel>();
    private FragmentActivity context;
    /**
     * Position of the expanded row, or -1 when no row is expanded.
     */
    private int select = -1;

    /**
     * Color resource for each row's background. It is applied only when a row is first inflated.
     */
    private int colorResId = -1;

    public AlbumSingleListAdapter(FragmentActivity context, List<MusicModel> modelList, String aid, String aiu, int colorResId) {
        this.context = context;
        this.modelList = modelList;
        this.aid = aid;
        this.aiu = aiu;
        this.colorResId = colorResId;
    }

    /**
     * Expands the row at select and rebinds all rows. -1 collapses every row.
     */
    public void setSelect(int select) {
        this.select = select;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return modelList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.modelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds or reuses a row through its ViewHolder, fills in the texts, then shows or hides the
     * action bar by comparing position with select. Listeners read modelList at click time, using
     * the position captured at bind time.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null){

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_album_info_single_lv, parent, false);
            RelativeLayout relativeLayout = (RelativeLayout)convertView.findViewById(R.id.item_album_single_lv);
            // Set only on inflation, so a recycled row keeps the color it already has. This holds
            // because colorResId never changes after construction.
            relativeLayout.setBackgroundColor(context.getResources().getColor(colorResId));
            ViewUtil.scaleContentView((LinearLayout)convertView);
            viewHolder.item_album_single_lv_music_index =(TextView)convertView.findViewById(R.id.item_album_single_lv_music_index);
            viewHolder.item_album_single_lv_music_singer =(TextView)convertView.findViewById(R.id.item_album_single_lv_music_singer);
            viewHolder.item_album_single_lv_music_name =(TextView)convertView.findViewById(R.id.item_album_single_lv_music_name);
            viewHolder.item_album_single_lv_ex_rl =(LinearLayout) convertView.findViewById(R.id.item_album_single_lv_ex_rl);
            viewHolder.item_album_single_lv_expand =(ImageView)convertView.findViewById(R.id.item_album_single_lv_expand);
            viewHolder.item_album_single_lv_ex_like =(ToggleButton)convertView.findViewById(R.id.item_album_single_lv_ex_like);
            viewHolder.item_album_single_lv_ex_like_viewparent = (LinearLayout) convertView.findViewById(R.id.item_album_single_lv_ex_like_viewparent);
            viewHolder.item_album_single_lv_ex_download_viewparent= (LinearLayout) convertView.findViewById(R.id.item_album_single_lv_ex_download_viewparent);
            viewHolder.item_album_single_lv_ex_download =(ImageView)convertView.findViewById(R.id.item_album_single_lv_ex_download);
            viewHolder.item_album_single_lv_ex_share_viewparent = (LinearLayout)convertView.findViewById(R.id.item_album_single_lv_ex_share_viewparent);
            viewHolder.item_album_single_lv_ex_share =(ImageView)convertView.findViewById(R.id.item_album_single_lv_ex_share);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // Number shown to the user, counting from 1.
        viewHolder.item_album_single_lv_music_index.setText("" + (position + 1));
        viewHolder.item_album_single_lv_music_singer.setText(modelList.get(position).getSinger());
        viewHolder.item_album_single_lv_music_name.setText(modelList.get(position).getName());

        final MusicModel musicModel = modelList.get(position);

        // This runs on every bind of the expanded row, so any rebind replays the scale-in
        // animation. The like toggle is synced from FavoriteManager, with type 0 and the track id,
        // only while the bar is shown.
        if (position == select) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(viewHolder.item_album_single_lv_ex_rl, "scaleY", 0f, 1f);
            animator.start();
            viewHolder.item_album_single_lv_ex_rl.setVisibility(View.VISIBLE);
            if (FavoriteManager.getInstance().isFavorite(0, musicModel.getId())) {
                viewHolder.item_album_single_lv_ex_like.setChecked(true);
            } else {
                viewHolder.item_album_single_lv_ex_like.setChecked(false);
            }
        } else {
            viewHolder.item_album_single_lv_ex_rl.setVisibility(View.GONE);
        }

        viewHolder.item_album_single_lv_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the open row's icon collapses it, and tapping another row's icon moves
                // the expansion there.
                if (select == position) {
                    select = -1;
                    notifyDataSetChanged();
                }else{
                    AlbumSingleListAdapter.this.setSelect(position);
                }
            }
        });
        // The toggle itself ignores taps. Its parent area receives them, flips it in code and
        // reads the new state to choose between saving and deleting.
        viewHolder.item_album_single_lv_ex_like.setClickable(false);
        // Captured for the share listener, which looks up its icon through this row view.
        final View view = convertView;
        viewHolder.item_album_single_lv_ex_like_viewparent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.item_album_single_lv_ex_like.toggle();
                if (viewHolder.item_album_single_lv_ex_like.isChecked()) {
                    Toast.makeText(context, "喜欢: " + musicModel.getName(), Toast.LENGTH_SHORT).show();
                    // Checked means liked: the track is saved in the database with the value 3 and
                    // recorded with FavoriteManager under type 0.
                    musicModel.saveInDatabase(3);
                    FavoriteManager.getInstance().addFavorite(0, musicModel.getId());
                } else {
                    Toast.makeText(context, "不喜欢: " + musicModel.getName(), Toast.LENGTH_SHORT).show();
                    musicModel.deleteInDatebase(3);
                    FavoriteManager.getInstance().addFavorite(0, musicModel.getId());
                }
            }
        });
        // Replaces the singer text set above, so a null or empty singer shows the unknown_artist
        // string.
        if (musicModel.getSinger() != null && !musicModel.getSinger().equals("")) {
            viewHolder.item_album_single_lv_music_singer.setText(musicModel.getSinger());
        } else {
            viewHolder.item_album_single_lv_music_singer.setText(context.getResources().getString(R.string.unknown_artist));
        }

        viewHolder.item_album_single_lv_ex_download_viewparent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the tap to the download icon, then queues the track at this row's
                // position for download.
                viewHolder.item_album_single_lv_ex_download.performClick();
                FileDownloadManager.getInstance().addFileDownloadTask(modelList.get(position));
            }
        });

        viewHolder.item_album_single_lv_ex_share_viewparent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView imageView = (ImageView)view.findViewById(R.id.item_album_single_lv_ex_share);
                imageView.performClick();
                // A track's own non-empty image URL takes precedence; null or empty keeps the
                // current aiu.
                if ((modelList.get(position).getImageurl() != null) && !(modelList.get(position).getImageurl().equals(""))) {
                    aiu = modelList.get(position).getImageurl();
                }
                // Passes the track's name, URL and id, the image URL and the album id to the share
                // board, with an empty second text and 0 as the last argument.
                ShareManager.getInstance().showShareBoard(context, modelList.get(position).getName(), "", aiu, modelList.get(position).getUrl(), modelList.get(position).getId(), aid, 0);
            }
        });
        return convertView;
    }

    /**
     * Caches each row's subviews after the first inflation so rebinding skips findViewById.
     */
    public class ViewHolder{
        TextView item_album_single_lv_music_index;
        TextView item_album_single_lv_music_singer;
        TextView item_album_single_lv_music_name;
        //album_info_single_lv_ex
        LinearLayout item_album_single_lv_ex_rl;
        ImageView item_album_single_lv_expand;
        ToggleButton item_album_single_lv_ex_like;

        LinearLayout item_album_single_lv_ex_like_viewparent;
        LinearLayout item_album_single_lv_ex_download_viewparent;
        ImageView item_album_single_lv_ex_download;
        LinearLayout item_album_single_lv_ex_share_viewparent;
        ImageView item_album_single_lv_ex_share;
    }
}
