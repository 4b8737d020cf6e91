package com.selnevio.core.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * A request of the HTTP client: its address, query parameters and body parameters.
 */
public class HttpRequest {
    private final String uri;
    private final List<String[]> queryParams = new ArrayList<>();
    private final List<String[]> bodyParams = new ArrayList<>();

    public HttpRequest(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public void addQueryParameter(String name, String value) {
        queryParams.add(new String[]{name, value});
    }

    /**
     * A body parameter; each item of a list goes under the same name.
     */
    public void addParameter(String name, Object value) {
        if (value instanceof Iterable) {
            for (Object item : (Iterable<?>) value) {
                bodyParams.add(new String[]{name, String.valueOf(item)});
            }
        } else {
            bodyParams.add(new String[]{name, value == null ? "" : String.valueOf(value)});
        }
    }

    /**
     * The address with the query parameters; a GET request takes the body parameters there too.
     */
    public String buildUri(HttpMethod method) {
        List<String[]> params = new ArrayList<>(queryParams);
        if (method == HttpMethod.GET) {
            params.addAll(bodyParams);
        }
        String query = encode(params);
        if (query.isEmpty()) {
            return uri;
        }
        return uri + (uri.contains("?") ? "&" : "?") + query;
    }

    public String buildBody() {
        return encode(bodyParams);
    }

    private static String encode(List<String[]> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] p : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return buildUri(HttpMethod.GET);
    }
}
