package com.talsaro.android.KidApp;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppBootTest {
    @Test
    public void appStarts() {
        assertNotNull(RuntimeEnvironment.getApplication());
        System.out.println("APP=" + RuntimeEnvironment.getApplication().getClass());
    }
}
