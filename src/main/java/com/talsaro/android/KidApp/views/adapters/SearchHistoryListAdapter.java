/*
 * Shows the stored search keywords from SearchLog as list rows, each with a delete control. The
 * list is loaded once at construction. Deleting a row removes the keyword from storage and from
 * the local list. notifyDataSetChanged then reloads the whole list from SearchLog before
 * redrawing, so after each change the rows follow storage.
 */
package com.talsaro.android.KidApp.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.models.entity.SearchLog;
import com.talsaro.android.KidApp.utils.ViewUtil;

import java.util.List;

public class SearchHistoryListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Replaced rather than mutated on each notifyDataSetChanged, so an outside reference to the
     * old list stops tracking the rows.
     */
    private List<String> keyWorks;

    public SearchHistoryListAdapter(Context context){
        this.context = context;
        keyWorks = SearchLog.queryAllKeyWords();
    }

    @Override
    public int getCount() {
        return keyWorks.size();
    }

    @Override
    public Object getItem(int position) {
        return keyWorks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not used.
        View view = LayoutInflater.from(context).inflate(R.layout.item_fragment_search_history_lv,parent,false);

        TextView mTextView = (TextView) view.findViewById(R.id.item_search_history_title);
        mTextView.setText(keyWorks.get(position));

        LinearLayout mLinearLayout = (LinearLayout) view.findViewById(R.id.item_search_history_delete_ll);
        mLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time; it matches the row because each delete
                // triggers a full rebind.
                deleteKeyWord(position);
            }
        });

        ViewUtil.scaleContentView((ViewGroup) view);

        return view;
    }

    private void deleteKeyWord(int position){
        SearchLog.deleteKeyWord(keyWorks.get(position));
        // An int argument selects List.remove(int), so this removes by index, not by value.
        keyWorks.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Re-reading from SearchLog makes storage decide the row set; the local remove above is
        // overwritten by this query.
        keyWorks = SearchLog.queryAllKeyWords();
        super.notifyDataSetChanged();
    }
}
