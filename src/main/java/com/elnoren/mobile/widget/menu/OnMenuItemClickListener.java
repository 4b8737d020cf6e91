package com.elnoren.mobile.widget.menu;

/**
 * Told the title of the menu item tapped.
 */
public interface OnMenuItemClickListener {

    void onMenuItemClick(String title);
}
