package com.elnoren.mobile.fanya.model;

/**
 * Posted when a class's members or groups changed elsewhere; its screens reload.
 */
public class ClassRefreshEvent {
}
