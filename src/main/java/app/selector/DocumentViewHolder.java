/*
 * Caches the child views of one list row, so getView can rebind a recycled row without looking
 * them up again.
 */
package app.selector;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

public final class DocumentViewHolder {
    public ImageView deleteIcon;
    public SimpleDraweeView image;
    public TextView description;
    public View root;
    public TextView title;
}
