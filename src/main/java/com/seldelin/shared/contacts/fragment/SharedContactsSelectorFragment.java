/*
 * Abstract fragment that lists contacts from a CursorLoader over ContactsContract.Data, filtered
 * by text, with subclasses supplying the query's projection, selection and arguments. onCreate
 * checks READ_CONTACTS and either reports a grant straight away, posts a rationale task, or
 * launches the system permission request. onCreateView binds the layout, restores the list
 * position, and wires the filter field, the list click listener and the view model observers.
 * onResume starts the loader and registers a content observer on raw contacts, and onPause
 * unregisters it. Each finished cursor goes to a background SelectorJob, and scrolling to the end
 * of the list starts the loader again.
 */
package com.seldelin.shared.contacts.fragment;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import base.ViewModelFragment;

import com.seldelin.shared.BaseApplication;
import com.seldelin.shared.widget.ClearableEditTextLayout;
import com.seldelin.shared.widget.SquareImageView;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.google.android.material.search.MultiCallback;

import contacts.ContactsSelectorBinding;
import common.TaskRunnable;

import contacts.ContactsAdapter;
import contacts.ContactsCallback;
import contacts.ContactsClickAction;
import contacts.ContactsContentObserver;
import contacts.ContactsFilterWatcher;
import contacts.ContactsViewModel;

import com.facebook.imagepipeline.core.ImagePipelineFactory;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.media.MediaStoreUtils;

import observer.ContactsObserver;

import app.selector.SelectorItemClickListener;
import app.selector2.SelectorJob;

import com.seldelin.photos.R;
import shared.TaskRunner;

import text.StringUtils;
import utils.AppUtils;

/**
 * Acts as its own loader callback and scroll listener, so the loader and list events come back to
 * the methods below. The adapter, binding and observer fields are shared across the lifecycle
 * methods and are rebuilt or cleared at attach, view creation, view destruction and detach.
 */
