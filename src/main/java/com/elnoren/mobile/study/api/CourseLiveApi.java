package com.elnoren.mobile.study.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.network.Resource2;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * 直播课接口
 */
public interface CourseLiveApi {
    /**
     * 获取时间戳
     */
    @GET("api/timestamp")
    LiveData<Resource2<String>> getTimestamp();

    /**
     * 请求数据
     */
    @GET
    LiveData<Resource2<String>> fetchDataByUrl(@Url String url);


    /**
     * 获取章节列表
     */
    @GET("api/course/download/chapterList")
    LiveData<Resource2<String>> getChapterList(@Query("courseId") String courseId,
                                               @Query("fid") String fid,
                                               @Query("puid") String puid,
                                               @Query("time") String time,
                                               @Query("version") String version,
                                               @Query("sn") String sn);

    /**
     * 请求课程/章节资源信息
     */
    @GET("api/course/download/resourceInfo")
    LiveData<Resource2<String>> getResourceInfo(@Query("puid") String puid,
                                                @Query("courseId") String courseId,
                                                @Query("chapterId") String chapterId,
                                                @Query("fid") String fid,
                                                @Query("time") String time,
                                                @Query("version") String version,
                                                @Query("sn") String sn);

    /**
     * 直播状态查询
     */
    @GET("api/live/status")
    LiveData<Resource2<String>> getLiveStatus(@Query("courseId") String courseId,
                                              @Query("roomId") String roomId,
                                              @Query("liveId") String liveId,
                                              @Query("puid") String puid,
                                              @Query("fid") String fid,
                                              @Query("time") String time,
                                              @Query("version") String version,
                                              @Query("sn") String sn);

    /**
     * 直播观看授权
     */
    @GET("api/live/authorize")
    LiveData<Resource2<String>> authorizeLive(@Query("courseId") String courseId,
                                              @Query("chapterId") String chapterId,
                                              @Query("roomId") String roomId,
                                              @Query("puid") String puid,
                                              @Query("fid") String fid,
                                              @Query("liveId") String liveId,
                                              @Query("time") String time,
                                              @Query("version") String version,
                                              @Query("playType") int playType,
                                              @Query("sn") String sn);

    /**
     * 更改直播状态
     */
    @FormUrlEncoded
    @POST("liveAPI/updateLiveStatus")
    Call<String> updateLiveStatus(@Field("streamName") String streamName,
                                  @Field("vdoid") String vdoid,
                                  @Field("liveStatus") int liveStatus,
                                  @Field("forbiddenReview") int forbiddenReview);
}
