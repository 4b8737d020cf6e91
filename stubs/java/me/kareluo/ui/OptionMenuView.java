package me.kareluo.ui;

/**
 * Stand-in for the option menu library's menu view (not served): only its click listener.
 */
public class OptionMenuView {

    public interface OnOptionMenuClickListener {
        boolean onOptionMenuClick(int position, OptionMenu menu);
    }
}
