/*
 * Implements both the voice-note player and the note editor over one NoteModel, with NoteManager
 * doing the storage and server work. For the player, a loaded note's JSON content is split into
 * the model's items and a parallel list of start times. Player progress then drives
 * updatePlayTime, which marks the current item and scrolls to it. For the editor, the note is
 * pushed into a web page with callJs, and the page's replies come back through handleJsMessage,
 * where a getContent reply completes a save started by saveNote. Views can be dropped by detach or
 * destroy, so most callbacks check for a null view first.
 */
package com.selnevio.recordereditor.activity.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.files.AppStorage;
import com.selnevio.recorder.RecordCallback;
import com.selnevio.recordereditor.activity.model.NoteModel;
import com.selnevio.recordereditor.activity.view.INewNoteView;
import com.selnevio.recordereditor.activity.view.INoteDetailView;
import com.selnevio.recordereditor.activity.view.NoteView;
import com.selnevio.recordereditor.callback.PlayerListener;
import com.selnevio.recordereditor.callback.ResponseCallback;
import com.selnevio.recordereditor.data.NoteManager;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.entity.PreviewItem;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.selnevio.recordereditor.service.RecorderService;
import com.selnevio.utils.TimeFormatter;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The player's and the editor's work. A note's content is JSON: title, recordFileUrl and its items
 * ("datas": id, fileType, fileContent, fileName, objectId, time in ms). The editor page is driven
 * by "javascript:jsBridge.method(args)" and answers through messages whose "type" names the
 * command they answer, with its "data".
 */
public class NotePresenterImpl implements NotePresenter {
    /**
     * The player view: set only by the first constructor and nulled by detach.
     */
    private NoteView noteView;
    /**
     * The editor view: set by the second constructor or by attachActivity, and nulled by destroy.
     */
    private INewNoteView editorView;
    private final NoteModel model;
    /**
     * Start time in ms of each item, index for index with model.getItems(); readItems rebuilds
     * both lists together.
     */
    private final List<Long> itemTimes = new ArrayList<>();
    private final ArrayList<String> mergeData = new ArrayList<>();
    /**
     * Main-thread handler that runs the recording clock.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The last context given to a load or to init; save and uploadObject build their NoteManager
     * from it, so one of those calls must come first.
     */
    private Context context;
    private String recordFilePath;
    /**
     * Index of the highlighted item, or -1 when playback is still before every item's time.
     */
    private int playingPosition = -1;
    private boolean resumeAfterComment;
    /**
     * When true, a change of playing item also scrolls the list to that item.
     */
    private boolean syncScroll = true;
    /**
     * Set by saveNote and cleared when the page's getContent reply arrives; a getContent reply
     * that comes while this is false is ignored.
     */
    private boolean saving;
    /**
     * The self-reposting clock task; null before any recording starts and after stopRecording.
     */
    private Runnable recordTick;
    private long recordStart;
    /**
     * The camera output file from the last takePicture, read again when the camera result comes
     * back.
     */
    private File photoFile;

    public NotePresenterImpl(NoteView view, NoteModel model) {
        this.noteView = view;
        this.model = model;
    }

    public NotePresenterImpl(INewNoteView view, NoteModel model) {
        this.editorView = view;
        this.model = model;
    }

    @Override
    public NoteModel getModel() {
        return model;
    }

    @Override
    public void loadNote(Context context, String noteId, boolean local, String noteType) {
        // The context is kept for later storage calls; the map tells NoteManager which note to
        // fetch and where to look.
        this.context = context;
        noteView.showLoading();
        Map<String, Object> info = new HashMap<>();
        info.put("noteId", noteId);
        info.put("noteType", noteType);
        info.put("local", local);
        new NoteManager(context).getNoteDetail(info, noteCallback());
    }

    @Override
    public void loadClassNote(Context context, String classId, String personId) {
        this.context = context;
        noteView.showLoading();
        Map<String, Object> info = new HashMap<>();
        info.put("classId", classId);
        info.put("userId", personId);
        new NoteManager(context).getClassNote(info, noteCallback());
    }

