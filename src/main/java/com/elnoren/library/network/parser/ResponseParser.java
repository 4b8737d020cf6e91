package com.elnoren.library.network.parser;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * A reply parser that names the type it gives, written as parseToResult.
 */
public interface ResponseParser<T> extends ResponseBodyParser {

    T parseToResult(ResponseBody body) throws IOException;

    @Override
    default Object parse(ResponseBody body) throws IOException {
        return parseToResult(body);
    }
}
