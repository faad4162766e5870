/*
 * Stand-in for the Play services telemetry service proxy: the served one can't be built from
 * outside its package. log sends one TelemetryData in one one-way transaction.
 */
package com.google.android.gms.common.internal.service;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.internal.TelemetryData;

public class ClientTelemetryServiceProxy implements IInterface {
    public static final String DESCRIPTOR =
            "com.google.android.gms.common.internal.service.IClientTelemetryService";

    private final IBinder remote;

    public ClientTelemetryServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public void log(TelemetryData data) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(DESCRIPTOR);
            data.writeToParcel(parcel, 0);
            remote.transact(IBinder.FIRST_CALL_TRANSACTION, parcel, null, IBinder.FLAG_ONEWAY);
        } finally {
            parcel.recycle();
        }
    }
}