public abstract class SharedContactsSelectorFragment<VM extends ContactsViewModel>
        extends ViewModelFragment<VM> implements LoaderManager.LoaderCallbacks, AbsListView.OnScrollListener {

    /**
     * The only loader this fragment uses; onDetach destroys it by this id.
     */
    public static final int LOADER_ID = 0;
    /**
     * Created in onAttach, set on the list in onCreateView, and emptied and set to null in
     * onDetach.
     */
    public ContactsAdapter adapter;
    public ContactsSelectorBinding binding;
    /**
     * Built lazily by getContactsObserver and set back to null in onDestroyView, so the next view
     * gets a fresh instance.
     */
    public ContactsContentObserver contactsObserver;
    /**
     * The totalItemCount at which onScroll last started the loader. For example, reaching the end
     * of a 50-row list sets it to 50, and later scroll events with 50 rows do nothing until the
     * count grows. onResume resets it to 0 so the first end-of-list after resuming triggers again.
     */
    public int lastVisibleCount;
    public Drawable placeholderDrawable;
    /** The list state restored on rotation, applied by SelectorJob kind 9 once the rows are in the adapter. */
    public Parcelable listState;

    public SharedContactsSelectorFragment() {
        super();
    }

    /**
     * Columns handed to the CursorLoader in onCreateLoader.
     */
    public abstract String[] getProjection();

    /**
     * Selection clause for the CursorLoader, paired with getSelectionArgs.
     */
    public abstract String getSelection();

    public abstract String[] getSelectionArgs();

    public abstract void onSelectionChanged();

    public abstract ArrayList getSelectedItems();

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        // Created at attach time so it already exists when onCreateView sets it on the list.
        adapter = new ContactsAdapter(this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri contactsUri = ContactsContract.RawContacts.CONTENT_URI;

        ContactsObserver observer = getContactsObserver();
        boolean showRationale = false;

        // This is a separate ContactsSelectorBinding from the binding field. It receives the
        // permission outcome, together with the two ContactsClickAction kinds and the observer.
        ContactsSelectorBinding permissionRequest = new ContactsSelectorBinding(
                this,
                new ContactsClickAction(this, 0),
                observer,
                new ContactsClickAction(this, 1)
        );
        List sharedItems = ContactsAdapter.sharedItems;

        // With the permission already granted, the result is reported as true and no request
        // launcher is registered.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            permissionRequest.onPermissionResult(true);
            return;
        }

        Activity activity = getActivity();
        if (activity != null) {
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= 33
                    || !TextUtils.equals("android.permission.POST_NOTIFICATIONS", Manifest.permission.READ_CONTACTS)) {
                // How the rationale flag is read depends on the API level: from 32 up and below 31
                // it comes from the activity, and on 31 it comes through reflection.
                if (sdk >= 32) {
                    showRationale = activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS);
                } else if (sdk == 31) {
                    // On API 31 the rationale is asked from the package manager through reflection
                    try {
                        PackageManager packageManager = activity.getApplication().getPackageManager();
                        Class[] parameterTypes = {String.class};
                        showRationale = (Boolean) PackageManager.class
                                .getMethod("shouldShowRequestPermissionRationale", parameterTypes)
                                .invoke(packageManager, Manifest.permission.READ_CONTACTS);
                    } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                        // Falls back to the activity's own check if the reflective method is
                        // missing, throws, or is inaccessible.
                        showRationale = activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS);
                    }
                } else {
                    showRationale = activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS);
                }
            }
        }

        // A needed rationale goes to a TaskRunnable posted on the UI thread. Otherwise the system
        // request is launched, and its result reaches the binding through MultiCallback.
        // Registering in onCreate satisfies the AndroidX rule that result launchers be registered
        // before the fragment is started.
        if (showRationale) {
            requireActivity().runOnUiThread(new TaskRunnable(20, permissionRequest));
        } else {
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    new MultiCallback(5, permissionRequest)
            ).launch(Manifest.permission.READ_CONTACTS);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the root itself is returned once all required views
        // are found.
        View view = inflater.inflate(R.layout.shared_selector_fragment, container, false);

        // Bind the layout's views; every view except the search panel is required
        int id = R.id.shared_selector_fragment_additional_component_panel;
        LinearLayout additionalPanel = view.findViewById(id);
        if (additionalPanel != null) {
            id = R.id.shared_selector_fragment_filter_clear_button;
            if ((SquareImageView) view.findViewById(id) != null) {
                id = R.id.shared_selector_fragment_filter_edit_text;
                AppCompatEditText filterText = view.findViewById(id);
                if (filterText != null) {
                    id = R.id.shared_selector_fragment_filter_edit_text_layout;
                    if ((ClearableEditTextLayout) view.findViewById(id) != null) {
                        id = R.id.shared_selector_fragment_list;
                        ListView list = view.findViewById(id);
                        if (list != null) {
                            id = R.id.shared_selector_fragment_list_title;
                            if ((AppCompatTextView) view.findViewById(id) != null) {
                                id = R.id.shared_selector_fragment_progress;
                                ProgressBarCircularIndeterminate progress = view.findViewById(id);
                                if (progress != null) {
                                    LinearLayout searchPanel = view.findViewById(R.id.shared_selector_fragment_search_panel);
                                    id = R.id.shared_selector_fragment_title;
                                    if ((AppCompatTextView) view.findViewById(id) != null) {
                                        // The layout root must be a LinearLayout, or this cast
                                        // fails.
                                        LinearLayout root = (LinearLayout) view;
                                        binding = new ContactsSelectorBinding(root, additionalPanel, filterText, list, progress);

                                        // Reads the list state under the same key that
                                        // onSaveInstanceState writes.
                                        if (savedInstanceState != null) {
                                            Parcelable state = savedInstanceState.getParcelable("CONTACT_LIST_VIEW");
                                            if (state != null) {
                                                ((ListView) binding.contactList).onRestoreInstanceState(state);
                                                // setAdapter below and a layout of the still empty list drop it again.
                                                listState = state;
                                            }
                                        }

                                        ((AppCompatEditText) binding.filterEditText).setText((CharSequence) viewModel.filter.getValue());
                                        ((AppCompatEditText) binding.filterEditText).addTextChangedListener(new ContactsFilterWatcher(this));
                                        // The saved filter text is set before the watcher is
                                        // added, so restoring it does not reach
                                        // ContactsFilterWatcher. The clear button empties the
                                        // field through clearFilter, and the watcher does see that
                                        // change.
                                        view.findViewById(R.id.shared_selector_fragment_filter_clear_button).setOnClickListener(v -> clearFilter());

                                        ((ListView) binding.contactList).setAdapter(adapter);

                                        ((ListView) binding.contactList).setOnItemClickListener(
                                                new SelectorItemClickListener(
                                                        this,
                                                        2
                                                )
                                        );

                                        // Both observers are tied to the view lifecycle, so they
                                        // are removed with the view and not added twice when the
                                        // view is recreated.
                                        viewModel.filter.observe(getViewLifecycleOwner(), new ContactsCallback(this, 1));
                                        viewModel.loading.observe(getViewLifecycleOwner(), new ContactsCallback(this, 2));

                                        // Without the permission, no query is started from here.
                                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                                            initContactLoader();
                                        }

                                        return root;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // id still holds the last id that was looked up, so the message names the first missing
        // view; if the list were absent, it would name shared_selector_fragment_list.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // binding is null when no view was ever created, and then nothing is saved.
        if (binding != null) {
            outState.putParcelable("CONTACT_LIST_VIEW", ((ListView) binding.contactList).onSaveInstanceState());
        }
    }

    /**
     * Returning one cached instance matters because onPause must unregister the same object that
     * onResume registered.
     */
    public final ContactsObserver getContactsObserver() {
        if (contactsObserver == null) {
            contactsObserver = new ContactsContentObserver(
                    this,
                    new ContactsCallback(this, 0)
            );
        }

        return contactsObserver;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Lets the end-of-list check in onScroll fire again after resuming.
        lastVisibleCount = 0;

        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            initContactLoader();
        }

        // notifyForDescendants is true, so changes under any raw contact URI are reported. This
        // registration is undone in onPause under the same permission check.
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            getActivity().getContentResolver().registerContentObserver(ContactsContract.RawContacts.CONTENT_URI, true, getContactsObserver());
        }
    }

    @Override
    public void onPause() {
        // Uses the same permission check as onResume, so unregistering matches the earlier
        // registration.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            getActivity().getContentResolver().unregisterContentObserver(getContactsObserver());
        }

        super.onPause();
    }

    @Override
    public void onDetach() {
        try {
            // Destroying the loader before adapter is cleared lets any onLoaderReset it causes
            // find a non-null adapter. Exceptions are swallowed so super.onDetach is always
            // reached.
            LoaderManager.getInstance(this).destroyLoader(LOADER_ID);
            if (adapter != null) {
                // Rows are cleared and the list is notified before the adapter reference is
                // dropped.
                ArrayList items = adapter.items;
                if (items != null) {
                    items.clear();
                    adapter.notifyDataSetChanged();
                }
                adapter = null;
            }
        } catch (final Exception ignored) {

        }

        try {
            // Frees Fresco's in-memory image caches. Any exception, for instance from a pipeline
            // that was never initialized, is ignored.
            ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
        } catch (final Exception ignored) {

        }


        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // The observer is cancelled, unregistered and nulled so that getContactsObserver builds a
        // new one for the next view.
        if (contactsObserver != null) {
            contactsObserver.cancel();
            Context context = getActivity();
            if (context != null) {
                context.getContentResolver().unregisterContentObserver(contactsObserver);
            }
            contactsObserver = null;
        }

        ((ListView) binding.contactList).setAdapter(null);

        // The list's adapter was detached above because the adapter outlives the view until
        // onDetach.
        super.onDestroyView();
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        // If no account is selected and the application requires one, a long toast tells the user.
        // In every branch the query below is still built.
        if (AppUtils.getSelectedAccountName() == null) {
            BaseApplication application = BaseApplication.instance;
            if (!application.requiresAccountSelection) {
                Account[] accounts = AccountManager.get(application).getAccounts();
                if (accounts != null && accounts.length > 0) {
                    String accountName = accounts[0].name;
                }
            } else {
                AppUtils.showToast(
                        Toast.LENGTH_LONG,
                        application.getString(R.string.shared_activity_account_not_selected)
                );
            }
        }

        // postValue delivers the flag to the loading observer from onCreateView on the main thread
        // at a later point, not at once.
        viewModel.loading.postValue(Boolean.TRUE);

        String filter = (String) viewModel.filter.getValue();

        if (!StringUtils.isBlank(filter)) {
            StringUtils.normalize(filter.trim()).toLowerCase(Locale.US);
        }

        // Queries ContactsContract.Data with the subclass's projection, selection and arguments.
        // The sort order is null, so the provider's default order applies.
        return new CursorLoader(
                requireActivity(),
                ContactsContract.Data.CONTENT_URI,
                getProjection(),
                getSelection(),
                getSelectionArgs(),
                null
        );
    }

    public final void initContactLoader() {
        // Called from onCreateView, onResume and onScroll. What happens to an existing loader is
        // up to MediaStoreUtils.checkLoaderState.
        MediaStoreUtils.checkLoaderState(this, LoaderManager.getInstance(this));
    }

    @Override
    public final void onLoadFinished(final Loader loader, final Object data) {
        // The cursor is handed on as is; SelectorJob kind 9 reads it and fills the adapter.
        Cursor cursor = (Cursor) data;

        // Contacts are read from the cursor in the background
        TaskRunner.execute("load contacts", new SelectorJob(9, this, cursor), false);
    }

    @Override
    public final void onLoaderReset(final Loader loader) {
        // The old cursor is going away, so its rows are dropped and the loading flag is turned
        // off.
        if (adapter.items != null) {
            adapter.items.clear();
            adapter.notifyDataSetChanged();
        }
        viewModel.loading.postValue(Boolean.FALSE);
    }

    /**
     * Returns true only when non-empty text was cleared. For example, "abc" gives true and an
     * empty field, while a field that is already empty gives false and stays untouched.
     */
    public boolean clearFilter() {
        if (((AppCompatEditText) binding.filterEditText).getText() != null
                && ((AppCompatEditText) binding.filterEditText).getText().length() != 0) {
            ((AppCompatEditText) binding.filterEditText).setText(null);
            return true;
        }

        return false;
    }

    @Override
    public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
        // do nothing
    }

    /**
     * Fires when the last row is visible and the total has grown since the last trigger. For
     * example, first 40, visible 10 and total 50 gives 40+10>=50; with lastVisibleCount at 30, it
     * becomes 50 and the loader starts.
     */
    @Override
    public final void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                         final int totalItemCount) {
        // Check if the last view is visible
        if (visibleItemCount != 0 &&
                (firstVisibleItem + visibleItemCount >= totalItemCount) &&
                lastVisibleCount < totalItemCount) {
            lastVisibleCount = totalItemCount;

            FragmentActivity activity = getActivity();
            // The activity may already be gone during teardown scrolls, so it is null-checked
            // before the permission check.
            if (activity != null && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                initContactLoader();
            }
        }
    }

    /**
     * true hides the additional component panel (GONE) and false shows it (VISIBLE).
     */
    @Override
    public final void setPanelVisibility(final int loaderId, final boolean visible) {
        ((LinearLayout) binding.additionalComponentPanel).setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Always returns the base ContactsViewModel class.
     */
    @Override
    public final Class getViewModelClass() {
        return ContactsViewModel.class;
    }

}
