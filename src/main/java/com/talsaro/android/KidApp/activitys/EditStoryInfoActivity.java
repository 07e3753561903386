/*
 * Edits the title and cover image of a fresh recording, picked out by the "uid" extra, with "id"
 * naming files tied to the background music. On open, the stored RecordLog gets a timestamp and
 * the first entry of RecordManager's list is changed to match, so that entry is treated as this
 * record throughout. A cover comes from the camera (0x102) or the photo picker (0x101), then goes
 * through a square crop (0x103) whose output path becomes the image URL. "Next" saves the title
 * and opens the record list. Back asks for confirmation and then deletes the recording's files and
 * its log.
 */
package com.talsaro.android.KidApp.activitys;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.SugrKidApp;
import com.talsaro.android.KidApp.managers.RecordManager;
import com.talsaro.android.KidApp.models.entity.RecordLog;
import com.talsaro.android.KidApp.utils.ConstantUtils;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.Utils;
import com.talsaro.android.KidApp.utils.ViewUtil;
import com.talsaro.android.KidApp.views.dialog.DialogTwoButton;
import com.talsaro.android.KidApp.views.dialog.DialogTwoButton_;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class EditStoryInfoActivity extends BaseFragmentActivity {

    private ImageView activity_edit_story_info_cover_iv;
    private EditText activity_edit_story_info_story_name_et;
    private View activity_edit_story_info_root;

    private String uid;
    /**
     * Music-related file names are built from this value; every deletion that uses it is skipped
     * when it is null.
     */
    private String id;
    private RecordLog recordLog;
    private RecordManager recordManager;

    /**
     * Both URIs are set together just before a crop: imageUri is the source picture and uploadUri
     * the file the crop writes to, which 0x103 later reads.
     */
    Uri imageUri = null;
    Uri uploadUri = null;

    /**
     * The camera output name is the uid plus ".png", so uid "42" gives "42.png" and the crop
     * target "sugrkid42.png".
     */
    private String localTempImageFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = getLayoutInflater().inflate(R.layout.activity_edit_story_info, null, false);
        // The view is scaled before setContentView, so the layout is attached already sized.
        ViewUtil.scaleContentView((ViewGroup) contentView);

        recordManager = RecordManager.getInstance();
        if (getIntent() != null) {
            id = getIntent().getStringExtra("id");
            uid = getIntent().getStringExtra("uid");
            localTempImageFileName = uid + ".png";
            recordLog = RecordLog.getLogByUid(uid);
            if (recordLog != null) {
                // Stamping r_text8 with the current milliseconds saves it to the stored log and
                // also copies it into list entry 0, which must exist or get(0) throws.
                String time = String.valueOf(System.currentTimeMillis());
                recordLog.r_text8 = time;
                recordLog.save();
                recordManager.getRecordLogList().get(0).r_text8 = time;
            }
        }

        setContentView(contentView);
        initUI();

    }

    private void initHeader() {
        View view = findViewById(R.id.fragment_back_header_tp_backicon);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        TextView title = (TextView) findViewById(R.id.fragment_back_header_tp_title);
        title.setText("故事信息");

        TextView rightTextView = (TextView) findViewById(R.id.fragment_back_header_tp_right_tv);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText("下一步");
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only when Utils.judgeString accepts the name is the title saved and the record
                // list opened; this screen is then finished, so back from the list does not return
                // here.
                if (Utils.judgeString(activity_edit_story_info_story_name_et.getText().toString())) {
                    updateTitle(activity_edit_story_info_story_name_et.getText().toString());
                    Intent intent = new Intent(EditStoryInfoActivity.this, MineRecordListActivity_.class);

                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(EditStoryInfoActivity.this, "请填写故事名字", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void initUI() {
        initHeader();

        activity_edit_story_info_cover_iv = (ImageView) findViewById(R.id.activity_edit_story_info_cover_iv);

        activity_edit_story_info_story_name_et = (EditText) findViewById(R.id.activity_edit_story_info_story_name_et);

        activity_edit_story_info_root = findViewById(R.id.activity_edit_story_info_root);
        activity_edit_story_info_root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the touch continue to child views after the keyboard is
                // hidden.
                hideKeyBoard(v);
                return false;
            }
        });
    }

    private void hideKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void pickPhoto(View v) {
        showPictureChoiceDialog();
    }

    /**
     * The first button's handler is empty, so cancelling leaves everything as it was.
     */
    private void back() {
        DialogTwoButton dialog = new DialogTwoButton_();
        Bundle bundle = new Bundle();
        bundle.putString("ARGUMENT_BUTTON1_TEXT", "取消");
        bundle.putString("ARGUMENT_BUTTON2_TEXT", "确定");
        bundle.putString("ARGUMENT_CONTENT_TEXT", "此时退出将放弃本次录音！");
        dialog.setArguments(bundle);
        dialog.setTwoButtonClickListner(new DialogTwoButton.OnTwoButtonClickListner() {
            @Override
            public void button1OnClick() {

            }

            @Override
            public void button2OnClick() {
                // Known file names are removed right away: for uid u these are u+"pcm.pcm",
                // u+"wav.wav" and u+".mp3", and for a non-null id, id+"bgm.pcm" and id+"bgm.wav".
                File fileRecord = new File(ConstantUtils.RECORD_PATH + File.separator + uid + "pcm.pcm");
                if (fileRecord.exists()) {
                    fileRecord.delete();
                }
                File fileRecordWav = new File(ConstantUtils.RECORD_PATH + File.separator + uid + "wav.wav");
                if (fileRecordWav.exists()) {
                    fileRecordWav.delete();
                }
                File fileRecordMp3 = new File(ConstantUtils.RECORD_PATH + File.separator + uid + ".mp3");
                if (fileRecordMp3.exists()) {
                    fileRecordMp3.delete();
                }

                if (id != null) {
                    File fileBgm = new File(ConstantUtils.RECORD_PATH + File.separator + id + "bgm.pcm");
                    if (fileBgm.exists()) {
                        fileBgm.delete();
                    }
                }

                if (id != null) {
                    File fileBgmWav = new File(ConstantUtils.RECORD_PATH + File.separator + id + "bgm.wav");
                    if (fileBgmWav.exists()) {
                        fileBgmWav.delete();
                    }
                }

                // A background sweep then deletes every file in RECORD_PATH whose name contains
                // the uid or the id, catching other variants; it runs while the activity finishes.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File dir = new File(ConstantUtils.RECORD_PATH);
                        File[] files = dir.listFiles();
                        for (int i = 0; i < files.length; i++) {
                            if ((uid != null && files[i].getName().contains(uid)) || (id != null && files[i].getName().contains(id))) {
                                files[i].delete();
                            }
                        }
                    }
                }).start();

                // The log row goes last, then retRecordList is called on the SDK helper before the
                // screen closes.
                RecordLog.deleteLogByUid(uid);
                SugrKidApp.sugrSDKHelper.retRecordList();
                finish();
                overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_slow);
            }
        });
        dialog.show(getFragmentManager(), EditStoryInfoActivity.class.getSimpleName());
    }

    private void updateTitle(String title) {
        // Title and image URL follow the same pattern as the timestamp: set on list entry 0 in
        // memory and written to the stored log by uid.
        recordManager.getRecordLogList().get(0).r_text1 = title;
        RecordLog.updateTitle(uid, title);
    }

    private void updateImageUrl(String imageurl) {
        recordManager.getRecordLogList().get(0).r_text2 = imageurl;
        RecordLog.updateImageUrl(uid, imageurl);
    }

    public void showPictureChoiceDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // The custom layout is set after show() because an AlertDialog installs its own layout the
        // first time it is shown, which would replace one set earlier.
        alertDialog.show();
        alertDialog.getWindow().setContentView(R.layout.dialog_photo_picker_select);
        ViewUtil.scaleContentView((ViewGroup) alertDialog.getWindow().getDecorView());
        alertDialog.getWindow().findViewById(R.id.dialog_photo_picker_select_button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
                alertDialog.dismiss();
            }
        });

        alertDialog.getWindow().findViewById(R.id.dialog_photo_picker_select_button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoto();
                alertDialog.dismiss();
            }
        });
    }

    private void pickPhoto() {
        Intent i = new Intent(this, PhotoPickerActivity.class);
        i.putExtra("is_show_camera", false);
        i.putExtra("select_mode", 0);
        // The picker is opened without a camera entry, with select_mode 0; its result arrives as
        // request 0x101.
        startActivityForResult(i, 0x101);
    }

    private void takePhoto() {
        // Nothing happens unless external storage is mounted, and a missing camera app is caught
        // and ignored.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                File filePath = ConstantUtils.FILE_PIC_SCREENSHOT;
                if (!filePath.exists()) {
                    filePath.mkdirs();
                }
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

                File f = new File(filePath, localTempImageFileName);
                // Any older file is deleted first, so when 0x102 returns, the file exists only if
                // the camera just wrote it; a cancelled capture therefore never reaches the crop.
                if (f.exists()) {
                    f.delete();
                }

                Uri u = Uri.fromFile(f);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                startActivityForResult(intent, 0x102);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    /**
     * Requests a 1:1 crop scaled to 300x300 and written to uploadUri, so that field must be set
     * before this is called.
     */
    public void zoomPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uploadUri);
        intent.putExtra("scale", true);
        // return-data false makes the crop write into uploadUri instead of returning the bitmap in
        // the result intent.
        intent.putExtra("return-data", false);
        try {
            startActivityForResult(intent, 0x103);
        } catch (ActivityNotFoundException e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera result is judged by whether the file exists, not by resultCode; the crop
        // target is created empty next to the photo.
        if (0x102 == requestCode) {
            File imageFile = new File(ConstantUtils.FILE_PIC_SCREENSHOT, localTempImageFileName);
            File file = new File(ConstantUtils.FILE_PIC_SCREENSHOT, "sugrkid" + localTempImageFileName);
            if (imageFile.exists()) {
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                imageUri = Uri.fromFile(imageFile);
                uploadUri = Uri.fromFile(file);

                zoomPhoto(imageUri);
            }
        } else if (0x101 == requestCode) {
            LogUtil.e("pick photo");
            if (resultCode == RESULT_OK) {
                // The picker returns a list of paths and only the first is used.
                ArrayList<String> photos = data.getStringArrayListExtra("picker_result");
                LogUtil.e(photos.toString());
                String path = photos.get(0);
                File f = new File(path);
                // The crop target sits beside the picked file, with the extension cut off at the
                // last dot and "sugrkid.png" appended: "/sdcard/DCIM/a.jpg" becomes
                // "/sdcard/DCIM/asugrkid.png".
                int index = path.lastIndexOf(".");
                LogUtil.e("index -------" + index);
                String temp = path.substring(0, index);
                LogUtil.e("temp String----------" + temp);
                String newFileName = temp + "sugrkid" + ".png";
                File file = new File(newFileName);
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                imageUri = Uri.fromFile(f);
                uploadUri = Uri.fromFile(file);
                zoomPhoto(imageUri);
            }
        } else if (0x103 == requestCode) {
            // uploadUri was set by whichever of the two branches above started the crop.
            LogUtil.e("Uri path ----" + uploadUri.getPath());
            if (resultCode == RESULT_OK) {
                findViewById(R.id.activity_edit_story_info_icon_upload_ll).setVisibility(View.GONE);
                activity_edit_story_info_cover_iv.setImageBitmap(BitmapFactory.decodeFile(uploadUri.getPath()));
                // On success the upload hint is hidden, the cropped file is decoded into the cover
                // view, and its local path is stored as the image URL.
                updateImageUrl(uploadUri.getPath());
            } else {
                LogUtil.e("RESULT_CANCLE");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the confirmation dialog instead of the default handling; returning false
        // without calling super means back alone does not close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
