/*
 * Runs as a queued background service that finishes a note's pending audio segments: each task
 * with status 0 has its PCM converted to a WAV at the task's path plus ".wav", then to m4a at the
 * task's path. The task is marked ready through NoteManager, and only if that update succeeds is
 * its PCM file deleted. Each converted segment is queued for upload under the key itemId plus
 * "_audioUrl", whether or not the mark succeeded. Deleting the PCM is what lets
 * CombineDrawNoteAudioService's check action stop waiting, since it polls for leftover PCM files.
 */
package com.selnevio.recordereditor.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.selnevio.audio.AudioConverter;
import com.selnevio.core.xutils.common.util.LogUtil;
import com.selnevio.recordereditor.data.NoteManager;
import com.selnevio.recordereditor.entity.AudioTask;

import java.io.File;
import java.util.List;

public class EncodeDrawNoteAudioService extends IntentService {

    private static final String ACTION_START_ENCODE = "com.selnevio.recordereditor.service.action.start_audio_encoder";

    public EncodeDrawNoteAudioService() {
        super("EncodeIntentService");
    }


    /**
     * itemId is used only to build the upload key.
     */
    public static void startEncode(Context context, String noteId, String itemId) {
        Intent intent = new Intent(context, EncodeDrawNoteAudioService.class);
        intent.setAction(ACTION_START_ENCODE);
        intent.putExtra("noteId", noteId);
        intent.putExtra("itemId", itemId);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            if (ACTION_START_ENCODE.equals(intent.getAction())) {
                String noteId = intent.getStringExtra("noteId");
                String itemId = intent.getStringExtra("itemId");
                encodePendingAudio(noteId, itemId);
            }

        }
    }

    private void encodePendingAudio(String noteId, String itemId) {
        //查询数据库恢复音频文件，将pcm转为wav再转为m4a
        NoteManager noteManager = new NoteManager(EncodeDrawNoteAudioService.this);
        List<AudioTask> list = noteManager.getAudioTasks(noteId);
        if (list != null && list.size() > 0) {
            LogUtil.i("EncodeIntentService", "开始恢复数据", noteId);
            for (AudioTask audioTask : list) {
                // Tasks with any other status are left alone; a failed conversion only logs and
                // moves on to the next task, leaving its PCM file in place.
                if (audioTask.getStatu() == 0) {
                    LogUtil.i("EncodeIntentService", "pcm转为wav，pcm路径为：" + audioTask.getLocalPcmFilePath(), noteId);
                    LogUtil.i("EncodeIntentService", "pcm转为wav，wav路径为：" + audioTask.getLocalFilePath() + ".wav", noteId);
                    if (AudioConverter.convertPcmToWav(audioTask.getLocalPcmFilePath(), audioTask.getLocalFilePath() + ".wav", false, "EncodeIntentService", noteId)) {
                        if (AudioConverter.convertWavToM4a(audioTask.getLocalFilePath() + ".wav", audioTask.getLocalFilePath(), "EncodeIntentService", noteId)) {
                            LogUtil.i("EncodeIntentService", "wav转m4a成功，m4a路径为：" + audioTask.getLocalFilePath(), noteId);
                            if (noteManager.markAudioTaskReady(noteId, audioTask.getAudioId())) {
                                if (audioTask.getLocalPcmFilePath() != null) {
                                    File file = new File(audioTask.getLocalPcmFilePath());
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                            } else {
                                LogUtil.e("EncodeIntentService", "音频任务数据库更新失败", noteId);
                            }
                            noteManager.addUploadTask(noteId, itemId+"_audioUrl", audioTask.getLocalFilePath(), true, false, 0);
                        } else {
                            LogUtil.e("EncodeIntentService", "wav转m4a错误，wav路径为：" + audioTask.getLocalFilePath() + ".wav", noteId);
                        }
                    } else {
                        LogUtil.e("EncodeIntentService", "pcm转为wav失败，pcm路径为：" + audioTask.getLocalPcmFilePath(), noteId);
                    }
                }
            }
            LogUtil.i("EncodeIntentService", "完成恢复数据，唤起合并进程", noteId);
        } else {
            LogUtil.i("EncodeIntentService", "没有带恢复的音频数据，唤起合并进程", noteId);
        }
    }
}
