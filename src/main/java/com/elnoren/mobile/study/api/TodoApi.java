/*
 * Declares Retrofit calls for to-do items and labels. Single adds are sent as form fields, while
 * bulk pushes, edits and deletes send a caller-built RequestBody unchanged. Every method returns a
 * plain Call of String, so the caller runs it and parses the text itself.
 */
package com.elnoren.mobile.study.api;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface TodoApi {

    String TODO_BASE_URL = "https://tasks.example/";

    /**
     * 请求数据
     */
    @GET
    Call<String>fetchRawByUrl(@Url String url);

    @FormUrlEncoded
    @POST("interface/todo/addtodo")
    Call<String> addTodo(@Field("cId") String cId,
                         @Field("content") String content,
                         @Field("isFinished")String isFinished,
                         @Field("account")String account,
                         @Field("clientSource")String clientSource);

    /**
     * This method has no FormUrlEncoded annotation; the media type comes from the RequestBody the
     * caller builds.
     */
    @POST("interface/synchrodata/pushtodo")
    Call<String> pushTodos(@Body RequestBody requestBody);

    @FormUrlEncoded
    @POST("interface/label/addlabel")
    Call<String> addLabel(@Field("cId") String cId,
                          @Field("content") String content,
                          @Field("labelName")String labelName,
                          @Field("account")String account,
                          @Field("clientSource")String clientSource);

    @POST("interface/synchrodata/pushlabel")
    Call<String> pushLabels(@Body RequestBody requestBody);

    @POST("interface/label/dellabel")
    Call<String> deleteLabel(@Body RequestBody requestBody);

    @POST("interface/todo/edittodo")
    Call<String> editTodo(@Body RequestBody requestBody);

    @POST("interface/todo/deltodo")
    Call<String> deleteTodo(@Body RequestBody requestBody);
}
