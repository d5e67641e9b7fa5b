/*
 * Shows a filterable grid of documents with a button panel and switches between a use mode and a
 * delete mode. onCreateView builds the views, adapter, filter watcher and two debounced triggers,
 * and starts one background DocumentsLoadTask. onResume and onConfigurationChanged both go through
 * doOnResume, which starts a second load and refreshes the mode texts. deleteMode, filterValue and
 * fileToDelete are saved to the bundle and read back in onCreate, before the views exist.
 * onDestroyView releases views and timers, onDetach empties the adapter, and handleBackPressed
 * reports what onBackPressed will do.
 */
package com.seldelin.photos.fragments;

import base.ViewModelFragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.selector.DocumentItemClickListener;
import app.selector.DocumentTextWatcher;

import app.activity.ActivityHelper;
import app.selector.DebouncedTrigger;
import documents.DocumentFileObserver;
import app.selector.DocumentSelectorBase;
import app.selector.DocumentsAdapter;
import app.selector.DocumentsLoadTask;

import com.seldelin.photos.PhotosActivity;
import com.seldelin.shared.BaseApplication;

import com.google.android.material.search.MultiCallback;

import utils.AppUtils;

import dialogs.DialogHelper;

import com.seldelin.photos.R;

import java.io.File;

import shared.TaskRunner;

public class PhotosSelectDocumentFragment extends ViewModelFragment<DocumentSelectorBase>
{
	/**
	 * Bundle keys written by onSaveInstanceState and read back by onCreate.
	 */
	private static final String DELETE_MODE_KEY = "DELETE_MODE";
	private static final String FILTER_VALUE_KEY = "FILTER_VALUE";
	private static final String FILENAME_TO_DELETE_KEY = "FILE_TO_DELETE";

	/**
	 * Passed as the last argument of the slow DebouncedTrigger.
	 */
	public static final int ZERO = 0;

	public DocumentsAdapter adapter;
	public GridView gridView;

	public TextView titleView;
	public TextView listTitleView;

	public Button modeSwitcherButton;
	/**
	 * Chooses the button and list-title texts and makes back leave delete mode instead of
	 * finishing; survives recreation through DELETE_MODE_KEY.
	 */
	public boolean deleteMode = false;

	public EditText filterEditText;
	public DocumentTextWatcher filterTextWatcher;
	/**
	 * Set by resetFragment and consumed once by the next doOnResume.
	 */
	public boolean pendingReset;

	/**
	 * Read in onCreateView to set the progress view's first visibility; set to true again before
	 * each load.
	 */
	public boolean showProgress = true;
	public View progressView;

	public LinearLayout additionalComponentPanel;

	public DebouncedTrigger slowRefreshTask;
	public DebouncedTrigger fastRefreshTask;

	public DocumentFileObserver fileObserver;

	/**
	 * The file awaiting delete confirmation; the dialog's dismiss listener sets it back to null.
	 */
	public File fileToDelete;
	/**
	 * Restored in onCreate and copied into the filter box by onCreateView when it is not empty.
	 */
	public String filterValue;

	/**
	 * Starts at -1 and is set back to -1 in onDestroyView.
	 */
	public int selectedIndex = -1;

	@Override
	public final void onSaveInstanceState(final Bundle bundle)
	{
		bundle.putBoolean(DELETE_MODE_KEY, this.deleteMode);
		bundle.putString(FILTER_VALUE_KEY, this.filterValue);

		// The key is removed when no file is pending, because onCreate reopens the
		// confirmation dialog whenever the key is present.
		if (this.fileToDelete != null)
		{
			bundle.putSerializable(FILENAME_TO_DELETE_KEY, this.fileToDelete);
		}
		else
		{
			bundle.remove(FILENAME_TO_DELETE_KEY);
		}
	}

	@Override
	public final Class getViewModelClass()
	{
		return DocumentSelectorBase.class;
	}

