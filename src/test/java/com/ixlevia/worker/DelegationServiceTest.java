package com.ixlevia.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.IBinder;

import androidx.browser.trusted.TrustedWebActivityService;
import androidx.browser.trusted.TrustedWebActivityServiceConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.Browser;
import stubs.SigningCertificates;
import stubs.WebServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SigningCertificates.class)
public class DelegationServiceTest {
    @Test
    public void answersTheBrowserThatTheLaunchVerified() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Browser.install();
        try (WebServer server = new WebServer(200)) {
            ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class,
                    new Intent(Intent.ACTION_MAIN, Uri.parse(server.url("/")))).setup();
            // The launch has 5000 ms of looper time to start an activity; the server is closed
            // once it has, so the service calls below never reach it.
            assertTrue(Host.until(() -> shadowOf(launcher.get()).peekNextStartedActivity() != null, 5000));
        }

        Intent bind = new Intent(TrustedWebActivityService.ACTION_TRUSTED_WEB_ACTIVITY_SERVICE).setPackage(app.getPackageName());
        // Resolving by the Trusted Web Activity action within the app's own package, then checking
        // the class name, shows the manifest registers DelegationService for that action.
        ServiceInfo service = app.getPackageManager().resolveService(bind, 0).serviceInfo;
        assertEquals(DelegationService.class.getName(), service.name);
        // onBind is called directly on the created service, so the binder comes without a
        // bindService round trip.
        IBinder binder = Robolectric.buildService(DelegationService.class, bind).create().get().onBind(bind);
        TrustedWebActivityServiceConnection connection =
                Browser.callAs(binder, new ComponentName(service.packageName, service.name));

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertTrue(connection.areNotificationsEnabled("Jobs"));
        Notification notification = new Notification.Builder(app, "Jobs")
                .setSmallIcon(R.drawable.logo).setContentTitle("New job").build();
        assertTrue(connection.notify("job", 7, notification, "Jobs"));
        // Robolectric keeps posted notifications by tag and id, so the title can be read back from
        // the "job", 7 pair that notify used.
        assertEquals("New job", shadowOf(notifications).getNotification("job", 7).extras.getString(Notification.EXTRA_TITLE));
        connection.cancel("job", 7);
        // After cancel the shadow manager holds no notifications at all.
        assertEquals(0, shadowOf(notifications).size());
    }
}
