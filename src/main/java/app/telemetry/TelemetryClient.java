package app.telemetry;

/** The client of Play services' telemetry service. */
public class TelemetryClient extends com.google.android.gms.common.internal.a_2 {
}
