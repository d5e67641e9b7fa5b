/*
 * Tests the shared contacts selector fragment through a minimal phone-picking subclass and a fake
 * contacts provider whose queries a latch can hold back. Each query is recorded with its URI,
 * projection, selection, arguments and thread, so tests check both what the fragment asked for and
 * that it ran off the main thread. setUp resets the static provider and adapter state. show
 * optionally grants READ_CONTACTS before opening the fragment in a BaseActivity, and request
 * answers the pending permission request with a given result.
 */
package com.seldelin.shared.contacts;

import android.app.Application;
import android.content.*;
import android.database.*;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.*;
import android.view.View;
import android.widget.*;
import com.seldelin.photos.R;
import com.seldelin.shared.activity.BaseActivity;
import com.seldelin.shared.contacts.fragment.SharedContactsSelectorFragment;
import contacts.*;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import static android.Manifest.permission.READ_CONTACTS;
import static com.seldelin.photos.PhotosActivityTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsSelectorTest {
    public static class PickPhones extends SharedContactsSelectorFragment<ContactsViewModel> {
        static int selections;
        public String[] getProjection() { return new String[] {Data._ID, Data.DISPLAY_NAME, Data.DATA1}; }
        public String getSelection() { return "mimetype=? AND display_name LIKE ?"; }
        /**
         * The filter is wrapped in percent signs for LIKE; a null filter becomes "%%", as the
         * first test asserts.
         */
        public String[] getSelectionArgs() { return new String[] {"phone", "%" + Objects.toString(viewModel.filter.getValue(), "") + "%"}; }
        /**
         * Counts selection changes so tests can tell a handled tap from a rejected one.
         */
        public void onSelectionChanged() { selections++; }
        public ArrayList getSelectedItems() { return null; }
    }

    public static class Rows extends ContentProvider {
        static final List<Object[]> queries = new ArrayList<>();
        static int count;
        static CountDownLatch gate;
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Blocks every query until the gate is counted down; setUp sets a gate of zero, so
            // queries pass straight through unless a test holds them.
            try { gate.await(); } catch (InterruptedException e) { throw new RuntimeException(e); }
            // Synchronized because queries run on a background thread while the test thread reads
            // the list.
            synchronized (queries) { queries.add(new Object[] {uri, projection, selection, args, Thread.currentThread()}); }
            MatrixCursor c = new MatrixCursor(projection);
            // Rows follow the fixed column order id, name, number, matching the three-column
            // projection from PickPhones.
            for (int i = 0; i < count; i++) c.addRow(new Object[] {i, "Name " + i, "555-" + i});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    Application app = RuntimeEnvironment.getApplication();
    ActivityController<BaseActivity> controller;

    @Before
    public void setUp() {
        Rows.queries.clear();
        Rows.count = 3;
        Rows.gate = new CountDownLatch(0);
        PickPhones.selections = 0;
        ContactsAdapter.sharedItems.clear();
        // The authority is the contacts provider's, so Data.CONTENT_URI and RawContacts URIs
        // resolve to Rows.
        Robolectric.buildContentProvider(Rows.class).create("com.android.contacts");
    }

    void show(boolean granted) {
        if (granted) shadowOf(app).grantPermissions(READ_CONTACTS);
        controller = Robolectric.buildActivity(BaseActivity.class).setup();
        controller.get().showFragment(R.drawable.app_icon, PickPhones.class, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    <T extends View> T view(int id) { return controller.get().findViewById(id); }

    ListView list() { return view(R.id.shared_selector_fragment_list); }

    void request(int result) {
        // Reuses the request code of the last permission request so the answer reaches the
        // fragment that asked.
        int code = shadowOf(controller.get()).getLastRequestedPermission().requestCode;
        // A result of 0 is PackageManager.PERMISSION_GRANTED and -1 is PERMISSION_DENIED.
        controller.get().onRequestPermissionsResult(code, new String[] {READ_CONTACTS}, new int[] {result});
    }

    @Test
    public void listsTheSubclassQueryOffTheMainThreadAndHandlesTaps() throws Exception {
        // Holding the gate keeps the first query blocked so the loading state can be checked.
        Rows.gate = new CountDownLatch(1);
        show(true);
        View progress = view(R.id.shared_selector_fragment_progress), panel = view(R.id.shared_selector_fragment_additional_component_panel);
        // While the query is blocked, the progress view shows and the additional panel stays
        // hidden.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, panel.getVisibility());
        Rows.gate.countDown();
        await(() -> list().getChildCount() == 3 && progress.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertNull(shadowOf(controller.get()).getLastRequestedPermission());
        Object[] q = Rows.queries.get(0);
        assertEquals(Data.CONTENT_URI, q[0]);
        assertEquals("[_id, display_name, data1]", Arrays.toString((String[]) q[1]));
        assertEquals("mimetype=? AND display_name LIKE ?", q[2]);
        assertEquals("[phone, %%]", Arrays.toString((String[]) q[3]));
        // The recorded thread differs from the main looper's, so the query ran off the main
        // thread.
        assertNotSame(Looper.getMainLooper().getThread(), q[4]);
        assertEquals("Name 1", ((TextView) list().getChildAt(1).findViewById(R.id.shared_selector_fragment_list_item_title)).getText().toString());
        list().performItemClick(list().getChildAt(1), 1, 1);
        assertEquals(1, PickPhones.selections);
        // Position 7 is beyond the three rows, so the click fails inside the handler: an error
        // toast and a log entry appear and selections stays at 1.
        list().performItemClick(null, 7, 7);
        assertEquals(app.getString(R.string.shared_error), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowLog.getLogsForTag("SharedContactsSelectorFragment.onCreateView.onItemClick").isEmpty());
        assertEquals(1, PickPhones.selections);
    }

    @Test
    public void filterAndContactChangesReloadOnlyWhileResumed() throws Exception {
        show(true);
        await(() -> list().getCount() == 3);
        ((TextView) view(R.id.shared_selector_fragment_filter_edit_text)).setText("Ann");
        // Each wait reads the selection arguments of the latest recorded query.
        await(() -> "%Ann%".equals(((String[]) Rows.queries.get(Rows.queries.size() - 1)[3])[1]));
        view(R.id.shared_selector_fragment_filter_clear_button).performClick();
        await(() -> "%%".equals(((String[]) Rows.queries.get(Rows.queries.size() - 1)[3])[1]));
        Rows.count = 5;
        // A change on a child of RawContacts.CONTENT_URI also triggers a reload, here picking up
        // the two extra rows.
        app.getContentResolver().notifyChange(Uri.withAppendedPath(RawContacts.CONTENT_URI, "7"), null);
        await(() -> list().getCount() == 5);
        controller.pause();
        int before = Rows.queries.size();
        app.getContentResolver().notifyChange(RawContacts.CONTENT_URI, null);
        // After pause, the sleep and idle give any reload time to happen; the unchanged query
        // count shows none did.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, Rows.queries.size());
    }

    @Test
    public void asksOnceThenLoadsAndKeepsTheListPositionAcrossRotation() throws Exception {
        Rows.count = 60;
        show(false);
        // Granting before answering mirrors the user accepting the prompt the fragment raised on
        // start.
        shadowOf(app).grantPermissions(READ_CONTACTS);
        request(0);
        await(() -> list().getCount() == 60);
        list().setSelection(30);
        // Waits for the selection to take effect before recreating, so the checked position is one
        // that was really shown.
        await(() -> list().getFirstVisiblePosition() == 30);
        controller.recreate();
        await(() -> list().getCount() == 60 && list().getChildCount() > 0);
        // After recreation the list shows position 30 somewhere in its visible range, not
        // necessarily at the top.
        assertTrue(list().getFirstVisiblePosition() <= 30 && 30 <= list().getLastVisiblePosition());
        // The new activity made no permission request, so the grant is not asked for twice.
        assertNull(shadowOf(controller.get()).getLastRequestedPermission());
    }

    @Test
    public void deniedPermissionEndsLoadingWithAnEmptyList() {
        show(false);
        request(-1);
        shadowOf(Looper.getMainLooper()).idle();
        // Denial ends the loading state with an empty list and without any provider query.
        assertEquals(View.GONE, view(R.id.shared_selector_fragment_progress).getVisibility());
        assertEquals(0, list().getCount());
        assertEquals(0, Rows.queries.size());
    }
}
