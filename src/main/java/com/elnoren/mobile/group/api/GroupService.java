package com.elnoren.mobile.group.api;

import com.elnoren.mobile.group.TopicEditResult;
import com.fanzhou.to.TData;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The forum backend's topic calls.
 */
public interface GroupService {

    /** Saves a new or edited topic (bbsid, uuid, folderId, isRtf, rtf_content, files_url, topicTitle, topicContent, attachment). */
    @FormUrlEncoded
    @POST("apis/topic/saveTopic")
    Call<TData<TopicEditResult>> saveTopic(@Field("puid") String puid, @FieldMap Map<String, String> params);
}
