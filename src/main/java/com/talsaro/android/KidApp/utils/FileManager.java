package com.talsaro.android.KidApp.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The record cache: files in RECORD_PATH whose name contains "bgm" (downloaded story bgm and
 * sounds and what was converted from them). They are fetched again when needed, while the
 * recordings and draft pages in the same folder are kept.
 */
public class FileManager {

    public List<File> getRecordCacheList() {
        List<File> list = new ArrayList<>();
        File[] files = new File(ConstantUtils.RECORD_PATH).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().contains("bgm")) {
                    list.add(file);
                }
            }
        }
        return list;
    }

    /**
     * Total size of the record cache in whole MB.
     */
    public long getRecordCacheSize() {
        long size = 0;
        for (File file : getRecordCacheList()) {
            size += file.length();
        }
        return size / (1024 * 1024);
    }
}
