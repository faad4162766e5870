package com.ixlevia.worker;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The Robolectric host as the app sees it: its main looper, its network and the screen. */
final class Host {
    /**
     * Advances the paused main looper in 10 ms steps, while the health probe's own thread works,
     * until the condition holds or millis have passed.
     */
    static boolean until(BooleanSupplier condition, long millis) throws InterruptedException {
        // Each step sleeps 5 ms of real time for the probe's thread, then moves the looper clock
        // 10 ms, so millis counts looper time; zero or negative millis only checks once.
        for (long waited = 0; waited < millis && !condition.getAsBoolean(); waited += 10) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Checked again so a condition met on the last step still counts.
        return condition.getAsBoolean();
    }

    /** Gives the active network the internet capability, or takes it away. */
    static void internet(boolean available) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A fresh set, so when available is false the network is left with no capabilities at all.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (available) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /** The text views the screen shows, in order. */
    static List<TextView> shown(View view) {
        List<TextView> shown = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, GONE and INVISIBLE alike.
        if (view.getVisibility() != View.VISIBLE) return shown;
        // Depth-first in child order; Buttons are listed too, since they are TextViews.
        if (view instanceof TextView) shown.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) shown.addAll(shown(((ViewGroup) view).getChildAt(i)));
        }
        return shown;
    }

    /** The texts the screen shows, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (TextView textView : shown(view)) texts.add(textView.getText().toString());
        return texts;
    }

    /** Clicks the shown view with this text. */
    static void click(View view, String text) {
        for (TextView textView : shown(view)) {
            // Clicks every match, not only the first; a text matching none does nothing.
            if (text.contentEquals(textView.getText())) textView.performClick();
        }
    }
}
