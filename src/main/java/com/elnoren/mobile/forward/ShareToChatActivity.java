/*
 * Dialog-style screen for sharing forwarded content into a chat. It previews the title, an
 * attachment, an image thumbnail and the forwarded text, and lets the user type a message with
 * emoji and add album images. The forwarded image can be edited and each added image previewed and
 * edited; the request code tells onActivityResult which list to update. OK returns the trimmed
 * text and one combined image list, with forwarded pictures first. Cancel closes the keyboard and
 * finishes. The state shared between the handlers is selectedImages, the static imageCount,
 * messageBody and pictureList.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.library.input.KeyboardUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.ui.EmoticonFragment;
import com.elnoren.mobile.chat.ui.InputBarListener;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.fanzhou.cache.CachePathUtil;
import com.fanzhou.common.ImageItem;
import com.fanzhou.common.PreviewConfig;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.util.BitmapUtils;
import com.fanzhou.util.DisplayUtils;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.widget.CircleImageView;
import com.hyphenate.chat.EMImageMessageBody;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享到聊天界面
 */
public class ShareToChatActivity extends BaseActivity implements OnClickListener {
    /**
     * Request code for the album picker; its result carries the full new selection under
     * "selectedBmp".
     */
    public static final int REQUEST_CHOOSE_IMAGE = 2046;

    private TextView titleView;
    private TextView contentView;
    private Button cancelButton, okButton, neutralButton;
    private View dividerLine;
    private View dividerLine1;
    private EditText inputEditText;
    /**
     * Edit and preview share the same viewer and settings; this code marks an edit of the
     * forwarded thumbnail, and REQUEST_PREVIEW_IMAGE marks an image added from the album.
     */
    public static final int REQUEST_EDIT_IMAGE = 0xff00;
    public static final int REQUEST_PREVIEW_IMAGE = 0xff02;

    private List<Attachment> attachments = new ArrayList<>();
    private AttachmentViewLayout attachmentLayout;
    private ImageView addImageView;
    private ImageView faceView;
    private View faceContainer;
    /**
     * True while the emoji panel is showing; onClick flips it when the face icon or the input is
     * tapped.
     */
    private boolean faceShown;
    private LinearLayout imageContainer;
    private View imageScrollView;
    /**
     * Static, so one count is shared by all instances; it is set to selectedImages.size() after an
     * album result or a delete, and refreshImageList iterates exactly that many items.
     */
    public static int imageCount;
    private CircleImageView thumbnailView;
    private EMImageMessageBody messageBody;
    /**
     * Forwarded pictures: only the first is shown and editable as the thumbnail, but all of them
     * go into the result on OK.
     */
    private List<ForwardPictureInfo> pictureList;

    // 已选择的图片
    private ArrayList<ImageItem> selectedImages;
    // 可选择图片的最大数量
    private int maxImageSize = 9;

    /**
     * Swipe-back is turned off, and the views are looked up in initViews before loadIntentData
     * writes into them.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_to_chat_add_dialog);
        SwipeBackHelper.get(this).setSwipeBackEnable(false);
        initViews();
        loadIntentData();
    }

    /**
     * Every extra is optional; the attachment, thumbnail and content views only become visible
     * when their extra is present.
     */
    private void loadIntentData() {
        String title = getIntent().getStringExtra("title");
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        Attachment attachment = getIntent().getParcelableExtra("attachment");
        if (attachment != null) {
            attachments.add(attachment);
            attachmentLayout.setAttachmentList(attachments);
            attachmentLayout.setVisibility(View.VISIBLE);
        }
        messageBody = getIntent().getParcelableExtra("emImageMessageBody");
        if (messageBody != null) {
            loadThumbnail(messageBody.getLocalUrl());
        }
        pictureList = getIntent().getParcelableArrayListExtra("pictureList");
        if (pictureList != null && !pictureList.isEmpty()) {
            loadThumbnail(pictureList.get(0).getLocalPath());
        }
        String content = getIntent().getStringExtra("content");
        // Blank content leaves the text view hidden; otherwise emoji codes in the text are
        // rendered by SmileUtils.
        if (!StringUtils3.isBlank(content)) {
            contentView.setText(SmileUtils.getSmiledText(this, content));
            contentView.setVisibility(View.VISIBLE);
        }
        okButton.setVisibility(View.VISIBLE);
        okButton.setText(R.string.comment_sure);
        cancelButton.setVisibility(View.VISIBLE);
        dividerLine.setVisibility(View.VISIBLE);
        cancelButton.setText(R.string.comment_cancle);
    }

