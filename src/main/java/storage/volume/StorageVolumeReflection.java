/*
 * Resolves the hidden StorageVolume path, description and state fields once, and makes them
 * accessible for ExternalStorageInfo's branch for Android P and later. A failed mPath lookup
 * leaves all of them null. mDescriptionId is looked up only when resolving mDescription throws. A
 * missing mState leaves only stateField null.
 */
package storage.volume;

import android.os.storage.StorageVolume;

import java.lang.reflect.Field;

/**
 * Reflective access to hidden StorageVolume members, resolved once.
 */
public abstract class StorageVolumeReflection {
    public static final Class volumeClass;
    public static final Field pathField, descriptionField, descriptionIdField;
    public static Field stateField;

    static {
        Class volume = null;
        Field path = null, description = null, descriptionId = null;
        try {
            volume = StorageVolume.class;
            path = StorageVolume.class.getDeclaredField("mPath");
            path.setAccessible(true);
            // Either a description text or a description resource id is present
            try {
                description = StorageVolume.class.getDeclaredField("mDescription");
                description.setAccessible(true);
            } catch (Exception ignore) {
                // If this lookup fails as well, the outer catch ends resolution, so stateField
                // also stays null and ExternalStorageInfo skips every volume when it tries to read
                // the description id.
                descriptionId = volume.getDeclaredField("mDescriptionId");
                descriptionId.setAccessible(true);
            }
            try {
                stateField = volume.getDeclaredField("mState");
                stateField.setAccessible(true);
            } catch (Exception ignore) {
                stateField = null;
            }
        } catch (Exception e) {
            // Members that cannot be resolved stay null
        }
        // The final fields are assigned from locals after the try, so each is assigned exactly
        // once even when a lookup throws.
        volumeClass = volume;
        pathField = path;
        descriptionField = description;
        descriptionIdField = descriptionId;
    }
}
