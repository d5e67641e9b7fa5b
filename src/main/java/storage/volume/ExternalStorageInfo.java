/*
 * Lists the device's storage volumes and returns the lower-cased paths of those that are not
 * emulated. getSdCardPaths walks StorageManager's volume list and fills one instance per volume
 * from hidden StorageVolume fields. Those fields are resolved by StorageVolumeReflection on
 * Android P and later, or by LegacyStorageVolumeReflection before it. Each volume is kept or
 * dropped by its state, and before P a volume that is not mounted also triggers a call to the
 * hidden mount method. toString gives a one-line summary with free and total space read through
 * StatFs.
 */
package storage.volume;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.format.Formatter;

import com.seldelin.shared.BaseApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class ExternalStorageInfo {

    /**
     * Only volumes with this false end up in the list getSdCardPaths returns.
     */
    public boolean emulated;

    /**
     * Either the stored description text or the string resource that the description id points to.
     */
    public String description;

    /**
     * Absolute path of the volume; the hidden mPath field may hold a File or a String, and both
     * end up here as text.
     */
    public String path;

    /**
     * Mount state string as held by the volume, or null when no state field could be resolved.
     */
    public String state;

    /**
     * Read from the public isRemovable method on P and later, and from the hidden mRemovable field
     * before it.
     */
    public boolean removable;

    /**
     * Returns an empty list, not null, when no volumes are listed or none qualifies. A volume
     * whose fields cannot be read is skipped, so one failing volume does not stop the others. If
     * the path field was never resolved, every volume is skipped.
     */
    public static ArrayList<String> getSdCardPaths() {
        ExternalStorageInfo[] externalStorageInfos = null;
        ArrayList<String> sdCardPaths = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            Class volumeClass = StorageVolumeReflection.volumeClass;
            Field pathField = StorageVolumeReflection.pathField,
                    descriptionField = StorageVolumeReflection.descriptionField,
                    descriptionIdField = StorageVolumeReflection.descriptionIdField,
                    stateField = StorageVolumeReflection.stateField;

            // Requires BaseApplication.instance to be set; a null instance throws here, outside
            // any catch.
            StorageManager storageManager = BaseApplication.instance.getSystemService(StorageManager.class);
            List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
            Context context = BaseApplication.instance.getApplicationContext();
            if (storageVolumes != null) {
                ArrayList<ExternalStorageInfo> storageInfos = new ArrayList<>();
                for (StorageVolume volume : storageVolumes) {
                    ExternalStorageInfo info = new ExternalStorageInfo();
                    try {
                        // pathField.get throws when the field is null, and the catch below then
                        // skips the volume.
                        Object mPath = pathField.get(volume);
                        if (mPath instanceof File) {
                            File file = (File) mPath;
                            info.path = file.getAbsolutePath();
                        } else {
                            info.path = (String) mPath;
                        }
                        // When mDescription was not found, the reflection class resolved
                        // mDescriptionId instead, and the text comes from the app's resources; if
                        // neither was resolved, the read throws and the volume is skipped.
                        if (descriptionField != null) {
                            info.description = (String) descriptionField.get(volume);
                        } else {
                            int descriptionId = (Integer) descriptionIdField.get(volume);
                            info.description = context.getResources().getString(descriptionId);
                        }
                        // On this branch removable and emulated come from public StorageVolume
                        // methods; only the legacy branch reads them through reflection.
                        info.removable = volume.isRemovable();
                        info.emulated = volume.isEmulated();
                        // Without a resolved state field, state stays null and the volume is kept
                        // unconditionally.
                        if (stateField != null) {
                            info.state = (String) stateField.get(volume);
                        }
                        // The only volume dropped here is a mounted one whose path is exactly
                        // /storage/Private; mounted volumes at any other path and volumes in any
                        // other state are kept.
                        if (info.state != null) {
                            if (info.state.equals(Environment.MEDIA_MOUNTED)) {
                                if (!info.path.equals("/storage/Private")) {
                                    storageInfos.add(info);
                                }
                            } else {
                                storageInfos.add(info);
                            }
                        } else {
                            storageInfos.add(info);
                        }
                    } catch (Exception e) {
                        // Volumes that cannot be read are skipped
                    }
                }
                externalStorageInfos = storageInfos.toArray(new ExternalStorageInfo[storageInfos.size()]);
            }
        } else {

            // Same walk as above, except that removable and emulated are read from hidden fields
            // and volumes that are not mounted get a mount attempt.
            Class volumeClass = LegacyStorageVolumeReflection.volumeClass;
            Field pathField = LegacyStorageVolumeReflection.pathField,
                    descriptionField = LegacyStorageVolumeReflection.descriptionField,
                    descriptionIdField = LegacyStorageVolumeReflection.descriptionIdField,
                    stateField = LegacyStorageVolumeReflection.stateField;
            Method mountMethod = LegacyStorageVolumeReflection.mountMethod;
            StorageManager storageManager = BaseApplication.instance.getSystemService(StorageManager.class);
            List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
            Context context = BaseApplication.instance.getApplicationContext();
            if (storageVolumes != null) {
                ArrayList<ExternalStorageInfo> storageInfos = new ArrayList<>();
                for (StorageVolume volume : storageVolumes) {
                    ExternalStorageInfo info = new ExternalStorageInfo();
                    try {
                        Object mPath = pathField.get(volume);
                        if (mPath instanceof File) {
                            File file = (File) mPath;
                            info.path = file.getAbsolutePath();
                        } else {
                            info.path = (String) mPath;
                        }
                        if (descriptionField != null) {
                            info.description = (String) descriptionField.get(volume);
                        } else {
                            int descriptionId = (Integer) descriptionIdField.get(volume);
                            info.description = context.getResources().getString(descriptionId);
                        }
                        // getBoolean on an unresolved field throws, and the outer catch then skips
                        // the volume.
                        info.removable = LegacyStorageVolumeReflection.removableField.getBoolean(volume);
                        info.emulated = LegacyStorageVolumeReflection.emulatedField.getBoolean(volume);
                        if (stateField != null) {
                            info.state = (String) stateField.get(volume);
                        }
                        if (info.state != null) {
                            if (info.state.equals(Environment.MEDIA_MOUNTED)) {
                                if (!info.path.equals("/storage/Private")) {
                                    storageInfos.add(info);
                                }
                            } else {
                                // The result of the mount call is neither awaited nor checked. If
                                // mountMethod was never resolved, the invoke throws inside this
                                // inner try. Either way the volume is added with the state read
                                // before the attempt.
                                try {
                                    mountMethod.invoke(storageManager, volume.getUuid());
                                } catch (Exception e) {
                                    // Mount failures are ignored
                                }
                                storageInfos.add(info);
                            }
                        } else {
                            storageInfos.add(info);
                        }
                    } catch (Exception e) {
                        // Volumes that cannot be read are skipped
                    }
                }
                externalStorageInfos = storageInfos.toArray(new ExternalStorageInfo[storageInfos.size()]);
            }
        }
        // Example: a removable card at /storage/ABCD-1234 yields /storage/abcd-1234, while an
        // emulated volume is left out.
        if (externalStorageInfos != null) {
            for (ExternalStorageInfo info : externalStorageInfos) {
                if (!info.emulated) {
                    sdCardPaths.add(info.path.toLowerCase());
                }
            }
        }
        return sdCardPaths;
    }

    @Override
    public String toString() {
        // Both figures are recomputed from StatFs on each call; any exception while reading leaves
        // the value at -1.
        long availableSpace;
        try {
            StatFs statFs = new StatFs(path);
            // Free bytes are available blocks times block size; for example, 1,000 blocks of 4,096
            // bytes give 4,096,000 bytes.
            availableSpace = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        } catch (Exception e) {
            availableSpace = -1L;
        }
        long totalSpace = -1L;
        try {
            StatFs statFs = new StatFs(path);
            // Total bytes are all blocks times block size, counting space that is in use.
            totalSpace = statFs.getBlockCountLong() * statFs.getBlockSizeLong();
        } catch (Exception e) {
            // Size stays unknown
        }
        // isSDCard is derived, not stored: it is true only for a removable volume that is not
        // emulated.
        return "ExternalStorage{" +
            "path='" + path + '\'' +
            ", description='" + description + '\'' +
            ", isSDCard='" + (!emulated && removable) + '\'' +
            ", removable=" + removable +
            ", emulated=" + emulated +
            ", availableSpace=" + Formatter.formatFileSize(BaseApplication.instance, availableSpace) +
            ", totalSpace=" + Formatter.formatFileSize(BaseApplication.instance, totalSpace) +
            ", state= " + state +
            '}';
    }


}
