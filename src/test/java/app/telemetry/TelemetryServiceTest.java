package app.telemetry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.MethodInvocation;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;
import com.google.android.gms.common.internal.service.ClientTelemetryServiceProxy;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.PlayServices;

@RunWith(RobolectricTestRunner.class)
public class TelemetryServiceTest {
    /**
     * Builds a client for the app's package with default logging options; the connection callbacks
     * are empty because the tests read isConnected and the task directly.
     */
    private static TelemetryService build() {
        return (TelemetryService) new TelemetryClientFactory().buildClient(RuntimeEnvironment.getApplication(),
                Looper.getMainLooper(), new ClientSettings.Builder().setRealClientPackageName("com.ixlevia.worker").build(),
                TelemetryLoggingOptions.builder().build(), new ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                    }
                }, (OnConnectionFailedListener) result -> { });
    }

    /**
     * TelemetryData is compared by its marshalled parcel bytes, so a copy read back from a Parcel
     * matches the sent one field by field.
     */
    private static byte[] bytes(TelemetryData data) {
        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        return parcel.marshall();
    }

    @Test
    public void callbackDeliversTheDataThroughTheBoundService() throws Exception {
        PlayServices playServices = PlayServices.install();
        TelemetryService service = build();
        // Only a successful connect asks for the remote service; with a null account and no scopes
        // the request reaches the PlayServices broker, whose getService answers onPostInitComplete
        // with the telemetry binder.
        service.connect(result -> {
            if (result.isSuccess()) service.getRemoteService(null, Collections.emptySet());
        });
        // The bind and the broker's answer reach the client only when the paused main looper runs;
        // without this idle, isConnected would still be false.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isConnected());

        // The field values are arbitrary; they only have to come back unchanged.
        TelemetryData data = new TelemetryData(0, List.of(new MethodInvocation(7, 0, 0, 10L, 25L, "module", "entry", 270, 15)));
        TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        // The telemetry Binder is in this process, so its onTransact runs during the call and
        // received is filled before the asserts, even for a one-way transaction.
        new TelemetryCallback(data).accept(service, task);
        assertTrue(task.getTask().isSuccessful());
        assertEquals(1, playServices.received.size());
        assertArrayEquals(bytes(data), bytes(playServices.received.get(0)));
    }

    @Test
    public void serviceInterfaceIsTheInProcessOneWhenTheBinderHoldsIt() {
        Binder binder = new Binder();
        ClientTelemetryServiceProxy local = new ClientTelemetryServiceProxy(binder);
        // attachInterface makes queryLocalInterface with this descriptor return local, so
        // assertSame shows createServiceInterface hands back that object rather than a new proxy
        // around the binder.
        binder.attachInterface(local, ClientTelemetryServiceProxy.DESCRIPTOR);
        assertSame(local, build().createServiceInterface(binder));
    }
}
