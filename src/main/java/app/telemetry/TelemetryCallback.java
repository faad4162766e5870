/*
 * Implements a RemoteCall that sends one TelemetryData to the telemetry service and then completes
 * its task with a null result. The first argument must be a TelemetryService whose getService()
 * returns a ClientTelemetryServiceProxy; otherwise the casts throw ClassCastException.
 */
package app.telemetry;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.service.ClientTelemetryServiceProxy;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class TelemetryCallback implements RemoteCall {
    /**
     * Fixed at construction and passed unchanged to log.
     */
    public final TelemetryData request;

    public TelemetryCallback(TelemetryData request) {
        this.request = request;
    }

    @Override
    public final void accept(Object apiClient, Object taskCompletionSource) throws RemoteException {
        TelemetryService serviceClient = (TelemetryService) apiClient;
        TaskCompletionSource completionSource = (TaskCompletionSource) taskCompletionSource;

        ClientTelemetryServiceProxy proxy = (ClientTelemetryServiceProxy) serviceClient.getService();
        proxy.log(request);

        // The task is completed right after the call returns; an exception from log skips
        // completion.
        completionSource.setResult(null);
    }
}
