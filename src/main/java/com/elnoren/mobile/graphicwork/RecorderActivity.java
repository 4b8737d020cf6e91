/*
 * Records microphone audio to a timestamped file with MediaRecorder while the iFlytek
 * SpeechRecognizer turns speech into text in contentView. Recognizer callbacks post messages to
 * uiHandler. The handler shows hints, feeds volume to the HeartBeatShapeView1, appends recognized
 * text and ticks a one-second timer. Recording starts in onCreate and again on a long press of the
 * start button. Releasing that press stops recording and calls finishWithResult, which returns an
 * UploadRecorderInfo with the file path, name and length in seconds, then ends the activity.
 * onDestroy stops the recorder and the view's threads.
 */
package com.elnoren.mobile.graphicwork;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.util.StoragePaths;
import com.fanzhou.document.ChineseWordInfo;
import com.fanzhou.document.SpeechInfo;
import com.fanzhou.document.WordInfo;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主要功能界面。包括长按说话，放开不说话，提示信息 ，语音识别功能实现等
 */
public class RecorderActivity extends BaseActivity {
    private static final String TAG = "RecorderActivity";
    /**
     * Codes for uiHandler messages; volume, speech begin and end, and results all arrive this way
     * from the recognizer listener.
     */
    private static final int MSG_VOLUME = 0;
    private static final int MSG_TIMER = 1;
    public static final int MSG_END_SPEECH = 4;
    public static final int MSG_RESULT_RECEIVED = 5;
    public static final int MSG_BEGIN_SPEECH = 6;
    public static final int MSG_RESULT = 7;

    private Button startButton;
    private Button endButton;
    private TextView timeView;
    private HeartBeatShapeView1 heartBeatView;
    private TextView contentView;
    private TextView tipView;

    protected SpeechInfo speechInfo;
    private boolean pressing = false;
    /**
     * True from startRecognition until end of speech or an error; the "recognizing" hint appears
     * only while it is set.
     */
    private boolean speaking;

    private com.iflytek.cloud.SpeechRecognizer recognizer;
    String timestamp;
    private File audioFile;

    private MediaRecorder recorder;

    /**
     * Counts timer ticks, one per second; durationSeconds copies it on each tick.
     */
    private long startTimeMs = 0;
    private long durationSeconds = 0;

    private InitListener initListener = new InitListener() {

        @Override
        public void onInit(int code) {
        }
    };

    private RecognizerListener recognizerListener = new RecognizerListener() {

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // The volume is boxed as an Integer in msg.obj, which uiHandler unboxes.
            Message msg = uiHandler.obtainMessage(MSG_VOLUME, volume);
            msg.sendToTarget();
        }

        @Override
        public void onBeginOfSpeech() {
            uiHandler.sendEmptyMessage(MSG_BEGIN_SPEECH);
        }

        @Override
        public void onEndOfSpeech() {
            uiHandler.sendEmptyMessage(MSG_END_SPEECH);
            speaking = false;
        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            // For a partial result, MSG_RESULT_RECEIVED is queued before MSG_RESULT, so
            // pendingCount is raised before it is lowered. The final result is handled the
            // same way and then sends MSG_END_SPEECH.
            if (!isLast) {
                uiHandler.sendEmptyMessage(MSG_RESULT_RECEIVED);

                // The parsed object also replaces speechInfo, so the field always holds the latest
                // partial result.
                SpeechInfo result = parseResult(recognizerResult.getResultString());
                speechInfo = result;
                String buffer = "";

                if(result!=null) {
                    // Joins the candidate words of every word slot in order, e.g. slots holding
                    // "你" and "好" give "你好".
                    for (WordInfo info : result.getWords()) {
                        Iterator iterator = info.getChineseWordInfos().iterator();
                        while (iterator.hasNext()) {
                            buffer += ((ChineseWordInfo) iterator.next()).getWord();
                        }
                    }
                }

                Message msg = uiHandler.obtainMessage(MSG_RESULT, buffer);
                msg.sendToTarget();
            } else {
                // Reuses the partial-result path so the final text is appended, and then signals
                // end of speech.
                onResult(recognizerResult, false);
                uiHandler.sendEmptyMessage(MSG_END_SPEECH);

            }

        }

