package com.elnoren.study.contacts.api;

import com.fanzhou.to.TData;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The contacts service.
 */
public interface ContactsApi {

    /**
     * createDept (pid, needCode) or updateDept (deptid) with the name.
     */
    @GET("apis/dept/{apiName}")
    Call<TData<String>> editDept(@Path("apiName") String apiName, @Query("name") String name, @QueryMap Map<String, String> params);
}
