/*
 * Feeds contacts to a list view from one static list shared by every adapter instance, turning
 * each position into a recycled row with title, description and an optional photo. Rows reuse the
 * ApplicationViewHolder cells and hide the delete and favorite icons on each bind. The fragment is
 * held only through a weak reference.
 */
package contacts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.seldelin.photos.R;
import com.seldelin.shared.contacts.fragment.SharedContactsSelectorFragment;
import com.seldelin.shared.contacts.provider.model.Contact;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.selector2.ApplicationViewHolder;

/**
 * List adapter over contacts. items is the same static list as sharedItems, filled on the main
 * thread by the contacts load task.
 */
public final class ContactsAdapter extends BaseAdapter {
    /**
     * Static, so every ContactsAdapter instance sees the same contents, and the list outlives any
     * one fragment.
     */
    public static final ArrayList<Contact> sharedItems = new ArrayList<>();
    public final ArrayList<Contact> items = sharedItems;
    public final WeakReference<SharedContactsSelectorFragment<?>> fragmentRef;

    public ContactsAdapter(SharedContactsSelectorFragment<?> fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // The bounds check and the get run under the list's monitor. A position past the end
        // returns null instead of throwing IndexOutOfBoundsException.
        synchronized (items) {
            return position < items.size() ? items.get(position) : null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so the same contact can get a different id after the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ApplicationViewHolder holder;
        // A new row is inflated and its child views looked up once. The holder is then kept in the
        // view's tag, so recycled rows skip findViewById.
        if (convertView == null) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shared_selector_fragment_list_item, parent, false);
            holder = new ApplicationViewHolder();
            holder.view = view;
            holder.title = view.findViewById(R.id.shared_selector_fragment_list_item_title);
            holder.description = view.findViewById(R.id.shared_selector_fragment_list_item_description);
            holder.image = view.findViewById(R.id.shared_selector_fragment_list_item_image);
            holder.deleteIcon = view.findViewById(R.id.shared_selector_fragment_list_item_delete_icon);
            holder.favoriteIcon = view.findViewById(R.id.shared_selector_fragment_list_item_favorite_icon);
            view.setTag(holder);
        } else {
            holder = (ApplicationViewHolder) convertView.getTag();
        }
        // Hidden on each bind, so a recycled row never keeps an icon shown by an earlier bind.
        holder.deleteIcon.setVisibility(View.GONE);
        holder.favoriteIcon.setVisibility(View.GONE);
        // getItem returns null if the list shrank after getCount was read; the row then binds
        // empty text and no image.
        Contact contact = (Contact) getItem(position);
        holder.title.setText(contact == null ? null : contact.displayName);
        holder.description.setText(contact == null ? null : contact.data);
        // When there is no photo, the image view is hidden rather than cleared, so a recycled row
        // does not show the previous contact's photo.
        if (contact != null && contact.photoUri != null) {
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setImageURI(contact.photoUri);
        } else {
            holder.image.setVisibility(View.GONE);
        }
        return holder.view;
    }
}
