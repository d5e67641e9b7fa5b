package com.seldelin.shared.applications.fragment;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.seldelin.photos.R;
import com.seldelin.shared.applications.provider.model.Application;

import app.selector.SelectorItemClickListener;
import app.selector2.ApplicationsAdapter;
import app.selector2.SearchTextWatcher;
import app.selector2.SelectorObserver;
import app.selector2.SelectorViewModel;
import base.ViewModelFragment;

/**
 * Base screen for browsing and launching applications, read from the host's applications
 * provider (getContentUri()) and filtered by label.
 */
public abstract class SharedApplicationsSelectorFragment extends ViewModelFragment<SelectorViewModel>
        implements LoaderManager.LoaderCallbacks {

    public ApplicationsAdapter adapter;
    // Cached GridView column count; -1 means not read yet.
    public int numColumns = -1;
    public Binding binding;

    /** The description shown under every application label. */
    public abstract CharSequence R();

    public abstract Uri getContentUri();

    /** The concrete SelectorViewModel of the subclass. */
    @Override
    public abstract Class getViewModelClass();

    /** Re-binds the cells, so the delete icons follow busy. */
    public void S() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        adapter = new ApplicationsAdapter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.shared_selector_grid_fragment, container, false);
        GridView grid = root.findViewById(R.id.shared_grid_selector_fragment_list);
        EditText filter = root.findViewById(R.id.shared_grid_selector_fragment_filter_edit_text);
        // Set before setAdapter, whose getCount reads binding.gridView.
        binding = new Binding(root, grid, filter, root.findViewById(R.id.shared_grid_selector_fragment_progress));
        // The watcher is attached after the restored query is put back, so it is not posted again.
        filter.setText(viewModel.searchQuery.getValue());
        filter.addTextChangedListener(new SearchTextWatcher(this));
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new SelectorItemClickListener(this, SelectorItemClickListener.APPLICATION_KIND));
        // The first searchQuery delivery at STARTED starts the loader.
        viewModel.searchQuery.observe(getViewLifecycleOwner(), new SelectorObserver(0, this));
        viewModel.gridVisible.observe(getViewLifecycleOwner(), new SelectorObserver(1, this));
        viewModel.busy.observe(getViewLifecycleOwner(), new SelectorObserver(2, this));
        return root;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        String query = viewModel.searchQuery.getValue();
        boolean search = !TextUtils.isEmpty(query);
        return new CursorLoader(requireContext(), getContentUri(), null,
                search ? Application.COLUMN_LABEL + " LIKE ?" : null,
                search ? new String[]{"%" + query + "%"} : null, null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        // The loader re-delivers its last cursor on restart, which the adapter has closed.
        if (cursor != null && cursor.isClosed()) {
            return;
        }
        adapter.updateCursor(cursor, !TextUtils.isEmpty(viewModel.searchQuery.getValue()));
        binding.progress.setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        adapter.updateCursor(null, false);
    }

    @Override
    public void onDestroyView() {
        ((GridView) binding.gridView).setAdapter(null);
        numColumns = -1;
        super.onDestroyView();
    }

    public static final class Binding {
        public final View root, gridView, filterEditText, progress;

        public Binding(View root, View gridView, View filterEditText, View progress) {
            this.root = root;
            this.gridView = gridView;
            this.filterEditText = filterEditText;
            this.progress = progress;
        }
    }
}
