/*
 * Resolves the hidden StorageVolume fields and the StorageManager mount method once, when the
 * class is first used, and makes each accessible for ExternalStorageInfo's pre-P branch. All
 * lookups share one try block, so a failure stops every later lookup and leaves those members
 * null. The state lookup has its own catch, so if it fails only stateField is left null and the
 * remaining lookups still run.
 */
package storage.volume;

import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflective access to hidden StorageVolume members, resolved once.
 */
public abstract class LegacyStorageVolumeReflection {
    public static final Class volumeClass;
    public static final Field pathField, descriptionField, descriptionIdField,
        removableField, emulatedField;
    public static Field stateField;
    public static final Method mountMethod;

    static {
        Method mount = null;
        Class volume = null;
        Field path = null, description = null, descriptionId = null,
            removable = null, emulated = null;
        try {
            //noinspection JavaReflectionMemberAccess
            mount = StorageManager.class.getMethod("mount", String.class);
            mount.setAccessible(true);
            volume = StorageVolume.class;
            path = StorageVolume.class.getDeclaredField("mPath");
            path.setAccessible(true);
            // Either a description text or a description resource id is present
            try {
                description = StorageVolume.class.getDeclaredField("mDescription");
                description.setAccessible(true);
            } catch (Exception ignore) {
                // If this lookup also fails, the outer catch ends resolution, leaving removable,
                // state and emulated unresolved.
                descriptionId = volume.getDeclaredField("mDescriptionId");
                descriptionId.setAccessible(true);
            }
            removable = volume.getDeclaredField("mRemovable");
            removable.setAccessible(true);
            try {
                // Looked up in its own try, so a platform without mState still resolves mEmulated
                // after it.
                stateField = volume.getDeclaredField("mState");
                stateField.setAccessible(true);
            } catch (Exception ignore) {
                stateField = null;
            }
            emulated = volume.getDeclaredField("mEmulated");
            emulated.setAccessible(true);
        } catch (Exception e) {
            // Members that cannot be resolved stay null
        }
        // The final fields are assigned from locals after the try, so each is assigned exactly
        // once even when a lookup throws.
        mountMethod = mount;
        volumeClass = volume;
        pathField = path;
        descriptionField = description;
        descriptionIdField = descriptionId;
        removableField = removable;
        emulatedField = emulated;
    }
}
