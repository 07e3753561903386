/*
 * Shows in-progress download tasks as list rows, each with a pause/resume toggle, speed, size,
 * progress bar and delete control. Row state lives in two index-parallel lists: taskList holds the
 * tasks, and the static statusb holds one flag per row, true for waiting or paused and false for
 * running. The row count comes from statusb. Toggling a row either stops its task or starts it on
 * a new thread, and the number of running rows is held to a limit. Deleting a row removes the same
 * index from both lists.
 */
package com.talsaro.android.KidApp.views.adapters;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.managers.FileDownloadManager;
import com.talsaro.android.KidApp.models.entity.FileDownloadingLog;
import com.talsaro.android.KidApp.network.FileDownloadTask;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class MineDownloadingAdapter extends BaseAdapter {
	/**
	 * Static, so every adapter instance sees the same flags; it must stay the same length and
	 * order as taskList.
	 */
	public static List<Boolean> statusb = new ArrayList<>();


	private List<FileDownloadTask> taskList;
	/**
	 * Set on each getView call to that row's task, or to null when taskList has no entry at the
	 * position.
	 */
	private FileDownloadTask task;
	private Context context;
	public static int cur = 0;

	public MineDownloadingAdapter(List<FileDownloadTask> taskList, Context context){
		this.taskList = taskList ;
		this.context = context;

	}

	@Override
	public int getCount() {
		return statusb.size();
	}
	@Override
	public Object getItem(int position) {
		return taskList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_downing_lv, null);
			ViewUtil.scaleContentView((RelativeLayout) convertView);
			holder.musicStatus = (ToggleButton) convertView.findViewById(R.id.item_downloading_status);
			holder.musicName = (TextView) convertView.findViewById(R.id.item_downloading_name);
			holder.musicBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			holder.downSpeed = (TextView) convertView.findViewById(R.id.item_downloading_curdownload_speed);
			holder.downsize = (TextView) convertView.findViewById(R.id.item_downloading_curdownload_size);
			holder.cancel = (LinearLayout) convertView.findViewById(R.id.item_downloading_delete_ll);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		LogUtil.e("Prometheus" + statusb.toString());
		try{
			// statusb sets the row count, so taskList can be shorter; an out-of-range get leaves
			// task null, and the name, status and delete setup further down is skipped.
			task = taskList.get(position);
		}catch(Exception ex){
			task = null;
		}
		// The recycled row's listener belongs to another position: setting the toggle must not reach it.
		holder.musicStatus.setOnCheckedChangeListener(null);
		try{
			holder.musicStatus.setChecked(statusb.get(position));
		}catch(Exception ex){}
		holder.musicStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean check) {
				LogUtil.e(taskList.get(position).getName());
				if (check) {  
					try {
					statusb.set(position, true);
					taskList.get(position).exit();
					
					// The listener runs on the UI thread, so this Handler posts there; after one
					// second the speed text turns to the red waiting label.
					Handler h = new Handler();
					h.postDelayed(new Runnable() {

						@Override
						public void run() {
							holder.downSpeed.setText(Html
									.fromHtml("<font color=red>等待下载</font>"));

						}
					}, 1000);
                //暂停
				} catch (Exception ex) {
				}
			} else {
				// Collects, in list order, the indices of rows flagged as running.
				ArrayList<Integer> integers = new ArrayList<>();
				LogUtil.e("NeverMore");
				for (int i = 0; i < statusb.size(); i++) {
					if (!statusb.get(i)) {
						integers.add(i);
					}
				}
				int down = 0;

					// The running limit is 4 normally and 5 while the manager's start-all flag is
					// set.
					if (!FileDownloadManager.getInstance().isStartAll) {
						down = 4;

					} else {
						down = 5;
					}

				// At the limit, the first running task is stopped and marked waiting in statusb
				// before this task starts on its own thread.
				if (integers.size() >= down) {
					statusb.set(integers.get(0), true);
					taskList.get(integers.get(0)).exit();
					statusb.set(position, false);
					new Thread(taskList.get(position)).start();

				} else {
					statusb.set(position, false);
					new Thread(taskList.get(position)).start();
				}
				// When this row's position equals the last index in the running-row list, the
				// start-all flag is cleared, so later resumes use the limit of 4.
				if (position == integers.size() - 1) {

					FileDownloadManager.getInstance().isStartAll = false;

				}

			}
			}
		});
		
		if(task != null){
			holder.musicName.setText(task.getName());
			if(task.isFinish() == false){//当前任务还未完成下载

				// Checked means waiting: an unchecked row shows the task's speed in black with a
				// Kb/s suffix, and a checked row shows the red waiting label.
				holder.musicStatus.setChecked(statusb.get(position));
				if (!holder.musicStatus.isChecked()) {
					String downloadSpeed = "";
					
					holder.downSpeed.setTextColor(context.getResources().getColor(R.color.black));
					downloadSpeed = taskList.get(position).getDownloadSpeed() + "Kb/s";
					holder.downSpeed.setText(downloadSpeed);
				} else {
					holder.downSpeed.setTextColor(context.getResources().getColor(R.color.alert_read));
					holder.downSpeed.setText("等待下载");
				}
				
				try {
					// Shows the first four characters of the downloaded size, so 1.23456 becomes
					// 1.23M; a shorter string makes substring throw, and the row falls back to 0M.
					holder.downsize.setText(String.valueOf(taskList.get(position).getDownloadSize()).substring(0, 4) + "M/" + taskList.get(position).getMusicSize() + "M");
				} catch (Exception e) {

					holder.downsize.setText("0M/"+taskList.get(position).getMusicSize()+"M");
				}
				holder.musicBar.setProgress(taskList.get(position).getProgressBarDuration());
			}else{//当前任务已完成
				// A finished task whose save path lacks the marker substring is still shown as
				// waiting; with a zero size, the row is reset to 0M/0M and an empty bar.
				if(!task.getSaveFile().getAbsolutePath().contains("[SugrKid]")){//文件未下载完成，文件名没有更改
					
					if(taskList.get(position).getMusicSize() != 0) {
						float downloadSize = taskList.get(position).getMusicSize() / taskList.get(position).getMusicSize();
						
						try {
							holder.downsize.setText(String.valueOf(downloadSize).substring(0, 4) + "M/" + taskList.get(position).getMusicSize() + "M");
						} catch (Exception e) {
							holder.downsize.setText(downloadSize+"M/"+taskList.get(position).getMusicSize()+"M");
						}

						holder.downSpeed.setText(Html.fromHtml("<font color=red>等待下载</font>"));
					}else{
						holder.musicName.setText(task.getName());
						holder.downSpeed.setText(Html.fromHtml("<font color=red>等待下载</font>"));
						holder.downsize.setText("0M/0M");
						holder.musicBar.setProgress(0);
					}
				}
			}
			
			holder.cancel.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    	// The position is captured when the row is bound, so this size check guards
			    	// against a list that has shrunk since then.
			    	if(taskList.size() > position){
						FileDownloadManager.getInstance().deleteDownloadingCacheFile(taskList.get(position).getUrl());
						taskList.get(position).exit();
						// Order matters: the url is read for the log deletion before
						// taskList.remove, and statusb loses the same index so both lists stay
						// aligned.
						statusb.remove(position);
						FileDownloadingLog.deleteBydownpath(taskList.get(position).getUrl());
		    	    	taskList.remove(position);
		    	    	notifyDataSetChanged();
					}
			    }
			});
		}
		return convertView;
	}
	
	/**
	 * Cuts the path at its last dot, so a/b.mp3 gives a/b; a path without a dot makes lastIndexOf
	 * return -1, and substring throws.
	 */
	private String subSavepath(String path){
		int old = path.lastIndexOf('.');
		return path.substring(0, old);
	}
	
	private class ViewHolder {
		TextView musicName;
		ToggleButton musicStatus;
		ProgressBar musicBar;
		TextView downSpeed;
		TextView downsize;
		LinearLayout cancel;
	}

}
