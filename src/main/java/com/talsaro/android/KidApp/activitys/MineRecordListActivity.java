/*
 * Lists the user's recorded stories. When the screen opens with a just-finished recording, it
 * first registers that recording and then builds the list. initMineRecordListActivity reads the
 * song id, uid and name extras, stamps the matching RecordLog with the current time, saves it and
 * hands it to RecordManager. On the non-draft path it also creates or amends the background-audio
 * file. The adapter then shows RecordManager's record list, and taps, long presses and deletes
 * look rows up in that manager list by position. A record_list_update broadcast refills the list,
 * and an ACTION_ACTIVITY_FINISH broadcast closes the screen.
 */
package com.talsaro.android.KidApp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.SugrKidApp;
import com.talsaro.android.KidApp.component.ToastComponent_;
import com.talsaro.android.KidApp.managers.ActivitysManager;
import com.talsaro.android.KidApp.managers.RecordManager;
import com.talsaro.android.KidApp.models.entity.RecordLog;
import com.talsaro.android.KidApp.utils.ConstantUtils;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.Utils;
import com.talsaro.android.KidApp.utils.ViewUtil;
import com.talsaro.android.KidApp.views.adapters.MyRecordStoriesListAdapter;
import com.talsaro.android.KidApp.views.dialog.RecordDeleteDialog;
import com.talsaro.android.KidApp.views.dialog.RecordDeleteDialog_;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ItemLongClick;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_myrecord_list)
public class MineRecordListActivity extends BaseActivity {

