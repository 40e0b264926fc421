// Stand-in for Google Plus's client (play-services-plus, not on Maven Central): a GmsClient from
// the served play-services-base whose service nothing on this device provides, so connecting
// reaches nothing.
package com.google.android.gms.plus.internal;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public class zzh extends GmsClient<IInterface> {
    public zzh(Context context, Looper looper, ClientSettings clientSettings, zzn settings,
               GoogleApiClient.ConnectionCallbacks connectionCallbacks,
               GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        super(context, looper, 2, clientSettings, connectionCallbacks, onConnectionFailedListener);
    }

    @Override
    protected IInterface createServiceInterface(IBinder binder) {
        return null;
    }

    @Override
    protected String getServiceDescriptor() {
        return "com.google.android.gms.plus.internal.IPlusService";
    }

    @Override
    protected String getStartServiceAction() {
        return "com.google.android.gms.plus.service.START";
    }
}
