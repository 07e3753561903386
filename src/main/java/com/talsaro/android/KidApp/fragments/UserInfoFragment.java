/*
 * Shows the child profile (name, birth date, gender, avatar) from SugrKidApp.sugrSDKHelper and
 * lets the user edit each field, pushing changes to the server. Birth date and gender edits go
 * through syncUserInfo, which posts nickName, gender and birthDay together, so these fields carry
 * the current profile between edits. A new avatar takes this path: the choice dialog, then camera
 * or gallery, then a system crop into uploadUri, then uploadUserPhoto. That method fetches an
 * upload token, uploads the file with QiniuUpload, stores the returned avatar URL and then calls
 * syncUserInfo. The nickname goes through a separate editor activity and request, and logout
 * clears local log tables and preferences once the server confirms.
 */
package com.talsaro.android.KidApp.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.SugrKidApp;
import com.talsaro.android.KidApp.activitys.EditUserInfoActivity_;
import com.talsaro.android.KidApp.activitys.PhotoPickerActivity;
import com.talsaro.android.KidApp.component.ToastComponent_;
import com.talsaro.android.KidApp.managers.RequestManager;
import com.talsaro.android.KidApp.models.QiniuToken;
import com.talsaro.android.KidApp.models.entity.FavoriteLog;
import com.talsaro.android.KidApp.models.entity.MusicLog;
import com.talsaro.android.KidApp.models.entity.RecordLog;
import com.talsaro.android.KidApp.models.entity.StoryLog;
import com.talsaro.android.KidApp.network.SendUrl;
import com.talsaro.android.KidApp.utils.ConstantUtils;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.QiniuUpload;
import com.talsaro.android.KidApp.utils.SharedMethodUtils;
import com.talsaro.android.KidApp.utils.Utils;
import com.talsaro.android.KidApp.utils.ViewUtil;
import com.talsaro.android.KidApp.views.dialog.DialogTwoButton;
import com.talsaro.android.KidApp.views.dialog.DialogTwoButton_;
import com.talsaro.android.KidApp.views.dialog.LoginRegisterDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
@EFragment(R.layout.fragment_userinfo)
public class UserInfoFragment extends Fragment{

    @ViewById(R.id.fragment_back_header_title)
    TextView fragment_back_header_title;

    @ViewById(R.id.fragment_userinfo_cover)
    SimpleDraweeView fragment_userinfo_cover;

    @ViewById(R.id.fragment_userinfo_name)
    TextView fragment_userinfo_name;

    @ViewById(R.id.fragment_userinfo_child_birth_tv)
    TextView fragment_userinfo_child_birth_tv;

    @ViewById(R.id.fragment_userinfo_child_gender_tv)
    TextView fragment_userinfo_child_gender_tv;

    /**
     * These hold the current profile values; syncUserInfo sends nickName, gender and birthDay in
     * one request, so an edit to one field resends the others as loaded in initUserInfoFragment or
     * set by earlier edits.
     */
    private String birthDay = "";
    private String gender = "请选择";
    private String photoPath = "";
    private String nickName = "";

    /**
     * Progress dialog shared by the sync and logout flows; each time it is shown it is replaced by
     * a new instance, so dismiss acts on the most recent one.
     */
    private LoginRegisterDialog loginRegisterDialog;

    /**
     * These codes tell syncUserInfo which view to refresh after a successful post; they are only
     * compared for equality.
     */
    public final int TYPE_NAME = 11;
    public final int TYPE_BIRTH = 14;
    public final int TYPE_GENDER = 12;
    public final int TYPE_PHOTO = 13;

    /**
     * Name of the camera output inside ConstantUtils.FILE_PIC_SCREENSHOT; the TAKE_PHOTO branch
     * looks for the same name and derives the crop target by prefixing "sugrkid".
     */
    String localTempImageFileName = "cover.jpg";

    public final String USER_PHOTO_FILE_NAME = "user_photo_head";

    CharSequence[] items = { "拍照", "从相册中选择" }; 

