package app.telemetry;

import android.os.IBinder;

import com.google.android.gms.internal.common.BaseProxy;

/** Binder proxy of Play services' telemetry service. */
public class TelemetryServiceProxy extends BaseProxy {
    public TelemetryServiceProxy(IBinder remote) {
        super(remote, "com.google.android.gms.common.internal.service.IClientTelemetryService");
    }
}
