/*
 * Robolectric tests of app-wide behaviour: what the first launch writes to storage, how
 * memory-trim callbacks clear Fresco's bitmap memory cache, and how the broadcast receiver and
 * sync service are declared. The launch helper is static and also used outside this class. The
 * trim test shuts down and reinitialises the global ImagePipelineFactory, so tests that run after
 * it still find a pipeline.
 */
package com.seldelin.photos;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import app.media2.MediaScanner;
import app.storage.AppDirectories;
import com.facebook.cache.common.*;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.cache.MemoryCache;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.*;
import com.seldelin.photos.receiver.PhotosBroadcastReceiver;
import com.seldelin.photos.service.PhotosAndDocumentSyncService;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import kotlin.io.FilesKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import shared.TaskRunner;
import storage.StorageDirs;
import utils.AppUtils;

import static android.content.ComponentCallbacks2.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppBackgroundJobsTest {
    final PhotosApplication app = (PhotosApplication) RuntimeEnvironment.getApplication();

    /**
     * Launches the launcher intent, then queues a task on TaskRunner that counts a latch down and
     * waits up to 30 seconds for it, failing the test if the task has not run by then.
     */
    static void launchAndWaitForHeavyTasks() throws Exception {
        PhotosActivityTest.launch(PhotosActivityTest.launcherIntent());
        CountDownLatch done = new CountDownLatch(1);
        TaskRunner.execute("test", done::countDown, true);
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }

    @Test
    public void firstStartAddsWelcomeDocumentsAndSamplePhotosOnce() throws Exception {
        // Removing DCIM and resetting the scanner's loaded flag and cached items gives the first
        // launch an empty starting state.
        FilesKt.deleteRecursively(AppDirectories.dcimDir);
        MediaScanner.loaded.set(false);
        MediaScanner.cachedItems.clear();
        launchAndWaitForHeavyTasks();
        File docs = AppUtils.getStorageDir(app), txt = new File(docs, "Lumora.txt");
        for (String ext : new String[]{"docx", "pdf", "xlsx"}) assertTrue(new File(docs, "Lumora." + ext).exists());
        assertArrayEquals(app.getAssets().open("documents/en/welcome.txt").readAllBytes(), Files.readAllBytes(txt.toPath()));
        assertTrue(new File(StorageDirs.photosDir, "sample_1.jpg").exists());
        // Deleting the welcome text and launching again checks that the welcome documents are
        // written only once; a second run would recreate the file.
        txt.delete();
        launchAndWaitForHeavyTasks();
        assertFalse(txt.exists());
    }

    @Test
    public void completeMemoryTrimEmptiesFrescoMemoryCachesAndIgnoresFailures() {
        MemoryCache<CacheKey, CloseableImage> cache = ImagePipelineFactory.getInstance().getImagePipeline().getBitmapMemoryCache();
        SimpleCacheKey key = new SimpleCacheKey("k");
        // A 1x1 bitmap with a no-op release callback is enough to give the cache an entry to hold.
        cache.cache(key, CloseableReference.of(CloseableStaticBitmap.of(
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), b -> { }, ImmutableQualityInfo.FULL_QUALITY, 0)));
        // A moderate trim must leave the entry cached; only a complete trim empties the cache.
        app.onTrimMemory(TRIM_MEMORY_MODERATE);
        assertTrue(cache.contains(key));
        app.onTrimMemory(TRIM_MEMORY_COMPLETE);
        assertFalse(cache.contains(key));
        // With the pipeline shut down, a complete trim must still return without throwing.
        // Reinitialising afterwards restores the global factory for later tests.
        ImagePipelineFactory.shutDown();
        app.onTrimMemory(TRIM_MEMORY_COMPLETE);
        ImagePipelineFactory.initialize(app);
    }

    @Test
    public void receiverIsRegisteredAndTheSyncServiceIsSticky() throws Exception {
        Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file:///a.jpg"));
        // The manifest must route the scan-file intent to PhotosBroadcastReceiver, and the
        // receiver must also appear among the registered receivers, which is polled with await
        // rather than asserted at once.
        assertEquals(PhotosBroadcastReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(scan, 0).get(0).activityInfo.name);
        PhotosActivityTest.await(() -> shadowOf(app).getReceiversForIntent(scan).stream().anyMatch(r -> r instanceof PhotosBroadcastReceiver));
        Service service = Robolectric.setupService(PhotosAndDocumentSyncService.class);
        // Start id 1 with no flags. START_STICKY asks the system to recreate the service after it
        // is killed.
        assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(app, service.getClass()), 0, 1));
    }
}
