/*
 * Drives the shared applications selector fragment against a fake applications provider and checks
 * the grid layout, filter queries, tap handling and icon extraction. setUp seeds three provider
 * rows and clears the static adapter items and icon cache, so each test starts from the same
 * state. show then opens a BaseActivity with a chosen action and waits until the grid holds four
 * cells. install registers an app's package and main activity with the shadow package manager, and
 * that registration decides whether a tap can launch the app.
 */
package com.seldelin.shared.applications;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.database.*;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.*;
import app.selector2.*;
import com.seldelin.photos.R;
import com.seldelin.shared.activity.BaseActivity;
import com.seldelin.shared.applications.fragment.SharedApplicationsSelectorFragment;
import com.facebook.drawee.view.SimpleDraweeView;
import java.io.File;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static com.seldelin.photos.PhotosActivityTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplicationsSelectorTest {
    /**
     * A concrete selector for the test; the string returned by R() is what each app cell shows as
     * its description, as the first test checks.
     */
    public static class AppsSelector extends SharedApplicationsSelectorFragment {
        public static class Model extends SelectorViewModel {}
        public Class getViewModelClass() { return Model.class; }
        public CharSequence R() { return "Installed"; }
        /**
         * The URI's authority matches the one Apps is created under in setUp, so the fragment's
         * queries land in this provider.
         */
        public Uri getContentUri() { return Uri.parse("content://com.example.apps/applications"); }
    }

    public static class Apps extends ContentProvider {
        static final List<String> queries = new ArrayList<>();
        static final List<Object[]> rows = new ArrayList<>();
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Records each query as "selection firstArg", so an unfiltered load appears as "null
            // null" and a filtered one as, for example, "label LIKE ? %Cafe%".
            queries.add(selection + " " + (args == null ? null : args[0]));
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "package_name", "class_name", "label", "icon_uri", "icon_timestamp"});
            // Every query returns all current rows whatever the selection, so tests change the
            // rows directly to make a reload visible in the count.
            for (Object[] row : rows) c.addRow(row);
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    Application app = RuntimeEnvironment.getApplication();
    BaseActivity activity;

    @Before
    public void setUp() {
        Apps.queries.clear();
        Apps.rows.clear();
        ApplicationsAdapter.sharedItems.clear();
        icons.AppIconLoader.cache.clear();
        // Three rows App 0 to App 2, each with an icon URI and a current icon timestamp; tests
        // null or zero these fields to make an icon count as missing or stale.
        for (int i = 0; i < 3; i++) Apps.rows.add(new Object[] {i, "com.app" + i, "com.app" + i + ".Main", "App " + i, "file:///icon", System.currentTimeMillis()});
        Robolectric.buildContentProvider(Apps.class).create("com.example.apps");
    }

    AppsSelector show(String action) throws InterruptedException {
        activity = Robolectric.buildActivity(BaseActivity.class, new Intent(action)).setup().get();
        activity.showFragment(R.drawable.app_icon, AppsSelector.class, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Three rows fill four cells, so waiting for four children waits for the loaded, padded
        // grid rather than an empty one.
        await(() -> grid().getChildCount() == 4);
        return (AppsSelector) activity.getCurrentFragment();
    }

    GridView grid() { return activity.findViewById(R.id.shared_grid_selector_fragment_list); }

    View cell(int i, int id) { return grid().getChildAt(i).findViewById(id); }

    /**
     * True once the cell's drawee hierarchy has an image set, meaning the icon was decoded and
     * attached.
     */
    boolean shown(int i) { return ((SimpleDraweeView) cell(i, R.id.shared_selector_fragment_list_item_image)).getHierarchy().hasImage(); }

    /**
     * Passes i as both position and id, matching the row index of the tapped cell.
     */
    void tap(int i) { grid().performItemClick(grid().getChildAt(i), i, i); }

    /**
     * Rows whose app was never installed through this helper are reported as missing when tapped,
     * as App 1 is in the tap test.
     */
    ComponentName install(int i) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.app" + i;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(info.packageName, info.packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        return main;
    }

    @Test
    public void gridShowsTheProviderRowsPaddedEvenWithRowColours() throws Exception {
        AppsSelector fragment = show(Intent.ACTION_MAIN);
        assertEquals(4, grid().getCount());
        assertEquals("App 2", ((TextView) cell(2, R.id.shared_selector_fragment_list_item_title)).getText().toString());
        assertEquals("Installed", ((TextView) cell(2, R.id.shared_selector_fragment_list_item_description)).getText().toString());
        // The padding cell has its title hidden.
        assertEquals(View.GONE, cell(3, R.id.shared_selector_fragment_list_item_title).getVisibility());
        for (int i = 0; i < 4; i++) // rows alternate: cells 0-1 even, 2-3 odd
            assertEquals(app.getColor(i < 2 ? R.color.list_item_even : R.color.list_item_odd), ((ColorDrawable) grid().getChildAt(i).getBackground()).getColor());
        assertEquals(View.GONE, activity.findViewById(R.id.shared_grid_selector_fragment_progress).getVisibility());
        assertEquals(View.GONE, cell(0, R.id.shared_selector_fragment_list_item_delete_icon).getVisibility());
        // Setting busy on the view model shows the delete icon on the cells once the main looper
        // runs the observers.
        fragment.viewModel.busy.setValue(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, cell(0, R.id.shared_selector_fragment_list_item_delete_icon).getVisibility());
    }

    @Test
    public void typingReloadsWithTheNormalisedQuery() throws Exception {
        show(Intent.ACTION_MAIN);
        // Removing a row before typing lets the drop from three rows (four cells) to two confirm
        // that a reload really happened.
        Apps.rows.remove(2);
        ((TextView) activity.findViewById(R.id.shared_grid_selector_fragment_filter_edit_text)).setText("Cafe\u0301");
        await(() -> grid().getCount() == 2);
        // The combining acute accent after "Cafe" is gone from the recorded argument, so the typed
        // text is normalised before it is wrapped in percent signs for LIKE.
        assertEquals(Arrays.asList("null null", "label LIKE ? %Cafe%"), Apps.queries);
    }

    @Test
    public void tapLaunchesTheApplicationOrReportsItMissing() throws Exception {
        ComponentName main = install(0);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        AppsSelector fragment = show(Intent.ACTION_MAIN);
        // App 0 is installed with a launcher filter, so the tap starts its main activity from the
        // activity with the launcher category.
        tap(0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(main, started.getComponent());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
        tap(1);
        // App 1 was never installed, so the tap shows the error text followed by the label and
        // starts nothing.
        assertEquals(app.getString(R.string.shared_applications_selector_fragment_app_launch_error) + "App 1", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        fragment.viewModel.directLaunch.setValue(true);
        tap(0);
        // With directLaunch set, the start goes through the application rather than the activity,
        // and so carries FLAG_ACTIVITY_NEW_TASK, as a start outside an activity needs.
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(main, started.getComponent());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void shortcutActionReturnsTheTappedApplication() throws Exception {
        install(1);
        show("com.seldelin.intent.action.applications.select.app.shortcut");
        // With the shortcut action, a tap returns the package and class of the tapped row as
        // result extras instead of launching anything.
        tap(1);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        String key = "com.seldelin.intent.extra.applications.select.app.shortcut.";
        assertEquals("com.app1", result.getStringExtra(key + "package"));
        assertEquals("com.app1.Main", result.getStringExtra(key + "class"));
        assertTrue(activity.isFinishing());
        // The activity's intent action is cleared once the result has been set.
        assertEquals("", activity.getIntent().getAction());
    }

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE) // Fresco decodes the PNGs
    public void missingOrStaleIconsAreExtractedShownAndNotExtractedAgainWhileTheirPngExists() throws Exception {
        // Row 0 loses its icon URI and row 1 gets a zero timestamp, while row 2 keeps a current
        // timestamp and its URI.
        Apps.rows.get(0)[4] = null;
        Apps.rows.get(1)[5] = 0L;
        for (int i = 0; i < 3; i++) install(i);
        show(Intent.ACTION_MAIN);
        File dir = new File(app.getCacheDir(), "app_icons");
        // PNGs are named package_class.png in the app_icons cache folder; both the missing and the
        // stale icon must be written.
        await(() -> new File(dir, "com.app0_com.app0.Main.png").length() > 0 && new File(dir, "com.app1_com.app1.Main.png").length() > 0);
        // Row 2's icon counts as current, so no PNG is extracted for it.
        assertFalse(new File(dir, "com.app2_com.app2.Main.png").exists());
        await(() -> shown(0) && shown(1));
        // Stamping a known modification time lets the later check tell whether any PNG was
        // rewritten.
        for (File f : dir.listFiles()) f.setLastModified(1000);
        Object before = grid().getItemAtPosition(1);
        ((TextView) activity.findViewById(R.id.shared_grid_selector_fragment_filter_edit_text)).setText("App");
        // Waits until the filtered reload has replaced row 1's item, so the cells have been bound
        // again.
        await(() -> grid().getItemAtPosition(1) != before);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The timestamps are unchanged, so rebinding did not extract the icons again while their
        // PNGs existed.
        for (File f : dir.listFiles()) assertEquals(1000, f.lastModified());
        for (File f : dir.listFiles()) f.delete(); // the system empties the cache folder
        ((ComponentCallbacks2) app).onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        ((BaseAdapter) grid().getAdapter()).notifyDataSetChanged();
        // With the files gone, a complete memory trim and a rebind of the grid must write app 0's
        // icon again and show it.
        await(() -> new File(dir, "com.app0_com.app0.Main.png").length() > 0);
        await(() -> shown(0));
    }
}
