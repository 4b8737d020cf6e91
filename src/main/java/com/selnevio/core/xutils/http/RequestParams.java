package com.selnevio.core.xutils.http;

/**
 * A request: its address and parameters, and where to save the reply when it is a file.
 */
public class RequestParams extends BaseParams {
    private final String uri;
    private String saveFilePath;

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    /**
     * A download is always saved under the given path; only false (keep the name) is supported.
     */
    public void setAutoRename(boolean autoRename) {
        if (autoRename) {
            throw new UnsupportedOperationException("autoRename");
        }
    }

    public String getSaveFilePath() {
        return saveFilePath;
    }

    public String buildUri(HttpMethod method) {
        String query = buildQuery(method);
        if (query.isEmpty()) {
            return uri;
        }
        return uri + (uri.contains("?") ? "&" : "?") + query;
    }

    @Override
    public String toString() {
        return buildUri(HttpMethod.GET);
    }
}
