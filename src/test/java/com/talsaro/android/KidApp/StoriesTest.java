/*
 * Robolectric tests that drive the story screens against the server from StandInServer. They cover
 * home recommendation cards filtered by the child's age, the classify grid opening a tag list,
 * per-tag offline caches, the detail screen's audition, share board and record hand-off, and
 * collecting both locally when logged out and on the server when logged in. Each test starts from
 * the state set in setUp, then opens activities through Screens and polls the rendered text with
 * waitFor, because loading finishes asynchronously. The id constants are the ids the assertions
 * expect the server to return for the titles they check.
 */
package com.talsaro.android.KidApp;

import static com.talsaro.android.KidApp.Screens.texts;
import static com.talsaro.android.KidApp.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talsaro.android.KidApp.activitys.RecStoryFragmentActivity;
import com.talsaro.android.KidApp.activitys.RecordDetailActivity;
import com.talsaro.android.KidApp.activitys.StoriesActivity;
import com.talsaro.android.KidApp.fragments.CstoriesCardFragment;
import com.talsaro.android.KidApp.fragments.RecStoryFragment;
import com.talsaro.android.KidApp.fragments.StoriesFragment;
import com.talsaro.android.KidApp.fragments.StoryCardFragment;
import com.talsaro.android.KidApp.models.RecordStorys;
import com.talsaro.android.KidApp.models.entity.FavoriteLog;
import com.talsaro.android.KidApp.models.entity.StoryLog;
import com.talsaro.android.KidApp.views.dialog.ShareBoardDialogFragment;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

/** Jobs 2-4: home cards, classify and tag stories, story detail, collect and my collection. */
@RunWith(RobolectricTestRunner.class)
public class StoriesTest {
    /**
     * BEAR is the story the tag, detail and logged-in collect tests look for; FISH is the one
     * collected while logged out and seeded into my collection.
     */
    static final String BEAR = "57a0c0de00000000000000a1", FISH = "57a0c0de00000000000000a3";

    @Before
    public void setUp() throws Exception {
        // Runs before every test: make sure the server answers, then log out and turn the network
        // on, so no test inherits login or offline state from the one before.
        StandInServer.url();
        Screens.logOut();
        Screens.network(true);
    }

    /**
     * Activity overload of the statically imported Screens.texts; it passes the window's decor
     * view, so the assertions search the activity's whole view tree.
     */
    private static List<String> texts(Activity a) {
        return Screens.texts(a.getWindow().getDecorView());
    }

    private static Activity tag(String tag) {
        // Calls setClassifyFragment(tag, null) before starting StoriesActivity with the tag in
        // KEY_TAG; every tag-list test opens its screen through this helper.
        SugrKidApp.sugrSDKHelper.setClassifyFragment(tag, null);
        return Screens.start(StoriesActivity.class, new Intent().putExtra("KEY_TAG", tag));
    }

    @Test
    public void homeShowsTheChildsAgeThenClassifyOpensATag() throws Exception {
        // Birthday two years and three months before today, written as the LocalDate's yyyy-MM-dd
        // followed by T00:00:00.000Z. The home assertions next depend on this age: two titles must
        // show and one must not.
        SugrKidApp.sugrSDKHelper.setUserChildBirthDay(LocalDate.now().minusYears(2).minusMonths(3) + "T00:00:00.000Z");
        Activity home = Screens.start(RecStoryFragmentActivity.class, new Intent());
        assertTrue(waitFor(() -> texts(home).contains("会唱歌的小鸟"), 10000));
        assertTrue(texts(home).contains("小熊晚安"));
        assertFalse(texts(home).contains("苹果树"));

        // Waits until the static buttonText list on RecordClassifyActivity holds the tag, so the
        // indexOf below finds a real position rather than -1; the waitFor result itself is not
        // asserted.
        waitFor(() -> com.talsaro.android.KidApp.activitys.RecordClassifyActivity.buttonText.contains("睡前"), 5000);
        Screens.view(home, R.id.activity_recommend_story_clc).performClick();
        Activity classify = Screens.next(home, 3000);
        GridView tags = Screens.view(classify, R.id.activity_record_classify_gv);
        int position = com.talsaro.android.KidApp.activitys.RecordClassifyActivity.buttonText.indexOf("睡前");
        // Clicks the tag's grid cell with a view built from the adapter, passing the same position
        // as the item id.
        tags.performItemClick(tags.getAdapter().getView(position, null, tags), position, position);
        Activity stories = Screens.next(classify, 3000);
        assertTrue(waitFor(() -> texts(stories).contains("小鱼回家"), 5000));
        assertTrue(texts(stories).contains("小熊晚安"));
        assertFalse(texts(stories).contains("苹果树"));
    }

