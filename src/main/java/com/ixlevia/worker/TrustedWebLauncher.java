/*
 * Runs the screen shown before a Trusted Web Activity opens. It draws a loading or offline view,
 * checks the server's health endpoint on a background thread, and binds the picked provider's
 * Custom Tabs service to validate the origin. The callback runs once, when contentReady and
 * customTabsSetupDone are both true, or never if destroy comes first. Work is posted to the
 * main-looper handler, so all flag changes happen on the main thread, and NetworkAvailableCallback
 * reads offlineLayout and handler to retry. Call start() once after construction and destroy()
 * when the activity goes away.
 */
package com.ixlevia.worker;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.core.view.WindowInsetsControllerCompat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;

import com.google.androidbrowserhelper.trusted.TwaProviderPicker;

final class TrustedWebLauncher {

    /**
     * Run on the main thread at most once, when the launch may proceed; LauncherActivity passes
     * its launchTwa.
     */
    interface TrustedLaunchCallback {
        void run();
    }

    private final Activity activity;
    private final Uri launchUri;
    private final TrustedLaunchCallback callback;
    /**
     * Read once in the constructor; dpToPx uses it for every size in the layout.
     */
    private final float density;

    /**
     * Non-null only while an accepted bind has not been undone; unbindCustomTabsService resets it
     * to null.
     */
    private CustomTabsServiceConnection serviceConnection;

    /**
     * Package-private so NetworkAvailableCallback can tell whether the offline screen is showing;
     * it stays null until buildLayout runs.
     */
    LinearLayout offlineLayout;

    private TextView titleText;
    private TextView messageText;
    private Button cachedContentButton;

    /**
     * Carries timeouts, health-thread results and service callbacks;
     * removeCallbacksAndMessages(null) on it clears all of them at once.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Fires 3,500 ms after a successful bind if validation never reports, so the launch doesn't
     * wait forever; endCustomTabsSetup removes it when validation ends first.
     */
    private final Runnable timeoutRunnable = () -> {
        customTabsSetupDone = true;
        launchTwaIfReady();
    };
    private LinearLayout contentLayout;
    /**
     * contentReady means the server check passed or the user chose cached content;
     * customTabsSetupDone means Custom Tabs setup has finished or given up.
     */
    private boolean contentReady;
    /**
     * True while a health request runs, so repeated taps or network callbacks start no second
     * thread.
     */
    private boolean checking;
    private boolean customTabsSetupDone;
    /**
     * launchDone marks that the launch already ran or was cancelled, so the callback runs at most
     * once.
     */
    private boolean launchDone;

    private ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Set only by destroy; every entry point checks it, so nothing launches or retries afterwards.
     */
    private boolean cancelled;

    TrustedWebLauncher(Activity activity, Uri launchUri, TrustedLaunchCallback callback) {
        this.activity = activity;
        this.launchUri = launchUri;
        this.callback = callback;
        this.density = activity.getResources().getDisplayMetrics().density;
    }

