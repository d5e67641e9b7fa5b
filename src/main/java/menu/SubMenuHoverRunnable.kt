package menu

import android.view.MenuItem
import androidx.appcompat.view.menu.MenuBuilder
import app.compat.DispatchWrapper

/**
 * kind selects the job. Kind 2 runs after the sub-menu hover delay: it closes nextMenu, the menu shown
 * after the hovered one (if any), and opens the sub-menu of item, the hovered item of menu.
 */
class SubMenuHoverRunnable(private val hoverListener: DispatchWrapper, private val nextMenu: ShownMenu?, private val item: MenuItem,
                           private val menu: MenuBuilder, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            2 -> {
                val popup = hoverListener.obj as CascadingPopup
                if (nextMenu != null) {
                    // The next menu closes at once, without its closing animation.
                    popup.shouldCloseImmediately = true
                    nextMenu.menu.close(false)
                    popup.shouldCloseImmediately = false
                }
                if (item.isEnabled && item.hasSubMenu()) {
                    menu.performItemAction(item, 0)
                }
            }
        }
    }
}
