package me.kareluo.ui;

/**
 * Stand-in for the option menu library's menu item {@code OptionMenu} (not served): id and title.
 */
public class OptionMenu {
    private final int id;
    private CharSequence title;

    public OptionMenu(int id, CharSequence title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getTitle() {
        return title;
    }
}
