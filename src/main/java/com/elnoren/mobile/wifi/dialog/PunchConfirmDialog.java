/*
 * Confirmation dialog whose confirm and cancel views both call the builder's listener. The caller
 * tells them apart by view id, and the dialog does not dismiss itself on either click.
 */
package com.elnoren.mobile.wifi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.elnoren.mobile.R;

/**
 * 再次打卡前的确认框，确认和取消都交给调用方的监听
 */
public class PunchConfirmDialog extends Dialog {

    /**
     * The constructor is private, so instances come only from PunchConfirmBuilder.build.
     */
    private PunchConfirmDialog(PunchConfirmBuilder builder) {
        super(builder.context);
        setContentView(R.layout.dialog_wifi_punch_confirm);
        findViewById(R.id.tv_confirm).setOnClickListener(builder.listener);
        findViewById(R.id.tv_cancel).setOnClickListener(builder.listener);
    }

    public static class PunchConfirmBuilder {
        private final Context context;
        private final View.OnClickListener listener;

        public PunchConfirmBuilder(Context context, View.OnClickListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public PunchConfirmDialog build() {
            return new PunchConfirmDialog(this);
        }
    }
}
