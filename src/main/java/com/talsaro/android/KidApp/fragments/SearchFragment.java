/*
 * Runs a search screen with a text box, a paged strip of popular keywords fetched from the server,
 * a strip of fixed titles, a recent-search list and a result list that loads more pages as the
 * user scrolls. A search starts from the keyboard's search action, a hot keyword tap or a history
 * tap; each path goes through searchKeyWord, which saves the keyword to the search log and asks
 * RequestManager for page 1. Scrolling to the footer calls loadMoreSearchResult with currentPage,
 * and isLoadingSearchResult keeps a second load from starting while one is pending. Network
 * callbacks parse JSON with fastjson and post every view change through runOnUiThread.
 */
package com.talsaro.android.KidApp.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.activitys.RecordDetailActivity;
import com.talsaro.android.KidApp.component.ToastComponent_;
import com.talsaro.android.KidApp.interfaces.IReplace;
import com.talsaro.android.KidApp.managers.RequestManager;
import com.talsaro.android.KidApp.models.HotKeyWords;
import com.talsaro.android.KidApp.models.SearchResultList;
import com.talsaro.android.KidApp.models.entity.SearchLog;
import com.talsaro.android.KidApp.network.SendUrl;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.MusicUtils;
import com.talsaro.android.KidApp.utils.Utils;
import com.talsaro.android.KidApp.utils.ViewUtil;
import com.talsaro.android.KidApp.views.adapters.SearchHistoryListAdapter;
import com.talsaro.android.KidApp.views.adapters.SearchResultAdapter;
import com.talsaro.android.KidApp.views.dialog.LoginRegisterDialog;
import com.talsaro.android.KidApp.views.widgets.FlowLayout;
import com.talsaro.android.KidApp.views.widgets.ListViewForScrollView;
import com.talsaro.android.KidApp.views.widgets.MultiTextView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_search)
public class SearchFragment extends Fragment {

    @ViewById(R.id.fragment_search_edittext)
    EditText fragment_search_edittext;

    @ViewById(R.id.fragment_search_cancel_tv)
    TextView fragment_search_cancel_tv;

    @ViewById(R.id.fragment_search_flowlayout_hot)
    FlowLayout fragment_search_flowlayout_hot;

    @ViewById(R.id.fragment_search_flowlayout_person)
    FlowLayout fragment_search_flowlayout_person;

    @ViewById(R.id.fragment_search_history_listview)
    ListViewForScrollView fragment_search_history_listview;

    @ViewById(R.id.fragment_search_result_listview)
    ListView fragment_search_result_listview;

    @ViewById(R.id.fragment_search_scrollview)
    ScrollView fragment_search_scrollview;

    @ViewById(R.id.listview_empty_view_root)
    LinearLayout listview_empty_view_root;

    @ViewById(R.id.fragment_search_feedback_viewparent)
    LinearLayout fragment_search_feedback_viewparent;

    @ViewById(R.id.fragment_search_feedback_button)
    TextView fragment_search_feedback_button;

    @ViewById(R.id.fragment_search_input_clear)
    ImageView fragment_search_input_clear;


    /**
     * Renders the current page of hotKeyWords into the hot FlowLayout and reports taps on its
     * items.
     */
    private MultiTextView multiTextViewHot;
    /**
     * All hot keyword titles from the server, in response order; setHotKeyWordsCurrentPage shows
     * an eight-item slice of this list.
     */
    ArrayList<String> hotKeyWords;
    /**
     * Zero-based index of the hot keyword page on screen; setHotKeyWordsCurrentPage wraps it back
     * to 0 past the last page.
     */
    private int hotKeyWordsCurrentPage = 0;
    private int hotKeyWordsPageSize = 3;
    private int hotKeyWordsPerPageSize = 8;
    /**
     * Number of hot keywords requested from the server: 3 pages of 8 gives 24.
     */
    private int hotKeyWordsSize = hotKeyWordsPageSize * hotKeyWordsPerPageSize;

    private MultiTextView multiTextViewPerson;
    ArrayList<String> personSongs;

    private SearchResultAdapter searchResultAdapter;
    private SearchHistoryListAdapter historyListAdapter;
    private View fragment_search_result_listview_footerView;

