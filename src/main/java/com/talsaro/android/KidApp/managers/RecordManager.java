/*
 * Turns finished recordings into MP3 files and holds the lists of recording logs and blank
 * background-music logs. The conversions run in SugrKidRecordUtils, which reports each step as a
 * Message to a handler on the main looper, and the handler chains them: a decoded background-music
 * PCM leads to amendPcm, a merged or mixed PCM to pcm_mp3, and a finished MP3 marks the log
 * compounded. For the first step to go on, createNewMar must already hold the recording's job
 * under its uid. Delete methods remove files, stored logs and list entries together.
 */
package com.talsaro.android.KidApp.managers;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Message;

import com.talsaro.android.KidApp.SugrKidApp;
import com.talsaro.android.KidApp.models.entity.BlankRecordBgmLog;
import com.talsaro.android.KidApp.models.entity.RecordLog;
import com.talsaro.android.KidApp.network.RecordMusicDownloadThread;
import com.talsaro.android.KidApp.utils.ConstantUtils;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.QiniuUpload;
import com.talsaro.android.record.r.SugrKidRecordUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecordManager {
	public static String KEY_RECORDLIST_POSITION = "KEY_RECORDLIST_POSITION";
	private static RecordManager recordManager;
    RecordMusicDownloadThread recordMusicDownloadThread;


	private List<RecordLog> recordLogList = new ArrayList<RecordLog>();
	private List<BlankRecordBgmLog> blankRecordBgmLogList = new ArrayList<>();
	
	public HashMap<String, QiniuUpload> upload=new HashMap<String, QiniuUpload>();

	///合成录音的准备
	int recBufSize = AudioRecord.getMinBufferSize(11025, AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT);

	/**
	 * Pending compound jobs keyed by recording uid; the MP3_PCM_SUCCESS case looks up ids[1] here
	 * to find what to merge.
	 */
	private HashMap<String,Mar> marHashMap = new HashMap<>();
	//回调监听
	private Handler handler = new Handler(SugrKidApp.applicationContext.getMainLooper()){
		public void handleMessage(Message msg) {
			if(msg != null){
				switch(msg.what){
					case SugrKidRecordUtils.MP3_PCM_SUCCESS:
						LogUtil.e("MP3_PCM_SUCCESS");
						String[] ids = (String[])msg.obj;
						File file;
						try {
							// Removes the temporary "<uid>bgm.wav" left by the MP3-to-PCM step; a
							// failure here is ignored.
							file = new File(ConstantUtils.RECORD_PATH + File.separator + ids[1] + "bgm.wav");
							file.delete();
						} catch (Exception e) {
						}

						// The merge goes ahead only when a job is registered for the uid and
						// "<id>bgm.pcm" exists, and it runs on a new thread so the main thread is
						// not blocked.
						if(marHashMap.get(ids[1]) != null) {
							mar = marHashMap.get(ids[1]);
							File pcmFile = new File(ConstantUtils.RECORD_PATH + File.separator + mar.id + "bgm.pcm");
							if (pcmFile.exists()) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										RecordManager.getInstance().amendPcm(mar.id, mar.strings, mar.uid);
									}
								}).start();
							}
						}
						break;
					case SugrKidRecordUtils.MP3_PCM_ERROR:
						LogUtil.e("MP3_PCM_ERROR");
						break;
					case SugrKidRecordUtils.PCM_MP3_SUCCESS:
						LogUtil.e("PCM_MP3_SUCCESS");
						Intent mp3Intent = new Intent();
						String[] pm = (String[])msg.obj;
						mp3Intent.putExtra("id",pm[0]);
						mp3Intent.putExtra("uid",pm[1]);
						mp3Intent.setAction("com.talsaro.android.pcm_mp3");
						SugrKidApp.applicationContext.sendBroadcast(mp3Intent);
						// The MP3 is made: the record is ready to play and share.
						RecordLog.updateStatus(pm[1], RecordLog.R_STATUS_COMPOUNDED);
						SugrKidApp.applicationContext.sendBroadcast(new Intent("com.talsaro.android.record_list_update"));
						break;
					case SugrKidRecordUtils.PCM_MP3_ERROR:
						LogUtil.e("PCM_MP3_ERROR");
						// A failed PCM-to-MP3 conversion restarts the chain by decoding the
						// background-music MP3 again with the same id and uid.
						String[] str = (String[])msg.obj;
						mp3_pcm(str[0],str[1]);
						break;
					case SugrKidRecordUtils.COMPOUND_PCM_SUCCESS:
						LogUtil.e("COMPOUND_PCM_SUCCESS");
						String[] strings = (String[])msg.obj;
						Intent intent = new Intent();
						intent.putExtra("id",strings[0]);
						intent.putExtra("uid",strings[1]);
						intent.setAction("com.talsaro.android.compound_pcm");
						SugrKidApp.applicationContext.sendBroadcast(intent);
						// The joined (and mixed) PCM becomes the MP3.
						pcm_mp3(strings[0], strings[1]);
						break;
					case SugrKidRecordUtils.COMPOUND_PCM_ERROR:
						LogUtil.e("COMPOUND_PCM_ERROR");
						break;
					case SugrKidRecordUtils.MP3_WAV_ERROR:
						LogUtil.e("MP3_WAV_ERROR");
						break;
				}
			}
		};
	};

	/**
	 * Keyed by uid, so a second job for the same uid replaces the first.
	 */
	private void addMar(Mar mar){
		marHashMap.put(mar.uid,mar);
	}
	public void createNewMar(ArrayList<String> strings,String id,String uid){
		Mar mar = new Mar();
		mar.strings = strings;
		mar.id = id;
		mar.uid = uid;
		addMar(mar);
	}
	/**
	 * Holds the last job taken from marHashMap by the handler; the merge thread reads its id,
	 * strings and uid.
	 */
	private Mar mar;
	/***
	 * 合成pcm的内容信息
	 */
	public class Mar{
		public String id;
		public String uid;
		public ArrayList<String> strings;
	}

    //录音的业务类
	private SugrKidRecordUtils sugrKidRecordUtils = new SugrKidRecordUtils();


	/**
	 * The handler is registered once, here, so every conversion result from sugrKidRecordUtils
	 * comes back to it.
	 */
	private RecordManager() {
		sugrKidRecordUtils.setHandle(handler);
	}

	/**
	 * Creates the single instance on the first call; building its handler reads
	 * SugrKidApp.applicationContext, which must be set by then.
	 */
	public static RecordManager getInstance() {
		if (recordManager == null) {
			recordManager = new RecordManager();
		}
		return recordManager;
	}

	public void addRecord(RecordLog recordLog) {
		// Null is ignored; new records go to index 0 so the list runs newest first.
		if (null != recordLog) {
			recordLogList.add(0, recordLog);
		}
	}

	public List<BlankRecordBgmLog> getBlankRecordBgmLogList() {
		return blankRecordBgmLogList;
	}
	public void initBlankRecordBgmLogList(){
		// Clearing and refilling, rather than replacing, keeps the list object already handed out
		// by getBlankRecordBgmLogList current.
		blankRecordBgmLogList.clear();
		blankRecordBgmLogList.addAll( BlankRecordBgmLog.getBlanckBgmLogList());
	}

	public List<RecordLog> getRecordLogList() {
		return recordLogList;
	}

	public void setRecordLogList(List<RecordLog> recordLogList) {
		this.recordLogList = recordLogList;
	}

	/**
	 * Compares uid with each log's r_text9 and returns the first matching index, or -1 when none
	 * matches; uid must not be null.
	 */
	public int getRecordPosition(String uid){
		int position = -1;
		for (int i = 0; i < recordLogList.size(); i++) {
			if (uid.equals(recordLogList.get(i).r_text9)) {
				position = i;
				break;
			}
		}
		return position;
	}

	/***
	 * bgm mp3转pcm
	 */
	public void mp3_pcm(String id,String uid){
		// For id "7" and uid "u1", "7bgm.mp3" is decoded to "7bgm.pcm" with "u1bgm.wav" as the
		// temporary file, and {"7","u1"} comes back in the result message.
		String[] s = {id,uid};
        sugrKidRecordUtils.mp3ConvertPcm(ConstantUtils.RECORD_PATH + File.separator +id+"bgm.mp3",ConstantUtils.RECORD_PATH + File.separator + id+"bgm.pcm",ConstantUtils.RECORD_PATH+File.separator+uid+"bgm.wav",s);
	}

	public void mp3_pcm(String src,String des,String tmp,String[] ids){
		sugrKidRecordUtils.mp3ConvertPcm(src,des,tmp,ids);
	}

	public void mp3_pcm_sound(String id,String uid){
		String[] s = {id,uid};
		// Same conversion for "<id>sound.mp3"; when that file is absent only its path is logged.
		File file = new File(ConstantUtils.RECORD_PATH + File.separator + id+"sound.mp3");
		if (file.exists()){
			sugrKidRecordUtils.mp3ConvertPcm(ConstantUtils.RECORD_PATH + File.separator +id+"sound.mp3",ConstantUtils.RECORD_PATH + File.separator + id+"sound.pcm",ConstantUtils.RECORD_PATH+File.separator+uid+"sound.wav",s);
		}else {
			LogUtil.e(ConstantUtils.RECORD_PATH + File.separator + id+"sound.mp3");
		}

	}

	/***
	 * pcm 音频内容合并与回调活动的调用。
	 * @param id   背景音乐id
	 * @param strings
	 * @param uid
	 */
	public void amendPcm(String id, ArrayList<String> strings, String uid){
		try {
			String[] ids = new String[]{id, uid};
			// The pieces in strings are first merged into "<uid>amend.pcm"; if any step throws,
			// the trace is printed and no message is sent, so the chain stops.
			sugrKidRecordUtils.amendPcm(ConstantUtils.RECORD_PATH + "/" + uid + "amend.pcm", strings);
			// A null id means no background music, so success is posted directly as COMPOUND_PCM_SUCCESS.
			// Otherwise the merged voice is mixed with the bgm PCM into result.pcm, with weights
			// 0.9 and 0.15 as passed.
			if (id == null){
				Message message = handler.obtainMessage();
				message.what = SugrKidRecordUtils.COMPOUND_PCM_SUCCESS;
				message.obj = ids;
				handler.sendMessage(message);
			} else {
				sugrKidRecordUtils.CompoundPcm(ConstantUtils.RECORD_PATH + "/" + uid + "amend.pcm", ConstantUtils.RECORD_PATH + File.separator + id + "bgm.pcm", ConstantUtils.RECORD_PATH + File.separator+ uid + "result.pcm", 0.9F, 0.15F, ids);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


    public void pcm_mp3(String id,String uid){
		// With no background music the merged "<uid>amend.pcm" is encoded, otherwise the mixed
		// "<uid>result.pcm"; both write "<uid>.wav" and "<uid>.mp3" and pass recBufSize, the
		// minimum AudioRecord buffer for 11025 Hz mono 16-bit audio.
		if (id == null){
			sugrKidRecordUtils.pcmConvertMp3(ConstantUtils.RECORD_PATH + File.separator + uid + "amend.pcm", ConstantUtils.RECORD_PATH + File.separator + uid + ".wav", ConstantUtils.RECORD_PATH + File.separator + uid + ".mp3", recBufSize, id, uid);
		} else {
			sugrKidRecordUtils.pcmConvertMp3(ConstantUtils.RECORD_PATH+File.separator + uid + "result.pcm", ConstantUtils.RECORD_PATH + File.separator + uid + ".wav", ConstantUtils.RECORD_PATH + File.separator + uid + ".mp3", recBufSize, id, uid);
		}
	}


	public void downloadMusic(String strUrl, String filename, RecordMusicDownloadThread.IRecordMusicDownload iRecordMusicDownload, int type){
        // Cancels the tracked thread before starting a new one in its place.
        cancelCurDownloadThread();
        recordMusicDownloadThread = new RecordMusicDownloadThread(strUrl, filename, iRecordMusicDownload, type);
        recordMusicDownloadThread.start();
		LogUtil.e("开始下载了");
    }

	public void downloadBGM(String strUrl, String filename, RecordMusicDownloadThread.IRecordMusicDownload iRecordMusicDownload,int hasDown){
		cancelCurDownloadThread();
		// Background music is always downloaded as type 3.
		recordMusicDownloadThread = new RecordMusicDownloadThread(strUrl, filename, iRecordMusicDownload, 3,hasDown);
		recordMusicDownloadThread.start();
		LogUtil.e("BGM开始下载了");
	}

	public void downloadMusic(String strUrl, String filename, RecordMusicDownloadThread.IRecordMusicDownload iRecordMusicDownload, int type,int hasDown){
		// Unlike the two methods above, this one starts without cancelling, so an earlier thread
		// keeps running and is no longer reachable through cancelCurDownloadThread.
		recordMusicDownloadThread = new RecordMusicDownloadThread(strUrl, filename, iRecordMusicDownload, type,hasDown);
		recordMusicDownloadThread.start();
		LogUtil.e("开始下载了");
	}

    public void cancelCurDownloadThread(){
        if(recordMusicDownloadThread != null){
            recordMusicDownloadThread.cancel();
            // Clearing the field makes a second call do nothing.
            recordMusicDownloadThread = null;
        }
    }

	//工程录音管理
	public void deleteFromServer() {
		recordLogList.clear();
		RecordLog.queryUnUpdate();
	}

	public void deleteSingleUnUpload(int position, String uid) {
		// The file path comes from the log at position; when the file exists, the log and list
		// entry are dropped only if the delete succeeds, and when it is gone they are dropped with
		// any exception swallowed.
		File file = new File(recordManager.getRecordLogList().get(position).r_record);

		if(file.exists()){
			if(file.delete()){
				RecordLog.deleteLogByUid(uid);
				recordLogList.remove(position);
			}
		}else{
			try{
				RecordLog.deleteLogByUid(uid);
				recordLogList.remove(position);
			}catch(Exception e){
				return;
			}
		}
	}

	public void deleteSingleDraft(int position, String uid) {
	    try {
            // Deletes every file in RECORD_PATH whose absolute path contains uid; the finally
            // block removes the stored log and list entry even if this loop throws, for example
            // when listFiles returns null for a missing folder, and that exception still
            // propagates.
            File fileD = new File(ConstantUtils.RECORD_PATH);
            File[] files =  fileD.listFiles();
            for (File file : files) {
                if (file.getAbsolutePath().contains(uid)){
                    file.delete();
                }
            }
        } finally {
            RecordLog.deleteLogByUid(uid);
            recordLogList.remove(position);
        }
	}
}
