/*
 * Wraps a value with one of three states, made only through the loading, success and error
 * factories since the constructor is private. Data can ride along in every state, so a loading or
 * error result may still carry a value, and only error sets a message.
 */
package com.elnoren.reader.epub;

/**
 * A result with its state: loading, success or error (with a message).
 */
public class Resource<T> {
    private static final int LOADING = 0, SUCCESS = 1, ERROR = 2;

    private final int status;
    private final T data;
    private final String message;

    private Resource(int status, T data, String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    public static <T> Resource<T> loading(T data) {
        return new Resource<>(LOADING, data, null);
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(SUCCESS, data, null);
    }

    public static <T> Resource<T> error(String message, T data) {
        return new Resource<>(ERROR, data, message);
    }

    public boolean isLoading() {
        return status == LOADING;
    }

    public boolean isSuccess() {
        return status == SUCCESS;
    }

    public boolean isError() {
        return status == ERROR;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
