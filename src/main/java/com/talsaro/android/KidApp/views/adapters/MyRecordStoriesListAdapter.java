/*
 * Binds a list of RecordLog entries to list rows, kept sorted by the r_text8 string in descending
 * order, and drives each row's widgets and actions from its r_status value. getView fills a
 * recycled ViewHolder and attaches three click handlers. The expand handler toggles the single
 * expanded row, reopens recording, or starts a share upload. The delete handler asks the server to
 * delete and then removes the local entry. The share handler opens the share board. A share upload
 * may first send the picture through uploadPic, whose completion calls uploadRecordFile with the
 * picture's object id; uploadRecordFile then sends the r_record file and, once done, sets status 2
 * and opens the share board.
 */
package com.talsaro.android.KidApp.views.adapters;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.SugrKidApp;
import com.talsaro.android.KidApp.activitys.LoginActivity_;
import com.talsaro.android.KidApp.activitys.MainRecordActivity_;
import com.talsaro.android.KidApp.managers.RecordManager;
import com.talsaro.android.KidApp.managers.RequestManager;
import com.talsaro.android.KidApp.managers.ShareManager;
import com.talsaro.android.KidApp.models.QiniuToken;
import com.talsaro.android.KidApp.models.entity.RecordLog;
import com.talsaro.android.KidApp.network.SendUrl;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.QiniuUpload;
import com.talsaro.android.KidApp.utils.ViewUtil;
import com.talsaro.android.KidApp.views.dialog.WatingDialog;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for the user's own recordings; it reads and writes the RecordLog objects in the list it
 * was given, and through RecordManager it also changes the shared record list and upload map.
 */
public class MyRecordStoriesListAdapter extends BaseAdapter {

    /**
     * 展开标志
     */
    private int expandPosition = -1;
    /**
     * 上下文
     */
    private FragmentActivity context;

    /**
     * 我的录音数据源
     */
    private List<RecordLog> lists;

    /**
     * Created on the first share upload from the expand handler and reused afterwards;
     * uploadRecordFile and uploadPic call it directly, so they rely on that handler having set it
     * first.
     */
    private RequestManager requestManager;

    /**
     * Formats epoch-millisecond values, stored as strings in r_text8, as "yyyy-MM-dd HH:mm" in the
     * device time zone, both for the row's time label and for the x:createdAt upload field.
     */
    private SimpleDateFormat createdAtFormat;

