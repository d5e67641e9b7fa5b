package settings;

/** Client side of the Home app's settings service "com.seldelin.home.settings.ISettingsService". */
public interface SettingsService {
}
