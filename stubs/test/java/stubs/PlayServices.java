/*
 * Stand-in for Google Play services, a host program this machine lacks: the service broker that a
 * GmsClient binds, answering getService with the telemetry service, which reads each TelemetryData
 * it is sent and keeps it.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.IGmsCallbacks;
import com.google.android.gms.common.internal.IGmsServiceBroker;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.service.ClientTelemetryServiceProxy;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

public class PlayServices extends IGmsServiceBroker.Stub {
    /** The TelemetryData the telemetry service was sent. */
    public final List<TelemetryData> received = new ArrayList<>();

    private final Binder telemetry = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != FIRST_CALL_TRANSACTION) return super.onTransact(code, data, reply, flags);
            data.enforceInterface(ClientTelemetryServiceProxy.DESCRIPTOR);
            received.add(TelemetryData.CREATOR.createFromParcel(data));
            return true;
        }
    };

    /** Hands the broker to bindService. */
    public static PlayServices install() {
        PlayServices playServices = new PlayServices();
        playServices.telemetry.attachInterface(null, ClientTelemetryServiceProxy.DESCRIPTOR);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.google.android.gms", PlayServices.class.getName()), playServices);
        return playServices;
    }

    @Override
    public void getService(IGmsCallbacks callbacks, GetServiceRequest request) throws RemoteException {
        // Every request gets the telemetry binder, whatever service it names; Play services
        // returns the service requested.
        callbacks.onPostInitComplete(0, telemetry, null);
    }
}
