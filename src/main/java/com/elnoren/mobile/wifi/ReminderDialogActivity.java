/*
 * Shows a reminder dialog for the RemindInfo passed in the intent while a ring sound plays, and
 * finishes straight away when no RemindInfo was passed. The dialog cannot be cancelled from
 * outside, and both of its buttons dismiss it. The dismiss listener then stops the ring and
 * finishes the activity, and the positive button also opens WiFiPunchMainActivity first. onDestroy
 * stops the ring again, so the sound ends however the activity closes.
 */
package com.elnoren.mobile.wifi;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.wifi.bean.RemindInfo;

public class ReminderDialogActivity extends BaseActivity{
    public MediaPlayer mediaPlayer;
    public RemindInfo remindInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read under the key "remindInfo"; without it no sound is started and no dialog is built.
        remindInfo = (RemindInfo) getIntent().getParcelableExtra("remindInfo");
        // Swiping back is turned off, so the user closes the screen with the dialog buttons or the
        // back key.
        SwipeBackHelper.get(this).setSwipeBackEnable(false);
        if (remindInfo != null){
            startRing();
            showReminderDialog(this, remindInfo);
        }else {
            // Here this only calls finish(), because onBackPressed is overridden below.
            onBackPressed();
        }
    }

    private void startRing(){
        mediaPlayer = MediaPlayer.create(this, R.raw.schedule_remind_ring);
        mediaPlayer.start();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public void showReminderDialog(Context context, final RemindInfo remindInfo){
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage(remindInfo.getTitle());
        //区域外不可消失
        dialog.setCancelable(false);
        dialog.setNegativeButton(getResources().getString(R.string.pcenter_contents_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getResources().getString(R.string.go_to_punch_card), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                goToPunchCard();
            }
        }).show();
        // Registered after show(), so it covers both buttons, since each button's handler calls
        // dismiss().
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                stopRing();
                finish();
            }
        });
    }

    private Context getActivityContext() {
        return this;
    }

    private void goToPunchCard() {
        Intent intent = new Intent(getActivityContext(), WiFiPunchMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
        // Dismissing the dialog has already triggered the dismiss listener, which also calls
        // finish().
        finish();
    }

    private void stopRing(){
        // Can safely run twice, from onDismiss and again from onDestroy: the player is set to null
        // after release, so a second call does nothing. Exceptions from stop or release are
        // ignored.
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }catch (Exception e){
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopRing();
    }
}
