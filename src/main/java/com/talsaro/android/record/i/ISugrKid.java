package com.talsaro.android.record.i;

/**
 * 音频录制工具类的通用方法，如初始化，释放等
 *
 */
public interface ISugrKid {
    /**
     * 释放录制工具类所持有的资源
     */
    public void release();

    /**
     * 初始化录制工具类
     */
    public void init();

}
