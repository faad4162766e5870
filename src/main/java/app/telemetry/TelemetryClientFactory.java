package app.telemetry;

import Z.h_2;

import a0.u_2;

import android.content.Context;
import android.os.Looper;

/**
 * Builds the service client for the telemetry API, casting the options object to u_2.
 */
final class TelemetryClientFactory extends Y.a_2.a_3 {
    @Override
    public final Y.a_2.f_2 b(Context context, Looper looper, a0.e_2 clientSettings,
                                        Object optionsObject, Z.c_2 connectedListener, h_2 connectionFailedListener) {
        u_2 options = (u_2) optionsObject;
        return new TelemetryService(context, looper, clientSettings, options, connectedListener, connectionFailedListener);
    }
}
