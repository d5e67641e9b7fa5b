package androidx.media

import android.view.MenuItem
import androidx.appcompat.view.menu.MenuBuilder
import app.compat.DispatchWrapper
import menu.CascadingPopup
import menu.ShownMenu

/**
 * kind selects the job. Kind 2 runs after the sub-menu hover delay: a is the hover listener, b the
 * menu shown after the hovered one (or null), c the hovered item and d its menu.
 */
class h_2(private val a: Any?, private val b: Any?, private val c: Any?, private val d: Any?, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            2 -> {
                val popup = (a as DispatchWrapper).obj as CascadingPopup
                if (b != null) {
                    // The next menu closes at once, without its closing animation.
                    popup.shouldCloseImmediately = true
                    (b as ShownMenu).menu.close(false)
                    popup.shouldCloseImmediately = false
                }
                val item = c as MenuItem
                if (item.isEnabled && item.hasSubMenu()) {
                    (d as MenuBuilder).performItemAction(item, 0)
                }
            }
        }
    }
}
