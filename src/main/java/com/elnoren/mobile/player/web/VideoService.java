/*
 * Declares two GET calls to caller-supplied URLs, one returning the raw body for file downloads
 * and one parsed into a Result by the client's parser.
 */
package com.elnoren.mobile.player.web;

import com.fanzhou.loader.Result;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface VideoService {

    @GET
    Call<ResponseBody> fetchFile(@Url String url);

    @GET
    Call<Result> fetchResult(@Url String url);
}
