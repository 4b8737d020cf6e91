/*
 * Request methods; buildQuery treats GET alone as putting text body parameters into the query.
 */
package com.selnevio.core.xutils.http;

public enum HttpMethod {
    GET, POST, PUT, DELETE
}
