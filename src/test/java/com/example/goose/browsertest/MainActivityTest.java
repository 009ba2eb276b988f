package com.example.goose.browsertest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String SERVER = "https://browsertest.example:10000/?";

    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).create().get();
    }

    static String url(MainActivity activity) {
        return shadowOf(activity.myWebView).getLastLoadedUrl();
    }

    @Test
    public void launchLoadsLoginPageWithBridge() {
        MainActivity activity = launch();
        assertEquals(SERVER + "s_login", url(activity));
        assertTrue(activity.myWebView.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(activity.myWebView).getJavascriptInterface("Android") instanceof WebAppInterface);
    }
}
