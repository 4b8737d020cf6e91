/*
 * Response body for punch records: the shared success, code and message fields, plus a data object
 * that wraps the list of clock-in records.
 */
package com.elnoren.mobile.wifi.apiresponse;

import com.elnoren.mobile.wifi.bean.PunchRecord;

import java.util.List;

public class PunchRecordResponse extends WiFiBaseResponse {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private List<PunchRecord> clockinList;

        public List<PunchRecord> getClockinList() { return clockinList; }
    }
}
