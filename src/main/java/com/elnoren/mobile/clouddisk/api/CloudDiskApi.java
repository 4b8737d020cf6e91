/*
 * Declares the cloud disk's HTTP calls as a Retrofit interface; paths are relative to the base URL
 * the Retrofit instance is built with. Calls that return LiveData of Resource2 need a call adapter
 * for that type and are observed. Calls that return a Call are run by the caller and need a
 * converter for their body type, such as String. Most calls send a _token. The upload calls take a
 * MultipartBody that the caller assembles, and the savebycrc calls send a CRC with size and name
 * instead of the file's bytes.
 */
package com.elnoren.mobile.clouddisk.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.network.Resource2;
import com.elnoren.mobile.clouddisk.bean.CloudBaseResponse;
import com.elnoren.mobile.clouddisk.bean.CloudCopyRightResponse;
import com.elnoren.mobile.clouddisk.bean.CloudMediaResponse;
import com.elnoren.mobile.clouddisk.bean.CloudCreateShareResponse;
import com.elnoren.mobile.clouddisk.bean.CloudThirdDataResponse;
import com.elnoren.mobile.clouddisk.bean.CloudUploadResponse;
import com.elnoren.mobile.clouddisk.bean.CloudUserAuthResponse;
import com.elnoren.mobile.clouddisk.bean.FileCrcResponse;
import com.elnoren.mobile.clouddisk.bean.PPTClassResponseResult;
import com.elnoren.mobile.clouddisk.bean.UserToken;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The cloud disk service (https://clouddisk.example/).
 */
public interface CloudDiskApi {

    @GET
    LiveData<Resource2<CloudThirdDataResponse>> getThirdData(@Url String url, @Query("name") String name);

    @GET("pan/copyright")
    LiveData<Resource2<CloudCopyRightResponse>> getCopyRight(@Query("objectid") String objectId, @Query("_token") String token);

    @FormUrlEncoded
    @POST("pan/copyright/update")
    LiveData<Resource2<CloudBaseResponse>> updateCopyRight(@Field("objectid") String objectId, @Field("puid") String puid,
                                                           @Field("intro") String intro, @Field("_token") String token);

    /**
     * Saves a file someone shared into the chosen folder of a share.
     */
    @FormUrlEncoded
    @POST("pan/share/save")
    LiveData<Resource2<CloudBaseResponse>> saveSharedFile(@Field("puid") String puid, @Field("fldid") String folderId,
                                                          @Field("shareid") String shareId, @Field("fleid") String resid,
                                                          @Field("sarepuid") String ownerPuid, @Field("objectid") String objectId,
                                                          @Field("_token") String token);

    /**
     * Unlike getVideoUrl, this goes through the LiveData adapter and parses the reply into a
     * CloudMediaResponse.
     */
    @GET("pan/video/play")
    LiveData<Resource2<CloudMediaResponse>> getMediaInfo(@Query("puid") String puid, @Query("resid") String resid,
                                                         @Query("objectid") String objectId, @Query("_token") String token);

    /**
     * The reply's text: {"result":1,"msg":play address}.
     */
    @GET
    Call<String> getVideoUrl(@Url String url);

    @GET("pan/token")
    LiveData<Resource2<UserToken>> getToken();

    /**
     * Identifies content by its crc, the same kind of value the savebycrc calls send.
     */
    @GET("pan/crcstatus")
    LiveData<Resource2<FileCrcResponse>> checkCrc(@Query("puid") String puid, @Query("_token") String token, @Query("crc") String crc);

    /**
     * The four upload calls differ only in path. Retrofit sends the MultipartBody as built, so the
     * caller must add every form part, such as the file, fldid and puid parts that UploadTask2
     * adds for the group path.
     */
    @POST("pan/upload/group")
    Call<String> uploadCloudFile(@Body MultipartBody body);

    @POST("pan/upload/attachment")
    Call<String> uploadAttachment(@Body MultipartBody body);

    @POST("pan/upload/share")
    Call<String> uploadShareFile(@Body MultipartBody body);

    @POST("pan/upload")
    Call<String> uploadPersonalFile(@Body MultipartBody body);

    /**
     * Retrofit sends the long size and time values as decimal text.
     */
    @FormUrlEncoded
    @POST("pan/group/savebycrc")
    LiveData<Resource2<CloudUploadResponse>> saveGroupFileByCrc(@Field("puid") String puid, @Field("type") String type,
                                                                @Field("size") long size, @Field("name") String name,
                                                                @Field("time") long time, @Field("crc") String crc,
                                                                @Field("fldid") String folderId, @Field("_token") String token);

    /**
     * Unlike the group and personal forms, this form has no type or time field.
     */
    @FormUrlEncoded
    @POST("pan/share/savebycrc")
    LiveData<Resource2<CloudUploadResponse>> saveShareFileByCrc(@Field("puid") String puid, @Field("shareid") String shareId,
                                                                @Field("crc") String crc, @Field("size") long size,
                                                                @Field("name") String name, @Field("fldid") String folderId,
                                                                @Field("_token") String token);

    @FormUrlEncoded
    @POST("pan/savebycrc")
    LiveData<Resource2<CloudUploadResponse>> savePersonalFileByCrc(@Field("puid") String puid, @Field("size") long size,
                                                                   @Field("name") String name, @Field("fn") String fileName,
                                                                   @Field("time") long time, @Field("crc") String crc,
                                                                   @Field("fldid") String folderId, @Field("_token") String token);

    /**
     * Starts a class with the file; the reply holds the page that runs it.
     */
    @FormUrlEncoded
    @POST("pan/pptclass/start")
    Call<PPTClassResponseResult> startPptClass(@Field("puid") String puid, @Field("objectid") String objectId,
                                               @Field("resid") String resid, @Field("name") String name);
    /**
     * Saves a file (by its owner and object id) into a folder of the user's own disk.
     */
    @FormUrlEncoded
    @POST("pan/file/save")
    LiveData<Resource2<CloudBaseResponse>> saveFile(@Field("puid") String puid, @Field("fldid") String folderId,
                                                    @Field("sarepuid") String ownerPuid, @Field("objectid") String objectId,
                                                    @Field("resid") String resid, @Field("name") String name,
                                                    @Field("_token") String token);

    /**
     * Saves a shared folder into a folder of the user's own disk.
     */
    @FormUrlEncoded
    @POST("pan/folder/save")
    LiveData<Resource2<CloudBaseResponse>> saveFolder(@Field("puid") String puid, @Field("shareid") String shareId,
                                                      @Field("fldid") String folderId, @Field("resid") String resid,
                                                      @Field("_token") String token);

    /**
     * Saves a shared folder into a writable folder of another share.
     */
    @FormUrlEncoded
    @POST("pan/share/folder/save")
    LiveData<Resource2<CloudBaseResponse>> saveFolderToShare(@Field("puid") String puid, @Field("fldid") String folderId,
                                                             @Field("toshareid") String toShareId, @Field("shareid") String shareId,
                                                             @Field("resid") String resid, @Field("_token") String token);

    /**
     * The user's rights on the disk (https://disk-api.example/).
     */
    @GET("pan/user/auth")
    LiveData<Resource2<CloudUserAuthResponse>> getUserAuth(@Query("puid") String puid, @Query("_token") String token);

    /**
     * resids is sent as a single query value; joining several ids, if needed, is up to the caller.
     */
    @GET("pan/delete")
    LiveData<Resource2<CloudBaseResponse>> deleteResources(@Query("puid") String puid, @Query("resids") String resids, @Query("_token") String token);

    @GET("pan/share/exit")
    LiveData<Resource2<CloudBaseResponse>> exitShares(@Query("puid") String puid, @Query("shareids") String shareIds, @Query("_token") String token);

    /**
     * Takes a single shareid, whereas exitShares takes a shareids string.
     */
    @GET("pan/share/cancel")
    LiveData<Resource2<CloudBaseResponse>> cancelShare(@Query("puid") String puid, @Query("shareid") String shareId, @Query("_token") String token);

    @GET("pan/share/create")
    LiveData<Resource2<CloudCreateShareResponse>> createShare(@Query("puid") String puid, @Query("resids") String resids,
                                                              @Query("sharetype") String shareType, @Query("vt") String validType,
                                                              @Query("_token") String token);
}
