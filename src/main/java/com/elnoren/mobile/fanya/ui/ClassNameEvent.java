package com.elnoren.mobile.fanya.ui;

import com.elnoren.fanya.common.model.Clazz;

/**
 * A class was renamed: the class under its new name.
 */
public class ClassNameEvent {

    private final Clazz clazz;

    public ClassNameEvent(Clazz clazz) {
        this.clazz = clazz;
    }

    public Clazz getClazz() {
        return clazz;
    }
}
