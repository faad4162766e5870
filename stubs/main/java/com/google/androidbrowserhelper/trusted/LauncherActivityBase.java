/*
 * Stand-in for the launcher activity base of a newer androidbrowserhelper than the one Maven
 * Central serves (2.0.0): the launching URL, the launch-at-once switch and the launch,
 * which hands on to the served TwaLauncher.
 */
package com.google.androidbrowserhelper.trusted;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

public class LauncherActivityBase extends Activity {
    private TwaLauncher twaLauncher;

    /** The intent's data, else the DEFAULT_URL meta-data of this activity. */
    protected Uri getLaunchingUrl() {
        Uri data = getIntent().getData();
        if (data != null) return data;
        String defaultUrl = LauncherActivityMetadata.parse(this).defaultUrl;
        return defaultUrl == null ? null : Uri.parse(defaultUrl);
    }

    /** Whether onCreate launches at once. */
    protected boolean shouldLaunchImmediately() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldLaunchImmediately()) launchTwa();
    }

    /** Launches the Trusted Web Activity for {@link #getLaunchingUrl()}. */
    protected void launchTwa() {
        // Uses TwaLauncher defaults; androidbrowserhelper's LauncherActivity also applies
        // meta-data colors and splash screen.
        twaLauncher = new TwaLauncher(this);
        twaLauncher.launch(getLaunchingUrl());
    }

    @Override
    protected void onDestroy() {
        if (twaLauncher != null) twaLauncher.destroy();
        super.onDestroy();
    }
}
