package com.elnoren.mobile.fanya.event;

import com.elnoren.fanya.common.model.Clazz;

/**
 * A class of a course was created (or deleted): its course's class lists reload.
 */
public class ClazzCreatedEvent {

    private final Clazz clazz;

    public ClazzCreatedEvent(Clazz clazz) {
        this.clazz = clazz;
    }

    public Clazz getClazz() {
        return clazz;
    }
}
