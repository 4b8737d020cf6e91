/*
 * Keeps the editing state of a drawing note with recorded audio: pen, eraser and colour choices as
 * indexes into static tables, a list of pages ("actions"), and a binding to RecorderService.
 * startNewNote or loadNote sets noteId, starts and binds the recorder and looks up the device
 * location on a worker thread. addAction and addHandWritingAction turn stroke times into seconds
 * measured from startTimeText plus timeOffset and queue them in pendingDrawActions.
 * commitCurrentAction folds that queue into actionList and writes the list to a temp file, and the
 * snapshot methods commit a page and upload its image. Upload callbacks patch the page's fields
 * with remote URLs, and finishNote copies everything into NoteInfo and deletes the temp file, so
 * startTimeText and noteInfo must be set before strokes are added or the note is finished.
 */
package com.selnevio.recordereditor.activity.model;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.selnevio.core.views.handWriting.character.BitmapResizer;
import com.selnevio.core.xutils.common.Callback;
import com.selnevio.core.xutils.http.RequestParams;
import com.selnevio.core.xutils.x;
import com.selnevio.common.NoteHost;
import com.selnevio.files.AppStorage;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.model.ModelCallbacks.ResultCallback;
import com.selnevio.recordereditor.callback.ResponseCallback;
import com.selnevio.recordereditor.entity.AudioTask;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.data.NoteManager;
import com.selnevio.recordereditor.service.EncodeDrawNoteAudioService;
import com.selnevio.recordereditor.service.RecorderService;
import com.selnevio.utils.GalleryHelper;
import com.selnevio.utils.TimeFormatter;
import com.selnevio.utils.UrlCodec;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * DrawNoteModel 接口的具体实现
 */
public class DrawNoteModelImpl implements DrawNoteModel {
    /**
     * 画笔宽度
     */
    private int strokeWidthIndex = 0;
    /**
     * 笔宽
     */
    private int penWidthIndex = 0;
    /**
     * 板书书写颜色
     */
    private int handWritingColorIndex = 0;
    /**
     * 画笔宽度
     */
    public static final int strokeWidths[] = new int[]{12, 25, 45, 55, 65};
    /**
     * Set by startLocationLookup, which prefers the network provider over GPS; it stays null when
     * neither is enabled, and then loadLastLocation is never reached.
     */
    private String locationProvider = null;
    /**
     * Assigned on the location lookup thread; loadLastLocation checks it for null before asking
     * for the last known fix.
     */
    private LocationManager locationManager;
    /**
     * gps holds "longitude,latitude" and geographyId holds "p:<admin
     * area>|c:<locality>|a:<sub-locality>", both filled by reverseGeocode. createNoteInfo runs
     * right after the lookup thread is started and may copy them before they are set, so
     * finishNote copies them again.
     */
    private String gps, geographyId;
    /**
     * 画笔颜色
     */
    private int colorIndex = 0;
    /**
     * 画笔颜色Drawable
     */
    public static final int[] curveDrawables = new int[]{
            R.drawable.draw_curve_blue,
            R.drawable.draw_curve_red,
            R.drawable.draw_curve_green,
            R.drawable.draw_curve_yellow,
            R.drawable.draw_curve_black,
            R.drawable.draw_curve_white
    };
    /**
     * 颜色画笔颜色值
     */
    public static final int[] strokeColors = new int[]{
            Color.parseColor("#5598f7"),
            Color.parseColor("#ff3b30"),
            Color.parseColor("#77c385"),
            Color.parseColor("#fad228"),
            Color.parseColor("#5f5f5f"),
            Color.parseColor("#ffffff"),
    };
    /**
     * 橡皮檫大小
     */
    private int eraserSizeIndex = 0;
    /**
     * Built by createPhotoFile and read by updateCurrentAction for request code 1, so
     * createPhotoFile must run before that result comes back.
     */
    private File photoFile;
    /**
     * Either "voice_" plus 32 hex characters from startNewNote, or the id passed to loadNote. It
     * names the temp file "<temp dir><noteId>.tmp" and keys the upload and audio tasks in
     * NoteManager.
     */
    private String noteId;
    /**
     * Passed to the recorder service each time it connects.
     */
    private NoteHost recordListener;
    /**
     * 图片地址
     **/
    private String backgroundImagePath;
    /**
     * Both come from one server string "prefix_code" split at "_", and they are joined again with
     * "_" when messages are sent or the class is closed.
     */
    private String syncCode, syncPrefix;
    /**
     * True once fetchSyncCode succeeds or finds a cached code, false again after saveSyncCode;
     * while false, addAction only queues raw actions in pendingActions.
     */
    private boolean synced = false;
    /**
     * Raw actions, with their original time strings, waiting to be sent to the sync channel;
     * failed sends are also added back here and retried on the next synced addAction.
     */
    private List<Map> pendingActions = new ArrayList<>();
    /**
     * Converted draw actions with times in seconds since the last snapshot. addAction commits with
     * isClearActions false, so each commit rebuilds the current page from the whole list; only
     * snapshot commits empty it.
     */
    private List<Map> pendingDrawActions = new ArrayList<>();
    /**
     * Ordered pages. Each is a Map with actionId, drawActions, height, width, backgroundImg,
     * imagePath, recordTime and noteId, and upload callbacks later add image, audioUrl,
     * audioLocalPath and audioTime. The list is written to the temp file by Java serialisation and
     * stored as "dataUnits" in the note content.
     */
    private List<Map> actionList = new ArrayList<>();
    /**
     * Null until onServiceConnected and again after a disconnect; most methods check it before
     * use.
     */
    RecorderService.RecorderBinder recorderBinder = null;
    /**
     * Milliseconds added to every converted time. It is set to the recorder's recorded time on
     * connect, replaced by setTimeOffset, and reset to 0 by a restart.
     */
    private long timeOffset = 0;
    /**
     * Wall clock time in yyyyMMddHHmmss form, used as the base for stroke times; it has one second
     * resolution. Example: a stroke 90 s after the base with timeOffset 30000 gets (90000 + 30000)
     * / 1000 = 120.0.
     */
    private String startTimeText;
    /**
     * Recorder path tags are kept here so they can be applied again on connect and on resume.
     */
    private String recorderPrefix;
    private String recorderSuffix;
    /**
     * Rebuilt by each finishNote call and holds at most three image entries.
     */
    private JSONArray imageAttachments = new JSONArray();
    private NoteInfo noteInfo;
    /**
     * Grows by one for every upload task and is passed as the last argument of addUploadTask.
     */
    private int uploadCounter = 0;
    /**
     * 32 hex character id of the page being drawn. It is created lazily by commitCurrentAction,
     * replaced when a background is picked, on a delayed record start or on a restart, and
     * overwritten with the selected page's id when strokes are merged into that page. Upload
     * callbacks capture the value from the time of the call.
     */
    private String currentActionId = null;
    /**
     * Recorder times at each addAudioAction call, so the next audio segment's length is the
     * difference from the last entry.
     */
    private List<Long> audioSplitTimes = new ArrayList<>();
    /**
     * Kept so that unbindRecorder can unbind the same connection that was bound.
     */
    DrawNoteModelImpl.RecorderServiceConnection serviceConnection;
    private String unusedText;
    /**
     * 画笔宽度
     **/
    public static int[] strokeWidthIcons = new int[]{
            R.drawable.stroke_with_1,
            R.drawable.stroke_with_2,
            R.drawable.stroke_with_3,
            R.drawable.stroke_with_4,
            R.drawable.stroke_with_5
    };
    /**
     * 画笔宽度选中图片
     **/
    public static int[] selectedStrokeWidthIcons = new int[]{
            R.drawable.stroke_with_1_selected,
            R.drawable.stroke_with_2_selected,
            R.drawable.stroke_with_3_selected,
            R.drawable.stroke_with_4_selected,
            R.drawable.stroke_with_5_selected
    };

