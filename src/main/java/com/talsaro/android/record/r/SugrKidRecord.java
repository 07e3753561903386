/*
 * Captures microphone PCM through AudioRecord and appends it to a file on a background thread. It
 * can mix an effect PCM file into each buffer and report a level and FFT bytes to an ISugrVolume
 * listener. Call the constructor, then init, then setTempFileName, then startRecording. Pause and
 * stop clear isRecoding, the flag shared with the writer thread, which ends its loop. Release also
 * stops and frees the AudioRecord. Status goes to the handler as RECORD_* message codes.
 */
package com.talsaro.android.record.r;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import com.talsaro.android.record.fft.Complex;
import com.talsaro.android.record.fft.FFT;
import com.talsaro.android.record.i.ISugrKidRecord;
import com.talsaro.android.record.i.ISugrVolume;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 音频录制实现工具类
 */
public class SugrKidRecord implements ISugrKidRecord {

	/**
	 * 1024 samples of 16-bit PCM take 2048 bytes, which is the buffer size forced in the
	 * constructor, so each read buffer feeds one FFT frame in proceed.
	 */
	private static final int FFT_POINTS = 1024;

	// 默认的采样率
	private int sampleRate = 11025;
	// 默认的声道数 双声道
	private int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
	// 采样的精度
	private int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	// 音频录制对象
	private AudioRecord audioRecord = null;
	// 录制音频的保存路径
	private String tempPcmPath = null;
	/**
	 * Only stored and returned here; no wav file is written in this class.
	 */
	private String wavPath = null;
	// 定义一个handle对象用于传输消息
	private Handler handler = null;
	// 设置是否在录制状态
	private boolean isRecoding = false;
	// 录制的缓冲区大小，需要根据录制线程中使用的缓冲区大小进行同步设置
	private int recBufSize = -1;
	// macro used for scaling volume level
	private static final int MAGIC_SCALE = 10;
	// 计算音量使用的接口
	private ISugrVolume iSugrVolume;

	/**
	 * Path of the effect PCM file; soundOffset is the byte position for its next read.
	 */
	private String sound = null;
	// 音效写入标示
	long soundOffset = 0;
	
	/**
	 * Sent as the what field of empty messages, so the handler passed in must be non-null.
	 */
	public static final int RECORD_INIT_SUCCESS = 256;
	public static final int RECORD_INIT_ERROR = 257;
	public static final int RECORD_START_SUCCESS = 258;
	public static final int RECORD_START_ERROR = 259;
	public static final int RECORD_STOP_SUCCESS = 260;
	public static final int RECORD_STOP_ERROR = 261;
	public static final int RECORD_PAUSE_SUCCESS = 262;
	public static final int RECORD_PAUSE_ERROR = 263;
	
	/**
	 * A value of -1 for sampleRate or channelConfig keeps the default.
	 */
	public SugrKidRecord(int sampleRate, int channelConfig, Handler handler) {
		if (sampleRate != -1)
			this.sampleRate = sampleRate;
		if (channelConfig != -1)
			this.channelConfig = channelConfig;

		this.handler = handler;

		// 根据录制的属性生成缓冲区大小
		recBufSize = AudioRecord.getMinBufferSize(this.sampleRate,
				this.channelConfig, audioEncoding);
		// The platform minimum is only logged; the next step replaces it with 2048.
		Log.e("LogUtli", "recBufSize:" + recBufSize);

		// 强制定义缓冲区为2048
		recBufSize = FFT_POINTS * 2;

		audioRecord = null;

		kidRecordUtils = new SugrKidRecordUtils();

	}
	
	/**
	 * A second call finds audioRecord null and does nothing.
	 */
	public void release() {
		if (audioRecord != null) {
			isRecoding = false;

			try {
				audioRecord.stop();
				handler.sendEmptyMessage(RECORD_STOP_SUCCESS);
			} catch (IllegalStateException e) {
				handler.sendEmptyMessage(RECORD_STOP_ERROR);
			}
			audioRecord.release();
			
			audioRecord = null;
		}
	}

