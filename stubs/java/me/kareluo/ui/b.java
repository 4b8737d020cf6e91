package me.kareluo.ui;

/**
 * Stand-in for the option-menu library's menu item (not served): its id (a()) and title.
 */
public class b {
    private final int id;
    private final CharSequence title;

    public b(int id, CharSequence title) {
        this.id = id;
        this.title = title;
    }

    public int a() {
        return id;
    }

    public CharSequence getTitle() {
        return title;
    }
}
