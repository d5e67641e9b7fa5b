/*
 * Each cell is a SimpleDraweeView given the URI of the media item at its position. getCount and
 * getItem each take the list's lock separately, so getItem checks the bound itself and returns
 * null when the list has shrunk since the count was read.
 */
package app.selector;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.media2.MediaItem;
import app.media2.MediaScanner;

import com.facebook.drawee.view.SimpleDraweeView;
import com.seldelin.photos.R;

import java.lang.ref.WeakReference;

/**
 * Album grid adapter over the scanner's media list (read under its monitor, without starting a
 * reload). activityRef holds the activity weakly; once it is gone the grid is empty.
 */
public final class AlbumGridAdapter extends BaseAdapter {
    public WeakReference activityRef;

    @Override
    public int getCount() {
        if (this.activityRef.get() == null) {
            return 0;
        }
        synchronized (MediaScanner.cachedItems) {
            return MediaScanner.cachedItems.size();
        }
    }

    @Override
    public Object getItem(int position) {
        synchronized (MediaScanner.cachedItems) {
            return position < MediaScanner.cachedItems.size() ? MediaScanner.cachedItems.get(position) : null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The inflated root is cast to SimpleDraweeView below, so the layout's root must be
            // that view; recycled cells are reused as they are.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.photos_gallery_fragment_item, parent, false);
        }
        MediaItem item = (MediaItem) getItem(position);
        ((SimpleDraweeView) convertView).setImageURI(item == null ? null : item.uri);
        return convertView;
    }
}
