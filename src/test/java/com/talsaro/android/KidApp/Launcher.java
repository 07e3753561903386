package com.talsaro.android.KidApp;

import android.app.Activity;
import android.content.Intent;

import com.talsaro.android.KidApp.activitys.RecStoryFragmentActivity;
import com.talsaro.android.KidApp.activitys.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: opens the app twice from SplashActivity to the home screen, printing
 * each screen's activity and texts and saving a PNG of each under target/screens/. The first
 * launch goes through the guide, where it picks a gender and a birthday and taps Enter, as a user
 * would; the second goes through the server's ad. Then it opens the listening home.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void launch() throws Exception {
        StandInServer.url();
        open("first");
        open("again");
        // the listening home has its own launcher entry
        Activity listen = Screens.start(com.talsaro.android.KidApp.activitys.MainActivity.class, new Intent());
        Screens.idle(3000);
        System.out.println("== listen MainActivity: " + Screens.texts(listen.getWindow().getDecorView()));
        System.out.println("   " + Screens.png(listen, "listen-MainActivity"));
    }

    private void open(String launch) throws Exception {
        Activity screen = Screens.start(SplashActivity.class, new Intent());
        // the splash waits 1.5 s, in which the ad image comes down
        Thread.sleep(1000);
        for (int step = 0; screen != null && step < 6; step++) {
            Screens.idle(3000);
            String name = screen.getClass().getSimpleName();
            System.out.println("== " + launch + " " + name + ": " + Screens.texts(screen.getWindow().getDecorView()));
            System.out.println("   " + Screens.png(screen, launch + "-" + step + "-" + name));
            if (screen instanceof RecStoryFragmentActivity) {
                return;
            }
            if (name.startsWith("GuideActivity")) {
                Screens.fillGuide(screen);
            }
            screen = Screens.next(screen, 5000);
        }
    }
}
