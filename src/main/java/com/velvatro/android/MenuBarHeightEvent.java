/*
 * Carries one int height, posted by EventBusUtils.postMenuBarHeight.
 */
package com.velvatro.android;

/**
 * The menu bar's height changed.
 */
public class MenuBarHeightEvent {
    private final int menuBarHeight;

    public MenuBarHeightEvent(int menuBarHeight) {
        this.menuBarHeight = menuBarHeight;
    }

    public int getMenuBarHeight() {
        return menuBarHeight;
    }
}
