package com.elnoren.library.network.parser;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Turns a reply's body into the object an API method declares.
 */
public interface ResponseBodyParser {

    Object parse(ResponseBody body) throws IOException;
}
