package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.elnoren.core.util.DensityUtil;
import com.elnoren.core.util.PopupTracker;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.library.input.KeyboardUtils;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.ui.InputBarListener;
import com.elnoren.mobile.chat.ui.RecentPicturePopup;
import com.elnoren.mobile.common.ChatModes;
import com.elnoren.mobile.common.json.JsonUtil;
import com.elnoren.mobile.event.VoiceRecordEvent;
import com.elnoren.mobile.fanya.ui.SelClazzReceiverActivity;
import com.elnoren.mobile.fanya.ui.SelTeacherReceiverActivity;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.note.NoteAttachmentManager;
import com.elnoren.mobile.note.widget.ContentView;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.EditorDiscussionResult;
import com.elnoren.mobile.notify.db.DraftNoticeDao;
import com.elnoren.mobile.notify.event.NoticeRefreshEvent;
import com.elnoren.mobile.notify.widget.ClazzNoticePopup;
import com.elnoren.mobile.notify.widget.DiscardNoticePopup;
import com.elnoren.mobile.notify.widget.ViewNoticeReceiver;
import com.elnoren.mobile.util.NoteImageUtils;
import com.elnoren.mobile.util.PreferenceUtil;
import com.elnoren.mobile.util.RecentImageHelper;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.record.ui.RecordHost;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.video.util.Logger;
import com.fanzhou.common.ImageItem;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.util.BitmapUtils;
import com.fanzhou.util.Http;
import com.fanzhou.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.greenrobot.eventbus.EventBus;

