/*
 * Walks a search from the listening home under Robolectric: it opens search from the header, taps
 * a hot word, opens a result and checks the detail intent, then clears the input to see the
 * history, and finally submits a typed word and sends feedback on it. Each check that depends on
 * loaded content polls through Screens.waitFor for up to 5000 ms instead of asserting at once.
 */
package com.talsaro.android.KidApp.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.Screens;
import com.talsaro.android.KidApp.StandInServer;
import com.talsaro.android.KidApp.activitys.MainActivity;
import com.talsaro.android.KidApp.activitys.RecordDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Search from the listening home: hot words, history, results, and subscribing to a miss. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.url();
        Screens.newProcess();
    }

    @Test
    public void hotWordHistoryResultAndSubscribe() throws Exception {
        MainActivity home = PlayerTest.home();
        Screens.idle(400);
        Screens.tap(Screens.view(home, R.id.fragment_header_iv_search));
        View search = BrowseTest.top(home);
        assertTrue(Screens.waitFor(() -> Screens.find(search, "小熊") != null, 5000));

        Screens.tapText(search, "小熊");
        assertTrue(Screens.waitFor(() -> Screens.find(search, "小熊晚安") != null, 5000));
        Screens.tapText(search, "小熊晚安");
        // Robolectric's getNextStartedActivity takes the next intent the home activity started, so
        // the tap on the result must have started RecordDetailActivity with the record id under
        // the "_id" extra.
        Intent detail = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(RecordDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("57a0c0de00000000000000a1", detail.getStringExtra("_id"));

        // cleared: the history shows the word searched
        Screens.tap(search.findViewById(R.id.fragment_search_input_clear));
        assertTrue(Screens.texts(search.findViewById(R.id.fragment_search_history_listview)).contains("小熊"));

        EditText box = search.findViewById(R.id.fragment_search_edittext);
        box.setText("恐龙");
        // onEditorAction hands the search action to the box's editor action listener, as the
        // keyboard's search key would; the feedback panel awaited below is the sign that this word
        // was a miss.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Screens.waitFor(() -> search.findViewById(R.id.fragment_search_feedback_viewparent).getVisibility() == View.VISIBLE, 5000));
        Screens.tap(search.findViewById(R.id.fragment_search_feedback_button));
        assertTrue(Screens.waitFor(() -> Screens.find(search, "歌曲已经反馈") != null, 5000));
    }
}
