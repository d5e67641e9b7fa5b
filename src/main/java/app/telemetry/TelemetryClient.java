package app.telemetry;

import com.google.android.gms.common.internal.BaseGmsClient;

/** The client of Play services' telemetry service. */
public class TelemetryClient extends BaseGmsClient {
}
