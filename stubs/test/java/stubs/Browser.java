/*
 * Stand-in for a browser that can host a Trusted Web Activity: its package, with a browsable
 * activity and a Custom Tabs service in the Trusted Web Activity category, is registered in
 * Robolectric's package manager, and binding that service hands out this CustomTabsService.
 * validateRelationship answers through the session's callback after ANSWER_DELAY_MILLIS, with the
 * origin checked against verifiedOrigins. callAs makes the browser's calls to an app's Trusted Web
 * Activity service, from the browser's uid.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import android.support.customtabs.trusted.ITrustedWebActivityService;

import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.CustomTabsSessionToken;
import androidx.browser.trusted.TrustedWebActivityServiceConnection;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowPackageManager;

public class Browser extends CustomTabsService {
    public static final String PACKAGE = "stubs.browser";
    static final int UID = 10_123;
    public static final long ANSWER_DELAY_MILLIS = 1000;

    /** What the browser was asked, in order. */
    public final List<String> calls = new ArrayList<>();
    /** Origins whose relationship validates. */
    public final Set<Uri> verifiedOrigins = new HashSet<>();
    /** validateRelationship's own answer: whether it takes the request. */
    public boolean acceptsValidation = true;
    /** Whether a taken request is answered through the callback. */
    public boolean answersValidation = true;

    /** Registers the browser's package and hands its Custom Tabs service to bindService. */
    public static Browser install() {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = PACKAGE;
        packageInfo.signingInfo = new SigningInfo();
        shadowOf(packageInfo.signingInfo).setSignatures(new Signature[] {new Signature("b0")});
        packageManager.installPackage(packageInfo);
        packageManager.setPackagesForUid(UID, PACKAGE);

        ComponentName activity = new ComponentName(PACKAGE, PACKAGE + ".BrowserActivity");
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        view.addDataScheme("http");
        packageManager.addActivityIfNotPresent(activity);
        packageManager.addIntentFilterForActivity(activity, view);

        ComponentName service = new ComponentName(PACKAGE, Browser.class.getName());
        IntentFilter customTabs = new IntentFilter(ACTION_CUSTOM_TABS_CONNECTION);
        customTabs.addCategory(TRUSTED_WEB_ACTIVITY_CATEGORY);
        packageManager.addServiceIfNotPresent(service);
        packageManager.addIntentFilterForService(service, customTabs);

        Browser browser = new Browser();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ACTION_CUSTOM_TABS_CONNECTION).setPackage(PACKAGE), service, browser.onBind(null));
        return browser;
    }

    /** The served client side of the service that binder belongs to, calling from the browser's uid. */
    public static TrustedWebActivityServiceConnection callAs(IBinder service, ComponentName name) throws Exception {
        ShadowBinder.setCallingUid(UID);
        Constructor<TrustedWebActivityServiceConnection> connection = TrustedWebActivityServiceConnection.class
                .getDeclaredConstructor(ITrustedWebActivityService.class, ComponentName.class);
        connection.setAccessible(true);
        return connection.newInstance(ITrustedWebActivityService.Stub.asInterface(service), name);
    }

    @Override
    protected boolean warmup(long flags) {
        calls.add("warmup");
        return true;
    }

    @Override
    protected boolean newSession(CustomTabsSessionToken sessionToken) {
        calls.add("newSession");
        return true;
    }

    @Override
    protected boolean mayLaunchUrl(CustomTabsSessionToken sessionToken, Uri url, Bundle extras, List<Bundle> otherLikelyBundles) {
        calls.add("mayLaunchUrl " + url);
        return true;
    }

    @Override
    protected boolean validateRelationship(CustomTabsSessionToken sessionToken, int relation, Uri origin, Bundle extras) {
        calls.add("validateRelationship " + relation + " " + origin);
        if (acceptsValidation && answersValidation) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // Checks only this set; a real browser verifies the origin through Digital Asset
                // Links.
                boolean verified = verifiedOrigins.contains(origin);
                calls.add("onRelationshipValidationResult " + origin + " " + verified);
                sessionToken.getCallback().onRelationshipValidationResult(relation, origin, verified, null);
            }, ANSWER_DELAY_MILLIS);
        }
        return acceptsValidation;
    }

    @Override
    protected Bundle extraCommand(String commandName, Bundle args) {
        return null;
    }

    @Override
    protected boolean updateVisuals(CustomTabsSessionToken sessionToken, Bundle bundle) {
        return false;
    }

    @Override
    protected boolean requestPostMessageChannel(CustomTabsSessionToken sessionToken, Uri postMessageOrigin) {
        return false;
    }

    @Override
    protected int postMessage(CustomTabsSessionToken sessionToken, String message, Bundle extras) {
        return RESULT_FAILURE_DISALLOWED;
    }

    @Override
    protected boolean receiveFile(CustomTabsSessionToken sessionToken, Uri uri, int purpose, Bundle extras) {
        return false;
    }
}
