/*
 * Drives LauncherActivity against a local WebServer whose health status each test sets, reading
 * the next started activity and the shown texts while Host advances the paused main looper. The
 * tests cover a single launch on a healthy server, the wait for the browser's relationship
 * validation when it answers, refuses or stays silent, no launch after an early destroy, the
 * offline screen's message by network state, retrying by button or by the network coming back, and
 * opening cached content after an earlier successful open.
 */
package com.ixlevia.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubs.Browser;
import stubs.WebServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    /**
     * Button labels are matched by exact text, so they must equal the app's own strings.
     */
    private static final String TRY_AGAIN = "दोबारा कोशिश करें";
    private static final String CACHED = "पुरानी जानकारी देखें";

    private WebServer server;
    private ActivityController<LauncherActivity> controller;
    private ShadowActivity activity;
    /**
     * Looper time at open, so launchedWithin counts from opening rather than from its own call.
     */
    private long openedAt;

    @Before
    public void startServer() throws Exception {
        server = new WebServer(200);
    }

    @After
    public void stopServer() {
        server.close();
    }

    private void open() {
        openedAt = SystemClock.uptimeMillis();
        controller = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN, Uri.parse(server.url("/app")))).setup();
        activity = shadowOf(controller.get());
    }

    private boolean launchedWithin(long millis) throws InterruptedException {
        // idleFor moves uptimeMillis forward, so the limit shrinks as time passes:
        // launchedWithin(2000) called 300 ms after open waits at most 1700 ms more.
        return Host.until(() -> activity.peekNextStartedActivity() != null, openedAt + millis - SystemClock.uptimeMillis());
    }

    private boolean launched() throws InterruptedException {
        return Host.until(() -> activity.peekNextStartedActivity() != null, 2000);
    }

    private View root() {
        return controller.get().findViewById(android.R.id.content);
    }

    private List<String> screen() {
        return Host.texts(root());
    }

    private boolean offlineShown() throws InterruptedException {
        return Host.until(() -> screen().contains(TRY_AGAIN), 2000);
    }

    private boolean healthPassed() throws InterruptedException {
        // The ever_opened flag in nova_start preferences is read as the sign that the health check
        // passed.
        return Host.until(() -> controller.get().getSharedPreferences("nova_start", 0).getBoolean("ever_opened", false), 2000);
    }

    private void assertLaunchedOnce() throws InterruptedException {
        // getNextStartedActivity takes the launch off the queue, so after 10 s more of looper time
        // a null proves no second launch.
        assertTrue(activity.getNextStartedActivity() != null);
        Host.until(() -> false, 10_000);
        assertNull(activity.getNextStartedActivity());
    }

    @Test
    public void healthyServerLaunchesOnce() throws Exception {
        open();
        assertTrue(launchedWithin(2000));
        // The launched intent carries the launching URL unchanged as its data.
        assertEquals(Uri.parse(server.url("/app")), activity.peekNextStartedActivity().getData());
        assertLaunchedOnce();
    }

    @Test
    public void launchWaitsForValidationThenRunsIntoTheBrowser() throws Exception {
        Browser browser = Browser.install();
        browser.verifiedOrigins.add(Uri.parse(server.url("")));
        open();
        assertTrue(healthPassed());
        assertNull(activity.peekNextStartedActivity());
        assertTrue(launchedWithin(3000));
        assertEquals(Browser.PACKAGE, activity.peekNextStartedActivity().getPackage());
        assertTrue(browser.calls.toString(), browser.calls.containsAll(List.of("warmup", "newSession",
                "mayLaunchUrl " + server.url("/app"), "onRelationshipValidationResult " + server.url("") + " true")));
        assertLaunchedOnce();
    }

    @Test
    public void refusedValidationEndsTheWaitAtOnce() throws Exception {
        Browser.install().acceptsValidation = false;
        open();
        // A refused request gets no answer, so the launch must not wait for one and comes within
        // 1000 ms of opening.
        assertTrue(launchedWithin(Browser.ANSWER_DELAY_MILLIS));
    }

    @Test
    public void unansweredValidationEndsTheWaitAtTheTimeout() throws Exception {
        Browser.install().answersValidation = false;
        open();
        assertTrue(healthPassed());
        // With no answer, the launch falls between 3400 and 3600 ms after opening, which fixes
        // where the wait ends.
        assertFalse(launchedWithin(3400));
        assertTrue(launchedWithin(3600));
    }

    @Test
    public void destroyBeforeTheHealthResultLaunchesNothing() throws Exception {
        open();
        controller.pause().stop().destroy();
        assertFalse(launchedWithin(3000));
    }

    @Test
    public void failedCheckShowsTheOfflineScreenByNetworkState() throws Exception {
        server.setHealthStatus(503);
        // Without internet the second shown text is the no-internet message; with internet back
        // and the server still failing, it becomes the server message.
        Host.internet(false);
        open();
        assertTrue(offlineShown());
        assertEquals("इंटरनेट नहीं है", screen().get(1));
        assertFalse(screen().contains("लोड हो रहा है…"));
        // The cached option is absent because nothing has opened before in this test.
        assertFalse(screen().contains(CACHED));

        Host.internet(true);
        Host.click(root(), TRY_AGAIN);
        assertTrue(offlineShown());
        assertEquals("सर्वर से कनेक्ट नहीं हो पा रहा", screen().get(1));
    }

    @Test
    public void tryAgainLaunchesOnceTheServerAnswers() throws Exception {
        server.setHealthStatus(503);
        open();
        assertTrue(offlineShown());
        server.setHealthStatus(200);
        Host.click(root(), TRY_AGAIN);
        assertTrue(launched());
    }

    @Test
    public void cachedContentOpensWithoutTheServerAfterAnEarlierOpen() throws Exception {
        open();
        assertTrue(launched());
        // The first open succeeded and set ever_opened, which the second activity can read, so its
        // offline screen offers the cached option even though health now fails.
        controller.pause().stop().destroy();
        server.setHealthStatus(503);
        open();
        assertTrue(offlineShown());
        Host.click(root(), CACHED);
        assertTrue(launched());
    }

    @Test
    public void networkBackRetriesAfter800ms() throws Exception {
        server.setHealthStatus(503);
        open();
        assertTrue(offlineShown());
        server.setHealthStatus(200);
        ConnectivityManager manager = controller.get().getSystemService(ConnectivityManager.class);
        // Calling onAvailable on every registered callback stands in for the network coming back.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(manager.getActiveNetwork());
        }
        // After 790 ms the offline screen is still shown; the launch that follows within 2 s shows
        // the retry comes only after that.
        Host.until(() -> false, 790);
        assertTrue(screen().contains(TRY_AGAIN));
        assertTrue(launched());
    }
}
