/*
 * Shows a multi-select list for bulk actions, where the list contents and the bottom buttons are
 * both chosen by the launching intent's action string, which is compared against five fragment
 * ACTION constants. Once views are injected, initBottomButton sets up the one or two bottom
 * buttons for that action, and initList builds the matching adapter and stores it in iMassEdit.
 * Every button handler and the select-all toggle then read or change the selection through
 * iMassEdit. The adapter reports back through an all-selected listener that keeps the toggle in
 * step. Exits through the back key, the complete button and several handlers all call finish,
 * which plays a slide-out-to-bottom animation.
 */
package com.talsaro.android.KidApp.activitys;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.SugrKidApp;
import com.talsaro.android.KidApp.component.ToastComponent_;
import com.talsaro.android.KidApp.fragments.AlbumInfoSingleFragment;
import com.talsaro.android.KidApp.fragments.MineDownloadedFragment;
import com.talsaro.android.KidApp.fragments.MyFavoritSingleFragment;
import com.talsaro.android.KidApp.fragments.MyFavoriteAlbumFragment;
import com.talsaro.android.KidApp.fragments.RecentlyPlayedFragment;
import com.talsaro.android.KidApp.interfaces.IMassEdit;
import com.talsaro.android.KidApp.managers.FavoriteManager;
import com.talsaro.android.KidApp.managers.FileDownloadManager;
import com.talsaro.android.KidApp.managers.RequestManager;
import com.talsaro.android.KidApp.models.AlbumList;
import com.talsaro.android.KidApp.models.entity.FileDownloadedLog;
import com.talsaro.android.KidApp.models.entity.RecentlyPlayedLog;
import com.talsaro.android.KidApp.utils.Utils;
import com.talsaro.android.KidApp.utils.ViewUtil;
import com.talsaro.android.KidApp.views.adapters.MassEditAlbumAdapter;
import com.talsaro.android.KidApp.views.adapters.MassEditDownloadedAdapter;
import com.talsaro.android.KidApp.views.adapters.MassEditSingleAdapter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_mass_edit)
public class MassEditActivity extends BaseFragmentActivity {

    @ViewById(R.id.activity_mass_edit_root)
    ViewGroup activity_mass_edit_root;

    @ViewById(R.id.fragment_mine_downed_togglebutton)
    ToggleButton selectAllToggle;

    @ViewById(R.id.activity_mass_edit_listview)
    ListView activity_mass_edit_listview;

    @ViewById(R.id.activity_mass_edit_bottom_button1)
    TextView activity_mass_edit_bottom_button1;

    @ViewById(R.id.activity_mass_edit_bottom_button2)
    TextView activity_mass_edit_bottom_button2;

    private IMassEdit iMassEdit;

    private RequestManager requestManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestManager = new RequestManager();
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    public void initMassEditActivity() {
        // FLAG_TRANSLUCENT_STATUS exists from API 19 (KitKat) on, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        ViewUtil.scaleContentView(activity_mass_edit_root);
        initBottomButton(getIntent().getAction());
        initList(getIntent().getAction());
    }

    @Click(R.id.fragment_mine_downed_togglebutton_root)
    public void fragment_mine_downed_togglebutton_root() {
        // Clicking the toggle flips its checked state first, so isChecked already holds the new
        // value. For example, an unchecked toggle becomes checked and selectAll(true) is sent to
        // the adapter.
        selectAllToggle.performClick();
        iMassEdit.selectAll(selectAllToggle.isChecked());
    }

    @Click(R.id.fragment_mine_downed_complete_button)
    public void fragment_mine_downed_complete_button() {
        finish();
        overridePendingTransition(R.anim.stay, R.anim.fragment_slide_out_to_bottom);
    }

