/*
 * Drives the app's launch from SplashActivity to the home screen along two paths, and both end in
 * assertHomeShowsCards. On a first launch the guide opens: Enter is tapped with nothing chosen,
 * then the guide is filled and the stored choices are checked. A later launch writes a Config
 * entry first, waits for ad.png to appear and expects AdActivity before home. StandInServer.url()
 * is called before each test, ahead of any activity start.
 */
package com.talsaro.android.KidApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.talsaro.android.KidApp.activitys.AdActivity;
import com.talsaro.android.KidApp.activitys.GuideActivity_;
import com.talsaro.android.KidApp.activitys.RecStoryFragmentActivity;
import com.talsaro.android.KidApp.activitys.SplashActivity;
import com.talsaro.android.KidApp.utils.SharedMethodUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Job 1: splash, first-run guide, ad screen, home with the server's story cards. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void server() throws Exception {
        StandInServer.url();
    }

    /**
     * Passes only when home is a RecStoryFragmentActivity whose pager holds more than one page
     * within 10 s. It then jumps to page 1 without animation and waits 500 ms. One collected view
     * text must equal one of the five titles as a whole, since String.matches needs a full match,
     * and all texts are printed on failure.
     */
    private static void assertHomeShowsCards(Activity home) {
        assertTrue(home instanceof RecStoryFragmentActivity);
        ViewPager cards = Screens.view(home, R.id.activity_rec_story_galleryview);
        // The null check comes first, so getCount() is never called before an adapter is attached,
        // and a count above 1 makes page 1 a valid target below.
        assertTrue(Screens.waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() > 1, 10000));
        cards.setCurrentItem(1, false);
        Screens.idle(500);
        java.util.List<String> texts = Screens.texts(home.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("小熊晚安|小兔子乖乖|小鱼回家|苹果树|会唱歌的小鸟")));
    }

    @Test
    public void firstLaunchGoesThroughTheGuideToHome() throws Exception {
        // No Config entry is written in this test, and the splash's next activity within 5 s must
        // be the guide.
        Activity guide = Screens.next(Screens.start(SplashActivity.class, new Intent()), 5000);
        assertTrue(guide instanceof GuideActivity_);
        ((ViewPager) Screens.view(guide, R.id.activity_guide_vp)).setCurrentItem(3, false);
        Screens.idle(300);
        // Enter stays off until a birthday and a gender are chosen
        Screens.view(guide, R.id.guide_page_4_enter_ll).performClick();
        // A null next started activity shows that the click opened nothing.
        assertEquals(null, org.robolectric.Shadows.shadowOf(guide).getNextStartedActivity());

        Screens.fillGuide(guide);
        assertHomeShowsCards(Screens.next(guide, 2000));
        SharedMethodUtils prefs = new SharedMethodUtils();
        // The guide's choices land in the userinfo preferences: the gender fillGuide picks must be
        // saved as female, with childage at least 5.
        assertEquals("female", prefs.getStringSharedValue(guide, "userinfo", "gender"));
        assertTrue(prefs.getIntegerSharedValue(guide, "userinfo", "childage") >= 5);
    }

    @Test
    public void laterLaunchShowsTheServersAdThenHome() throws Exception {
        // SplashActivity's class name stored under this Config key is what this test sets up
        // before expecting the ad path rather than the guide.
        new SharedMethodUtils().setStringSharedValue(SugrKidApp.applicationContext, "Config",
                "guide_activity_v_2.1", SplashActivity.class.getName());
        Activity splash = Screens.start(SplashActivity.class, new Intent());
        File ad = new File(splash.getFilesDir(), "ad.png");
        // Polls up to 100 times 50 ms, about 5 s, for ad.png in the files dir, and goes on even if
        // it never appears; the assertions below then decide.
        for (int i = 0; i < 100 && !ad.exists(); i++) {
            Thread.sleep(50);
        }
        // Gives the file a further 200 ms after it first shows before the splash's next activity
        // is read.
        Thread.sleep(200);
        Activity adScreen = Screens.next(splash, 5000);
        assertTrue(adScreen instanceof AdActivity);
        assertHomeShowsCards(Screens.next(adScreen, 6000));
    }
}
