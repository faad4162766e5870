/*
 * Provides the GmsClient that connects to the telemetry service. It supplies the service
 * descriptor and start-action strings, asks for dynamic lookup, declares a minimum APK version and
 * the features from zaf, and sends extra request arguments taken from the options.
 * TelemetryClientFactory builds it, and TelemetryCallback casts its getService() result to the
 * proxy that createServiceInterface returns.
 */
package app.telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;
import com.google.android.gms.common.internal.service.ClientTelemetryServiceProxy;
import com.google.android.gms.internal.base.zaf;

public final class TelemetryService extends GmsClient {
    /**
     * Read only by getGetServiceRequestExtraArgs.
     */
    private final TelemetryLoggingOptions clientOptions;

    public TelemetryService(Context context, Looper looper, ClientSettings clientSettings,
                             TelemetryLoggingOptions options, ConnectionCallbacks connectedListener, OnConnectionFailedListener connectionFailedListener) {
        super(context, looper, 270, clientSettings, connectedListener, connectionFailedListener);
        clientOptions = options;
    }

    @Override
    protected final String getServiceDescriptor() {
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    protected final String getStartServiceAction() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    protected final boolean getUseDynamicLookup() {
        return true;
    }

    @Override
    public final int getMinApkVersion() {
        return 203400000;
    }

    @Override
    protected final IInterface createServiceInterface(IBinder binder) {
        // With no binder there is nothing to wrap, so the caller gets null.
        if (binder == null) {
            return null;
        }
        // The descriptor here must match the one returned by getServiceDescriptor. A local object
        // of the proxy type is reused; anything else is wrapped in a new proxy around the binder.
        IInterface interfaceObj = binder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
        if (interfaceObj instanceof ClientTelemetryServiceProxy) {
            return interfaceObj;
        }
        return new ClientTelemetryServiceProxy(binder);
    }

    @Override
    public final Feature[] getApiFeatures() {
        return zaf.zab;
    }

    @Override
    protected final Bundle getGetServiceRequestExtraArgs() {
        // The extra arguments come from the options given at construction, so two clients with
        // different options send different extras.
        return clientOptions.zaa();
    }
}
