/*
 * Tests MultiCallback, where the first constructor argument chooses what run does with the second.
 * 3 prints the shown photo through a fragment, 10 opens a store page from an activity, and 0 with
 * a settings proxy calls a home settings service. 0 is also paired with an input stream to test
 * write. A PrintHelper shadow, a hand-written Binder, ShadowToast and ShadowLog capture each
 * outcome.
 */
package com.google.android.material.search;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.*;
import androidx.lifecycle.ViewModelProvider;
import androidx.print.PrintHelper;
import app.media2.MediaItem;
import app.selector.PhotoViewModel;
import com.seldelin.photos.PhotosActivity;
import com.seldelin.photos.fragments.PhotosFullSizeFragment;
import java.io.*;
import org.robolectric.annotation.*;
import com.seldelin.photos.R;
import com.seldelin.shared.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import settings.SettingsServiceProxy;

@RunWith(RobolectricTestRunner.class)
public class MultiCallbackTest {
    /**
     * Shadow for PrintHelper.printBitmap. It saves the job name, the URI and the real helper's
     * scale mode in job, then fails with FileNotFoundException as an unreadable file would.
     */
    @Implements(PrintHelper.class)
    public static class FailingPrinter {
        static Object[] job;
        @RealObject PrintHelper helper;

        @Implementation
        protected void printBitmap(String name, Uri uri) throws FileNotFoundException {
            job = new Object[] {name, uri, helper.getScaleMode()};
            throw new FileNotFoundException();
        }
    }

    @Test
    @Config(shadows = FailingPrinter.class)
    public void printingAMissingPhotoShowsTheError() {
        PhotosActivity activity = Robolectric.buildActivity(PhotosActivity.class).setup().get();
        Uri uri = Uri.parse("file:///no/such.jpg");
        // The activity-scoped PhotoViewModel is given a media item whose URI points to a file that
        // does not exist.
        new ViewModelProvider(activity).get(PhotoViewModel.class).media = new MediaItem(uri, "x", 0, "image/jpeg");
        PhotosFullSizeFragment fragment = new PhotosFullSizeFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
        new MultiCallback(3, fragment).run();
        // The job uses the app name string, the selected URI and scale mode 1, which is
        // PrintHelper.SCALE_MODE_FIT; the thrown FileNotFoundException ends in an error toast.
        assertArrayEquals(new Object[] {activity.getString(R.string.shared_app_name_seldelin), uri, 1}, FailingPrinter.job);
        assertEquals(activity.getString(R.string.gmailify_err_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeStorePageOpens() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new MultiCallback(10, activity).run();
        assertEquals(Uri.parse("market://details?id=" + SeldelinBaseApps.HOME.getPackageName()), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void quickSettingsCallsTheHomeServiceAndLogsItsError() {
        // seen holds the last code, the last flags and a call count. The first call replies
        // normally, and later calls reply with a SecurityException.
        int[] seen = {0, -1, 0};
        Binder home = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.seldelin.home.settings.ISettingsService");
                seen[0] = code;
                seen[1] = flags;
                if (seen[2]++ == 0) reply.writeNoException(); else reply.writeException(new SecurityException("denied"));
                return true;
            }
        };
        MultiCallback toggle = new MultiCallback(0, new SettingsServiceProxy(home));
        toggle.run();
        // Code 102 with flags 0 is a two-way call, so an exception written to the reply can reach
        // the caller.
        assertArrayEquals(new int[] {102, 0, 1}, seen);
        assertTrue(ShadowLog.getLogsForTag("displayQuickSettings").isEmpty());
        toggle.run();
        // The second call's SecurityException does not escape run; it is logged under
        // displayQuickSettings with its message.
        assertEquals("denied", ShadowLog.getLogsForTag("displayQuickSettings").get(0).msg);
    }

    @Test
    public void streamIsCopiedThenClosed() throws Exception {
        boolean[] closed = {false};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // close is overridden to show that write closes the input after copying all of it.
        new MultiCallback(0, new ByteArrayInputStream("photo".getBytes()) {
            @Override
            public void close() {
                closed[0] = true;
            }
        }).write(out);
        assertEquals("photo", out.toString());
        assertTrue(closed[0]);
    }
}