	/**
	 * Creates the AudioRecord only once. A recorder that fails to initialize makes startRecording
	 * throw IllegalStateException, which is reported as RECORD_START_ERROR.
	 */
	public void init() {
		if (audioRecord == null) {
			if (recBufSize != -1) {
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
						sampleRate, channelConfig, audioEncoding,
						recBufSize);
				// 设置录制状态为false
				isRecoding = false;
			}
		}
	}
	
	/**
	 * 停止录音
	 */
	public void stop(){
		// Clearing the flag first lets the writer loop exit after its current read.
		isRecoding = false;
		if (audioRecord != null) {
			try {
				audioRecord.stop();
				handler.sendEmptyMessage(RECORD_STOP_SUCCESS);
			} catch (IllegalStateException e) {
				handler.sendEmptyMessage(RECORD_STOP_ERROR);
			}
		}
	}

	/**
	 * 暂停录音
	 */
	public void pause(){
		// 设置为false录制线程就停止了
		isRecoding = false;
	}
	
	/**
	 * 听录制的音频数据并保存成指定文件
	 * 
	 * @throws Exception
	 */
	private void writePcmData2File() throws Exception {

		// 直接从MIC获取的是PCM编码数据

		String tempFileName = getTempFileName();
		// With no path set, the writer thread returns without reading any audio.
		if (tempFileName != null) {

			// 建立一个可存取字节的文件
			File file = new File(tempFileName);// 录制的文件

			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// 建立一个可存取字节的文件
			RandomAccessFile randomFile = null;

			try {
				// If the file cannot be opened, randomFile stays null and the loop below is
				// skipped.
				randomFile = new RandomAccessFile(file, "rw");
			} catch (FileNotFoundException e) {
				handler.sendEmptyMessage(RECORD_START_ERROR);
			}

			// 初始化数据大小，这点可根据需求吧每次读取的数据弄大些
			byte[] buffer = new byte[recBufSize];

			if (randomFile != null) {
				try {
					// 文件长度，字节数
					randomFile.seek(randomFile.length());
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Because writing starts at the end of the file, a pause followed by
				// startRecording appends to the same file.
				while (isRecoding) {
					// 从缓冲区中读取数据，存入到buffer字节数组中
					int receiveSize = audioRecord.read(buffer, 0, recBufSize);

					if (null != iSugrVolume) {
						// 转换成fft
						proceed(buffer);

						// The volume is computed as sum of squares divided by the byte count. For
						// example, 1024 samples each 1000 give v = 1.024e9; divided by 2048 this
						// is 5e5, and 10 × log10 gives about 57.
						short power = 0;
						long v = 0;
						for (int i = 0, j = 1; i < buffer.length; i += 2, j += 2) {
							// byte取[a~b] short存
							power = (short) ((buffer[i] & 0xFF)
									| ((buffer[j] & 0xFF) << 8));
							v += power * power;
						}

						// Silence makes v zero, so log10 yields negative infinity.
						double dB = MAGIC_SCALE
								* Math.log10(v / (double) receiveSize);
						iSugrVolume.volume(dB);
					}

					// 如果读取音频数据没有出现错误,就将数据写入到文件
					if (AudioRecord.ERROR_INVALID_OPERATION != receiveSize) {
						try {

							randomFile.write(addSound(buffer));
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				try {
					randomFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private SugrKidRecordUtils kidRecordUtils;

	/**
	 * 给源数据添加音效
	 * 
	 * @param source
	 * @return
	 * @throws IOException
	 */
	private byte[] addSound(byte[] source) throws IOException {
		// The effect file is reopened for each buffer, and the same number of bytes is read from
		// offset soundOffset. At end of file the effect is cleared for later buffers, but this
		// buffer still goes to addPcm with a zero-filled array.
		if (sound != null) {
			
			// The effect chunk has the same length as the recorded buffer, so addPcm gets two
			// arrays of equal size.
			byte[] sound_buffer = new byte[source.length];
			RandomAccessFile soundFile = new RandomAccessFile(sound, "r");
			soundFile.seek(soundOffset);
			int read_len = soundFile.read(sound_buffer, 0, source.length);
			soundFile.close();

			Log.e("Record Sugr", "over ---------|||||" + read_len);
			// Only end of file (-1) clears the effect; a short read just advances the offset.
			if (read_len == -1) {
				Log.e("Record Sugr", "over");
				sound = null;
				soundOffset = 0;
			} else
				soundOffset += read_len;

			source = getSugrKidRecordUtils().addPcm(source, sound_buffer);
		}
		
		return source;
	}

	/**
	 * Lazily creates the helper; the constructor already sets it.
	 */
	public SugrKidRecordUtils getSugrKidRecordUtils() {
		if (kidRecordUtils == null) {
			kidRecordUtils = new SugrKidRecordUtils();
			return kidRecordUtils;
		} else
			return kidRecordUtils;
	}

	/**
	 * 设置录制的音频文件保存路径
	 * 
	 * @param path
	 */
	public void setTempFileName(String path) {
		tempPcmPath = path;
	}

	/**
	 * 获取录制音频的保存路径
	 * 
	 * @return
	 */
	public String getTempFileName() {
		return tempPcmPath;
	}
	
	public String getWavFileName() {
		return wavPath;
	}

	public void setWavFileName(String path) {
		this.wavPath = path;
	}

	/**
	 * 获得录制时候使用的缓冲区大小
	 * @return
	 */
	public int getRecBufSize() {
		return recBufSize;
	}

	/**
	 * 获得当前音量大小
	 * @return
	 */
	public float getVolumeSize() {
		// Always returns 0; the level is reported through setOnVolumeListener.
		return 0;
	}

	/**
	 * 设置音频分贝值监听回调
	 * @param iSugrVolume
	 */
	public void setOnVolumeListener(ISugrVolume iSugrVolume) {
		this.iSugrVolume = iSugrVolume;
	}
	
	/**
	 * 开始录制
	 * @return
	 */
	public int startRecording() {
		// Returns 1 on success and -1 on IllegalStateException. init must have run first, since
		// audioRecord is used directly.
		int result = 1;
		try {
			audioRecord.startRecording();
			// The flag is set before the thread starts, so its loop condition holds on entry.
			isRecoding = true;
			handler.sendEmptyMessage(RECORD_START_SUCCESS);
			// Each call starts a new writer thread.
			new Thread(new Runnable() {
				public void run() {
					try {
						writePcmData2File();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		} catch (IllegalStateException e) {
			handler.sendEmptyMessage(RECORD_START_ERROR);
			result = -1;
		}
		return result;
	}
	
	public void setSound(String path) {
		this.sound = path;
	}

	public String getSound() {
		return sound;
	}

	public boolean isRecording() {
		return isRecoding;
	}
	
	/**
	 * 重置音效文件和音效指针
	 */
	public void resetSound() {
		this.sound = null;
		this.soundOffset = 0;
	}
	
	/**
	 * 计算傅立叶变换，并且返回给回调
	 * 
	 * @param audioBuffer
	 */
	private void proceed(byte[] audioBuffer) {
		// Our complex number buffer
		 Complex []complexSignal = new Complex[FFT_POINTS];

		// Put real audio samples into complex buffer
		for(int i = 0; i <FFT_POINTS; i++){
			 // The low byte is masked and the high byte keeps its sign, giving a signed 16-bit
			 // sample. Divided by 32768 it falls in [-1, 1), then is scaled by 10. This reads 2048
			 // bytes, so the buffer must be at least that long.
			 double realNum = (audioBuffer[2*i]&0xFF | audioBuffer[2*i + 1] << 8) / 32768.0;
			complexSignal[i] = new Complex(realNum*10, 0.0);
		}

		//Série de Fourier Rápida
		  Complex[] y = FFT.fft(complexSignal);
		  // Byte 0 holds the real part of bin 0 and byte 1 the real part of the last bin. Bins 1
		  // to 1022 follow as re/im pairs, each cast to byte. Bytes 2046 and 2047 stay zero.
		  byte[] y_byte = new byte[y.length*2];
		  y_byte[0] = (byte) y[0].re();
		  y_byte[1] = (byte) y[y.length-1].re();
		  for (int i = 1; i<y.length-1; i++) {
		      y_byte[i*2] = (byte) y[i].re();
		      y_byte[i*2+1] = (byte)y[i].im();
		  }
		  if(null!=iSugrVolume) iSugrVolume.onFftDataCapture(y_byte);
		
	}
}
