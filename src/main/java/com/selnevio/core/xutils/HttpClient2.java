package com.selnevio.core.xutils;

import android.app.Application;

/**
 * Another name of the HTTP client (x), which needs no setting up.
 */
public final class HttpClient2 {

    private HttpClient2() {
    }

    public static HttpManager http() {
        return x.http();
    }

    public static final class Setup {
        private Setup() {
        }

        public static void init(Application app) {
        }
    }
}
