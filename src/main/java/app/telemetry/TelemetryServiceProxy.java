package app.telemetry;

import android.os.IBinder;

/** Binder proxy of Play services' telemetry service. */
public class TelemetryServiceProxy extends com.google.android.gms.internal.common.a_2 {
    public TelemetryServiceProxy(IBinder remote) {
        super(remote, "com.google.android.gms.common.internal.service.IClientTelemetryService");
    }
}
