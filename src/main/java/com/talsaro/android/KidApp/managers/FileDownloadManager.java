/*
 * Keeps the app's song downloads: one shared instance holds the queued tasks and the logs of
 * finished downloads. addFileDownloadTask checks the network, the Wi-Fi-only setting, an already
 * queued URL and an already downloaded hash before it queues a song, then starts it on its own
 * thread or holds it back when four are running. Run state lives in the static
 * MineDownloadingAdapter.statusb list, one flag per task at that task's index in taskList: false
 * marks a task this class has started, true one that is paused or waiting. Every method that adds,
 * starts or pauses tasks must keep that list in step with taskList.
 */
package com.talsaro.android.KidApp.managers;

import android.content.Intent;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.SugrKidApp;
import com.talsaro.android.KidApp.component.ToastComponent_;
import com.talsaro.android.KidApp.models.MusicModel;
import com.talsaro.android.KidApp.models.entity.FileDownloadedLog;
import com.talsaro.android.KidApp.models.entity.FileDownloadingLog;
import com.talsaro.android.KidApp.network.FileDownloadTask;
import com.talsaro.android.KidApp.receivers.NetWorkStateReceiver;
import com.talsaro.android.KidApp.utils.ConstantUtils;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.SharedMethodUtils;
import com.talsaro.android.KidApp.utils.Utils;
import com.talsaro.android.KidApp.views.adapters.MineDownloadingAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 文件下载的管理类。
 */
public class FileDownloadManager {

    private static FileDownloadManager instance;

    public static final int DOWNLOADING = 0;

    public static final int PAUSE = 1;

    public static final int WAIT = 2;

    public static final int ERROR = 3;

    /**
     * addFileDownloadTask adds each task here as well as to taskList; this copy-on-write list can
     * be iterated while tasks are added.
     */
    CopyOnWriteArrayList<FileDownloadTask> taskStack = new CopyOnWriteArrayList<FileDownloadTask>();

    /**
     * A task's index here is the index of its run flag in MineDownloadingAdapter.statusb and the
     * value getTaskByHash returns, so the order must not change.
     */
    List<FileDownloadTask> taskList = new ArrayList<FileDownloadTask>();

    List<FileDownloadedLog> fileDownloadedLogs = new ArrayList<FileDownloadedLog>();

    SharedMethodUtils sharedMethodUtils = new SharedMethodUtils();

    /**
     * Raised only while startBatch runs, so one toast stands for the whole batch instead of one
     * per song.
     */
    private boolean isBatch = false;
    
	public boolean isStartAll = false;


    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static FileDownloadManager getInstance() {
        if (instance == null) {
            instance = new FileDownloadManager();
        }
        return instance;
    }

    /**
     * Starts the task on a new thread without adding it to either list or giving it a run flag.
     */
    public void addTask(FileDownloadTask task) {

        new Thread(task).start();
    }

    public List<FileDownloadTask> getTaskStack() {
        return taskStack;
    }

    public synchronized void downloadNext() {
    }

    public List<FileDownloadTask> getTaskList() {
        return taskList;
    }

    public List<FileDownloadedLog> getFileDownloadedLogs() {
        return fileDownloadedLogs;
    }

    public void addFileDownloadedLog(String downpath, String savepath,
            String musicname, String singer, float length, long date,
            String hash, String fileid) {
        FileDownloadedLog fileDownloadedLog = new FileDownloadedLog(downpath,
                savepath, musicname, singer, length, date, hash, fileid);
        // Inserting at index 0 keeps the newest download first.
        fileDownloadedLogs.add(0, fileDownloadedLog);
    }

    /**
     * Deletes the stored rows first. It then gathers every selected entry by its index before
     * removing any, so that all indices point into the list as it was. Nothing happens for a null
     * or empty list.
     */
    public void removeFileDownloadLogCollection(List<Integer> logs) {
        List<FileDownloadedLog> listre = new ArrayList<>();
        if (Utils.judgeList(logs)) {
            for (int i = 0; i < logs.size(); i++) {
                FileDownloadedLog.deleteByDownpath(
                        fileDownloadedLogs.get(logs.get(i)).downpath);
            }
            for (int i = 0; i < logs.size(); i++) {
                int index = logs.get(i);
                listre.add(fileDownloadedLogs.get(index));
            }
            fileDownloadedLogs.removeAll(listre);
        }

    }

