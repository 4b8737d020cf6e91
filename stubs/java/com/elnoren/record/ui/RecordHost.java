// Stand-in for the maker's recording screen (not served; the device's microphone). "录音" starts a
// take, "完成" ends it and writes a silent WAV file of its length (no sound can be had here),
// "上传" posts that file to the app's attachment upload address and hands back a voice attachment
// with the id the backend gives, "取消" gives up.
package com.elnoren.record.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.record.manager.RecordManager;
import com.elnoren.upload.entity.MultipartEntity2;
import com.fanzhou.util.Http;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RecordHost extends Fragment {

    public interface RecordListener {
        default void onRecordStateChanged(boolean isRecording) {
        }

        default void onRecordReset() {
            onVoiceReset();
        }

        default void onCancel() {
            onRecordCancel();
        }

        default void onPreparing() {
        }

        default void onPrepared() {
        }

        default void onError() {
        }

        default void onRecordFinished() {
        }

        default void onUploadStart() {
        }

        default void onRecordStart() {
        }

        default void onAttachment(Attachment attachment) {
            onVoiceAttachment(attachment);
        }

        default void onUploadEnd() {
        }

        default void onVoiceAttachment(Attachment attachment) {
        }

        default void onVoiceReset() {
        }

        default void onRecordCancel() {
        }

        default void onRecordPause() {
        }

        default void onRecordResume() {
        }

        default void onVoiceUnfinished() {
        }

        default void onRecordButtonClick() {
        }

        default void onOtherRecordClick() {
        }

        default void onShowKeyboard() {
        }

        default void onVoiceVisibility(boolean visible) {
        }
    }

    private RecordListener listener;
    private File file;

    private boolean editMode;

    /** Recording for an editor (a note or a topic) rather than a chat. */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setRecordListener(RecordListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final RecordManager recorder = RecordManager.open();
        LinearLayout layout = new LinearLayout(getContext());
        final Button record = button(layout, "录音");
        final Button done = button(layout, "完成");
        final Button upload = button(layout, "上传");
        button(layout, "取消").setOnClickListener(v -> {
            recorder.stop();
            listener.onCancel();
        });
        record.setOnClickListener(v -> {
            recorder.start();
            listener.onRecordStart();
            listener.onRecordStateChanged(true);
        });
        done.setOnClickListener(v -> {
            if (recorder.getState() != 1 && recorder.getState() != 4) {
                return;
            }
            try {
                file = writeSilence(recorder.stop());
                listener.onRecordStateChanged(false);
                listener.onRecordFinished();
            } catch (IOException e) {
                listener.onError();
            }
        });
        upload.setOnClickListener(v -> {
            if (file != null) {
                upload(file);
            }
        });
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RecordManager.close();
    }

    private Button button(LinearLayout layout, String text) {
        Button button = new Button(getContext());
        button.setText(text);
        layout.addView(button);
        return button;
    }

    /** 8 kHz 16-bit mono silence of the given length. */
    private File writeSilence(long ms) throws IOException {
        int dataSize = (int) (ms * 16);
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataSize);
        File out = new File(getContext().getCacheDir(), "record_" + System.currentTimeMillis() + ".wav");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            stream.write(header.array());
            stream.write(new byte[dataSize]);
        }
        return out;
    }

    private void upload(final File file) {
        listener.onUploadStart();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String objectId = null;
            try {
                MultipartEntity2 entity = new MultipartEntity2(transferred -> { });
                entity.addPart("file", new FileBody(file));
                JSONObject json = new JSONObject(Http.post(ApiUrls.getAttachmentUploadUrl(), entity));
                objectId = json.optInt("result") == 1 ? json.optString("objectId", null) : null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            final String id = objectId;
            main.post(() -> {
                if (id == null) {
                    listener.onUploadEnd();
                    listener.onError();
                    return;
                }
                AttVoice voice = new AttVoice();
                voice.setObjectId2(id);
                voice.setLocal_Path(file.getAbsolutePath());
                Attachment attachment = new Attachment();
                attachment.setAttachmentType(26);
                attachment.setAtt_voice(voice);
                listener.onAttachment(attachment);
            });
        }).start();
    }
}
