/*
 * Runs as a JUnit test, so one Robolectric run opens the app once and reports what happened
 * instead of asserting. It stops waiting at the first launch or at the try-again button, whichever
 * comes first. With NATIVE graphics the drawn screen has real pixels.
 */
package com.ixlevia.worker;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import stubs.Browser;
import stubs.WebServer;

/**
 * The start: opens LauncherActivity the way a user does, at the stand-in server (or -Durl=...),
 * with the machine's network up and the stand-in browser installed unless -Dbrowser=none, then
 * prints the screen's texts, what the browser was asked and the launch, and saves the screen to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        try (WebServer server = new WebServer(200)) {
            // With -Durl set, the local server still starts but the app is not pointed at it.
            String url = System.getProperty("url", server.url("/"));
            Host.internet(true);
            Browser browser = "none".equals(System.getProperty("browser")) ? null : Browser.install();
            Uri launch = Uri.parse(url);
            if (browser != null) {
                browser.verifiedOrigins.add(new Uri.Builder().scheme(launch.getScheme())
                        .encodedAuthority(launch.getEncodedAuthority()).build());
            }
            LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class,
                    new Intent(Intent.ACTION_MAIN, launch)).setup().get();
            ShadowActivity shadow = shadowOf(activity);
            View root = activity.findViewById(android.R.id.content);
            // If neither outcome comes, the wait ends after 20 s of looper time and the report
            // shows what is on screen then.
            Host.until(() -> shadow.peekNextStartedActivity() != null || Host.texts(root).contains("दोबारा कोशिश करें"), 20_000);

            System.out.println("Opened " + url + "; the screen shows:\n  " + String.join("\n  ", Host.texts(root)));
            if (browser != null) System.out.println("The browser stand-in was asked: " + browser.calls);
            System.out.println("Launched: " + shadow.peekNextStartedActivity());

            // The root has its size from the layout during setup; a zero width or height would
            // make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, so target must already exist there.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved to target/screen.png");
        }
    }
}
