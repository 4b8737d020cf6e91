package com.elnoren.library.network.converter;

import com.elnoren.library.network.parser.ResponseBodyParser;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Turns a reply's body into what an API method declares, written as convert.
 */
public interface ResponseConverter extends ResponseBodyParser {

    Object convert(ResponseBody responseBody) throws IOException;

    @Override
    default Object parse(ResponseBody body) throws IOException {
        return convert(body);
    }
}
