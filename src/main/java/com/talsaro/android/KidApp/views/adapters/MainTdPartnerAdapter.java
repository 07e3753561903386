/*
 * Binds each partner entry to a cell with a network cover image and a title, and opens
 * PartnerActivity with the entry's url and title when the cell is tapped. The constructor builds
 * one Volley request queue and ImageLoader that every cell shares. getView reuses or inflates a
 * scaled cell, points its NetworkImageView at the entry's picture through that loader, and
 * attaches a fresh click listener bound to the entry at that position.
 */
package com.talsaro.android.KidApp.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.activitys.PartnerActivity;
import com.talsaro.android.KidApp.models.Partners;
import com.talsaro.android.KidApp.utils.BitmapCache;
import com.talsaro.android.KidApp.utils.ViewUtil;

import java.util.List;

/**
 * Partner cells: cover and title. The grid has no item click handler, so a tap on a cell opens
 * the partner's page in PartnerActivity from here.
 */
public class MainTdPartnerAdapter extends BaseAdapter {

    private Context context;
    private List<Partners.ResultEntity> partners;
    private ImageLoader imageLoader;

    public MainTdPartnerAdapter(Context context, List<Partners.ResultEntity> partners) {
        this.context = context;
        this.partners = partners;
        // Built once here, so every cell's image request goes through the same queue and cache
        // instead of a new queue per bind.
        imageLoader = new ImageLoader(Volley.newRequestQueue(context), new BitmapCache());
    }

    @Override
    public int getCount() {
        return partners.size();
    }

    @Override
    public Object getItem(int position) {
        return partners.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_main_td_partner_item, parent, false);
            ViewUtil.scaleContentView((ViewGroup) convertView);
        }
        NetworkImageView cover = (NetworkImageView) convertView.findViewById(R.id.view_main_td_partner_item_cover);
        TextView title = (TextView) convertView.findViewById(R.id.view_main_td_partner_item_title);

        final Partners.ResultEntity partner = partners.get(position);
        // The default image is shown while the picture is loading, so a recycled cell does not
        // keep showing the previous partner's cover.
        cover.setDefaultImageResId(R.mipmap.play_icon);
        cover.setImageUrl(partner.getPicture(), imageLoader);
        title.setText(partner.getTitle());
        // Replaced on every bind, so a recycled cell opens the partner now at its position and not
        // the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PartnerActivity.class);
                intent.putExtra("url", partner.getUrl());
                intent.putExtra("title", partner.getTitle());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
