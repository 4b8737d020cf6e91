package com.elnoren.mobile.chat.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.network.Resource2;
import com.fanzhou.to.TData;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The chat backend's group calls (base https://service.example/).
 */
public interface ChatApi {

    /** Whether the group is gone from the server: result 1, else errorMsg. */
    @GET("apis/chat/groupInfo")
    LiveData<Resource2<TData<String>>> getGroupInfo(@Query("groupId") String groupId);
}
