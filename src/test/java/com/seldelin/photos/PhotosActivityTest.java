/*
 * Starts PhotosActivity from a launcher intent under Robolectric and checks the home fragment, its
 * four entries and the navbar title. The helpers are static so other tests can reuse them; the
 * selector tests import await to wait for background loads.
 */
package com.seldelin.photos;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.seldelin.photos.fragments.PhotosInitialFragment;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotosActivityTest {
    /**
     * setup drives the activity through create, start and resume, so the fragment and its views
     * exist when this returns.
     */
    static PhotosActivity launch(Intent intent) {
        return Robolectric.buildActivity(PhotosActivity.class, intent).setup().get();
    }

    static Intent launcherIntent() {
        // The explicit class name together with MAIN and LAUNCHER makes the intent look like a
        // home-screen start.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.seldelin.photos", PhotosActivity.class.getName());
    }

    /**
     * Concatenates text depth-first: a TextView yields its own text, a ViewGroup the texts of its
     * children in order, and any other view nothing, so a label split over several TextViews
     * compares as one string.
     */
    static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 rounds; each sleeps 30 ms of real time so worker threads can progress,
        // then advances the main looper by 50 ms so posted callbacks run, giving at most about 6 s
        // real and 10 s looper time.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Fails the test when the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void launcherShowsHomeScreenWithItsFourEntries() {
        PhotosActivity activity = launch(launcherIntent());
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.shared_activity_fragment_container);
        assertTrue(shown instanceof PhotosInitialFragment);
        int[] entries = {R.id.photos_initial_fragment_create_document, R.id.photos_initial_fragment_open_document,
                R.id.photos_initial_fragment_open_gallery, R.id.photos_initial_fragment_take_picture};
        int[] labels = {R.string.photos_initial_fragment_create_document_label, R.string.photos_initial_fragment_open_document_label,
                R.string.photos_initial_fragment_open_gallery_label, R.string.photos_initial_fragment_take_picture_label};
        for (int i = 0; i < entries.length; i++) {
            View entry = activity.findViewById(entries[i]);
            // Each entry must be visible on screen and have a click listener, not merely exist in
            // the layout.
            assertTrue(entry.isShown() && entry.hasOnClickListeners());
            assertEquals(activity.getString(labels[i]), text(entry));
        }
        assertEquals(activity.getString(R.string.photos_initial_fragment_navbar_title),
                ((TextView) activity.findViewById(R.id.shared_activity_navbar_title)).getText().toString());
    }
}
