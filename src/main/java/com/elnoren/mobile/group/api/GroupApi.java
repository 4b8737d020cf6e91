/*
 * Declares two folder calls as Retrofit form POSTs, each returning LiveData of a Resource2-wrapped
 * Result. Both send the puid, the bbsid and a folderIds string. Delete adds an int deleteTopic,
 * and move adds a long targetId.
 */
package com.elnoren.mobile.group.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.network.Resource2;
import com.fanzhou.loader.Result;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The group backend's folder calls.
 */
public interface GroupApi {

    @FormUrlEncoded
    @POST("apis/folder/deleteFolders")
    LiveData<Resource2<Result>> deleteFolders(@Field("puid") String puid, @Field("bbsid") String bbsid,
                                              @Field("folderIds") String folderIds, @Field("deleteTopic") int deleteTopic);

    @FormUrlEncoded
    @POST("apis/folder/moveFolders")
    LiveData<Resource2<Result>> moveFolders(@Field("puid") String puid, @Field("bbsid") String bbsid,
                                            @Field("folderIds") String folderIds, @Field("targetId") long targetId);
}