    @Override
    public void setStrokeWidthIndex(int strokeWidthIndex) {
        this.strokeWidthIndex = strokeWidthIndex;
    }

    @Override
    public int getStrokeWidthIndex() {
        return strokeWidthIndex;
    }

    @Override
    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    @Override
    public int getColorIndex() {
        return this.colorIndex;
    }

    @Override
    public int getEraserSizeIndex() {
        return eraserSizeIndex;
    }

    @Override
    public File getPhotoFile() {
        return photoFile;
    }

    @Override
    public void createPhotoFile() {
        // Only the File object is built here, named by the current milliseconds under the external
        // storage root; nothing is written until the camera fills it.
        photoFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * 更新当前笔记的背景
     **/
    @Override
    public void updateCurrentAction(final Context context, int requestCode, int resultCode, Intent data, ResultCallback<Bitmap> callback) {
        // Handles an activity result for a background image. A resolved path starts a new page
        // with that background, restarts recording and decodes the image for the callback; other
        // results may start recording after a delay. imagePath stays null when neither request
        // branch matches.
        String imagePath = null;
        // Request code 1 reads the camera file. On N and later the plain path is used; earlier
        // versions take the encoded path of a file URI, in which characters such as spaces are
        // percent-escaped.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imagePath = String.valueOf(getPhotoFile());
            } else {
                imagePath = Uri.fromFile(getPhotoFile()).getEncodedPath();
            }
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // Request code 2 resolves the picked content URI to a file path through GalleryHelper.
            imagePath = GalleryHelper.getPath(context, data.getData());
        }

