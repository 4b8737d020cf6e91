package com.elnoren.mobile.fanya;

import java.util.List;

/**
 * The courseware rows handed (sticky) to the batch edit screen.
 */
public class EditPptListEvent {

    private final List<ClassPPT> list;

    public EditPptListEvent(List<ClassPPT> list) {
        this.list = list;
    }

    public List<ClassPPT> getList() {
        return list;
    }
}
