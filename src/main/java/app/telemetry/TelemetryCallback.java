package app.telemetry;

import Z.i_2;

import a0.r_2;

import p0.f_2;

public final class TelemetryCallback implements i_2 {
    public final r_2 request;

    public TelemetryCallback(r_2 request) {
        this.request = request;
    }

    /**
     * Sends the held telemetry data through the bound service proxy, then completes the task with
     * a null result.
     */
    @Override
    public final void c(Object apiClient, Object taskCompletionSource) {
        r_2 telemetryData = this.request;
        a0.c_2 serviceClient = (TelemetryService) apiClient;
        f_2 completionSource = (f_2) taskCompletionSource;
        int apiVersion = TelemetryClient.API_VERSION;

        c0.a_2 proxy = (c0.a_2) serviceClient.C();
        proxy.W(telemetryData);

        // The task is completed right after the call returns; an exception from W skips
        // completion.
        completionSource.c(null);
    }
}
