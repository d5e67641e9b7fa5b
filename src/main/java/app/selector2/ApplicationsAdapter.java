/*
 * Backs the application selector grid. updateCursor reads application rows from a cursor into a
 * list, and getView binds each entry into a recycled cell with its label, description, icon and
 * delete marker. The list is static and shared by every adapter instance, and updateCursor and
 * getItem synchronize on it. getCount pads odd sizes for multi-column grids, and getItem returns
 * null for that padding slot, which getView draws as a blank cell. Icons come either from a stored
 * URI or from an extracted file, and AppIconLoader is asked to refresh stale ones.
 */
package app.selector2;

import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldelin.shared.applications.fragment.SharedApplicationsSelectorFragment;
import com.seldelin.shared.applications.provider.model.Application;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import icons.AppIconLoader;
import com.seldelin.photos.R;
import shared.TaskRunner;
import util.IoUtils;
import utils.AppUtils;

public final class ApplicationsAdapter extends BaseAdapter {
    /**
     * Static, so every adapter instance sees and replaces the same entries; items below refers to
     * this same list object.
     */
    public static final ArrayList<Application> sharedItems = new ArrayList<>();
    /**
     * Held weakly so the adapter does not keep a destroyed fragment alive; once it is cleared,
     * getCount returns 0 and getItem and getView return null.
     */
    public final WeakReference<SharedApplicationsSelectorFragment> fragmentRef;
    public final ArrayList<Application> items = sharedItems;

    public ApplicationsAdapter(final SharedApplicationsSelectorFragment sharedApplicationsSelectorFragment) {
        this.fragmentRef = new WeakReference<>(sharedApplicationsSelectorFragment);
    }

    /**
     * Rows are read into a local list first, outside the lock, so the lock on items is held only
     * for the short clear-and-copy step. The cursor is closed in the finally block even when
     * reading throws.
     */
    public void updateCursor(final Cursor cursor, final boolean isSearch) {
        final Hashtable iconCache = AppIconLoader.cache;
        final ArrayList<Application> localItems;
        try {
            localItems = new ArrayList<>();
            if (cursor != null) {
                // A row that Application.fromCursor cannot read is dropped and reading goes on
                // with the next row, so a bad row shortens the list instead of aborting the
                // update.
                while (cursor.moveToNext()) {
                    try {
                        localItems.add(Application.fromCursor(cursor));
                    } catch (Exception e) {
                        // Rows that cannot be read are skipped
                    }
                }
            }
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        // Clear and refill under the list's lock so getItem, which takes the same lock, never sees
        // a half-filled list.
        synchronized (this.items) {
            this.items.clear();
            this.items.addAll(localItems);

            if (this.items.isEmpty() && !isSearch) {
                final SharedApplicationsSelectorFragment fragment = this.fragmentRef.get();
            }
        }
        // Tells the grid to re-read the count and rebind cells from the new list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        final SharedApplicationsSelectorFragment fragment = this.fragmentRef.get();
        if (fragment == null) {
            return 0;
        }
        // Example: 5 items in a 2-column grid give a count of 6, and position 5 has no item, so it
        // becomes a blank cell; a single-column grid keeps 5.
        final int size = this.items.size();
        // The column count is cached on the fragment, with -1 meaning not yet read, and is taken
        // from the grid view on first use.
        if (fragment.numColumns == -1) {
            fragment.numColumns = ((GridView) fragment.binding.gridView).getNumColumns();
        }

        // Pad to an even count when the grid has several columns
        return fragment.numColumns != 1 && size % 2 == 1 ? size + 1 : size;
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        if (this.fragmentRef.get() == null) {
            return null;
        }
        synchronized (this.items) {
            // Positions at or past the list size, such as the padding slot added by getCount,
            // yield null instead of throwing.
            if (position >= this.items.size()) {
                return null;
            }
            return this.items.get(position);
        }
    }

    @Override // android.widget.Adapter
    public long getItemId(int i) {
        // The position itself serves as the id, so an id follows the slot, not the application in
        // it.
        return (long) i;
    }

    @Override // android.widget.Adapter
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final SharedApplicationsSelectorFragment fragment = this.fragmentRef.get();
        if (fragment == null) {
            return null;
        }
        final ApplicationViewHolder holder;
        // A new cell is inflated and its child views are looked up once; the holder stored as the
        // view's tag lets a recycled convertView skip those lookups.
        if (convertView == null) {
            final View sharedItemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.shared_selector_fragment_list_item, null);
            holder = new ApplicationViewHolder();
            holder.view = sharedItemLayout;
            holder.title = (TextView) sharedItemLayout.findViewById(R.id.shared_selector_fragment_list_item_title);
            holder.description = (TextView) sharedItemLayout.findViewById(R.id.shared_selector_fragment_list_item_description);
            holder.image = (SimpleDraweeView) sharedItemLayout.findViewById(R.id.shared_selector_fragment_list_item_image);
            holder.deleteIcon = (ImageView) sharedItemLayout.findViewById(R.id.shared_selector_fragment_list_item_delete_icon);
            holder.favoriteIcon = (ImageView) sharedItemLayout.findViewById(R.id.shared_selector_fragment_list_item_favorite_icon);
            sharedItemLayout.setTag(holder);
        } else {
            holder = (ApplicationViewHolder) convertView.getTag();
        }
        final View resultView = holder.view;