    /**
     * The branches are independent ifs rather than else-ifs. When the constants are distinct, at
     * most one of them matches, and that one fills iMassEdit and the ListView adapter.
     */
    private void initList(String action) {
        if (action.equals(MyFavoritSingleFragment.ACTION)) {
            MassEditSingleAdapter mfs_Adapter = new MassEditSingleAdapter(MassEditActivity.this, FavoriteManager.getInstance().getFavoriteMusicModel());
            iMassEdit = mfs_Adapter;
            activity_mass_edit_listview.setAdapter(mfs_Adapter);
        }
        if (action.equals(MineDownloadedFragment.ACTION)) {
            // The downloaded logs are copied into a new ArrayList, so the adapter holds its own
            // list instead of the one the helper returned.
            List<FileDownloadedLog> fileDownloadedLogs = new ArrayList<>();
            fileDownloadedLogs.addAll(SugrKidApp.sugrSDKHelper.getFileDownloadedLogList());
            MassEditDownloadedAdapter massEditDownloadedAdapter = new MassEditDownloadedAdapter(MassEditActivity.this, fileDownloadedLogs);
            iMassEdit = massEditDownloadedAdapter;
            activity_mass_edit_listview.setAdapter(massEditDownloadedAdapter);
        }
        if (action.equals(RecentlyPlayedFragment.ACTION)) {
            // A fresh RecentlyPlayedLog instance is created only to run the query.
            RecentlyPlayedLog recentlyPlayedLog = new RecentlyPlayedLog();
            MassEditSingleAdapter rp_Adapter = new MassEditSingleAdapter(MassEditActivity.this, recentlyPlayedLog.queryRecentlyPlayedMusicModelList());
            iMassEdit = rp_Adapter;
            activity_mass_edit_listview.setAdapter(rp_Adapter);
        }
        if (action.equals(MyFavoriteAlbumFragment.ACTION)) {
            List<AlbumList.ResultEntity> albumEntities = FavoriteManager.getInstance().getFavoriteAlbumList();
            MassEditAlbumAdapter massEditAlbumAdapter = new MassEditAlbumAdapter(MassEditActivity.this, albumEntities);
            iMassEdit = massEditAlbumAdapter;
            activity_mass_edit_listview.setAdapter(massEditAlbumAdapter);
        }
        if (action.equals(AlbumInfoSingleFragment.ACTION)) {
            MassEditSingleAdapter ais_Adapter = new MassEditSingleAdapter(MassEditActivity.this, Utils.getMassEditMusicModels());
            iMassEdit = ais_Adapter;
            activity_mass_edit_listview.setAdapter(ais_Adapter);
        }
        // The adapter calls this whenever its selection becomes all or not all. setChecked does
        // not go through the root click handler, so it never calls selectAll back into the
        // adapter.
        iMassEdit.setOnAllSelectedListener(new IMassEdit.OnAllSelectedListener() {
            @Override
            public void OnAllSelected(boolean isCheck) {
                selectAllToggle.setChecked(isCheck);
            }
        });
    }

