/*
 * Declares the Retrofit endpoints for WiFi attendance: record and WiFi list lookups by full URL, a
 * raw month fetch, an office clock-in query and a form post that adds WiFi entries. The LiveData
 * methods need a call adapter that wraps responses in Resource2. fetchMonthRecords returns a plain
 * Call with a String body, so it needs a converter able to produce strings.
 */
package com.elnoren.mobile.wifi.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.network.Resource2;
import com.elnoren.mobile.wifi.apiresponse.PunchRecordResponse;
import com.elnoren.mobile.wifi.apiresponse.WiFiBaseResponse;
import com.elnoren.mobile.wifi.apiresponse.WiFiListBeanResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * wifi 考勤接口
 */
public interface PunchRecordApi {

    @GET
    LiveData<Resource2<PunchRecordResponse>> getPunchRecords(@Url String url);

    @GET
    LiveData<Resource2<WiFiListBeanResponse>> getWifiList(@Url String url);

    @GET
    Call<String> fetchMonthRecords(@Url String url);

    /**
     * Each argument becomes a query parameter, and Retrofit leaves out any parameter whose value
     * is null.
     */
    @GET("apis/clockin/office")
    LiveData<Resource2<WiFiBaseResponse>> sendOfficeRequest(@Query("access_token") String accessToken, @Query("deptId") String deptId,
                                                            @Query("sign") String sign, @Query("uid") String uid,
                                                            @Query("mac") String mac, @Query("mId") String mId);

    @FormUrlEncoded
    @POST("apis/clockin/addWifi")
    LiveData<Resource2<WiFiBaseResponse>> addWifi(@Field("datetime") String datetime, @Field("deptId") String deptId,
                                                  @Field("sign") String sign, @Field("uid") String uid,
                                                  @Field("wifiJson") String wifiJson, @Field("enc") String enc);
}
