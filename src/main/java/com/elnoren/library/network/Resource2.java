package com.elnoren.library.network;

/**
 * The state of one request: loading, done with its data, or failed with its error.
 */
public class Resource2<T> {

    public enum Status {
        LOADING, SUCCESS, ERROR
    }

    public final Status status;
    public final T data;
    public final Throwable error;
    /**
     * The HTTP status of the reply, 0 when none came.
     */
    public int code;

    private Resource2(Status status, T data, Throwable error) {
        this.status = status;
        this.data = data;
        this.error = error;
    }

    public static <T> Resource2<T> loading(T data) {
        return new Resource2<>(Status.LOADING, data, null);
    }

    public static <T> Resource2<T> success(T data) {
        return new Resource2<>(Status.SUCCESS, data, null);
    }

    public static <T> Resource2<T> error(Throwable error, T data) {
        return new Resource2<>(Status.ERROR, data, error);
    }

    public boolean isLoading() {
        return status == Status.LOADING;
    }

    public boolean isSuccessful() {
        return status == Status.SUCCESS;
    }

    public boolean isError() {
        return status == Status.ERROR;
    }

    public T getData() {
        return data;
    }

    public Throwable getError() {
        return error;
    }
}
