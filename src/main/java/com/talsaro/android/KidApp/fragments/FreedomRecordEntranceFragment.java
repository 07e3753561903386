/*
 * Shows a cover and an entrance button that, when pressed with a usable network, fetches a
 * background-music list, downloads the files not yet logged locally, and then opens
 * StoryBgmSelectActivity. The list request and the file downloads report back through callbacks
 * that may run off the UI thread. The downloads run one at a time. Each finish callback logs the
 * finished entry and starts the next one from bgmResultsList, driven by the counters resNum,
 * curResNum, _progress and totalFileSize. isDownloading blocks new clicks while a batch runs. The
 * counters are reset when the batch ends, either through startStoryBgmSelectActivity or through
 * the download error callback.
 */
package com.talsaro.android.KidApp.fragments;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.activitys.StoryBgmSelectActivity;
import com.talsaro.android.KidApp.managers.RecordManager;
import com.talsaro.android.KidApp.managers.RequestManager;
import com.talsaro.android.KidApp.models.BlankRecordBgm;
import com.talsaro.android.KidApp.models.entity.BlankRecordBgmLog;
import com.talsaro.android.KidApp.network.RecordMusicDownloadThread;
import com.talsaro.android.KidApp.network.SendUrl;
import com.talsaro.android.KidApp.receivers.NetWorkStateReceiver;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.Utils;
import com.talsaro.android.KidApp.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The button label is the only progress display, and it is also restored whenever the fragment
 * resumes.
 */
public class FreedomRecordEntranceFragment extends Fragment {

    private SimpleDraweeView coverImageView;
    private View entranceButton;
    private TextView entranceTextView;

    /**
     * resNum is -1 while no batch is queued; otherwise it holds the number of files queued, which
     * finish compares against curResNum.
     */
    private int resNum = -1;
    private int curResNum = 0;
    /**
     * _progress sums the lengths reported by finished downloads and is passed as the starting
     * offset for the next download.
     */
    private int _progress = 0;
    /**
     * totalFileSize is the summed size of the queued files and is the denominator of the
     * percentage shown while downloading.
     */
    private int totalFileSize = 0;

    private boolean isDownloading = false;

