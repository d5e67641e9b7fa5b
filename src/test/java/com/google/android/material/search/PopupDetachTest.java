/*
 * Checks AttachStateListener with kind 2 over a CascadingPopup and kind 3 over a StandardPopup.
 * When the anchor detaches, the global layout listener stored in the popup must be removed from
 * the anchor's live tree observer, not from the floating one saved before attachment. calls counts
 * how often the listener fires, so any dispatch it still receives raises the count.
 */
package com.google.android.material.search;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import menu.CascadingPopup;
import menu.StandardPopup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopupDetachTest {
    @Test
    public void detachDropsTheLayoutListenerOnceFromTheLiveObserver() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        CascadingPopup cascading = new CascadingPopup();
        StandardPopup standard = new StandardPopup();
        int[] calls = {0};
        for (int kind = 2; kind <= 3; kind++) {
            calls[0] = 0;
            View anchor = new View(activity);
            ViewTreeObserver.OnGlobalLayoutListener listener = () -> calls[0]++;
            ViewTreeObserver floating = anchor.getViewTreeObserver();
            floating.addOnGlobalLayoutListener(listener);
            cascading.treeObserver = standard.treeObserver = floating;
            cascading.globalLayoutListener = standard.globalLayoutListener = listener;
            anchor.addOnAttachStateChangeListener(new AttachStateListener(kind, kind == 2 ? cascading : standard));
            root.addView(anchor);
            // An observer taken before attaching is floating; once the view joins the hierarchy
            // its listeners are merged into root's observer and the floating one is no longer
            // alive.
            assertFalse(floating.isAlive());
            ViewTreeObserver live = root.getViewTreeObserver();
            // The merged listener fires once; after the anchor is removed, the next dispatch no
            // longer reaches it, so calls stays 1.
            live.dispatchOnGlobalLayout();
            root.removeView(anchor);
            live.dispatchOnGlobalLayout();
            assertEquals(1, calls[0]);
            // Removal happens only once. After the listener is registered again on the live
            // observer, a second attach and detach leaves it in place, so the next dispatch raises
            // calls to 2.
            live.addOnGlobalLayoutListener(listener);
            root.addView(anchor);
            root.removeView(anchor);
            live.dispatchOnGlobalLayout();
            assertEquals(2, calls[0]);
            // Removed by hand so the next iteration starts with root's observer free of this
            // listener.
            live.removeOnGlobalLayoutListener(listener);
        }
    }
}
