package com.elnoren.library.menu;

/**
 * A menu of text items (CToolbar.showPopupMenu shows one).
 */
public class MenuPopup {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(String menu);
    }
}
