/*
 * Requests the punch records for an fId through NetworkClient and PunchRecordApi, returning the
 * API's LiveData of Resource2 directly. The call uses a parser that reads the raw response body as
 * a string and deserializes it with JsonHelper into PunchRecordResponse. A lazily created shared
 * instance is available through getInstance.
 */
package com.elnoren.mobile.wifi.datarepository;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.network.NetworkClient;
import com.elnoren.library.network.Resource2;
import com.elnoren.library.network.parser.ResponseBodyParser;
import com.elnoren.mobile.wifi.api.PunchRecordApi;
import com.elnoren.mobile.wifi.apiresponse.PunchRecordResponse;
import com.fanzhou.common.JsonHelper;

import java.io.IOException;

import okhttp3.ResponseBody;

public class PunchRecordRepository {

    private static PunchRecordRepository instance;
    public PunchRecordRepository() {

    }
    /**
     * Checks again inside the class lock, so two threads that both see null on their first call
     * still create only one instance.
     */
    public static PunchRecordRepository getInstance() {
        if(instance == null){
            synchronized(PunchRecordRepository.class){
                if(instance == null){
                    instance = new PunchRecordRepository();
                }
            }
        }
        return instance;
    }



    public LiveData<Resource2<PunchRecordResponse>> fetchPunchRecords(String fId) {
        // The parser is installed through withParser, so the API's Resource2 carries a
        // PunchRecordResponse rather than the raw body.
        ResponseBodyParser converter = new ResponseBodyParser() {
            @Override
            public Object parse(ResponseBody responseBody) throws IOException {
                return parseBody(responseBody);
            }

            public PunchRecordResponse parseBody(ResponseBody body) throws IOException {
                // string() consumes the body, so it can be read only once per response.
                String resultStr = body.string();
                PunchRecordResponse response = JsonHelper.getInstance().fromJson(resultStr, PunchRecordResponse.class);
                return response;
            }
        };
        return NetworkClient.getInstance().withParser(converter)
                .baseUrl("http://support.office.elnoren.com")
                .create(PunchRecordApi.class)
                .getPunchRecords(fId);

    }
}