    /**
     * Set in onActivityResult before zoomPhoto runs: imageUri is the crop source, and uploadUri is
     * both the crop output and the file later uploaded, so zoomPhoto depends on uploadUri already
     * being assigned.
     */
    Uri imageUri = null;

    Uri uploadUri = null;

    /**
     * Runs once the annotated views are bound and fills each one from the helper; a value that
     * fails Utils.judgeString leaves that view with its layout default.
     */
    @AfterViews
    public void initUserInfoFragment() {
	fragment_back_header_title.setText("个人信息");
	
	// The birth date is stored as a UTC string and shown as local yyyy-MM-dd; the text color
	// changes only when a value exists.
	birthDay = SugrKidApp.sugrSDKHelper.getUserChildeBirthDay();
	if(Utils.judgeString(birthDay)){
	    fragment_userinfo_child_birth_tv.setText(Utils.utctimeTolocaltime(birthDay, "yyyy-MM-dd"));
	    fragment_userinfo_child_birth_tv.setTextColor(getResources().getColor(R.color.slidemenu_text_color));
	}
	gender = SugrKidApp.sugrSDKHelper.getUserChildGender();
	if(Utils.judgeString(gender)){
	    // Only "male" and "female" change the label; any other non-empty value leaves the layout
	    // text in place.
	    if (gender.equals("male")) {
		fragment_userinfo_child_gender_tv.setText("男");
		fragment_userinfo_child_gender_tv.setTextColor(getResources().getColor(R.color.slidemenu_text_color));
	    } else if (gender.equals("female")) {
		fragment_userinfo_child_gender_tv.setText("女");
		fragment_userinfo_child_gender_tv.setTextColor(getResources().getColor(R.color.slidemenu_text_color));
	    }
	}
	
	// The default icon is set first so it remains when no picture is stored. A path that exists on
	// disk is loaded as a file URI; anything else, such as the URL saved after an upload, is
	// parsed as a URI.
	fragment_userinfo_cover.setImageResource(R.mipmap.login_icon);
	photoPath = SugrKidApp.sugrSDKHelper.getUserPicture();
	if(Utils.judgeString(photoPath)){
	    File file = new File(photoPath);
	    if (file.exists()) {
		fragment_userinfo_cover.setImageURI(Uri.fromFile(file));
	    } else {
		fragment_userinfo_cover.setImageURI(Uri.parse(photoPath));
	    }
	}
	
	nickName = SugrKidApp.sugrSDKHelper.getUserName();
	String mobile = SugrKidApp.sugrSDKHelper.getUserMobile();
	// Falls back to the mobile number, which is also stored in nickName so a later syncUserInfo
	// sends it as the name.
	if(Utils.judgeString(nickName)) {
	    fragment_userinfo_name.setText(nickName);
	} else if(Utils.judgeString(mobile)){
	    nickName = mobile;
	    fragment_userinfo_name.setText(mobile);
	}

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	// The inflated layout is scaled through ViewUtil.scaleContentView before it is returned.
	View view = inflater.inflate(R.layout.fragment_userinfo, container, false);
	ViewUtil.scaleContentView((ViewGroup) view);
	return view;
    }

