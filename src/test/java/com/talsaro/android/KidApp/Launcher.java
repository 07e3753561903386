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
 * The README's start command: runs the app from SplashActivity to the home screen, printing each
 * screen's activity and texts and saving a PNG of each under target/screens/. On the guide it
 * picks a gender and a birthday and taps Enter, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void launch() throws Exception {
        StandInServer.url();
        Activity screen = Screens.start(SplashActivity.class, new Intent());
        for (int step = 0; screen != null && step < 6; step++) {
            Screens.idle(3000);
            String name = screen.getClass().getSimpleName();
            System.out.println("== " + name + ": " + Screens.texts(screen.getWindow().getDecorView()));
            System.out.println("   " + Screens.png(screen, step + "-" + name));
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
