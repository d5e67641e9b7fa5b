/*
 * Shows media albums in a grid backed by an AlbumViewModel. onCreateView binds the layout, gives
 * the grid an AlbumGridAdapter and observes the model's images and loading data through
 * AlbumFragmentCallback. Each onResume registers one MediaContentObserver for external image and
 * video content and queues a LoadImagesTask, and onPause unregisters it, so loading reruns every
 * time the fragment returns to the foreground. The binding created in onCreateView is read by
 * getFocusView and onSaveInstanceState, so those can only run once the view exists.
 */
package com.seldelin.photos.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import app.selector.AlbumGridAdapter;

import base.ViewModelFragment;

import com.seldelin.photos.PhotosActivity;
import com.seldelin.shared.BaseApplication;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import com.seldelin.photos.databinding.PhotosGalleryFragmentBinding;

import app.activity.ActivityHelper;

import java.lang.ref.WeakReference;

import observer.ContactsObserver;

import com.seldelin.photos.R;

import selector.AlbumFragmentCallback;
import app.selector.AlbumViewModel;
import selector.LoadImagesTask;
import selector.MediaContentObserver;
import app.selector.SelectorItemClickListener;

import shared.TaskRunner;

import utils.AppUtils;

public class PhotosAlbumFragment extends ViewModelFragment<AlbumViewModel> {
    public static final int DEFAULT_REQUEST_CODE = 0;
    /**
     * Set only after onCreateView finds all the required views; its first view is the grid.
     */
    public PhotosGalleryFragmentBinding binding;
    public MediaContentObserver contentObserver;

    @Override
    public final Class getViewModelClass() {
        return AlbumViewModel.class;
    }

    /**
     * Creates the observer lazily and then returns that same instance, so onPause unregisters
     * exactly the object that onResume registered for both URIs. onDestroyView clears it, and the
     * next call builds a fresh one.
     */
    public final ContactsObserver getContentObserver() {
        if (this.contentObserver == null) {
            this.contentObserver = new MediaContentObserver(this, new AlbumFragmentCallback(this, 0));
        }
        return this.contentObserver;
    }

    /**
     * Back is consumed when the base class handles it. Otherwise it is consumed only while the
     * activity is alive and was started by a pick action, and a dead activity gives false.
     */
    public boolean handleBackPressed() {
        if (super.handleBackPressed()) {
            return true;
        }
        PhotosActivity photosActivity = (PhotosActivity) getActivity();
        if (ActivityHelper.isActivityDead(photosActivity)) {
            return false;
        }
        return photosActivity.isPhotoGalleryPickIntentAction();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // viewId tracks the view being looked up, the grid and then the progress bar, so the
        // thrown exception names the first one that is missing.
        int viewId;
        View inflate = layoutInflater.inflate(R.layout.photos_gallery_fragment, viewGroup, false);
        int gridViewId = R.id.photo_gallery_fragment_gridview;
        GridView gridView = inflate.findViewById(gridViewId);
        if (gridView == null) {
            viewId = gridViewId;
        } else {
            viewId = R.id.photo_gallery_fragment_progress_bar;
            ProgressBarCircularIndeterminate progressBarCircularIndeterminate = inflate.findViewById(viewId);
            if (progressBarCircularIndeterminate != null) {
                RelativeLayout relativeLayout = (RelativeLayout) inflate;
                this.binding = new PhotosGalleryFragmentBinding(relativeLayout, gridView, progressBarCircularIndeterminate);
                // Restores the grid scroll state saved in onSaveInstanceState under GRID_VIEW.
                if (!(bundle == null || bundle.getParcelable("GRID_VIEW") == null)) {
                    ((GridView) this.binding.first).onRestoreInstanceState(bundle.getParcelable("GRID_VIEW"));
                }
                // Both observers are bound to the view lifecycle owner, so they stop when the view
                // is destroyed, even while the fragment itself lives on.
                this.viewModel.images.observe(getViewLifecycleOwner(), new AlbumFragmentCallback(this, 1));
                this.viewModel.loading.observe(getViewLifecycleOwner(), new AlbumFragmentCallback(this, 2));
                this.title = BaseApplication.instance.getString(R.string.photos_album_fragment_navbar_title);
                GridView gridView2 = (GridView) this.binding.first;
                PhotosActivity photosActivity = (PhotosActivity) getActivity();
                AlbumGridAdapter adapter = new AlbumGridAdapter();
                // The adapter holds the activity only through a WeakReference, so it does not keep
                // the activity reachable after the activity is gone.
                adapter.activityRef = new WeakReference<>(photosActivity);
                gridView2.setAdapter(adapter);
                ((GridView) this.binding.first).setOnItemClickListener(new SelectorItemClickListener(this, 0));
                return relativeLayout;
            }
        }
        // Reached only when one of the lookups above returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(viewId)));
    }

    public void onPause() {
        getActivity().getContentResolver().unregisterContentObserver(getContentObserver());
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        // The true argument also reports changes under descendant URIs of each media collection.
        getActivity().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, getContentObserver());
        getActivity().getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, getContentObserver());
        AlbumViewModel albumViewModel = (AlbumViewModel) this.viewModel;
        // The pick-action flag is read at each resume and passed to the task, so every load
        // reflects the activity's current intent.
        boolean isPhotoGalleryPickIntentAction = ((PhotosActivity) getActivity()).isPhotoGalleryPickIntentAction();
        // Throws NullPointerException here if the view model is missing, before any task is
        // queued.
        albumViewModel.getClass();
        TaskRunner.execute("Load images", new LoadImagesTask(albumViewModel, isPhotoGalleryPickIntentAction), true);
    }

    @Override
    public final View getFocusView() {
        // When nothing is selected, position 0 is selected and whatever the grid then reports is
        // returned.
        View selectedView = ((GridView) this.binding.first).getSelectedView();
        if (selectedView != null) {
            return selectedView;
        }
        ((GridView) this.binding.first).setSelection(0);
        return ((GridView) this.binding.first).getSelectedView();
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        AppUtils.refreshFragment(this);
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // Saved under the same GRID_VIEW key that onCreateView restores from.
        bundle.putParcelable("GRID_VIEW", ((GridView) this.binding.first).onSaveInstanceState());
    }

    /**
     * Calls the base handleBackPressed rather than this class's override, so the pick-action check
     * does not apply here. An unhandled back finishes the activity, but only if it is alive.
     */
    public void onBackPressed() {
        if (super.handleBackPressed()) {
            super.onBackPressed();
            return;
        }
        Activity activity = getActivity();
        if (ActivityHelper.isActivityAlive(activity)) {
            activity.finish();
        }
    }

    public void onDestroyView() {
        // The observer is cancelled and unregistered before its reference is dropped; the null
        // check skips all of this when no observer was ever created.
        ContactsObserver contactsObserver = this.contentObserver;
        if (contactsObserver != null) {
            contactsObserver.cancel();
            getActivity().getContentResolver().unregisterContentObserver(this.contentObserver);
            this.contentObserver = null;
        }
        super.onDestroyView();
    }
}