    @Test
    public void aRemovedStoryLeavesItsTag() {
        Activity stories = tag("睡前");
        assertTrue(waitFor(() -> texts(stories).contains("小熊晚安") && texts(stories).contains("小鱼回家"), 5000));
        // NOTIFY_STORIES carrying BEAR's id must drop only that card: the other story under the
        // same tag has to stay listed.
        stories.sendBroadcast(new Intent(StoriesFragment.NOTIFY_STORIES).putExtra("id", BEAR));
        assertTrue(waitFor(() -> !texts(stories).contains("小熊晚安"), 3000));
        assertTrue(texts(stories).contains("小鱼回家"));
    }

    @Test
    public void offlineEachTagShowsItsOwnCachedStories() {
        // Opening both tags while online lets each tag's response be stored on its own.
        Activity classic = tag("经典");
        assertTrue(waitFor(() -> texts(classic).contains("小兔子乖乖"), 5000));
        Activity knowing = tag("认知");
        assertTrue(waitFor(() -> texts(knowing).contains("苹果树"), 5000));

        // Offline, the reopened first tag must show its own cached title and none of the second
        // tag's.
        Screens.network(false);
        Activity again = tag("经典");
        assertTrue(waitFor(() -> texts(again).contains("小兔子乖乖"), 5000));
        assertFalse(texts(again).contains("苹果树"));
    }