    public void setFileDownloadedLogs(
            List<FileDownloadedLog> fileDownloadedLogs) {
        this.fileDownloadedLogs = fileDownloadedLogs;
    }


    /**
     * Replaces the task list and appends one true flag per task, so restored tasks count as not
     * running; flags already in statusb are kept, not cleared.
     */
    public void setFileDownloadTasks(List<FileDownloadTask> fileDownloadTasks) {
        this.taskList = fileDownloadTasks;
        for (int i = 0; i < fileDownloadTasks.size(); i++) {
            MineDownloadingAdapter.statusb.add(true);
        }
    }

    public void addFileDownloadTask(MusicModel file) {
        if (!NetWorkStateReceiver.isNetworkUsalbe()) {
            ToastComponent_.getInstance_(SugrKidApp.getInstance())
                    .show("网络不可用！");
            return;
        }

        // When only Wi-Fi downloads are allowed and Wi-Fi is off, the song goes out in a broadcast
        // as the "MusicModel" extra and nothing is queued here.
        if (SugrKidApp.getInstance().sugrSDKHelper.isOnlyWifiDownload()
                && !NetWorkStateReceiver.isWifiConneted()) {
            Intent intent = new Intent();
            intent.setAction(
                    "com.talsaro.android.KidApp.views.dialog.SetOnlyWifiDownloadDialog");
            intent.putExtra("MusicModel", file);
            SugrKidApp.applicationContext.sendBroadcast(intent);

            return;
        }
        // A URL already in taskList means the song is queued; this check comes before the start
        // toast, so a duplicate gets only the "already in the list" message.
        for (FileDownloadTask task : taskList) {
            if (task.getUrl().equals(file.getUrl())) {
                ToastComponent_
                        .getInstance_(SugrKidApp.getInstance())
                        .show(SugrKidApp.getInstance().getString(
                                R.string.toast_has_added_in_the_downloading_list));
                return;
            }
        }
        // 提示用户：
        if (!isBatch)
            ToastComponent_.getInstance_(SugrKidApp.getInstance())
                    .show("开始下载" + file.getName());

        // The stored downloaded logs are searched for a hash equal to the song's MD5; a match ends
        // the call, after the start toast has already been shown.
        boolean isExits = false;
        File dir = new File(ConstantUtils.DOWNLOAD_DIR);
        for (FileDownloadedLog item : SugrKidApp.getInstance().sugrSDKHelper
                .getFileDownloadedLogList()) {
            if (item.hash.equals(file.getMD5())) {
                isExits = true;
                break;
            }
        }
        if (isExits) {
            ToastComponent_.getInstance_(SugrKidApp.getInstance())
                    .show("该歌曲已下载");
            return;
        }
        
        FileDownloadTask task = new FileDownloadTask(file.getUrl(), file.getName(),
                file.getSinger(), dir, file.getMD5(),file.getId(),
                file.getFilesize(), file.getImageurl());
        // The downloading log is saved and the task joins both lists before the code decides
        // whether it may start.
        FileDownloadingLog.saveLog(file);
        taskStack.add(task);
        taskList.add(task);

        // Say taskList now holds 6 tasks: if four flags are already false, the new task gets a
        // true flag and waits; otherwise it gets a false flag and starts. Both branches start the
        // task at the index statusb.size() had before the add, which is the new task's index only
        // while statusb held one flag per earlier task. Any exception, such as an index out of
        // range, ends the call with the flag already appended.
        if (!checkHas4Downloading()) {
            try {
                if (taskList.size() > 4) {
                    int position = MineDownloadingAdapter.statusb.size();
                    MineDownloadingAdapter.statusb.add(false);
                    new Thread(taskList.get(position)).start();
                } else {
                    MineDownloadingAdapter.statusb.add(false);
                    new Thread(taskList.get(MineDownloadingAdapter.statusb.size()-1)).start();
                }
            } catch (Exception e) {
                return;
            }
        } else {
            MineDownloadingAdapter.statusb.add(true);
        }
    }

    /**
     * Returns the index of the first task whose hash matches; 0 is returned when none matches, the
     * same value as a match at the first position.
     */
    public int getTaskByHash(String hash) {
        int size = taskList.size();
        for (int i = 0; i < size; i++) {
            if (taskList.get(i).gethash().equals(hash)) {
                return i;
            }
        }
        return 0;
    }

