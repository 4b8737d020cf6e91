package com.selnevio.core.xutils;

/**
 * Another name of the HTTP client.
 */
public final class XutilsFacade {

    private XutilsFacade() {
    }

    public static HttpManager http() {
        return HttpManager.HTTP;
    }
}
