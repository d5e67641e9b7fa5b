package settings;

import android.os.IBinder;

/** Proxy that sends SettingsService calls to the Home app's bound service. */
public final class SettingsServiceProxy implements SettingsService {
    public final IBinder remote;

    public SettingsServiceProxy(IBinder remote) {
        this.remote = remote;
    }
}
