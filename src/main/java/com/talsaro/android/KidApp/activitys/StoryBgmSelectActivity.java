/*
 * Shows a grid of background music entries from RecordManager. Tapping an entry marks it in
 * BgmSelectAdapter, records its hash in selectName and previews its audio through a Player. "Next"
 * passes selectName as the "id" extra to RecordFreedomActivity and closes this screen. Playback
 * stops in onStop, and the player is released in onDestroy.
 */
package com.talsaro.android.KidApp.activitys;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.managers.RecordManager;
import com.talsaro.android.KidApp.models.entity.BlankRecordBgmLog;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.Player;
import com.talsaro.android.KidApp.utils.ViewUtil;
import com.talsaro.android.KidApp.views.adapters.BgmSelectAdapter;
import com.talsaro.android.KidApp.views.widgets.GridViewInScrollView;

import java.util.List;

/**
 * 选择故事背景音乐界面
 *
 */
public class StoryBgmSelectActivity extends BaseFragmentActivity {

    private GridViewInScrollView gridView;
    private BgmSelectAdapter bgmSelectAdapter;
    private Player bgmPlayer;
    /**
     * The hash of the selected entry, or null when the adapter reports no selection; it is
     * forwarded unchanged as the "id" extra.
     */
    private String selectName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent so that ViewUtil can scale the whole tree before it becomes
        // the content view.
        View view=getLayoutInflater().inflate(R.layout.activity_story_bgm_select , null , false);
        ViewUtil.scaleContentView((ViewGroup) view);
        setContentView(view);
        initUI();
        // The player is created after the grid, but the grid's click handler uses it only after a
        // tap, so it already exists by then.
        initBgmPlayer();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // destory() is called on every destroy; bgmPlayer is always set in onCreate.
        bgmPlayer.destory();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any preview when the screen is no longer visible.
        bgmPlayer.mediaPlayer.stop();
    }

    private void initHearder(){
        View headerBackButton=findViewById(R.id.fragment_back_header_tp_backicon);
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView headerTitleTv= (TextView) findViewById(R.id.fragment_back_header_tp_title);
        headerTitleTv.setText("选择背景音乐");
        TextView hearderRightTextView= (TextView) findViewById(R.id.fragment_back_header_tp_right_tv);
        hearderRightTextView.setVisibility(View.VISIBLE);
        hearderRightTextView.setText("下一步");
        hearderRightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(StoryBgmSelectActivity.this , RecordFreedomActivity.class);
                // selectName can be null if nothing was tapped or the last tap cleared the
                // selection.
                intent.putExtra("id" , selectName);
                startActivity(intent);
                finish();
            }
        });
    }

    private void initUI(){
        initHearder();
        gridView= (GridViewInScrollView) findViewById(R.id.activity_story_bgm_select_gv);
        List<BlankRecordBgmLog> arrayList= RecordManager.getInstance().getBlankRecordBgmLogList();

        bgmSelectAdapter=new BgmSelectAdapter(this , arrayList);
        gridView.setAdapter(bgmSelectAdapter);
        // A transparent selector hides the grid's default highlight; the adapter's selected
        // position drives the look instead.
        gridView.setSelector(new ColorDrawable(0));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bgmSelectAdapter.setSelectedPosition(position);

                // getSelectedItem can return null after setSelectedPosition, for example when the
                // same item is tapped again; the hash is then cleared.
                if(bgmSelectAdapter.getSelectedItem()!=null) {
                    selectName = bgmSelectAdapter.getSelectedItem().hash;
                } else {
                    selectName=null;
                }

                playBgmMusic();
            }
        });
    }

    private void initBgmPlayer(){
        bgmPlayer= Player.newInstance();
        // Every progress callback is a no-op; the player is used only to start and stop previews.
        bgmPlayer.setOnIPlayProgress(new Player.IPlayProgress() {
            @Override
            public void onComplete(boolean isTrue) {

            }

            @Override
            public void onStart(boolean isTrue) {

            }

            @Override
            public void onDuration(final int duration) {
            }

            @Override
            public void onSecondProgress(int second) {

            }

            @Override
            public void onProgress(int p){
            }
        });
    }

    private void playBgmMusic(){
        BlankRecordBgmLog currentData=bgmSelectAdapter.getSelectedItem();
        // With no selected item, playback is stopped instead of started.
        if(currentData==null) {
            LogUtil.e("get null");
            bgmPlayer.mediaPlayer.stop();
        } else {
            // Plays the entry's local path; the second argument is passed as null.
            bgmPlayer.start(currentData.path, null);
        }
    }

}
