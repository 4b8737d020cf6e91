/*
 * Offers three kinds of new note, each launched for a result with request code 2001, and passes
 * the first successful result straight back to its own caller. Voice and sync notes are refused
 * with a toast while RecorderService.isRecording is set, while plain notes are always allowed.
 * When a launched activity returns RESULT_OK, its data is stored and forwarded and this screen
 * finishes at once. The top back button and the back key also forward the stored data when
 * hasResult is set.
 */
package com.selnevio.recordereditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.service.RecorderService;

/**
 * 选择新建笔记
 */
@Route(path = "/recordereditor/activity/SelectNoteTypeActivity")
public class SelectNoteTypeActivity extends BaseActivity {

    private Intent resultIntent;
    /**
     * hasResult, not whether resultIntent is null, decides whether RESULT_OK is forwarded, so a
     * child that returns null data still yields RESULT_OK.
     */
    private boolean hasResult = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_note_type);
        findViewById(R.id.voice_note_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //如果判断当前状态，当前正在录音、正在处理文件，弹出提示不支持同时录音
                if (RecorderService.isRecording) {
                    Toast.makeText(SelectNoteTypeActivity.this,
                            getResources().getString(R.string.home_save_tips), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Intent intent = new Intent(SelectNoteTypeActivity.this, RecorderEditorActivity.class);
                    startActivityForResult(intent, 2001);
                }
            }
        });
        findViewById(R.id.sync_note_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (RecorderService.isRecording) {
                    Toast.makeText(SelectNoteTypeActivity.this,
                            getResources().getString(R.string.home_save_tips), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Intent intent = new Intent(SelectNoteTypeActivity.this, SyncDrawBoardActivity.class);
                    // The sync board is always opened with IS_DEBUG set to true.
                    intent.putExtra("IS_DEBUG", true);
                    startActivityForResult(intent, 2001);
                }
            }
        });
        findViewById(R.id.add_note_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SelectNoteTypeActivity.this, NewNoteActivity.class);
                intent.putExtra("showTitle", true);
                startActivityForResult(intent, 2001);
            }
        });

        findViewById(R.id.top_menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasResult){
                    setResult(RESULT_OK, resultIntent);
                }
                finish();
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so the stored result is set before finishing, as with the top
        // back button; other keys keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasResult){
                setResult(RESULT_OK, resultIntent);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK from one of the three launches is forwarded; hasResult has just been set,
        // so the inner check always passes and the screen closes right away.
        if (resultCode == RESULT_OK && requestCode == 2001) {
            resultIntent = data;
            hasResult = true;

            if (hasResult){
                setResult(RESULT_OK, resultIntent);
            }
            finish();
        }
    }

}
