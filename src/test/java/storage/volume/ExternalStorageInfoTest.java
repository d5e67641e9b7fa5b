/*
 * Runs under Robolectric to check ExternalStorageInfo. getSdCardPaths reads the volumes added to
 * the shadow StorageManager, and toString reports the SD-card flag and the available space taken
 * from ShadowStatFs.
 */
package storage.volume;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.*;
import android.os.Process;
import android.os.storage.StorageManager;
import android.text.format.Formatter;
import java.io.File;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ExternalStorageInfoTest {
    /**
     * Registers a volume with the shadow StorageManager; emulated volumes are built non-removable
     * and all others removable.
     */
    static void add(String path, String state, boolean emulated) {
        StorageManager manager = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        shadowOf(manager).addStorageVolume(new StorageVolumeBuilder(path, new File(path), "SD", Process.myUserHandle(), state)
                .setIsEmulated(emulated).setIsRemovable(!emulated).build());
    }

    @Test
    public void sdCardPathsAreTheNonEmulatedVolumesLowerCased() {
        add("/storage/emulated/0", Environment.MEDIA_MOUNTED, true);
        add("/storage/AB12-34CD", Environment.MEDIA_MOUNTED, false);
        add("/storage/Private", Environment.MEDIA_MOUNTED, false);
        add("/storage/USB", Environment.MEDIA_UNMOUNTED, false);
        // Only the emulated volume and /storage/Private drop out; the unmounted USB volume stays,
        // so mount state does not filter the list.
        assertEquals(Arrays.asList("/storage/ab12-34cd", "/storage/usb"), ExternalStorageInfo.getSdCardPaths());
    }

    @Test
    public void descriptionShowsSdCardFlagAndSpace() {
        ExternalStorageInfo info = new ExternalStorageInfo();
        info.path = "/storage/sd";
        info.removable = true;
        // Registers 100 total, 50 free and 25 available blocks for the path; the expected space is
        // the 25 available blocks times the shadow's block size.
        ShadowStatFs.registerStats(info.path, 100, 50, 25);
        String size = Formatter.formatFileSize(RuntimeEnvironment.getApplication(), 25L * ShadowStatFs.BLOCK_SIZE);
        assertTrue(info.toString(), info.toString().contains("isSDCard='true'") && info.toString().contains("availableSpace=" + size + ","));
        // With no path the space reads -1 B, and an emulated volume is not an SD card even though
        // removable is still true.
        info.path = null;
        info.emulated = true;
        assertTrue(info.toString(), info.toString().contains("isSDCard='false'") && info.toString().contains("availableSpace=-1 B,"));
    }
}
