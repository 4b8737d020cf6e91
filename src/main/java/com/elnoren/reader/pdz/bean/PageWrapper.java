/*
 * Pairs a value with one fixed load state, chosen by the factory that built it. A wrapper never
 * changes, so a new state needs a new wrapper. Exactly one of the state checks holds, except for
 * wrap, where none does.
 */
package com.elnoren.reader.pdz.bean;

/**
 * A value with its load state: plain, loading, ready, failed, or a loader still to run.
 */
public class PageWrapper<T> {
    private static final int NONE = 0, LOADING = 1, READY = 2, ERROR = 3, LOADER = 4;

    private final int state;
    private final T data;
    private final String errorMessage;

    private PageWrapper(int state, T data, String errorMessage) {
        this.state = state;
        this.data = data;
        this.errorMessage = errorMessage;
    }

    public static <T> PageWrapper<T> wrap(T data) {
        return new PageWrapper<>(NONE, data, null);
    }

    public static <T> PageWrapper<T> loading(T data) {
        return new PageWrapper<>(LOADING, data, null);
    }

    public static <T> PageWrapper<T> ready(T data) {
        return new PageWrapper<>(READY, data, null);
    }

    /**
     * Carries only the message, so getData returns null.
     */
    public static <T> PageWrapper<T> error(String message) {
        return new PageWrapper<>(ERROR, null, message);
    }

    public static <T> PageWrapper<T> loader(T loader) {
        // Stores the loader object in the data slot, where getData returns it.
        return new PageWrapper<>(LOADER, loader, null);
    }

    public T getData() {
        return data;
    }

    public boolean isLoading() {
        return state == LOADING;
    }

    public boolean isReady() {
        return state == READY;
    }

    public boolean isError() {
        return state == ERROR;
    }

    public boolean needsLoader() {
        return state == LOADER;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