    @Click(R.id.fragment_back_header_backicon)
    public void fragment_back_header_backicon() {
	// Closes the host activity; overridePendingTransition comes after finish so the slide
	// animation applies to this exit.
	getActivity().finish();
	getActivity().overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_slow);
    }
    
    
    @Click(R.id.fragment_userinfo_cover_ll)
    public void fragment_userinfo_cover_ll() {
	showPictureChoiceDialog();
    }
    
    @Click(R.id.fragment_userinfo_child_gender_ll)
    public void fragment_userinfo_child_gender_ll() {
	showGenderSelectDialog();
    }
    
    @Click(R.id.fragment_userinfo_child)
    public void fragment_userinfo_child() {
	// Opens the nickname editor; its answer returns as request 1000 with the "NickName" extra.
	Intent intent = new Intent(getActivity(), EditUserInfoActivity_.class);
	intent.setAction("com.talsaro.android.KidApp.activitys.ACTION_EDIT_NICK_NAME");
	startActivityForResult(intent, 1000);
	getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }
    
    @Click(R.id.fragment_userinfo_child_birth_ll)
    public void fragment_userinfo_child_birth_ll() {
	// The picker opens on today's date, and setMaxDate below stops a future birth date from being
	// picked.
	final Calendar mTime = Calendar.getInstance();
	int mYear = mTime.get(Calendar.YEAR); // 获取当前年份
	int mMonth = mTime.get(Calendar.MONTH);// 获取当前月份
	int mDay = mTime.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码

	DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
		DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {

		    @Override
		    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// monthOfYear is zero-based, so 1 is added; parts are joined without zero padding and
			// converted to a UTC string with the yyyy-MM-dd pattern. The sync runs only when
			// Utils.isFastClick does not flag the call.
			birthDay = Utils.localtimeToUTCtime(
				year + "-" + (monthOfYear + 1) + "-" + dayOfMonth, "yyyy-MM-dd");
			LogUtil.d("alien-utctime:" + birthDay);
			if (!Utils.isFastClick(100)) syncUserInfo(TYPE_BIRTH);
		    }
		}, mYear, mMonth, mDay);
	Date date = new Date();
	datePickerDialog.getDatePicker().setMaxDate(date.getTime());
	datePickerDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Request codes: TAKE_PHOTO is the camera capture, PICK_PHOTO the gallery picker, PHOTO_ZOOM
	// the crop and 1000 the nickname editor. Both photo paths end in a crop (PHOTO_ZOOM), and only
	// the crop result gets uploaded.
	if (ConstantUtils.TAKE_PHOTO == requestCode) {
	    // This branch does not check resultCode; it relies on the temp file existing. The crop
	    // target sits in the same folder, so cover.jpg gives sugrkidcover.jpg, created beforehand;
	    // a creation failure is only printed.
	    File tempImageFile = new File(ConstantUtils.FILE_PIC_SCREENSHOT, localTempImageFileName);
	    File uploadFile = new File(ConstantUtils.FILE_PIC_SCREENSHOT, "sugrkid"+localTempImageFileName);
	    if (!uploadFile.exists()) {
		try {
		    uploadFile.createNewFile();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	    if (tempImageFile.exists()) {
		imageUri = Uri.fromFile(tempImageFile);
		uploadUri = Uri.fromFile(uploadFile);
		zoomPhoto(imageUri);
	    }
	} else if (ConstantUtils.PICK_PHOTO == requestCode) {
	    LogUtil.e("pick photo");
	    if (resultCode == Activity.RESULT_OK) {
		ArrayList<String> result = data.getStringArrayListExtra("picker_result");
		LogUtil.e(result.toString());
		// Only the first picked path is used. The crop target replaces everything from the last
		// dot with "sugrkid.png", so /a/b/pic.jpg gives /a/b/picsugrkid.png next to the original.
		String path = result.get(0);
		File pickedFile = new File(path);
		int index = path.lastIndexOf(".");
		LogUtil.e("index -------" + index);
		String tempString = path.substring(0, index);
		LogUtil.e("temp String----------" + tempString);
		tempString = tempString + "sugrkid.png";
		LogUtil.e("temp String----------" + tempString);
		File newFile = new File(tempString);
		if (!newFile.exists()) {
		    try {
			newFile.createNewFile();
		    } catch (IOException e) {
			e.printStackTrace();
		    }
		}
		imageUri = Uri.fromFile(pickedFile);
		uploadUri = Uri.fromFile(newFile);
		zoomPhoto(imageUri);
	    }
	} else if (ConstantUtils.PHOTO_ZOOM == requestCode) {
	    if (resultCode == Activity.RESULT_OK) {
		LogUtil.e("Uri path ----" + imageUri.getPath());
		// The crop wrote its output to uploadUri through the "output" extra, so that file is the
		// one uploaded.
		uploadUserPhoto(uploadUri.getPath());
	    }
	} else if (requestCode == 1000 && data != null) {
	    nickName = data.getStringExtra("NickName");
	    if (nickName != null && !nickName.equals("")) {
		LogUtil.d("alien-syncUserInfo---22");
		// The nickname is posted on its own; the helper and the label update only when response[0]
		// contains "true" and the fragment is still attached, and the update is posted to the UI
		// thread.
		RequestManager requestManager = new RequestManager();
		requestManager.sPostUserName(nickName,new SendUrl.HttpCallBackWithCookie() {

		    @Override
		    public void onFailure(String e) {

		    }

		    @Override
		    public void onCookie(String cookie) {

		    }

		    @Override
		    public void onSuccess(String[] response) {
			if(response[0].contains("true") && getActivity() != null) 
			    getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
				    SugrKidApp.sugrSDKHelper.setUserName(nickName);
				    fragment_userinfo_name.setText(nickName);
				}
			    });
		    }
		});
	    }
	}
    }

    /**
     * Posts to the UI thread and does nothing if the fragment is detached. true shows a new dialog
     * with the synchronize text on the activity's support fragment manager; false dismisses the
     * current one.
     */
    private void showSyncInfoDialog(final boolean isShow) {
	if (getActivity() != null)
	    getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
			    if (isShow == true) {
				if (loginRegisterDialog != null) {
				    // A resumed old dialog gets onDestroy called directly before a new instance
				    // takes its place.
				    if (loginRegisterDialog.isResumed()) {
					loginRegisterDialog.onDestroy();
					loginRegisterDialog = new LoginRegisterDialog();
				    } else {
					loginRegisterDialog = new LoginRegisterDialog();
				    }
				} else {
				    loginRegisterDialog = new LoginRegisterDialog();
				}
				Bundle bundle = new Bundle();
				bundle.putString("text", getResources().getString(R.string.synchronize));
				loginRegisterDialog.setArguments(bundle);
				loginRegisterDialog.show(getActivity().getSupportFragmentManager(),
					"UserInfoFragment");
			    } else {
				loginRegisterDialog.dismiss();
			    }

			}
		    });

    }

    /**
     * Two steps: sUploadUserPhotoTokenKey returns JSON parsed with fastjson into QiniuToken, and
     * its key and token then drive formUpload of the same file, with the result id sent as the
     * x:author parameter.
     */
    private void uploadUserPhoto(String uri) {
	showSyncInfoDialog(true);
	RequestManager requestManager = new RequestManager();
	requestManager.sUploadUserPhotoTokenKey(uri, new SendUrl.HttpCallBack() {
	    
	    @Override
	    public void onSuccess(String response) {
		LogUtil.d("alien-qiniu upload:" + response);
		if( getActivity() != null && response != null ) {
		    QiniuToken qiniuToken = JSON.parseObject(response, QiniuToken.class);
		  if(qiniuToken != null) {
		      HashMap<String, String> params = new HashMap<String, String>();
		      params.put("x:author", qiniuToken.getResult().get_id());
		     QiniuUpload qiniuUpload = new QiniuUpload();
		     qiniuUpload.setiQiniuListener(new QiniuUpload.IQiniu() {
			
			@Override
			public void progress(int progress) {
			    LogUtil.d("alien-qiniu:progress  " + progress);
			}
			
			@Override
			public void complete(JSONObject jsonObject) {
			    // The avatar URL is read from result.profile.avatar.url. If that path is missing,
			    // the exception is printed and photoPath keeps its previous value, but
			    // syncUserInfo still runs.
			    showSyncInfoDialog(false);
			    LogUtil.d("alien-qiniu:complete  " + jsonObject.toString());
			    try {
				photoPath = jsonObject.getJSONObject("result").getJSONObject("profile").getJSONObject("avatar").getString("url");
				LogUtil.d("alien-qiniu url:" + photoPath);
				SugrKidApp.sugrSDKHelper.setUserPicture(photoPath);
			    } catch (JSONException e) {
				e.printStackTrace();
			    }
			    syncUserInfo(TYPE_PHOTO);
			    
			}
		    });
		    qiniuUpload.formUpload(uri, qiniuToken.getResult().getKey(), qiniuToken.getResult().getToken(), params);
		  }
		}
	    }
	    
	    @Override
	    public void onFailure(String e) {
		showSyncInfoDialog(false);
	    }
	});
    }

    /**
     * Posts nickName, gender and birthDay in one request and shows the progress dialog until it
     * returns. On failure a toast is shown. On success the helper stores birth date, picture and
     * gender before only the view chosen by type is refreshed.
     */
    private void syncUserInfo(final int type) {
	RequestManager requestManager = new RequestManager();
	LogUtil.d("alien-syncUserInfo");
	showSyncInfoDialog(true);
	requestManager.sPostChildInfo(nickName,gender, birthDay, new SendUrl.HttpCallBackWithCookie() {

	    @Override
	    public void onFailure(String e) {
		LogUtil.d("alien-post:syncUserInfo onFailure:" + e.toString());
		showSyncInfoDialog(false);
		getActivity().runOnUiThread(new Runnable() {

		    @Override
		    public void run() {
			ToastComponent_.getInstance_(getActivity()).show("同步失败");
		    }
		});
	    }

	    @Override
	    public void onCookie(String cookie) {
	    }

	    @Override
	    public void onSuccess(String[] response) {
		LogUtil.d("alien-post:syncUserInfo onSuccess:" + response[0]);
		showSyncInfoDialog(false);
		SugrKidApp.sugrSDKHelper.setUserChildBirthDay(birthDay);
		SugrKidApp.sugrSDKHelper.setUserPicture(photoPath);
		SugrKidApp.sugrSDKHelper.setUserChildGender(gender);
		if (getActivity() != null) {
		    getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
	
			    // Birth date and gender fall back to the placeholder text in red when their value
			    // is empty; for gender, a value other than male or female leaves the label
			    // unchanged.
			    if (type == TYPE_NAME) {
				fragment_userinfo_name.setText(nickName);
			    } else if (type == TYPE_PHOTO) {
				fragment_userinfo_cover.setImageURI(Uri.parse(photoPath));
			    } else if (type == TYPE_BIRTH) {
				if(Utils.judgeString(birthDay)){
				    fragment_userinfo_child_birth_tv.setText(Utils.utctimeTolocaltime(birthDay, "yyyy-MM-dd"));
				    fragment_userinfo_child_birth_tv.setTextColor(getResources().getColor(R.color.slidemenu_text_color));
				} else {
				    fragment_userinfo_child_birth_tv.setText("请选择");
				    fragment_userinfo_child_birth_tv.setTextColor(Color.parseColor("#ef4444"));
				}
			    } else if (type == TYPE_GENDER) {
				if(Utils.judgeString(gender)){
				    if (gender.equals("male")) {
					fragment_userinfo_child_gender_tv.setText("男");
					fragment_userinfo_child_gender_tv.setTextColor(getResources().getColor(R.color.slidemenu_text_color));
				    } else if (gender.equals("female")) {
					fragment_userinfo_child_gender_tv.setText("女");
					fragment_userinfo_child_gender_tv.setTextColor(getResources().getColor(R.color.slidemenu_text_color));
				    }
				} else{
				    fragment_userinfo_child_gender_tv.setText("请选择");
				    fragment_userinfo_child_gender_tv.setTextColor(Color.parseColor("#ef4444"));
				}
				
			    }
			}
		    });
		    // Broadcast after the refresh is posted, so other components listening for this action
		    // can reload the profile.
		    Intent intent = new Intent();
		    intent.setAction("com.talsaro.android.login_updata_main");
		    getActivity().sendBroadcast(intent);
		}
	    }
	});
    }

    public void showPictureChoiceDialog() {
	// The content view is replaced after show(), because the AlertDialog installs its own layout
	// when first shown and would otherwise overwrite it.
	final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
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
    
    public void showGenderSelectDialog() {
	// The current gender is highlighted in the dialog; picking an option calls setChildGender,
	// which syncs immediately.
	final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
	alertDialog.show();
	alertDialog.getWindow().setContentView(R.layout.dialog_photo_gender_picker_select);
	if (Utils.judgeString(gender)) {
	    if (gender.equals("male")) {
		((ImageView)alertDialog.getWindow().findViewById(R.id.dialog_gender_picker_select_button1_iv)).setImageResource(R.mipmap.dialog_gender_select_boy_selected);
		((TextView)alertDialog.getWindow().findViewById(R.id.dialog_gender_picker_select_button1_tv)).setTextColor(getResources().getColor(R.color.main_green));
	    } else if (gender.equals("female")) {
		((ImageView)alertDialog.getWindow().findViewById(R.id.dialog_gender_picker_select_button2_iv)).setImageResource(R.mipmap.dialog_gender_select_girl_selected);
		((TextView)alertDialog.getWindow().findViewById(R.id.dialog_gender_picker_select_button2_tv)).setTextColor(getResources().getColor(R.color.main_green));
	    }
	}
	ViewUtil.scaleContentView((ViewGroup) alertDialog.getWindow().getDecorView());
	alertDialog.getWindow().findViewById(R.id.dialog_gender_picker_select_button1).setOnClickListener(new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		setChildGender("male");
		alertDialog.dismiss();
	    }
	});
	alertDialog.getWindow().findViewById(R.id.dialog_gender_picker_select_button2).setOnClickListener(new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		setChildGender("female");
		alertDialog.dismiss();
	    }
	});
    }
    
    private void setChildGender(String gender){
	// The field is assigned before syncUserInfo because the request reads this.gender, not the
	// parameter.
	this.gender = gender;
	syncUserInfo(TYPE_GENDER);
	LogUtil.d("alien-syncUserInfo---33");
    }

    private void pickPhoto() {
	Intent intent = new Intent(getActivity(), PhotoPickerActivity.class);
	intent.putExtra("is_show_camera", false);
	// Opens the gallery picker without its camera entry. The result comes back as request
	// PICK_PHOTO under "picker_result".
	intent.putExtra("select_mode", 0);
	startActivityForResult(intent, ConstantUtils.PICK_PHOTO);
    }

    private void takePhoto() {
	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

	    try {
		// 照片的存储目录
		File filePath = ConstantUtils.FILE_PIC_SCREENSHOT;
		if (!filePath.exists()) {
		    filePath.mkdirs();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File imageFile = new File(filePath, localTempImageFileName);
		// The old capture is removed first, so the existence check for request TAKE_PHOTO only
		// sees a file written by this capture.
		if (imageFile.exists()) {
		    imageFile.delete();
		}
		Uri outputUri = Uri.fromFile(imageFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		startActivityForResult(intent, ConstantUtils.TAKE_PHOTO);
	    } catch (ActivityNotFoundException e) {
		// 没有可用的相机应用
	    }
	}
    }
    
    public void zoomPhoto(Uri uri) {
	// Asks the system crop activity for a 1:1 crop scaled to 140 by 140 and written to uploadUri;
	// return-data is false, so the image comes back as that file rather than in the result extras.
	// The result returns as PHOTO_ZOOM.
	Intent intent = new Intent("com.android.camera.action.CROP");
	intent.setDataAndType(uri, "image/*");
	intent.putExtra("crop", "true");
	intent.putExtra("aspectX", 1);
	intent.putExtra("aspectY", 1);
	
	LogUtil.e("aaa:" + fragment_userinfo_cover.getHeight() + "," + fragment_userinfo_cover.getWidth());
	intent.putExtra("outputX", 140);
	intent.putExtra("outputY", 140);
	intent.putExtra("output",uploadUri );
	intent.putExtra("scale", true);
	intent.putExtra("return-data", false); 
	startActivityForResult(intent, ConstantUtils.PHOTO_ZOOM);
    }
    
    /**
     * Same replacement logic as showSyncInfoDialog, but with the logging-out text on the child
     * fragment manager and called directly rather than posted to the UI thread.
     */
    private void showLogoutDialog() {
	if (loginRegisterDialog != null) {
	    if (loginRegisterDialog.isResumed()) {
		loginRegisterDialog.onDestroy();
		loginRegisterDialog = new LoginRegisterDialog();
	    } else {
		loginRegisterDialog = new LoginRegisterDialog();
	    }
	} else {
	    loginRegisterDialog = new LoginRegisterDialog();
	}
	Bundle bundle = new Bundle();
	bundle.putString("text", getResources().getString(R.string.logoutting));
	loginRegisterDialog.setArguments(bundle);
	loginRegisterDialog.show(getChildFragmentManager(), "UserInfoFragment");
    }
    
    @Click(R.id.fragment_userinfo_logout)
    public void fragment_userinfo_logout() {
	// button1 runs logOut and button2 dismisses; the dialog is shown on the activity's framework
	// FragmentManager.
	final DialogTwoButton dialogTwoButton = showDialog(getString(R.string.dialog_exit_recored_alert), "确定", "取消");
	dialogTwoButton.setTwoButtonClickListner(new DialogTwoButton.OnTwoButtonClickListner() {

		    @Override
		    public void button1OnClick() {
			logOut();
		    }

		    @Override
		    public void button2OnClick() {
			dialogTwoButton.dismiss();
		    }
		}).show(getActivity().getFragmentManager(), null);

    }
    
    /**
     * Only builds the dialog with its three texts as arguments; the caller attaches the listener
     * and then shows it.
     */
    private DialogTwoButton showDialog(String text, String button1Text, String button2Text) {
	DialogTwoButton dialogTwoButton = new DialogTwoButton_();
	Bundle bundle = new Bundle();
	bundle.putString("ARGUMENT_BUTTON1_TEXT", button1Text);
	bundle.putString("ARGUMENT_BUTTON2_TEXT", button2Text);
	bundle.putString("ARGUMENT_CONTENT_TEXT", text);
	dialogTwoButton.setArguments(bundle);
	return dialogTwoButton;
    }
    
    private void logOut() {
	showLogoutDialog();
	RequestManager requestManager = new RequestManager();
	requestManager.sLogout(new SendUrl.HttpCallBack() {
	    
	    @Override
	    public void onSuccess(String response) {
		LogUtil.d("alien-logout:" + response);
		// Local data is cleared only when the server confirms the logout. On failure the user
		// stays logged in and the progress dialog closes.
		if(response.contains("true")){
		    // The four local deletes run in one ActiveAndroid transaction so they commit together,
		    // and endTransaction sits in finally so the transaction is closed even if a delete
		    // throws.
		    ActiveAndroid.beginTransaction();
		    try {
			StoryLog.deleteAll();
			FavoriteLog.deleteAll();
			MusicLog.deleteMainSongsLog(3);
			RecordLog.deleteLogFromServer();
			ActiveAndroid.setTransactionSuccessful();
		    } finally {
			ActiveAndroid.endTransaction();
		    }
		    
		    // After the tables, the "userinfo" preferences and the cookie are cleared, and two
		    // broadcasts go out before the activity closes with the back animation.
		    SharedMethodUtils sharedMethodUtils = new SharedMethodUtils();
		    sharedMethodUtils.clearSharedValue(getActivity(), "userinfo");
		    SugrKidApp.sugrSDKHelper.setCookie(null);
		    getActivity().sendBroadcast(new Intent("com.talsaro.logout"));
		    Intent intent = new Intent();
		    intent.setAction("com.talsaro.android.login_updata_main");
		    getActivity().sendBroadcast(intent);
		    loginRegisterDialog.dismiss();
		    getActivity().finish();
		    getActivity().overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_slow);
		} else {
		    loginRegisterDialog.dismiss();
		}
	    }
	    
	    @Override
	    public void onFailure(String e) {
		loginRegisterDialog.dismiss();
	    }
	});
    }
}
