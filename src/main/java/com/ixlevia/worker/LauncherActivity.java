/*
 * Launcher activity that sets a requested orientation and passes launchTwa to a TrustedWebLauncher
 * instead of launching directly.
 */
package com.ixlevia.worker;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.google.androidbrowserhelper.trusted.LauncherActivityBase;

public class LauncherActivity extends LauncherActivityBase {
    private TrustedWebLauncher launcher;

    @Override
    protected Uri getLaunchingUrl() {
        return super.getLaunchingUrl();
    }

    @Override
    protected boolean shouldLaunchImmediately() {
        // Returning false leaves launching to the TrustedWebLauncher callback.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // VERSION_CODES.O is API 26, so only API 27 and later request user portrait.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        } else {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        // If the activity is already finishing, no launcher is created, so onDestroy skips
        // destroy.
        if (isFinishing()) return;

        // The callback launchTwa() is invoked only after both the health check and Custom Tabs
        // setup resolve.
        launcher = new TrustedWebLauncher(this, getLaunchingUrl(), this::launchTwa);
        launcher.start();
    }

    @Override
    protected void onDestroy() {
        if (launcher != null) launcher.destroy();
        super.onDestroy();
    }
}
