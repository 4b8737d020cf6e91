/*
 * Receives WeChat payment callbacks. It creates the IWXAPI with the app id and passes the
 * launching intent, and any later intent, to it with this activity as the handler. For pay
 * responses, onResp posts a PayResultEvent on the default EventBus: true when errCode is 0 and
 * false otherwise. The activity then finishes whatever the response type.
 */
package com.elnoren.mobileinhouse.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.pay.event.PayResultEvent;
import com.fanzhou.AppSettings;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wxApi = WXAPIFactory.createWXAPI(this, AppSettings.WX_APP_ID);

        // handleIntent dispatches to onReq or onResp on this activity.
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent rather than the one that started the
        // activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Only errCode 0 counts as success; every other code, including a user cancel, posts
            // false.
            if (baseResp.errCode == 0) {
                EventBus.getDefault().post(new PayResultEvent(true));
            } else {
                EventBus.getDefault().post(new PayResultEvent(false));
            }
        }
        // Runs for every response type, so this activity closes after any callback.
        finish();
    }
}