    // 判断正在下载的是否有四个
    private boolean checkHas4Downloading() {
        // With four or fewer tasks the answer is always false, so a new task starts; above four it
        // counts false flags and returns true on reaching four, e.g. flags
        // [false,true,false,false,false] give true.
        if (taskList.size() > 4) {
            int number = 0;

            for (int i = 0; i < MineDownloadingAdapter.statusb.size(); i++) {
                if (!MineDownloadingAdapter.statusb.get(i)) {
                    number ++;
                    if(number == 4){
                        LogUtil.e("Prometheus");
                        return true;
                    }
                } 
            }
            return false;
        } else {
            return false;
        }
    }
    
    /**
     * Returns true as soon as any flag is false, that is, when some task is marked running.
     */
    public boolean checkHasDownloading(){
        for (int i = 0; i < MineDownloadingAdapter.statusb.size(); i++) {
            if (!MineDownloadingAdapter.statusb.get(i)) {
                return true;
            }
        }
        return false;
    }

    public void setOnlyWifiDownload(boolean isOnlyWifi) {
        SugrKidApp.getInstance().sugrSDKHelper.setConfigOnlyWifiDownload(isOnlyWifi);
    }

    /**
     * isBatch is raised around the loop so addFileDownloadTask skips its per-song toast; a null or
     * empty list shows no toast.
     */
    public void startBatch(List<MusicModel> fileList) {
        isBatch = true;
        if (fileList != null && fileList.size() > 0) {
            ToastComponent_
                    .getInstance_(SugrKidApp.getInstance())
                    .show(SugrKidApp.getInstance().getString(
                            R.string.has_add_the_downloading_list));
            for (MusicModel file : fileList) {
                addFileDownloadTask(file);
            }
        }
        isBatch = false;
    }
    
    /**
     * Sets isStartAll and marks at most the first four tasks as running; the i != 4 test stops the
     * loop at index 4. No thread is started here.
     */
    public void statAll(){
    	isStartAll = true;
    	for(int i=0;i<MineDownloadingAdapter.statusb.size() && i!=4;i++){
    		MineDownloadingAdapter.statusb.set(i, false);
    	}
    }
    
    
    
    /**
     * Resumes only when Wi-Fi is connected and the "hasdownloading" value under "userinfo" in
     * shared preferences is true; then the first tasks, at most four, are marked running and each
     * is started on a new thread.
     */
    public void zues(){
    	LogUtil.e("zues"+NetWorkStateReceiver.isWifiConneted());
		if(NetWorkStateReceiver.isWifiConneted())
		{
			LogUtil.e("zueswifi");
			if(sharedMethodUtils.getBooleanSharedValue(SugrKidApp.applicationContext, "userinfo", "hasdownloading"))
			{
				LogUtil.e("zueshasdownloading");
				LogUtil.e("zuesconfig");
		    	for(int i=0;i<MineDownloadingAdapter.statusb.size() && i!=4;i++){
		    		MineDownloadingAdapter.statusb.set(i, false);
		    		new Thread(taskList.get(i)).start();
		    	}
			}
		}
		
    }

    
    /**
     * Stops every task through exit, then turns each false flag to true so all tasks read as
     * paused.
     */
    public void pauseAll(){
    	for (FileDownloadTask task : taskList) {
    		task.exit();
    	}
    	int size = MineDownloadingAdapter.statusb.size();
    	for(int i=0;i<size;i++){
    		if(!MineDownloadingAdapter.statusb.get(i)){
    			MineDownloadingAdapter.statusb.set(i, true);
    		}
    	}
    }

    /**
     * The cache file is "<name>[SugrKid].mp3.temp" in the download folder, with the name taken
     * from the downloading log for downpath; any exception while building or deleting the path is
     * swallowed.
     */
    public void deleteDownloadingCacheFile(String downpath){
        FileDownloadingLog filedown = FileDownloadingLog.querySingle(downpath);
        try {
            File temp = new File(ConstantUtils.DOWNLOAD_DIR, filedown.name + "[SugrKid].mp3.temp");
            if (temp.exists()){
                temp.delete();
            }
        }catch (Exception e){

        }
    }

}
