/*
 * Converts audio files on disk between PCM, WAV and MP3, and mixes a voice recording with a
 * background track. Raw PCM is handled as 16-bit little-endian samples. The WAV steps add or strip
 * a fixed 44-byte header, MP3 encoding goes through the JNI wrapper, and MP3 decoding goes through
 * MixManager. The asynchronous methods run on new threads and report their outcome by sending a
 * Message that carries one of the code constants and the caller's id array. The Message goes to
 * the Handler given to setHandle, so that call should come first; with no handler, results are
 * silently dropped.
 */
package com.talsaro.android.record.r;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elneren.demo.MixManager;
import com.talsaro.android.record.n.SugrKidJniMethod;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SugrKidRecordUtils {
	public final static int NUM_CHANNELS = 1;
	public final static int SAMPLE_RATE = 44100;
	public final static int BITRATE = 128;
	public final static int MODE = 1;
	public final static int QUALITY = 7;
	/**
	 * The hex codes are Message.what values sent to the handler, while SUCCESS and ERROR are
	 * return values of the synchronous methods.
	 */
	public final static int MP3_PCM_SUCCESS = 0x100;
	public final static int MP3_PCM_ERROR = 0x101;
	public final static int PCM_MP3_SUCCESS = 0x200;
	public final static int PCM_MP3_ERROR = 0x201;
	public final static int COMPOUND_PCM_SUCCESS= 0x400;
	public final static int COMPOUND_PCM_ERROR= 0x401;
	
	public final static int MP3_WAV_ERROR= 0x500;

	public final static int SUCCESS = 1;
	public final static int ERROR = -1;

	/**
	 * CompoundPcm writes its looped background file here, named with ids[1] plus "tempbgm.pcm";
	 * createNewFile throws IOException if this directory does not exist.
	 */
	public static String tempBmgPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SugrKid" + "/record/";

	private SugrKidJniMethod jniMethod;
	/**
	 * Every status report checks this for null first.
	 */
	private Handler handler;
	private MixManager manager = new MixManager();

	public SugrKidRecordUtils() {
		this.jniMethod = new SugrKidJniMethod();
	}

	/**
	 * 把多个pcm文件按顺序拼接到目标文件，并删除源文件<br>
	 * 
	 * @param targetPath 拼接后的pcm文件路径<br>
	 * @param path 源pcm文件路径列表
	 */
	public int amendPcm(String targetPath, ArrayList<String> path) throws Exception {

		// 每次最多读4096个字节
		byte[] b = new byte[4096];
		// Sources are copied in list order, so the target holds their plain concatenation; an
		// empty list gives an empty target.
		File targetFile = new File(targetPath);
		if (!targetFile.exists()) {
			targetFile.createNewFile();
		}
		// FileOutputStream truncates an existing target, so its old contents are replaced, not
		// appended to.
		FileOutputStream fo = new FileOutputStream(targetPath);
		for (String temp : path) {
			FileInputStream pcm1 = new FileInputStream(temp);
			int n;
			while ((n = pcm1.read(b)) != -1) {
				fo.write(b, 0, n);
			}
			pcm1.close();
		}
		fo.close();
		
		// Sources are deleted only after the output is closed, so every byte has been written
		// before any source disappears.
		for (String temp : path) {
			File file=new File(temp);
			if(file.exists()){
				file.delete();
			}
		}

		return SUCCESS;
	}


	
	/**
	 * <strong>PCM无损转码为WAV</strong><br>
	 * @param inFilename  源PCM文件
	 * @param outFilename 目标wav文件
	 * @param recBufSize
	 * */
	public int pcmConvertWav(String inFilename, String outFilename , int recBufSize)
	{
			FileInputStream in = null;
			FileOutputStream out = null;
			// recBufSize must be greater than zero, because reading into an empty array returns 0
			// and never reaches -1.
			byte[] data = new byte[recBufSize];
			int channels = 2;
			long byteRate = 44100;
			try {
				in = new FileInputStream(inFilename);
				out = new FileOutputStream(outFilename);
				long totalAudioLen = in.getChannel().size();
				// The RIFF size counts everything after the first 8 bytes, which is the other 36
				// header bytes plus the audio; 88200 bytes of PCM give 88236.
				long totalDataLen = totalAudioLen + 36;
				
				// The header declares 11025 samples per second and a byte rate of 44100, which
				// equals 11025 × 2 channels × 2 bytes.
				writeWaveFileHeader(out, totalAudioLen, totalDataLen, 11025L, channels, byteRate);

				int n;
				while ((n = in.read(data)) != -1){
					out.write(data, 0, n);
				}

				in.close();
				out.close();
				return SUCCESS ;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return ERROR;
			} catch (IOException e) {
				e.printStackTrace();
				return ERROR;
			}
}

		/**
		 * The encode runs on a new thread and SUCCESS is returned at once, so the return value
		 * only means the thread started. The real outcome arrives later as PCM_MP3_SUCCESS or
		 * PCM_MP3_ERROR, carrying {id, uid}.
		 */
		public int wavConvertMp3(final String wavPath, final String mp3Path, final String id, final String uid){

			new Thread(){
				public void run() {
					try{
						// Passes 2 and SAMPLE_RATE/4, which is 11025; these match the channel
						// count and rate that pcmConvertWav writes into its header.
						jniMethod.convertmp3(wavPath, mp3Path,  2, SAMPLE_RATE/4, BITRATE, MODE , QUALITY);
					}catch(Exception e){
						if(handler!=null)
							handler.obtainMessage(PCM_MP3_ERROR, new String[]{id, uid}).sendToTarget();
						return;
					}
					
					if(handler!=null){
						Message message=handler.obtainMessage();
						String[] ids={id,uid};
						message.what=PCM_MP3_SUCCESS;
						message.obj=ids;
						handler.sendMessage(message);
					}
				};
			}.start();
				
		
				return SUCCESS;
		
		}
		
		public int mp3ConvertWav(String src,String des){
			// Decodes at 11025 Hz, matching the rate used elsewhere here; mp3ConvertPcm treats a
			// return value of 0 as success.
			return manager.TransMp3ToWav(src, des, 11025, 2, 255);
		}

		/**
		 * 这里提供一个wav文件转pcm文件的例子<br>
		 * 其中的numByteOfWavHeader就是每次读出wav文件的字节数，然后把这部分cuo'diao得出来。<br>
		 * wavPath 是wav转pcm源文件路径<br>
		 * pcmPath 转码后文件存放路径<br>
		 * 单位：字节
		 * @throws Exception 
		 * */
		public int wavConvertPcm(String wavPath, String pcmPath) throws Exception{
			// Assumes the header is exactly 44 bytes, like the one writeWaveFileHeader writes; any
			// extra chunk bytes in a WAV file would end up in the PCM output.
			File pcmFile=new File(pcmPath);
			if(!pcmFile.exists()){
				pcmFile.createNewFile();
			}
			FileInputStream fis = new FileInputStream(wavPath);
			FileOutputStream fos = new FileOutputStream(pcmPath);

			int numByteOfWavHeader = 44;// wav文件头长度为44byte
			int numByteread = 0;
			byte[] srcData = new byte[numByteOfWavHeader];
			fis.read(srcData);
			// wav文件头长度是固定的，因为这里直接把它读出来，然后丢掉，也就是不做处理。

			srcData = new byte[8192];

			// A short read is copied into an exactly sized array so only the valid bytes are
			// written; a 10000-byte body gives one 8192-byte write and one 1808-byte write.
			while ((numByteread = fis.read(srcData)) != -1) {
				if(numByteread<srcData.length){
					byte[] desData=new byte[numByteread];
					System.arraycopy(srcData, 0, desData, 0, numByteread);
					fos.write(desData);
				}else{
					fos.write(srcData);
				}
			}
			fis.close();
			fos.close();

			return SUCCESS;
		}
		
		/**
		 * 把mp3格式转码pcm
		 * @param src
		 * @param des
		 */
		public void mp3ConvertPcm(final String src,final String des,final String tmpPath,final String[] ids) {
			// Decodes the MP3 into the WAV at tmpPath, then strips the header into des, all on one
			// worker thread. A failed decode sends MP3_WAV_ERROR, an exception while stripping
			// sends MP3_PCM_ERROR, and success sends MP3_PCM_SUCCESS, each carrying ids. The WAV
			// at tmpPath stays on disk.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					int result = mp3ConvertWav(src, tmpPath);
					if(result==0){
						try {
							if(wavConvertPcm(tmpPath, des)==SUCCESS){
								if(handler!=null){
									Message message=handler.obtainMessage();
									message.what=MP3_PCM_SUCCESS;
									message.obj=ids;
									handler.sendMessage(message);
								}
							}
						} catch (Exception e) {
							if(handler!=null){
								Message message=handler.obtainMessage();
								message.what=MP3_PCM_ERROR;
								message.obj=ids;
								handler.sendMessage(message);
							}
							e.printStackTrace();
						}
					}else {
						if(handler!=null){
							Message message=handler.obtainMessage();
							message.what=MP3_WAV_ERROR;
							message.obj=ids;
							handler.sendMessage(message);
						}
					}
					
				}
			}).start();

	
		}

		/**
		 * 把pcm格式转码mp3
		 * @param inFilename
		 * @param outFilename
		 * @param recBufSize
		 * 
		 */
		public void pcmConvertMp3(final String inFilename, final String tempFilename,final String outFilename, final int recBufSize,final String id,final String uid) {
			
			// inFilename goes straight to wavConvertMp3 as its WAV input. That method starts a
			// thread of its own, so the result still comes back only through the handler.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					wavConvertMp3(inFilename, outFilename, id, uid);
				}
			}).start();
		
		}



	/**
	 * 合并两个pcm文件
	 * 
	 * @param pcm1path
	 *            源pcm文件路径
	 * @param pcm2path
	 *            源pcm文件路径
	 * @param resultPath
	 *            合并后pcm的存放路径
	 * @param recordVolume
	 *            语音音量大小
	 * @param musicVolume
	 *            BGM音量大小
	 * */
	public void CompoundPcm(String pcm1Path, String pcm2Path, String resultPath, float recordVolume,
			float musicVolume, final String[] ids) {

		// If either input file is missing, nothing is written and no message is sent.
		File pcm1 = new File(pcm1Path);
		File pcm2 = new File(pcm2Path);
		try {
			if (pcm1.exists() && pcm2.exists()) {
				FileInputStream fis1 = new FileInputStream(pcm1);
				FileInputStream fis2 = new FileInputStream(pcm2);
				int result = 2;
				long size1 = fis1.getChannel().size();
				long size2 = fis2.getChannel().size();
				Log.e("zues", "" + size1+","+size2);
				// Sizes 10000 and 4000 give -1, equal sizes give 0, and 3000 against 4000 gives 1.
				result = size1 > size2 ? -1 : size1 == size2 ? 0 : 1;
				fis1.close();
				fis2.close();


				switch (result) {
				case -1://录音大于bgm
					// Integer division rounds down, so repeatPcm writes count + 1 copies. For
					// example, sizes 10000 and 4000 give count 2, so 3 copies make 12000 bytes,
					// enough for 10000. A zero-length background file makes this throw
					// ArithmeticException, which the handler below reports as an error.
					int count=(int) (size1/size2);
					Log.e("zues",""+count);
					try {
						// The looped copy's name uses ids[1], so ids needs at least two elements.
						repeatPcm(pcm2, count, tempBmgPath+ids[1]+"tempbgm.pcm");
						byteCompound(pcm1, new File(tempBmgPath+ids[1]+"tempbgm.pcm"), resultPath, recordVolume, musicVolume);
					} catch (Exception e) {
						e.printStackTrace();
						if(handler!=null)
							handler.sendEmptyMessage(COMPOUND_PCM_ERROR);
						return;
					}
					break;
				case 0:
					// When the background is at least as long as the recording, it is mixed
					// directly; byteCompound stops at the recording's end, so the extra background
					// is dropped.
					byteCompound(pcm1, pcm2, resultPath, recordVolume, musicVolume);
					break;
				case 1:
					byteCompound(pcm1, pcm2, resultPath, recordVolume, musicVolume);
					break;
				default:
					if(handler!=null)
						handler.sendEmptyMessage(COMPOUND_PCM_ERROR);
					break;
				}

				// Sent when control leaves the switch; it carries ids so the caller can match the
				// result to its request.
				if(handler!=null){
					Message message=handler.obtainMessage();
					message.obj=ids;
					message.what=COMPOUND_PCM_SUCCESS;
					handler.sendMessage(message);
				}
			}
		} catch (IOException | ArithmeticException e) {
			if(handler!=null)
				handler.sendEmptyMessage(COMPOUND_PCM_ERROR);

		}
	}

	/**
	 * Writes count + 1 back-to-back copies of the file, reopening it for each pass; with count 0 a
	 * single copy is written. The target is truncated first.
	 */
	private void repeatPcm(File file, int count, String tempbgm) throws Exception {
		File tempFile=new File(tempbgm);
		byte[] b = new byte[4096];
		if(!tempFile.exists()){
			tempFile.createNewFile();
		}
		FileOutputStream fo=new FileOutputStream(tempFile);
		for (int i = 0; i < count+1; i++) {
			FileInputStream pcm1 = new FileInputStream(file);
			int n;
			while ((n = pcm1.read(b)) != -1) {
				fo.write(b, 0, n);
			}
			pcm1.close();
		}
		fo.close();
	}

	private void byteCompound(File pcm1, File pcm2, String resultPath, float recordVolume, float musicVolume)
			throws IOException {

		// Both inputs are read as 16-bit little-endian streams in the same format, and resultPath
		// is overwritten.
		FileInputStream pcm1fis = new FileInputStream(pcm1);
		FileInputStream pcm2fis = new FileInputStream(pcm2);
		File pcmTargetFile = new File(resultPath);
		if (!pcmTargetFile.exists()) {
			pcmTargetFile.createNewFile();
		}
		FileOutputStream pcmTargetFos = new FileOutputStream(pcmTargetFile);
		byte[] l1 = new byte[4096];// 每次最多读4096个字节
		byte[] l2 = new byte[4096];// 每次最多读4096个字节

		// The first stream drives the loop, so the output is as long as the recording. The second
		// stream is read in step with it.
		int n;
		while ((n = pcm1fis.read(l1)) != -1) {
			// CompoundPcm only passes a background at least as long as the recording, so this read
			// keeps pace with the first stream.
			pcm2fis.read(l2);
			try {
				byte[] datatemp = mixSamples(l1, l2, recordVolume, musicVolume);
				// mixSamples always processes the full 4096-byte buffers, so only the first n
				// mixed bytes are written; on a short final read the leftover tail is discarded.
				pcmTargetFos.write(datatemp, 0, n);
			} catch (Exception e) {

			}
		}

		pcmTargetFos.close();
		pcm1fis.close();
		pcm2fis.close();

	}

	/**
	 * 把指定的两段PCM数据按各自的音量比例混合
	 * 
	 * @param b1
	 *            第一段pcm
	 * @param b2
	 *            第二段pcm
	 * @param recordVolume
	 *            录音PCM音量大小
	 * @param musicVolume
	 *            BGMPCM音量大小
	 * @return 合并后的PCM
	 */
	private byte[] mixSamples(byte[] b1, byte[] b2, float recordVolume, float musicVolume) {
		// Each byte pair is one signed sample, with the low byte at k and the high byte at k+1, so
		// both arrays need even length and b2 must be at least as long as b1. With bytes 0x10,0x00
		// (16) and 0x00,0x01 (256) and volumes 1.0 and 0.5, the sum is 16 + 128 = 144, written as
		// 0x90,0x00. The float sum is clamped to the short range, so loud peaks saturate rather
		// than wrap around.
		byte[] data = new byte[b1.length];
		for (int k = 0, m = 1; k < data.length; k += 2, m += 2) {
			short t1 = (short) (b1[k] & 0xFF);
			short t3 = (short) (b1[m] & 0xFF);
			// The compound shift casts back to short, so the high byte keeps its sign; bytes
			// 0x00,0xFF read as -256.
			t3 <<= 8;
			t1 = (short) (t1 | t3);

			short t2 = (short) (b2[k] & 0xFF);
			short t4 = (short) (b2[m] & 0xFF);
			t4 <<= 8;
			t2 = (short) (t2 | t4);
			// 降低bgm音量
			short t = (short) Math.max(-32768, Math.min(32767, t1 * recordVolume + t2 * musicVolume)); // 通常pcm的采样值在单声道中的范围为-32768至32767
			data[k] = (byte) (t & 0xFF);
			// The arithmetic shift moves the high byte into the low 8 bits for the second output
			// byte.
			t >>= 8;
			data[m] = (byte) (t & 0xFF);
		}

		return data;
	}
	
	public byte[] addPcm(byte[] b1, byte[] b2){
		// Uses the same sample layout as mixSamples but with fixed gains: b1 at full level and b2
		// scaled by 0.1, so samples 1000 and 2000 give 1200.
		byte[] data = new byte[b1.length];
		for (int k = 0, m = 1; k < data.length; k += 2, m += 2) {
			short t1 = (short) (b1[k] & 0xFF);
			short t3 = (short) (b1[m] & 0xFF);
			t3 <<= 8;
			t1 = (short) (t1 | t3);

			short t2 = (short) (b2[k] & 0xFF);
			short t4 = (short) (b2[m] & 0xFF);
			t4 <<= 8;
			t2 = (short) (t2 | t4);
			// 降低bgm音量
			short t = (short) Math.max(-32768, Math.min(32767, t1 + t2 *0.1)); // 通常pcm的采样值在单声道中的范围为-32768至32767
			data[k] = (byte) (t & 0xFF);
			t >>= 8;
			data[m] = (byte) (t & 0xFF);
		}

		return data;
	}

	/**
	 * 任何一种文件在头部添加相应的头文件才能够确定的表示这种文件的格式， wave是RIFF文件结构，每一部分为一个chunk，其中有RIFF
	 * WAVE chunk，FMT Chunk，Fact chunk,Data chunk,其中Fact
	 * chunk是可以选择的<br/>
	 * 这里加入了44字节头文件
	 */
	private void writeWaveFileHeader(FileOutputStream out, long totalAudioLen, long totalDataLen, long longSampleRate,
			int channels, long byteRate) throws IOException {

		// Builds the 44-byte canonical header with every multi-byte field little-endian, a 16-byte
		// fmt chunk, format 1 (PCM) and 16 bits per sample. The channel byte is fixed at 2, while
		// block align uses the channels argument.
		byte[] header = new byte[44];
		header[0] = 'R'; // RIFF
		header[1] = 'I';
		header[2] = 'F';
		header[3] = 'F';
		// Length fields are 32-bit, so only the low four bytes of the long are kept; 88236 is
		// 0x158AC and is written as AC 58 01 00.
		header[4] = (byte) (totalDataLen & 0xff);// 数据大小
		header[5] = (byte) ((totalDataLen >> 8) & 0xff);
		header[6] = (byte) ((totalDataLen >> 16) & 0xff);
		header[7] = (byte) ((totalDataLen >> 24) & 0xff);
		header[8] = 'W';// WAVE
		header[9] = 'A';
		header[10] = 'V';
		header[11] = 'E';
		// FMT Chunk
		header[12] = 'f';// 'fmt '
		header[13] = 'm';
		header[14] = 't';
		header[15] = ' ';// 过渡字节
		// 数据大小
		header[16] = 16;
		header[17] = 0;
		header[18] = 0;
		header[19] = 0;
		// 编码方式 1为PCM编码格式
		header[20] = 1;
		header[21] = 0;
		// 通道数
		header[22] = 2;
		header[23] = 0;
		// 采样率，每个通道的播放速度
		header[24] = (byte) (longSampleRate & 0xff);
		header[25] = (byte) ((longSampleRate >> 8) & 0xff);
		header[26] = (byte) ((longSampleRate >> 16) & 0xff);
		header[27] = (byte) ((longSampleRate >> 24) & 0xff);
		// 音频数据传送速率,采样率*通道数*采样深度/8
		header[28] = (byte) (byteRate & 0xff);
		header[29] = (byte) ((byteRate >> 8) & 0xff);
		header[30] = (byte) ((byteRate >> 16) & 0xff);
		header[31] = (byte) ((byteRate >> 24) & 0xff);
		// 确定系统一次要处理多少个这样字节的数据，确定缓冲区，通道数*采样位数
		header[32] = (byte) (channels * 16 / 8);
		header[33] = 0;
		// 每个样本的数据位数
		header[34] = 16;
		header[35] = 0;
		// Data chunk
		header[36] = 'd';// data
		header[37] = 'a';
		header[38] = 't';
		header[39] = 'a';
		header[40] = (byte) (totalAudioLen & 0xff);
		header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
		header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
		header[43] = (byte) ((totalAudioLen >> 24) & 0xff);

		out.write(header, 0, 44);
	}
	
	/**
	 * Messages go to whichever handler this field holds at the moment a worker reports.
	 */
	public void setHandle(Handler handler){
		this.handler=handler;
	}
}
