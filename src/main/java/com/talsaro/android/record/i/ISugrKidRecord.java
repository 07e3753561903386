package com.talsaro.android.record.i;

/**
 * 音频录制的接口
 * 
 */
public interface ISugrKidRecord extends ISugrKid{
	
	/**
	 * 开始录制
	 */
	public int startRecording();
	
	/**
	 * 停止录制
	 */
	public void stop();

	/**
	 * 暂停录制
	 */
	public void pause();
	
}