	/**
	 * Hides or shows the button panel; nothing happens before onCreateView or after onDestroyView
	 * has set the panel to null.
	 */
	@Override
	public final void setPanelVisibility(final int position, final boolean isPanelHidden)
	{
		if (this.additionalComponentPanel != null)
		{
			this.additionalComponentPanel.setVisibility(isPanelHidden ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// Inflated with attachToRoot false because the fragment returns the view and the framework
		// attaches it.
		final View selectorFragmentLayout = inflater.inflate(R.layout.shared_selector_grid_fragment,
				container, false);

		final ViewGroup searchPanel = (ViewGroup)selectorFragmentLayout
				.findViewById(R.id.shared_grid_selector_fragment_search_panel);
		this.titleView = (TextView)selectorFragmentLayout.findViewById(R.id.shared_grid_selector_fragment_title);
		this.listTitleView = (TextView)selectorFragmentLayout
				.findViewById(R.id.shared_grid_selector_fragment_list_title);

		// The mode-switch buttons come from their own layout and are added into the shared
		// layout's additional panel below.
		final LinearLayout fragmentButtons = (LinearLayout)inflater
				.inflate(R.layout.photos_select_document_fragment_buttons, container, false);

		this.modeSwitcherButton = (Button)fragmentButtons
				.findViewById(R.id.photos_select_document_fragment_buttons_mode_switcher);

		this.additionalComponentPanel = (LinearLayout)selectorFragmentLayout
				.findViewById(R.id.shared_grid_selector_fragment_additional_component_panel);
		this.additionalComponentPanel.addView(fragmentButtons);

		// The two triggers get different arguments (900L, false, ZERO and 200L, true, 1), and
		// onDestroyView cancels and drops both.
		this.slowRefreshTask = new DebouncedTrigger(this, 900L, false, ZERO);

		// This load uses selector 0; loadDocuments runs the same task type with 1.
		TaskRunner.execute("Document recursive FileObserver", new DocumentsLoadTask(this, 0), false);

		this.fastRefreshTask = new DebouncedTrigger(this, 200L, true, 1);

		this.filterEditText = (EditText)selectorFragmentLayout
				.findViewById(R.id.shared_grid_selector_fragment_filter_edit_text);
		// The watcher is kept in a field so that onDestroyView can remove this same instance.
		this.filterEditText.addTextChangedListener(this.filterTextWatcher = new DocumentTextWatcher(3, this));

		// setText fires the watcher that was registered just above, so a restored filter goes
		// through it like typed text.
		if (!TextUtils.isEmpty(this.filterValue))
		{
			this.filterEditText.setText(this.filterValue);
		}

		final String title = BaseApplication.instance.getString(R.string.photos_select_document_fragment_title);
		// title is an inherited field for the navigation bar, separate from the header text set on
		// titleView.
		this.title = BaseApplication.instance.getString(R.string.photos_select_document_fragment_navbar_title);
		this.titleView.setText(title);

		final String listTitle = BaseApplication.instance
				.getString(R.string.photos_select_document_fragment_list_title_mode_use_apps);
		this.listTitleView.setText(listTitle);

		final String searchHint = BaseApplication.instance.getString(R.string.photos_select_document_fragment_search_hint);
		this.filterEditText.setHint(searchHint);

		this.gridView = (GridView)selectorFragmentLayout.findViewById(R.id.shared_grid_selector_fragment_list);
		this.progressView = selectorFragmentLayout.findViewById(R.id.shared_grid_selector_fragment_progress);
		// showProgress is true at first and after resetFragment or loadDocuments, so a fresh view
		// starts with progress shown.
		this.progressView.setVisibility(this.showProgress ? View.VISIBLE : View.GONE);

		this.adapter = new DocumentsAdapter(this);
		this.gridView.setAdapter(this.adapter);
		// The click listener gets the selector 3, the same number given to the text watcher.
		this.gridView.setOnItemClickListener(new DocumentItemClickListener(3, this));

		return selectorFragmentLayout;
	}

	@Override
	public final void onConfigurationChanged(final Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// After the refresh, doOnResume reloads the documents and reapplies the mode texts.
		AppUtils.refreshFragment(this);

		this.doOnResume();
	}

	/**
	 * After resetFragment, clearing a non-empty filter starts no load here and only shows
	 * progress. If the filter was already empty, documents load directly. This needs
	 * filterEditText, so it must run after onCreateView.
	 */
	public void doOnResume()
	{
		if (this.pendingReset)
		{
			this.pendingReset = false;

			if (!this.clearFilter())
			{
				this.loadDocuments();
			}
			else
			{
				this.showProgress = true;

				if (this.progressView != null)
				{
					this.progressView.setVisibility(View.VISIBLE);
				}
			}
		}
		else
		{
			this.loadDocuments();
		}

		// This dereferences modeSwitcherButton and listTitleView, so it needs the views from
		// onCreateView.
		this.refreshButtonsAndTitles();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onDestroyView()
	{
		// Timers and the file observer are stopped before the view fields are cleared.
		if (this.fastRefreshTask != null)
		{
			this.fastRefreshTask.cancelTimer();
			this.fastRefreshTask = null;
		}

		if (this.fileObserver != null)
		{
			this.fileObserver.stopWatching();
			this.fileObserver = null;
		}

		if (this.slowRefreshTask != null)
		{
			this.slowRefreshTask.cancelTimer();
			this.slowRefreshTask = null;
		}

		if (this.filterEditText != null)
		{
			// With the watcher removed, later text changes on the released EditText no longer
			// reach this fragment.
			this.filterEditText.removeTextChangedListener(this.filterTextWatcher);
			this.filterEditText = null;
		}

		this.filterTextWatcher = null;
		this.titleView = null;
		this.listTitleView = null;
		this.additionalComponentPanel = null;

		if (this.gridView != null)
		{
			// Only the grid lets go of the adapter here; onDetach empties it and drops it.
			this.gridView.setAdapter(null);
			this.gridView = null;
		}

		this.selectedIndex = -1;
		this.modeSwitcherButton = null;

		super.onDestroyView();
	}

	@Override
	public void onDetach()
	{
		try
		{
			if (this.adapter != null)
			{
				this.adapter.items.clear();
				// filteredItems is cleared inside a block synchronized on the list, so the clear
				// waits for any other thread that holds that lock.
				synchronized (this.adapter.filteredItems)
				{
					this.adapter.filteredItems.clear();
				}
				this.adapter.notifyDataSetChanged();
				this.adapter = null;
			}
		}
		catch (final Exception throwable)
		{}

		super.onDetach();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		this.doOnResume();
	}

	/**
	 * Only sets flags; the next doOnResume leaves delete mode, clears the filter and shows
	 * progress.
	 */
	public void resetFragment()
	{
		this.deleteMode = false;
		this.pendingReset = true;
		this.showProgress = true;
	}

	@Override
	public final void onCreate(final Bundle restoredInstanceState)
	{
		super.onCreate(restoredInstanceState);

		// Restored values are read here, before onCreateView, which is why filterValue can fill
		// the filter box there.
		if (restoredInstanceState != null)
		{
			if (restoredInstanceState.containsKey(DELETE_MODE_KEY))
			{
				this.deleteMode = restoredInstanceState.getBoolean(DELETE_MODE_KEY);
			}

			if (restoredInstanceState.containsKey(FILTER_VALUE_KEY))
			{
				this.filterValue = restoredInstanceState.getString(FILTER_VALUE_KEY);
			}

			// The key is present only while a confirmation was open, so the dialog is shown again
			// with a MultiCallback for the same file; dismissing it clears fileToDelete so the
			// next save drops the key.
			if (restoredInstanceState.containsKey(FILENAME_TO_DELETE_KEY))
			{
				this.fileToDelete = (File)restoredInstanceState.getSerializable(FILENAME_TO_DELETE_KEY);

				final String text = BaseApplication.instance.getString(R.string.photos_delete_document_confirmation_dialog_text_doc);
				DialogHelper.showAlertDialog(this.getActivity(), text, new MultiCallback(4, this.fileToDelete)::run).setOnDismissListener(dialog -> this.fileToDelete = null);
			}
		}
	}

	/**
	 * Progress is shown before the background load starts. progressView is null before onCreateView
	 * and after onDestroyView.
	 */
	public final void loadDocuments()
	{
		this.showProgress = true;

		if (this.progressView != null)
		{
			this.progressView.setVisibility(View.VISIBLE);
		}
		// This load uses selector 1, unlike the selector 0 load started in onCreateView.
		TaskRunner.execute("Documents - Load", new DocumentsLoadTask(this, 1), false);
	}

	public final void refreshButtonsAndTitles()
	{
		// In delete mode the button offers going back to use mode and the list title names delete
		// mode; otherwise both texts are the other way round.
		if ((boolean)this.deleteMode)
		{
			final String modeSwitcherText = BaseApplication.instance
					.getString(R.string.photos_select_document_fragment_buttons_mode_use_apps);
			this.modeSwitcherButton.setText(modeSwitcherText);

			final String reallyDeletedText = BaseApplication.instance
					.getString(R.string.photos_select_document_fragment_list_title_mode_delete_apps);
			this.listTitleView.setText(reallyDeletedText);
		}
		else
		{
			final String modeSwitcherText = BaseApplication.instance
					.getString(R.string.photos_select_document_fragment_buttons_mode_delete_apps);
			this.modeSwitcherButton.setText(modeSwitcherText);

			final String reallyDeletedText = BaseApplication.instance
					.getString(R.string.photos_select_document_fragment_list_title_mode_use_apps);
			this.listTitleView.setText(reallyDeletedText);
		}

		// Grid items are redrawn so they reflect the new mode.
		if (this.adapter != null)
		{
			this.adapter.notifyDataSetChanged();
		}
	}

	public boolean clearFilter()
	{
		// Returns true only when the box held text and was cleared: "abc" is cleared and gives
		// true, while an empty box gives false and is left as it is.
		final boolean isFilterCleared = (this.filterEditText.getText() != null)
				&& (this.filterEditText.getText().length() != 0);

		if ((boolean)isFilterCleared)
		{
			// setText(null) fires the registered DocumentTextWatcher with an empty filter.
			this.filterEditText.setText(null);
		}
		return isFilterCleared;
	}

	public void switchMode()
	{
		this.deleteMode = !(boolean)this.deleteMode;

		this.refreshButtonsAndTitles();
	}

	@Override
	public boolean handleBackPressed()
	{
		// Reports whether onBackPressed will consume the press: true when the base class handles
		// it, in delete mode, or when the activity is serving a photo document pick; false for a
		// dead activity.
		boolean handled = false;

		if (super.handleBackPressed())
		{
			handled = true;
		}
		else if ((boolean)this.deleteMode)
		{
			handled = true;
		}
		else
		{
			// The cast assumes the host activity is a PhotosActivity.
			final PhotosActivity fragmentActivity = (PhotosActivity)this.getActivity();
			if (ActivityHelper.isActivityDead(fragmentActivity))
			{
				// a dead activity leaves the back press unhandled
			}
			else if (fragmentActivity.isPhotoDocumentPickIntentAction() == true)
			{
				handled = true;
			}
		}

		return handled;
	}

	@Override
	public void onBackPressed()
	{
		// Checks run in the same order as in handleBackPressed: the base class first, then delete
		// mode, which only switches back to use mode.
		if (super.handleBackPressed())
		{
			super.onBackPressed();
		}
		else if ((boolean)this.deleteMode)
		{
			this.switchMode();
		}
		else
		{
			final Activity fragmentActivity = this.getActivity();
			if (ActivityHelper.isActivityAlive(fragmentActivity))
			{
				// Outside delete mode, a back press finishes the host activity if it is still
				// alive.
				fragmentActivity.finish();
			}
		}
	}
}
