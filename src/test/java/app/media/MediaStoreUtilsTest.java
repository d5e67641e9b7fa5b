/*
 * Tests MediaStoreUtils helpers against a fake provider registered under the MediaStore authority.
 * The provider records inserts and updates in static lists, can be made to fail inserts or to
 * demand user consent on delete, and maps each inserted item to a file in the cache folder so
 * written bytes can be read back. setUp resets that static state before each test. onSdk swaps
 * Build.VERSION.SDK_INT for the length of one call to reach version-specific branches. Other tests
 * cover sample-size choice, app-op aware permission checks, loader restarts, bundle extras, editor
 * text and geometry helpers.
 */
package app.media;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.app.RemoteAction;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.inputmethod.EditorInfo;
import androidx.activity.result.ActivityResult;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import app.storage.AppDirectories;
import com.facebook.imageformat.DefaultImageFormats;
import com.facebook.imageformat.ImageFormat;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.image.EncodedImage;
import com.seldelin.shared.storage.MediaStoreHelper_R.DeleteResult;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.util.ReflectionHelpers;

import static android.provider.MediaStore.AUTHORITY;
import static android.provider.MediaStore.Images;
import static android.provider.MediaStore.MediaColumns;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaStoreUtilsTest {
    public static class Media extends ContentProvider {
        static final List<ContentValues> inserts = new ArrayList<>(), updates = new ArrayList<>();
        static PendingIntent ask;
        static int failInserts;
        public boolean onCreate() { return true; }
        public Uri insert(Uri uri, ContentValues v) {
            // Throws while failInserts is positive. The post-decrement counts down once per
            // insert, so a value of 1 fails only the first insert.
            if (failInserts-- > 0) throw new IllegalStateException();
            inserts.add(new ContentValues(v));
            // The new id is the insert count, so the first item is "1".
            return Uri.withAppendedPath(uri, "" + inserts.size());
        }
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the cache file named after the uri's last segment, so item 1 is written to and
            // read from cacheDir/1.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()), ParcelFileDescriptor.parseMode(mode));
        }
        public int update(Uri uri, ContentValues v, String s, String[] a) { updates.add(v); return 1; }
        public int delete(Uri uri, String s, String[] a) {
            // Deleting the id "locked" throws a RecoverableSecurityException. Its action carries
            // the PendingIntent kept in ask, which the test compares against.
            if (uri.getLastPathSegment().equals("locked")) {
                ask = PendingIntent.getActivity(getContext(), 0, new Intent("ask"), PendingIntent.FLAG_IMMUTABLE);
                throw new RecoverableSecurityException(new SecurityException(), "", new RemoteAction(Icon.createWithData(new byte[1], 0, 1), "", "", ask));
            }
            return 1;
        }
        public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
    }

    Application app = RuntimeEnvironment.getApplication();
    /**
     * A real activity gives the delete helper something to start the consent request from.
     */
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void setUp() {
        Media.inserts.clear();
        Media.updates.clear();
        Media.failInserts = 0;
        Robolectric.buildContentProvider(Media.class).create(AUTHORITY);
    }

    static <T> T onSdk(int sdk, Callable<T> call) throws Exception {
        int was = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        // The old value is restored in finally, so an exception from the call does not leave the
        // changed SDK level behind.
        try { return call.call(); } finally { ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", was); }
    }

    DeleteResult delete(int sdk, String... ids) throws Exception {
        return onSdk(sdk, () -> MediaStoreUtils.deleteMediaUris(activity, Arrays.stream(ids).map(id -> Uri.parse("content://media/x/" + id)).toArray(Uri[]::new)));
    }

    @Test
    public void aLockedItemIsAskedForOnApi29AndRethrownBelow() throws Exception {
        // On API 29 the locked item does not fail the call. The helper launches the provider's
        // intent sender for a result and reports an asynchronous delete.
        assertEquals(DeleteResult.ASYNC_DELETE, delete(29, "1", "locked"));
        IntentSenderRequest r = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(7358, r.requestCode);
        assertEquals(Media.ask.getIntentSender(), r.intentSender);
        // Below API 29, the same exception is thrown back to the caller.
        assertThrows(RecoverableSecurityException.class, () -> delete(28, "locked"));
    }

    @Test
    public void sampleSizeFollowsRatioFormatAndCap() {
        ImageFormat jpeg = DefaultImageFormats.JPEG, png = DefaultImageFormats.PNG;
        // With rotation angle -1 the result is 1, even though 9000 is far over the cap of 100.
        assertEquals(1, sample(jpeg, 9000, 9000, -1, null, 100));
        assertEquals(4, sample(jpeg, 1000, 1000, 0, new ResizeOptions(300, 300), 2048));
        assertEquals(2, sample(png, 1000, 1000, 0, new ResizeOptions(400, 400), 2048));
        // With a 90-degree rotation, the 2000×1000 image is matched against a 500×1000 target.
        assertEquals(2, sample(jpeg, 2000, 1000, 90, new ResizeOptions(500, 1000), 2048));
        // Every JPEG result here is a power of two. The PNG results of 3 and 5 show no such
        // rounding.
        assertEquals(4, sample(jpeg, 5000, 100, 0, null, 2048));
        assertEquals(3, sample(png, 5000, 100, 0, new ResizeOptions(5000, 5000), 100));
        // Without a target, 5000 pixels under a cap of 1000 gives 5, since 5000 / 5 reaches the
        // cap exactly.
        assertEquals(5, sample(png, 5000, 100, 0, null, 1000));
    }

    static int sample(ImageFormat format, int w, int h, int angle, ResizeOptions target, int max) {
        // The stream supplier returns null, so only the metadata set below feeds the computation.
        EncodedImage image = new EncodedImage(() -> null);
        image.setImageFormat(format);
        image.setWidth(w);
        image.setHeight(h);
        image.setRotationAngle(angle);
        return MediaStoreUtils.computeSampleSize(RotationOptions.autoRotate(), target, image, max);
    }

    @Test
    public void savesAUriIntoMediaStorePendingUntilWritten() throws Exception {
        File source = new File(app.getCacheDir(), "source.jpg");
        Files.write(source.toPath(), new byte[] {1, 2, 3});
        Uri uri = MediaStoreUtils.saveUriToMediaStore(app, Uri.fromFile(source), "a.jpg", "image/jpeg");
        assertEquals(Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, "1"), uri);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(app.getCacheDir(), "1").toPath()));
        assertEquals("a.jpg", Media.inserts.get(0).getAsString(MediaColumns.DISPLAY_NAME));
        // The item is inserted as pending. The single update afterwards clears is_pending once the
        // bytes are written.
        assertEquals(1, (int) Media.inserts.get(0).getAsInteger(MediaColumns.IS_PENDING));
        assertEquals("is_pending=0", Media.updates.get(0).toString());
        InputStream failing = new InputStream() {
            int read;
            // Returns one byte, then throws on the next read.
            public int read() throws IOException { if (read++ > 0) throw new IOException(); return 1; }
        };
        // A failed copy returns null and makes no update, so that item's pending flag stays set.
        assertNull(MediaStoreUtils.writeStreamToMediaStore(app, failing, "b.jpg", "image/jpeg"));
        assertEquals(1, Media.updates.size());
    }

    @Test
    public void writeFallsBackToTheTypeFolderAndRejectsUnknownTypes() {
        Media.failInserts = 1;
        // The first insert fails, yet the call still succeeds. The recorded insert carries an
        // explicit DATA path in the DCIM folder.
        assertNotNull(MediaStoreUtils.writeStreamToMediaStore(app, new ByteArrayInputStream(new byte[1]), "b.jpg", "image/jpeg"));
        assertEquals(new File(AppDirectories.dcimDir, "b.jpg").getAbsolutePath(), Media.inserts.get(0).getAsString(MediaColumns.DATA));
        // An unknown extension and MIME type give null without any insert.
        assertNull(MediaStoreUtils.writeStreamToMediaStore(app, new ByteArrayInputStream(new byte[1]), "c.xyz", "application/x-none"));
        assertEquals(1, Media.inserts.size());
    }

    @Test
    public void permissionCheckTellsAppOpDenialApart() {
        String perm = android.Manifest.permission.READ_CONTACTS;
        // -1 and 0 are the plain denied and granted codes. -2 appears only when the permission is
        // held but its app op is set to ignored.
        assertEquals(-1, MediaStoreUtils.checkPermissionWithAppOps(app, perm));
        shadowOf(app).grantPermissions(perm);
        assertEquals(0, MediaStoreUtils.checkPermissionWithAppOps(app, perm));
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.permissionToOp(perm), android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertEquals(-2, MediaStoreUtils.checkPermissionWithAppOps(app, perm));
    }

    @Test
    public void loaderIsCreatedThenRestartedAndErrorsAreSwallowed() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LoaderManager lm = LoaderManager.getInstance(host);
        List<Integer> ids = new ArrayList<>();
        LoaderManager.LoaderCallbacks<Object> cb = new LoaderManager.LoaderCallbacks<Object>() {
            public Loader<Object> onCreateLoader(int id, Bundle args) {
                ids.add(id);
                MediaStoreUtils.checkLoaderState(this, lm); // getLoader throws while creating
                return new Loader<>(host);
            }
            public void onLoadFinished(Loader<Object> l, Object d) {}
            public void onLoaderReset(Loader<Object> l) {}
        };
        // The first call creates loader 0. The second call restarts it, which creates it again, so
        // id 0 is logged twice.
        MediaStoreUtils.checkLoaderState(cb, lm);
        MediaStoreUtils.checkLoaderState(cb, lm);
        assertEquals(Arrays.asList(0, 0), ids);
    }

    @Test
    public void extrasAndGeometryHelpers() throws Exception {
        Bundle b = new Bundle();
        ActivityResult result = new ActivityResult(Activity.RESULT_OK, null);
        b.putParcelable("r", result);
        b.putParcelable("u", Uri.EMPTY);
        for (int sdk : new int[] {33, 35}) {
            // Both SDK levels behave alike: the stored ActivityResult comes back, while a Uri
            // under another key reads as null.
            assertSame(result, onSdk(sdk, () -> MediaStoreUtils.getActivityResultExtra(b, "r")));
            assertNull(onSdk(sdk, () -> MediaStoreUtils.getActivityResultExtra(b, "u")));
        }
        EditorInfo info = new EditorInfo();
        // Stores the text and the selection from 1 to 3 in the EditorInfo extras, under the
        // EditorInfoCompat keys read below.
        MediaStoreUtils.setSurroundingText(info, "hello", 1, 3);
        String key = "androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_";
        assertEquals("hello", info.extras.getCharSequence(key + "SURROUNDING_TEXT").toString());
        assertEquals(3, info.extras.getInt(key + "SELECTION_END"));
        // lerp does not clamp: 0 + 1.5 × (10 − 0) = 15.
        assertEquals(15f, MediaStoreUtils.lerp(0f, 10f, 1.5f), 1e-6);
        assertEquals(5f, MediaStoreUtils.distance(0f, 0f, 3f, 4f), 1e-6);
        // Both (0,0) and (3,4) give 5, the length of the 3-4-5 diagonal.
        assertEquals(5f, MediaStoreUtils.maxDistanceToCorner(0f, 0f, 3f, 4f), 1e-6);
        assertEquals(5f, MediaStoreUtils.maxDistanceToCorner(3f, 4f, 3f, 4f), 1e-6);
    }
}
