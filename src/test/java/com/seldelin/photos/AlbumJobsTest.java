/*
 * End-to-end tests for PhotosActivity's album flows under Robolectric. The Media provider,
 * registered under the "media" authority, serves the rows that add creates, and each test launches
 * the activity and opens the album grid. Tests then open items full size and check the resulting
 * intents, broadcasts, toasts and view states. settle alternates between idling the main looper
 * and waiting on a TaskRunner job so background loads and their UI updates finish before
 * assertions. setUp resets the provider rows, MediaScanner's static flags and cache,
 * FileProvider's root cache and a first-run preference, because all of these outlive a single
 * test.
 */
package com.seldelin.photos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import app.media2.MediaItem;
import app.media2.MediaScanner;
import app.selector.PhotoViewModel;
import app.storage.AppDirectories;
import com.seldelin.photos.fragments.PhotosAlbumFragment;
import com.seldelin.photos.fragments.PhotosFullSizeFragment;
import com.seldelin.photos.fragments.PhotosInitialFragment;
import com.seldelin.shared.BaseApplication;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import shared.TaskRunner;

import static com.seldelin.photos.PhotosActivityTest.launcherIntent;
import static com.seldelin.photos.PhotosActivityTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumJobsTest {
    static final String DCIM = "/storage/emulated/0/DCIM/Camera/";
    static final String PICK = "com.seldelin.intent.action.photos.gallery.pick";

    /** MediaStore's "media" provider: rows {item uri, path, date, mime}. */
    public static class Media extends ContentProvider {
        /**
         * Rows are static because Robolectric creates the provider instance itself; the
         * copy-on-write list lets the loader thread query while a test adds or removes rows.
         */
        static final List<String[]> rows = new CopyOnWriteArrayList<>();
        /**
         * When set, each query blocks until the latch opens, so a test can look at the album while
         * loading is still under way. volatile makes the value set on the test thread visible to
         * the loader thread.
         */
        static volatile CountDownLatch gate;

        public boolean onCreate() { return true; }

        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // An interrupted wait fails the test instead of returning a partial cursor.
            try { if (gate != null) gate.await(); } catch (InterruptedException e) { throw new AssertionError(e); }
            MatrixCursor c = new MatrixCursor(MediaScanner.projection);
            // A row matches when its URI equals the queried URI or lies beneath it as a path, so
            // querying the images collection returns every image row. Columns follow
            // MediaScanner.projection: the id from the last path segment, the path, the date in
            // two columns, the MIME type and the file name.
            for (String[] r : rows) if (r[0].equals("" + uri) || r[0].startsWith(uri + "/"))
                c.addRow(new Object[] {Uri.parse(r[0]).getLastPathSegment(), r[1], r[2], r[2], r[3], new File(r[1]).getName()});
            return c;
        }

        /**
         * Only an exact item-URI match is removed, and the result is 1 or 0 rows.
         */
        public int delete(Uri uri, String s, String[] a) { return rows.removeIf(r -> r[0].equals("" + uri)) ? 1 : 0; }

        /**
         * Each call returns an immutable PendingIntent under "result", whose intent action is the
         * method name. MediaStore's request helpers read this key, and the delete tests see it as
         * the intent sender request.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable("result", PendingIntent.getActivity(getContext(), 0, new Intent(method), PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The MIME type picks the video or image collection, and date doubles as the row id. Dates
     * must therefore differ within a collection in one test, and they also decide the newest-first
     * order.
     */
    static Uri add(String path, int date, String mime) {
        Uri uri = ContentUris.withAppendedId(mime.startsWith("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, date);
        Media.rows.add(new String[] {"" + uri, path, "" + date, mime});
        return uri;
    }

    /**
     * Three rounds of idling the main looper and then waiting for a TaskRunner job allow work that
     * passes between the UI thread and background threads several times to finish. The wait fails
     * the test after 10 seconds.
     */
    static void settle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch done = new CountDownLatch(1);
            TaskRunner.execute("settle", done::countDown, true);
            try { assertTrue(done.await(10, TimeUnit.SECONDS)); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    ActivityController<PhotosActivity> controller;
    PhotosActivity activity;

    @Before
    public void setUp() {
        // MediaScanner's loaded and loading flags and its cache are static, so without this reset
        // a later test would reuse the previous test's items or skip loading.
        Media.rows.clear();
        Media.gate = null;
        MediaScanner.loaded.set(false);
        MediaScanner.loading.set(false);
        MediaScanner.cachedItems.clear();
        Robolectric.setupContentProvider(Media.class, "media");
        // AppDirectories keeps the storage of the test that loaded it, and FileProvider caches its roots
        ShadowEnvironment.setExternalStorageDirectory(AppDirectories.dcimDir.getParentFile().toPath());
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // commit writes synchronously, so the preference is already stored when start launches the
        // activity.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("PREFERENCE_PHOTO_WELCOME_DOC_CREATED", true).commit();
    }

    PhotosActivity start(Intent intent) {
        // setClassName points the intent at PhotosActivity in the app package, so custom actions
        // such as PICK reach it without intent resolution.
        controller = Robolectric.buildActivity(PhotosActivity.class, intent.setClassName("com.seldelin.photos", PhotosActivity.class.getName())).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    /**
     * Launches from the launcher intent and taps the initial fragment's open-gallery button,
     * leaving the album grid shown.
     */
    void album() {
        start(launcherIntent());
        click(R.id.photos_initial_fragment_open_gallery);
    }

    void open(int position) {
        // performItemClick is given a null view and uses position as both the position and the id.
        grid().performItemClick(null, position, position);
        settle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    void confirm() {
        // Presses the positive button of the latest AlertDialog, the app's confirmation step
        // before delete or print goes ahead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    void rotate() {
        // Copies the current configuration and switches it to landscape so configurationChange
        // delivers a rotation.
        Configuration c = new Configuration(activity.getResources().getConfiguration());
        c.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(c);
        settle();
    }

    GridView grid() { return activity.findViewById(R.id.photo_gallery_fragment_gridview); }
    View view(int id) { return activity.findViewById(id); }
    Fragment shown() { return activity.getSupportFragmentManager().findFragmentById(R.id.shared_activity_fragment_container); }
    /**
     * The item shown full size is read from the activity-scoped PhotoViewModel.
     */
    Uri shownUri() { return new ViewModelProvider(activity).get(PhotoViewModel.class).media.uri; }
    String title() { return text(view(R.id.shared_activity_navbar_title)); }

    /**
     * Each call pops one recorded intent, so two calls in a row return successive starts.
     */
    static Intent started() { return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); }

    /**
     * Registers a bare package with the shadow PackageManager so the app sees it as installed.
     */
    static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void albumListsNewestFirstWithProgressAndReloadsOnChangeAndResume() throws Exception {
        add(DCIM + "a.jpg", 100, "image/jpeg");
        Uri newest = add(DCIM + "b.mp4", 300, "video/mp4");
        // The gate keeps the album query blocked, so the progress bar can be seen while the grid
        // is still empty.
        Media.gate = new CountDownLatch(1);
        start(launcherIntent());
        view(R.id.photos_initial_fragment_open_gallery).performClick();
        // Only the main looper is idled while the gate is closed, because the background query
        // cannot finish until countDown.
        shadowOf(Looper.getMainLooper()).idle();
        View progress = view(R.id.photo_gallery_fragment_progress_bar);
        // Polls until the loading path has made the progress bar visible.
        PhotosActivityTest.await(() -> progress.getVisibility() == View.VISIBLE);
        assertEquals(0, grid().getCount());
        Media.gate.countDown();
        settle();
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(activity.getString(R.string.photos_album_fragment_navbar_title), title());
        assertEquals(2, grid().getCount());
        // b.mp4 at date 300 is newer than a.jpg at 100, so it comes first.
        assertEquals(newest, ((MediaItem) grid().getItemAtPosition(0)).uri);
        add(DCIM + "c.jpg", 400, "image/jpeg");
        // A change notification on the images collection triggers a reload that picks up c.jpg.
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        settle();
        assertEquals(3, grid().getCount());
        add(DCIM + "d.jpg", 500, "image/jpeg");
        // d.jpg is added without a notification; pausing and resuming alone reload the grid to
        // four items.
        controller.pause().resume();
        settle();
        assertEquals(4, grid().getCount());
        // Back from the album returns to the initial fragment.
        activity.onBackPressed();
        settle();
        assertTrue(shown() instanceof PhotosInitialFragment);
    }

    @Test
    public void albumKeepsItsScrollOnRotation() {
        // Ninety items make the grid scroll. Selecting item 60 moves the first visible position
        // off 0, and rotation must restore the same position.
        for (int i = 1; i <= 90; i++) add(DCIM + i + ".jpg", i, "image/jpeg");
        album();
        grid().setSelection(60);
        settle();
        int first = grid().getFirstVisiblePosition();
        assertTrue(first > 0);
        rotate();
        assertEquals(first, grid().getFirstVisiblePosition());
    }

    @Test
    public void tappingACellShowsThePhotoOrTheVideoFullSize() {
        Uri photo = add(DCIM + "p.jpg", 200, "image/jpeg");
        add(DCIM + "v.mp4", 100, "video/mp4");
        album();
        // Item 0 is p.jpg, which is newer at date 200; item 1 is v.mp4.
        open(0);
        assertTrue(shown() instanceof PhotosFullSizeFragment);
        assertEquals(activity.getString(R.string.photos_full_size_fragment_navbar_title_photo), title());
        assertEquals(photo, shownUri());
        assertTrue(view(R.id.photos_full_size_fragment_image_view).isShown());
        activity.onBackPressed();
        settle();
        assertTrue(shown() instanceof PhotosAlbumFragment);
        // For a video, the image view becomes invisible, the surface and pause overlay show, send
        // and assign-to-contact are disabled, and the print area is hidden.
        open(1);
        assertEquals(activity.getString(R.string.photos_full_size_fragment_navbar_title_video), title());
        assertEquals(View.INVISIBLE, view(R.id.photos_full_size_fragment_image_view).getVisibility());
        assertTrue(view(R.id.photos_full_size_fragment_surface_view).isShown());
        assertTrue(view(R.id.photos_full_size_fragment_image_pause_view).isShown());
        assertFalse(view(R.id.photos_full_size_fragment_button_send).isEnabled());
        assertFalse(view(R.id.photos_full_size_fragment_button_assign_to_contact).isEnabled());
        assertEquals(View.INVISIBLE, view(R.id.photo_full_size_fragment_bottom_buttons_print).getVisibility());
    }

    @Test
    public void previousAndNextWrapAround() {
        // Newest first gives a, b, c; previous from a wraps to c, and next from c wraps back to a.
        Uri a = add(DCIM + "a.jpg", 300, "image/jpeg"), b = add(DCIM + "b.jpg", 200, "image/jpeg"), c = add(DCIM + "c.jpg", 100, "image/jpeg");
        album();
        open(0);
        click(R.id.photos_full_size_fragment_button_previous);
        assertEquals(c, shownUri());
        click(R.id.photos_full_size_fragment_button_next);
        assertEquals(a, shownUri());
        click(R.id.photos_full_size_fragment_button_next);
        assertEquals(b, shownUri());
        // With MediaScanner's cache emptied, the activity is recreated, and the full-size fragment
        // must still be the one shown.
        MediaScanner.cachedItems.clear();
        click(R.id.photos_full_size_fragment_button_previous);
        activity = controller.recreate().get();
        settle();
        assertTrue(shown() instanceof PhotosFullSizeFragment);
    }

    @Test
    public void tapsHideAndShowTheBarsAlsoAfterRotation() {
        add(DCIM + "a.jpg", 100, "image/jpeg");
        album();
        open(0);
        // A tap on the main layout hides the top bar and the print area. The hidden state survives
        // rotation, and a second tap shows both again.
        click(R.id.photos_full_size_fragment_main_layout);
        assertEquals(View.GONE, view(R.id.photo_full_size_fragment_top_buttons_bar).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.photo_full_size_fragment_bottom_buttons_print).getVisibility());
        rotate();
        assertEquals(View.GONE, view(R.id.photo_full_size_fragment_top_buttons_bar).getVisibility());
        click(R.id.photos_full_size_fragment_main_layout);
        assertTrue(view(R.id.photo_full_size_fragment_top_buttons_bar).isShown());
        assertTrue(view(R.id.photos_full_size_fragment_button_print).isShown());
    }

    @Test
    public void surfaceTapsPlayAndPauseTheVideo() {
        Uri video = add(DCIM + "v.mp4", 100, "video/mp4");
        // Registers 1000 ms media info for the video URI so ShadowMediaPlayer can prepare it. The
        // later test that registers nothing gets the playback-error toast instead.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), video), new ShadowMediaPlayer.MediaInfo(1000, 0));
        album();
        open(0);
        SurfaceView surface = activity.findViewById(R.id.photos_full_size_fragment_surface_view);
        // The holder from getFakeSurfaceHolder never creates a surface on its own, so each
        // registered callback is told the surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) callback.surfaceCreated(surface.getHolder());
        settle();
        assertTrue(surface.isClickable());
        View pause = view(R.id.photos_full_size_fragment_image_pause_view);
        // The first tap plays and hides the pause overlay, and the second pauses and shows it.
        // After a third tap, the completion callback brings the overlay back.
        surface.performClick();
        assertTrue(((PhotosFullSizeFragment) shown()).mediaPlayer.isPlaying());
        assertEquals(View.GONE, pause.getVisibility());
        surface.performClick();
        assertFalse(((PhotosFullSizeFragment) shown()).mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, pause.getVisibility());
        surface.performClick();
        shadowOf(((PhotosFullSizeFragment) shown()).mediaPlayer).invokeCompletionListener();
        assertEquals(View.VISIBLE, pause.getVisibility());
    }

    @Test
    public void deleteGoesThroughTheSystemConfirmationThenShowsTheNextItem() {
        Uri a = add(DCIM + "a.jpg", 300, "image/jpeg"), b = add(DCIM + "b.jpg", 200, "image/jpeg");
        album();
        open(0);
        click(R.id.photos_full_size_fragment_button_delete);
        confirm();
        // 7358 is the request code the app uses to launch the system delete confirmation. The test
        // deletes the row itself and reports RESULT_OK as the system would.
        assertEquals(7358, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        activity.getContentResolver().delete(a, null, null);
        shadowOf(activity).callOnActivityResult(7358, Activity.RESULT_OK, null);
        settle();
        // Once a is gone, the next item b is shown. Deleting b as well returns to an empty album.
        assertEquals(b, shownUri());
        click(R.id.photos_full_size_fragment_button_delete);
        confirm();
        activity.getContentResolver().delete(b, null, null);
        shadowOf(activity).callOnActivityResult(7358, Activity.RESULT_OK, null);
        settle();
        assertTrue(shown() instanceof PhotosAlbumFragment);
        assertEquals(0, grid().getCount());
    }

    @Test
    public void belowApi30DeleteRemovesTheItemDirectlyOrToasts() {
        add(DCIM + "a.jpg", 300, "image/jpeg");
        Uri b = add(DCIM + "b.jpg", 200, "image/jpeg");
        album();
        open(0);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to P so delete goes straight through the provider instead of a system
        // request. The finally block restores it because the field is static for the whole run.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            click(R.id.photos_full_size_fragment_button_delete);
            confirm();
            assertEquals(b, shownUri());
            // With the rows cleared, the second direct delete finds nothing, which is expected to
            // end in the delete error toast.
            Media.rows.clear();
            click(R.id.photos_full_size_fragment_button_delete);
            confirm();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(activity.getString(R.string.photos_full_size_fragment_file_delete_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void printHandsThePhotoToThePrintService() throws Exception {
        List<Object[]> jobs = new ArrayList<>();
        // IPrintManager is not public API, so it is loaded by name. A dynamic proxy records the
        // arguments of each print call and returns null for every method.
        Class<?> service = Class.forName("android.print.IPrintManager");
        Object host = Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] {service}, (p, m, args) -> {
            if (m.getName().equals("print")) jobs.add(args);
            return null;
        });
        ShadowServiceManager.addBinderService(Context.PRINT_SERVICE, (Class<? extends IInterface>) service, (IInterface) host);
        // The printing system feature is switched on in the shadow PackageManager so the print
        // path can run.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_PRINTING, true);
        Uri photo = add(DCIM + "a.jpg", 100, "image/jpeg");
        album();
        open(0);
        // Robolectric gives the PrintManager a context that is not the activity
        ReflectionHelpers.setField(activity.getSystemService(Context.PRINT_SERVICE), "mContext", activity);
        click(R.id.photos_full_size_fragment_button_print);
        confirm();
        assertEquals(1, jobs.size());
        // The first print argument is the job name. The second holds a document adapter whose
        // image file must be the shown photo.
        assertEquals(activity.getString(R.string.menu_photo_print), jobs.get(0)[0]);
        Object adapter = ReflectionHelpers.getField(jobs.get(0)[1], "mDocumentAdapter");
        assertEquals(photo, ReflectionHelpers.getField(adapter, "mImageFile"));
    }

    @Test
    public void sendOpensMessagesWithThePhotoOrElseItsStorePage() {
        Uri photo = add(DCIM + "a.jpg", 100, "image/jpeg");
        album();
        open(0);
        click(R.id.photos_full_size_fragment_button_send);
        // Before the messages package is installed, send opens its store page. Afterwards it
        // starts MessagesActivity with the photo's URI, file name and MIME type as extras.
        assertEquals("market://details?id=com.seldelin.messages", started().getDataString());
        install("com.seldelin.messages");
        click(R.id.photos_full_size_fragment_button_send);
        Intent sent = started();
        assertEquals("com.seldelin.intent.action.messages.send.photo", sent.getAction());
        assertEquals("com.seldelin.messages.MessagesActivity", sent.getComponent().getClassName());
        assertEquals(photo, sent.getParcelableExtra("com.seldelin.intent.extra.messages.send.photo.file"));
        assertEquals("a.jpg", sent.getStringExtra("com.seldelin.intent.extra.messages.send.photo.file.name"));
        assertEquals("image/jpeg", sent.getStringExtra("com.seldelin.intent.extra.messages.send.photo.file.type"));
    }

    @Test
    public void assignToContactOpensContactsAndToastsOnSuccess() {
        install("com.seldelin.contacts");
        Uri photo = add(DCIM + "a.jpg", 100, "image/jpeg");
        album();
        open(0);
        click(R.id.photos_full_size_fragment_button_assign_to_contact);
        // Assign-to-contact is started for a result, and a RESULT_OK reply produces the
        // contact-photo-updated toast.
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.seldelin.intent.action.contact.update.photo", request.intent.getAction());
        assertEquals("com.seldelin.contacts.ContactsActivity", request.intent.getComponent().getClassName());
        assertEquals(photo, request.intent.getParcelableExtra("com.seldelin.intent.extra.contact.update.photo.uri"));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        settle();
        assertEquals(activity.getString(R.string.photos_contact_image_updated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeScreenButtonBroadcastsThePhotoInLandscape() {
        // The +land qualifier switches resources to landscape, where the home-screen button is
        // shown.
        RuntimeEnvironment.setQualifiers("+land");
        Uri photo = add(DCIM + "a.jpg", 100, "image/jpeg");
        album();
        open(0);
        assertTrue(view(R.id.photos_full_size_fragment_button_display_on_homescreen).isShown());
        click(R.id.photos_full_size_fragment_button_display_on_homescreen);
        // The last broadcast sent carries the photo URI as a string extra.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent home = sent.get(sent.size() - 1);
        assertEquals("com.seldelin.intent.action.home.image", home.getAction());
        assertEquals("" + photo, home.getStringExtra("com.seldelin.intent.extra.home.image.uri"));
    }

    @Test
    public void pickReturnsTheTappedPhotoToTheCaller() {
        Uri photo = add(DCIM + "a.jpg", 100, "image/jpeg");
        add(DCIM + "v.mp4", 200, "video/mp4");
        start(new Intent(PICK));
        // In pick mode only the image is listed and the video is left out, so the grid has one
        // item.
        assertEquals(1, grid().getCount());
        open(0);
        // Tapping finishes with RESULT_OK, the photo's URI, and its name and type as extras.
        // Backing out of a second pick finishes with no result intent.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(photo, result.getData());
        assertEquals("a.jpg", result.getStringExtra("com.seldelin.intent.extra.photos.any.pick.file.name"));
        assertEquals("image/jpeg", result.getStringExtra("com.seldelin.intent.extra.photos.any.pick.file.type"));
        start(new Intent(PICK)).onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void viewShowsTheSentItemWithoutBottomBarAndCloseFinishes() {
        // A view intent with an outside content URI opens straight into the full-size screen
        // without the bottom bar. The delete button turns into Close and finishes the activity.
        start(new Intent("com.seldelin.intent.action.photos.gallery.view").setDataAndType(Uri.parse("content://mms/part/7"), "image/jpeg"));
        assertTrue(shown() instanceof PhotosFullSizeFragment);
        assertEquals(View.GONE, view(R.id.photo_full_size_fragment_bottom_buttons_bar).getVisibility());
        assertEquals(activity.getString(R.string.shared_close), text(view(R.id.photos_full_size_fragment_button_delete)));
        click(R.id.photos_full_size_fragment_button_delete);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void takePictureAsksTheCameraForADcimFileAndScansIt() {
        start(launcherIntent());
        click(R.id.photos_initial_fragment_take_picture);
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // The camera is granted write access to the output URI.
        assertTrue((request.intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        settle();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());
        // The scan broadcast names the new file. Its folder is named with four digits, a dash and
        // two digits under DCIM/Camera, and its name is PHOTO_ followed by eight digits, an
        // underscore and six digits. The same file was handed to the camera as a FileProvider URI.
        File photo = new File(sent.get(sent.size() - 1).getData().getPath()), dir = photo.getParentFile();
        assertEquals(new File(AppDirectories.dcimDir, "Camera"), dir.getParentFile());
        assertTrue(dir.isDirectory() && dir.getName().matches("\\d{4}-\\d{2}"));
        assertTrue(photo.getName().matches("PHOTO_\\d{8}_\\d{6}\\.jpg"));
        assertEquals(FileProvider.getUriForFile(activity, "com.seldelin.photos.fileprovider", photo), request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // onActivityResult is fed the unknown request code 1234 with two URIs, one from an
        // unmatched authority and one media item URI; neither call may throw.
        for (String picked : new String[] {"content://none/1", "content://media/external/images/media/9"})
            ((PhotosInitialFragment) shown()).onActivityResult(1234, Activity.RESULT_OK, new Intent().setData(Uri.parse(picked)));
    }

    @Test
    public void refusedDeleteAndUnplayableVideoToast() {
        add(DCIM + "a.jpg", 300, "image/jpeg");
        add(DCIM + "v.mp4", 200, "video/mp4");
        album();
        open(0);
        click(R.id.photos_full_size_fragment_button_delete);
        confirm();
        // A cancelled system confirmation shows the delete error toast. Moving next to v.mp4,
        // which has no registered media info, shows the playback error once the surface exists.
        shadowOf(activity).callOnActivityResult(7358, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.photos_full_size_fragment_file_delete_error), ShadowToast.getTextOfLatestToast());
        click(R.id.photos_full_size_fragment_button_next);
        SurfaceView surface = activity.findViewById(R.id.photos_full_size_fragment_surface_view);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) callback.surfaceCreated(surface.getHolder());
        assertEquals(activity.getString(R.string.shared_error_playing_video), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedScanBroadcastToastsTakePictureError() {
        start(launcherIntent());
        click(R.id.photos_initial_fragment_take_picture);
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // instance is swapped for an application attached to the real one whose sendBroadcast
        // throws SecurityException, and the finally block restores it so later tests get the real
        // application. The refused scan broadcast is expected to end in the take-picture error
        // toast.
        BaseApplication app = BaseApplication.instance;
        BaseApplication.instance = new BaseApplication() {
            { attachBaseContext(app); }
            @Override public void sendBroadcast(Intent intent) { throw new SecurityException(); }
        };
        try {
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        } finally {
            BaseApplication.instance = app;
        }
        assertEquals(activity.getString(R.string.photos_take_picture_error), ShadowToast.getTextOfLatestToast());
    }
}
