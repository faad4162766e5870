package app.telemetry;

import a0.r_2;
import a0.t_2;
import a0.u_2;

import android.content.Context;

import com.google.android.gms.common.api.internal.g_2;

/**
 * Client for the "ClientTelemetry.API" API; each b call queues one telemetry upload through the
 * base client.
 */
public final class TelemetryClient extends Y.d_2 implements t_2 {
    public static final int API_VERSION = 0;

    private static final Y.a_2.g_2 SERVICE_BUILDER = new Y.a_2.g_2();
    private static final Y.a_2.a_3 CLIENT_BUILDER = new TelemetryClientFactory();
    private static final Y.a_2 API = new Y.a_2("ClientTelemetry.API", CLIENT_BUILDER, SERVICE_BUILDER);

    public TelemetryClient(Context context, u_2 options) {
        super(context, API, options, Y.d_2.a_2.c);
    }

    @Override
    public final p0.e_2 b(r_2 telemetryData) {
        g_2.a_2 builder = g_2.a();
        // Marks the call with the feature list from i0.d_2; c(false) is set explicitly before the
        // callback is attached.
        builder.d(i0.d_2.a);
        builder.c(false);
        builder.b(new TelemetryCallback(telemetryData));
        return f(builder.a());
    }
}
