/*
 * Checks which storage paths MediaScanner.reloadImages lists, in what order, and which files it
 * hands to the system media scanner. Each test fills the shared static Media rows through add,
 * reloads, and reads the display names back from MediaScanner.cachedItems. setUp empties both
 * static lists first, so rows and cached items from one test never reach the next. The pick flag
 * is the second input under test: with it set, video rows drop out of the result.
 */
package com.seldelin.photos;

import android.net.Uri;
import app.media2.MediaItem;
import app.media2.MediaScanner;
import app.storage.AppDirectories;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import static com.seldelin.photos.AlbumJobsTest.Media;
import static com.seldelin.photos.AlbumJobsTest.add;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MediaScannerRulesTest {
    @Before
    public void setUp() {
        Media.rows.clear();
        MediaScanner.cachedItems.clear();
        // Registers the Media provider under the "media" authority so the scanner's queries reach
        // the rows added through add.
        Robolectric.setupContentProvider(Media.class, "media");
    }

    static List<String> names(boolean pick) {
        // The loop reads each cached item as Object and casts it to MediaItem to collect
        // displayName, so the names come back in the cache's own order.
        MediaScanner.reloadImages(null, pick);
        List<String> names = new ArrayList<>();
        for (Object item : MediaScanner.cachedItems) names.add(((MediaItem) item).displayName);
        return names;
    }

    @Test
    public void onlyKnownFoldersAreListedNewestFirstAndPickLeavesVideosOut() {
        String root = "/storage/emulated/0/";
        add(root + "DCIM/Camera/camera.jpg", 1, "image/jpeg");
        add(root + "Pictures/pictures.png", 9, "image/png");
        add(root + "Download/download.jpg", 3, "image/jpeg");
        add(root + "Documents/documents.jpg", 4, "image/jpeg");
        add(root + "Screenshots/shot.png", 5, "image/png");
        add(root + "WhatsApp/Media/whatsapp.jpg", 6, "image/jpeg");
        add(root + "Music/cover.jpg", 7, "image/jpeg");
        add(root + "Movies/movie.mp4", 8, "video/mp4");
        add(MediaScanner.rootPath + "/media/boot.mp4", 2, "video/mp4");
        // Music/cover.jpg and the boot video under rootPath/media are left out; the rest are
        // ordered by add's second argument, highest first: 9, 8, 6, 5, 4, 3, 1.
        assertEquals(Arrays.asList("pictures.png", "movie.mp4", "whatsapp.jpg", "shot.png", "documents.jpg", "download.jpg", "camera.jpg"), names(false));
        List<String> pick = Arrays.asList("pictures.png", "whatsapp.jpg", "shot.png", "documents.jpg", "download.jpg", "camera.jpg");
        // With pick set, movie.mp4 (video/mp4) is the one row dropped; the order of the images
        // stays the same.
        assertEquals(pick, names(true));
        Locale locale = Locale.getDefault();
        // A Turkish default locale changes the case mapping of the letter i, so repeating the pick
        // run under it checks that the folder and type rules give the same list; the finally block
        // restores the locale for later tests.
        Locale.setDefault(new Locale("tr"));
        try {
            assertEquals(pick, names(true));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void dcimImagesUnknownToTheStoreAreScanned() throws Exception {
        File camera = new File(AppDirectories.dcimDir, "Camera"), thumbs = new File(AppDirectories.dcimDir, ".thumbnails");
        camera.mkdirs();
        thumbs.mkdirs();
        for (File f : new File[] {new File(camera, "known.jpg"), new File(camera, "new.jpg"), new File(camera, ".hidden.jpg"),
                new File(camera, "notes.txt"), new File(thumbs, "t.jpg")}) f.createNewFile();
        add(new File(camera, "known.jpg").getPath(), 1, "image/jpeg");
        // Only known.jpg has a store row, so it is the one name listed even though new.jpg sits in
        // the same folder.
        assertEquals(Collections.singletonList("known.jpg"), names(true));
        // Of the files on disk, new.jpg is the one handed to the scanner connection: the store
        // already has known.jpg, and the dot-prefixed file, the .txt file and the file under
        // .thumbnails are not sent.
        assertEquals(Collections.singleton(new File(camera, "new.jpg").getAbsolutePath()), ShadowMediaScannerConnection.getSavedPaths());
    }
}