    /**
     * Stores the caller's list itself rather than a copy, so the in-place sort below reorders the
     * caller's list as well.
     */
    public MyRecordStoriesListAdapter(FragmentActivity context, List<RecordLog> lists) {
        this.context = context;
        this.lists = lists;
        createdAtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        createdAtFormat.setTimeZone(TimeZone.getDefault());
        sortList();
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so after a resort the same id can belong to a different
        // record.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // On first use the row is inflated and its child views are cached in a ViewHolder stored
        // as the view's tag; recycled rows reuse that holder.
        if (convertView == null) {
            holder = new ViewHolder();

            // Passing the parent with attachToRoot false lets the parent's layout params apply
            // without adding the row; the cast below requires the layout's root to be a
            // LinearLayout.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_myrecord_story, parent, false);
            ViewUtil.scaleContentView((LinearLayout) convertView);
            holder.index = (TextView) convertView.findViewById(R.id.item_myrecord_story_index);
            holder.title = (TextView) convertView.findViewById(R.id.item_myrecord_story_title);
            holder.expand_root = (LinearLayout) convertView.findViewById(R.id.item_myrecord_story_expand_root);
            holder.expand_icon_root = (LinearLayout) convertView.findViewById(R.id.item_myrecord_story_expand_icon_root);
            holder.delete_icon = (LinearLayout) convertView.findViewById(R.id.item_myrecord_story_delete);
            holder.share_icon = (LinearLayout) convertView.findViewById(R.id.item_myrecord_story_share);
            holder.item_myrecord_story_share_tv = (TextView) convertView.findViewById(R.id.item_myrecord_story_share_tv);
            holder.item_myrecord_story_pb = (ProgressBar) convertView.findViewById(R.id.item_myrecord_story_pb);
            holder.item_myrecord_story_share_pb = (ProgressBar) convertView.findViewById(R.id.item_myrecord_story_share_pb);
            holder.item_myrecord_story_share_pb_ll = (LinearLayout) convertView.findViewById(R.id.item_myrecord_story_share_pb_ll);
            holder.item_myrecord_status_tv = (TextView) convertView.findViewById(R.id.item_myrecord_status_tv);
            holder.item_myrecord_story_expand_icon = (ImageView) convertView.findViewById(R.id.item_myrecord_story_expand_icon);
            holder.last_modified_time = (TextView) convertView.findViewById(R.id.item_myrecord_story_last_modified_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The index is 1-based: at position 0, the int addition 0 + 1 runs first and then "." is
        // appended, giving "1.".
        holder.index.setText(position + 1 + ".");
        holder.title.setText(lists.get(position).r_text1);
        // r_text8 holds epoch milliseconds as text; null or empty shows a blank label, and any
        // other value is parsed with Long.parseLong and formatted.
        if (lists.get(position).r_text8 == null || lists.get(position).r_text8.equals("")) {
            holder.last_modified_time.setText("");
        } else {
            holder.last_modified_time.setText(createdAtFormat.format(Long.parseLong(lists.get(position).r_text8)));
        }

        // Only the row equal to expandPosition shows expand_root, scaling it from 0 to full height
        // on each bind, so at most one row is open; -1 matches no row.
        if (expandPosition == position) {
            ObjectAnimator.ofFloat(holder.expand_root, "scaleY", 0f, 1f).start();
            holder.expand_root.setVisibility(View.VISIBLE);
        } else {
            holder.expand_root.setVisibility(View.GONE);
        }
        LogUtil.d("alien-status:" + lists.get(position).r_status);
        // Each status from 0 to 3 sets its own status text, progress bars, share label and expand
        // icon; any other value leaves the recycled row's widgets as they were last bound.
        if (lists.get(position).r_status == 0) {
            holder.item_myrecord_status_tv.setText("正在处理");
            holder.item_myrecord_story_pb.setVisibility(View.VISIBLE);
            holder.item_myrecord_story_share_pb_ll.setVisibility(View.GONE);
            holder.item_myrecord_story_share_tv.setVisibility(View.GONE);

            holder.item_myrecord_story_share_tv.setText("处理中");
            holder.item_myrecord_story_expand_icon.setVisibility(View.GONE);
        }
        if (lists.get(position).r_status == 1) {
            holder.item_myrecord_status_tv.setText("处理完成");
            holder.item_myrecord_story_pb.setVisibility(View.GONE);
            holder.item_myrecord_story_share_pb_ll.setVisibility(View.GONE);
            holder.item_myrecord_story_share_tv.setVisibility(View.VISIBLE);

            holder.item_myrecord_story_share_tv.setText("分享");
            holder.item_myrecord_story_expand_icon.setVisibility(View.GONE);
        }
        if (lists.get(position).r_status == 2) {
            holder.item_myrecord_status_tv.setText("");
            holder.item_myrecord_story_share_pb_ll.setVisibility(View.GONE);
            holder.item_myrecord_story_share_tv.setVisibility(View.GONE);
            holder.item_myrecord_story_expand_icon.setVisibility(View.VISIBLE);
            holder.item_myrecord_story_pb.setVisibility(View.GONE);
        }
        if (lists.get(position).r_status == 3) {
            holder.item_myrecord_status_tv.setText("录音未完成");
            holder.item_myrecord_story_pb.setVisibility(View.GONE);
            holder.item_myrecord_story_share_pb_ll.setVisibility(View.GONE);
            holder.item_myrecord_story_share_tv.setVisibility(View.VISIBLE);

            holder.item_myrecord_story_share_tv.setText("继续录制");
            holder.item_myrecord_story_expand_icon.setVisibility(View.GONE);
        }

        final ViewHolder finalHolder = holder;
        // One click target whose action depends on the status: 2 toggles the row's expansion, 3
        // reopens recording, and 1 starts the share upload; 0 and other values do nothing.
        holder.expand_icon_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LogUtil.e("20160221--------" + lists.get(position).r_status);

                if (lists.get(position).r_status == 2) {
                    // Clicking the open row closes it, and clicking another row moves the single
                    // expansion there; notifyDataSetChanged then resorts and redraws every row.
                    if (position == expandPosition) {
                        expandPosition = -1;
                    } else {
                        expandPosition = position;
                    }
                    notifyDataSetChanged();
                } else if (lists.get(position).r_status == 3) {
                    // Passes the record's r_id, r_text9 and background music URL (r_text2) to the
                    // recording screen, finishes this activity, and drops the entry at this
                    // position from RecordManager's list.
                    Intent intent = new Intent(context, MainRecordActivity_.class);
                    intent.putExtra("KEY_RESULT_SONGID", lists.get(position).r_id);
                    intent.putExtra("KEY_RESULT_UID", lists.get(position).r_text9);
                    intent.putExtra("bgmUrl", lists.get(position).r_text2);
                    context.startActivity(intent);
                    context.finish();

                    RecordManager.getInstance().getRecordLogList().remove(position);
                } else if (lists.get(position).r_status == 1) {

                    // With no cookie the user is sent to login, with r_text9 attached, instead of
                    // uploading.
                    if (SugrKidApp.sugrSDKHelper.getCookie() == null) {
                        Intent intent = new Intent(context, LoginActivity_.class);
                        intent.putExtra("login", lists.get(position).r_text9);
                        context.startActivity(intent);
                    } else {
                        // Shows the share progress row and clears the status text before the
                        // upload begins.
                        finalHolder.item_myrecord_story_share_pb_ll.setVisibility(View.VISIBLE);

                        finalHolder.item_myrecord_status_tv.setText("");

                        if (requestManager == null) {
                            requestManager = new RequestManager();
                        }
                        // A record with an r_id, or with neither r_id nor a picture path in
                        // r_text2, uploads the record file straight away; one without r_id but
                        // with r_text2 uploads the picture first.
                        if (lists.get(position).r_id != null) {
                            uploadRecordFile(finalHolder, position, null);
                        } else if (lists.get(position).r_text2 != null) {
                            uploadPic(finalHolder, position);
                        } else {
                            uploadRecordFile(finalHolder, position, null);
                        }

                    }
                }

            }
        });