    /**
     * sp is passed to setTextSize, whose unit is scaled pixels.
     */
    private TextView createTextView(String text, int sp, int color, boolean bold) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextSize(sp);
        textView.setTextColor(color);
        textView.setGravity(Gravity.CENTER);
        if (bold) textView.setTypeface(Typeface.DEFAULT_BOLD);
        return textView;
    }

    /**
     * Builds the whole view tree in code and sets it as the activity's content. It must run before
     * startHealthCheck or showOfflineState, which use contentLayout, offlineLayout, titleText,
     * messageText and cachedContentButton.
     */
    private void buildLayout() {
        // Full screen root
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(0xFFF5F7FA);
        root.setFitsSystemWindows(true);

        // Centered card container
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        int cardPadding = dpToPx(28);
        card.setPadding(cardPadding, dpToPx(24), cardPadding, dpToPx(24));

        // Logo
        ImageView logo = new ImageView(activity);
        logo.setImageResource(R.drawable.logo);
        logo.setAdjustViewBounds(true);
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(
                dpToPx(200), LinearLayout.LayoutParams.WRAP_CONTENT);
        card.addView(logo, logoParams);

        // Loading state layout
        contentLayout = new LinearLayout(activity);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        LoadingView loadingView = new LoadingView(activity);
        LinearLayout.LayoutParams loadingParams =
                new LinearLayout.LayoutParams(dpToPx(180), dpToPx(150));
        loadingParams.topMargin = dpToPx(36);
        contentLayout.addView(loadingView, loadingParams);

        TextView loadingText = createTextView("लोड हो रहा है…", 15, 0xFF66748A, false);
        LinearLayout.LayoutParams loadingTextParams = createWrapContentParams();
        loadingTextParams.topMargin = dpToPx(18);
        contentLayout.addView(loadingText, loadingTextParams);

        card.addView(contentLayout, createMatchWidthParams());

        // Offline state layout
        offlineLayout = new LinearLayout(activity);
        offlineLayout.setOrientation(LinearLayout.VERTICAL);
        offlineLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Hidden at first, so the loading state shows until a check fails.
        offlineLayout.setVisibility(View.GONE);

        TextView warningIcon = createTextView("\u26a0", 40, 0xFFF2B705, true);
        LinearLayout.LayoutParams warningParams = createWrapContentParams();
        warningParams.topMargin = dpToPx(36);
        offlineLayout.addView(warningIcon, warningParams);

        // Title and message start empty and get their text in showOfflineState(false).
        titleText = createTextView("", 21, 0xFF0D1A2B, true);
        LinearLayout.LayoutParams titleParams = createWrapContentParams();
        titleParams.topMargin = dpToPx(8);
        offlineLayout.addView(titleText, titleParams);

        messageText = createTextView("", 14, 0xFF66748A, false);
        messageText.setLineSpacing(dpToPx(3), 1f);
        LinearLayout.LayoutParams msgParams = createWrapContentParams();
        msgParams.topMargin = dpToPx(10);
        offlineLayout.addView(messageText, msgParams);

        Button tryAgainButton = createButton("दोबारा कोशिश करें",
                0xFFF2B705, 0xFF0D1A2B, 0);
        // Retry goes through the same guarded health check, so taps during a running check are
        // ignored.
        tryAgainButton.setOnClickListener(v -> startHealthCheck());
        LinearLayout.LayoutParams btnParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        dpToPx(52));
        btnParams.topMargin = dpToPx(26);
        offlineLayout.addView(tryAgainButton, btnParams);

        cachedContentButton = createButton("पुरानी जानकारी देखें",
                0, 0xFF0D1A2B, 0xFFD5DCE5);
        // Skips the server check and marks content ready directly; showOfflineState shows this
        // button only once ever_opened has been stored.
        cachedContentButton.setOnClickListener(v -> markContentReady());
        LinearLayout.LayoutParams cachedContentParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        dpToPx(52));
        cachedContentParams.topMargin = dpToPx(12);
        offlineLayout.addView(cachedContentButton, cachedContentParams);

        card.addView(offlineLayout, createMatchWidthParams());

        root.addView(card, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        activity.setContentView(root);
        // Configures the window through WindowInsetsControllerCompat with light status bars set to true.
        new WindowInsetsControllerCompat(activity.getWindow(), root).setAppearanceLightStatusBars(true);
    }

    /**
     * A backgroundColor of 0 is fully transparent in ARGB, and a borderColor of 0 means no stroke
     * at all; the cached-content button combines both to get an outline-only look.
     */
    private Button createButton(String text, int backgroundColor, int textColor, int borderColor) {
        Button button = new Button(activity);
        button.setText(text);
        button.setAllCaps(false);
        button.setTextSize(16);
        button.setTextColor(textColor);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setStateListAnimator(null);

        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(dpToPx(12));
        if (borderColor != 0) {
            background.setStroke(dpToPx(1), borderColor);
        }
        button.setBackground(background);

        return button;
    }

    void startHealthCheck() {
        // Returns early once content is ready, while a check is running, or after destroy.
        if (contentReady || checking || cancelled) return;

        checking = true;
        showOfflineState(true);
        // Taken on the uptime clock, which does not jump when the wall clock changes; used for the
        // minimum spinner time.
        long started = SystemClock.uptimeMillis();
        // Keeps only the launch URI's scheme and authority, so its path and query are dropped
        // before the fixed health path is appended.
        String healthUrl = launchUri.getScheme() + "://"
                + launchUri.getAuthority() + "/api/v1/health";
        new Thread(() -> {
            boolean healthy = checkServerHealth(healthUrl);
            // Keeps the spinner up for at least 300 ms: a check that took 120 ms posts its result
            // after 180 ms, and one that took 900 ms posts at once because the value is clamped to
            // 0.
            long minimumSpinner = Math.max(0,
                    300 - (SystemClock.uptimeMillis() - started));
            handler.postDelayed(() -> {
                // Cleared before the cancel check so a later retry isn't blocked; results arriving
                // after destroy, or after cached content was chosen, are dropped.
                checking = false;
                if (cancelled || contentReady) return;
                if (healthy) {
                    markContentReady();
                } else {
                    showOfflineState(false);
                }
            }, minimumSpinner);
        }, "nova-health").start();
    }

    private ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * A missing network or missing capabilities gives false; otherwise the result is whether the
     * active network reports internet capability.
     */
    private boolean isNetworkAvailable() {
        try {
            Network network = getConnectivityManager().getActiveNetwork();
            NetworkCapabilities capabilities = network == null ? null
                    : getConnectivityManager().getNetworkCapabilities(network);
            return capabilities != null
                    && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        } catch (Exception exception) {
            // On a lookup failure the code assumes a connection, so the offline screen shows the
            // server-unreachable text rather than the no-internet text.
            return true;
        }
    }

    /**
     * Watches the default network so the check can rerun when connectivity returns.
     */
    private void registerNetworkCallback() {
        networkCallback = new NetworkAvailableCallback(this);
        try {
            getConnectivityManager().registerDefaultNetworkCallback(networkCallback);
        } catch (Exception exception) {
            // Null after a failed registration, so unregisterNetworkCallback skips the unregister
            // call.
            networkCallback = null;
        }
    }

    private LinearLayout.LayoutParams createWrapContentParams() {
        return new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private LinearLayout.LayoutParams createMatchWidthParams() {
        return new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    // Launches the TWA once the server check has passed and the Custom Tabs setup has finished or given up.
    private void launchTwaIfReady() {
        // Both conditions must hold before the callback runs; launchDone makes sure it runs at
        // most once.
        if (!contentReady || !customTabsSetupDone || launchDone || cancelled) return;

        // Set before the callback runs, so a reentrant or later call returns at the guard.
        launchDone = true;
        // Drops the pending timeout and any queued posts before launching; the unbind below is
        // posted afterwards, so it survives.
        handler.removeCallbacksAndMessages(null);
        callback.run();
        // The service stays bound for 5,000 ms after the launch and is then released; if destroy
        // comes first, it releases the service at once.
        handler.postDelayed(this::unbindCustomTabsService, 5_000);
    }

    private void markContentReady() {
        // Repeat calls, such as a tap after a successful check, do nothing.
        if (contentReady) return;
        contentReady = true;
        // Later offline screens read this flag to decide whether to offer cached content.
        getPreferences().edit().putBoolean("ever_opened", true).apply();
        // No more retries are needed once content is ready, so the network callback is released
        // here.
        unregisterNetworkCallback();
        launchTwaIfReady();
    }

    private static boolean checkServerHealth(String healthUrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(healthUrl).openConnection();
            // Each timeout is 8,000 ms, so a silent server can hold the background thread for up
            // to about 16 s before the check fails.
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            connection.setUseCaches(false);
            // Redirects are not followed, so a 3xx reply counts as unhealthy; only HTTP 200
            // passes, and any exception yields false.
            connection.setInstanceFollowRedirects(false);
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception exception) {
            return false;
        } finally {
            // Runs on every path, including failures after the connection was opened.
            if (connection != null) connection.disconnect();
        }
    }

    private void showOfflineState(boolean loading) {
        // true shows the spinner and hides the offline panel; false does the reverse and fills in
        // the texts below.
        contentLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
        offlineLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
        if (loading) return;

        // With a network the texts say the server can't be reached; without one they say there is
        // no internet.
        boolean connected = isNetworkAvailable();
        titleText.setText(connected
                ? "सर्वर से कनेक्ट नहीं हो पा रहा"
                : "इंटरनेट नहीं है");
        messageText.setText(connected
                ? "नेटवर्क धीमा है या साइट अभी नहीं खुल रही। थो\u0921\u093cी देर बाद दोबारा कोशिश करें।\nCan't reach the server. Please try again."
                : "Wi-Fi या मोबाइल डेटा चालू करें। नेट आते ही ऐप अपने आप खुल जाएगा।\nNo internet. Turn on Wi-Fi or mobile data.");
        // Visible only after markContentReady has once stored ever_opened in the nova_start
        // preferences.
        cachedContentButton.setVisibility(getPreferences().getBoolean("ever_opened", false)
                ? View.VISIBLE
                : View.GONE);
    }

    private SharedPreferences getPreferences() {
        return activity.getSharedPreferences("nova_start", Activity.MODE_PRIVATE);
    }

    private void bindTrustedService() {
        // A failed or null pick, a provider without Trusted Web Activity mode, or a null provider
        // ends setup at once, so the launch then waits only for the health check.
        TwaProviderPicker.Action providerAction = null;
        try {
            providerAction = TwaProviderPicker.pickProvider(activity.getPackageManager());
        } catch (Exception ignored) {
        }
        if (providerAction == null
                || providerAction.launchMode != TwaProviderPicker.LaunchMode.TRUSTED_WEB_ACTIVITY
                || providerAction.provider == null) {
            customTabsSetupDone = true;
            return;
        }
        // The origin sent for validation is scheme plus encoded authority, with path and query
        // left out.
        final Uri origin = new Uri.Builder()
                .scheme(launchUri.getScheme())
                .encodedAuthority(launchUri.getEncodedAuthority())
                .build();

        serviceConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                try {
                    // Call warmup(0) on the client before the session is created.
                    client.warmup(0);
                    CustomTabsSession session = client.newSession(new CustomTabsCallback() {
                        @Override
                        public void onRelationshipValidationResult(int relation,
                                    Uri requestedOrigin,
                                    boolean result,
                                    Bundle extras) {
                            // Any validation result on this session ends the wait for Custom Tabs.
                            handler.post(TrustedWebLauncher.this::endCustomTabsSetup);
                        }
                    });
                    // A null session means validation can't be requested, so setup ends now
                    // instead of waiting for the timeout.
                    if (session == null) {
                        handler.post(TrustedWebLauncher.this::endCustomTabsSetup);
                        return;
                    }

                    try {
                        // A failed prefetch hint is ignored and does not affect the launch.
                        session.mayLaunchUrl(launchUri, null, null);
                    } catch (Exception ignored) {
                    }

                    // When the request is refused outright no result will arrive, so setup ends
                    // now; when it is accepted, the callback above ends it.
                    if (!session.validateRelationship(
                            CustomTabsService.RELATION_HANDLE_ALL_URLS, origin, null)) {
                        handler.post(TrustedWebLauncher.this::endCustomTabsSetup);
                    }
                } catch (Exception exception) {
                    handler.post(TrustedWebLauncher.this::endCustomTabsSetup);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Losing the service before the launch ends the wait; endCustomTabsSetup ignores
                // repeat calls.
                handler.post(TrustedWebLauncher.this::endCustomTabsSetup);
            }
        };
        // Stays false if binding throws, which is treated the same as a refused bind.
        boolean accepted = false;
        try {
            accepted = CustomTabsClient.bindCustomTabsService(
                    activity,
                    providerAction.provider,
                    serviceConnection);
        } catch (Exception ignored) {
        }
        // Without a binding no callback will come, so the connection is dropped and setup counts
        // as done.
        if (!accepted) {
            serviceConnection = null;
            customTabsSetupDone = true;
            return;
        }
        // The timeout starts only after a successful bind: with a stalled validation and a passed
        // health check, the launch happens 3,500 ms after binding.
        handler.postDelayed(timeoutRunnable, 3_500);
    }

    private void endCustomTabsSetup() {
        // Validation, disconnect and failure paths may all call this; only the first call has any
        // effect.
        if (customTabsSetupDone) return;
        customTabsSetupDone = true;
        handler.removeCallbacks(timeoutRunnable);
        launchTwaIfReady();
    }

    private void unbindCustomTabsService() {
        // The field is cleared after unbinding, so the delayed unbind and destroy can both call
        // this safely in either order.
        if (serviceConnection != null) {
            try {
                activity.unbindService(serviceConnection);
            } catch (Exception ignored) {
            }
            serviceConnection = null;
        }
    }

    private void unregisterNetworkCallback() {
        if (networkCallback != null) {
            try {
                getConnectivityManager().unregisterNetworkCallback(networkCallback);
            } catch (Exception ignored) {
            }
            networkCallback = null;
        }
    }

    /**
     * Rounds dp times density: 28 dp at density 2.75 gives 77 px, and 24 dp at 1.5 gives 36 px.
     */
    private int dpToPx(float dp) {
        return Math.round(dp * density);
    }

    void destroy() {
        // Setting both flags stops any later health result, timeout or validation post from
        // launching, including one queued after the clear below.
        cancelled = true;
        launchDone = true;
        handler.removeCallbacksAndMessages(null);
        unbindCustomTabsService();
        unregisterNetworkCallback();
    }

    /**
     * The layout must exist before the health check shows the loading state; the bind starts
     * before the check so both run in parallel.
     */
    void start() {
        buildLayout();
        bindTrustedService();
        startHealthCheck();
        registerNetworkCallback();
    }

}
