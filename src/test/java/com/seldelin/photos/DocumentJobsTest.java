/*
 * Robolectric tests of the document flows: browsing, filtering and opening files from the storage
 * directory, delete mode with a confirmation dialog that must survive recreation, the pick action
 * returning a result, the create-document dialog, DocumentOpenerActivity's check of the caller's
 * signature, and the sort order of FileItem. Tests write their own files with doc(), giving each a
 * fixed modification time so the newest-first order is predictable. documents() then launches
 * PhotosActivity and opens the list. The helpers grid, titles and tapItem read and drive the list,
 * then idle the main looper so that posted work finishes before assertions. noAppsButStore leaves
 * the store as the only app that resolves, to reach the fallback paths.
 */
package com.seldelin.photos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import app.media2.FileItem;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import utils.AppUtils;

import static android.content.Intent.ACTION_EDIT;
import static android.content.Intent.ACTION_VIEW;
import static android.content.Intent.CATEGORY_DEFAULT;
import static android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION;
import static android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
import static com.seldelin.photos.PhotosActivityTest.await;
import static com.seldelin.photos.PhotosActivityTest.launch;
import static com.seldelin.photos.PhotosActivityTest.launcherIntent;
import static com.seldelin.photos.PhotosActivityTest.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DocumentJobsTest {
    /**
     * X prefixes every custom extra name. WORD and the Excel package are the editors the intents
     * target. XLSX is the spreadsheet MIME type. SUITE is the signature string that installCaller
     * gives to the app itself.
     */
    static final String X = "com.seldelin.intent.extra.", WORD = "com.microsoft.office.word",
            XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", SUITE = "5eed";
    Application app;
    ActivityController<PhotosActivity> controller;

    @Before
    public void skipWelcomeRun() {
        app = RuntimeEnvironment.getApplication();
        // FileProvider caches the roots of the first test's directories
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Presets the flag tied to the welcome documents. Tests count list titles against exactly
        // the files they wrote, so the welcome documents must not appear.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PREFERENCE_PHOTO_WELCOME_DOC_CREATED", true).commit();
    }

    File doc(String name, long time) throws Exception {
        // The file's content is its own name, and its modification time is set explicitly so the
        // list order depends only on the time passed in.
        File file = new File(AppUtils.getStorageDir(app), name);
        Files.write(file.toPath(), name.getBytes());
        file.setLastModified(time);
        return file;
    }

    static PhotosActivity tap(PhotosActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static GridView grid(Activity activity) {
        return activity.findViewById(R.id.shared_grid_selector_fragment_list);
    }

    static List<String> titles(Activity activity) {
        // Only visible titles are collected. The grid can hold padding cells whose title is
        // hidden, and these must not count as documents.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid(activity).getChildCount(); i++) {
            View title = grid(activity).getChildAt(i).findViewById(R.id.shared_selector_fragment_list_item_title);
            if (title.isShown()) titles.add(text(title));
        }
        return titles;
    }

    static void tapItem(Activity activity, int position) {
        // The position is passed as both the position and the id.
        grid(activity).performItemClick(grid(activity).getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    PhotosActivity documents(String... names) throws Exception {
        // Each file is one minute newer than the one before. For documents("old.txt", "new.txt"),
        // new.txt gets 1_600_000_060_000, so it lists first.
        for (int i = 0; i < names.length; i++) doc(names[i], 1_600_000_000_000L + i * 60_000L);
        controller = Robolectric.buildActivity(PhotosActivity.class, launcherIntent()).setup();
        PhotosActivity activity = tap(controller.get(), R.id.photos_initial_fragment_open_document);
        // Listing happens asynchronously, so the method waits until every name has a visible
        // title.
        await(() -> titles(activity).size() == names.length);
        return activity;
    }

    void noAppsButStore() {
        // With checkActivities on, starting an activity that nothing resolves throws. The only
        // filter added is ACTION_VIEW with the market scheme, so an editor intent fails and only a
        // store link can open.
        shadowOf(app).checkActivities(true);
        ComponentName store = new ComponentName("com.store", "com.store.Main");
        IntentFilter filter = new IntentFilter(ACTION_VIEW);
        filter.addCategory(CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);
    }

    void assertToast(int id, Object... args) {
        assertEquals(app.getString(id, args), ShadowToast.getTextOfLatestToast());
    }

    void assertEdited(String pkg, String name) {
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ACTION_EDIT, open.getAction());
        assertEquals(pkg, open.getPackage());
        // The URI is decoded before comparing so names with accents, such as Réunion.docx, match
        // literally.
        assertEquals("content://com.seldelin.photos.fileprovider/documents/Documents/" + name, Uri.decode(open.getDataString()));
        assertTrue((open.getFlags() & FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
    }

    void assertStoreOpened(String pkg, String label) {
        // The label is wrapped in single quotes before it is formatted into the install message.
        assertToast(R.string.shared_install_app_toast_message, "'" + label + "'");
        assertEquals("market://details?id=" + pkg, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void browseFilterAndOpenDocuments() throws Exception {
        // The hidden file is the newest, yet it must not be listed, since only three titles are
        // expected.
        doc(".hidden", 1_700_000_000_000L);
        PhotosActivity activity = documents("Réunion.docx", "reunion-notes.txt", "notes.pdf");
        // Times increase in argument order, so newest first reverses it: notes.pdf (third
        // argument) comes first.
        assertEquals(asList("notes.pdf", "reunion-notes.txt", "Réunion.docx"), titles(activity));
        assertTrue(text(grid(activity).getChildAt(0)).contains(app.getString(R.string.photos_select_document_fragment_last_modified_at, "")));
        assertEquals(app.getColor(R.color.list_item_even), ((ColorDrawable) grid(activity).getChildAt(1).getBackground()).getColor());
        assertEquals(app.getColor(R.color.list_item_odd), ((ColorDrawable) grid(activity).getChildAt(2).getBackground()).getColor());
        View padding = grid(activity).getAdapter().getView(3, null, grid(activity));
        // Passing a padding cell as the recycled view for a real item must still show the item's
        // image, so the adapter restores visibility when it reuses views.
        assertTrue(grid(activity).getAdapter().getView(0, padding, grid(activity)).findViewById(R.id.shared_selector_fragment_list_item_image).getVisibility() == View.VISIBLE);
        ((TextView) activity.findViewById(R.id.shared_grid_selector_fragment_filter_edit_text)).setText("RÉU");
        // The filter "RÉU" keeps both reunion-notes.txt and Réunion.docx and drops notes.pdf, so
        // the match ignores case and accents.
        await(() -> titles(activity).equals(asList("reunion-notes.txt", "Réunion.docx")));
        // After filtering, position 1 is Réunion.docx, which must open for editing in Word.
        tapItem(activity, 1);
        assertEdited(WORD, "Réunion.docx");
    }

    @Test
    public void documentWithoutAppOpensTheStore() throws Exception {
        PhotosActivity activity = documents("plan.docx");
        noAppsButStore();
        tapItem(activity, 0);
        assertStoreOpened(WORD, "Microsoft Word");
    }

    static void confirm() {
        // Clicks the positive button of the latest alert dialog, then idles the looper so the
        // deletion and its toast run before the next assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void assertTitles(Activity activity, int button, int list) {
        assertEquals(app.getString(button), text(activity.findViewById(R.id.photos_select_document_fragment_buttons_mode_switcher)));
        assertEquals(app.getString(list), text(activity.findViewById(R.id.shared_grid_selector_fragment_list_title)));
    }

    @Test
    public void deleteModeDeletesTheConfirmedDocumentEvenAfterRecreation() throws Exception {
        // The mode switcher puts the list into delete mode, and both the button text and the list
        // title swap to their other strings.
        PhotosActivity activity = tap(documents("old.txt", "new.txt"), R.id.photos_select_document_fragment_buttons_mode_switcher);
        assertTitles(activity, R.string.photos_select_document_fragment_buttons_mode_use_apps, R.string.photos_select_document_fragment_list_title_mode_delete_apps);
        assertTrue(grid(activity).getChildAt(1).findViewById(R.id.shared_selector_fragment_list_item_delete_icon).isShown());
        // Position 0 is new.txt. Cancelling its dialog and recreating must not bring the dialog
        // back.
        tapItem(activity, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        PhotosActivity cancelled = recreatedWithoutDialog();
        await(() -> titles(cancelled).size() == 2);
        // Position 1 is old.txt. The activity is recreated before confirming, so the dialog shown
        // after recreation must still delete that file.
        tapItem(cancelled, 1);
        PhotosActivity again = controller.recreate().get();
        confirm();
        assertToast(R.string.photos_select_document_fragment_document_delete_success);
        await(() -> titles(again).equals(asList("new.txt")));
        // Back leaves delete mode, and the titles return to the use-apps strings. The final
        // recreation checks that no dialog is left behind.
        again.onBackPressed();
        assertTitles(again, R.string.photos_select_document_fragment_buttons_mode_delete_apps, R.string.photos_select_document_fragment_list_title_mode_use_apps);
        recreatedWithoutDialog();
    }

    PhotosActivity recreatedWithoutDialog() {
        // Idling first lets the pending click finish, and resetting the dialog record means only a
        // dialog restored by recreate() can be found afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.reset();
        PhotosActivity activity = controller.recreate().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        return activity;
    }

    @Test
    public void deletingADocumentAlreadyGoneToastsTheError() throws Exception {
        PhotosActivity activity = tap(documents("gone.txt"), R.id.photos_select_document_fragment_buttons_mode_switcher);
        tapItem(activity, 0);
        // The file is removed between the tap and the confirmation, so the delete fails and must
        // show the error toast instead of success.
        new File(AppUtils.getStorageDir(app), "gone.txt").delete();
        confirm();
        assertToast(R.string.photos_select_document_fragment_document_delete_error);
    }

    @Test
    public void pickReturnsTheDocumentToTheCallerAndBackFinishes() throws Exception {
        doc("plan.xlsx", 1_600_000_000_000L);
        Intent pick = new Intent("com.seldelin.intent.action.photos.document.pick");
        PhotosActivity activity = launch(pick);
        await(() -> titles(activity).size() == 1);
        tapItem(activity, 0);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The picked file comes back as a content URI with read permission, plus extras for its
        // name and MIME type, and the activity finishes.
        assertEquals("content://com.seldelin.photos.fileprovider/documents/Documents/plan.xlsx", result.getDataString());
        assertTrue((result.getFlags() & FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("plan.xlsx", result.getStringExtra(X + "photos.any.pick.file.name"));
        assertEquals(XLSX, result.getStringExtra(X + "photos.any.pick.file.type"));
        assertTrue(activity.isFinishing());
        PhotosActivity other = launch(pick);
        // A second pick session cancelled with back must also finish.
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    Dialog createDialog(String... existing) throws Exception {
        for (String name : existing) doc(name, 1_600_000_000_000L);
        // Opens the create screen and taps the Word button. The dialog it shows is the one
        // returned.
        tap(tap(launch(launcherIntent()), R.id.photos_initial_fragment_create_document), R.id.photos_create_document_fragment_word);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void createProposesAFreeNameRefusesEmptyOrTakenOnesAndOpensTheCopy() throws Exception {
        Dialog dialog = createDialog("Document.docx", "Document (1).docx");
        TextView name = dialog.findViewById(R.id.photos_create_document_fragment_dialog_file_name);
        View create = dialog.findViewById(R.id.photos_create_document_fragment_dialog_create_document_button);
        View error = dialog.findViewById(R.id.photos_create_document_fragment_dialog_error_message);
        // With Document.docx and Document (1).docx present, the first free proposal is Document
        // (2).
        assertEquals("Document (2)", text(name));
        // A blank name and a taken name must disable the create button and show the error. Only
        // "Rapport" enables it and hides the error.
        for (String typed : new String[]{" ", "Document (1)", "Rapport"}) {
            name.setText(typed);
            assertEquals(typed.equals("Rapport"), create.isEnabled());
            assertEquals(!typed.equals("Rapport"), error.isShown());
        }
        create.performClick();
        assertFalse(dialog.isShowing());
        // The new file is a byte copy of the empty Word template asset, and it is then opened for
        // editing in Word.
        assertArrayEquals(app.getAssets().open("documents/empty.docx").readAllBytes(),
                Files.readAllBytes(new File(AppUtils.getStorageDir(app), "Rapport.docx").toPath()));
        assertEdited(WORD, "Rapport.docx");
    }

    @Test
    public void createToastsCopyFailuresAndSendsMissingAppsToTheStore() throws Exception {
        Dialog dialog = createDialog();
        TextView name = dialog.findViewById(R.id.photos_create_document_fragment_dialog_file_name);
        View create = dialog.findViewById(R.id.photos_create_document_fragment_dialog_create_document_button);
        // The slash puts the target inside a folder that does not exist, so the copy fails. It
        // must toast the error and start no activity.
        name.setText("no/such folder");
        create.performClick();
        assertToast(R.string.photos_create_document_fragment_document_creation_error);
        assertNull(shadowOf(app).getNextStartedActivity());
        noAppsButStore();
        // With a valid name but no editor installed, creation falls through to the store page for
        // Word.
        name.setText("Plan");
        create.performClick();
        assertStoreOpened(WORD, "Microsoft Word");
    }

    /** Installs a caller signed with the given certificate; the app itself is signed with SUITE. */
    static void installCaller(String caller, String signature) {
        Application app = RuntimeEnvironment.getApplication();
        // The app's own package gets the SUITE signature, so a caller's signature has something to
        // match or differ from.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {new Signature(SUITE)};
        PackageInfo info = new PackageInfo();
        info.packageName = caller;
        info.signatures = new Signature[] {new Signature(signature)};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    ActivityController<DocumentOpenerActivity> opener(String caller, String signature, File file) {
        installCaller(caller, signature);
        Intent intent = new Intent("com.seldelin.intent.action.document.open").putExtra(X + "document.open.uri", Uri.fromFile(file))
                .putExtra(X + "document.open.mimeType", XLSX);
        ActivityController<DocumentOpenerActivity> opener = Robolectric.buildActivity(DocumentOpenerActivity.class, intent);
        // The calling activity is set before setup(), so it is already in place when the activity
        // is created and checks the caller.
        shadowOf(opener.get()).setCallingActivity(new ComponentName(caller, caller + ".Main"));
        return opener.setup();
    }

    @Test
    public void openerOpensTheDocumentInThePreferredAppForASuiteCaller() throws Exception {
        // A caller signed with SUITE gets the spreadsheet opened for editing in Excel, and the
        // opener finishes.
        assertTrue(opener("com.seldelin.messages", SUITE, doc("Budget.xlsx", 1_600_000_000_000L)).get().isFinishing());
        assertEdited("com.microsoft.office.excel", "Budget.xlsx");
    }

    @Test
    public void openerIgnoresForeignCallersAndSendsMissingAppsToTheStore() throws Exception {
        File file = doc("Budget.xlsx", 1_600_000_000_000L);
        // Neither a foreign package nor one sharing the app's package prefix is served when its
        // signature differs. The opener still finishes without starting anything.
        for (String caller : new String[] {"com.other", "com.seldelin.other"}) {
            assertTrue(opener(caller, "0bad", file).get().isFinishing());
            assertNull(shadowOf(app).getNextStartedActivity());
        }
        noAppsButStore();
        // A suite caller with no editor available is sent to the store page for Excel.
        assertTrue(opener("com.seldelin.messages", SUITE, file).get().isFinishing());
        assertStoreOpened("com.microsoft.office.excel", "Microsoft Excel");
    }

    @Test
    public void fileItemsSortNewestFirstAndMissingFilesLast() throws Exception {
        List<FileItem> items = new ArrayList<>();
        // b is newest at 3_000_000, and a and c share 2_000_000. The missing file reports a
        // modification time of 0, so it sorts last.
        for (File file : new File[]{doc("a", 2000_000L), new File("missing"), doc("b", 3000_000L), doc("c", 2000_000L)}) {
            FileItem item = new FileItem();
            item.file = file;
            items.add(item);
        }
        Collections.sort(items);
        List<String> names = new ArrayList<>();
        for (FileItem item : items) names.add(item.getName());
        // a stays ahead of c although their times are equal, so the test fixes that order for tied
        // entries.
        assertEquals(asList("b", "a", "c", "missing"), names);
    }
}