    @Test
    public void detailShowsAuditionsSharesAndRecords() throws Exception {
        // The players list is captured before the detail opens, and Screens.playing later checks
        // it for the story's MP3 at the same base url that the server answers on.
        List<MediaPlayer> players = Screens.players();
        Activity detail = Screens.start(RecordDetailActivity.class, new Intent().putExtra("_id", BEAR));
        assertTrue(waitFor(() -> texts(detail).contains("小熊晚安"), 5000));

        Screens.tap(detail, "▶ 听原声");
        String file = StandInServer.url() + "/media/story-bear.mp3";
        assertTrue(Screens.playing(players, file));

        Screens.tap(detail, "分享");
        // The share board is a framework fragment, not a support one, so it is looked up through
        // getFragmentManager; get() throws if tapping share added none.
        android.app.Fragment board = detail.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ShareBoardDialogFragment).findFirst().get();
        GridView grid = board.getView().findViewById(R.id.share_board_lv);
        // Board position 1 must record a share whose lastShared text starts with platform=WEIXIN
        // and carries the story title; passing lastShared as the message prints the whole record
        // if the check fails.
        grid.performItemClick(null, 1, 1);
        assertTrue(UMSocialService.lastShared, UMSocialService.lastShared.startsWith("platform=WEIXIN "));
        assertTrue(UMSocialService.lastShared.contains("我正在用#糖豆讲故事#给孩子听小熊晚安"));
        // Position 5 must put text on the clipboard; the test requires only that the first clip
        // item is non-empty.
        grid.performItemClick(null, 5, 5);
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().length() > 0);

        Screens.tap(detail, "关闭");
        Screens.tap(detail, "我来讲这个故事");
        // getNextStartedActivity returns the intent started by the record button without launching
        // it, so its KEY_RESULT_SONGID extra can be read directly.
        Intent record = shadowOf(detail).getNextStartedActivity();
        assertEquals(BEAR, record.getStringExtra("KEY_RESULT_SONGID"));
    }

    @Test
    public void loggedOutCollectIsLocalAndListedInMyCollection() {
        Activity detail = Screens.start(RecordDetailActivity.class, new Intent().putExtra("_id", FISH));
        assertTrue(waitFor(() -> texts(detail).contains("小鱼回家"), 5000));
        // The click goes to the toggle's parent view rather than the toggle; that one click must
        // check the toggle, show the added toast and write a StoryLog row.
        ToggleButton collect = Screens.view(detail, R.id.activity_record_detail_collect_togglebutton);
        ((View) collect.getParent()).performClick();
        assertTrue(collect.isChecked());
        assertEquals("已添加到我的收藏", ShadowToast.getTextOfLatestToast());
        // The row is looked up with 0 as its first argument, the same value the logged-out save
        // must use.
        assertTrue(StoryLog.isExist(0, FISH));

        // My collection is StoriesActivity opened with that fixed tag; it must list the story that
        // was just collected locally.
        Activity mine = Screens.start(StoriesActivity.class, new Intent().putExtra("KEY_TAG", "我的收藏"));
        assertTrue(waitFor(() -> texts(mine).contains("小鱼回家"), 3000));
    }

    @Test
    public void loggedInCollectOnACardGoesToTheServer() throws Exception {
        // Builds a phone number from 137 plus the nanoTime remainder mod 100000000, so each run
        // uses a different number; for example, a remainder of 12345678 gives 13712345678.
        Screens.logIn("137" + System.nanoTime() % 100000000);
        Activity stories = tag("睡前");
        assertTrue(waitFor(() -> texts(stories).contains("小熊晚安"), 5000));
        Screens.tap(stories, "收藏");
        assertTrue(waitFor(() -> {
            try {
                // Polls the server's favourites list; an exception counts as not yet, so waitFor
                // keeps retrying until its 5 s limit runs out.
                return Screens.get("/api/v2/favirotes?type=story").contains(BEAR);
            } catch (Exception e) {
                return false;
            }
        }, 5000));
    }
    @Test
    public void aCachedStoryWithoutDescriptionOrPictureShowsSharesAndCollects() throws Exception {
        String id = "57a0c0de00000000000000b9";
        // The cached response holds a single story with an empty pictures array and no description
        // field, only a title, a records count, a file URL and a background colour.
        SugrKidApp.sugrSDKHelper.setStoriesJson("stories", "{\"success\":true,\"results\":[{\"_id\":\"" + id
                + "\",\"title\":\"没有图的故事\",\"records\":1,\"pictures\":[],\"file\":{\"url\":\"" + StandInServer.url()
                + "/media/story-bear.mp3\"},\"material\":{\"bgcolor\":\"#3b5bdb\"}}]}");
        // With the network off, the home page can only build its cards from the JSON cached above.
        Screens.network(false);
        // left before its cards are built
        Robolectric.buildActivity(RecStoryFragmentActivity.class, new Intent()).setup().pause().stop().destroy();
        // Gives work queued by the destroyed first activity time to run before the second one
        // starts.
        Screens.idle(500);

        Activity home = Screens.start(RecStoryFragmentActivity.class, new Intent());
        assertTrue(waitFor(() -> texts(home).contains("没有图的故事"), 5000));
        Screens.view(home, R.id.item_gallery_cardview_share).performClick();
        Screens.idle(300);
        // Tapping share on the picture-less card must still add a share board fragment.
        assertTrue(home.getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ShareBoardDialogFragment));

        // a sync to the state the card already shows leaves the next tap saved
        home.sendBroadcast(new Intent(StoryCardFragment.UPDATE_COLLECT).putExtra("id", id).putExtra("check", false).putExtra("db", "db"));
        // The extras name this story, an unchecked state and "db"; after the card handles the
        // broadcast, a single collect tap must still write the StoryLog row.
        Screens.idle(300);
        Screens.view(home, R.id.item_gallery_cardview_collect).performClick();
        assertTrue(StoryLog.isExist(0, id));
    }

    @Test
    public void myCollectionWithoutADescriptionShowsAndMayBeLeftAtOnce() {
        // Seeds a local story with an empty description and a null picture, plus a FavoriteLog row
        // for it saved with 2 as the first argument.
        StoryLog.saveInDB(FISH, "小鱼回家", "", "3", null, "#1098ad", "", 0);
        FavoriteLog.saveFavoriteLog(2, FISH);
        Intent mine = new Intent().putExtra("KEY_TAG", "我的收藏");
        // The first collection screen is created and destroyed at once; the second, started after
        // 700 ms, must still list the seeded story.
        Robolectric.buildActivity(StoriesActivity.class, mine).setup().pause().stop().destroy();
        Screens.idle(700);
        Activity again = Screens.start(StoriesActivity.class, mine);
        assertTrue(waitFor(() -> texts(again).contains("小鱼回家"), 3000));
    }

    @Test
    public void offlineWithNothingCachedHomeStillLoadsOnTheLoginRefresh() {
        // An empty cached stories string combined with no network leaves the first home load with
        // nothing to show.
        SugrKidApp.sugrSDKHelper.setStoriesJson("stories", "");
        Screens.network(false);
        Activity home = Screens.start(RecStoryFragmentActivity.class, new Intent());
        Screens.idle(500);
        Screens.network(true);
        // Back online, LOGIN_UPDATE_MAIN must make the same home activity load either recommended
        // title within 10 s.
        home.sendBroadcast(new Intent(RecStoryFragment.LOGIN_UPDATE_MAIN));
        assertTrue(waitFor(() -> texts(home).contains("小兔子乖乖") || texts(home).contains("小熊晚安"), 10000));
    }

    @Test
    public void sharingTheAppToAWeChatFriendGoesToWeChat() {
        // Opens the config screen with the witch extra set to 1, then taps its share item; the
        // board is found through the framework fragment manager, as on the detail screen.
        Activity config = Screens.start(com.talsaro.android.KidApp.activitys.ConfigActivity_.class, new Intent().putExtra("witch", 1));
        Screens.view(config, R.id.fragment_mine_config_item_share).performClick();
        Screens.idle(300);
        android.app.Fragment board = config.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ShareBoardDialogFragment).findFirst().get();
        ((GridView) board.getView().findViewById(R.id.share_board_lv)).performItemClick(null, 1, 1);
        // Position 1 must again record a WEIXIN share, and the shared text must contain the share
        // link this test expects.
        assertTrue(UMSocialService.lastShared, UMSocialService.lastShared.startsWith("platform=WEIXIN "));
        assertTrue(UMSocialService.lastShared.contains("http://share.example"));
    }

    @Test
    public void withTheServerDownHomeShowsTheLastStoriesItGot() {
        Activity first = Screens.start(RecStoryFragmentActivity.class, new Intent());
        assertTrue(waitFor(() -> texts(first).contains("小兔子乖乖") || texts(first).contains("小熊晚安"), 10000));
        // Titles from a first home load that reached the server; whichever recommended title
        // appeared there is the one the second load must show.
        List<String> shown = texts(first);
        String api = System.getProperty("storyhub.api");
        // Points storyhub.api at a local port the test expects to be closed, so the second home
        // start cannot fetch; finally puts back the earlier value for later tests.
        System.setProperty("storyhub.api", "http://127.0.0.1:9");
        try {
            Activity home = Screens.start(RecStoryFragmentActivity.class, new Intent());
            // Choosing the title from the first load keeps the test independent of which of the
            // two that load showed.
            String title = shown.contains("小兔子乖乖") ? "小兔子乖乖" : "小熊晚安";
            assertTrue(waitFor(() -> texts(home).contains(title), 10000));
        } finally {
            System.setProperty("storyhub.api", api);
        }
    }

    @Test
    public void aClassifyCardWithoutDescriptionPictureOrFileShowsAndShares() {
        // The entity has only an id, a title and an empty material, so the card gets no
        // description, picture or file.
        RecordStorys.ResultsEntity story = new RecordStorys.ResultsEntity();
        story.set__id("57a0c0de00000000000000ff");
        story.setTitle("没有简介");
        story.setMaterial(new RecordStorys.ResultsEntity.MaterialEntity());
        Bundle args = new Bundle();
        args.putSerializable("entity", story);
        // The support fragment is hosted in a bare FragmentActivity with commitNow, which runs the
        // transaction at once, so the card's view exists by the time it returns.
        Fragment card = CstoriesCardFragment.newInstance();
        card.setArguments(args);
        FragmentActivity host = Screens.start(FragmentActivity.class, new Intent());
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, card).commitNow();
        Screens.idle(300);
        // With no description, the description view must hold exactly " 详情", leading space
        // included.
        assertEquals(" 详情", ((TextView) card.getView().findViewById(R.id.item_gallery_cardview_des)).getText().toString());

        card.getView().findViewById(R.id.item_gallery_cardview_share).performClick();
        Screens.idle(300);
        // Share must still open the framework share board, even though the card has no picture and
        // no file.
        assertTrue(host.getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ShareBoardDialogFragment));
    }
}
