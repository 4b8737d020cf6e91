package com.elnoren.fanya.aphone.ui.course;

/**
 * The data of a folder inside a course, which a pull reloads.
 */
public class FolderChildListFragment extends FolderFragment {

    public void refresh() {
        load();
    }
}
