/*
 * Binds each MusicModel in the shared list to a row that shows a cover image, the singer and the
 * song name, plus a collapsible bar with like, download and share actions. The select field holds
 * the single expanded position. The expand icon's click either clears it or calls setSeclect, and
 * both paths call notifyDataSetChanged so every visible row is rebound and only the selected one
 * shows its bar. Row views are reused through a ViewHolder stored as the view tag, so each bind
 * reattaches every click listener to capture the current position. Favorite state is read from and
 * written to the FavoriteManager singleton, downloads go to FileDownloadManager and sharing goes
 * to ShareManager.
 */
package com.talsaro.android.KidApp.views.adapters;

import android.animation.ObjectAnimator;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.managers.FavoriteManager;
import com.talsaro.android.KidApp.managers.FileDownloadManager;
import com.talsaro.android.KidApp.managers.ShareManager;
import com.talsaro.android.KidApp.models.MusicModel;
import com.talsaro.android.KidApp.utils.BitmapCache;
import com.talsaro.android.KidApp.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐Listview 的适配器
 */

public class MainTlfAdapter extends BaseAdapter {
    /**
     * Activity used to inflate rows, read string resources, show toasts and open the share board.
     */
    private FragmentActivity context;

    /**
     * The constructor replaces this empty default with the caller's list reference, so changes the
     * caller makes to that list appear after notifyDataSetChanged.
     */
    List<MusicModel> modelList = new ArrayList<>();
    private ImageLoader imageLoader;
    /**
     * Position whose action bar is expanded, or -1 when none is; because this is a single int, at
     * most one row is expanded at a time.
     */
    private int select = -1;



    public MainTlfAdapter(FragmentActivity context, List<MusicModel> modelList) {
        this.context = context;
        // Stores the reference, not a copy; getCount, getItem and every bind read straight from
        // it.
        this.modelList = modelList;
        //初始化imageLoader
        imageLoader = new ImageLoader(Volley.newRequestQueue(context), new BitmapCache());
    }

    // 重写getview方法
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when the list offers no recycled view; its child views are looked
        // up once and cached in the holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tlf_lv, parent, false);
            // The cast requires the item_tlf_lv layout root to be a LinearLayout, otherwise a
            // ClassCastException is thrown here.
            ViewUtil.scaleContentView((LinearLayout) convertView);

            // 音乐图片
            viewHolder.item_tlf__lv_music_image = (SimpleDraweeView) convertView.findViewById(R.id.item_tlf__lv_music_image);

            // 歌手
            viewHolder.singer = (TextView) convertView.findViewById(R.id.item_tlf__lv_music_singer);

            // 歌名
            viewHolder.name = (TextView) convertView.findViewById(R.id.item_tlf__lv_music_name);

            viewHolder.item_tlf__lv_ex_rl = (LinearLayout) convertView.findViewById(R.id.item_tlf__lv_ex_rl);

            viewHolder.item_tlf__lv_expand = (ImageView) convertView.findViewById(R.id.item_tlf__lv_expand);
            viewHolder.item_tlf__lv_ex_like = (ToggleButton) convertView.findViewById(R.id.item_tlf__lv_ex_like);
            viewHolder.item_tlf__lv_ex_like_viewparent = (LinearLayout) convertView.findViewById(R.id.item_tlf__lv_ex_like_viewparent);

            viewHolder.item_tlf__lv_ex_download = (ImageView) convertView.findViewById(R.id.item_tlf__lv_ex_download);
            viewHolder.item_tlf__lv_ex_download_viewparent = (LinearLayout) convertView.findViewById(R.id.item_tlf__lv_ex_download_viewparent);

            viewHolder.item_tlf__lv_ex_share = (ImageView) convertView.findViewById(R.id.item_tlf__lv_ex_share);
            viewHolder.item_tlf__lv_ex_share_viewparent = (LinearLayout) convertView.findViewById(R.id.item_tlf__lv_ex_share_viewparent);

