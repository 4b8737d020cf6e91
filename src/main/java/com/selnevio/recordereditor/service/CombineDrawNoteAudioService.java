/*
 * Runs as a queued background service that joins a note's recorded audio segments into one MPEG-4
 * file, and separately waits for pending segment work to drain before starting an upload. A
 * combine request first secures the note's base audio (converting a local WAV to m4a, using a
 * local m4a as it is, or downloading the remote copy), puts it at the front of the segment list
 * and stores that list through NoteManager. combineAudio then reads the list back from NoteManager
 * and muxes each file in order. After muxing, the stored file list and audio task are cleared, and
 * either an upload starts or a finished broadcast goes out; failures are reported as ACTION_ERROR
 * broadcasts.
 */
package com.selnevio.recordereditor.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.selnevio.audio.AudioConverter;
import com.selnevio.audio.AudioRecorder;
import com.selnevio.core.xutils.x;
import com.selnevio.core.xutils.common.Callback;
import com.selnevio.core.xutils.common.util.LogUtil;
import com.selnevio.core.xutils.http.RequestParams;
import com.selnevio.recordereditor.data.NoteManager;
import com.selnevio.recordereditor.activity.RecorderEditorActivity;
import com.selnevio.recordereditor.broadcast.RecordBroadCastReceiver;
import com.selnevio.recordereditor.entity.AudioTask;
import com.selnevio.recordereditor.entity.AudioTaskItem;
import com.selnevio.files.AppStorage;
import com.selnevio.utils.ErrorReporter;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CombineDrawNoteAudioService extends IntentService {

    /**
     * These are the two actions onHandleIntent handles; the extras below carry the combine
     * request's arguments, and the check action uses only EXTRA_NOTE_ID.
     */
    private static final String ACTION_COMBINE_AUDIO = "com.selnevio.recordereditor.service.combine.drawnote.audio";
    private static final String ACTION_CHECK_AUDIO = "com.selnevio.recordereditor.service.combine.drawnote.checkaudio";
    private static final String EXTRA_AUDIO_PATH = "com.selnevio.recordereditor.service.extra.audio_path";
    private static final String EXTRA_REMOTE_AUDIO = "com.selnevio.recordereditor.service.extra.remote.audio";
    private static final String EXTRA_LOCAL_AUDIO = "com.selnevio.recordereditor.service.extra.local.audio";
    private static final String EXTRA_NOTE_ID = "com.selnevio.recordereditor.service.extra.note_id";
    private static final String EXTRA_TASK_ID = "com.selnevio.recordereditor.service.extra.task_id";
    private static final String EXTRA_OUT_URL = "com.selnevio.recordereditor.service.extra.out.url";
    private static final String EXTRA_FINISH_FLAG = "com.selnevio.recordereditor.service.extra.out.finish_flag";
    private AudioRecorder recorder;
    /**
     * Set only in onSuccess, then read and cleared in onFinished().
     */
    private boolean downloadSuccess;
    private long totalFileSize = 0;//分割的所有音频文件加起来的总大小

    public CombineDrawNoteAudioService() {
        super("CombineDrawNoteAudioService");
    }

    /**
     * Starts this service to combine the given audio files. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startCombine(Context context, ArrayList<String> list, String remoteAudio, String localAudio, String out, String noteId, String taskId, boolean finishFlag) {
        Intent intent = new Intent(context, CombineDrawNoteAudioService.class);
        intent.setAction(ACTION_COMBINE_AUDIO);
        // The list holds the segment paths; onHandleIntent prepends the base audio to it, so the
        // base audio comes first in the merged result.
        intent.putStringArrayListExtra(EXTRA_AUDIO_PATH, list);
        intent.putExtra(EXTRA_REMOTE_AUDIO, remoteAudio);
        intent.putExtra(EXTRA_LOCAL_AUDIO, localAudio);
        intent.putExtra(EXTRA_OUT_URL, out);
        intent.putExtra(EXTRA_NOTE_ID, noteId);
        intent.putExtra(EXTRA_TASK_ID, taskId);
        // finishFlag decides what combineAudio does at the end: true starts the upload, false
        // sends ACTION_COMBINE_FINISHED.
        intent.putExtra(EXTRA_FINISH_FLAG, finishFlag);
        context.startService(intent);
    }

    /**
     * Queues a check that waits, on its own thread, until the note has no stored audio files and
     * no leftover PCM files, then clears the audio task and starts the upload.
     */
    public static void startCheck(Context context, String noteId) {
        Intent intent = new Intent(context, CombineDrawNoteAudioService.class);
        intent.setAction(ACTION_CHECK_AUDIO);
        intent.putExtra(EXTRA_NOTE_ID, noteId);
        context.startService(intent);
    }

    /**
     * Intents are handled one at a time on the IntentService worker thread; API 18 is required
     * because combineAudio uses MediaMuxer.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_COMBINE_AUDIO.equals(action)) {
                final ArrayList<String> audioPath = intent.getStringArrayListExtra(EXTRA_AUDIO_PATH);
                final String noteId = intent.getStringExtra(EXTRA_NOTE_ID);
                String remotePath = intent.getStringExtra(EXTRA_REMOTE_AUDIO);
                final String localPath = intent.getStringExtra(EXTRA_LOCAL_AUDIO);
                final String out = intent.getStringExtra(EXTRA_OUT_URL);
                final String taskId = intent.getStringExtra(EXTRA_TASK_ID);
                final boolean finishFlag = intent.getBooleanExtra(EXTRA_FINISH_FLAG, false);
                LogUtil.i("CombineAudioService", "准备合并音频文件", noteId);
                // A non-empty local path takes precedence over the remote one; when both are
                // empty, nothing is combined and no broadcast is sent.
                if (!TextUtils.isEmpty(localPath)) {
                    File file = new File(localPath);
                    if (file.exists()) {
                        LogUtil.i("CombineAudioService", "本地文件路径为：" + localPath, noteId);
                        //判断下是否有wav文件，如果有，就转m4a
                        if (file.getName().toLowerCase().endsWith(".wav")) {
                            LogUtil.i("CombineAudioService", "检测到本地文件为wav文件，将wav转为m4a", noteId);
                            //如果本地已经存在音频文件了，那么将wav转换为m4a
                            if (AudioConverter.convertWavToM4a(localPath, localPath + ".m4a", "CombineAudioService", noteId)) {
                                audioPath.add(0, localPath + ".m4a");
                                NoteManager noteManager = new NoteManager(this);
                                // Saving must come before combining because combineAudio reads the
                                // segment list back from NoteManager rather than using audioPath.
                                noteManager.saveAudioFiles(audioPath, noteId);
                                combineAudio(out, noteId, taskId, finishFlag);
                            } else {
                                LogUtil.e("CombineAudioService", "wav转m4a错误！", noteId);
                            }
                        } else {
                            LogUtil.i("CombineAudioService", "检测到本地文为m4a，且存在，直接开始合并", noteId);
                            audioPath.add(0, localPath);
                            NoteManager noteManager = new NoteManager(this);
                            noteManager.saveAudioFiles(audioPath, noteId);
                            combineAudio(out, noteId, taskId, finishFlag);
                        }
                    } else {
                        LogUtil.w("CombineAudioService", "本地文件不存在，路径为：" + localPath, noteId);
                        //没有本地音频文件的话下载音频文件
                        LogUtil.w("CombineAudioService", "开始尝试下载文件", noteId);
                        // The download goes to the very local path that was found missing.
                        downloadAudio(remotePath, localPath, audioPath, out, noteId, taskId, finishFlag);
                    }
                } else if (!TextUtils.isEmpty(remotePath)) {
                    LogUtil.w("CombineAudioService", "开始尝试下载文件", noteId);
                    LogUtil.w("CombineAudioService", "下载地址为", remotePath);
                    //没有本地音频文件的话下载音频文件
                    String path = AppStorage.makeFilePath(noteId + new SimpleDateFormat("yyyyMMddhhmm").format(new Date()) + (Math.random() * 100000), ".m4a");
                    downloadAudio(remotePath, path, audioPath, out, noteId, taskId, finishFlag);
                }

            } else if (ACTION_CHECK_AUDIO.equals(action)) {
                final String noteId = intent.getStringExtra(EXTRA_NOTE_ID);
                // The polling runs on a new thread, so onHandleIntent returns at once and later
                // queued intents are not blocked behind the wait.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<AudioTaskItem> list;
                        while (true) {
                            list = new NoteManager(CombineDrawNoteAudioService.this).getAudioFiles(noteId);
                            // Because && binds tighter than ||, the loop keeps sleeping 2 seconds
                            // at a time while the note has any stored audio file or any task's PCM
                            // file still exists, and breaks only when both are gone.
                            if (list != null && list.size() > 0 || encoding(noteId)) {
                                try {
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                break;
                            }
                        }
                        //记得删除掉数据库中的信息
                        new NoteManager(CombineDrawNoteAudioService.this).deleteAudioTask(noteId);
                        UploadService.startUpload(CombineDrawNoteAudioService.this, noteId);
                    }
                }).start();
            }
        }
    }

    /**
     * Whether a segment of the note is still being encoded: the encode removes its PCM once its m4a
     * is made.
     */
    private boolean encoding(String noteId) {
        List<AudioTask> tasks = new NoteManager(this).getAudioTasks(noteId);
        // A null task list counts as nothing being encoded.
        for (int i = 0; tasks != null && i < tasks.size(); i++) {
            if (new File(tasks.get(i).getLocalPcmFilePath()).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fetches remotePath into path with auto-rename off, so the file lands at exactly path, which
     * is the name later prepended to audioPath.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void downloadAudio(String remotePath, final String path, final ArrayList<String> audioPath, final String out, final String noteId, final String taskId, final boolean finishFlag) {
        LogUtil.i("CombineAudioService", "开始下载文件，下载路径为：" + remotePath, noteId);
        RequestParams request = new RequestParams(remotePath);
        request.setSaveFilePath(path);
        request.addHeader("User-Agent", "ElnoRenStudy");
        request.setAutoRename(false);
        // onSuccess only raises the flag. Saving and combining happen in onFinished(), which acts only if
        // the flag is set.
        x.http().get(request, new Callback.ProgressCallback() {
            @Override
            public void onSuccess(Object result) {
                // The downloaded File itself is not used; only the flag is raised.
                onFileDownloaded((File) result);
            }

            public void onFileDownloaded(File result) {
                downloadSuccess = true;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed download is reported as an ACTION_ERROR broadcast carrying error code
                // "1005" and the note id, and is also sent to ErrorReporter.
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(CombineDrawNoteAudioService.this);
                Intent intent = new Intent();
                intent.setAction(RecordBroadCastReceiver.ACTION_ERROR);
                intent.putExtra("errorCode", "1005");
                intent.putExtra("noteId", noteId);
                localBroadcastManager.sendBroadcast(intent);
                ErrorReporter.getInstance().report(CombineDrawNoteAudioService.this, RecorderEditorActivity.requestCodeAlt);
                LogUtil.e("CombineAudioService", "下载文件错误！", noteId);
            }

            @Override
            public void onCancelled(Callback.CancelledException ex) {

            }

            @Override
            public void onFinished() {
                if (downloadSuccess) {
                    // The flag is cleared before combining, so a later download handled by this
                    // same service instance starts from false.
                    downloadSuccess = false;
                    LogUtil.i("CombineAudioService", "下载文件成功！", noteId);
                    //下载完之后将本地文件添加进入合并文件名单，并且更新数据库
                    audioPath.add(0, path);
                    NoteManager noteManager = new NoteManager(CombineDrawNoteAudioService.this);
                    noteManager.saveAudioFiles(audioPath, noteId);
                    // Here the combine runs from the download callback rather than directly from
                    // onHandleIntent.
                    combineAudio(out, noteId, taskId, finishFlag);
                } else {
                    LogUtil.e("CombineAudioService", "下载文件失败！", noteId);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }
        });
    }

    /**
     * Adds the byte length of each listed segment that exists on disk to totalFileSize; a null or
     * empty list, or a missing file, adds nothing. For example, segments of 100 and 200 bytes plus
     * one missing segment add 300.
     */
    private void accumulateFileSize(List<AudioTaskItem> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                File file = new File(list.get(i).getLocalFilePath());
                if (file.exists()) {
                    this.totalFileSize += file.length();
                }
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void combineAudio(String out, String noteId, String taskId, boolean finishFlag) {
        LogUtil.i("CombineAudioService", "开始合并音频文件", noteId);
        LogUtil.i("CombineAudioService", "合并后文件为：" + out, noteId);
        MediaMuxer mediaMuxer = null;
        NoteManager noteManager = new NoteManager(this);
        try {
            mediaMuxer = new MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            List<AudioTaskItem> fgs = noteManager.getAudioFiles(noteId);
            // track means the muxer has started, and format means the audio track has been added.
            // sawEOS is set when any file's format read or muxer start fails; at the end it causes
            // the segment files merged so far to be deleted.
            boolean track = false;
            boolean format = false;
            boolean sawEOS = false;
            List<String> deletePath = new ArrayList<>();
            if (fgs != null && fgs.size() > 0) {
                accumulateFileSize(fgs);
                for (int x = 0; x < fgs.size(); x++) {
                    AudioTaskItem fg = fgs.get(x);
                    String path = fg.getLocalFilePath();
                    // A new extractor is created for each file and released on every path below.
                    MediaExtractor mediaExtractor = new MediaExtractor();
                    LogUtil.i("CombineAudioService", "第" + x + "个文件合并，总共" + fgs.size() + "个，当前合并路径文件为：" + path, noteId);
                    File file = new File(path);
                    if (file.exists()) {
                        mediaExtractor.setDataSource(path);
                        int audioTrackIndex = 0;
                        try {
                            // Only the first track of each file whose MIME starts with "audio/" is
                            // selected.
                            for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
                                MediaFormat mediaFormat = mediaExtractor.getTrackFormat(i);
                                String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
                                if (mime.startsWith("audio/")) {
                                    mediaExtractor.selectTrack(i);
                                    //音轨只添加一次，后续文件写入同一音轨
                                    if (!format) {
                                        // Later files keep the initial value 0 here, which is also
                                        // the index of the first track added to a fresh muxer.
                                        audioTrackIndex = mediaMuxer.addTrack(mediaFormat);
                                        format = true;
                                    }
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            LogUtil.e("CombineAudioService", "合并音频文件时，读取音频格式错误！", noteId);
                            LogUtil.e("CombineAudioService", e.toString(), noteId);
                            LogUtil.e("CombineAudioService", "第" + x + "个文件合并失败，总共" + fgs.size() + "个", noteId);
                            mediaExtractor.release();
                            // A file whose format cannot be read is skipped, and sawEOS makes the
                            // segments that did merge get deleted at the end.
                            sawEOS = true;
                            continue;
                        }
                        try {
                            // MediaMuxer.start may be called only once per muxer and only after
                            // addTrack, so it runs for the first file that gets this far.
                            if (!track) {
                                mediaMuxer.start();
                            }
                            track = true;
                        } catch (Exception e) {
                            mediaExtractor.release();
                            mediaMuxer.release();
                            // If start fails, a new muxer is created on the same out path and
                            // format is cleared, so the next readable file adds its track and
                            // tries start again; track stays false.
                            mediaMuxer = new MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                            format = false;
                            LogUtil.e("CombineAudioService", "合并音频文件时，读取音频数据错误！", noteId);
                            LogUtil.e("CombineAudioService", e.toString(), noteId);
                            LogUtil.e("CombineAudioService", "第" + x + "个文件合并失败，总共" + fgs.size() + "个", noteId);
                            sawEOS = true;
                            continue;
                        }
                        ByteBuffer buffer = ByteBuffer.allocate(1024000);
                        long presentationTimeUs = 0;
                        while (true) {
                            int sampleSize = mediaExtractor.readSampleData(buffer, 0);
                            if (sampleSize >= 0) {
                                long presentationTimeUs1 = mediaExtractor.getSampleTime();
                                bufferInfo.size = sampleSize;
                                bufferInfo.offset = 0;
                                bufferInfo.flags = mediaExtractor.getSampleFlags();
                                // Output time advances by the gap between this file's consecutive
                                // sample times, and because bufferInfo is shared it keeps running
                                // across files. Samples at 0, 23220 and 46440 µs in the first file
                                // give 0, 23220 and 46440. A second file starting at 0 adds 0 for
                                // its first sample, so that sample also gets 46440, and its next
                                // sample at 23220 gets 69660.
                                bufferInfo.presentationTimeUs += presentationTimeUs1 - presentationTimeUs;
                                presentationTimeUs = presentationTimeUs1;
                                mediaMuxer.writeSampleData(audioTrackIndex, buffer, bufferInfo);
                                mediaExtractor.advance();
                            } else {
                                break;
                            }
                        }
                        mediaExtractor.release();
                        // Records status 1 for this segment and queues its path; the path is
                        // deleted only if some file failed.
                        noteManager.updateAudioStatu(fg.getAudioId(), 1);
                        deletePath.add(fg.getLocalFilePath());
                        long fileSize = file.length();
                        LogUtil.i("CombineAudioService", "第" + x + "个文件合并成功，总共" + fgs.size() + "个", noteId);
                    } else {
                        // A segment missing on disk is skipped without setting sawEOS.
                        mediaExtractor.release();
                        LogUtil.w("CombineAudioService", "第" + x + "个文件不存在", noteId);
                    }
                }

            }
            // stop() runs only if start() succeeded; release() runs either way.
            if (track) {
                mediaMuxer.stop();
            }
            mediaMuxer.release();
            if (sawEOS) {
                //有文件合并失败时删除已合并的分段文件
                AudioConverter.deleteFiles(deletePath);
            }
            // The stored file list and audio task are cleared whenever no IOException occurred,
            // even if some segments were skipped.
            noteManager.deleteAudioFiles(noteId);
            //记得删除掉数据库中的信息
            noteManager.deleteAudioTask(noteId);
            LogUtil.i("CombineAudioService", "合并音频结束！", noteId);
            // When finishFlag is true the upload starts here; otherwise ACTION_COMBINE_FINISHED
            // carries noteId and taskId to the local receiver.
            if (finishFlag) {
                UploadService.startUpload(this, noteId);
            } else {
                // 发送合并音频广播,代表音频文件已经合并完成
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
                Intent intent = new Intent();
                intent.setAction(RecordBroadCastReceiver.ACTION_COMBINE_FINISHED);
                intent.putExtra("noteId", noteId);
                intent.putExtra("taskId", taskId);
                localBroadcastManager.sendBroadcast(intent);
            }
            LogUtil.e("CombineAudioService", "下载文件错误！", noteId);
        } catch (IOException e) {
            // On this error path the muxer is released and only the stored file list is cleared,
            // leaving the audio task in place; then ACTION_ERROR is broadcast with error code
            // "1003".
            e.printStackTrace();
            if (mediaMuxer != null) {
                mediaMuxer.release();
            }
            //合并出错时删除掉数据库中要合并的音频文件信息
            noteManager.deleteAudioFiles(noteId);
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(CombineDrawNoteAudioService.this);
            Intent intent = new Intent();
            intent.setAction(RecordBroadCastReceiver.ACTION_ERROR);
            intent.putExtra("errorCode", "1003");
            intent.putExtra("noteId", noteId);
            localBroadcastManager.sendBroadcast(intent);
            ErrorReporter.getInstance().report(CombineDrawNoteAudioService.this, RecorderEditorActivity.requestCodeAlt);
            LogUtil.e("CombineAudioService", "合并音频错误！", noteId);
            LogUtil.e("CombineAudioService", e.toString(), noteId);
        } finally {
            ErrorReporter.getInstance().report(CombineDrawNoteAudioService.this, RecorderEditorActivity.requestCodeAlt);
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops and drops the recorder if one is held.
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }
    }
}
