/*
 * Declares one form-encoded Retrofit POST that sends apkid and puid and returns the reply text as
 * LiveData of Resource2.
 */
package com.elnoren.mobile.study.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.network.Resource2;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApkInfoApi {

    @FormUrlEncoded
    @POST("apis/apk/apkInfos.jspx")
    LiveData<Resource2<String>> getApkInfos(@Field("apkid") String apkid, @Field("puid") String puid);
}
