package me.kareluo.ui;

/**
 * Stand-in for the option menu library's menu view (not served): only its click listener, under
 * the name the code uses.
 */
public class OptionMenuView {

    public interface a_2 {
        boolean a(int position, b item);
    }
}
