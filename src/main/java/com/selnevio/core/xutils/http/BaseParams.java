/*
 * Collects the parts of a request before it is sent: query pairs, body entries and headers. Body
 * entries are two-element arrays of a name and either a String or a File. buildQuery and buildBody
 * later turn them into a URL query string and an HTTP entity, and the multipart flag decides the
 * body form. Values are only gathered here, so add calls must come before the build calls.
 */
package com.selnevio.core.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parameters of a request: query, body (text or files) and headers.
 */
public class BaseParams {
    private final List<NameValuePair> queryParams = new ArrayList<>();
    /**
     * Each entry is {name, value}, with the value a non-null String or a File; the casts in the
     * build methods rely on this.
     */
    private final List<Object[]> bodyParams = new ArrayList<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private boolean multipart;

    public void setMultipart(boolean multipart) {
        this.multipart = multipart;
    }

    public void addHeader(String name, String value) {
        // A header name added again replaces the earlier value.
        headers.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Object[]{name, value == null ? "" : value});
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new Object[]{name, file});
    }

    /**
     * A body parameter; each item of a list goes under the same name.
     */
    public void addParameter(String name, Object value) {
        // addParameter("tag", List.of("a", "b")) adds two entries, tag=a and tag=b; list items are
        // never treated as files.
        if (value instanceof Iterable) {
            for (Object item : (Iterable<?>) value) {
                addBodyParameter(name, String.valueOf(item));
            }
        } else if (value instanceof File) {
            addBodyParameter(name, (File) value);
        } else {
            addBodyParameter(name, value == null ? null : String.valueOf(value));
        }
    }

    /**
     * The query string; a GET request carries the text body parameters there too.
     */
    String buildQuery(HttpMethod method) {
        List<NameValuePair> params = new ArrayList<>(queryParams);
        if (method == HttpMethod.GET) {
            for (Object[] p : bodyParams) {
                // Files have no query form, so a GET adds only the text entries to the query.
                if (p[1] instanceof String) {
                    params.add(new BasicNameValuePair((String) p[0], (String) p[1]));
                }
            }
        }
        return URLEncodedUtils.format(params, StandardCharsets.UTF_8);
    }

    public HttpEntity buildBody() {
        // Files become binary parts and text becomes UTF-8 text/plain parts.
        if (multipart) {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(StandardCharsets.UTF_8);
            for (Object[] p : bodyParams) {
                if (p[1] instanceof File) {
                    builder.addBinaryBody((String) p[0], (File) p[1]);
                } else {
                    builder.addTextBody((String) p[0], (String) p[1], org.apache.http.entity.ContentType.create("text/plain", StandardCharsets.UTF_8));
                }
            }
            return builder.build();
        }
        List<NameValuePair> params = new ArrayList<>();
        for (Object[] p : bodyParams) {
            params.add(new BasicNameValuePair((String) p[0], String.valueOf(p[1])));
        }
        return new UrlEncodedFormEntity(params, StandardCharsets.UTF_8);
    }
}
