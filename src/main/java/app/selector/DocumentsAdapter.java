/*
 * Backs a document grid with two lists: items holds every loaded FileItem, and filteredItems holds
 * the subset that is shown. applyFilter rebuilds filteredItems from the fragment's filterValue,
 * and the getters read it under its own monitor. The fragment is held weakly; once it is gone, the
 * count is 0 and both views and items are null. Row colour, padding and icon choice depend on the
 * fragment's cached column count in selectedIndex.
 */
package app.selector;

import common.TaskRunnable;
import app.media2.FileItem;
import com.seldelin.photos.R;
import shared.TaskRunner;
import java.text.DateFormat;
import text.StringUtils;
import utils.AppUtils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldelin.photos.fragments.PhotosSelectDocumentFragment;
import com.seldelin.shared.BaseApplication;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public final class DocumentsAdapter extends BaseAdapter {
    public ArrayList items = new ArrayList();
    public final ArrayList filteredItems = new ArrayList();
    public final WeakReference fragmentRef;

    public DocumentsAdapter(PhotosSelectDocumentFragment fragment) {
        this.fragmentRef = new WeakReference(fragment);
    }

    public final void applyFilter() {
        PhotosSelectDocumentFragment fragment = (PhotosSelectDocumentFragment) fragmentRef.get();

        if (fragment == null) {
            return;
        }
        ArrayList list = null;
        String str = fragment.filterValue;
        // A null or empty filter shows every item. Otherwise both the name and the filter are
        // lowercased with the default locale and passed through StringUtils.normalize, and an item
        // is kept when the filter occurs anywhere in its name.
        if (str != null && str.length() != 0) {
            list = new ArrayList();

            for (Object entry : items) {
                FileItem item = (FileItem) entry;
                String itemName = item.getName();
                String str2 = fragment.filterValue;
                // An item with a null name never matches a non-empty filter.
                if (itemName != null) {
                    itemName = StringUtils.normalize(itemName.toLowerCase(Locale.getDefault()));
                    str2 = StringUtils.normalize(str2.toLowerCase(Locale.getDefault()));

                    if (itemName.indexOf(str2) >= 0) {
                        list.add(item);
                    }
                }
            }
        } else {
            // With no filter, filteredItems receives every entry of items, in the same order.
            list = this.items;
        }

        // The contents are replaced under the list's monitor, so getCount and getItem never see a
        // half-filled list.
        synchronized (filteredItems) {
            filteredItems.clear();
            filteredItems.addAll(list);
        }

        TaskRunner.post(new TaskRunnable(15, this));
    }

    @Override
    public final int getCount() {
        PhotosSelectDocumentFragment fragment = (PhotosSelectDocumentFragment) fragmentRef.get();
        if (fragment == null) {
            return 0;
        }

        synchronized (filteredItems) {
            // Example: 5 items on 3 columns report a count of 6. The extra cell gets null from
            // getItem and renders blank. On 1 column, the count stays 5.
            int count = filteredItems.size();
            // A selectedIndex of -1 means the column count has not been read yet; it is filled
            // from the grid on first use.
            if (fragment.selectedIndex == -1) {
                fragment.selectedIndex = fragment.gridView.getNumColumns();
            }

            // With more than one column, pad to an even count so the last row is filled
            return (fragment.selectedIndex != 1 && count % 2 == 1) ? count + 1 : count;
        }
    }

    @Override
    public final Object getItem(int position) {
        PhotosSelectDocumentFragment fragment = (PhotosSelectDocumentFragment) fragmentRef.get();
        if (fragment == null) {
            return null;
        }

        synchronized (filteredItems) {
            // Positions past the end, such as the padding cell, return null.
            return position >= filteredItems.size() ? null : filteredItems.get(position);
        }
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        PhotosSelectDocumentFragment fragment = (PhotosSelectDocumentFragment) fragmentRef.get();
        if (fragment == null) {
            return null;
        }

        DocumentViewHolder holder;
        if (convertView == null) {
            // A new row is inflated without a parent and stores its holder in the view tag. The
            // favorite icon is hidden for every row of this list.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shared_selector_fragment_list_item, null);
            holder = new DocumentViewHolder();
            convertView.setTag(holder);
            holder.root = convertView;
            holder.title = convertView.findViewById(R.id.shared_selector_fragment_list_item_title);
            holder.description = convertView.findViewById(R.id.shared_selector_fragment_list_item_description);
            holder.image = convertView.findViewById(R.id.shared_selector_fragment_list_item_image);
            holder.deleteIcon = convertView.findViewById(R.id.shared_selector_fragment_list_item_delete_icon);
            convertView.findViewById(R.id.shared_selector_fragment_list_item_favorite_icon).setVisibility(View.GONE);
        } else {
            holder = (DocumentViewHolder) convertView.getTag();
        }

        if (fragment.selectedIndex == -1) {
            fragment.selectedIndex = fragment.gridView.getNumColumns();
        }

        // Colours alternate by grid row, not by item. For example, with 3 columns, positions 0 to
        // 2 get the even colour and positions 3 to 5 the odd one.
        if (position / fragment.selectedIndex % 2 == 0) {
            holder.root.setBackgroundColor(BaseApplication.instance.getResources().getColor(R.color.list_item_even));
        } else {
            holder.root.setBackgroundColor(BaseApplication.oddRowColor);
        }

        FileItem item = (FileItem) getItem(position);
        // The padding cell hides all of its children but keeps the row background.
        if (item == null) {
            holder.title.setVisibility(View.GONE);
            holder.description.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            holder.deleteIcon.setVisibility(View.GONE);
            return holder.root;
        } else {
            File file = item.file;
            holder.title.setVisibility(View.VISIBLE);
            holder.description.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.VISIBLE);
            holder.title.setText(item.getName());

            TextView description = holder.description;
            // The last-modified description is built once and cached in item.folder, so later
            // binds reuse the same string.
            if (item.folder == null) {
                item.folder = BaseApplication.instance.getString(R.string.photos_select_document_fragment_last_modified_at, new Object[]{DateFormat.getDateTimeInstance().format(file.lastModified())});
            }

            description.setText(item.folder);
            SimpleDraweeView image = holder.image;
            // A position of -1 marks an icon that is not resolved yet. The icon is looked up in
            // FileItem.cache by the value from AppUtils.getExtension, falls back to
            // unknownIconRes, and is then cached on the item.
            if (item.position == -1) {
                image = holder.image;
                String mimeType = AppUtils.getExtension(file);
                if (mimeType != null && FileItem.cache.containsKey(mimeType)) {
                    item.position = (Integer) FileItem.cache.get(mimeType);
                } else {
                    item.position = FileItem.unknownIconRes;
                }
            }

            image.setImageResource(item.position);
            // The block above never makes the delete icon visible, so this line alone decides it:
            // the icon shows only in delete mode.
            holder.deleteIcon.setVisibility(fragment.deleteMode ? View.VISIBLE : View.GONE);
            return holder.root;
        }
    }
}
