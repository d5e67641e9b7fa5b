// Stand-in for Play services' com.google.android.gms.common.internal.TelemetryData (Play services is not on the class path).
package com.google.android.gms.common.internal;

import android.os.Parcel;
import android.os.Parcelable;

/** Telemetry sent to Play services. */
public class TelemetryData implements Parcelable {
    public final int telemetryConfigVersion;

    public TelemetryData(int telemetryConfigVersion) {
        this.telemetryConfigVersion = telemetryConfigVersion;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(telemetryConfigVersion);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
