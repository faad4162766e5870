package app.telemetry;

import a0.h_2;
import a0.u_2;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

/**
 * Binding definition for the telemetry service: interface descriptor, start action, minimum
 * version and connection bundle.
 */
public final class TelemetryService extends h_2 {
    private final u_2 clientOptions;

    public TelemetryService(Context context, Looper looper, a0.e_2 clientSettings,
                             u_2 options, Z.c_2 connectedListener, Z.h_2 connectionFailedListener) {
        // 270 is passed to the base class as this service's identifier.
        super(context, looper, 270, clientSettings, connectedListener, connectionFailedListener);
        clientOptions = options;
    }

    @Override
    protected final String D() {
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    protected final String E() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    protected final boolean H() {
        return true;
    }

    @Override
    public final int p() {
        // Minimum service version this client accepts, returned as is.
        return 203400000;
    }

    @Override
    protected final IInterface r(IBinder binder) {
        // A null binder maps to a null interface.
        if (binder == null) {
            return null;
        }
        // Prefers the in-process implementation when the binder is local; otherwise it wraps the
        // remote binder in a proxy.
        IInterface interfaceObj = binder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
        if (interfaceObj instanceof c0.a_2) {
            return (c0.a_2) interfaceObj;
        }
        return new c0.a_2(binder);
    }

    @Override
    public final X.c_2[] u() {
        return i0.d_2.b;
    }

    @Override
    protected final Bundle z() {
        // The connection bundle comes straight from the options passed at construction.
        return clientOptions.b();
    }
}