        // Deletes on the server first, using the record's r_text4 id, and only afterwards removes
        // it locally; a logged-out user is sent to login instead.
        holder.delete_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SugrKidApp.sugrSDKHelper.getCookie() == null) {
                    Intent intent = new Intent(context, LoginActivity_.class);
                    intent.putExtra("login", lists.get(position).r_text9);
                    context.startActivity(intent);
                } else {
                    //删除
                    final WatingDialog watingDialog = new WatingDialog();
                    // The waiting dialog reads its message from the "text" argument, and it stays
                    // up until a callback dismisses it.
                    Bundle bundle = new Bundle();
                    bundle.putString("text", "正在删除...");
                    watingDialog.setArguments(bundle);
                    watingDialog.show(context.getSupportFragmentManager(), "record_delete");

                    // A separate RequestManager used only for this delete; the adapter's field is
                    // not touched.
                    RequestManager requestManager = new RequestManager();
                    LogUtil.e("_id" + lists.get(position).r_text4);
                    requestManager.sDeleteRecordFormServer(lists.get(position).r_text4, new SendUrl.HttpCallBack() {
                        @Override
                        public void onFailure(String e) {
                            LogUtil.e("删除失败");
                            // The dialog closes and the row stays, since nothing was deleted.
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    watingDialog.dismiss();
                                    Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onSuccess(String response) {
                            LogUtil.e(response);
                            // Success is detected by the substring "true" anywhere in the
                            // response; any other response is passed to onFailure, which closes
                            // the dialog and shows a toast.
                            if (response.contains("true")) {
                                try {
                                    // The local delete is keyed by the server id r_text4 when the
                                    // record has no r_record file, and otherwise by r_text9; an
                                    // exception here is only logged, and the dialog is still
                                    // dismissed below.
                                    if (lists.get(position).r_record == null) {
                                        RecordLog.deleteLogBy_id(lists.get(position).r_text4);
                                    } else {
                                        RecordLog.deleteLogByUid(lists.get(position).r_text9);
                                    }
                                    RecordManager.getInstance().getRecordLogList().remove(position);
                                } catch (Exception e) {
                                    LogUtil.e("删除失败" + e.toString());
                                }
                                // The dialog and the list are UI objects, so they are updated on
                                // the UI thread; the expansion is reset and the list is resorted
                                // and redrawn.
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        watingDialog.dismiss();
                                        expandPosition = -1;
                                        notifyDataSetChanged();
                                    }
                                });
                            } else {
                                onFailure(response);
                            }
                        }
                    });

                }
            }
        });
        // Opens the share board with the record's title, r_text2, resource URL r_text6 and server
        // id r_text4, or sends a logged-out user to login.
        holder.share_icon.

                setOnClickListener(new View.OnClickListener()

                {
                    @Override
                    public void onClick(View v) {
                        if (SugrKidApp.sugrSDKHelper.getCookie() == null) {
                            Intent intent = new Intent(context, LoginActivity_.class);
                            intent.putExtra("login", lists.get(position).r_text9);
                            context.startActivity(intent);
                        } else {
                            ShareManager.getInstance().showShareBoard(context, lists.get(position).r_text1, "",
                                    lists.get(position).r_text2, lists.get(position).r_text6, lists.get(position)
                                            .r_text4, null, 0);
                        }
                    }
                });


        return convertView;
    }

    /**
     * Every refresh resorts first, so positions used by getView and by the click handlers always
     * follow the sorted order.
     */
    @Override
    public void notifyDataSetChanged() {
        sortList();
        super.notifyDataSetChanged();
    }

    /**
     * Sorts in place, descending by r_text8 compared as strings rather than numbers; for digit
     * strings of equal length, such as "1700" against "1600", this puts the larger value first.
     */
    private void sortList() {
        Collections.sort(lists, new Comparator<RecordLog>() {
            @Override
            public int compare(RecordLog lhs, RecordLog rhs) {
                return rhs.r_text8.compareTo(lhs.r_text8);
            }
        });
    }

    /**
     * Gets an upload token for the r_record file, then form-uploads it with metadata. picObjectId
     * is null when there is no picture. The record is taken at the call, so rows deleted meanwhile
     * do not change which record the callbacks update.
     */
    private void uploadRecordFile(final ViewHolder finalHolder, final int position, final String picObjectId) {
        final RecordLog recordLog = lists.get(position);
        // First asks the server for an upload token for the r_record file; a failure is ignored,
        // so the share progress row stays shown.
        requestManager.sUploadTokenKey(recordLog.r_record, new SendUrl.HttpCallBack() {
            @Override
            public void onFailure(String e) {
            }

            @Override
            public void onSuccess(String response) {
                // The token response, parsed with fastjson, supplies the author id sent as
                // x:author and the key and token for the upload.
                QiniuToken qiniuToken = JSON.parseObject(response, QiniuToken.class);
                QiniuUpload qiniuUpload = new QiniuUpload();

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("x:title", recordLog.r_text1);
                params.put("x:author", qiniuToken.getResult().get_id());
                params.put("x:original", recordLog.r_text7);
                params.put("x:createdAt", createdAtFormat.format(Long.parseLong(recordLog.r_text8)));
                // picObjectId is null when there is no picture; HashMap accepts the null value.
                params.put("x:picture", picObjectId);

                qiniuUpload.formUpload(recordLog.r_record, qiniuToken.getResult().getKey(), qiniuToken
                        .getResult().getToken(), params);

                // The running upload is registered in RecordManager under r_text9 and removed once
                // a completion result arrives.
                RecordManager.getInstance().upload.put(recordLog.r_text9, qiniuUpload);

                QiniuUpload.IQiniu iQiniu = new QiniuUpload.IQiniu() {
                    @Override
                    public void progress(int progress) {
                        // While progress arrives the expand click target stays disabled, so a
                        // second share upload cannot start for this row.
                        finalHolder.item_myrecord_story_share_pb.setProgress(progress);
                        finalHolder.expand_icon_root.setEnabled(false);
                        finalHolder.expand_icon_root.setClickable(false);
                    }

                    @Override
                    public void complete(JSONObject jsonObject) {
                        // Only a non-null result re-enables the row and updates the stored status
                        // and ids.
                        if (jsonObject != null) {
                            finalHolder.expand_icon_root.setEnabled(true);
                            finalHolder.expand_icon_root.setClickable(true);
                            // Status 2 is stored both in the database and in the record's list entry,
                            // so the row shows the expand icon from then on.
                            RecordLog.updateStatus(recordLog.r_text9, 2);
                            recordLog.r_status = 2;

                            Intent intent = new Intent();
                            // Broadcasts this action after the status change, so receivers
                            // registered for it can react.
                            intent.setAction("com.talsaro.android.record_list_update");
                            context.

                                    sendBroadcast(intent);

                            LogUtil.e("data " + jsonObject.toString());

                            try {
                                // Reads result.file.url and result._id, stores them in the
                                // database under r_text9, and copies them into r_text6 and
                                // r_text4, which the share and delete handlers use; if parsing
                                // fails, the share board below still opens with the previous
                                // values.
                                String url = jsonObject.getJSONObject("result").getJSONObject("file").getString("url");
                                LogUtil.e("data error1");
                                String storyId = jsonObject.getJSONObject("result").getString("_id");
                                LogUtil.e("data error2");
                                RecordLog.updateObjectIdAndResourceUrl(recordLog.r_text9, url, storyId);
                                LogUtil.e("data error3");
                                recordLog.r_text4 = storyId;
                                LogUtil.e("stotyid -----------------" + storyId);
                                recordLog.r_text6 = url;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtil.e("data error");
                            }

                            if (context != null) {
                                ShareManager.getInstance().showShareBoard(context, recordLog
                                        .r_text1, "", recordLog.r_text2, recordLog.r_text6, recordLog.r_text4, null, 0);
                            }

                            try {
                                RecordManager.getInstance().upload.remove(recordLog.r_text9);
                            } catch (Exception e) {
                            }
                        }
                    }
                };
                qiniuUpload.setiQiniuListener(iQiniu);
            }
        });
    }

    /**
     * Gets an upload token for the picture at r_text2 and uploads it; once the upload completes,
     * the returned _id is passed to uploadRecordFile as the picture id.
     */
    public void uploadPic(final ViewHolder finalHolder, final int position) {
        final RecordLog recordLog = lists.get(position);
        requestManager.sUploadUserStoryPic(recordLog.r_text2, new SendUrl.HttpCallBack() {
            @Override
            public void onFailure(String e) {

            }

            @Override
            public void onSuccess(String response) {
                if (context != null) {
                    if (response != null) {

                        QiniuToken qiniuToken = JSON.parseObject(response, QiniuToken.class);
                        if (qiniuToken != null) {
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("x:author", qiniuToken.getResult().get_id());

                            QiniuUpload qiniuUpload = new QiniuUpload();
                            qiniuUpload.setiQiniuListener(new QiniuUpload.IQiniu() {
                                @Override
                                public void progress(int progress) {
                                }

                                @Override
                                public void complete(JSONObject jsonObject) {
                                    if (jsonObject != null) {
                                        LogUtil.e("json----" + jsonObject.toString());
                                        try {
                                            String picObjectId = jsonObject.getJSONObject("result").getString("_id");
                                            // The position passed on is looked up again in
                                            // RecordManager by r_text9 rather than reusing the
                                            // position captured at the click.
                                            uploadRecordFile(finalHolder, RecordManager.getInstance().getRecordPosition(recordLog.r_text9), picObjectId);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });

                            qiniuUpload.formUpload(recordLog.r_text2, qiniuToken.getResult().getKey(),
                                    qiniuToken.getResult().getToken(), params);
                        }
                    }
                }
            }
        });
    }

    /**
     * Holds the child views of one inflated row, so binding avoids repeated findViewById lookups.
     */
    private static class ViewHolder {
        /**
         * 索引号
         */
        TextView index;
        /**
         * 名称
         */
        TextView title;

        TextView item_myrecord_status_tv;

        TextView last_modified_time;

        LinearLayout expand_root;

        LinearLayout expand_icon_root;
        LinearLayout delete_icon;
        LinearLayout share_icon;
        TextView item_myrecord_story_share_tv;
        ProgressBar item_myrecord_story_pb;
        ImageView item_myrecord_story_expand_icon;
        ProgressBar item_myrecord_story_share_pb;
        LinearLayout item_myrecord_story_share_pb_ll;
    }
}
