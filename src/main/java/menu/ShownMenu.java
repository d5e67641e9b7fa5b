package menu;

import androidx.appcompat.view.menu.MenuBuilder;

/** A menu shown by a CascadingPopup. */
public final class ShownMenu {
    public final MenuBuilder menu;

    public ShownMenu(MenuBuilder menu) {
        this.menu = menu;
    }
}
