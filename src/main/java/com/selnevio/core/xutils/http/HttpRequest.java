/*
 * Subclass of RequestParams whose addQueryParameter forwards the same name and value to
 * addQueryStringParameter.
 */
package com.selnevio.core.xutils.http;

/**
 * Another name of {@link RequestParams}.
 */
public class HttpRequest extends RequestParams {

    public HttpRequest(String uri) {
        super(uri);
    }

    public void addQueryParameter(String name, String value) {
        addQueryStringParameter(name, value);
    }
}