    /**
     * bgmResultsList holds the queued entries in download order; curResNum indexes the entry
     * currently downloading.
     */
    List<BlankRecordBgm.ResultsEntity> bgmResultsList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_freedom_record_entrance, container, false);
        // The cast requires the root of the layout to be a LinearLayout.
        ViewUtil.scaleContentView((LinearLayout) view);
        initUI(view);
        return view;
    }

    private void initUI (View rootView) {
        coverImageView = (SimpleDraweeView) rootView.findViewById(R.id.freedom_record_entrance_cover);
        // The Uri cast picks the Uri overload of setImageURI, so the null argument is not
        // ambiguous and the cover starts empty.
        coverImageView.setImageURI((android.net.Uri) null);
        entranceTextView = (TextView) rootView.findViewById(R.id.fragment_freedom_record_entrance_button_tv);
        entranceButton = rootView.findViewById(R.id.fragment_freedom_record_entrance_button);
        // The button background must be a GradientDrawable, or this cast throws; its stroke is set
        // to 2 px in the yellow color.
        GradientDrawable gradientDrawable = (GradientDrawable) entranceButton.getBackground();
        gradientDrawable.setStroke(2, getResources().getColor(R.color.yellow));
        entranceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDownloading) {
                    return;
                }

                if (Utils.isFastClick(300)) {
                    return;
                }

                // Without a usable network, the selection screen opens straight away with no
                // download step.
                if (NetWorkStateReceiver.isNetworkUsalbe()) {
                    //  GET BGM LIST
                    // Marked as running from the request on, so a click while it is pending is
                    // ignored too.
                    isDownloading = true;
                    entranceTextView.setText("正在请求数据···");
                    RequestManager requestManager = new RequestManager();
                    requestManager.sGetBlankBgm(0, 5, new SendUrl.HttpCallBack() {
                        @Override
                        public void onFailure(String e) {
                            // The callback can arrive after the fragment is detached. In that case
                            // getActivity is null, the label and flag updates are skipped, and
                            // only the log line runs.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        isDownloading = false;
                                        entranceTextView.setText("请求数据失败");
                                    }
                                });
                            }
                            LogUtil.d("alien-get blank bgm  error:" + e.toString());
                        }

                        @Override
                        public void onSuccess(String response) {
                            isDownloading = false;
                            LogUtil.d("alien-get blank bgm:" + response);

                            RecordManager.getInstance().initBlankRecordBgmLogList();

                            BlankRecordBgm blankRecordBgm = JSON.parseObject(response, BlankRecordBgm.class);
                            // Only a non-null parse result whose list passes Utils.judgeList is
                            // processed.
                            if (blankRecordBgm != null && Utils.judgeList(blankRecordBgm.getResults())) {

                                bgmResultsList.clear();

                                LogUtil.d("alien-get blank bgm 2:" + blankRecordBgm.getResults().size());
                                for (int i = 0; i < blankRecordBgm.getResults().size(); i++) {
                                    BlankRecordBgm.ResultsEntity.FileEntity fileEntity = blankRecordBgm.getResults().get(i).getFile();
                                    if (fileEntity != null) {
                                        LogUtil.d("alien-download bgm  " + fileEntity.getHash());
                                        // Only entries whose hash
                                        // BlankRecordBgmLog.checkFileIsExistsByHash does not
                                        // report are queued, and entries without a file object are
                                        // passed over.
                                        if (!BlankRecordBgmLog.checkFileIsExistsByHash(fileEntity.getHash())) {
                                            LogUtil.d("alien-download bgm  check   " + fileEntity.getHash());
                                            bgmResultsList.add(blankRecordBgm.getResults().get(i));
                                            totalFileSize += fileEntity.getSize();
                                        }
                                    }
                                }

                                if (Utils.judgeList(bgmResultsList)) {
                                    // With three files queued, resNum is 3, so finish starts
                                    // indexes 1 and 2 and ends the batch when curResNum reaches 3.
                                    resNum = bgmResultsList.size();
                                    // The first download starts at offset 0 and receives the
                                    // shared callback, which chains the rest.
                                    RecordManager.getInstance().downloadBGM(bgmResultsList.get(0).getFile().getUrl(),
                                            bgmResultsList.get(0).getFile().getHash(),iRecordMusicDownload,0);
                                } else {
                                    // When every listed file is already present, the selection
                                    // screen opens at once.
                                    startStoryBgmSelectActivity();
                                }
                            }
                        }
                    });
                } else {
                    startStoryBgmSelectActivity();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting the label here clears any progress or error text left when the user returns,
        // for example from the selection screen.
        entranceTextView.setText(getString(R.string.freedom_record_story));
    }

    /**
     * The same callback instance is passed to every download, so all of them share this fragment's
     * counters.
     */
    RecordMusicDownloadThread.IRecordMusicDownload iRecordMusicDownload = new RecordMusicDownloadThread.IRecordMusicDownload() {
        @Override
        public void finish(String filename, int toalLength) {
            // The entry is logged before curResNum advances, because curResNum still points at the
            // file that just finished; advancing first would log the next entry instead.
            BlankRecordBgmLog.saveBlankBgmLog(bgmResultsList.get(curResNum));
            curResNum++;
            _progress += toalLength;

            // Once curResNum equals resNum, every queued file has finished.
            if (curResNum != resNum) {
                BlankRecordBgm.ResultsEntity.FileEntity fileEntity = bgmResultsList.get(curResNum).getFile();
                if (fileEntity != null) {
                    RecordManager.getInstance().downloadBGM(fileEntity.getUrl(),
                            fileEntity.getHash(),iRecordMusicDownload,_progress);
                }
            } else  {
                isDownloading = false;
                startStoryBgmSelectActivity();
            }
        }

        @Override
        public void progress(final int progress, int totalLength) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each progress report marks the batch as running, which blocks
                        // further clicks until the counters are reset.
                        isDownloading = true;
                        // The label shows progress over totalFileSize as a truncated percentage;
                        // for example, 300 of 1200 shows "25% ".
                        entranceTextView.setText("正在加载"
                                + (int)((float) progress / totalFileSize * 100F) + "% ");
                    }
                });
            }
        }

        @Override
        public void error() {
            // A failed file ends the batch: the counters are reset and the button takes clicks
            // again, as after a failed list request.
            resNum = -1;
            curResNum = 0;
            _progress = 0;
            totalFileSize = 0;
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isDownloading = false;
                        entranceTextView.setText("请求数据失败");
                    }
                });
            }
        }
    };

    private void startStoryBgmSelectActivity() {
        // Every counter returns to its idle value, so the next click starts a fresh batch with an
        // empty size total.
        resNum = -1;
        curResNum = 0;
        _progress = 0;
        totalFileSize = 0;
        isDownloading = false;

        RecordManager.getInstance().initBlankRecordBgmLogList();

        // Selection opens only while RecStoryFragment.CURRENT_POSITION is 0 and the fragment is
        // attached; otherwise only the label is restored, on the UI thread, since this runs from
        // network and download threads too.
        if (RecStoryFragment.CURRENT_POSITION == 0 && getActivity() != null) {
            Intent intent = new Intent(getActivity(), StoryBgmSelectActivity.class);
            startActivity(intent);
        } else {
            entranceTextView.post(new Runnable() {
                @Override
                public void run() {
                    entranceTextView.setText(R.string.freedom_record_story);
                }
            });
        }
    }
}
