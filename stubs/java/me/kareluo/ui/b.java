package me.kareluo.ui;

/**
 * Stand-in for the option menu library's menu item (not served): id (a()) and title.
 */
public class b {
    private final int id;
    private CharSequence title;

    public b(int id, CharSequence title) {
        this.id = id;
        this.title = title;
    }

    public int a() {
        return id;
    }

    public void a(CharSequence title) {
        this.title = title;
    }

    public CharSequence b() {
        return title;
    }
}
