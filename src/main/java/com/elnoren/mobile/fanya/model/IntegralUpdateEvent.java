package com.elnoren.mobile.fanya.model;

/**
 * A student's new integral, as JSON {"uid":..,"loginName":..,"integral":..}.
 */
public class IntegralUpdateEvent {

    public String data;

    public IntegralUpdateEvent(String data) {
        this.data = data;
    }
}
