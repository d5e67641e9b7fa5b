/*
 * Adds and removes touch-exploration listeners on an AccessibilityManager as a view is attached to
 * and detached from its window, and removes popup global-layout listeners. The int c picks the
 * type of the object held in g: 0 is a SearchBar, 1 an EndCompoundLayout, 2 a CascadingPopup, and
 * any other value a StandardPopup. Attach acts only for 0 and 1. Detach undoes those
 * registrations, and for the popups it removes the layout listener and then this listener itself,
 * so the listener stops receiving that view's events. Each registration and removal wraps the
 * stored MultiCallback in a new TouchExplorationListenerWrapper.
 */
package com.google.android.material.search;

import accessibility.TouchExplorationListenerWrapper;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityManager;

import com.google.android.material.textfield.EndCompoundLayout;

import menu.CascadingPopup;
import menu.StandardPopup;

public final class AttachStateListener implements View.OnAttachStateChangeListener {
    // c selects which view this listener serves, g is that view or popup
    public final int c;
    public final Object g;

    /**
     * The type must match the object passed as target, because both callbacks cast g according to
     * c; a mismatch fails with ClassCastException.
     */
    public AttachStateListener(int type, Object target) {
        this.c = type;
        this.g = target;
    }

    private final void a(View view) {}

    private final void b(View view) {}

    @Override
    public final void onViewAttachedToWindow(View view) {
        int type = this.c;
        Object target = this.g;
        switch (type) {
            case 0:
                SearchBar searchBar = (SearchBar) target;
                AccessibilityManager accessibilityManager = searchBar.o0;
                MultiCallback searchBarCallback = searchBar.p0;
                accessibilityManager.addTouchExplorationStateChangeListener(new TouchExplorationListenerWrapper(searchBarCallback));
                return;
            case 1:
                EndCompoundLayout endIconDelegate = (EndCompoundLayout) target;
                AccessibilityManager textFieldManager = endIconDelegate.y;
                // Registers only when both the callback z and the manager y are set and the layout
                // is still attached, so a call arriving after detachment adds nothing.
                if (endIconDelegate.z != null && textFieldManager != null) {
                    if (endIconDelegate.isAttachedToWindow()) {
                        MultiCallback textFieldCallback = endIconDelegate.z;
                        textFieldManager.addTouchExplorationStateChangeListener(new TouchExplorationListenerWrapper(textFieldCallback));
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        int type = this.c;
        Object target = this.g;
        switch (type) {
            case 0:
                SearchBar searchBar = (SearchBar) target;
                AccessibilityManager accessibilityManager = searchBar.o0;
                MultiCallback searchBarCallback = searchBar.p0;
                accessibilityManager.removeTouchExplorationStateChangeListener(new TouchExplorationListenerWrapper(searchBarCallback));
                return;
            case 1:
                EndCompoundLayout endIconDelegate = (EndCompoundLayout) target;
                MultiCallback textFieldCallback = endIconDelegate.z;
                if (textFieldCallback != null) {
                    AccessibilityManager textFieldManager = endIconDelegate.y;
                    if (textFieldManager != null) {
                        textFieldManager.removeTouchExplorationStateChangeListener(new TouchExplorationListenerWrapper(textFieldCallback));
                        return;
                    }
                    return;
                }
                return;
            case 2:
                CascadingPopup cascadingPopup = (CascadingPopup) target;
                ViewTreeObserver viewTreeObserver = cascadingPopup.treeObserver;
                if (viewTreeObserver != null) {
                    // Using a ViewTreeObserver that is no longer alive throws
                    // IllegalStateException, so a dead observer is replaced with the view's
                    // current one before the listener is removed.
                    if (!viewTreeObserver.isAlive()) {
                        cascadingPopup.treeObserver = view.getViewTreeObserver();
                    }
                    cascadingPopup.treeObserver.removeGlobalOnLayoutListener(cascadingPopup.globalLayoutListener);
                }
                // After unregistering itself, this listener gets no further attach or detach
                // events from this view.
                view.removeOnAttachStateChangeListener(this);
                return;
            default:
                // Every value of c other than 0, 1 and 2 lands here, so a target that is not a
                // StandardPopup fails the cast.
                StandardPopup standardPopup = (StandardPopup) target;
                ViewTreeObserver popupTreeObserver = standardPopup.treeObserver;
                if (popupTreeObserver != null) {
                    if (!popupTreeObserver.isAlive()) {
                        standardPopup.treeObserver = view.getViewTreeObserver();
                    }
                    standardPopup.treeObserver.removeGlobalOnLayoutListener(standardPopup.globalLayoutListener);
                }
                view.removeOnAttachStateChangeListener(this);
                return;
        }
    }
}