            // The holder is kept as the tag so later binds of a recycled row skip findViewById.
            convertView.setTag(viewHolder);
        } else {
            // convertView不为空的时候
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //加载图片
        Uri uri = Uri.parse(modelList.get(position).getImageurl());
        viewHolder.item_tlf__lv_music_image.setImageURI(uri);

        //设置歌手和歌名
        if (modelList.get(position).getSinger()==null){
            // A null singer falls back to the unknown_artist string, while an empty string is
            // shown as it is.
            viewHolder.singer.setText(context.getResources().getString(R.string.unknown_artist));
        }else {
            viewHolder.singer.setText(modelList.get(position).getSinger());
        }

        viewHolder.name.setText(modelList.get(position).getName());
        // Every bind sets the bar's visibility from select, because a recycled view may still show
        // the bar of the row it held before.
        if (position == this.select) {



        //属性动画从小到大
        ObjectAnimator.ofFloat(viewHolder.item_tlf__lv_ex_rl, "scaleY", 0f, 1f).start();
            // The scale-from-zero animation starts on every bind of the selected row, so it
            // replays whenever that row scrolls back into view or any notify rebinds it.
            viewHolder.item_tlf__lv_ex_rl.setVisibility(View.VISIBLE);



        }else {
            viewHolder.item_tlf__lv_ex_rl.setVisibility(View.GONE);
        }


        // The listener is replaced on each bind so that position refers to the item the view now
        // shows, not the one it was created for.
        viewHolder.item_tlf__lv_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the open row's icon closes it, and clicking any other row moves the
                // selection there; for example, with select at 2, clicking row 5 sets select to 5
                // and the rebind hides row 2's bar.
                if (MainTlfAdapter.this.select == position) {
                    // 关闭操作菜单
                    select = -1;
                    MainTlfAdapter.this.notifyDataSetChanged();
                } else {
                    setSeclect(position);
                }

            }
        });

        //加喜欢图标
        viewHolder.item_tlf__lv_ex_like.setClickable(false);

        //查看是否有收藏
        if (FavoriteManager.getInstance().isFavorite(0, modelList.get(position).getId())) {
            // The checked state is reset from FavoriteManager on every bind, with 0 as the first
            // argument, so a recycled toggle never keeps another song's state.
            viewHolder.item_tlf__lv_ex_like.setChecked(true);
        } else {
            viewHolder.item_tlf__lv_ex_like.setChecked(false);
        }
        final ViewHolder finalHolder = viewHolder;
        // Because the toggle is made non-clickable above, a tap on the surrounding layout is what
        // flips it; this listener inverts it and then acts on the new state.
        viewHolder.item_tlf__lv_ex_like_viewparent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalHolder.item_tlf__lv_ex_like.setChecked(!finalHolder.item_tlf__lv_ex_like.isChecked());
                if (finalHolder.item_tlf__lv_ex_like.isChecked()) {
                    Toast.makeText(context, "喜欢: " + modelList.get(position).getName(), Toast.LENGTH_SHORT).show();
                    FavoriteManager.getInstance().addFavorite(0, modelList.get(position).getId());
                    // A like also saves the model through saveInDatabase with 3, and the else
                    // branch removes it through deleteInDatebase with the same 3.
                    modelList.get(position).saveInDatabase(3);

                } else {
                    Toast.makeText(context, "取消喜欢: " + modelList.get(position).getName(), Toast.LENGTH_SHORT).show();
                    FavoriteManager.getInstance().addFavorite(0, modelList.get(position).getId());
                    modelList.get(position).deleteInDatebase(3);
                }
            }
        });


        //下载
        viewHolder.item_tlf__lv_ex_download_viewparent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Queues this row's model with the FileDownloadManager singleton; no adapter state
                // changes.
                FileDownloadManager.getInstance().addFileDownloadTask(modelList.get(position));
            }
        });
        viewHolder.item_tlf__lv_ex_share_viewparent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (MusicModel.MusicType.NORMAL == modelList.get(position).getType()) {

                }
                // Opens the share board with the song's name, image URL, media URL and id; the two
                // text arguments are empty and the last is 0.
                ShareManager.getInstance().showShareBoard(context,modelList.get(position).getName(),"",modelList.get(position).getImageurl(),modelList.get(position).getUrl(),modelList.get(position).getId(),"",0);
            }
        });
        return convertView;
    }

    /**
     * Expands the row at position and collapses any previous one, since notifyDataSetChanged
     * rebinds all visible rows against the new value; passing -1 collapses every row.
     */
    public void setSeclect(int position) {
        this.select = position;
        notifyDataSetChanged();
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
        // The position doubles as the item id, so an id does not stay with its song when the list
        // changes.
        return position;
    }

    /**
     * viewholder内部类
     */
    private class ViewHolder {
        SimpleDraweeView item_tlf__lv_music_image;
        TextView singer;
        TextView name;
        /**
         * Action bar whose visibility follows select on each bind.
         */
        LinearLayout item_tlf__lv_ex_rl;
        ImageView item_tlf__lv_expand;
        ToggleButton item_tlf__lv_ex_like;
        /**
         * Tap target around the like toggle; its click listener flips the toggle.
         */
        LinearLayout item_tlf__lv_ex_like_viewparent;
        ImageView item_tlf__lv_ex_download;
        LinearLayout item_tlf__lv_ex_download_viewparent;
        ImageView item_tlf__lv_ex_share;
        LinearLayout item_tlf__lv_ex_share_viewparent;

    }

}
