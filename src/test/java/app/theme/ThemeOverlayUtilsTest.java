/*
 * Checks ThemeOverlayUtils.wrapWithThemeOverlay against attribute sets built by Robolectric. A
 * materialThemeOverlay attribute wraps the context in a ContextThemeWrapper using that overlay,
 * and a view theme attribute is applied on top of it. light() resolves isLightTheme from the
 * wrapped theme to show which style won.
 */
package app.theme;

import static org.junit.Assert.*;

import android.content.Context;
import android.util.*;
import androidx.appcompat.view.ContextThemeWrapper;
import com.seldelin.photos.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.AttributeSetBuilder;

@RunWith(RobolectricTestRunner.class)
public class ThemeOverlayUtilsTest {
    static final String DARK = "@style/ThemeOverlay.AppCompat.Dark", LIGHT = "@style/ThemeOverlay.AppCompat.Light";
    Context app = RuntimeEnvironment.getApplication();

    static AttributeSetBuilder dark() {
        return Robolectric.buildAttributeSet().addAttribute(R.attr.materialThemeOverlay, DARK);
    }

    boolean light(AttributeSet attrs) {
        TypedValue value = new TypedValue();
        ThemeOverlayUtils.wrapWithThemeOverlay(app, attrs, 0, 0).getTheme().resolveAttribute(R.attr.isLightTheme, value, true);
        return value.data != 0;
    }

    @Test
    public void overlayWrapsTheContextWithTheViewThemeOnTop() {
        Context wrapped = ThemeOverlayUtils.wrapWithThemeOverlay(app, dark().build(), 0, 0);
        assertEquals(R.style.ThemeOverlay_AppCompat_Dark, ((ContextThemeWrapper) wrapped).getThemeResId());
        assertFalse(light(dark().build()));
        // An app theme set to Light overrides the Dark overlay, but adding android:theme set to
        // Dark turns it dark again, so android:theme takes precedence when both are present.
        assertTrue(light(dark().addAttribute(R.attr.theme, LIGHT).build()));
        assertFalse(light(dark().addAttribute(R.attr.theme, LIGHT).addAttribute(android.R.attr.theme, DARK).build()));
    }

    @Test
    public void missingOrSameOverlayKeepsTheContext() {
        // Without an overlay attribute the same context object comes back. A ContextThemeWrapper
        // that already uses the requested overlay is also returned as is, not wrapped a second
        // time.
        assertSame(app, ThemeOverlayUtils.wrapWithThemeOverlay(app, Robolectric.buildAttributeSet().build(), 0, 0));
        Context wrapper = new ContextThemeWrapper(app, R.style.ThemeOverlay_AppCompat_Dark);
        assertSame(wrapper, ThemeOverlayUtils.wrapWithThemeOverlay(wrapper, dark().build(), 0, 0));
    }
}