public class CreateNoticeActivity2 extends BaseActivity implements View.OnClickListener, InputBarListener,
        RecordHost.RecordListener{
	protected NoticeInfo notice;
	protected ViewNoticeReceiver noticeReceiver;

	private Handler handler = new Handler();
	private ArrayList<Attachment> attachments = new ArrayList<Attachment>();
	protected int mode = 0;
	public String defaultType = "通知";
	private String courseId;
	private String clazzId;
	public static final int SEND_GROUP_TO_CLAZZ = 100;
	public static final int SEND_MULTI_CLAZZ = 101;
	public static final int REQUEST_WEB_PREVIEW = 0xFF28;
	private static final int REQUEST_EXTRA_RECEIVER = 0xEF44;
	private static final int REQUEST_EXTRA_SELECT = 0xFF43;

	/**
	 * Static, so both selections are shared by every instance of this activity for the life of the
	 * process.
	 */
	public static SelPersonInfo selectedPersons = new SelPersonInfo();//接收人
	public static SelPersonInfo copyRecipientSelection = new SelPersonInfo();//抄送人
	private int noticeType;// 默认通知类型

	private boolean isRecording = false;
	private boolean isLocked = false;
	private static String operationFragmentTag = "operation";
	private TextView hintView; //提示文字
	protected RecentPicturePopup noticeEditorBar;
	private ImageItem lastPicture;
	private RecentImageHelper fileHelper;

	protected Handler delayHandler = new Handler();
	private SharedPreferences prefs;
	private static final String PREF_LAST_PICTURE_TIME = "last_picture_time";
	private NoteAttachmentManager attachmentManager;
	public static int imageCount;
	private CharCountWatcher titleWatcher;
	private CharCountWatcher contentWatcher;
	private int entryMode;
	private RecordHost editorFragment;
	private ContentView contentView;
	private View headerView;
	private boolean fromDraft;
	private NoticeInfo noticeInfo;
	private int sendMode;
	private String presetTag;
	private DraftNoticeDao noticeDbManager;
	private ClazzNoticePopup clazzPopup;
	private DiscardNoticePopup exitPopup;
	private String letterMode = "0";

	// 图片
	private List<ImageItem> selectedImages;
	private boolean enabled = true;
	private LoaderManager loaderManager;
	private List<String> imagePaths = new ArrayList<>();
	private View emptyView;
	private View contentView2;
	protected View loadingView;
	private TextView loadingTextView;
	private int maxImageCount = 9;
	protected TextView titleView;
	protected EditText contentEdit;
	protected EditText titleEdit;
	protected Context appContext;

	private void showEditorPanel() {
		Fragment bottomFragment  = getSupportFragmentManager().findFragmentByTag(operationFragmentTag);
		if(bottomFragment!=null){
			// commitAllowingStateLoss lets the panel switch happen even after the state has been
			// saved; a change made then may not survive recreation.
			getSupportFragmentManager().beginTransaction().hide(bottomFragment).commitAllowingStateLoss();
		}
		getSupportFragmentManager().beginTransaction().show(editorFragment).commitAllowingStateLoss();
		showNotePanel();
		hintView.setVisibility(View.GONE);
		// A recording that has not been locked is signalled again when the editor panel comes
		// back.
		if (isRecording && !isLocked) {
			EventBus.getDefault().post(new VoiceRecordEvent(true));
		}
	}

	private class CharCountWatcher implements TextWatcher {
		private int maxLength;

		public CharCountWatcher(int maxLength) {
			this.maxLength = maxLength;
		}

		int lastLength = 0;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			lastLength = s.toString().trim().length();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			int len = s.toString().trim().length();
			// Together the three cases cover every edit except one that leaves the trimmed text
			// blank before and after, so any change to non-blank text refreshes the send button.
			if (lastLength ==0 && len > 0 ||
					lastLength>0 && len ==0
					|| lastLength>0 && len>0) {
				updateSendButtonState();
			}
		}

		// ASCII 字符按半个字计算
		private int weightedLength(CharSequence text) {
			double result = 0;
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c > 0 && c < 127) {
					result += 0.5;
				} else {
					result += 1;
				}
			}
			return (int) Math.round(result);
		}
	}

	/**
	 * Only one receiver panel and its edit text are visible at a time, and that edit text receives
	 * focus and the soft keyboard.
	 */
	private void showFirstPanel() {
		noticeReceiver.firstPanel.container.setVisibility(View.VISIBLE);
		noticeReceiver.secondPanel.container.setVisibility(View.GONE);
		noticeReceiver.firstPanel.editText.setVisibility(View.VISIBLE);
		noticeReceiver.secondPanel.editText.setVisibility(View.GONE);
		noticeReceiver.firstPanel.editText.requestFocus();
		KeyboardUtils.showSoftInput(noticeReceiver.firstPanel.editText);
	}

	private void showSecondPanel() {
		noticeReceiver.secondPanel.container.setVisibility(View.VISIBLE);
		noticeReceiver.firstPanel.container.setVisibility(View.GONE);
		noticeReceiver.firstPanel.editText.setVisibility(View.GONE);
		noticeReceiver.secondPanel.editText.setVisibility(View.VISIBLE);
		noticeReceiver.secondPanel.editText.requestFocus();
		KeyboardUtils.showSoftInput(noticeReceiver.secondPanel.editText);
	}

	private void uploadImagesAndReturn(List<ImageItem> selectedImages){
		loadingView.setVisibility(View.VISIBLE);
		List<String> paths = new ArrayList<>();
		// A null or empty selection still goes through the upload call with an empty list and
		// returns the text fields.
		if (selectedImages != null && selectedImages.size() > 0) {
			for (int i = 0; i < selectedImages.size(); i++) {
				paths.add(selectedImages.get(i).getImagePath());
			}
		}
		NoteImageUtils.uploadImages(this, paths, new NoteImageUtils.UploadCallback() {
			@Override
			public void onSuccess(List<String> uploadedList) {
				loadingView.setVisibility(View.GONE);
				// Uploaded URLs are appended to the imagePaths field, so calling this twice
				// accumulates both batches in the result.
				for (String path : uploadedList) {
					imagePaths.add(path);
				}

				EditorDiscussionResult result = new EditorDiscussionResult();
				String etTitle = titleEdit.getText().toString().trim();
				String etDetail = contentEdit.getText().toString().trim();
				result.title = etTitle;
				result.detail = etDetail;
				result.images = imagePaths;
				Intent resultIntent = new Intent();
				resultIntent.putExtra("EDResult", result);
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
			}

			@Override
			public void onError(String errorMessage) {
				// On failure the activity stays open with its input intact.
				loadingView.setVisibility(View.GONE);
				ToastUtil.showToast(CreateNoticeActivity2.this, "发送失败，请稍后重试");
			}
		});
	}

	protected long getLastPictureTime() {
		return prefs.getLong(PREF_LAST_PICTURE_TIME, 0L);
	}

	protected void saveLastPictureTime(long time) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(PREF_LAST_PICTURE_TIME, time);
		// commit writes synchronously, so the saved time is in place before the popup is shown.
		editor.commit();
	}
	
	/**
	 * 最近一张图片提示
	 */
	protected void showRecentPicturePopup() {

		lastPicture = fileHelper.getLatestImage();
		if (lastPicture == null) {
			return;
		}
		long lastTime = getLastPictureTime();
		// Each picture is offered only once: anything not newer than the last offered time is
		// skipped, and that time is saved before the popup appears.
		if (lastPicture.getTokenTime() <= lastTime) {
			return;
		}
		//10分钟内刚拍过的图片，才提示是否要发送
		if (System.currentTimeMillis() - lastPicture.getTokenTime() > 10*60*1000L) {
			return;
		}
		saveLastPictureTime(lastPicture.getTokenTime());

		String url = lastPicture.getImagePath();
		if (TextUtils.isEmpty(url)) {
			url = lastPicture.getImagePath();
		}
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Glide.with(this).load(url).into(noticeEditorBar.imageView);
		noticeEditorBar.setImagePath(url);
		onRecentPictureLoaded();
		// The footer height is read when this runs, and the popup sits 55dp above the footer and
		// 12dp from the left edge.
		delayHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!ActivityUtils.isDestroyed(CreateNoticeActivity2.this)) {
					View bottomBar = findViewById(R.id.fl_footer_panel);
					int barHeight = bottomBar.getHeight();
					int marginBottom = DensityUtil.dp2px(CreateNoticeActivity2.this, 55.0F);
					int marginLeft = DensityUtil.dp2px(CreateNoticeActivity2.this, 12.0F);

					noticeEditorBar.showAtLocation(contentView, Gravity.BOTTOM | Gravity.LEFT, marginLeft,
							barHeight + marginBottom);
					PopupTracker.getInstance().add(noticeEditorBar);
				}
			}
		}, 300);
		// Dismissed at 5300 ms, about five seconds after it appeared at 300 ms. Both runnables
		// check for destruction because they may run after the activity has finished.
		delayHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!ActivityUtils.isDestroyed(CreateNoticeActivity2.this)) {
					noticeEditorBar.dismiss();
				}
			}
		}, 5300);
	}
	
	private boolean hasPendingAttachments() {
		return attachmentManager.hasPending();
	}

	
	private void refreshNoticeData() {
		if (isRecording) {
			// The update waits until the user confirms discarding the recording, then runs again
			// from the top, so the network and guest checks still apply.
			confirmDiscardVoice(new Runnable() {
				@Override
				public void run() {
					refreshNoticeData();
				}
			});
			return;
		}
		if (!Http.isNetworkAvailable(this)) {
			ToastUtil.showNetworkError(this);
			return;
		}
		if (AccountManager.getInstance().isGuest()) {
			AccountManager.getInstance().toLogin();
			return;
		}
		try {
			// initLoader reuses an existing loader with the same id and skips the new args, so
			// loader 6 is destroyed first to force a fresh update request.
			loaderManager.destroyLoader(6);
			setUploading(true);
			loadingView.setVisibility(View.VISIBLE);
			loadingTextView.setText("正在更新...");
			String url = ApiUrls.getUpdateNoticeUrl(appContext);
			Bundle args = new Bundle();
			args.putString("url", url);
			loaderManager.initLoader(6, args, new NoticeLoaderCallbacks(noticeInfo));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private ContentBody buildImagePart(String imagePath) {
		Bitmap imgBitmap = null;
		try {
			imgBitmap = decodeSampledBitmap(imagePath);
		} catch (OutOfMemoryError e) {
			Logger.log("TopicUploadTask", "out of memory");
			System.gc();
			return null;
		}
		
		// Brings the shorter side down to exactly 1080 after the coarse subsampling: 4000x2400
		// decoded at 2 is 2000x1200, then scaled to 1800x1080. Images with a short side at or
		// under 1080 pass through unchanged.
		Bitmap resizedBmp = scaleBitmap(imgBitmap);
		if (resizedBmp == null) return null;
		
		ByteArrayOutputStream outputStream = compressToJpeg(resizedBmp);
		// With no '/' in the path, lastIndexOf gives -1 and the whole path becomes the file name.
		String imageName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
		ByteArrayBody imagePart = new ByteArrayBody(outputStream.toByteArray(), imageName);
		// The JPEG bytes are already copied out, so the scaled bitmap can be recycled here.
		resizedBmp.recycle();
		
		try {
			outputStream.flush();
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imagePart;
	}
	
	private ByteArrayOutputStream compressToJpeg(Bitmap imgBitmap) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// JPEG quality 60.
		imgBitmap.compress(Bitmap.CompressFormat.JPEG, 60, outputStream);
		return outputStream;
	}
	
	private Bitmap scaleBitmap(Bitmap imgBitmap) {
		int imgWidth = imgBitmap.getWidth();
		int imgHeight = imgBitmap.getHeight();
		Bitmap resizedBmp = imgBitmap;
		if (imgHeight < imgWidth) {
			if (imgHeight > 1080) {
				resizedBmp = BitmapUtils.scaleToHeight(imgBitmap, 1080);
			}
		} else {
			if (imgWidth > 1080) {
				resizedBmp = BitmapUtils.scaleToWidth(imgBitmap, 1080);
			}
		}
		return resizedBmp;
	}
	
	public Bitmap decodeSampledBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass reads only the dimensions so the full bitmap is not allocated before the
		// sample size is known.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		
		int imgWidth = options.outWidth;
		int imgHeight = options.outHeight;

		int inSampleSize = 1;
		if (imgHeight < imgWidth) {
			if (imgHeight > 1080) {
				// Integer division on the shorter side: 4000x2400 gives 2400/1080 = 2, but
				// 2000x3000 gives 2000/1080 = 1, so no subsampling until the short side reaches
				// 2160. BitmapFactory rounds inSampleSize down to a power of two.
				inSampleSize = imgHeight / 1080;
			}
		} else {
			if (imgWidth > 1080) {
				inSampleSize = imgWidth / 1080;
			}
		}
		
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		options.inPurgeable = true;
		options.inInputShareable = true;
		return BitmapFactory.decodeFile(filePath, options);
	}
	
	private ContentBody buildStringPart(String text) {
		StringBody bodyPart = null;
		try {
			// Returns null if the part cannot be built.
			bodyPart = new StringBody(text, Charset.forName("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return bodyPart;
	}
	public boolean isSameImageList(List<ImageItem> list1, List<ImageItem> list2) {
		// Compares by image URL only and ignores order. Duplicates are not counted, so [a, a] and
		// [a, b] compare as the same. Null lists throw.
		if (list1.size() != list2.size()) {
			return false;
		}
		Boolean isSame = true;
		for (int i = 0; i < list1.size(); i++) {
			String imageUrl = list1.get(i).getImgUrl();
			Boolean isEqual = false;
			for (int j = 0; j < list2.size(); j++) {
				if (TextUtils.equals(imageUrl, list2.get(j).getImgUrl())) {
					isEqual = true;
					break;
				}
			}
			isSame &= isEqual;
		}
		return isSame;
	}
	//选择发给谁
	private void openReceiverPicker() {
		// In mode 1 the class picker receives the current selection; other modes open the plain
		// receiver picker.
		if (1 == sendMode) {
			Intent intent = new Intent(this, SelClazzReceiverActivity.class);
			intent.putExtra("selectedClazzItems", selectedPersons.list_clazz);
			intent.putParcelableArrayListExtra("selectedItems", selectedPersons.getPersonList(7));
			startActivityForResult(intent, 65300);
		} else {
			startActivityForResult(new Intent(this, SelReceiverActivity.class), 65299);
		}
	}
	//选择抄送给谁
	private void openTeacherPicker() {
		if (1 == sendMode) {
			Intent intent = new Intent(this, SelTeacherReceiverActivity.class);
			intent.putExtra("courseId", courseId);
			intent.putParcelableArrayListExtra("selectedItems", copyRecipientSelection.getPersonList(7));
			startActivityForResult(intent, 65366);

		} else {
			startActivityForResult(new Intent(this, SelReceiverScActivity.class), 65367);
		}

	}

	protected void openHomeWebViewer(){
		WebViewerParams params = new WebViewerParams();
		params.setUrl(ApiUrls.getHomeUrl(this, 2)); 
		params.setUseClientTool(2);
		params.setPostData(buildGeneralParam());
		Intent intent = new Intent(this, WebAppViewerActivity.class);
		intent.putExtra("webViewerParams", params);
		startActivityForResult(intent, 65318);
	}
	
	protected void openCourseWebViewer(){
		WebViewerParams params = new WebViewerParams();
		params.setUrl(ApiUrls.getCourseUrl(this, 2));
		params.setPostData(buildGeneralParam());
		params.setUseClientTool(2);
		Intent intent = new Intent(this, WebAppViewerActivity.class);
		intent.putExtra("webViewerParams", params);
		startActivityForResult(intent, REQUEST_WEB_PREVIEW);
	}
	
	protected void openSchoolWebViewer(){
		WebViewerParams params = new WebViewerParams();
		params.setUrl(ApiUrls.getSchoolUrl(this, 2)); 
		params.setUseClientTool(1);
		params.setPostData(buildGeneralParam());
		Intent intent = new Intent(this, WebAppViewerActivity.class);
		intent.putExtra("webViewerParams", params);
		// Course, school, message and template viewers all return under the same request code, so
		// their results cannot be told apart by code; the home viewer uses its own.
		startActivityForResult(intent, REQUEST_WEB_PREVIEW);
	}
	
	protected void openMessageWebViewer(){
		WebViewerParams params = new WebViewerParams();
		params.setUrl(ApiUrls.getMessageUrl(this, 2)); 
		params.setUseClientTool(1);
		params.setPostData(buildGeneralParam());
		Intent intent = new Intent(this, WebAppViewerActivity.class);
		intent.putExtra("webViewerParams", params);
		startActivityForResult(intent, REQUEST_WEB_PREVIEW);
	}
	
	protected void openTemplateWebViewer(){
		WebViewerParams params = new WebViewerParams();
		params.setUrl(ApiUrls.getTemplateUrl(this, 2));
		params.setUseClientTool(1);
		params.setPostData(buildGeneralParam());
		Intent intent = new Intent(this, WebAppViewerActivity.class);
		intent.putExtra("webViewerParams", params);
		startActivityForResult(intent, REQUEST_WEB_PREVIEW);
	}
	private void openCameraForPictures() {
		// The count limit is checked before anything else, and the same maximum is passed on to
		// the camera.
		if (selectedImages.size() >= maxImageCount) {
			ToastUtil.showToast(this,
					getResources().getString(R.string.notice_picture_restriction));
			return;
		}
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// android.os.Environment.getExternalStorageState()方法用于获取手机外部存储（扩展SD）的状态。
			ToastUtil.showToast(this, R.string.msg_no_sdcard);
			return;
 		}
		JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
		builder.setMaxCount(maxImageCount);
		// During a voice call the camera opens with a restricted button state and a tip.
		if(VoiceCallManager.isInCall()){
			builder.setButtonState(257);
			builder.setTip("正在语音通话，请稍后再试");
		}
		JCameraActivity.start4(this, builder.build(), 65313);
	}


	private void showDiscardPopup() {
		// Created once and reused; "save" stores the notice through submitNotice2, which also
		// finishes the activity.
		if (exitPopup == null) {
			exitPopup = new DiscardNoticePopup(this);
			exitPopup.setOnActionListener(new DiscardNoticePopup.OnActionListener() {

				@Override
				public void onDiscard() {
					finish();
				}

				@Override
				public void onSave() {
					submitNotice2();
				}

				@Override
				public void onCancel() {

				}
			});
		}
		exitPopup.showAtLocation(headerView, Gravity.BOTTOM, 0, 0);
	}

	private void showClazzPopup() {
		if (clazzPopup == null) {
			clazzPopup = new ClazzNoticePopup(this);
			clazzPopup.setOnActionListener(new ClazzNoticePopup.OnActionListener() {

				@Override
				public void onDiscard() {
					finish();
				}

				@Override
				public void onSave() {
					submitNotice2();
				}

				@Override
				public void onCancel() {
				}
			});
		}
		clazzPopup.showAtLocation(headerView, Gravity.BOTTOM, 0, 0);
	}

	private void submitNotice2(){
		NoticeInfo info = new NoticeInfo();
		info.setTitle(titleEdit.getText().toString().trim());//标题
		info.setContent(contentEdit.getText().toString().trim());//文字内容
		info.setAttachment(JsonHelper.getInstance().toJson(attachmentManager.getAttachments()));
		List images = new ArrayList();
		// Loops to the static imageCount rather than the list size, so imageCount must never
		// exceed selectedImages.size() or get(i) throws; with imageCount 0 the image JSON is an
		// empty list.
		for (int i = 0; i < imageCount; ++i) {
			ImageItem item = selectedImages.get(i);
			TopicImage image = new TopicImage();
			image.setConfig(item.getConfig());
			image.setHeight(item.getHeight());
			image.setImgUrl(item.getImgUrl());
			image.setLitimg(item.getImagePath());
			image.setWidth(item.getWidth());
			images.add(image);
		}
		info.setImgStr(JsonHelper.getInstance().toJson(images));
		info.setCreaterName(AccountManager.getInstance().getAccount().getName());
		// The account puid must be a numeric string, or parseInt throws NumberFormatException.
		info.setCreaterPuid(Integer.parseInt(AccountManager.getInstance().getAccount().getPuid()));
		// Tag precedence: preset tag, then course id, then the tag of the notice being edited;
		// with none of these no tag is set.
		if (!TextUtils.isEmpty(presetTag)) {
			info.setTag(presetTag);
		} else if (!TextUtils.isEmpty(courseId)) {
			info.setTag(courseId);
		} else if (noticeInfo != null) {
			info.setTag(noticeInfo.getTag());
		}
		if (noticeInfo != null) {
			// Topic notices keep the existing uu_id; every other case gets a fresh random UUID.
			if (noticeType == ChatModes.TYPE_TOPIC) {// 话题讨论
				info.setUu_id(noticeInfo.getUu_id());
			} else {
				info.setUu_id(UUID.randomUUID().toString());
			}
			// A notice whose type is "1" is removed from the draft table before the new record is
			// saved, so the same notice is not stored twice.
			if ("1".equals(noticeInfo.getType_notice())) {
				noticeDbManager.deleteById(String.valueOf(noticeInfo.getId()));
			}
			//草稿箱发布不带原 id
			if (!fromDraft){
				info.setId(noticeInfo.getId());
				info.setIdCode(noticeInfo.getIdCode());
			}
		} else {
			info.setUu_id(UUID.randomUUID().toString());
		}

		
		if (noticeType == ChatModes.TYPE_TOPIC) {// 话题讨论的通知
			// Topic mode reads the type from noticeInfo, so it needs noticeInfo to be non-null.
			info.setType_notice(noticeInfo.getType_notice());
		} else if (noticeType == ChatModes.TYPE_COURSE_WORK){
			info.setType_notice("3");
		} else if (noticeType==ChatModes.TYPE_WORK || noticeType==ChatModes.TYPE_CORRECTION || noticeType==ChatModes.TYPE_GROUP) {
			info.setType_notice("2");
		}else if(noticeType == ChatModes.TYPE_DRAFT){
			if(fromDraft){
				info.setType_notice("0");
			}else{
				info.setType_notice("1");
			}
		}else {
			info.setType_notice("0");
		}

		// When the preference is unset it reads as "100", so new notices default to source type
		// 1000 and the entryMode check is reached only when a different value was stored.
		String sendCandidate = PreferenceUtil.getString(this, "sendCandidate_xr", "100");
		if (noticeInfo != null){
			info.setSourceType(noticeInfo.getSourceType());
		}else if ("100".equals(sendCandidate)){
			info.setSourceType(1000);
		}else if (1==entryMode){
			info.setSourceType(0);
		}else {
			info.setSourceType(14);
		}

		info.setToNamesStr(joinSelNames(selectedPersons.getSelDataInfo()));
		info.setInsertTime(System.currentTimeMillis());
		info.setSelPersonInfo(JsonUtil.getInstance().toJson(selectedPersons));
		info.setSelPersonInfoCs(JsonUtil.getInstance().toJson(copyRecipientSelection));

		if (notice != null) {
			//这部分数据存储的是被回复人的数据
			info.setReplyStr(JsonHelper.getInstance().toJson(notice));
		}
		info.setLetterMode(letterMode);
		// Saving, posting the refresh event and finishing happen in this order, so listeners are
		// notified only after the record is in the table.
		noticeDbManager.save(info);

		EventBus.getDefault().post(new NoticeRefreshEvent());
		finish();
	}
}
