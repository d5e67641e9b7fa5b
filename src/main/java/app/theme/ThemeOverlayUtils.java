package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.seldelin.photos.R;
import androidx.appcompat.view.ContextThemeWrapper;

/**
 * Wraps a context in a ContextThemeWrapper for the view's materialThemeOverlay, then reapplies
 * the view's own theme on top.
 */
public abstract class ThemeOverlayUtils {

    public static final int[] themeAttrs = new int[] {android.R.attr.theme, R.attr.theme};
    public static final int[] themeOverlayAttrs = new int[] {R.attr.materialThemeOverlay};

    public static Context wrapWithThemeOverlay(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            @AttrRes int defStyleAttr,
            @StyleRes int defStyleRes) {

        // Gets the theme overlay that has been set on this View
        TypedArray overlayAttributes =
                context
                        .obtainStyledAttributes(attrs, themeOverlayAttrs, defStyleAttr, defStyleRes);

        // 0 means no overlay is set, and the context is then returned unchanged.
        int themeOverlayResourceId = overlayAttributes.getResourceId(0, 0);

        boolean hasOverlay = themeOverlayResourceId != 0;
        // An existing wrapper for the same overlay is reused rather than wrapped again, so
        // repeated calls do not stack wrappers.
        boolean hasWrappedWithSameResources =
                (context instanceof ContextThemeWrapper)
                        && ((ContextThemeWrapper) context).getThemeResId() == themeOverlayResourceId;

        // Recycled before any return, once the only value needed has been read.
        overlayAttributes.recycle();

        if (hasOverlay && !hasWrappedWithSameResources) {
            ContextThemeWrapper themedContext = new ContextThemeWrapper(context, themeOverlayResourceId);

            // The view's own theme attributes are read from the unwrapped context
            TypedArray themeAttributes =
                    context.obtainStyledAttributes(attrs, themeAttrs);

            int androidTheme = themeAttributes.getResourceId(0, 0);
            int appTheme = themeAttributes.getResourceId(1, 0);

            themeAttributes.recycle();

            // android:theme takes precedence over the app theme attribute
            int overlayedTheme = androidTheme == 0 ? appTheme : androidTheme;
            boolean hasBaseAppTheme = overlayedTheme != 0;

            if (hasBaseAppTheme) {
                // Set the resolved theme over the wrapping theme
                themedContext.getTheme().applyStyle(overlayedTheme, true);
            }

            return themedContext;
        }

        return context;
    }
}