        // Row shading is decided by GridParityCondition from this position and the fragment's
        // column count, so it alternates per grid row, not per item.
        AppUtils.setRowBackground(resultView, new GridParityCondition(position, fragment));
        holder.favoriteIcon.setVisibility(View.GONE); // Hide favourite

        Application localApplication = null;
        try {
            localApplication = (Application) getItem(position);
        } catch (IndexOutOfBoundsException ignored) {
        }
        // A null item, such as the padding slot, or an application whose id is -1 hides every
        // child, together with the favourite icon hidden above, leaving an empty shaded cell.
        if (localApplication == null || localApplication.getId() == -1L) {
            holder.title.setVisibility(View.GONE);
            holder.description.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            holder.deleteIcon.setVisibility(View.GONE);
            return resultView;
        }
        holder.image.setVisibility(View.VISIBLE);
        // The delete marker shows only while the view model's busy value is TRUE; a null value
        // counts as not busy.
        holder.deleteIcon.setVisibility(Boolean.TRUE.equals(
                ((SelectorViewModel) fragment.viewModel).busy.getValue())
                ? View.VISIBLE : View.GONE
        );
        holder.title.setVisibility(View.VISIBLE);
        holder.description.setVisibility(View.VISIBLE);
        holder.title.setText(localApplication.getLabel());
        holder.description.setText(fragment.R());
        // An icon extracted in this process is shown from its PNG. Otherwise an icon with a stored
        // URI is shown directly and refreshed only when its last extraction is stale.
        final String localPackageImage = AppIconLoader.isExtracted(localApplication) ? null : localApplication.getIconUri();
        if (localPackageImage != null) {

            holder.image.setImageURI(localPackageImage);

            long lastExtractedTime = localApplication.getIconTimestamp();
            Date date = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(lastExtractedTime);

            // One week cache
            long dateInMilliSec = date.getTime() - 10080 * 60000L;
            // The cutoff is now minus 10080 × 60000 = 604,800,000 ms. An icon stamped eight days
            // ago compares as earlier, so a refresh is requested; one stamped yesterday is kept.
            if (calendar.getTime().compareTo(new Date(dateInMilliSec)) < 0) {

                AppIconLoader.refresh(localApplication, fragment);
            }
        } else {

            // Otherwise the icon file path is shown at once, and a background task extracts it if
            // missing; AppIconLoader re-binds the cells once the file is written.
            File packageImage = localApplication.getIconFile();
            // The job is queued without waiting and once per bind, so every time this cell is
            // rebound another check is scheduled.
            TaskRunner.execute("extractInAppImage - check image exists",
                new SelectorJob(7, localApplication, fragment),
                false
            );

            // The file is shown through a file-scheme URI built from its absolute path, whether or
            // not the file exists yet.
            holder.image.setImageURI(new Uri.Builder().scheme("file").path(packageImage.getAbsolutePath()).build());


            // Here refresh is decided by the Application's own needsIconRefresh, not by the
            // one-week rule used for stored URIs.
            if (localApplication.needsIconRefresh()) {
                AppIconLoader.refresh(localApplication, fragment);
            }
        }
        return resultView;
    }
}
