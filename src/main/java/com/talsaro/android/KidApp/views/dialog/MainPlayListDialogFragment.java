/*
 * A bottom-anchored play list dialog that lists the songs held by the MusicUtils singleton.
 * onCreate sets the style, and onCreateView sets the window animation and inflates the content.
 * The AfterViews step then sizes the window and attaches the adapter. Tapping a row plays that
 * song, asks the host activity to refresh its bottom bar, and redraws the list so the highlight
 * follows. A broadcast with the refresh action also redraws the list. The host activity must
 * implement IReplace.
 */
package com.talsaro.android.KidApp.views.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.interfaces.IReplace;
import com.talsaro.android.KidApp.models.MusicModel;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.MusicUtils;
import com.talsaro.android.KidApp.utils.ViewUtil;
import com.talsaro.android.KidApp.views.adapters.DialogFragmentListAdapter;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_dialog_main_playlist)
public class MainPlayListDialogFragment extends DialogFragment {

    @ViewById(R.id.fragment_dialog_main_playlist_listview)
    ListView fragment_dialog_main_playlist_listview;

    /**
     * The list handed to the adapter; positions from item clicks are used to index it.
     */
    private List<MusicModel> modelList;

    private DialogFragmentListAdapter dialogFragmentListAdapter;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the dialog exists, for the style to apply to it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MainPlayListDialogFragmentStyle);
    }

    @AfterViews
    public void initMainPlaylistDialogFragment(){
        initDialogFragment();
        initListView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getDialog() is available here because onCreateDialog runs before onCreateView when the
        // fragment shows as a dialog.
        getDialog().getWindow().setWindowAnimations(R.style.MainPlayListDialogFragmentAnimationStyle);

        View view = inflater.inflate(R.layout.fragment_dialog_main_playlist, container, false);

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ViewUtil.scaleContentView((ViewGroup) view);


        return view;
    }

    private void initDialogFragment() {
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        // height and percentage feed only the log line; for example a scaled bar of 150 px on a
        // 1920 px screen gives about 0.078.
        float height = ViewUtil.scaleValue(getActivity(), getResources().getDimension(R.dimen.activity_main_bottom_height)) ;

        float percentage = height / displayMetrics.heightPixels;

        LogUtil.d("alien: heightPixels-" + displayMetrics.heightPixels + " widthPixels-" + displayMetrics.widthPixels
                + " percentage-" + percentage + " bottomheight-" + getResources().getDimension(R.dimen.activity_main_bottom_height));

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();


        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The two dimensions are summed before scaling, so 300 plus 100 becomes scaleValue(400),
        // and the window spans both heights up from the screen bottom.
        params.height = ViewUtil.scaleValue(getActivity(),getResources().getDimension(R.dimen.activity_main_bottom_playlist_height)
                + getResources().getDimension(R.dimen.activity_main_bottom_height));
        params.gravity = Gravity.BOTTOM;

        // Changed attributes take effect only once set back on the window.
        getDialog().getWindow().setAttributes(params);

        getDialog().setCanceledOnTouchOutside(true);
    }


    private void initListView(){
        modelList = MusicUtils.getInstance().getMusicList();

        dialogFragmentListAdapter = new DialogFragmentListAdapter(getActivity(),modelList);
        fragment_dialog_main_playlist_listview.setAdapter(dialogFragmentListAdapter);
    }

    @Click(R.id.fragment_dialog_main_playlist_closearrow)
    public void fragment_dialog_main_playlist_closearrow(){
        getDialog().dismiss();
    }

    @ItemClick(R.id.fragment_dialog_main_playlist_listview)
    public void fragment_dialog_main_playlist_listview(int position){
        playMusic(position);
    }

    private void playMusic(int position){
        // Plays the tapped row's model; the cast that follows throws ClassCastException if the
        // host activity does not implement IReplace.
        MusicUtils.getInstance().playMusic(modelList.get(position));
        ((IReplace)getActivity()).updateBottom();
        //列表的高亮
        dialogFragmentListAdapter.notifyDataSetChanged();
    }

    /**
     * The redraw arrives as an action broadcast, so other code can refresh the list without a
     * reference to this fragment.
     */
    @Receiver(actions = "com.talsaro.refresh_playlist_dialog")
    protected void onAction1(Intent intent) {
        //刷新列表
        dialogFragmentListAdapter.notifyDataSetChanged();
    }
}
