/*
 * A bench screen whose button handlers drive a SugrKidRecord. The record handler releases any
 * earlier recorder, then builds a new one with default settings, calls init, sets the output paths
 * and starts recording. Pause and stop forward to that instance, and onDestroy releases it. A
 * Handler created here is handed to the recorder and to each SugrKidRecordUtils, and it turns the
 * two transcoding result codes into toasts. Convert, getVersion and pcm2mp3 only read input or
 * build helpers; they start no conversion.
 */
package com.talsaro.android.record;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elneren.demo.MixManager;
import com.talsaro.android.KidApp.R;
import com.talsaro.android.record.n.SugrKidJniMethod;
import com.talsaro.android.record.r.SugrKidRecord;
import com.talsaro.android.record.r.SugrKidRecordUtils;

import java.io.File;

public class MainActivity extends Activity {

    private EditText et_mp3;
    private EditText et_wav;

    private ProgressDialog pd;

    SugrKidJniMethod jniMethod;

    SugrKidRecord kidRecord;
    /**
     * Built on the thread that creates the activity, so toasts are shown on the main thread. Only
     * MP3_PCM_SUCCESS and PCM_MP3_SUCCESS produce a toast; any other what value, including the
     * recorder's status codes, is dropped.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==SugrKidRecordUtils.MP3_PCM_SUCCESS)
                Toast.makeText(getApplicationContext(),"转码PCM成功",Toast.LENGTH_LONG).show();
            if(msg.what==SugrKidRecordUtils.PCM_MP3_SUCCESS)
                Toast.makeText(getApplicationContext(),"转码mp3成功",Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_bench);
        et_wav= (EditText) findViewById(R.id.et_wav);


        et_mp3= (EditText) findViewById(R.id.et_mp3);
        pd=new ProgressDialog(this);

        jniMethod=new SugrKidJniMethod();
    }


    public void convert(View view){
        final String mp3=et_mp3.getText().toString().trim();
        final String wav=et_wav.getText().toString().trim();

        File f=new File(wav);
        // File.length gives 0 when the path names no file, and the size is logged before the
        // empty-path check runs.
        int size= (int) f.length();
        System.out.println("文件大小 "+size);

        // Either path being empty after trimming stops the method with a toast.
        if("".equals(mp3)||"".equals(wav)){
            Toast.makeText(this, "路径不能为空", Toast.LENGTH_LONG).show();
            return;
        }

    }

    //设置进度
    public void setConvertProgress(int count){
    }


    public void getVersion(View view){
        MixManager mixManager=new MixManager();
        SugrKidRecordUtils kidRecordUtils=new SugrKidRecordUtils();
        kidRecordUtils.setHandle(handler);
        int recBufSize=AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

    }


    public void pcm2mp3(View view){
        int recBufSize=AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        SugrKidRecordUtils kidRecordUtils=new SugrKidRecordUtils();
        kidRecordUtils.setHandle(handler);


    }

    /**
     * Releasing the old recorder first stops its AudioRecord and clears its flag, so its writer
     * thread leaves the read loop before a new recorder opens the microphone.
     */
    public void record(View view){
        if (kidRecord!=null)
            kidRecord.release();
        // Passing -1 for both arguments keeps the recorder defaults of 11025 Hz and stereo input.
        kidRecord=new SugrKidRecord(-1,-1,handler);
        kidRecord.init();
        // The bench files go to <external storage>/aaa, which is made when missing.
        File dir = new File(Environment.getExternalStorageDirectory(), "aaa");
        // The result of mkdirs is not checked; it also returns false when the folder already
        // exists.
        dir.mkdirs();
        // Concatenating dir uses File.toString, giving the folder path followed by the file name.
        kidRecord.setTempFileName(dir + "/1211.pcm");
        kidRecord.setWavFileName(dir + "/1211.wav");
        kidRecord.startRecording();
    }

    public void pause(View view){
        // kidRecord stays null until record has run, so record must be pressed before pause or
        // stop.
        kidRecord.pause();
    }

    public void stop(View view){
        kidRecord.stop();
    }

    @Override
    protected void onDestroy() {
        // This release also sends a stop status message to the handler.
        if (kidRecord!=null)
            kidRecord.release();
        super.onDestroy();
    }
}
