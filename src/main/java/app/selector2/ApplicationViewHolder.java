/*
 * Holds the child views of one inflated grid cell, so a recycled cell can be rebound without
 * looking its views up again.
 */
package app.selector2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

public final class ApplicationViewHolder {
    public View view;
    public TextView title;
    public TextView description;
    public SimpleDraweeView image;
    public ImageView deleteIcon;
    public ImageView favoriteIcon;
}
