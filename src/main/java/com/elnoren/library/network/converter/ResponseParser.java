package com.elnoren.library.network.converter;

import com.elnoren.library.network.parser.ResponseBodyParser;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * A reply parser that names the type it gives.
 */
public interface ResponseParser<T> extends ResponseBodyParser {

    @Override
    T parse(ResponseBody body) throws IOException;
}