    /**
     * Shared by both player loads: on success the note goes into the model and is split into items
     * before the view hears of it, so the view can call getNoteItems at once.
     */
    private ResponseCallback<NoteInfo> noteCallback() {
        return new ResponseCallback<NoteInfo>() {
            @Override
            public void onSuccess(NoteInfo result) {
                // The view may have been detached while the request was running.
                if (noteView == null) {
                    return;
                }
                noteView.hideLoading();
                // A null result is passed on without touching the model, so the earlier items stay
                // in place.
                if (result == null) {
                    noteView.onNoteLoaded(null);
                    return;
                }
                model.setNote(result);
                readItems(result);
                noteView.onNoteLoaded(result);
            }

            @Override
            public void onFailure(String message) {
                if (noteView != null) {
                    noteView.hideLoading();
                    noteView.onNoteLoadFailed(message);
                }
            }
        };
    }

    /**
     * The lists are always cleared first, so a reload never duplicates items; with empty content
     * they stay empty.
     */
    private void readItems(NoteInfo note) {
        model.getItems().clear();
        itemTimes.clear();
        if (TextUtils.isEmpty(note.getContent())) {
            return;
        }
        JSONObject content = JSON.parseObject(note.getContent());
        recordFilePath = content.getString("recordFileUrl");
        JSONArray datas = content.getJSONArray("datas");
        // A missing datas array gives no items. Example: datas [{time:0},{time:4500}] gives two
        // items with times 0 and 4500; a missing time reads as 0.
        for (int i = 0; datas != null && i < datas.size(); i++) {
            JSONObject o = datas.getJSONObject(i);
            VoiceNoteItem item = new VoiceNoteItem();
            item.setId(o.getString("id"));
            // fileType arrives as a number and PreviewItem turns it into the item's type.
            item.setFileType(PreviewItem.translateTypes(o.getIntValue("fileType")));
            item.setFileContent(o.getString("fileContent"));
            item.setFileName(o.getString("fileName"));
            item.setResId(o.getString("objectId"));
            model.getItems().add(item);
            itemTimes.add(o.getLongValue("time"));
        }
    }

    @Override
    public void initPlayer(WeakReference<Activity> activity, NoteInfo noteInfo, boolean hasError) {
        // Items are rebuilt from the given note so the time list matches what the player will
        // play.
        readItems(noteInfo);
        // The listener forwards player events to the view, and each progress tick also moves the
        // highlight through updatePlayTime.
        model.getPlayer().setListener(new PlayerListener() {
            @Override
            public void onPrepared(String duration) {
                if (noteView != null) {
                    noteView.onPlayerLoaded(duration);
                }
            }

            @Override
            public void onProgress(long position, String time, int percent) {
                if (noteView != null) {
                    noteView.onPlayTimeChanged(position, time, percent);
                    updatePlayTime(position);
                }
            }

            @Override
            public void onComplete() {
                if (noteView != null) {
                    noteView.onPlayerStopped();
                }
            }

            @Override
            public void onError() {
                if (noteView != null) {
                    noteView.onInitError();
                }
            }
        });
        // recordFilePath was just read from the note's recordFileUrl.
        model.getPlayer().load(recordFilePath);
        noteView.onPlayerStateChanged(true, null, null);
    }

    @Override
    public void loadNoteItems(WeakReference<Activity> activity, boolean hasError) {
        // With no note in the model the items stay as they were, but the view is still told they
        // are merged.
        if (model.getNote() != null) {
            readItems(model.getNote());
        }
        if (noteView != null) {
            noteView.onItemsMerged();
        }
    }

    @Override
    public List<VoiceNoteItem> getNoteItems() {
        return model.getItems();
    }