        // Maps the JSON fields sn, ls, bg, end and the ws/cw/w/sc nesting onto SpeechInfo. On a
        // JSONException it returns the object filled so far, not null.
        private SpeechInfo parseResult(final String result) {
            SpeechInfo speechInfo = null;
            try {
                speechInfo = new SpeechInfo();
                JSONObject jsonObject = new JSONObject(result);
                speechInfo.setNumberOfSententce(jsonObject.optInt("sn"));
                speechInfo.setLastSententce(jsonObject.optBoolean("ls"));
                speechInfo.setBegin(jsonObject.optInt("bg"));
                speechInfo.setEnd(jsonObject.optInt("end"));
                JSONArray jsArray = jsonObject.optJSONArray("ws");
                for (int i = 0; i < jsArray.length(); i++) {
                    JSONObject obj = (JSONObject) jsArray.opt(i);
                    WordInfo wordInfo = new WordInfo();
                    wordInfo.setBegin(obj.optInt("bg"));
                    JSONArray cwArray = obj.optJSONArray("cw");
                    for (int j = 0; j < cwArray.length(); j++) {
                        ChineseWordInfo cwInfo = new ChineseWordInfo();
                        JSONObject cwObj = (JSONObject) cwArray.opt(j);
                        cwInfo.setWord(cwObj.optString("w"));
                        cwInfo.setScore(cwObj.optInt("sc"));
                        wordInfo.addChineseWordInfos(cwInfo);
                    }
                    speechInfo.addWords(wordInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return speechInfo;
        }

        @Override
        public void onError(SpeechError error) {
            // An error ends the session the same way as normal end of speech.
            uiHandler.sendEmptyMessage(MSG_END_SPEECH);
            speaking = false;
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }
    };

    private Handler uiHandler = new Handler() {
        // loudCount counts volume reports above 10. pendingCount tracks results announced but not
        // yet shown. hasResult records whether any non-empty text arrived.
        private int loudCount = 0;
        private int pendingCount = 0;
        private boolean hasResult;

        @Override
        public void handleMessage(Message msg) {
            // Read once before the switch, so each case compares or appends against the text as it
            // stood when the message arrived.
            String oldText = contentView.getText().toString();
            switch (msg.what) {
                case MSG_VOLUME:
                    int volume = (Integer) msg.obj;
                    if (volume > 10) {
                        loudCount++;
                    }
                    // The sixth loud report while speaking, with empty content, switches the hint
                    // to "正在识别...".
                    if (loudCount > 5 && speaking && (oldText == null || oldText.equals(""))) {
                        contentView.setHint("正在识别...");
                    }

                    heartBeatView.setLevel(volume);

                    break;
                case MSG_TIMER:
                    // Each tick adds one second; after three ticks durationSeconds is 3.
                    durationSeconds = ++startTimeMs;
                    timeView.setText(TimeFormatter.format(durationSeconds));
                    // Re-posting keeps the timer running until stopRecording clears the handler
                    // queue.
                    scheduleTimer();
                    break;
                case MSG_RESULT:
                    String info = (String) msg.obj;
                    if (info != null && !info.equals("")) {
                        hasResult = true;
                    }
                    contentView.setText(oldText + info);
                    pendingCount--;
                    break;

                case MSG_END_SPEECH:
                    // With no text shown and no result still pending, nothing was recognized, so
                    // the activity finishes at once; the fade below still starts.
                    if (!hasResult && pendingCount == 0) {
                        contentView.setHint("未识别出您的语音。");
                        finishWithResult();
                    }
                    // When the fade ends, the activity finishes only if some text was recognized.
                    heartBeatView.fadeOut(new HeartBeatShapeView1.FadeCallback() {

                        @Override
                        public void onFinished() {
                            String text = contentView.getText().toString();
                            if (text != null && !text.equals("")) {

                                finishWithResult();
                            }
                        }
                    });

                    break;

                case MSG_RESULT_RECEIVED:
                    pendingCount++;
                    break;
                case MSG_BEGIN_SPEECH:
                    // Counters reset only while the content is empty, so a later utterance keeps
                    // appending to the earlier text.
                    if (oldText == null || oldText.equals("")) {
                        hasResult = false;
                        loudCount = 0;
                        contentView.setHint("请开始讲话");
                    }
                    // Restarts the outer-ring animation for the new utterance.
                    heartBeatView.onFinished();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder);
        bindViews();

        // The current time in milliseconds names the file, so each launch writes a new one.
        timestamp = String.valueOf(System.currentTimeMillis());
        audioFile = new File(StoragePaths.baseDir, File.separator
                + "audio_temp" + File.separator + timestamp
                + ".mp3");
        if (!audioFile.getParentFile().exists()) {
            audioFile.getParentFile().mkdirs();
        }
        // Any existing file at that path is removed, so recording starts from an empty file.
        if (audioFile.exists()) {
            audioFile.delete();
        }

        // The recognizer is created once per activity instance.
        if (recognizer == null) {

            SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");

            recognizer = com.iflytek.cloud.SpeechRecognizer.createRecognizer(
                    this, initListener);
        }

        startRecording();

    }

    /**
     * 配置讯飞参数
     */
    public void configureRecognizer() {
        // Clearing params first drops any settings left from an earlier session.
        recognizer.setParameter("params", null);
        // 设置语言
        recognizer.setParameter("language", "zh_cn");
        // 设置语言区域
        recognizer.setParameter("accent", "mandarin");
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        recognizer.setParameter("vad_bos", "4000");
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        recognizer.setParameter("vad_eos", "1000");
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        recognizer.setParameter("asr_ptt", "1");
        // The recognizer's own audio copy goes to the same path that MediaRecorder writes.
        recognizer.setParameter("audio_format", "wav");
        recognizer.setParameter("asr_audio_path",
                audioFile.getAbsolutePath());
    }

    private void startRecognition(final View v) {
        scheduleTimer();
        speaking = true;

        configureRecognizer();
        // startListening is deferred by 100 ms after configuration.
        v.postDelayed(new Runnable() {

            @Override
            public void run() {
                // 开始听写
                recognizer.startListening(recognizerListener);
            }
        }, 100);
    }

    private void bindViews() {
        startButton = (Button) findViewById(R.id.btnStartSpeech);
        endButton = (Button) findViewById(R.id.btnEndSpeech);
        timeView = (TextView) findViewById(R.id.time_count);
        heartBeatView = (HeartBeatShapeView1) findViewById(R.id.myHeartBeatShapeView);
        contentView = (TextView) findViewById(R.id.tvContent);
        tipView = (TextView) findViewById(R.id.tv_down_speak);
        bindListeners();
    }

    private void bindListeners() {
        // Returning true consumes the long click; pressing then lets the touch listener react to
        // the release.
        startButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                pressing = true;
                tipView.setVisibility(View.GONE);
                startRecording();
                scheduleTimer();
                heartBeatView.onFinished();
                return true;

            }
        });

        startButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a release that follows a long press stops and finishes. Returning false
                // leaves normal button handling, which long-click detection needs, intact.
                if (pressing) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        stopRecording();
                        finishWithResult();
                        pressing = false;
                    }
                }
                return false;
            }
        });

        endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecording();
            }
        });


    }

    private void startRecording() {
        timeView.setVisibility(View.VISIBLE);

        // The recorder is reused across starts. reset returns it to the idle state, so the source,
        // format, encoder and output can be set in the order MediaRecorder requires before prepare
        // and start.
        if (recorder == null) {
            recorder = new MediaRecorder();
        }
        try {
            recorder.reset();
            // 设定录音的来源：麦克风
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // 设定录制的声音文件编码的格式
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioChannels(2);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            recorder.setAudioEncodingBitRate(16);
            recorder.setAudioSamplingRate(44100);

            recorder.setOutputFile(audioFile.getAbsolutePath());
            // 准备、开始
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
        }
    }

    public void scheduleTimer() {
        // One tick per second; each MSG_TIMER schedules the next.
        uiHandler.sendEmptyMessageDelayed(MSG_TIMER, 1000);
    }

    private void stopRecording() {
        // The null check makes repeated calls harmless, e.g. a release followed by onDestroy.
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
            heartBeatView.fadeOut(new HeartBeatShapeView1.FadeCallback() {

                @Override
                public void onFinished() {
                }
            });
            // Passing null removes every queued message, including the next timer tick and any
            // recognizer messages not yet handled.
            uiHandler.removeCallbacksAndMessages(null);

        }

    }

    /**
     * The info goes into a Bundle under "recorder", which is put in the result Intent under "args"
     * with RESULT_OK before the activity ends.
     */
    private void finishWithResult() {
        UploadRecorderInfo info = new UploadRecorderInfo();
        info.setAudioPath(audioFile.getAbsolutePath());
        info.setAudioName(audioFile.getName());
        info.setAudioLegth(durationSeconds);

        Intent data = new Intent();
        Bundle args = new Bundle();
        args.putSerializable("recorder", info);
        data.putExtra("args", args);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The recorder is released before the view's worker loops are told to stop.
        stopRecording();
        heartBeatView.stop();

        super.onDestroy();
    }

}
