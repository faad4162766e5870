package com.ixlevia.worker;

import android.net.ConnectivityManager;
import android.net.Network;
import android.view.View;

/** Retries the health check when a network becomes available while the offline screen is shown. */
class NetworkAvailableCallback extends ConnectivityManager.NetworkCallback {
    final TrustedWebLauncher launcher;

    NetworkAvailableCallback(TrustedWebLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onAvailable(Network network) {
        // Waits 800 ms so the network can settle, and retries only if the offline screen is still
        // visible at that point.
        launcher.handler.postDelayed(() -> {
            if (launcher.offlineLayout != null
                    && launcher.offlineLayout.getVisibility() == View.VISIBLE) {
                launcher.startHealthCheck();
            }
        }, 800);
    }
}