    @Override
    public void deleteNote(Context context, final String noteId) {
        new NoteManager(context).removeNote(noteId, new ResponseCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                if (noteView != null) {
                    noteView.onDeleteResult(true, noteId);
                }
            }

            @Override
            public void onFailure(String message) {
                if (noteView != null) {
                    noteView.onDeleteResult(false, noteId);
                }
            }
        });
    }

    @Override
    public void discardNote(WeakReference<Context> context, String noteId) {
        // The reference may already be cleared, and then nothing is removed.
        Context c = context.get();
        if (c != null) {
            // Unlike deleteNote above, no result is reported back.
            new NoteManager(c).deleteNote(noteId);
        }
    }

    @Override
    public void shareNote(Activity activity, String noteId, String title, String shareType, String personId, String userName,
                          SHARE_MEDIA platform, String url, String tip, String noteType) {
        // Reuses the reader's share, with the share type going in as the link's description; only
        // errors are shown, as a short toast.
        NoteDetailPresenter.share(activity, title, shareType, platform, url, new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA media) {
            }

            @Override
            public void onResult(SHARE_MEDIA media) {
            }

            @Override
            public void onError(SHARE_MEDIA media, Throwable throwable) {
                android.widget.Toast.makeText(activity, throwable.getMessage(), android.widget.Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA media) {
            }
        });
    }

    @Override
    public String getRecordFilePath() {
        return recordFilePath;
    }

    @Override
    public ArrayList<String> getMergeData() {
        return mergeData;
    }

    @Override
    public int getPlayingPosition() {
        return playingPosition;
    }

    @Override
    public boolean isResumeAfterComment() {
        return resumeAfterComment;
    }

    @Override
    public void setResumeAfterComment(boolean resume) {
        resumeAfterComment = resume;
    }

    @Override
    public boolean isSyncScroll() {
        return syncScroll;
    }

    @Override
    public void setSyncScroll(boolean sync) {
        syncScroll = sync;
    }

    @Override
    public void scrollToPage(WeakReference<Activity> activity, int position) {
        if (noteView != null) {
            noteView.scrollToPosition(position);
        }
    }

    @Override
    public void seekToItem(int position, boolean unnecessary) {
        // Positions out of range are ignored. The player jumps to the item's start time, and the
        // highlight moves at once instead of waiting for the next progress tick.
        if (position >= 0 && position < itemTimes.size()) {
            model.getPlayer().setPosition(itemTimes.get(position));
            updatePlayTime(itemTimes.get(position));
        }
    }

    /**
     * The item being played is the last one whose time has come.
     */
    @Override
    public void updatePlayTime(long progress) {
        // Example: times [0, 5000, 12000] with progress 7000 give 1, and progress 12000 gives 2.
        // The loop scans every item, so if times are unsorted the highest index already passed
        // wins; before the first time the result stays -1.
        int position = -1;
        for (int i = 0; i < itemTimes.size(); i++) {
            if (itemTimes.get(i) <= progress) {
                position = i;
            }
        }
        // An unchanged position means no redraw or scroll, which matters because this runs on
        // every progress tick.
        if (position == playingPosition) {
            return;
        }
        // The old highlight is cleared first; the bounds check covers -1 and a list that shrank on
        // reload.
        if (playingPosition >= 0 && playingPosition < model.getItems().size()) {
            model.getItems().get(playingPosition).setPlaying(false);
            noteView.refreshItem(playingPosition);
        }
        playingPosition = position;
        // A position of -1 leaves no item highlighted.
        if (position >= 0) {
            model.getItems().get(position).setPlaying(true);
            noteView.refreshItem(position);
            if (syncScroll) {
                noteView.scrollToPosition(position);
            }
        }
    }

    @Override
    public void release(WeakReference<Activity> activity) {
        // The listener is dropped before release so that no late event reaches the view.
        model.getPlayer().setListener(null);
        model.getPlayer().release();
    }

    @Override
    public void detach(WeakReference<Activity> activity) {
        // Callbacks still in flight check for this null and stop.
        noteView = null;
    }

    @Override
    public void attachActivity(INewNoteView view) {
        editorView = view;
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }

    /**
     * Gives the page the note of the intent ("noteInfo", or "noteId" local or from the server), or a
     * new one.
     */
    @Override
    public void loadNote(Context context, Intent intent) {
        // A parcelled note takes precedence over an id; with neither, a new note gets a random id
        // and the view's current type.
        this.context = context;
        NoteInfo given = intent.getParcelableExtra("noteInfo");
        if (given != null) {
            model.setNote(given);
            editorView.setTitle(given.getTitle(), given.getNoteType());
            pushNote(given);
            return;
        }
        String noteId = intent.getStringExtra("noteId");
        if (TextUtils.isEmpty(noteId)) {
            NoteInfo note = new NoteInfo();
            // Because no stored note has this id yet, the first save takes the insert path.
            note.setNoteId("note_" + UUID.randomUUID());
            note.setNoteType(editorView.getNoteType());
            model.setNote(note);
            pushNote(note);
            return;
        }
        Map<String, Object> info = new HashMap<>();
        info.put("noteId", noteId);
        info.put("noteType", intent.getStringExtra("noteType"));
        info.put("local", intent.getBooleanExtra("local", false));
        // Only success is handled, and the result is pushed only if the editor is still attached.
        new NoteManager(context).getNoteDetail(info, new ResponseCallback<NoteInfo>() {
            @Override
            public void onSuccess(NoteInfo result) {
                if (result == null) {
                    return;
                }
                model.setNote(result);
                if (editorView != null) {
                    editorView.setTitle(result.getTitle(), result.getNoteType());
                    pushNote(result);
                }
            }
        });
    }

    /**
     * The page's loadNote receives one object holding the id, the title and the raw content.
     */
    private void pushNote(NoteInfo note) {
        JSONObject data = new JSONObject();
        data.put("noteId", note.getNoteId());
        data.put("title", note.getTitle());
        data.put("content", note.getContent());
        JSONArray params = new JSONArray();
        params.add(data);
        callJs("loadNote", params);
    }

    @Override
    public void callJs(String method, JSONArray params) {
        // Example: method loadNote with one object {"noteId":"n1"} gives
        // javascript:jsBridge.loadNote({"noteId":"n1"}), and null params give an empty call such
        // as jsBridge.getContent(). Each argument is JSON-encoded, so strings arrive quoted.
        StringBuilder js = new StringBuilder("javascript:jsBridge.").append(method).append('(');
        for (int i = 0; params != null && i < params.size(); i++) {
            js.append(i > 0 ? "," : "").append(JSON.toJSONString(params.get(i)));
        }
        // With no editor attached, the built script is dropped.
        if (editorView != null) {
            editorView.runJavascript(js.append(')').toString());
        }
    }

    @Override
    public void handleJsMessage(Context context, String name, String json) {
        // A null parse result or a detached editor ends handling; types not listed below have no
        // effect.
        JSONObject message = JSON.parseObject(json);
        if (message == null || editorView == null) {
            return;
        }
        String type = message.getString("type");
        if ("getFormat".equals(type)) {
            editorView.updateFormat(message.getJSONObject("data"));
        } else if ("selectionChange".equals(type)) {
            JSONObject data = message.getJSONObject("data");
            editorView.onSelectionChanged(data.getJSONObject("anchor"), data.getJSONObject("focus"));
        } else if ("getRange".equals(type)) {
            editorView.updateRange(message.getJSONObject("data"));
        } else if ("getContent".equals(type) && saving) {
            // Cleared before saving so that a repeated getContent reply cannot save twice.
            saving = false;
            save(message.getJSONObject("data"));
        }
    }

    /**
     * The stored content is the page's whole reply as JSON, and title and abstracttext are also
     * copied into their own fields.
     */
    private void save(JSONObject data) {
        NoteInfo note = model.getNote();
        note.setTitle(data.getString("title"));
        note.setAbstractText(data.getString("abstracttext"));
        note.setContent(data.toJSONString());
        NoteManager noteManager = new NoteManager(context);
        // If no stored note has this id the note is inserted, otherwise it is updated.
        if (noteManager.getNoteById(note.getNoteId()) == null) {
            noteManager.saveNote(note);
        } else {
            noteManager.updateNote(note);
        }
        // The editor closes with the note's id as its result.
        editorView.onFinishWithResult(true, new Intent().putExtra("noteId", note.getNoteId()));
    }

    @Override
    public void saveNote() {
        // The flag must be set before asking, because the reply is handled in handleJsMessage.
        saving = true;
        callJs("getContent", null);
    }

    @Override
    public void toggleSourcePan(View v) {
        editorView.onToggleView(v, INoteDetailView.DrawType.TOGGLE_SOURCE_PAN);
    }

    @Override
    public void toggleFontSetting(View v) {
        editorView.onToggleView(v, INoteDetailView.DrawType.TOGGLE_FONT_SETTING);
    }

    @Override
    public void pickImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // 3111 is the gallery's request code; handleImageResult treats any code other than 4222 as
        // a picked image.
        activity.startActivityForResult(intent, 3111);
    }

    @Override
    public void takePicture(Activity activity) {
        // The name carries the time in ms, so each shot gets its own file.
        photoFile = new File(AppStorage.getFilePath("photo_" + System.currentTimeMillis(), "jpg"));
        // The authority must match a FileProvider declared in the app, or getUriForFile throws.
        Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photoFile);
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output), 4222);
    }

    /**
     * The microphone is the device's: the time runs and, when stopped, the recording's file is
     * handed to the callback.
     */
    @Override
    public void startRecording(Activity activity, final RecordCallback callback) {
        // recordStart is the clock's origin and also names the file in stopRecording.
        recordStart = System.currentTimeMillis();
        RecorderService.isRecording = true;
        // The task reports the elapsed time and then reposts itself every second on the main
        // thread; its first run is posted at once, near 0 ms.
        recordTick = new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis() - recordStart;
                callback.updateTime(time, TimeFormatter.format(time));
                handler.postDelayed(this, 1000);
            }
        };
        handler.post(recordTick);
        // The callback is kept because stopRecording reports through it.
        this.recordCallback = callback;
    }

    private RecordCallback recordCallback;

    @Override
    public void stopRecording(Activity activity) {
        // Without a running clock there is no recording to stop.
        if (recordTick == null) {
            return;
        }
        // The clock is stopped before the duration is taken. Example: a start at 10000 ms and a
        // stop at 73500 ms give 63500 ms, formatted by TimeFormatter.
        handler.removeCallbacks(recordTick);
        recordTick = null;
        RecorderService.isRecording = false;
        long time = System.currentTimeMillis() - recordStart;
        String path = AppStorage.getFilePath("voice_" + recordStart, "m4a");
        // If the file can't be created, the callback gets the error and no finished recording.
        try {
            new File(path).createNewFile();
        } catch (IOException e) {
            recordCallback.onError(e.getMessage());
            return;
        }
        recordCallback.onRecordingFinished(path, TimeFormatter.format(time));
    }

    @Override
    public void uploadFile(String path, String type) {
        JSONObject object = new JSONObject();
        // Each upload gets a fresh random object id that links the page's object to its upload
        // task.
        object.put("objectId", UUID.randomUUID().toString());
        object.put("fileType", type);
        object.put("fileName", new File(path).getName());
        object.put("localPath", path);
        // The object is inserted into the page before its upload is queued.
        editorView.insertObject(object);
        uploadObject(object);
    }

    /**
     * The object's file waits in the note's upload tasks; until then the page shows the local file.
     */
    @Override
    public void uploadObject(JSONObject object) {
        String localPath = object.getString("localPath");
        // A note must be in the model, so the editor has to load one first.
        new NoteManager(context).addUploadTask(model.getNote().getNoteId(), object.getString("objectId"), localPath, false, false, 0);
        editorView.onObjectUrlReady(object, Uri.fromFile(new File(localPath)).toString());
    }

    @Override
    public void handleImageResult(Activity activity, Intent data, int requestCode) {
        // 4222 is takePicture's code: the camera wrote to photoFile, so that file's URI is
        // inserted. Otherwise the picked image's URI is used, and a result with no data is
        // skipped.
        if (requestCode == 4222) {
            editorView.insertImage(Uri.fromFile(photoFile).toString());
        } else if (data != null && data.getData() != null) {
            editorView.insertImage(data.getData().toString());
        }
    }

    /**
     * The cloud-disk files picked ("1101", JSON) go into the note as objects.
     */
    @Override
    public void handleNetResource(Activity activity, Intent data) {
        // Nothing is inserted if the extra doesn't parse into an array.
        JSONArray files = JSON.parseArray(data.getStringExtra("1101"));
        for (int i = 0; files != null && i < files.size(); i++) {
            JSONObject file = files.getJSONObject(i);
            // Cloud files are already online, so their preview link serves as the url and no
            // upload task is queued.
            JSONObject object = new JSONObject();
            object.put("objectId", file.getString("resId"));
            object.put("fileName", file.getString("name"));
            object.put("title", file.getString("name"));
            object.put("url", file.getString("preview"));
            editorView.insertObject(object);
        }
    }

    @Override
    public void destroy() {
        // Stops the clock so that it no longer runs after the screen is gone.
        if (recordTick != null) {
            handler.removeCallbacks(recordTick);
        }
        editorView = null;
    }
}
