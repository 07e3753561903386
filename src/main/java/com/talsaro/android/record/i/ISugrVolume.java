/*
 * Callbacks the recorder makes from its writer thread for each buffer: a decibel level, then
 * packed FFT bytes.
 */
package com.talsaro.android.record.i;

/**
 * 获取音频分贝值的接口
 * 
 */
public interface ISugrVolume {
	public void volume(double volume);
	public void onFftDataCapture(byte[] bytes);
}
