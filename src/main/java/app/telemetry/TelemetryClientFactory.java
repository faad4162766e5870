/*
 * Acts as the client builder for the telemetry API: it turns the untyped options into
 * TelemetryLoggingOptions and creates a TelemetryService with the same context, looper, settings
 * and listeners. TelemetryClient puts this builder into its Api definition.
 */
package app.telemetry;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

/**
 * Builds the service client for the telemetry API, casting the options object to TelemetryLoggingOptions.
 */
final class TelemetryClientFactory extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings,
                                        Object optionsObject, ConnectionCallbacks connectedListener, OnConnectionFailedListener connectionFailedListener) {
        // An options object of any other type makes this cast throw ClassCastException, so no
        // client is built.
        TelemetryLoggingOptions options = (TelemetryLoggingOptions) optionsObject;
        return new TelemetryService(context, looper, clientSettings, options, connectedListener, connectionFailedListener);
    }
}
