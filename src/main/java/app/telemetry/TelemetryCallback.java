package app.telemetry;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class TelemetryCallback implements RemoteCall {
    public final TelemetryData request;

    public TelemetryCallback(TelemetryData request) {
        this.request = request;
    }

    /**
     * Sends the held telemetry data through the bound service proxy, then completes the task with
     * a null result.
     */
    @Override
    public final void accept(Object apiClient, Object taskCompletionSource) throws RemoteException {
        TelemetryData telemetryData = this.request;
        BaseGmsClient serviceClient = (TelemetryService) apiClient;
        TaskCompletionSource completionSource = (TaskCompletionSource) taskCompletionSource;
        int apiVersion = TelemetryClient.API_VERSION;

        c0.a_2 proxy = (c0.a_2) serviceClient.getService();
        proxy.W(telemetryData);

        // The task is completed right after the call returns; an exception from W skips
        // completion.
        completionSource.setResult(null);
    }
}