    /**
     * Each deleting or cancelling handler passes true to massEditSelected, and each download or
     * collect handler passes false. For the downloaded, recently played and album actions, button2
     * is hidden and button1 keeps its layout visibility.
     */
    private void initBottomButton(String action) {
        if (action.equals(MyFavoritSingleFragment.ACTION)) {
            activity_mass_edit_bottom_button1.setVisibility(View.VISIBLE);
            activity_mass_edit_bottom_button1.setText(getString(R.string.cancel_collect));
            activity_mass_edit_bottom_button1.setTextColor(getResources().getColor(R.color.main_green));
            activity_mass_edit_bottom_button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toast shows the button's own label text before the selected songs are
                    // unfavorited.
                    ToastComponent_.getInstance_(MassEditActivity.this).show(activity_mass_edit_bottom_button1.getText().toString());
                    cancelFavoriteSongs();
                }
            });
            activity_mass_edit_bottom_button2.setVisibility(View.VISIBLE);
            activity_mass_edit_bottom_button2.setText(getString(R.string.download));
            activity_mass_edit_bottom_button2.setTextColor(getResources().getColor(R.color.main_green));
            activity_mass_edit_bottom_button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    // Reading the selection after finish still works, because the adapter object
                    // is still held in iMassEdit.
                    FileDownloadManager.getInstance().startBatch(iMassEdit.massEditSelected(false));
                }
            });
        }
        if (action.equals(MineDownloadedFragment.ACTION)) {
            activity_mass_edit_bottom_button2.setVisibility(View.GONE);
            activity_mass_edit_bottom_button1.setText(getString(R.string.delete_songs));
            activity_mass_edit_bottom_button1.setTextColor(getResources().getColor(R.color.alert_read));
            activity_mass_edit_bottom_button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileDownloadManager.getInstance().removeFileDownloadLogCollection(iMassEdit.massEditSelected(true));
                }
            });
        }
        if (action.equals(RecentlyPlayedFragment.ACTION)) {
            activity_mass_edit_bottom_button2.setVisibility(View.GONE);
            activity_mass_edit_bottom_button1.setText(getString(R.string.delete_record));
            activity_mass_edit_bottom_button1.setTextColor(getResources().getColor(R.color.alert_read));
            activity_mass_edit_bottom_button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecentlyPlayedLog recentlyPlayedLog = new RecentlyPlayedLog();
                    // Deletes the selected records, then asks the adapter to refresh so the
                    // removed rows disappear from the list.
                    recentlyPlayedLog.deleteLogs(iMassEdit.massEditSelected(true));
                    iMassEdit.notifyDataChanged();
                }
            });
        }
        if (action.equals(MyFavoriteAlbumFragment.ACTION)) {
            activity_mass_edit_bottom_button2.setVisibility(View.GONE);
            activity_mass_edit_bottom_button1.setText(getString(R.string.cancel_collect));
            activity_mass_edit_bottom_button1.setTextColor(getResources().getColor(R.color.alert_read));
            activity_mass_edit_bottom_button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastComponent_.getInstance_(getApplicationContext()).show("取消收藏专辑");
                    cancelFavoriteAlbums();
                }
            });
        }
        if (action.equals(AlbumInfoSingleFragment.ACTION)) {
            activity_mass_edit_bottom_button1.setVisibility(View.VISIBLE);
            activity_mass_edit_bottom_button2.setVisibility(View.VISIBLE);
            activity_mass_edit_bottom_button1.setTextColor(getResources().getColor(R.color.main_green));
            activity_mass_edit_bottom_button1.setText(getString(R.string.collect));
            activity_mass_edit_bottom_button2.setTextColor(getResources().getColor(R.color.main_green));
            activity_mass_edit_bottom_button2.setText(getString(R.string.download));
            activity_mass_edit_bottom_button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selected songs go in the first list slot with type 0, the same pairing
                    // that cancelFavoriteSongs uses.
                    FavoriteManager.getInstance().addFavoriteList(iMassEdit.massEditSelected(false), null, 0);
                    ToastComponent_.getInstance_(MassEditActivity.this).show("收藏成功");
                }
            });
            activity_mass_edit_bottom_button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileDownloadManager.getInstance().startBatch(iMassEdit.massEditSelected(false));
                    finish();
                }
            });
        }
    }

    //取消收藏歌曲
    private void cancelFavoriteSongs() {
        // Songs use the first list slot with type 0, while cancelFavoriteAlbums uses the second
        // slot with type 1. The type argument matches whichever slot is filled.
        FavoriteManager.getInstance().cancelFavoriteList(iMassEdit.massEditSelected(true), null, 0);
    }

    private void cancelFavoriteAlbums() {
        FavoriteManager.getInstance().cancelFavoriteList(null, iMassEdit.massEditSelected(true), 1);
    }

    /**
     * The back key runs the overridden finish so the slide animation plays. The event is still
     * passed on to the superclass, and its result is returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * overridePendingTransition has to come right after super.finish to replace the default exit
     * animation. Keeping it here means every close path gets the same animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.stay, R.anim.fragment_slide_out_to_bottom);
    }
}
