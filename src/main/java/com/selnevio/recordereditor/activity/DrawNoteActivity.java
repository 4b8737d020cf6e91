/*
 * Runs a note drawing screen whose buttons forward user actions to a presenter, which calls back
 * updateLayout with a layout type and an Intent carrying extras such as prevPosition or
 * CHANGE_FLAG for the views to change. Saving always starts from the board's exported bitmap. The
 * save result comes back in onImageSaved with a follow-up code: 1 opens the album, 2 the camera, 3
 * and 4 clear the board. A local recording broadcast reaches onRecordStopped, which runs the same
 * follow-ups from the presenter's pending action. The handwriting panel is inflated from a
 * ViewStub the first time it opens, and its buttons then route through the same onClick.
 * Permission request code 3 serves both the background camera and the scanner, told apart by the
 * cameraForBackground flag.
 */
package com.selnevio.recordereditor.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.ViewDragHelper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elnoren.scan.ImageDecoder;
import com.elnoren.scan.ScanOptions;
import com.selnevio.core.views.components.LoadingDialog;
import com.selnevio.core.views.drawingBoard.DrawBoardTouchListener;
import com.selnevio.core.views.drawingBoard.PointPath;
import com.selnevio.core.views.drawingBoard.ScaleSketchView;
import com.selnevio.core.views.handWriting.DrawPenView;
import com.selnevio.core.views.handWriting.character.BitmapResizer;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.presenter.DrawNotePresenter;
import com.selnevio.recordereditor.activity.presenter.DrawNotePresenterImpl;
import com.selnevio.recordereditor.activity.model.DrawNoteModelImpl;
import com.selnevio.recordereditor.activity.model.ItemSelectEvent;
import com.selnevio.recordereditor.activity.view.DrawNoteView;
import com.selnevio.recordereditor.broadcast.RecordBroadCastReceiver;
import com.selnevio.recordereditor.callback.RecordEventListener;
import com.selnevio.recordereditor.service.RecorderService;
import com.selnevio.utils.GalleryHelper;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/recordereditor/activity/DrawNoteActivity")
public class DrawNoteActivity extends BaseActivity implements View.OnClickListener,
        ScaleSketchView.EditModeChangeListener, DrawNoteView {
    /**
     * Permission array used only by requestCameraPermission; startScan builds its own one-element
     * array for the same permission.
     */
    private static String[] cameraPermissions = {Manifest.permission.CAMERA};
    /**
     * Value 3 is also passed as a literal by startScan, so onRequestPermissionsResult cannot tell
     * the two requests apart by code alone and relies on cameraForBackground.
     */
    private static int cameraRequestCode = 3;
    /**
     * Board whose exportBitmap feeds every save and whose isEmpty decides whether an action must
     * save before it runs.
     */
    protected ScaleSketchView drawBoardView;
    /**
     * Created in onCreate before any listener can fire and released in onDestroy; every click and
     * view callback goes through it.
     */
    protected DrawNotePresenter presenter;
    //笔记的id
    private String itemId;
    /**
     * Created lazily by the first method that needs it, so every dismiss is guarded against null.
     */
    private LoadingDialog loadingDialog;
    //广播
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Registered in onCreate through registerRecordReceiver and unregistered in onDestroy with the
     * same manager instance.
     */
    private RecordBroadCastReceiver recordReceiver;
    /**
     * Filters only the recording state action, so the receiver sees nothing else from the local
     * broadcast manager.
     */
    private IntentFilter intentFilter;
    private ViewDragHelper viewDragHelper;
    /**
     * Stays null until OPEN_CHARACTER_EDITOR first runs without CHANGE_FLAG; the handwriting
     * stroke cases and onCharacterDrawn dereference it, so they depend on that step having
     * happened.
     */
    private DrawPenView handWritingView;
    /**
     * Paths of images saved without finishing; a non-empty list makes the back button save again
     * even when the board is empty.
     */
    private ArrayList<String> savedPaths = new ArrayList<>();
    /**
     * Save button for scanned notes; onCreate makes it visible only when both the Image_Bg and
     * scanResult extras are non-empty.
     */
    private LinearLayout saveLayout;
    /**
     * Finish button for handwriting, looked up once together with handWritingView; the writing
     * listener shows it when writing starts and hides it when writing finishes.
     */
    private ImageView finishImage;
    //当前编辑模式
    private int editMode = 0;
    //编辑面板是否手动关闭中
    private boolean editorClosed = false;

    /**
     * Only the value generalNote, compared ignoring case, changes behavior: onImageSaved then
     * saves a copy to the gallery and returns it to the caller.
     */
    private String fromNote;
    /**
     * Request code for the scanner; onActivityResult checks it separately from codes 1 and 2.
     */
    private static final int scanRequestCode = 1024;
    /**
     * Last path posted on the EventBus, so that a repeated save of the same path, compared
     * ignoring case, posts no second event.
     */
    private String lastPostedPath;
    /**
     * Marks that the pending code-3 permission request came from the background camera and not the
     * scanner; the result handler resets it on first use.
     */
    private boolean cameraForBackground;

    //扫描进来的背景图
    private String imageBackground;


    /**
     * Releases the presenter first, then removes the receiver so that no recording broadcast
     * reaches a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.release(this);
        if (null != recordReceiver) {
            localBroadcastManager.unregisterReceiver(recordReceiver);
        }
    }

    /**
     * onCreate inflates whatever layout this returns.
     */
    protected int getLayoutId() {
        return R.layout.activity_draw_note;
    }

    /**
     * When true, onImageSaved shows the loading dialog and posts an ItemSelectEvent for each newly
     * saved path.
     */
    private boolean newBoard;

    /**
     * Recognized scan text from the intent; the save button passes it to presenter.saveScanNote
     * with the board bitmap.
     */
    private String scanResult;

    /**
     * Reads the extras, adjusts which buttons are visible, builds the presenter, wires every
     * button to onClick, then starts the presenter and the broadcast receiver. The presenter must
     * exist before the listeners are set, because any of them may call it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());

        itemId = getIntent().getStringExtra("itemId");
        // An existing item id hides the more button, so the background, camera and clear panel
        // cannot be opened for that note.
        if (!TextUtils.isEmpty(itemId))
            findViewById(R.id.bottom_more_btn).setVisibility(View.GONE);
        newBoard = getIntent().getBooleanExtra("newBoard", false);
        fromNote = getIntent().getStringExtra("fromNote");
        // A debug flag in the intent reveals the handwriting button, which the layout otherwise
        // keeps hidden.
        if (getIntent().getBooleanExtra("IS_DEBUG", false)) {
            findViewById(R.id.hand_writing_btn).setVisibility(View.VISIBLE);
        }
        // When the app's package name equals this fixed value, both the handwriting button and the
        // scan entry are shown.
        if ("com.elnoren.lubo".equals(getPackageName())) {
            findViewById(R.id.hand_writing_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_scan).setVisibility(View.VISIBLE);
        }
        itemId = getIntent().getStringExtra("itemId");
        drawBoardView = (ScaleSketchView) findViewById(R.id.draw_board_view);
        presenter = new DrawNotePresenterImpl(this, new DrawNoteModelImpl());
        findViewById(R.id.top_menu_back).setOnClickListener(this);
        findViewById(R.id.stroke_setting_btn).setOnClickListener(this);
        findViewById(R.id.top_un_do).setOnClickListener(this);
        findViewById(R.id.iv_question).setOnClickListener(this);
        ((ImageView) findViewById(R.id.top_un_do_image)).setColorFilter(getResources().getColor(R.color.color_e1e1e1));

        // Each size and color button carries a String tag such as stroke_width_2, which onClick
        // parses into a position.
        findViewById(R.id.stroke_size1).setOnClickListener(this);
        findViewById(R.id.stroke_size2).setOnClickListener(this);
        findViewById(R.id.stroke_size3).setOnClickListener(this);
        findViewById(R.id.stroke_size4).setOnClickListener(this);
        findViewById(R.id.stroke_size5).setOnClickListener(this);

        findViewById(R.id.stroke_color1).setOnClickListener(this);
        findViewById(R.id.stroke_color2).setOnClickListener(this);
        findViewById(R.id.stroke_color3).setOnClickListener(this);
        findViewById(R.id.stroke_color4).setOnClickListener(this);
        findViewById(R.id.stroke_color5).setOnClickListener(this);
        findViewById(R.id.stroke_color6).setOnClickListener(this);

        findViewById(R.id.eraser_setting_btn).setOnClickListener(this);
        findViewById(R.id.eraser_size1).setOnClickListener(this);
        findViewById(R.id.eraser_size2).setOnClickListener(this);
        findViewById(R.id.eraser_size3).setOnClickListener(this);
        findViewById(R.id.eraser_size4).setOnClickListener(this);
        findViewById(R.id.eraser_size5).setOnClickListener(this);

        findViewById(R.id.hand_writing_btn).setOnClickListener(this);
        findViewById(R.id.bottom_more_btn).setOnClickListener(this);

        findViewById(R.id.iv_clear).setOnClickListener(this);
        findViewById(R.id.iv_bg_select).setOnClickListener(this);
        findViewById(R.id.iv_camera).setOnClickListener(this);
        findViewById(R.id.iv_scan).setOnClickListener(this);

        ((ImageView) findViewById(R.id.pen_image)).setImageResource(R.drawable.draw_curve_blue);
        // The listener is attached before presenter.init runs.
        drawBoardView.setEditModeChangeListener(this);
        presenter.init(this, getIntent());
        registerRecordReceiver();
        saveLayout = (LinearLayout) findViewById(R.id.ll_save);
        saveLayout.setOnClickListener(this);

        // The save-scan button appears only when both the background image and the scan text
        // arrived with the intent.
        imageBackground = getIntent().getStringExtra("Image_Bg");
        scanResult = getIntent().getStringExtra("scanResult");
        if (!TextUtils.isEmpty(imageBackground) && !TextUtils.isEmpty(scanResult))
            saveLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 注册录音相关的广播接收者
     */
    private void registerRecordReceiver() {
        intentFilter = new IntentFilter();
        intentFilter.addAction(RecordBroadCastReceiver.ACTION_RECORD_STATE);
        // Only onRecordStopped does any work; the other recording callbacks are empty.
        recordReceiver = new RecordBroadCastReceiver(new RecordEventListener() {
            @Override
            public void onRecordStopped(String chapter, String site) {
                // Hides the loading dialog that a save may have shown while recording was being
                // stopped.
                if (null != loadingDialog)
                    loadingDialog.dismiss();
                // Pending action codes match onSaveAction: 1 opens the album, 2 asks for the
                // camera, 3 clears the background path, paths and board state, 4 starts a new
                // recording and then clears the board. Any other value does nothing.
                int state = presenter.getPendingAction();
                if (state == 1) {
                    presenter.openPhotoAlbum();
                    presenter.hideAllSettings();
                }
                // 点击相机添加背景
                else if (state == 2) {
                    requestCameraPermission();
                }
                // 点击清空界面
                else if (state == 3) {
                    presenter.setBackgroundPath(null);
                    drawBoardView.clearPaths();
                    presenter.resetBoardState();
                    drawBoardView.setBoardBackground(null);
                    presenter.onBoardCleared();
                }
                else if (state == 4) {
                    // For code 4 the new recording starts before the board background and paths
                    // are cleared.
                    presenter.startRecording(DrawNoteActivity.this);
                    drawBoardView.setBoardBackground(null);
                    drawBoardView.clearPaths();
                    presenter.onBoardCleared();
                }
            }

            @Override
            public void onRecordStarted() {

            }

            @Override
            public void onRecordError(String text) {

            }

            @Override
            public void onRecordUpdated(String text, String subtext) {

            }

            @Override
            public void onRecordPaused() {

            }

            @Override
            public void onRecordProgress(String text, int stage) {

            }
        });
        // The manager is looked up once and kept, because onDestroy must unregister through the
        // same instance.
        if (null == localBroadcastManager)
            localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(recordReceiver, intentFilter);
    }

    /**
     * 动态申请获取相机权限
     */
    private void requestCameraPermission() {
        // Below API 23 camera permission is granted at install time, so the camera opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (result != PackageManager.PERMISSION_GRANTED) {
                // The flag is set before the request so the shared result handler opens the camera
                // instead of starting a scan.
                cameraForBackground = true;
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                    ActivityCompat.requestPermissions(this, cameraPermissions, cameraRequestCode);
                } else {
                    ActivityCompat.requestPermissions(this, cameraPermissions, cameraRequestCode);
                }
            } else {
                presenter.openCamera(this);
                presenter.hideAllSettings();
            }
        } else {
            presenter.openCamera(this);
            presenter.hideAllSettings();
        }

    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Both camera paths end here with request code 3, and the background case must return
        // before reaching the scan branch below.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == cameraRequestCode) {
            if (cameraForBackground) {
                cameraForBackground = false;
                // An empty grantResults array, as when the dialog is dismissed, counts as a
                // refusal and shows the permission toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    presenter.openCamera(this);
                    presenter.hideAllSettings();
                } else {
                    Toast.makeText(this, getString(R.string.fast_note_open_camera_permission), Toast.LENGTH_SHORT).show();
                }
                // Without this return a granted background request would also start a scan in the
                // branch below.
                return;
            }
        }
        // Code 3 is shared by requestCameraPermission and startScan. Any other grant arriving with code
        // 3 starts a scan. An empty result array, as when the request is cancelled, falls to the
        // toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 3) {
            startScan();
        } else {
            Toast.makeText(this, getString(R.string.fast_note_open_camera_permission), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends a global broadcast, not a local one, announcing that this screen resumed, so a
        // receiver outside this process can also see it.
        Intent intent = new Intent();
        intent.setAction(RecorderService.ACTION_ACTIVITY_RESUME);
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id. Buttons inside the handwriting panel only reach here after
        // OPEN_CHARACTER_EDITOR has inflated and wired them.
        int id = v.getId();
        //编辑面板
        if (R.id.stroke_setting_btn == id) {
            presenter.openStrokeSetting();
        }
        //粗细设定1-5
        else if (R.id.stroke_size1 == id || R.id.stroke_size2 == id || R.id.stroke_size3 == id || R.id.stroke_size4 == id || R.id.stroke_size5 == id) {
            // The tag prefix is 13 characters, so a tag stroke_width_3 yields position 3. A tag
            // that is missing or has another prefix throws here.
            int position = Integer.parseInt(((String) v.getTag()).substring("stroke_width_".length()));
            presenter.selectStrokeWidth(position);
        }
        // 笔迹识别笔触粗细选择
        else if (R.id.hand_writing_stroke_size1 == id || R.id.hand_writing_stroke_size2 == id || R.id.hand_writing_stroke_size3 == id || R.id.hand_writing_stroke_size4 == id || R.id.hand_writing_stroke_size5 == id) {
            // Handwriting size buttons use the same stroke_width_ tag prefix as the main size
            // buttons, so positions line up with the same icon arrays.
            int position = Integer.parseInt(((String) v.getTag()).substring("stroke_width_".length()));
            presenter.selectHandWritingStrokeWidth(position);
        }
        //编辑色1-6
        else if (R.id.hand_writing_stroke_color1 == id || R.id.hand_writing_stroke_color2 == id || R.id.hand_writing_stroke_color3 == id || R.id.hand_writing_stroke_color4 == id || R.id.hand_writing_stroke_color5 == id || R.id.hand_writing_stroke_color6 == id) {
            // Color tags use the stroke_color_ prefix; stroke_color_5 gives position 5 of the six
            // colors.
            int position = Integer.parseInt(((String) v.getTag()).substring("stroke_color_".length()));
            presenter.selectHandWritingStrokeColor(position);
        }
        //笔触色1-6
        else if (R.id.stroke_color1 == id || R.id.stroke_color2 == id || R.id.stroke_color3 == id || R.id.stroke_color4 == id || R.id.stroke_color5 == id || R.id.stroke_color6 == id) {
            int position = Integer.parseInt(((String) v.getTag()).substring("stroke_color_".length()));
            presenter.selectStrokeColor(position);
        }
        //返回
        else if (R.id.top_menu_back == id) {
            // Saves with needFinish true when there is anything to keep, and onImageSaved then
            // finishes; otherwise the screen closes at once.
            if (!drawBoardView.isEmpty() || !savedPaths.isEmpty())
                presenter.saveImage(drawBoardView.exportBitmap(), true, 0);
            else
                finish();
        }
        //橡皮
        else if (R.id.eraser_setting_btn == id) {
            presenter.openEraserSetting();
        }
        //橡皮尺寸1-5
        else if (R.id.eraser_size1 == id || R.id.eraser_size2 == id || R.id.eraser_size3 == id || R.id.eraser_size4 == id || R.id.eraser_size5 == id) {
            // Eraser tags use the eraser_size_ prefix, so eraser_size_0 selects the smallest
            // eraser.
            int position = Integer.parseInt(((String) v.getTag()).substring("eraser_size_".length()));
            presenter.selectEraserSize(position);
        }
        //返回上次编辑状态
        else if (R.id.top_un_do == id) {
            drawBoardView.undo();
        }
        //启动笔迹识别
        else if (R.id.hand_writing_btn == id) {
            // Passes true as the first argument, whereas onEditorVisibilityChanged passes false
            // when the board reports an editor becoming visible.
            presenter.openCharacterEditor(true, false);
        }
        //更多
        else if (R.id.bottom_more_btn == id) {
            presenter.openMoreSetting();
        }
        //清除
        else if (R.id.iv_clear == id) {
            // Code 3 first goes through the save path, which also selects color 0; in eraser mode
            // color 1 is then selected, and SELECTED_STROKE_COLOR restores the eraser icon to
            // default.
            onSaveAction(3);
            presenter.hideAllSettings();
            if (editMode == 1) {
                presenter.selectStrokeColor(1);
            }
        }
        //从相册选背景
        else if (R.id.iv_bg_select == id) {
            // Code 1 opens the album, either at once on an empty board or after the current
            // drawing has been saved.
            onSaveAction(1);
        }
        //拍照做背景
        else if (R.id.iv_camera == id) {
            // Code 2 asks for camera permission, either at once or after the save finishes.
            onSaveAction(2);
        }
        else if(R.id.iv_scan == id) {
            // startScan checks the camera permission itself and asks for it when it is missing.
            startScan();
        }
        // 关闭笔迹编辑面板
        else if (R.id.close_text_editor_btn == id) {
            presenter.closeCharacterEditor(false);
        }
        //问题帮助
        else if (R.id.iv_question == id) {
            // Opens a fixed help page in the in-app web view, passing its address and a localized
            // title as extras.
            Intent intent = new Intent(this, WebPageActivity.class);
            intent.putExtra("url", "https://share.notes.example/share/note/f2088bab-8fd3-47dc-bd01-a35f5797bc40/note_detail?appId=1000&s_noteId=f2088bab-8fd3-47dc-bd01-a35f5797bc40&sharebacktype=3");
            intent.putExtra("title", getString(R.string.search_help));
            startActivity(intent);
        }
        // 笔迹识别编辑配置
        else if (R.id.hand_writing_config == id) {
            presenter.toggleHandWritingSetting();
        }
        // 选框向左旋转
        else if (R.id.text_rotate_to_left == id) {
            // Each character edit on the board returns the updated character map, which the
            // presenter stores through updateCharacters.
            Map finalMap = drawBoardView.rotateLeft();
            presenter.updateCharacters(this, finalMap, null);
        }
        // 选框向右旋转
        else if (R.id.text_rotate_to_right == id) {
            Map finalMap = drawBoardView.rotateRight();
            presenter.updateCharacters(this, finalMap, null);
        }
        // 回车
        else if (R.id.character_enter == id) {
            Map finalMap = drawBoardView.insertEnter();
            presenter.updateCharacters(this, finalMap, null);
        }
        // 空格
        else if (R.id.character_space == id) {
            Map finalMap = drawBoardView.insertSpace();
            // 37 dp converted to pixels: at density 2.0 this gives 74, so a 74 by 74 bitmap is
            // passed along with the map for the space.
            int yTranslation = (int) (37.0 * getResources().getDisplayMetrics().density);
            Bitmap cbitmap = BitmapResizer.createBitmap(yTranslation, yTranslation);
            presenter.updateCharacters(this, finalMap, cbitmap);
        }
        // 删除
        else if (R.id.character_remove_btn == id) {
            Map finalMap = drawBoardView.removeCharacter();
            presenter.updateCharacters(this, finalMap, null);
        }
        // 上一个
        else if (R.id.character_selection_prev == id) {
            // Moving the selection needs no presenter update because the set of characters does
            // not change.
            drawBoardView.selectPrevious();
        }
        // 下一个
        else if (R.id.character_selection_next == id) {
            drawBoardView.selectNext();
        }
        // 对象编辑模式
        else if (R.id.handwriting_object_btn == id) {
            presenter.openHandWritingObjectSetting();
        }
        // 画笔编辑模式
        else if (R.id.handwriting_brush_btn == id) {
            presenter.openHandWritingBrushSetting();
        }
        else if(R.id.ll_save == id) {
            // Saves the scanned note from the exported board bitmap and the recognized text that
            // came with the intent.
            presenter.saveScanNote(this, drawBoardView.exportBitmap(), scanResult);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Codes 1 and 2 are the camera and album launched in updateLayout; cancelled results and
        // other codes are not passed on.
        if (resultCode == RESULT_OK && (requestCode == 1 || requestCode == 2)) {
            presenter.handleActivityResult(requestCode, resultCode, intent);
        }
        // The scanner returns its text in the SCAN_RESULT extra, which the presenter handles; a
        // null intent is skipped.
        if(requestCode == scanRequestCode && resultCode == RESULT_OK && intent != null) {
            String result = intent.getExtras().getString("SCAN_RESULT");
            presenter.handleScanResult(this, result);
        }
        // The superclass is called after the screen's own handling.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Launches a single-result scan when the camera is permitted. Otherwise it asks with code 3
     * and leaves cameraForBackground false, so a grant calls this method again and the scan
     * starts.
     */
    private void startScan() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            ScanOptions options = new ScanOptions.Builder()
                    .setContinuousScan(false)
                    .build();
            ImageDecoder.startScan(this, scanRequestCode, options);
        } else
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 3);
    }

    /**
     * The presenter picks the layout type; the Intent carries per-case data such as prevPosition,
     * CHANGE_FLAG, addNewEditor or the activity to start, so those cases read from it without a
     * null check.
     */
    @Override
    public void updateLayout(DrawNoteModelImpl.DrawNoteLayoutType layoutType, Intent intent) {
        switch (layoutType) {
            //画笔编辑面板
            case OPEN_STROKE_SETTING: {
                //画笔编辑面板打开
                drawBoardView.setEditType(DrawBoardTouchListener.EditType.DRAWBOARD);
                editorClosed = false;
                ((ImageView) findViewById(R.id.eraser_image)).setImageResource(R.drawable.draw_eraser_default);
                // Pen mode: the board takes the width and color positions as indices, not pixels
                // or color values.
                editMode = 0;
                //设置当前笔触粗细
                drawBoardView.setPaintWidth(presenter.getStrokeWidthPosition());
                // 设置当前笔触颜色
                drawBoardView.setPaintColor(presenter.getStrokeColorPosition());

                findViewById(R.id.stroke_setting_panel).setVisibility(View.VISIBLE);

                ((TextView) findViewById(R.id.pen_size)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.pen_size)).setText(String.valueOf(presenter.getStrokeWidthPosition() + 1));

                ((TextView) findViewById(R.id.eraser_size)).setVisibility(View.GONE);

                int colorSelected = presenter.getStrokeColorPosition();
                ((ImageView) findViewById(R.id.pen_image)).setImageDrawable(getResources().getDrawable(DrawNoteModelImpl.curveDrawables[colorSelected]));
                break;
            }
            //笔触粗细选择
            case SELECTED_STROKE_WIDTH: {
                // Swaps the highlight: the new position gets the selected icon and the previous
                // one, from the prevPosition extra with default 0, gets the normal icon. Moving
                // from 1 to 3 updates tags stroke_width_3 and stroke_width_1 and shows 4.
                int position = presenter.getStrokeWidthPosition();
                //初始化当前画笔选择的画笔粗细
                LinearLayout strokeWidgetPanel = (LinearLayout) findViewById(R.id.stroke_width_panel).findViewWithTag("stroke_width_" + position);
                ImageView widthSelected = (ImageView) strokeWidgetPanel.getChildAt(0);
                widthSelected.setImageDrawable(getResources().getDrawable(DrawNoteModelImpl.selectedStrokeWidthIcons[position]));
                //设置笔触尺寸
                drawBoardView.setPaintWidth(presenter.getStrokeWidthPosition());
                //初始化上一个画笔笔触粗细
                int prevSelectedPosition = intent.getIntExtra("prevPosition", 0);
                LinearLayout strokeWidgetPrevSelected = (LinearLayout) findViewById(R.id.stroke_width_panel).findViewWithTag("stroke_width_" + prevSelectedPosition);
                ImageView widthPrevSelected = (ImageView) strokeWidgetPrevSelected.getChildAt(0);
                widthPrevSelected.setImageDrawable(getResources().getDrawable(DrawNoteModelImpl.strokeWidthIcons[prevSelectedPosition]));

                ((TextView) findViewById(R.id.pen_size)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.pen_size)).setText(String.valueOf(presenter.getStrokeWidthPosition() + 1));

                ((TextView) findViewById(R.id.eraser_size)).setVisibility(View.GONE);
                break;
            }
            //连续画笔颜色选择
            case SELECTED_STROKE_COLOR: {
                //初始化当前画笔选择的画笔颜色
                int position = presenter.getStrokeColorPosition();
                // The first child of the chosen color cell gets the blue border background, and
                // the previous cell's background is removed.
                LinearLayout strokeColorPanel = (LinearLayout) findViewById(R.id.stroke_color_panel).findViewWithTag("stroke_color_" + position);
                strokeColorPanel.getChildAt(0).setBackground(getResources().getDrawable(R.drawable.blue_line_corner_bg));
                //设置笔触颜色
                drawBoardView.setPaintColor(presenter.getStrokeColorPosition());
                //初始化上一个画笔的颜色
                int prevSelectedPosition = intent.getIntExtra("prevPosition", 0);
                strokeColorPanel = (LinearLayout) findViewById(R.id.stroke_color_panel).findViewWithTag("stroke_color_" + prevSelectedPosition);
                strokeColorPanel.getChildAt(0).setBackground(null);

                ((ImageView) findViewById(R.id.eraser_image)).setImageResource(R.drawable.draw_eraser_default);

                ((TextView) findViewById(R.id.eraser_size)).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.pen_size)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.pen_size)).setText(String.valueOf(presenter.getStrokeWidthPosition() + 1));

                position = presenter.getStrokeColorPosition();
                ((ImageView) findViewById(R.id.pen_image)).setImageDrawable(getResources().getDrawable(DrawNoteModelImpl.curveDrawables[position]));
                break;
            }
            //橡皮编辑面板
            case OPEN_ERASER_SETTING: {
                // Eraser mode reuses the board's paint width, so the eraser size position is
                // applied through the same setPaintWidth call as the pen.
                drawBoardView.setEditType(DrawBoardTouchListener.EditType.DRAWBOARD);
                editorClosed = false;
                ((ImageView) findViewById(R.id.eraser_image)).setImageResource(R.drawable.draw_eraser_selected);
                editMode = 1;
                drawBoardView.enableEraser();
                drawBoardView.setPaintWidth(presenter.getEraserSizePosition());
                findViewById(R.id.eraser_setting_panel).setVisibility(View.VISIBLE);

                ((TextView) findViewById(R.id.eraser_size)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.eraser_size)).setText(String.valueOf(presenter.getEraserSizePosition() + 1));

                ((TextView) findViewById(R.id.pen_size)).setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.pen_image)).setImageDrawable(getResources().getDrawable(R.drawable.draw_curve_default));
                break;
            }
            //隐藏所有编辑面板
            case HIDE_ALL_SETTINGS: {
                // Hides only the pen, eraser and picture panels; the handwriting panel is handled
                // by the character editor cases.
                findViewById(R.id.stroke_setting_panel).setVisibility(View.GONE);
                findViewById(R.id.eraser_setting_panel).setVisibility(View.GONE);
                findViewById(R.id.picture_setting_panel).setVisibility(View.GONE);
                break;
            }
            //橡皮尺寸选择
            case SELECTED_ERASER_SIZE: {
                // Eraser sizes use the same selected and normal icon arrays as the stroke widths,
                // indexed by the eraser position.
                int position = presenter.getEraserSizePosition();
                //初始化当前橡皮尺寸
                LinearLayout strokeWidgetPanel = (LinearLayout) findViewById(R.id.eraser_setting_panel).findViewWithTag("eraser_size_" + position);
                ImageView widthSelected = (ImageView) strokeWidgetPanel.getChildAt(0);
                widthSelected.setImageDrawable(getResources().getDrawable(DrawNoteModelImpl.selectedStrokeWidthIcons[position]));
                // The eraser is enabled again so that a size change also moves the board into
                // eraser mode.
                drawBoardView.enableEraser();
                //设置橡皮尺寸
                drawBoardView.setPaintWidth(presenter.getEraserSizePosition());
                //初始化上一个橡皮尺寸
                int prevSelectedPosition = intent.getIntExtra("prevPosition", 0);
                strokeWidgetPanel = (LinearLayout) findViewById(R.id.eraser_setting_panel).findViewWithTag("eraser_size_" + prevSelectedPosition);
                widthSelected = (ImageView) strokeWidgetPanel.getChildAt(0);
                widthSelected.setImageDrawable(getResources().getDrawable(DrawNoteModelImpl.strokeWidthIcons[prevSelectedPosition]));

                ((TextView) findViewById(R.id.eraser_size)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.eraser_size)).setText(String.valueOf(presenter.getEraserSizePosition() + 1));

                ((TextView) findViewById(R.id.pen_size)).setVisibility(View.GONE);
                break;
            }
            // Shows the picture panel with the clear, album and camera buttons, and puts the board
            // back into drawing mode.
            case OPEN_MORE_SETTING: {
                drawBoardView.setEditType(DrawBoardTouchListener.EditType.DRAWBOARD);
                editorClosed = false;
                findViewById(R.id.picture_setting_panel).setVisibility(View.VISIBLE);
                break;
            }
            //从相册选择图片
            case OPEN_PHOTO_ALBUM: {
                // The album starts with request code 2 and the camera with code 1;
                // onActivityResult accepts only these two codes besides the scanner's.
                startActivityForResult(intent, 2);
                break;
            }
            //照相做背景
            case OPEN_CAMERA: {
                startActivityForResult(intent, 1);
                break;
            }
            //打开笔迹识别
            case OPEN_CHARACTER_EDITOR: {
                // With CHANGE_FLAG only visibility changes: a manually closed editor stays closed
                // and just the bottom menu returns.
                boolean isChange = intent.getBooleanExtra("CHANGE_FLAG", false);
                if (isChange) {
                    if (!editorClosed) {
                        findViewById(R.id.hand_writing_panel).setVisibility(View.VISIBLE);
                        findViewById(R.id.bottom_menu).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.bottom_menu).setVisibility(View.VISIBLE);
                    }
                } else {
                    // The full open switches the board to drag mode and clears the pen and eraser
                    // indicators.
                    editorClosed = false;
                    drawBoardView.setEditType(DrawBoardTouchListener.EditType.DRAG);
                    // After inflate the stub is replaced in the view tree, so later lookups return
                    // null and the wiring below runs only the first time.
                    ViewStub viewStub = (ViewStub) findViewById(R.id.hand_writing_panel_stub);
                    ((ImageView) findViewById(R.id.eraser_image)).setImageResource(R.drawable.draw_eraser_default);
                    ((TextView) findViewById(R.id.eraser_size)).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.pen_size)).setVisibility(View.GONE);


                    if (viewStub != null) {
                        viewStub.inflate();
                        // 关闭编辑窗口的按钮
                        findViewById(R.id.close_text_editor_btn).setOnClickListener(this);
                        // 文本编辑旋转按钮
                        findViewById(R.id.hand_writing_config).setOnClickListener(this);
                        findViewById(R.id.text_rotate_to_left).setOnClickListener(this);
                        findViewById(R.id.text_rotate_to_right).setOnClickListener(this);
                        findViewById(R.id.text_rotate_to_right).setOnClickListener(this);
                        ((SeekBar) findViewById(R.id.text_editor_scale_bar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                // Only user drags rescale the characters.
                                if (!fromUser)
                                    return;
                                // Integer arithmetic: progress 30 gives 30 * 100 / 20 = 150, and
                                // dividing by 100 gives scale 1.5; progress 7 gives 35 and then
                                // 0.35. The label shows the raw progress, so 30 reads 30%.
                                float scale = (progress * 100 / 20);
                                ((TextView) findViewById(R.id.tv_seek_bar_percent)).setText(progress + "%");
                                Map characterEntityMap = drawBoardView.scaleCharacters(scale / 100);
                                presenter.updateCharacters(DrawNoteActivity.this, characterEntityMap, null);
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {

                            }
                        });
                        // 文本编辑按键
                        findViewById(R.id.character_enter).setOnClickListener(this);
                        findViewById(R.id.character_space).setOnClickListener(this);
                        findViewById(R.id.character_remove_btn).setOnClickListener(this);

                        // 文本编辑前进后退按钮
                        findViewById(R.id.character_selection_prev).setOnClickListener(this);
                        findViewById(R.id.character_selection_next).setOnClickListener(this);
                        // 笔迹识别对象和画笔
                        findViewById(R.id.handwriting_object_btn).setOnClickListener(this);
                        findViewById(R.id.handwriting_brush_btn).setOnClickListener(this);

                        // 笔迹识别笔触粗细选择
                        findViewById(R.id.hand_writing_stroke_size1).setOnClickListener(this);
                        findViewById(R.id.hand_writing_stroke_size2).setOnClickListener(this);
                        findViewById(R.id.hand_writing_stroke_size3).setOnClickListener(this);
                        findViewById(R.id.hand_writing_stroke_size4).setOnClickListener(this);
                        findViewById(R.id.hand_writing_stroke_size5).setOnClickListener(this);
                        //笔迹识别笔触颜色选择
                        findViewById(R.id.hand_writing_stroke_color1).setOnClickListener(this);
                        findViewById(R.id.hand_writing_stroke_color2).setOnClickListener(this);
                        findViewById(R.id.hand_writing_stroke_color3).setOnClickListener(this);
                        findViewById(R.id.hand_writing_stroke_color4).setOnClickListener(this);
                        findViewById(R.id.hand_writing_stroke_color5).setOnClickListener(this);
                        findViewById(R.id.hand_writing_stroke_color6).setOnClickListener(this);
                    }

                    // The pen view and its finish button are set up once; afterwards the same
                    // listener keeps feeding recognized writing to the presenter.
                    if (handWritingView == null) {
                        handWritingView = (DrawPenView) findViewById(R.id.draw_pen_view);
                        if (finishImage == null) {
                            finishImage = (ImageView) findViewById(R.id.iv_draw_finish);
                            finishImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    handWritingView.finishWriting();
                                }
                            });
                        }
                        handWritingView.setWritingListener(new DrawPenView.WritingListener() {
                            @Override
                            public void onWritingFinished(final Bitmap param) {

                                finishImage.setVisibility(View.GONE);
                                // 74 dp in pixels, 222 at density 3.0, is passed with the written
                                // bitmap to the recognizer.
                                int yTranslation = (int) (74.0 * getResources().getDisplayMetrics().density);
                                presenter.recognizeHandWriting(DrawNoteActivity.this, param, yTranslation);
                            }

                            @Override
                            public void onWritingStarted() {
                                finishImage.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    // Other settings panels are closed before the handwriting panel is shown.
                    presenter.hideAllSettings();
                    // A new text editor is added on the board only when the presenter requests one
                    // through the addNewEditor extra.
                    if (intent.getBooleanExtra("addNewEditor", false)) {
                        drawBoardView.addNewEditor();
                    }
                    findViewById(R.id.hand_writing_panel).setVisibility(View.VISIBLE);
                    findViewById(R.id.bottom_menu).setVisibility(View.GONE);
                    // Undo is hidden while handwriting is active; a manual close shows it again.
                    findViewById(R.id.top_un_do).setVisibility(View.GONE);
                }
                // Unless the editor was closed manually, the board is anchored above the
                // handwriting panel and the panel is pinned to the bottom.
                if (!editorClosed) {
                    View panelView = findViewById(R.id.hand_writing_panel);
                    View boardView = findViewById(R.id.root_board_view);
                    RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) boardView.getLayoutParams();
                    relativeLayoutParams.addRule(RelativeLayout.ABOVE, R.id.hand_writing_panel);
                    boardView.setLayoutParams(relativeLayoutParams);
                    relativeLayoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                    relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    panelView.setLayoutParams(relativeLayoutParams);
                }
                break;
            }
            case CLOSE_CHARACTER_EDITOR: {
                // CHANGE_FLAG hides the panel without setting editorClosed, so a later open with
                // CHANGE_FLAG brings the panel back.
                boolean isChange = intent.getBooleanExtra("CHANGE_FLAG", false);
                //移除笔迹识别滚动区域
                if (isChange) {
                    findViewById(R.id.hand_writing_panel).setVisibility(View.GONE);
                    findViewById(R.id.bottom_menu).setVisibility(View.VISIBLE);
                } else {
                    // A manual close marks the editor closed, returns the board to drawing mode
                    // and shows undo again.
                    editorClosed = true;
                    drawBoardView.setEditType(DrawBoardTouchListener.EditType.DRAWBOARD);
                    findViewById(R.id.hand_writing_panel).setVisibility(View.GONE);
                    findViewById(R.id.bottom_menu).setVisibility(View.VISIBLE);
                    findViewById(R.id.top_un_do).setVisibility(View.VISIBLE);
                }

                View boardView = findViewById(R.id.root_board_view);
                RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) boardView.getLayoutParams();
                // Both close paths anchor the board above the bottom menu; addRule with the same
                // verb replaces the earlier anchor to the handwriting panel.
                relativeLayoutParams.addRule(RelativeLayout.ABOVE, R.id.bottom_menu);
                boardView.setLayoutParams(relativeLayoutParams);

                break;
            }
            case OPEN_HAND_WRITING_SETTING: {
                // The settings area takes the place of the writing pad, and the settings icon is
                // tinted while it is open.
                findViewById(R.id.draw_pen_view).setVisibility(View.GONE);
                findViewById(R.id.hand_writing_setting_area).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.hand_write_setting_icon)).setColorFilter(getResources().getColor(R.color.color_3399cc));
                break;
            }
            case CLOSE_HAND_WRITING_SETTING: {
                findViewById(R.id.draw_pen_view).setVisibility(View.VISIBLE);
                findViewById(R.id.hand_writing_setting_area).setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.hand_write_setting_icon)).setColorFilter(null);
                break;
            }
            case OPEN_HAND_WRITING_BRUSH_SETTING: {
                ((LinearLayout) findViewById(R.id.handwriting_object_btn)).getChildAt(1).setVisibility(View.INVISIBLE);
                ((LinearLayout) findViewById(R.id.handwriting_brush_btn)).getChildAt(1).setVisibility(View.VISIBLE);
                findViewById(R.id.hand_writing_object_panel).setVisibility(View.GONE);
                findViewById(R.id.hand_writing_brush_panel).setVisibility(View.VISIBLE);
                break;
            }
            case OPEN_HAND_WRITING_OBJECT_SETTING: {
                ((LinearLayout) findViewById(R.id.handwriting_object_btn)).getChildAt(1).setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(R.id.handwriting_brush_btn)).getChildAt(1).setVisibility(View.INVISIBLE);
                findViewById(R.id.hand_writing_object_panel).setVisibility(View.VISIBLE);
                findViewById(R.id.hand_writing_brush_panel).setVisibility(View.GONE);
                break;
            }
            case SELECTED_HAND_WRITING_STROKE_WIDTH: {
                // Same icon swap as the main width panel, but the pen width comes from the
                // strokeWidths array and goes to the handwriting view.
                int position = presenter.getHandWritingStrokeWidthPosition();
                //初始化当前画笔选择的画笔粗细
                LinearLayout strokeWidgetPanel = (LinearLayout) findViewById(R.id.hand_writing_stroke_width_panel).findViewWithTag("stroke_width_" + position);
                ImageView widthSelected = (ImageView) strokeWidgetPanel.getChildAt(0);
                widthSelected.setImageDrawable(getResources().getDrawable(DrawNoteModelImpl.selectedStrokeWidthIcons[position]));
                //设置笔触尺寸
                handWritingView.setPenWidth(DrawNoteModelImpl.strokeWidths[presenter.getHandWritingStrokeWidthPosition()]);
                //初始化上一个画笔笔触粗细
                int prevSelectedPosition = intent.getIntExtra("prevPosition", 0);
                LinearLayout strokeWidgetPrevSelected = (LinearLayout) findViewById(R.id.hand_writing_stroke_width_panel).findViewWithTag("stroke_width_" + prevSelectedPosition);
                ImageView widthPrevSelected = (ImageView) strokeWidgetPrevSelected.getChildAt(0);
                widthPrevSelected.setImageDrawable(getResources().getDrawable(DrawNoteModelImpl.strokeWidthIcons[prevSelectedPosition]));
                // The presenter is told after the handwriting view already holds the new width.
                presenter.updateHandWritingPen();
                break;
            }
            case SELECTED_HAND_WRITING_STROKE_COLOR: {
                //初始化当前画笔选择的画笔颜色
                int position = presenter.getHandWritingStrokeColorPosition();
                // Same border swap as the main color panel; the pen color comes from the
                // strokeColors array by position.
                LinearLayout strokeColorPanel = (LinearLayout) findViewById(R.id.hand_writing_stroke_color_panel).findViewWithTag("stroke_color_" + position);
                strokeColorPanel.getChildAt(0).setBackground(getResources().getDrawable(R.drawable.blue_line_corner_bg));
                //设置笔触颜色
                handWritingView.setPenColor(DrawNoteModelImpl.strokeColors[presenter.getHandWritingStrokeColorPosition()]);
                //初始化上一个画笔的颜色
                int prevSelectedPosition = intent.getIntExtra("prevPosition", 0);
                strokeColorPanel = (LinearLayout) findViewById(R.id.hand_writing_stroke_color_panel).findViewWithTag("stroke_color_" + prevSelectedPosition);
                strokeColorPanel.getChildAt(0).setBackground(null);
                ((ImageView) findViewById(R.id.pen_image)).setImageDrawable(getResources().getDrawable(DrawNoteModelImpl.curveDrawables[presenter.getStrokeColorPosition()]));
                presenter.updateHandWritingPen();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * A new background clears all paths, resets the pen to color 1, clears any stored background
     * path and resets the board state.
     */
    @Override
    public void setBackgroundBitmap(Bitmap bitmap) {
        drawBoardView.setBoardBackground(bitmap);
        drawBoardView.clearPaths();
        presenter.selectStrokeColor(1);
        presenter.setBackgroundPath(null);
        presenter.resetBoardState();
        presenter.onBoardCleared();
    }

    @Override
    public void onImageSaved(String path, boolean needFinish, int code) {
        // For a new board each non-empty saved path shows the loading dialog and posts an
        // ItemSelectEvent.
        if (newBoard && !TextUtils.isEmpty(path)) {
            if (null == loadingDialog)
                loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
            // The first save stores and posts the path, and the check below then sees it as equal,
            // so the same path is not posted twice. Saving a.png twice and then b.png posts two
            // events.
            if (TextUtils.isEmpty(lastPostedPath)) {
                lastPostedPath = path;
                EventBus.getDefault().post(new ItemSelectEvent(path));
            }
            if (!lastPostedPath.equalsIgnoreCase(path)) {
                lastPostedPath = path;
                EventBus.getDefault().post(new ItemSelectEvent(path));
            }
        }
        //从笔记传过来的话保存后直接返回
        if (!TextUtils.isEmpty(fromNote) && fromNote.equalsIgnoreCase("generalNote")) {
            String returnPath = GalleryHelper.saveBitmap(drawBoardView.exportBitmap(), 100);
            if (!TextUtils.isEmpty(returnPath)) {
                GalleryHelper.notifyGallery(this, returnPath);
                Toast.makeText(this, getString(R.string.note_detail_save_success), Toast.LENGTH_SHORT).show();
                Intent data = new Intent();
                data.putExtra("itemId", itemId);
                data.putExtra("savePath", returnPath);
                data.putExtra("objectData", getIntent().getStringExtra("objectData"));
                setResult(2, data);
                if (null != loadingDialog)
                    loadingDialog.dismiss();
                finish();
                return;
            }
        }

        // The back button sets needFinish, so the screen closes as soon as the save ends.
        if (needFinish) {
            if (null != loadingDialog)
                loadingDialog.dismiss();
            finish();
        } else if (!TextUtils.isEmpty(path)) {
            savedPaths.add(path);
            if (!presenter.isSaving()) {
                if (null != loadingDialog)
                    loadingDialog.dismiss();
                if (code == 1) {
                    presenter.openPhotoAlbum();
                    presenter.hideAllSettings();
                } else if (code == 2) {
                    requestCameraPermission();
                }
                // 点击清空界面
                else if (code == 3) {
                    // Clearing after a save passes request and result codes 0 and no intent to the
                    // presenter before the board is emptied.
                    presenter.handleActivityResult(0, 0, null);
                    drawBoardView.setBoardBackground(null);
                    drawBoardView.clearPaths();
                }
                else if (code == 4) {
                    drawBoardView.setBoardBackground(null);
                    drawBoardView.clearPaths();
                }
            } else {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(this);
                }
                loadingDialog.show();
            }
        } else if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * On an empty board the action runs at once, except code 4, which still saves the exported
     * bitmap, and code 3, which only selects color 0. Otherwise the board is saved and the action
     * waits for onImageSaved with the same code.
     */
    @Override
    public void onSaveAction(int code) {
        if (drawBoardView.isEmpty()) {
            if (code == 1) {
                presenter.openPhotoAlbum();
                presenter.hideAllSettings();
            } else if (code == 2) {
                requestCameraPermission();
            }
            else if (code == 4) {
                Bitmap bitmap = drawBoardView.exportBitmap();
                presenter.saveImage(bitmap, false, code);
            }
            // 点击清空界面
            else if (code == 3) {
                presenter.selectStrokeColor(0);
            }
        } else {
            if (code == 1 || code == 2) {
                // Album and camera on a drawn board show a long toast before saving, because the
                // action only happens after the save.
                Toast.makeText(this, getString(R.string.note_detail_save), Toast.LENGTH_LONG).show();
            } else if (code == 3) {
                presenter.selectStrokeColor(0);
            }
            // A paused recording is resumed before the save starts.
            if (presenter.getRecordStatus() == RecorderService.Status.STATUS_PAUSE)
                presenter.resumeRecording(this);
            Bitmap bitmap = drawBoardView.exportBitmap();
            presenter.saveImage(bitmap, false, code);
        }
    }

    @Override
    public void onCharacterDrawn(final Bitmap bitmap) {
        // The work is posted to the UI thread because board and view changes must happen there,
        // whatever thread delivers the character.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map finalMap = drawBoardView.addCharacter(bitmap);
                presenter.updateCharacters(DrawNoteActivity.this, finalMap, bitmap);

                // The pad is cleared and given canvas code 1 after the character has been added,
                // ready for the next one.
                handWritingView.clearCanvas();
                handWritingView.setCanvasCode(1);
            }
        });
    }

    @Override
    public void showToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onEditTypeChanged(DrawBoardTouchListener.EditType oldType, DrawBoardTouchListener.EditType newType) {
        // Entering text-editor mode from any other mode closes the handwriting panel with the
        // change flag, which leaves editorClosed unchanged.
        if (DrawBoardTouchListener.EditType.TEXTEDITOR == newType && newType != oldType) {
            presenter.closeCharacterEditor(true);
        }
    }

    @Override
    public void onEditorVisibilityChanged(boolean isEditing, boolean systemKeyboard) {
        // Forwards the system keyboard flag to the presenter in both directions.
        if (isEditing) {
            presenter.openCharacterEditor(false, systemKeyboard);
        } else {
            presenter.closeCharacterEditor(systemKeyboard);
        }
    }

    @Override
    public void showLoading() {
        // Creates the dialog only once and reuses it for every later show.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    @Override
    public void refreshEditor() {
        // Refreshing the editor only closes the settings panels.
        presenter.hideAllSettings();
    }

    @Override
    public void onScaleChanged(float scale) {
        // The bar lookup returns null until the handwriting stub has been inflated, so board scale
        // changes before then update nothing.
        SeekBar scaleBar = (SeekBar) findViewById(R.id.text_editor_scale_bar);
        if (scaleBar != null) {
            // This is the inverse of the bar mapping in the seek listener: scale 1.5 gives
            // progress 30. The int cast truncates, so 0.37 gives 7. Calling setProgress with a new
            // value fires onProgressChanged with fromUser false, which the listener ignores.
            int progress = (int) (scale * 20);
            scaleBar.setProgress(progress);
            ((TextView) findViewById(R.id.tv_seek_bar_percent)).setText(progress + "%");
        }
    }

    @Override
    public void applyRotatedLeftMap(final Map map) {
        // A map rotated on the board is stored through the presenter, the same way as a map from
        // the rotate buttons.
        presenter.updateCharacters(this, map, null);
    }

    @Override
    public void applyRotatedRightMap(Map map) {
        presenter.updateCharacters(this, map, null);
    }

    @Override
    public void onPathsChanged(ArrayList<PointPath> mPaths) {
        // The undo icon is untinted only while at least one path exists; a null or empty list
        // greys it again.
        if (mPaths != null && mPaths.size() > 0) {
            ((ImageView) findViewById(R.id.top_un_do_image)).setColorFilter(null);
        } else {
            ((ImageView) findViewById(R.id.top_un_do_image)).setColorFilter(getResources().getColor(R.color.color_e1e1e1));
        }
    }

    /**
     * Generic intent, map, string and boolean events have no effect on this screen.
     */
    @Override
    public void onIntentEvent(Intent intent) {

    }

    @Override
    public void onIntentEventWithCode(Intent intent, int code) {

    }

    @Override
    public void onMapEvent(Map map) {

    }

    @Override
    public void onStringEvent(String event) {

    }

    @Override
    public void onBooleanEvent(boolean event) {

    }

    /**
     * Gives the presenter this activity as its context for dialogs, toasts and starting
     * activities.
     */
    @Override
    public Context getActivityContext() {
        return this;
    }
}
