/*
 * Declares a Retrofit GET for the user's rights, parsed into Data wrapping CheckPhoneResult and
 * delivered as LiveData.
 */
package com.elnoren.mobile.study.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.network.Resource2;
import com.elnoren.mobile.study.account.CheckPhoneResult;

import retrofit2.http.GET;

public interface UserRightsApi {

    String LEARN_BASE_URL = "http://study.example/";

    /**
     * 获取用户权益
     */
    @GET("apis/service/userRights")
    LiveData<Resource2<Data<CheckPhoneResult>>> getUserRights();
}
