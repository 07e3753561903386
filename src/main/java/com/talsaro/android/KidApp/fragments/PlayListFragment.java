/*
 * Lists the MusicUtils music list in a ListView and plays the tapped entry. A tap hands the model
 * to MusicUtils.playMusic, starts SugrKidService_ with the entry's image URL, tells the host
 * PlayActivity the position, and asks it to update its background. The ACTION_REFRESH broadcast,
 * which PlayFragment.updateUI sends, only redraws the existing rows.
 */
package com.talsaro.android.KidApp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.activitys.PlayActivity;
import com.talsaro.android.KidApp.models.MusicModel;
import com.talsaro.android.KidApp.service.SugrKidService_;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.MusicUtils;
import com.talsaro.android.KidApp.utils.ViewUtil;
import com.talsaro.android.KidApp.views.adapters.PlayListAdapter;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_play_list)
public class PlayListFragment extends Fragment {
	public static final String ACTION_REFRESH = "com.talsaro.refresh_playlistfragment";
	@ViewById(R.id.fragment_play_list_lv)
	ListView fragment_play_list_lv;
	/**
	 * Holds the list that getMusicList returns; item clicks index into it, so it has to match the
	 * adapter's rows.
	 */
	private List<MusicModel> modelList;
	private View view;
	private PlayListAdapter playListAdapter;
	
	@AfterViews
	public void initPlayListFragment(){
        
		initList();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	view = inflater.inflate(R.layout.fragment_play_list, container,false);
        ViewUtil.scaleContentView((ViewGroup) view);
    	return view;
    }
    /**
     * Same cubic fade as in PlayFragment, using the display's widthPixels; it is skipped for zero
     * or while the fragment is detached from an activity.
     */
    public void setAlpha(float alpha){
    	if(alpha != 0f && getActivity()!=null){
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			float changeAlpha = alpha/ dm.widthPixels;
			changeAlpha = changeAlpha * changeAlpha * changeAlpha;
			view.setAlpha(changeAlpha);
		}
    }
    
    private void initList(){
    	modelList = MusicUtils.getInstance().getMusicList();
    	playListAdapter = new PlayListAdapter(getActivity(), modelList);
    	fragment_play_list_lv.setSelected(true);
    	fragment_play_list_lv.setAdapter(playListAdapter);
    }
    @ItemClick(R.id.fragment_play_list_lv)
    public void fragment_play_list_lv(int position){
    	LogUtil.e("orbit ----- imageurl  "+modelList.get(position).getImageurl());
    	MusicUtils.getInstance().playMusic(modelList.get(position));
    	Intent intent = new Intent(getActivity(), SugrKidService_.class);
    	// The host activity must be a PlayActivity, or the casts below throw ClassCastException.
    	intent.setFlags(1);
    	intent.putExtra("imageurl", modelList.get(position).getImageurl());
    	getActivity().startService(intent);
    	((PlayActivity)getActivity()).setPlayListPosition(position);
    	((PlayActivity)getActivity()).updateBackground();
    	playListAdapter.notifyDataSetChanged();
    	
    }
    @Receiver(actions = ACTION_REFRESH)
    protected void onAction1(Intent intent) {
		// Only redraws the rows; the list is not reloaded from MusicUtils.
		playListAdapter.notifyDataSetChanged();
    }
}