	/**
	 * Broadcast action received by onAction2, which closes this screen with the slide-out
	 * animation.
	 */
	public static final String ACTION_ACTIVITY_FINISH = "com.talsaro.android.KidApp.activitys.ACTION_ACTIVITY_FINISH";
	@ViewById(R.id.fragment_back_header_title)
	TextView fragment_back_header_title;
	@ViewById(R.id.view_record_list_emptyview_root)
	LinearLayout view_record_list_emptyview_root;
	@ViewById(R.id.activity_myrecord_viewgroup)
	LinearLayout activity_myrecord_viewgroup;
	@ViewById(R.id.fragment_myrecord_listview)
	ListView fragment_myrecord_listview;
	private MyRecordStoriesListAdapter myRecordStoriesListAdapter;
	/**
	 * Replaced in initMineRecordListActivity by the manager's own list, so the adapter and
	 * RecordManager share one list object; onDestroy sets it to null, which is why onAction1
	 * checks it.
	 */
	List<RecordLog> list = new ArrayList<RecordLog>();
	private RecordManager recordManager;
	private String id;
	private String name;
	RecordDeleteDialog recordDeleteDialog;
	/**
	 * Holds the "list" string extra in a field so the background thread started below can read it
	 * after this method returns.
	 */
	ArrayList<String> strings ;
	private String uid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (RecordLog i : list){
			LogUtil.e(" 20160221---"+i.r_status);
		}
	}

	@AfterViews
	public void initMineRecordListActivity() {
		ViewUtil.scaleContentView(activity_myrecord_viewgroup);
		recordManager = RecordManager.getInstance();
		Intent intent = getIntent();
		// An intent with the draft action only stores the draft record and turns the read point
		// on; any other intent turns it off and also builds or amends the background-audio file.
		if (intent.getAction() != null
				&& intent.getAction().equals("com.talsaro.android.recordstory_draft")) {// 从草稿处来
			SugrKidApp.sugrSDKHelper.setShowReadPoint(true);
			id = intent.getStringExtra("KEY_RESULT_SONGID");
			String uid = intent.getStringExtra("KEY_RESULT_UID");
			name = intent.getStringExtra("KEY_RESULT_NAME");
			if (id != null) {
				// The uid extra picks the log; r_text8 is set to the current time in milliseconds
				// as a string before the log is saved and added to the manager.
				RecordLog recordLog = RecordLog.getLogByUid(uid);
				recordLog.r_text8 = System.currentTimeMillis() + "";
				recordLog.save();
				recordManager.addRecord(recordLog);
			}
		} else {
			SugrKidApp.sugrSDKHelper.setShowReadPoint(false);
			id = intent.getStringExtra("KEY_RESULT_SONGID");
			String uid = intent.getStringExtra("KEY_RESULT_UID");
			name = intent.getStringExtra("KEY_RESULT_NAME");
			if (id != null) {
				RecordLog logByUid = RecordLog.getLogByUid(uid);
				logByUid.r_text8 = System.currentTimeMillis() + "";
				logByUid.save();
				recordManager.addRecord(logByUid);
				strings = intent.getStringArrayListExtra("list");
				// For id "42" this checks RECORD_PATH/42bgm.pcm; an existing file is amended by
				// amendPcm on a new thread, otherwise createNewMar runs right here on the calling
				// thread.
				File file = new File(ConstantUtils.RECORD_PATH+File.separator+id+"bgm.pcm");
				if (file.exists()) {// 已有背景音文件时在后台修改，否则新建
					new Thread(new Runnable() {
						@Override
						public void run() {

							recordManager.amendPcm(id,strings,uid);
						}
					}).start();

				} else {
					recordManager.createNewMar(strings,id, uid);
				}
			}
		}
		// Taken only after the record above is added, so a record passed in through the intent is
		// already in the list the adapter receives.
		list = recordManager.getRecordLogList();
		myRecordStoriesListAdapter = new MyRecordStoriesListAdapter(this, list);
		fragment_back_header_title.setText(R.string.my_stories_record);
		// With no rows the ListView shows the empty-view layout in place of the list.
		fragment_myrecord_listview.setEmptyView(view_record_list_emptyview_root);
		fragment_myrecord_listview.setAdapter(myRecordStoriesListAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myRecordStoriesListAdapter = null;
		list = null;
	}

	@ItemClick(R.id.fragment_myrecord_listview)
	public void fragment_myrecord_listview(final int position) {
		// Rows are read from the manager's list by tap position. Status 1 or 2 opens
		// RecordPlayActivity_ with that position, 3 shows a toast that the item is a draft to
		// finish recording, 0 shows a toast that it is still being generated, and any other value
		// does nothing.
		if (Utils.judgeList(recordManager.getRecordLogList())){
			if (recordManager.getRecordLogList().get(position).r_status == 1 || recordManager.getRecordLogList().get(position).r_status == 2) {
				Intent intent = new Intent(this, RecordPlayActivity_.class);
				intent.putExtra(RecordManager.KEY_RECORDLIST_POSITION, position);
				startActivity(intent);
				overridePendingTransition(R.anim.fragment_slide_in_from_right, R.anim.stay);
			}
			if (recordManager.getRecordLogList().get(position).r_status == 3) {
				ToastComponent_.getInstance_(getApplicationContext()).show("这是录音草稿,请继续完成录制");
			}
			if (recordManager.getRecordLogList().get(position).r_status == 0) {
				ToastComponent_.getInstance_(getApplicationContext()).show("还在生成中，请稍后...");
			}
		}

	}

	@ItemLongClick(R.id.fragment_myrecord_listview)
	public void fragment_myrecord_listview_long(final int position) {
		// Only rows with status 1 or 3 get the delete dialog; choosing dialog item 1 deletes the
		// row with deleteSingleUnUpload or deleteSingleDraft respectively, passing its r_text9,
		// then refreshes the adapter.
		if (recordManager.getRecordLogList().get(position).r_status == 1) {
			recordDeleteDialog = new RecordDeleteDialog_();
			recordDeleteDialog.setItemClickListener(new RecordDeleteDialog.ItemClickListener() {

				@Override
				public void OnItemClick(int itemPosition) {
					if (itemPosition == 1) {
						// The row is read again when the dialog item is chosen rather than at the
						// long press, so the position and r_text9 come from the list as it is at
						// that moment.
						recordManager.deleteSingleUnUpload(position,recordManager.getRecordLogList().get(position).r_text9);
						myRecordStoriesListAdapter.notifyDataSetChanged();
					}
				}
			});
			recordDeleteDialog.show(getFragmentManager(), null);
		}
		if (recordManager.getRecordLogList().get(position).r_status == 3) {
			recordDeleteDialog = new RecordDeleteDialog_();
			recordDeleteDialog.setItemClickListener(new RecordDeleteDialog.ItemClickListener() {

				@Override
				public void OnItemClick(int itemPosition) {
					if (itemPosition == 1) {
						recordManager.deleteSingleDraft(position,recordManager.getRecordLogList().get(position).r_text9);
						myRecordStoriesListAdapter.notifyDataSetChanged();
					}
				}
			});
			recordDeleteDialog.show(getFragmentManager(), null);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Click(R.id.fragment_back_header_backicon)
	public void fragment_back_header_backicon() {
		// When the main screen is not active, RecStoryFragmentActivity is started first so that
		// closing this one leaves a screen behind it.
		if (!ActivitysManager.getInstance().isMainActive()) {
			Intent intent = new Intent(this, RecStoryFragmentActivity.class);
			startActivity(intent);
		}
		finish();
		overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_slow);
	}

	//添加硬事件监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the same animation as the header icon but does not start
		// RecStoryFragmentActivity; the key event still goes on to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_slow);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Receiver(actions = "com.talsaro.android.record_list_update")
	public void onAction1(Intent intent) {

		if (list != null) {
			// The refill clears the shared list, calls retRecordList, then copies the manager's
			// current list back in.
			list.clear();
			SugrKidApp.sugrSDKHelper.retRecordList();
			list.addAll(recordManager.getRecordLogList());
			// The manager keeps this same list, so taps index the rows as shown.
			recordManager.setRecordLogList(list);
		}
		myRecordStoriesListAdapter.notifyDataSetChanged();
	}

	@Receiver(actions = ACTION_ACTIVITY_FINISH)
	public void onAction2(Intent intent) {
		finish();
		overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_slow);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A request code that has a registered Umeng SSO handler has its result passed to that
		// handler's authorizeCallBack.
		UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