    private int searchResultCurrentPage = 1;
    private final int SEARCH_RESULT_PER_PAGE_SIZE = 10;
    /**
     * Set while a search or load-more request is pending so the scroll listener does not start
     * another request.
     */
    private boolean isLoadingSearchResult = false;

    LoginRegisterDialog loadingDialog;
    private int currentPage = 2;    //刷新页数


    public SearchFragment() {
    }

    /**
     * Inflates the layout and scales it with ViewUtil before returning it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        // Returning true consumes every touch on the root view, so touches do not reach whatever
        // lies behind the fragment.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ViewUtil.scaleContentView((ViewGroup) view);
        return view;
    }

    @AfterViews
    public void initSearchFragment() {

        initFlowLayoutHot();
        initFlowLayoutPersonSongs();
        initHistoryListView();
        initSearchResultListView();

        // Asks the window to show the soft keyboard when the screen opens, so the user can type at
        // once.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        listview_empty_view_root.setVisibility(View.GONE);
        fragment_search_feedback_viewparent.setVisibility(View.GONE);
        fragment_search_input_clear.setVisibility(View.GONE);

        fragment_search_result_listview_footerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_listview_footer_load_more, null);
        ViewUtil.scaleContentView((ViewGroup) fragment_search_result_listview_footerView);
        // Passing false as isSelectable keeps the footer out of item clicks, so the result item
        // click handler only receives real result rows.
        fragment_search_result_listview.addFooterView(fragment_search_result_listview_footerView, null, false);
        fragment_search_result_listview_footerView.setVisibility(View.GONE);

        //搜索事件
        fragment_search_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Hides the keyboard on the search action, then searches only when the box has
                // text; returning false leaves the default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }

                    if (fragment_search_edittext.getText().length() > 0) {
                        searchKeyWord(fragment_search_edittext.getText().toString());
                    }
                }
                return false;
            }
        });

        //搜索框内容改变事件
        fragment_search_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the box hides and clears the result list, which brings back the hot,
                // personal and history sections; any text shows the list.
                if (s.length() == 0) {
                    hideResultListView();
                } else {
                    showResultListView();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //搜索页面触摸事件
        fragment_search_scrollview.setOnTouchListener(new View.OnTouchListener() {
            // Returns false so the ScrollView still scrolls while the keyboard is being hidden.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyBoard(v);
                return false;
            }
        });

        //反馈div触摸事件
        fragment_search_feedback_viewparent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyBoard(v);
                return false;
            }
        });

    }

    @Click(R.id.fragment_search_root)
    public void fragment_search_root(View view) {
        hideKeyBoard(view);
    }

    /**
     * Closes the host activity with a slide-out animation, hiding the keyboard first.
     */
    @Click(R.id.fragment_search_cancel_tv)
    public void fragment_search_cancel_tv(View view) {
        hideKeyBoard(view);
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_slow);
    }

    //反馈按钮点击事件
    @Click(R.id.fragment_search_feedback_button)
    public void fragment_search_feedback_button() {
        RequestManager requestManager = new RequestManager();
        requestManager.sPostSearchKeyWord(fragment_search_edittext.getText().toString(), new SendUrl.HttpCallBackWithCookie() {
            @Override
            public void onFailure(String e) {

            }

            @Override
            public void onCookie(String cookie) {

            }

            @Override
            public void onSuccess(String[] result) {
                // The fragment may already be detached when the reply arrives, and getActivity
                // then returns null.
                if (getActivity() == null) {
                    return;
                }
                SearchFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment_search_feedback_button.setText("歌曲已经反馈");
                        fragment_search_feedback_button.setClickable(false);
                    }
                });
            }
        });
    }

    @Click(R.id.fragment_search_change_ll)
    public void fragment_search_change_ll() {
        hotKeyWordsCurrentPage++;
        setHotKeyWordsCurrentPage(hotKeyWordsCurrentPage);
    }

    @Click(R.id.fragment_search_input_clear)
    public void fragment_search_input_clear() {
        fragment_search_edittext.setText("");
    }


    /**
     * Shows one slice of eight hot keywords, wrapping to page 0 once the start index is past the
     * list's last element. With 20 keywords, page 2 starts at 16, which is not above 19, so it is
     * kept; subList(16, 24) throws and the catch shows subList(16, 20). Page 3 starts at 24, above
     * 19, so page 0 is shown.
     */
    private void setHotKeyWordsCurrentPage(int pageNumber) {
        LogUtil.d("trace-pageNumber:" + pageNumber);
        if ((pageNumber) * hotKeyWordsPerPageSize > hotKeyWords.size() - 1) {
            pageNumber = 0;
        }

        try {
            multiTextViewHot.setStringArray(hotKeyWords.subList(pageNumber * hotKeyWordsPerPageSize, (pageNumber + 1) * hotKeyWordsPerPageSize), false);
        } catch (IndexOutOfBoundsException e) {
            multiTextViewHot.setStringArray(hotKeyWords.subList(pageNumber * hotKeyWordsPerPageSize, hotKeyWords.size()), false);
        }

        // Stores the page actually shown, so a wrap to 0 makes the next change tap show page 1.
        hotKeyWordsCurrentPage = pageNumber;
    }

    //最近搜索列表点击事件
    @ItemClick(R.id.fragment_search_history_listview)
    public void fragment_search_history_listview_itemclick(int position) {
        String keyword = (String) fragment_search_history_listview.getAdapter().getItem(position);
        fragment_search_edittext.setText(keyword);
        searchKeyWord(keyword);
    }

    //搜索结果列表点击事件
    @ItemClick(R.id.fragment_search_result_listview)
    public void fragment_search_result_listview_itemclick(int position) {
        String _id = ((SearchResultList.ResultsEntity) fragment_search_result_listview.getAdapter().getItem(position)).get_id();
        LogUtil.d("trace-_id:" + _id);
        if (Utils.judgeString(_id)) {
            startRecordDetailActivity(_id);
        }
    }

    /**
     * Reuses one dialog instance: it is dismissed if it is showing, then shown again under the
     * child fragment manager with the loading string as its text argument.
     */
    private void showLoadingDialog() {
        if (null != loadingDialog && loadingDialog.isResumed()) {
            loadingDialog.dismiss();
        }

        if (null == loadingDialog) {
            loadingDialog = new LoginRegisterDialog();
        }

        Bundle bundle = new Bundle();
        bundle.putString("text", getResources().getString(R.string.loading));
        loadingDialog.setArguments(bundle);
        loadingDialog.show(getChildFragmentManager(), "SearchFragment");
    }

    /**
     * 关闭dialog
     */
    private void dismissLoadingDialog() {
        try {
            loadingDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the detail activity with the record id under the "_id" extra and slides it in from the
     * right.
     */
    private void startRecordDetailActivity(String _id) {
        Intent intent = new Intent(getActivity(), RecordDetailActivity.class);
        intent.putExtra("_id", _id);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * Plays the track at this position in MusicUtils' shared list, then casts the host activity to
     * IReplace to refresh its bottom bar, so the host must implement IReplace.
     */
    private void playMusic(int position) {
        MusicUtils.getInstance().playMusic(MusicUtils.getInstance().getMusicList().get(position));
        ((IReplace) getActivity()).updateBottom();
    }

    /**
     * Starts the hot keyword request and sets up the hot strip; a tap on a keyword copies it into
     * the box, hides the keyboard and searches it.
     */
    private void initFlowLayoutHot() {
        getSearchHotKeyWords();

        fragment_search_result_listview.setVisibility(View.GONE);
        // The strip is bound to its FlowLayout here; its contents arrive later through
        // getSearchHotKeyWords.
        multiTextViewHot = new MultiTextView(getActivity(), fragment_search_flowlayout_hot);
        hotKeyWords = new ArrayList<String>();

        multiTextViewHot.setOnItemClickListener(new MultiTextView.OnItemClickListener() {
            @Override
            public void itemClick(int position, TextView textView) {
                String keyword = textView.getText().toString();
                fragment_search_edittext.setText(keyword);
                hideKeyBoard(fragment_search_edittext);
                searchKeyWord(keyword);
            }
        });
    }

    /**
     * Fills the second strip with three identical fixed titles; a tap only shows the tapped title
     * in a toast and does not search.
     */
    private void initFlowLayoutPersonSongs() {
        fragment_search_result_listview.setVisibility(View.GONE);
        multiTextViewPerson = new MultiTextView(getActivity(), fragment_search_flowlayout_person);
        personSongs = new ArrayList<String>();

        multiTextViewPerson.setOnItemClickListener(new MultiTextView.OnItemClickListener() {
            @Override
            public void itemClick(int position, TextView textView) {
                ToastComponent_.getInstance_(getActivity()).show(textView.getText().toString());
            }
        });
        personSongs.add("小苹果");
        personSongs.add("小苹果");
        personSongs.add("小苹果");
        // The second argument is true here and false for the hot strip.
        multiTextViewPerson.setStringArray(personSongs, true);
    }

    /**
     * Binds the result adapter and loads the next page once the list stops scrolling at its last
     * row.
     */
    private void initSearchResultListView() {
        searchResultAdapter = new SearchResultAdapter(getActivity());
        fragment_search_result_listview.setAdapter(searchResultAdapter);

        //ListView滑动到底部刷新
        fragment_search_result_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // All conditions must hold: scrolling has stopped, at least one full page of 10
                // rows is reached, the last visible row is the footer (getCount includes it), no
                // request is pending, and the box is not empty.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() >= SEARCH_RESULT_PER_PAGE_SIZE - 1
                        && view.getLastVisiblePosition() == view.getCount() - 1
                        && !isLoadingSearchResult && fragment_search_edittext.getText().length() > 0) {
                    loadMoreSearchResult(fragment_search_edittext.getText().toString(), currentPage, SEARCH_RESULT_PER_PAGE_SIZE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Binds the recent-search adapter; hideResultListView later asks it to redraw.
     */
    private void initHistoryListView() {
        historyListAdapter = new SearchHistoryListAdapter(getActivity());
        fragment_search_history_listview.setAdapter(historyListAdapter);
    }

    /**
     * Shows the result list and the clear icon and hides the feedback area, which only the search
     * callbacks show again.
     */
    private void showResultListView() {
        fragment_search_result_listview.setVisibility(View.VISIBLE);
        fragment_search_feedback_viewparent.setVisibility(View.GONE);
        fragment_search_input_clear.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the result rows and redraws the history adapter while the list is hidden.
     */
    private void hideResultListView() {
        historyListAdapter.notifyDataSetChanged();
        fragment_search_result_listview.setVisibility(View.GONE);
        searchResultAdapter.clearDataSet();
        fragment_search_feedback_viewparent.setVisibility(View.GONE);
        fragment_search_input_clear.setVisibility(View.GONE);
    }

    /**
     * Uses the given view's window token, so any view in this window works.
     */
    private void hideKeyBoard(View view) {
        // 隐藏虚拟键盘
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Requests one page of 24 hot keywords; failures are only logged and the strip stays empty.
     */
    private void getSearchHotKeyWords() {
        LogUtil.d("trace-get hot keywords");
        RequestManager requestManager = new RequestManager();

        requestManager.sGetHotSearchKeyWords(1, hotKeyWordsSize, new SendUrl.HttpCallBack() {

            @Override
            public void onFailure(String e) {
                LogUtil.d("trace-get hot keywords error:" + e);
            }

            @Override
            public void onSuccess(final String result) {
                LogUtil.d("trace-hotwords:" + result);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This local variable shadows the field, which is why the loop adds to
                            // SearchFragment.this.hotKeyWords.
                            HotKeyWords hotKeyWords = JSON.parseObject(result, HotKeyWords.class);
                            if (Utils.judgeList(hotKeyWords.getResult())) {
                                for (HotKeyWords.ResultEntity resultEntity : hotKeyWords.getResult()) {
                                    SearchFragment.this.hotKeyWords.add(resultEntity.getTitle());
                                }
                                // Shows the first page only when at least one keyword came back,
                                // per Utils.judgeList.
                                setHotKeyWordsCurrentPage(0);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Requests the given page for the keyword and appends its rows to the adapter; the footer
     * stays visible while the request runs.
     */
    private void loadMoreSearchResult(final String keyWord, final int page, int per_page) {
        LogUtil.d("trace-load more search result:" + keyWord + "  page:" + page);

        RequestManager requestManager = new RequestManager();

        SearchFragment.this.isLoadingSearchResult = true;
        fragment_search_result_listview_footerView.setVisibility(View.VISIBLE);

        requestManager.sSearch(keyWord, page, per_page, new SendUrl.HttpCallBack() {
            @Override
            public void onFailure(String e) {
                // Clearing the flag lets the next scroll to the bottom retry the same page, since
                // currentPage only moves on success.
                SearchFragment.this.isLoadingSearchResult = false;
            }

            @Override
            public void onSuccess(final String result) {
                // Only a non-empty reply that contains the text "true" clears the loading flag and
                // advances the page; other replies leave both as they are.
                if (getActivity() != null && result != null && !result.equals("")) {
                    if (result.contains("true")) {
                        SearchFragment.this.isLoadingSearchResult = false;
                        // After a new search currentPage is 2, so the first load-more asks for
                        // page 2 and, on success, leaves currentPage at 3 for the next one.
                        currentPage++;  //刷新成功，就+1

                        final SearchResultList searchResultList = JSON.parseObject(result, SearchResultList.class);
                        final List<SearchResultList.ResultsEntity> resultEntities = searchResultList.getResults();

                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fragment_search_result_listview_footerView.setVisibility(View.GONE);

                                    // Appends rather than replaces, so earlier pages stay in the
                                    // list; an empty page only hides the footer.
                                    if (Utils.judgeList(resultEntities)) {
                                        showResultListView();
                                        searchResultAdapter.addResultEntities(resultEntities);
                                    } else {
                                        fragment_search_result_listview_footerView.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Saves the keyword to the search log, shows the empty view as a busy state and requests page
     * 1; the callbacks hide it and show either the results or the feedback area.
     */
    private void searchKeyWord(final String keyWord) {
        showResultListView();
        SearchLog searchLog = new SearchLog(keyWord);
        searchLog.saveSearchLog();

        RequestManager requestManager = new RequestManager();

        SearchFragment.this.isLoadingSearchResult = true;
        // A new keyword's load-more starts again from page 2.
        currentPage = 2;
        listview_empty_view_root.setVisibility(View.VISIBLE);

        requestManager.sSearch(keyWord, 1, SEARCH_RESULT_PER_PAGE_SIZE, new SendUrl.HttpCallBack() {
            @Override
            public void onFailure(String e) {
                // On failure the feedback area appears with its button clickable again and its
                // label reset, even after an earlier report changed it.
                SearchFragment.this.isLoadingSearchResult = false;

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listview_empty_view_root.setVisibility(View.GONE);
                            fragment_search_feedback_viewparent.setVisibility(View.VISIBLE);
                            fragment_search_feedback_button.setClickable(true);
                            fragment_search_feedback_button.setText(getString(R.string.song_feedback));
                        }
                    });
                }
            }

            @Override
            public void onSuccess(final String result) {
                SearchFragment.this.isLoadingSearchResult = false;
                if (getActivity() != null) {
                    LogUtil.d("trace-search:" + result);
                    // The JSON is parsed on the callback's thread and only the view changes are
                    // posted to the UI thread.
                    final SearchResultList searchResultList = JSON.parseObject(result, SearchResultList.class);
                    final List<SearchResultList.ResultsEntity> resultEntities = searchResultList.getResults();

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listview_empty_view_root.setVisibility(View.GONE);

                                if (Utils.judgeList(resultEntities)) {
                                    showResultListView();
                                    // Replaces any earlier rows, unlike loadMoreSearchResult,
                                    // which appends.
                                    searchResultAdapter.setResultEntities(resultEntities);

                                    // getCount() includes the footer added in initSearchFragment,
                                    // so the results are one fewer.
                                    if (fragment_search_result_listview.getCount() - 1 >= SEARCH_RESULT_PER_PAGE_SIZE) {
                                        fragment_search_result_listview_footerView.setVisibility(View.VISIBLE);
                                    } else {
                                        fragment_search_result_listview_footerView.setVisibility(View.GONE);
                                    }
                                } else {
                                    // An empty or missing result list shows the feedback area so
                                    // the user can report the keyword.
                                    fragment_search_feedback_viewparent.setVisibility(View.VISIBLE);
                                    fragment_search_feedback_button.setClickable(true);
                                    fragment_search_feedback_button.setText(getString(R.string.song_feedback));
                                }
                            }
                        });
                    }
                }
            }
        });
    }
}
