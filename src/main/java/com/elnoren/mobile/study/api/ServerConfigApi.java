/*
 * Declares a Retrofit GET whose reply is parsed into a Data wrapper around ServerConfig and
 * delivered as LiveData.
 */
package com.elnoren.mobile.study.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.network.Resource2;
import com.elnoren.mobile.study.bean.ServerConfig;

import retrofit2.http.GET;

/**
 * 获取服务端配置
 */
public interface ServerConfigApi {

    @GET("apis/service/config")
    LiveData<Resource2<Data<ServerConfig>>> getServerConfig();

}
