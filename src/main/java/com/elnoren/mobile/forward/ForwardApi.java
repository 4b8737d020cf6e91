package com.elnoren.mobile.forward;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.network.Resource2;
import com.fanzhou.loader.Result;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The reader service (https://los.readerhub.example/: the account's reader bind and forwarding a
 * book or magazine issue to it) and the cloud object lookup (https://mooc1-api.studyhub.example/).
 */
public interface ForwardApi {

    @GET("api/reader/bind/check")
    LiveData<Resource2<String>> checkReaderBind(@Query("uid") String uid, @Query("puid") String puid);

    @POST("api/reader/magazine/forward")
    LiveData<Resource2<String>> forwardMagazine(@Body RequestBody body);

    @POST("api/reader/book/forward")
    LiveData<Resource2<String>> forwardBook(@Body RequestBody body);

    @GET("ananas/status")
    LiveData<Resource2<Result>> getCloudObject(@Query("objectid") String objectId);
}
