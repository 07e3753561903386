/*
 * Uploads data to Qiniu cloud storage through its Android SDK, passing progress and the server's
 * JSON reply to at most two listeners. Each formUpload call builds a fresh configuration and
 * UploadManager, and cancelling works through a flag the SDK polls.
 */
package com.talsaro.android.KidApp.utils;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.net.URI;
import java.util.HashMap;

import org.json.JSONObject;

public class QiniuUpload {
    /**
     * Volatile because the SDK reads it from its own thread; once set it is never cleared, so
     * later uploads of this instance are cancelled too.
     */
    private volatile boolean isCancelled = false;

    /**
     * 表单方式上传文件
     */
    public void formUpload(String data, String key, String token, final HashMap<String, String> param) {


        // Files over 512 KB go up in 256 KB chunks; both timeouts are in seconds.
        Configuration.Builder builder = new Configuration.Builder()
                .chunkSize(256 * 1024)  //分片上传时，每片的大小
                .putThreshhold(512 * 1024)  // 启用分片上传阀值
                .connectTimeout(10) // 链接超时
                .responseTimeout(60); // 服务器响应超时
        // With storyhub.api set, everything goes up as one form POST to that server over http.
        String api = System.getProperty("storyhub.api");
        if (api != null) {
            builder.zone(new FixedZone(new String[]{URI.create(api).getAuthority()})).useHttps(false).putThreshhold(Integer.MAX_VALUE);
        }
        Configuration config = builder.build();
        UploadManager uploadManager = new UploadManager(config);
        // param becomes the upload's custom parameters, with no MIME type and no CRC check.
        uploadManager.put(data, key, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        if(iQiniu!=null){
                            iQiniu.complete(res);
                        }
                        if(iQiniu1!=null){
                            iQiniu1.complete(res);
                        }
                    }
                },
                new UploadOptions(param, null, false,
                        new UpProgressHandler() {
                            public void progress(String key, double percent) {
                                if (iQiniu != null) {
                                    LogUtil.e("percent" + ((int)(percent * 100)));
                                    // percent is a fraction: 0.37 reports 37.
                                    iQiniu.progress((int)(percent * 100));
                                }
                                if(iQiniu1!=null){
                                    iQiniu1.progress((int)(percent * 100));
                                }
                            }
                        }, new UpCancellationSignal() {
                    public boolean isCancelled() {
                        return isCancelled;
                    }
                }));
    }


    private void cancell() {
        isCancelled = true;
    }

    private IQiniu iQiniu;
    private IQiniu iQiniu1;

    public void setiQiniuListener(IQiniu  iQiniuListener){
        // The first listener fills iQiniu and every later one replaces iQiniu1, so a third call
        // drops the second listener.
        if(iQiniu==null){
            iQiniu=iQiniuListener;
        }else{
            iQiniu1=iQiniuListener;
        }
    }

    public interface IQiniu {
        void complete(JSONObject jsonObject);

        void progress(int progress);
    }


}
