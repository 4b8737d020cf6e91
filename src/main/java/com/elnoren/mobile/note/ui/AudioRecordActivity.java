/*
 * Hosts a recording fragment, follows its callbacks to know whether audio is being recorded or
 * uploaded, and returns the finished attachment to the caller. onCreate reuses or creates the
 * RecordHost, hands it the launch extras and registers this activity as its listener. Callbacks
 * then set the recording and uploading flags. onAttachment ends the screen with RESULT_OK. Tapping
 * the container or pressing back closes the screen only when the flags allow it, and stops the
 * shared RecordManager first if it is in state 4 or 1.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.record.manager.RecordManager;
import com.elnoren.record.ui.RecordHost;

public class AudioRecordActivity extends BaseActivity implements View.OnClickListener, RecordHost.RecordListener {

    private TextView uploadingText;
    private View container;
    //显示录音界面
    private RecordHost recordFragment;
    /**
     * Read from the "audioType" extra. It stays 0 when the activity is launched without extras, so
     * that case takes the long-recording rules.
     */
    private int audioType;//1:短录音，其他为长录音
    private boolean recording=false;
    private boolean completed=false;
    private boolean uploading=false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_voice);
        uploadingText = (TextView) findViewById(R.id.tvUploading);
        uploadingText.setVisibility(View.GONE);
        container = findViewById(R.id.rl_container);
        container.setOnClickListener(this);
        recordFragment=(RecordHost)getSupportFragmentManager().findFragmentById(R.id.rl_fragment);
        // A fragment already in the container means the fragment manager restored it after
        // re-creation. It is then neither given new arguments nor added again, which avoids a
        // duplicate fragment.
        boolean restored=recordFragment!=null;
        if(!restored){
            recordFragment=new RecordHost();
        }
        Bundle arguments=getIntent().getExtras();
        if(arguments!=null){
            audioType=arguments.getInt("audioType");
        }
        if(!restored){
            recordFragment.setArguments(arguments);
        }
        // Set on both paths so that a restored fragment reports to this new activity instance.
        recordFragment.setRecordListener(this);
        recording=false;
        completed=false;
        uploading=false;
        if(!restored){
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.rl_fragment,recordFragment)
                    .commitAllowingStateLoss();
        }

    }
    @Override
    public void onResume() {
        // The singleton manager is resumed whenever the screen returns to the foreground. The null
        // check covers the case where no manager exists yet.
        if(RecordManager.getInstance()!=null) {
            RecordManager.getInstance().resume();
        }
        super.onResume();
    }
    @Override
    public void onRecordStateChanged(boolean isRecording) {

    }

    @Override
    public void onRecordReset() {
        recording=false;
    }

    @Override
    public void onCancel() {
        recording=false;
        uploading=false;
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onPreparing() {

    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onError() {

    }

    @Override
    public void onRecordFinished() {
        completed=true;
    }

    @Override
    public void onUploadStart() {
        // While uploading is true, onClick and onBackPressed ignore close requests until
        // onUploadEnd or onAttachment clears it.
        uploadingText.setVisibility(View.VISIBLE);
        uploading=true;
    }

    @Override
    public void onRecordStart() {
        recording=true;
        completed=false;
    }

    @Override
    public void onAttachment(Attachment a) {
        recording=false;
        uploading=false;
        uploadingText.setVisibility(View.GONE);
        // The caller finds the recorded attachment under the "attachment" extra of the RESULT_OK
        // result.
        Intent intent=new Intent();
        intent.putExtra("attachment",a);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onUploadEnd() {
        recording=false;
        uploading=false;
        uploadingText.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if(v==container){
            // For example, with audioType 1, recording and not uploading, a tap stops the manager
            // and closes. With audioType 2, the same tap is ignored.
            if(audioType==1){//短录音允许也录音文件上传结束后关闭界面
                if(uploading)
                    return;
            }else{//长录音只允许录音完成后手动停止录音
                if(recording||uploading) {
                    return;
                }
            }
            if (RecordManager.getInstance() != null) {
                // The manager is stopped only in states 4 and 1. In other states it is left as it
                // is.
                if(RecordManager.getInstance().getState()==4||RecordManager.getInstance().getState()==1) {
                    RecordManager.getInstance().stop();
                }
            }
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Same gate as the container tap, so back cannot bypass the recording and upload rules.
        if(audioType==1){//短录音允许也录音文件上传结束后关闭界面
            if(uploading)
                return;
        }else{//长录音只允许录音完成后手动停止录音
            if(recording||uploading) {
                return;
            }
        }
        if (RecordManager.getInstance() != null) {
            if(RecordManager.getInstance().getState()==4||RecordManager.getInstance().getState()==1) {
                RecordManager.getInstance().stop();
            }
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
    }
}
