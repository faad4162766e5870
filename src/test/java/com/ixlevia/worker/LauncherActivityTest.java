package com.ixlevia.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.WebServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    @Test
    public void healthyServerLaunchesOnce() throws Exception {
        try (WebServer server = new WebServer(200)) {
            ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class,
                    new Intent(Intent.ACTION_MAIN, Uri.parse(server.url("/app")))).setup();
            Intent launched = null;
            for (int i = 0; i < 200 && launched == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                launched = shadowOf(controller.get()).getNextStartedActivity();
            }
            assertEquals(Uri.parse(server.url("/app")), launched.getData());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertNull(shadowOf(controller.get()).getNextStartedActivity());
        }
    }
}
