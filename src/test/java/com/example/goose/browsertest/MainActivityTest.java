/*
 * Robolectric tests drive MainActivity and the object it exposes to page JavaScript as "Android",
 * checking which URLs the WebView is told to load and what each bridge call returns or leaves
 * behind. Small helpers launch an activity, read its last loaded URL, fetch the bridge, report a
 * page start to the WebView client, and force a layout with part of the root hidden below the
 * visible frame. Tests needing layout use setup(); the rest stop after create(). Credentials given
 * through the bridge change what later launches load until they are removed.
 */
package com.example.goose.browsertest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Page names are appended right after the "?", so "s_login" gives the full login address.
     */
    static final String SERVER = "https://browsertest.example:10000/?";

    static MainActivity launch() {
        // Only create() runs, so the window is never laid out and the last URL is the one loaded
        // during onCreate.
        return Robolectric.buildActivity(MainActivity.class).create().get();
    }

    static String url(MainActivity activity) {
        return shadowOf(activity.myWebView).getLastLoadedUrl();
    }

    static WebAppInterface bridge(MainActivity activity) {
        return (WebAppInterface) shadowOf(activity.myWebView).getJavascriptInterface("Android");
    }

    /** Has the WebView tell its client that it opens {@code url}, as it does on a device. */
    static void open(MainActivity activity, String url) {
        // The favicon argument is null; the tests only need the client to see the URL.
        shadowOf(activity.myWebView).getWebViewClient().onPageStarted(activity.myWebView, url, null);
    }

    /** Lays the window's root out to reach {@code hidden} pixels below the visible frame. */
    static void hideBelowFrame(MainActivity activity, int hidden) {
        View root = activity.getWindow().getDecorView();
        Rect frame = new Rect();
        root.getWindowVisibleDisplayFrame(frame);
        // With hidden = 120, the root ends 120 pixels below the frame's bottom, which checkSize
        // then reports as 120.
        root.layout(0, 0, root.getWidth(), frame.bottom + hidden);
        // Dispatching by hand makes global-layout listeners run now instead of waiting for a
        // frame.
        root.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @Test
    public void launchLoadsLoginPageWithBridge() {
        MainActivity activity = launch();
        assertEquals(SERVER + "s_login", url(activity));
        assertTrue(activity.myWebView.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(activity.myWebView).getJavascriptInterface("Android") instanceof WebAppInterface);
    }

    @Test
    public void keyboardShareIsReportedToPage() {
        // setup() lays the window out, so the first global layout has already reported a share of
        // 0.0.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("javascript:nameless_2(0.0)", url(activity));
        // Hiding as many pixels as the root is tall doubles the root's height, so half of it lies
        // below the frame and 0.5 is expected.
        hideBelowFrame(activity, activity.getWindow().getDecorView().getHeight());
        assertEquals("javascript:nameless_2(0.5)", url(activity));
    }

    @Test
    public void backAsksPageAndStays() {
        MainActivity activity = launch();
        activity.onBackPressed();
        assertEquals("javascript:caniexit()", url(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void showToastShowsPageText() {
        bridge(launch()).showToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void echoPrintsPageText() {
        // The real stream is kept and restored in finally, so output from later tests is not
        // captured even if echo throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            bridge(launch()).echo("hello");
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("JSINT: hello"));
    }

    @Test
    public void checkSizeReturnsHeightHiddenBelowFrame() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, bridge(activity).checkSize());
        hideBelowFrame(activity, 120);
        assertEquals(120, bridge(activity).checkSize());
    }

    @Test
    public void randomIsInUnitInterval() {
        double r = bridge(launch()).random();
        assertTrue(r >= 0 && r < 1);
    }

    @Test
    public void jsreturnOneStartsHomeScreen() {
        MainActivity activity = launch();
        assertEquals(0, bridge(activity).jsreturn(0));
        // A result of 0 must start nothing, so no intent is queued.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, bridge(activity).jsreturn(1));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // The flags must equal exactly FLAG_ACTIVITY_NEW_TASK, with no other bits set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
    }

    @Test
    public void savecredsWritesPrivateFile() throws Exception {
        MainActivity activity = launch();
        assertEquals(1, bridge(activity).savecreds("ann", "k1"));
        assertEquals(1, bridge(activity).savecreds("bob", "k2"));
        // The second save replaces the first, so the file holds only the latest name#key pair.
        assertEquals("bob#k2", Files.readString(new File(activity.getFilesDir(), "creds").toPath()));
    }

    @Test
    public void rememberedLoginIsUsedUntilRemoved() {
        MainActivity activity = launch();
        WebAppInterface bridge = bridge(activity);
        bridge.tellmecreds("ann", "pw");
        open(activity, SERVER + "s_login");
        assertEquals("ann&pw", bridge.checkthecreds());
        // A fresh launch after the credentials were remembered loads the "login&pass" page instead
        // of "s_login".
        assertEquals(SERVER + "login&pass", url(launch()));
        open(activity, "https://other.example/");
        // Once the page has moved off the server, checkthecreds answers with an empty string.
        assertEquals("", bridge.checkthecreds());
        open(activity, SERVER + "s_login");
        bridge.removecreds();
        assertEquals("", bridge.checkthecreds());
        // After removal, a new launch goes back to the plain login page.
        assertEquals(SERVER + "s_login", url(launch()));
    }
}