        // Both branches need a path; a new page id is created only when a note is open, so a
        // background picked before that is only decoded and shown.
        if (!TextUtils.isEmpty(imagePath) && (requestCode == 1 || requestCode == 2)) {
            if (!TextUtils.isEmpty(noteId)) {
                currentActionId = UUID.randomUUID().toString().replaceAll("-", "");
                if (imagePath != null && !TextUtils.isEmpty(imagePath)) {
                    backgroundImagePath = imagePath;
                    // On upload success the callback replaces backgroundImagePath with the remote
                    // URL. The page's backgroundImg field is patched only if a page with this new
                    // id is already in actionList.
                    uploadFileAndUpdate(context, noteId, currentActionId, imagePath, "backgroundImg", "", null);
                }
                if (recorderBinder != null) {
                    recorderBinder.getService().startRecord(noteId);
                }
                // Resets the time base so strokes on the new page count from now, while timeOffset
                // keeps its value.
                startTimeText = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            }
            if (imagePath != null && !TextUtils.isEmpty(imagePath)) {
                final String _imagePath = imagePath;
                // FutureTarget.get blocks, so decoding runs on its own thread and each result is
                // posted back to the main looper.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Handler handler = new Handler(Looper.getMainLooper());
                        FutureTarget<Bitmap> bitmapRequest = Glide.with(context).asBitmap().load(_imagePath).submit();
                        try {
                            final Bitmap bitmap = bitmapRequest.get();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(bitmap);
                                }
                            });
                        } catch (InterruptedException e) {
                            // An interrupt ends the thread without calling the callback.
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(context.getString(R.string.load_failure));
                                }
                            });
                        }
                    }
                }).start();
            }
        } else {
            // This request and result pair does nothing, and the callback is not called.
            if (requestCode == 101 && resultCode == 102) {

            } else {
                // Any other result, such as a cancelled pick. If the recorder is bound and not
                // recording, a new page and recording start after 1500 ms and the callback then
                // gets null; otherwise the callback gets null at once, even when unbound.
                if (recorderBinder != null && recorderBinder.getService().getStatus()
                        != RecorderService.Status.STATUS_START) {
                    // new Handler() uses the calling thread's looper, so this method must be
                    // called on a thread that has one.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            currentActionId = UUID.randomUUID().toString().replaceAll("-", "");
                            recorderBinder.getService().startRecord(noteId);
                            startTimeText = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                            callback.onSuccess(null);
                        }
                    }, 1500);
                } else callback.onSuccess(null);
            }
        }
    }

    /**
     * Removes duplicates through a HashSet, where Maps count as equal by content, then sorts in
     * place by data.startTime ascending and returns the same list. Every element needs a "data"
     * map with a numeric startTime. Example: start times 3.0, 1.5 and the same 3.0 map added twice
     * give 1.5, 3.0. Ties come out in HashSet order.
     */
    public static List sortActionsByStartTime(final List list) {
        HashSet set = new HashSet(list);
        list.clear();
        list.addAll(set);
        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareStartTime((Map) o1, (Map) o2);
            }

            public int compareStartTime(Map lhs, Map rhs) {
                Map lhsData = (Map) lhs.get("data");
                Map rhsData = (Map) rhs.get("data");
                Number startA = (Number) lhsData.get("startTime");
                Number startB = (Number) rhsData.get("startTime");
                if (startA.floatValue() > startB.floatValue()) return 1;
                if (startA.floatValue() < startB.floatValue()) return -1;
                return 0;
            }
        });
        return list;
    }

    /**
     * 更新当前笔记
     **/
    private void commitCurrentAction(int height, int width, String imagePath, boolean isClearActions) {
        // Folds the pending strokes into a page and places it in actionList, then saves the list.
        // A valid selectedActionIndex merges into that page; otherwise a page keyed by
        // currentActionId is built and either replaces a neighbour with the same id or is
        // inserted.
        Map action;
        //第一次操作
        if (TextUtils.isEmpty(currentActionId))
            currentActionId = UUID.randomUUID().toString().replaceAll("-", "");
        //merge into the selected action when its index is valid
        if (selectedActionIndex != -1 && selectedActionIndex < actionList.size()) {
            // The pending strokes are appended to the page's existing list on every commit.
            // Because pendingDrawActions is not cleared by addAction, the same maps are added
            // again each time, and the HashSet in sortActionsByStartTime removes the repeats.
            action = actionList.get(selectedActionIndex);
            List newActions = (List) action.get("drawActions");
            if (newActions == null) newActions = new ArrayList();
            //merge with source drawActions
            newActions.addAll(pendingDrawActions);
            List<Map> drawActions = sortActionsByStartTime(newActions);
            action.put("drawActions", drawActions);
            // The selected page's id becomes current, so the next audio segment and image upload
            // target that page.
            currentActionId = (String) action.get("actionId");
        } else {
            // A copy of the pending list is stored, so clearing pendingDrawActions later does not
            // empty the page. On this path the whole map is replaced, so fields that upload
            // callbacks added to an earlier map with this id are not carried over.
            action = new HashMap();
            action.put("drawActions", new ArrayList(pendingDrawActions));
            action.put("actionId", currentActionId);
        }
        // These fields are rewritten on every commit: addAction passes 0, 0 and null, and only
        // snapshots pass real sizes and a path.
        action.put("height", height);
        action.put("width", width);
        action.put("backgroundImg", backgroundImagePath);
        action.put("imagePath", imagePath);
        if (recorderBinder != null) {
            // Recorder position at commit time, or 0 when no recorder is bound.
            action.put("recordTime", recorderBinder.getService().getRecordTime());
        } else {
            action.put("recordTime", 0);
        }
        action.put("noteId", noteId);
        // Placement rules. A selected index is overwritten in place. Otherwise, with a valid
        // lastActionIndex, the slot after it is replaced if it has the same id, or the page is
        // inserted there; without one, the last page is replaced if it has the same id, or the
        // page is appended. Example: 4 pages, lastActionIndex 1 and a new id puts the page at
        // index 2, and old pages 2 and 3 move to 3 and 4.
        if (selectedActionIndex != -1 && selectedActionIndex < actionList.size()) {
            actionList.set(selectedActionIndex, action);
        } else if (actionList.size() > 0) {
            if (lastActionIndex != -1 && lastActionIndex + 1 < actionList.size()) {
                String lastAction = (String) actionList.get(lastActionIndex + 1).get("actionId");
                if (!TextUtils.isEmpty(lastAction) && lastAction.equals(currentActionId)) {
                    actionList.set(lastActionIndex + 1, action);
                } else actionList.add(lastActionIndex + 1, action);
            } else {
                String lastAction = (String) actionList.get(actionList.size() - 1).get("actionId");
                if (!TextUtils.isEmpty(lastAction) && lastAction.equals(currentActionId)) {
                    actionList.set(actionList.size() - 1, action);
                } else actionList.add(action);
            }
        } else actionList.add(action);
        // Only snapshot commits clear the queue, so the next page starts empty.
        if (isClearActions) pendingDrawActions.clear();
        // The list is saved after every commit, so the temp file follows each stroke.
        saveActionsToFile();
    }

    /**
     * Set after each snapshot: the selected index when size is 3, otherwise -1.
     * commitCurrentAction uses it to insert the next new page after that index instead of
     * appending it.
     */
    int lastActionIndex = -1;

    @Override
    public void encodeBitmapBase64(final Context context, final Bitmap bitmap, final int size, final ResultCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String imagePath = GalleryHelper.saveBitmap(bitmap, 100);
                final int height = bitmap.getHeight();
                final int width = bitmap.getWidth();
                if (imagePath != null) {
                    // The album copy is on unless the "album_setting" preference is stored as
                    // false.
                    SharedPreferences mPreferences = context.getSharedPreferences("elnoren_setting_prefrence",
                            Context.MODE_PRIVATE);
                    boolean albumSetting = mPreferences.getBoolean("album_setting",
                            true);
                    if (albumSetting) {//系统截屏默认保存到相册
                        GalleryHelper.saveToAlbum(context, imagePath);
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (noteId != null) {
                                // The commit must come first, because it can switch
                                // currentActionId to the selected page, and saveAudioSegment and
                                // the upload use that id.
                                commitCurrentAction(height, width, imagePath, true);
                                if (recorderBinder != null) {
                                    recorderBinder.getService().saveAudioSegment(currentActionId);
                                }
                                uploadFileAndUpdate(context, noteId, currentActionId, imagePath, "image", "", null);
                            }
                            // Sets where the next new page will be inserted, as described at
                            // lastActionIndex.
                            if (size == 3) lastActionIndex = selectedActionIndex;
                            else lastActionIndex = -1;
                            callback.onSuccess(imagePath);
                        }
                    });
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure("failed");
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void setEraserSizeIndex(int eraserSizeIndex) {
        this.eraserSizeIndex = eraserSizeIndex;
    }

    /**
     * 获取画笔颜色
     */
    @Override
    public int getStrokeColor() {
        // colorIndex must be 0 to 5, one slot for each of the six colours.
        return strokeColors[colorIndex];
    }

    /**
     * 获取画笔宽度
     */
    @Override
    public int getStrokeWidth() {
        // strokeWidthIndex must be 0 to 4, for the five widths 12, 25, 45, 55 and 65.
        return strokeWidths[strokeWidthIndex];
    }

    /**
     * 获取橡皮檫宽度
     */
    @Override
    public int getEraserSize() {
        // The eraser shares the stroke width table; eraserSizeIndex 2 gives 45.
        return strokeWidths[eraserSizeIndex];
    }

    @Override
    public void loadBackgroundFromIntent(final Context context, Intent data, final ResultCallback<Bitmap> callback) {
        if (data != null) {
            final String imagePath = data.getStringExtra("Image_Bg");
            if (!TextUtils.isEmpty(imagePath)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Handler handler = new Handler(Looper.getMainLooper());
                        FutureTarget<Bitmap> bitmapRequest = Glide.with(context).asBitmap().load(imagePath).submit();
                        try {
                            final Bitmap bitmap = bitmapRequest.get();
                            uploadFileAndUpdate(context, noteId, currentActionId, imagePath, "backgroundImg", "", null);
                            //回调
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(bitmap);
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(context.getString(R.string.load_failure));
                                }
                            });
                        }
                    }
                }).start();
            }
        }
    }

    @Override
    public void resizeBitmap(Context context, final Bitmap bitmap, final int size, final ResultCallback<Bitmap> callback) {
        Bitmap resizeBitmap = null;
        if (bitmap != null) {
            int bitmapHeight = bitmap.getHeight();
            int bitmapWidth = bitmap.getWidth();
            if (bitmapHeight > 0) {
                resizeBitmap = BitmapResizer.resize(bitmap, size * bitmapWidth / bitmapHeight, size);
            } else {
                resizeBitmap = BitmapResizer.resize(bitmap, size, size);
            }
        }
        if (resizeBitmap != null && callback != null) {
            callback.onSuccess(resizeBitmap);
        }
    }

    @Override
    public void setPenWidthIndex(int penWidthIndex) {
        this.penWidthIndex = penWidthIndex;
    }

    @Override
    public int getPenWidthIndex() {
        return penWidthIndex;
    }

    @Override
    public void setHandWritingColorIndex(int handWritingColorIndex) {
        this.handWritingColorIndex = handWritingColorIndex;
    }

    @Override
    public int getHandWritingColorIndex() {
        return handWritingColorIndex;
    }

    @Override
    public void fetchSyncCode(final Context context, final ResultCallback<String> callback) {
        if (TextUtils.isEmpty(syncCode)) {
            final NoteManager noteManager = new NoteManager(context);
            noteManager.makeClassSyncCode(new ResponseCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject o) {
                    if (o != null) {
                        final JSONObject result = o.getJSONObject("data");
                        String synccode = result.getString("synccode");
                        if (!TextUtils.isEmpty(synccode)) {
                            synced = true;
                            syncPrefix = synccode.split("_")[0];
                            syncCode = synccode.split("_")[1];
                            if (callback != null) callback.onSuccess(syncCode);
                        } else {
                            if (callback != null) callback.onFailure(context.getResources().getString(R.string.new_class_failure));
                        }
                    }
                }

                @Override
                public void onFailure(String bizErr) {
                    if (callback != null) callback.onFailure(bizErr);
                }
            });
        } else {
            synced = true;
            if (callback != null) callback.onSuccess(syncCode);
        }
    }

    @Override
    public String getSyncCode() {
        return syncCode;
    }

    @Override
    public void saveSyncCode(final Context context) {
        if (synced && !TextUtils.isEmpty(syncCode)) {
            synced = false;
            final NoteManager noteManager = new NoteManager(context);
            noteManager.closeSyncClass(syncPrefix + "_" + syncCode);
        }
    }

    @Override
    public boolean isSynced() {
        return synced;
    }

    @Override
    public List<Map> getActionList() {
        return actionList;
    }

    @Override
    public void setActionList(List<Map> actions) {
        actionList = actions;
    }

    /**
     * Sends the raw action as JSON to the sync channel. A failed send puts the action back in
     * pendingActions; without a code or prefix, or with a null action, nothing is sent or queued.
     */
    private void uploadActionToServer(final Context context, final Map action) {
        NoteManager noteManager = new NoteManager(context);
        if (!TextUtils.isEmpty(syncCode) && !TextUtils.isEmpty(syncPrefix) && action != null) {
            noteManager.sendProductMessage(syncPrefix + "_" + syncCode, JSONObject.toJSONString(action), new ResponseCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject o) {

                }

                @Override
                public void onFailure(String bizErr) {
                    pendingActions.add(action);
                }
            });
        }
    }

    /**
     * Copies both the outer map and its data map, so the original action with its string times can
     * still be sent to the sync channel unchanged. startTime and endTime become seconds measured
     * from startTimeText plus timeOffset, and the current background is stamped in. Example: base
     * 10:00:00, start 10:00:05, end 10:00:07, offset 2000 gives 7.0 and 9.0.
     */
    private Map convertTimesToSeconds(Map source) {
        Map result = new HashMap(source);
        try {
            Map data = new HashMap((Map) result.get("data"));
            Date startTime = new SimpleDateFormat("yyyyMMddHHmmss").parse((String) data.get("startTime"));
            Date endTime = new SimpleDateFormat("yyyyMMddHHmmss").parse((String) data.get("endTime"));
            Date baseTime = new SimpleDateFormat("yyyyMMddHHmmss").parse(startTimeText);
            data.put("backgroundImg", backgroundImagePath);
            // 1000.00 is a double literal, so the stored values are Doubles.
            data.put("startTime", ((float) (startTime.getTime() - baseTime.getTime() + timeOffset)) / 1000.00);
            data.put("endTime", ((float) (endTime.getTime() - baseTime.getTime() + timeOffset)) / 1000.00);
            result.put("data", data);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void addAction(final Context context, Map action) {
        if (action != null) {
            int actionType = (Integer) action.get("type");
            if (actionType == 3) {
                backgroundImagePath = null;
            }
            //change action times
            if (actionType != 3) pendingDrawActions.add(convertTimesToSeconds(action));
            // Older queued actions are sent before this one. Failures reported after clear()
            // remain queued for the next flush.
            if (synced) {
                if (pendingActions != null && pendingActions.size() > 0) {
                    for (Map pendingAction:pendingActions) {
                        uploadActionToServer(context, pendingAction);
                    }
                    pendingActions.clear();
                }
                uploadActionToServer(context, action);
            } else if (!synced) {
                pendingActions.add(action);
            }
            if (actionType != 3) {
                commitCurrentAction(0, 0, null, false);
            }
        }
    }

    /**
     * Serialises on the calling thread, which freezes the list as it is now, then writes the bytes
     * on a worker thread, replacing any old file. Every value in the maps must be serialisable; if
     * serialising fails, nothing is written.
     */
    private void saveActionsToFile() {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(bytes);
            oos.writeObject(actionList);
            oos.flush();
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String tmpFile = AppStorage.getTempDir() + noteId + ".tmp";
                File file = new File(tmpFile);
                if (file.exists()) file.delete();
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                    bytes.writeTo(fos);
                    fos.flush();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fos != null) try { fos.close(); } catch (IOException e) { e.printStackTrace(); }
                }
            }
        }).start();
    }

    /**
     * Returns true whenever an object was read, even if it is not an ArrayList, in which case
     * actionList is left unchanged. A missing file returns false without a stack trace.
     */
    private boolean loadActionsFromFile() {
        FileInputStream fis = null;
        try {
            String tmpFile = AppStorage.getTempDir() + noteId + ".tmp";
            fis = new FileInputStream(tmpFile);
            ObjectInputStream ois = new ObjectInputStream(fis);
            Object data = ois.readObject();
            if (data != null && data instanceof ArrayList) actionList = (List) data;
            ois.close();
            return true;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) try { fis.close(); } catch (IOException e) { e.printStackTrace(); }
        }
        return false;
    }

    @Override
    public void shareWebPage(final Activity activity, String title, String detail, SHARE_MEDIA media, String pageUrl, final ResultCallback<String> callback) {
        //创建网页
        UMWeb web = new UMWeb(pageUrl);
        //标题
        web.setTitle(title);
        //缩略图,采用R id路径的方式
        UMImage image = new UMImage(activity, R.drawable.ic_ysbj);
        image.compressFormat = Bitmap.CompressFormat.PNG;
        web.setThumb(image);
        //描述
        web.setDescription(detail);
        new ShareAction(activity)
                //分享平台
                .setPlatform(media)
                //分享媒体
                .withMedia(web)
                //分享的监听
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        if (throwable.toString().contains("2008")) {
                            Toast.makeText(activity, activity.getString(R.string.play_share_failed_content), Toast.LENGTH_LONG).show();
                        } else {
                            if (callback != null) callback.onFailure(activity.getString(R.string.play_share_failed));
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                })
                //分享
                .share();
    }

    /**
     * Runs on a worker thread and uses only enabled providers, network before GPS. With neither
     * enabled, the lookup ends and gps and geographyId stay null.
     */
    private void startLocationLookup(final Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                List<String> locationProviders = locationManager.getProviders(true);
                if (locationProviders.contains(LocationManager.NETWORK_PROVIDER)) {
                    locationProvider = LocationManager.NETWORK_PROVIDER;
                } else if (locationProviders.contains(LocationManager.GPS_PROVIDER)) {
                    locationProvider = LocationManager.GPS_PROVIDER;
                } else return;
                loadLastLocation(activity);
            }
        }).start();
    }

    /**
     * No new fix is requested; only the last known location is used, and a null one leaves the
     * fields unchanged.
     */
    private void loadLastLocation(final Context context) {
        if (locationManager != null) {
            Location lastKnownLocation = locationManager.getLastKnownLocation(locationProvider);
            if (lastKnownLocation != null) {
                reverseGeocode(context, lastKnownLocation);
            }
        }
    }

    /**
     * gps is set before geocoding, so it survives an IOException from the geocoder. The blocking
     * geocoder call runs on the lookup thread. Missing parts become empty, for example
     * "p:X|c:|a:Y" when the locality is empty.
     */
    private void reverseGeocode(Context context, Location location) {
        if (location != null) {
            gps = location.getLongitude() + "," + location.getLatitude();
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            try {
                List<Address> addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addressList != null && !addressList.isEmpty()) {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("p:").append(!TextUtils.isEmpty(addressList.get(0).getAdminArea()) ? addressList.get(0).getAdminArea() : "").append("|c:").append(!TextUtils.isEmpty(addressList.get(0).getLocality()) ? addressList.get(0).getLocality() : "").append("|a:").append(!TextUtils.isEmpty(addressList.get(0).getSubLocality()) ? addressList.get(0).getSubLocality() : "");
                    geographyId = buffer.toString();

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getGps() {
        return gps;
    }

    @Override
    public String getGeographyId() {
        return geographyId;
    }

    @Override
    public String getNoteId() {
        return noteId;
    }

    @Override
    public void addAudioAction(Context context, final String audioPath, String currentActionId) {
        long audioTimeMS = recorderBinder.getService().getRecordTime();
        updateActionField(currentActionId, "audioUrl", audioPath);
        if (!audioSplitTimes.isEmpty())
            uploadFileAndUpdate(context,
                    noteId,
                    currentActionId,
                    audioPath,
                    "audioUrl",
                    TimeFormatter.format(audioTimeMS - audioSplitTimes.get(audioSplitTimes.size() - 1)),
                    null);
        else uploadFileAndUpdate(context,
                noteId,
                currentActionId,
                audioPath,
                "audioUrl",
                TimeFormatter.format(audioTimeMS), null);
        audioSplitTimes.add(audioTimeMS);
    }

    @Override
    public void addHandWritingAction(Context context, Map action, Bitmap bitmap) {
        try {
            Date startTime = new SimpleDateFormat("yyyyMMddHHmmss").parse((String) action.get("startTime"));
            Date baseTime = new SimpleDateFormat("yyyyMMddHHmmss").parse(startTimeText);
            action.put("startTime", ((float) (startTime.getTime() - baseTime.getTime() + timeOffset)) / 1000.00);
            if (bitmap != null) {
                action.put("brushImage", bitmapToBase64(bitmap));
            }
            Map wrappedAction = new HashMap();
            wrappedAction.put("type", 4);
            wrappedAction.put("data", action);
            pendingDrawActions.add(wrappedAction);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * PNG at quality 100 is encoded with Base64.DEFAULT, which inserts line breaks, and then
     * passed through UrlCodec.encode.
     */
    private String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bitmapStream);
        return UrlCodec.encode(Base64.encodeToString(bitmapStream.toByteArray(), Base64.DEFAULT));
    }

    @Override
    public void setRecorderTags(String prePathTag, String postPathTag) {
        recorderPrefix = prePathTag;
        recorderSuffix = postPathTag;
        if (recorderBinder != null) {
            recorderBinder.getService().setPathTags(recorderPrefix, recorderSuffix);
        }
    }

    @Override
    public void loadCompressedImage(final Context context, final String url, final ResultCallback<Bitmap> callback) {
        String realUrl = url;
        if (url.contains("&")) {
            realUrl = url.substring(0, url.indexOf("&"));
            String absoluteFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/";
            String targetPath = absoluteFolderPath + System.currentTimeMillis() + ".png";
            new NoteManager(context).downloadFile(realUrl, targetPath, new ResponseCallback<File>() {
                @Override
                public void onSuccess(File file) {
                    if (file.exists() && file.isFile()) {
                        Luban.with(context).load(file.getAbsolutePath()).setTargetDir(AppStorage.getCompressDir()).filter(new CompressionPredicate() {
                            @Override
                            public boolean apply(String s) {
                                // The filter refuses empty paths and ".gif" paths in any letter
                                // case.
                                return !TextUtils.isEmpty(s) && !s.toLowerCase().endsWith(".gif");
                            }
                        }).setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(File _file) {
                                if (_file.isFile() && _file.exists()) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            final Handler handler = new Handler(Looper.getMainLooper());
                                            FutureTarget<Bitmap> bitmapRequest = Glide.with(context).asBitmap().load(_file).submit();
                                            try {
                                                final Bitmap bitmap = bitmapRequest.get();
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        callback.onSuccess(bitmap);
                                                    }
                                                });
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            } catch (ExecutionException e) {
                                                e.printStackTrace();
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        callback.onFailure("failed");
                                                    }
                                                });
                                            }
                                        }
                                    }).start();
                                    // The downloaded original is deleted only when compression
                                    // produced a different file; decoding reads the compressed
                                    // file, so deleting the original does not affect it.
                                    if (!file.getAbsolutePath().equalsIgnoreCase(_file.getAbsolutePath()))
                                        file.delete();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                callback.onFailure("failed");
                            }
                        }).launch();
                    }
                }

                @Override
                public void onFailure(String bizErr) {
                    callback.onFailure(bizErr);
                }
            });
        }
    }

    @Override
    public void saveImageToAlbum(final Activity activity, final Bitmap bitmap, final ResultCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String imagePath = GalleryHelper.saveBitmap(bitmap, 100);
                final int height = bitmap.getHeight();
                final int width = bitmap.getWidth();
                if (imagePath != null) {
                    SharedPreferences mPreferences = activity.getSharedPreferences("elnoren_setting_prefrence",
                            Context.MODE_PRIVATE);
                    boolean albumSetting = mPreferences.getBoolean("album_setting",
                            true);
                    if (albumSetting) {//系统截屏默认保存到相册
                        GalleryHelper.saveToAlbum(activity, imagePath);
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (noteId != null) {
                                commitCurrentAction(height, width, imagePath, true);
                                NoteManager noteManager = new NoteManager(activity);
                                noteManager.addUploadTask(noteId, currentActionId + "_" + "imagePath", imagePath, false, false, 0);
                                uploadFileAndUpdate(activity, noteId, currentActionId, imagePath, "image", "", callback);
                            }
                        }
                    });
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Changes only the first page whose actionId equals the given id; with no such page, or an
     * empty list, nothing happens.
     */
    private void updateActionField(String actionId, String key, String value) {
        if (actionList != null && actionList.size() > 0) {
            for (Map action:actionList) {
                if (action != null && action.containsKey("actionId") && action.get("actionId").equals(actionId)) {
                    action.put(key, value);
                    break;
                }
            }
        }
    }

    @Override
    public void uploadImageToClass(final Context context, final Bitmap bitmap, final String classCode, final ResultCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String imagePath = GalleryHelper.saveBitmap(bitmap, 100);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (imagePath == null) {
                            callback.onFailure("failed");
                            return;
                        }
                        //通知图库更新
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        File file = new File(imagePath);
                        Uri contentUri = Uri.fromFile(file);
                        mediaScanIntent.setData(contentUri);
                        context.sendBroadcast(mediaScanIntent);
                        Toast.makeText(context, context.getString(R.string.draw_note_save), Toast.LENGTH_LONG).show();
                        String url = "https://203.0.113.10/file-apis/upload";
                        RequestParams request = new RequestParams(url);
                        request.addBodyParameter("file", new File(imagePath));
                        request.setMultipart(true);
                        Callback.ProgressCallback callbackInner = new Callback.ProgressCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                handleUploadResult((String) result);
                            }

                            public void handleUploadResult(String result) {
                                if (!TextUtils.isEmpty(result)) {
                                    JSONObject object = JSONObject.parseObject(result);
                                    if ("success".equals(object.getString("status")) || "exist".equals(object.getString("status"))) {
                                        final String resultUrl = "http://files.notes.example/download/" + object.getString("objectid");
                                        NoteManager noteManager = new NoteManager(context);
                                        noteManager.reportUrlChange("SyncClassMessage", classCode, resultUrl, new ResponseCallback() {
                                            @Override
                                            public void onSuccess(Object result) {
                                                String jsonStr = (String) result;
                                                if (!TextUtils.isEmpty(jsonStr)) {
                                                    JSONObject jsonObject = JSONObject.parseObject(jsonStr);
                                                    if (jsonObject.getBoolean("statu")) {
                                                        callback.onSuccess("success");
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFailure(String bizErr) {
                                                callback.onFailure(bizErr);
                                            }
                                        });
                                    } else callback.onFailure("failed");
                                } else callback.onFailure("failed");
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                callback.onFailure("failed");
                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex) {
                            }

                            @Override
                            public void onFinished() {
                            }

                            @Override
                            public void onLoading(long total, long current, boolean isUploading) {
                            }

                            @Override
                            public void onWaiting() {
                            }

                            @Override
                            public void onStarted() {
                            }
                        };
                        x.http().post(request, callbackInner);
                    }
                });
            }
        }).start();
    }

    /**
     * Uploads a file and writes the result into the field named by key on the page
     * currentActionId. An empty path returns with no task and no callback. The upload task is
     * recorded first and deleted only after a successful response; audioUrl uploads are marked
     * with true in the fourth argument.
     */
    private void uploadFileAndUpdate(final Context context, final String noteId, final String currentActionId, final String imagePath, final String key, final String duration, final ResultCallback<String> callback) {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        final NoteManager noteManager = new NoteManager(context);

        noteManager.addUploadTask(noteId, currentActionId + "_" + key, imagePath, "audioUrl".equals(key), false, uploadCounter++);
        String url = "https://203.0.113.10/file-apis/upload";
        RequestParams request = new RequestParams(url);
        request.addBodyParameter("file", new File(imagePath));
        request.setMultipart(true);
        Callback.ProgressCallback callbackInner = new Callback.ProgressCallback() {
            @Override
            public void onSuccess(Object result) {
                handleUploadResult((String) result);
            }

            public void handleUploadResult(String result) {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject object = JSONObject.parseObject(result);
                    // "success" and "exist" both count as uploaded; the remote URL is built from
                    // the returned objectid.
                    if ("success".equals(object.getString("status")) || "exist".equals(object.getString("status"))) {
                        String resultUrl = "http://files.notes.example/download/" + object.getString("objectid");
                        // Later commits stamp this remote URL into new pages instead of the local
                        // path.
                        if ("backgroundImg".equals(key)) backgroundImagePath = resultUrl;
                        updateActionField(currentActionId, key, resultUrl);
                        if (key.equalsIgnoreCase("image")) {
                            updateActionField(currentActionId, "image", resultUrl);
                        }
                        if (key.equalsIgnoreCase("audioUrl")) {
                            updateActionField(currentActionId, "audioLocalPath", imagePath);
                            updateActionField(currentActionId, "audioTime", duration);
                        }
                        // The callback runs finishNote, which needs an Activity, so callers that
                        // pass a callback must pass an Activity as the context.
                        if (callback != null)
                            finishNote((Activity) context, callback);

                        noteManager.deleteUploadTask(noteId, currentActionId + "_" + key);
                    } else {
                        // Any other status, or an empty response, keeps the local path in the
                        // field; the task stays recorded and finishNote is not called.
                        updateActionField(currentActionId, key, imagePath);
                    }
                } else {
                    updateActionField(currentActionId, key, imagePath);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a transport error the local path is kept, the task stays recorded, and
                // finishNote still runs when a callback was given.
                updateActionField(currentActionId, key, imagePath);
                if (callback != null)
                    finishNote((Activity) context, callback);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }
        };
        x.http().post(request, callbackInner);
    }

    @Override
    public void finishNote(final Activity activity, ResultCallback<String> callback) {
        final NoteManager noteManager = new NoteManager(activity);
        final SharedPreferences mPreferences = activity.getSharedPreferences("elnoren_userinfo_share_prefrence",
                Context.MODE_PRIVATE);
        String name = activity.getResources().getString(R.string.sync_draw_note) + "_" + new SimpleDateFormat("MM-dd HH:mm").format(new Date());
        if (noteInfo.getTitle() != null) name = noteInfo.getTitle();
        noteInfo.setNoteId(noteId);
        noteInfo.setAbstractText("");
        noteInfo.setTitle(name);
        noteInfo.setNoteType("7");
        JSONObject content = new JSONObject();
        content.put("title", name);
        content.put("dataUnits", JSONArray.toJSON(actionList));

        imageAttachments.clear();
        // With three or more pages, only the first three are checked for images; otherwise all
        // pages are. Example: 5 pages with images on pages 0 and 3 list only page 0.
        if (!actionList.isEmpty() && actionList.size() >= 3) {
            for (int i = 0; i < 3; i++) {
                if (actionList.get(i).containsKey("image")) {
                    String imageUrl = (String) actionList.get(i).get("image");
                    if (imageAttachments.size() < 3) {
                        JSONObject attachments = new JSONObject();
                        attachments.put("fileType", 1);
                        attachments.put("suffix", ".png");
                        attachments.put("url", imageUrl);
                        imageAttachments.add(attachments);
                    }
                }
            }
        } else {
            for (int i = 0; i < actionList.size(); i++) {
                if (actionList.get(i).containsKey("image")) {
                    String imageUrl = (String) actionList.get(i).get("image");
                    if (imageAttachments.size() < 3) {
                        JSONObject attachments = new JSONObject();
                        attachments.put("fileType", 1);
                        attachments.put("suffix", ".png");
                        attachments.put("url", imageUrl);
                        imageAttachments.add(attachments);
                    }
                }
            }
        }
        noteInfo.setContent(content.toJSONString());
        noteInfo.setGps(gps);
        noteInfo.setGeographyid(geographyId);
        String userId = mPreferences.getString("login_user_id", "");
        String userName = mPreferences.getString("login_user_personal_name", "");
        noteInfo.setUserId(userId);
        //语音笔记生成时笔记时间
        if (noteId.startsWith("voice_")) {
            noteInfo.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        } else if (noteInfo.getCreateTime() == null) {
            //笔记创建时间
            noteInfo.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        }
        noteInfo.setObjectvalue(imageAttachments.toJSONString());
        noteInfo.setUsername(userName);
        noteInfo.setStatu(1);
        noteManager.updateNote(noteInfo);
        //删除tmp文件
        String tmpFile = AppStorage.getTempDir() + noteId + ".tmp";
        File file = new File(tmpFile);
        if (file.exists()) file.delete();

        if (recorderBinder != null) {
            recorderBinder.getService().finishAudioSegment(currentActionId);
        }
        if (callback != null) callback.onSuccess("success");
    }

    /**
     * Deletes each audio task's compressed and raw files. Only when NoteManager reports that the
     * tasks were deleted is the temp file removed, along with the note record for "voice_" notes.
     */
    private void deleteNoteFiles(final Activity activity) {
        NoteManager noteManager = new NoteManager(activity);
        List<AudioTask> audioTasks = noteManager.getAudioTasks(noteId);
        if (audioTasks != null && audioTasks.size() > 0) {
            for (AudioTask task:audioTasks) {
                if (task != null) {
                    //压缩文件
                    File compressedFile = new File(task.getLocalFilePath());
                    if (compressedFile.exists()) {
                        compressedFile.delete();
                    }
                    //原始文件
                    File source = new File(task.getLocalPcmFilePath());
                    if (source.exists()) {
                        source.delete();
                    }
                }
            }
        }
        //删除录音任务
        if (noteManager.deleteAudioTask(noteId)) {
            String tmpFile = AppStorage.getTempDir() + noteId + ".tmp";
            File file = new File(tmpFile);
            if (file.exists()) file.delete();
            //如果语音笔记脏数据
            if (noteId != null && noteId.startsWith("voice_")) {
                noteManager.deleteNote(noteId);
            }
        }
    }

    @Override
    public void stopAndCleanup(final Activity activity) {
        if (recorderBinder != null) {
            recorderBinder.getService().stopRecord();
        }
        deleteNoteFiles(activity);
    }

    @Override
    public void stopRecord() {
        if (recorderBinder != null) {
            recorderBinder.getService().stopRecord();
        }
    }

    @Override
    public RecorderService.Status getRecorderStatus() {
        if (recorderBinder.getService().getStatus() == RecorderService.Status.STATUS_PAUSE) {
            return RecorderService.Status.STATUS_PAUSE;
        } else if (recorderBinder.getService().getStatus() == RecorderService.Status.STATUS_START) {
            return RecorderService.Status.STATUS_START;
        } else return recorderBinder.getService().getStatus();
    }

    @Override
    public void toggleRecording(final Activity activity) {
        if (recorderBinder != null) {
            if (recorderBinder.getService().getStatus() == RecorderService.Status.STATUS_PAUSE) {
                restartOrResumeRecording(false);
            } else if (recorderBinder.getService().getStatus() == RecorderService.Status.STATUS_START) {
                recorderBinder.getService().pauseRecord();
            }
        }
    }

    @Override
    public void restartOrResumeRecording(boolean restart) {
        if (recorderBinder != null) {
            if (recorderBinder.getService().getStatus() == RecorderService.Status.STATUS_PAUSE
                    || recorderBinder.getService().getStatus() == RecorderService.Status.STATUS_READY
                    || recorderBinder.getService().getStatus() == RecorderService.Status.STATUS_PREPARE) {
                recorderBinder.getService().startRecord(noteId);
            }
            if (!restart) {
                recorderBinder.getService().setPathTags(recorderPrefix, recorderSuffix);
            }
        }
        if (restart) {
            currentActionId = UUID.randomUUID().toString().replaceAll("-", "");
            timeOffset = 0;
            startTimeText = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        }
    }

    @Override
    public void syncRecorderAction() {
        // Closes the audio segment of the current page.
        if (recorderBinder != null) {
            recorderBinder.getService().finishAudioSegment(currentActionId);
        }
    }

    @Override
    public void startNewNote(final Activity activity, NoteHost listener) {
        noteId = "voice_" + UUID.randomUUID().toString().replaceAll("-", "");
        recordListener = listener;
        //启动录制服务
        serviceConnection = new RecorderServiceConnection();
        Intent intent = new Intent(activity, RecorderService.class);
        intent.putExtra("recorderType", 1);
        activity.startService(intent);
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        startLocationLookup(activity);
        createNoteInfo(activity);
    }

    @Override
    public void createPhotoFileNoop(Activity activity, NoteHost listener, Map recorderConfigs) {
    }

    @Override
    public void unbindRecorder(Activity activity) {
        // Does nothing if no connection was made by startNewNote or loadNote.
        if (serviceConnection != null) activity.unbindService(serviceConnection);
    }

    private void createNoteInfo(Activity activity) {
        // Builds the first NoteInfo with a default title, status 1 and the current time;
        // finishNote later rewrites the same fields.
        NoteManager noteManager = new NoteManager(activity);
        SharedPreferences mPreferences = activity.getSharedPreferences("elnoren_userinfo_share_prefrence",
                Context.MODE_PRIVATE);
        String name = activity.getResources().getString(R.string.sync_draw_note) + "_" + new SimpleDateFormat("MM-dd HH:mm").format(new Date());
        noteInfo = new NoteInfo();
        noteInfo.setNoteId(noteId);
        noteInfo.setAbstractText("");
        noteInfo.setTitle(name);
        noteInfo.setNoteType("7");
        JSONObject content = new JSONObject();
        content.put("title", name);
        content.put("dataUnits", JSONArray.toJSON(actionList));
        noteInfo.setContent(content.toJSONString());
        noteInfo.setGps(gps);
        noteInfo.setGeographyid(geographyId);
        String userId = mPreferences.getString("login_user_id", "");
        String userName = mPreferences.getString("login_user_personal_name", "");
        noteInfo.setUserId(userId);
        //笔记创建时间
        noteInfo.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        noteInfo.setUsername(userName);
        noteInfo.setStatu(1);
        noteManager.saveNote(noteInfo);
    }

    @Override
    public void loadNote(final Activity activity, String _noteId, NoteHost listener, final ResultCallback<Boolean> callback) {
        if (!TextUtils.isEmpty(_noteId)) {
            noteId = _noteId;
            NoteManager noteManager = new NoteManager(activity);
            noteInfo = noteManager.getNoteById(_noteId);
            if (noteInfo != null) {
                recordListener = listener;
                //启动录制服务
                serviceConnection = new RecorderServiceConnection(false);
                Intent intent = new Intent(activity, RecorderService.class);
                intent.putExtra("recorderType", 1);
                activity.startService(intent);
                activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                startLocationLookup(activity);
                if (loadActionsFromFile()) {
                    List<AudioTask> audioTasks = noteManager.getAudioTasks(_noteId);
                    if (audioTasks != null && audioTasks.size() > 0) {
                        for (int i = 0; i < audioTasks.size(); i++) {
                            // Audio tasks are matched to pages by position: task i with status 0
                            // starts encoding for page i, if that page exists.
                            if (audioTasks.get(i).getStatu() == 0) {
                                //启动音频数据转化
                                if (actionList != null && actionList.size() > i) {
                                    String actionId = (String) actionList.get(i).get("actionId");
                                    EncodeDrawNoteAudioService.startEncode(activity, noteId, actionId);
                                }
                            }
                        }
                    }
                    if (callback != null) callback.onSuccess(true);
                } else {
                    if (noteInfo.getStatu() == 2 || noteInfo.getStatu() == 1) {
                        String content = noteInfo.getContent();
                        if (!TextUtils.isEmpty(content)) {
                            JSONObject json = JSONObject.parseObject(content);
                            actionList = JSONObject.parseArray(json.getJSONArray("dataUnits").toJSONString(), Map.class);
                        }
                        if (callback != null) callback.onSuccess(true);
                    } else if (callback != null) callback.onFailure("error");
                }
            }
        }

    }

    @Override
    public void setTimeOffset(long offset) {
        if (recorderBinder != null) {
            recorderBinder.getService().setTimeOffset(offset);
        }
        timeOffset = offset;
    }

    @Override
    public boolean hasSelectedAction() {
        return selectedActionIndex != -1;
    }

    /**
     * -1 means no page is selected. commitCurrentAction also checks the index against the list
     * size, so a stale index falls back to placing a new page.
     */
    private int selectedActionIndex = -1;

    @Override
    public void setSelectedActionIndex(int index) {
        selectedActionIndex = index;
    }

    @Override
    public void clearSelectedAction() {
        selectedActionIndex = -1;
    }

    /**
     * Connects the recorder service to this model; startOnConnect is true for new notes and false
     * for loaded ones.
     */
    public class RecorderServiceConnection implements ServiceConnection {
        private boolean startOnConnect = true;

        public RecorderServiceConnection() {
        }

        public RecorderServiceConnection(boolean isCreate) {
            startOnConnect = isCreate;
        }

        /**
         * Order matters: the listener and init come before any start, then timeOffset takes the
         * recorded time, so strokes continue the audio timeline. Example: 42000 ms already
         * recorded and a stroke 3 s after connect give 45.0. The time base and tags are applied
         * last.
         */
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            recorderBinder = (RecorderService.RecorderBinder) service;
            recorderBinder.getService().setRecordListener(recordListener);
            recorderBinder.getService().init(noteId, null, null, 0, false);
            if (startOnConnect) {
                recorderBinder.getService().startRecord(noteId);
            }
            timeOffset = recorderBinder.getService().getRecordTime();
            startTimeText = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            recorderBinder.getService().setPathTags(recorderPrefix, recorderSuffix);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the binder cleared, calls that check it do nothing until the next connect.
            recorderBinder = null;
        }
    }

    /**
     * 当前布局的文本编辑布局类型
     **/
    public enum DrawNoteLayoutType {
        /**
         * 默认状态
         **/
        NONE,
        /**
         * 选取画笔宽度（弹出画笔宽度编辑框）
         **/
        OPEN_STROKE_SETTING,
        /**
         * 选择画笔宽度（选择具体宽度）
         **/
        SELECTED_STROKE_WIDTH,
        /**
         * 选择画笔颜色（选择具体颜色）
         **/
        SELECTED_STROKE_COLOR,
        /**
         * 打开橡皮擦编辑框
         **/
        OPEN_ERASER_SETTING,
        /**
         * 选择橡皮擦大小
         **/
        SELECTED_ERASER_SIZE,
        /**
         * 隐藏所有的UI
         **/
        HIDE_ALL_SETTINGS,
        /**
         * 打开更多设置菜单
         **/
        OPEN_MORE_SETTING,
        /**
         * 打开相册
         **/
        OPEN_PHOTO_ALBUM,
        /**
         * 拍照
         **/
        OPEN_CAMERA,
        /**
         * 字符编辑
         **/
        OPEN_CHARACTER_EDITOR,
        /**
         * 关闭字符编辑
         **/
        CLOSE_CHARACTER_EDITOR,
        /**
         * 板书设置面板打开
         **/
        OPEN_HAND_WRITING_SETTING,
        /**
         * 关闭板书设置面板
         **/
        CLOSE_HAND_WRITING_SETTING,
        /**
         * 其它书写布局
         **/
        OPEN_HAND_WRITING_OBJECT_SETTING,
        /**
         * 选择笔刷
         **/
        OPEN_HAND_WRITING_BRUSH_SETTING,
        /**
         * 选择笔刷宽度
         **/
        SELECTED_HAND_WRITING_STROKE_WIDTH,
        /**
         * 选择笔刷颜色
         **/
        SELECTED_HAND_WRITING_STROKE_COLOR,
        /**
         * 正在开启同步
         */
        IS_SYNCING,
        /**
         * 正在关闭同步
         */
        STOP_SYNCING,
    }
}
