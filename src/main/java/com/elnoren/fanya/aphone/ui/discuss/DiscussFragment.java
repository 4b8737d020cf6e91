package com.elnoren.fanya.aphone.ui.discuss;

import com.elnoren.fanya.common.model.Clazz;

/**
 * The discussion tab of a course page: the current class's topics.
 */
public class DiscussFragment extends DiscussListFragment {

    public DiscussFragment() {
    }

    public DiscussFragment(Clazz clazz) {
    }
}