    private void initViews() {
        titleView = findViewById(R.id.tvTitle);
        attachmentLayout = findViewById(R.id.viewAtt);
        thumbnailView = findViewById(R.id.circleView);
        contentView = findViewById(R.id.tv_text_context);
        cancelButton = findViewById(R.id.btnCancel);
        okButton = findViewById(R.id.btnOk);
        neutralButton = findViewById(R.id.btnNeutral);
        dividerLine = findViewById(R.id.vDividerLine);
        dividerLine1 = findViewById(R.id.vDividerLine1);
        inputEditText = findViewById(R.id.etText);
        addImageView = findViewById(R.id.ivAddImg);
        imageContainer = findViewById(R.id.llimgs);
        imageScrollView = findViewById(R.id.hsvImg);
        // The strip of added images stays hidden until refreshImageList has at least one image.
        imageScrollView.setVisibility(View.GONE);

        selectedImages = new ArrayList<ImageItem>();
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        addImageView.setOnClickListener(this);
        thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);

        // Focus and keyboard are requested 150 ms after setup; focusInput also installs the
        // input's click listener, so taps on the field are only handled after it runs.
        inputEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                focusInput();
            }
        }, 150);

        faceView = findViewById(R.id.ivFace);
        faceView.setOnClickListener(this);
        faceContainer = findViewById(R.id.faceContainer);

        EmoticonFragment emoticonFragment = new EmoticonFragment();
        emoticonFragment.setInputBarListener(new InputBarListener() {
            @Override
            public void onExpressionSelected(ExpressionInfo expressionInfo) {

            }

            @Override
            public void onEmojiSelected(SmileUtils.EmojiItem emojiItem) {
                try {
                    // The "[del]" code acts as backspace by sending a DEL key-down to the field.
                    // Any other emoji is inserted at the selection start when that index is within
                    // 0 and length minus one, otherwise it is appended. For example, with 5
                    // characters and no selection (-1), the emoji goes in at 5.
                    if (!"[del]".equals(emojiItem.code)) {
                        int index = inputEditText.getSelectionStart();
                        Spannable spannable = SmileUtils.getSmiledText(ShareToChatActivity.this, emojiItem);
                        inputEditText.getEditableText().insert((index >= 0 && index < inputEditText.getEditableText().length()) ? index : inputEditText.getEditableText().length(), spannable);
                    } else {
                        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
                                KeyEvent.KEYCODE_DEL);
                        inputEditText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onActionSelected(int position) {

            }

            @Override
            public boolean onTextSend(CharSequence text) {
                return false;
            }

            @Override
            public void onPanelClosed() {

            }
        });
        // commitAllowingStateLoss adds the fragment without throwing if the state has already been
        // saved.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.faceContainer, emoticonFragment).commitAllowingStateLoss();
    }

    /**
     * An empty path is ignored; otherwise the file is loaded asynchronously as a bitmap, scaled to
     * a 168 dp square, and the tap handler opens the editor for this same path.
     */
    private void loadThumbnail(final String path) {
        if (!StringUtils3.isEmpty(path)) {
            String url = "file://" + path;
            Glide.with(this).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {

                @Override
                public void onResourceReady(Bitmap res, Transition<? super Bitmap> glideAnimation) {
                    // The load can complete after the activity starts finishing, so the result is
                    // dropped in that case.
                    if (ActivityUtils.isFinishing(ShareToChatActivity.this)) {
                        return;
                    }
                    if (res != null) {
                        int thumbHeight = DisplayUtils.dp2px(ShareToChatActivity.this, 168);
                        Bitmap tempBitmap = BitmapUtils.resize(res, thumbHeight, thumbHeight);
                        thumbnailView.setImageBitmap(tempBitmap);
                        thumbnailView.setVisibility(View.VISIBLE);
                        thumbnailView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                editImage(path);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * editImage and previewImage differ only in request code, which tells onActivityResult whether
     * the forwarded image or an added image was changed.
     */
    private void editImage(String filePath) {
        TopicImage topicImage = new TopicImage();
        topicImage.setImgUrl(filePath);
        PreviewConfig config = new PreviewConfig();
        config.setEdit(1);
        topicImage.setConfig(config);
        TopicImageViewerActivity.startSingleImage(this, topicImage, false, REQUEST_EDIT_IMAGE);
    }

    private void previewImage(String filePath) {
        TopicImage topicImage = new TopicImage();
        topicImage.setImgUrl(filePath);
        PreviewConfig config = new PreviewConfig();
        config.setEdit(1);
        topicImage.setConfig(config);
        TopicImageViewerActivity.startSingleImage(this, topicImage, false, REQUEST_PREVIEW_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CHOOSE_IMAGE) {
            if (resultCode == RESULT_OK) {
                // The album gets the current selection and returns the whole new list, so it
                // replaces selectedImages instead of being merged into it.
                selectedImages = (ArrayList<ImageItem>) data.getSerializableExtra("selectedBmp");
                imageCount = selectedImages.size();
                refreshImageList();
            }
        } else if (requestCode == REQUEST_EDIT_IMAGE) {
            // The edited file replaces the message body's local URL when there is one, otherwise
            // the first forwarded picture's path, so OK then returns the edited path for that
            // picture.
            if (resultCode == RESULT_OK && data != null) {
                String filePath = data.getStringExtra("filePath");
                if (messageBody != null) {
                    messageBody.setLocalUrl(filePath);
                } else if (pictureList != null && !pictureList.isEmpty()) {
                    pictureList.get(0).setLocalPath(filePath);
                }
                loadThumbnail(filePath);
            }
        } else if (requestCode == REQUEST_PREVIEW_IMAGE) {
            if (resultCode == RESULT_OK && data != null && selectedImages != null && !selectedImages.isEmpty()) {
                String originalUrl = data.getStringExtra("originalUrl");
                String filePath = data.getStringExtra("filePath");
                for (ImageItem imageItem : selectedImages) {
                    if (StringUtils3.isEqual(getDisplayPath(imageItem), originalUrl)) {
                        imageItem.setFromServer(false);
                        imageItem.setThumbnailPath(null);
                        imageItem.setImagePath(filePath);
                        refreshImageList();
                        break;
                    }
                }
            }
        }
    }

    /**
     * The strip is rebuilt from scratch each time. Each image is a 70 dp square with a 10 dp right
     * margin except the last; for example, three images get margins 10, 10 and 0.
     */
    private void refreshImageList() {
        imageContainer.removeAllViews();
        if (imageCount > 0) {
            imageScrollView.setVisibility(View.VISIBLE);
            for (int i = 0; i < imageCount; i++) {
                // Inflated without a parent, because the layout params are supplied in addView
                // below.
                final View imageItemView = getLayoutInflater().inflate(R.layout.share_to_chat_add_dialog_item, null);
                final ImageView imageView = imageItemView.findViewById(R.id.ivImg);
                ImageView deleteView = imageItemView.findViewById(R.id.ivDel);

                final ImageItem imageItem = selectedImages.get(i);
                final String path = getDisplayPath(imageItem);
                ActivityUtils.loadImage(this, path, imageView);

                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        previewImage(path);
                    }
                });
                imageView.setBackgroundResource(R.drawable.ic_topic_image_border);
                // Delete removes just this view and item in place rather than rebuilding the
                // strip, then hides the strip once the count reaches zero.
                deleteView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageContainer.removeView(imageItemView);
                        selectedImages.remove(imageItem);
                        imageCount = selectedImages.size();
                        if (imageCount <= 0) {
                            imageScrollView.setVisibility(View.GONE);
                        }
                    }
                });
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        DisplayUtils.dp2px(this, 70), DisplayUtils.dp2px(this, 70));
                if (i != (imageCount - 1)) {
                    layoutParams.rightMargin = DisplayUtils.dp2px(this, 10);
                } else {
                    layoutParams.rightMargin = 0;
                }
                imageContainer.addView(imageItemView, layoutParams);
            }
        }
    }

    private String getDisplayPath(ImageItem imageItem) {
        String path;
        if (imageItem.isFromServer()) {
            path = CachePathUtil.getImageCachePath(imageItem.getImagePath());
            if (!StringUtils3.isEmpty(path)) {
                File pathFile = new File(path);
                if (pathFile.exists()) {
                    path = "file://" + path;
                } else {
                    path = imageItem.getImagePath();
                }
            }
        } else {
            path = imageItem.getThumbnailPath();
            if (StringUtils3.isEmpty(path)) {
                path = imageItem.getImagePath();
            } else {
                File pathFile = new File(path);
                if (!pathFile.exists()) {
                    path = imageItem.getImagePath();
                }
            }
            path = "file://" + path;
        }
        return path;
    }

    @Override
    public void onClick(View view) {
        // Taps arriving within 500 ms of the previous one are ignored.
        if (CommonUtils.isFastClick(500)) {
            return;
        }
        if (view.equals(okButton)) {
            // The result holds the trimmed text and one list: forwarded pictures first, each with
            // its local path and URL, followed by the album selection.
            Intent recv = new Intent();
            recv.putExtra("content", inputEditText.getText().toString().trim());
            ArrayList<ImageItem> selectedBmp = new ArrayList<>();
            if (pictureList != null) {
                for (ForwardPictureInfo forwardPictureInfo : pictureList) {
                    ImageItem imageItem = new ImageItem();
                    imageItem.setImagePath(forwardPictureInfo.getLocalPath());
                    imageItem.setImgUrl(forwardPictureInfo.getImgUrl());
                    selectedBmp.add(imageItem);
                }
            }
            if (selectedImages != null) {
                selectedBmp.addAll(selectedImages);
            }
            recv.putParcelableArrayListExtra("selectedBmp", selectedBmp);
            setResult(RESULT_OK, recv);
            finish();
        } else if (view.equals(cancelButton)) {
            // The keyboard is toggled closed only when the input method manager reports it active;
            // finish then also hides it.
            InputMethodManager imm = (InputMethodManager) inputEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  //收起键盘
            }
            finish();
        } else if (view.equals(addImageView)) {
            openAlbum();
        } else if (view.equals(faceView)) {
            // The keyboard and the emoji panel are switched in sequence: one is closed at once and
            // the other is opened 300 ms later, and the icon shows what the next tap will open.
            if (faceShown) {
                faceView.setImageResource(R.drawable.ic_share_chat_face);
                faceContainer.setVisibility(View.GONE);
                faceContainer.postDelayed(() -> hideKeyboard(), 300);
                faceShown = false;
            } else {
                faceView.setImageResource(R.drawable.ic_share_chat_keyboard);
                KeyboardUtils.hideSoftInput(inputEditText);
                faceContainer.postDelayed(() -> showFacePanel(), 300);
                faceShown = true;
            }
        } else if (view.equals(inputEditText)) {
            faceView.setImageResource(R.drawable.ic_share_chat_face);
            faceContainer.setVisibility(View.GONE);
            faceContainer.postDelayed(() -> hideKeyboardOnInput(), 300);
            faceShown = false;
        }
    }

    /**
     * Shows the soft keyboard on the input; it runs 300 ms after the emoji panel has been hidden.
     */
    private void hideKeyboard() {
        KeyboardUtils.showSoftInput(inputEditText);
    }

    private void showFacePanel() {
        faceContainer.setVisibility(View.VISIBLE);
    }

    private void hideKeyboardOnInput() {
        KeyboardUtils.showSoftInput(inputEditText);
    }

    /**
     * The current selection is passed in so the album starts from it, with original images allowed
     * and at most maxImageSize picks.
     */
    private void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(this, AlbumActivity.class);
        intent.putExtra("selectedBmp", selectedImages);
        intent.putExtra("canChooseOriginalImg", 1);
        intent.putExtra("imgMaxSize", maxImageSize);
        startActivityForResult(intent, REQUEST_CHOOSE_IMAGE);
    }

    /**
     * Guarded because it runs from a delayed post; it also makes the input focusable and registers
     * the click listener used in onClick.
     */
    private void focusInput() {
        if (inputEditText != null) {
            inputEditText.setFocusable(true);
            inputEditText.setFocusableInTouchMode(true);
            inputEditText.requestFocus();
            KeyboardUtils.showSoftInput(inputEditText);
            inputEditText.setOnClickListener(this);
        }
    }


    /**
     * Every close path, both OK and cancel, goes through here, so the keyboard is always hidden
     * before the activity finishes.
     */
    @Override
    public void finish() {
        KeyboardUtils.hideSoftInput(inputEditText);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
