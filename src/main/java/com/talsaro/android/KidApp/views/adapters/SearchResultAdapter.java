/*
 * Backs a search result list in which each row shows a cover image, a title and two text lines
 * taken from an entity's material description. Callers replace, append to or clear the backing
 * list through the three mutators, and each mutator triggers a redraw. Rows are recycled through a
 * ViewHolder stored as the view's tag. Fields that may be absent are filled inside try blocks, so
 * one entity without pictures or description still shows its title.
 */
package com.talsaro.android.KidApp.views.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.models.SearchResultList;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter{

    private Context context;
    private List<SearchResultList.ResultsEntity> resultEntities;


    /**
     * The given list is kept by reference, so setResultEntities and clearDataSet also clear the
     * caller's list, and the list must be mutable.
     */
    public SearchResultAdapter(Context context, List<SearchResultList.ResultsEntity> resultEntities){
        this.resultEntities = resultEntities;
        this.context = context;
    }

    public SearchResultAdapter(Context context){
        resultEntities = new ArrayList<>();
        this.context = context;
    }

    /**
     * Copies into the existing list instead of swapping references, so the list held since
     * construction stays the one in use.
     */
    public void setResultEntities(List<SearchResultList.ResultsEntity> resultEntities){
        this.resultEntities.clear();
        this.resultEntities.addAll(resultEntities);
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows; with 10 rows and 5 new items the count becomes 15.
     */
    public void addResultEntities(List<SearchResultList.ResultsEntity> resultEntities){
        this.resultEntities.addAll(resultEntities);
        notifyDataSetChanged();
    }

    public void clearDataSet(){
        resultEntities.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return resultEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return resultEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LogUtil.d("alien- search adapter get view");
        ViewHolder viewHolder = null;
        // Child views are looked up and cached only when no recycled row is given, and scaling
        // runs once per inflated row, not again on reuse.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_result,null);
            viewHolder = new ViewHolder();
            viewHolder.rootView = convertView.findViewById(R.id.item_search_result_root);
            viewHolder.simpleDraweeView = (SimpleDraweeView)convertView.findViewById(R.id.item_search_result_cover_iv);
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.item_search_result_title_tv);
            viewHolder.keyWordsTextView = (TextView) convertView.findViewById(R.id.item_search_result_keyword_tv);
            viewHolder.ageTextView = (TextView) convertView.findViewById(R.id.item_search_result_age_tv);
            convertView.setTag(viewHolder);
            ViewUtil.scaleContentView((ViewGroup) convertView);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        try {
            // Uses the first picture's URL; a null or empty picture list throws, is caught, and
            // leaves the image view unchanged.
            Uri mUri = Uri.parse(resultEntities.get(position).getPictures().get(0).getUrl());
            viewHolder.simpleDraweeView.setImageURI(mUri);
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewHolder.titleTextView.setText(resultEntities.get(position).getTitle());

        try {
            // The description is split on newlines, with the first line going to the keyword view
            // and the second to the age view. For "Tag\n3-6" this gives "Tag" and "3-6". A
            // one-line description sets the keyword, then throws on index 1 and leaves the age
            // text unchanged.
            String[] arrayString = resultEntities.get(position).getMaterial().getDescription().split("\n");
            viewHolder.keyWordsTextView.setText(arrayString[0]);
            viewHolder.ageTextView.setText(arrayString[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Holds the child views found once at inflation, so rebinding a recycled row skips
     * findViewById.
     */
    private class ViewHolder{
        View rootView;
        SimpleDraweeView simpleDraweeView;
        TextView titleTextView;
        TextView keyWordsTextView;
        TextView ageTextView;
    }
}
