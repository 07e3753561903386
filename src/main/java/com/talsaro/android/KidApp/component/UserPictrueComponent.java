/*
 * Lets the user take a photo with the camera or pick one from the in-app picker, then optionally
 * crop it. showChoiceDialog sends item 0 to takePhoto and any other item to pickPhoto. zoomPhoto
 * crops a given Uri. Each path calls startActivityForResult on the root activity with PICK_PHOTO,
 * TAKE_PHOTO or PHOTO_ZOOM, so that activity's result handling must dispatch on these codes. The
 * camera writes into one reused file under ConstantUtils.FILE_PIC_SCREENSHOT.
 */
package com.talsaro.android.KidApp.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.talsaro.android.KidApp.activitys.PhotoPickerActivity;
import com.talsaro.android.KidApp.utils.ConstantUtils;

import java.io.File;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class UserPictrueComponent {

    /**
     * Request codes for startActivityForResult; the three values differ so the host activity can
     * tell which result arrived.
     */
    public static final int PICK_PHOTO = 0X101;
    public static final int TAKE_PHOTO = 0X102;
    public static final int PHOTO_ZOOM = 0X103;
    @RootContext
    Context context;
    @RootContext
    Activity activity;
    /**
     * Every capture writes to this same file name, so each new photo replaces the previous one.
     */
    String localTempImageFileName = "cover.jpg";
    @Bean
    ToastComponent toastComponent;
    /**
     * Item order matters: the dialog's click handler maps index 0 to the camera and every other
     * index to the picker.
     */
    CharSequence items[] = {"拍照","从相册中选择"};

    public void showChoiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);

        builder.setTitle("选择相片").setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(which == 0) {
                    takePhoto();
                } else {
                    pickPhoto();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    public void pickPhoto() {
        Intent intent = new Intent(context, PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", true);
        intent.putExtra("select_mode", 0);
        // The picked result is delivered to the root activity's result callback, not to this
        // component.
        activity.startActivityForResult(intent, PICK_PHOTO);
    }

    public void takePhoto() {
        // Launches the camera only when external storage is mounted; otherwise it shows a toast
        // and returns.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                File path = ConstantUtils.FILE_PIC_SCREENSHOT;
                if (!path.exists())
                    path.mkdirs();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 设置临时缓存文件
                File temp = new File(path, localTempImageFileName);
                // Removing the old capture first means a file found after the camera returns must
                // come from this capture.
                if (temp.exists()) {
                    temp.delete();
                }
                // Passing a file Uri as EXTRA_OUTPUT makes the camera app write the full image to
                // that file.
                Uri u = Uri.fromFile(temp);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                // 启动intent开始拍照
                activity.startActivityForResult(intent, TAKE_PHOTO);
            } catch (ActivityNotFoundException e) {
            }
        } else {
            toastComponent.show("请检查内存卡！");
        }
    }

    public void zoomPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪切图片的宽高
        intent.putExtra("outputX", 140);
        intent.putExtra("outputY", 140);
        // return-data asks for the cropped 140x140 bitmap inside the result Intent's extras.
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, PHOTO_ZOOM);
    }

}
