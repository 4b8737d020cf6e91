package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.ui.InputBarListener;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.common.ChatModes;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.note.NoteAttachmentManager;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NoticeUploadParam;
import com.elnoren.mobile.notify.bean.NoticeRemindInfo;
import com.elnoren.mobile.notify.db.DraftNoticeDao;
import com.elnoren.mobile.notify.event.NoticeRefreshEvent;
import com.elnoren.mobile.notify.event.StartDragEvent;
import com.elnoren.mobile.notify.widget.CreateNoticeListView;
import com.elnoren.mobile.notify.widget.NoticeErrorPopup;
import com.elnoren.mobile.notify.widget.ViewNoticeReceiver;
import com.elnoren.record.audio.RecordManager;
import com.elnoren.record.voice.VoiceRecorder;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.cache.ImageCacheUtil;
import com.fanzhou.common.ImageItem;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.task.AsyncTaskCallback;
import com.fanzhou.to.TData;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.util.StringUtils2;
import com.fanzhou.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateNoticeActivity2 extends BaseActivity implements View.OnClickListener,
		InputBarListener, VoiceRecorder.RecordListener {
	public static final int REQUEST_CODE_IMAGE = 65318;
	private static final int REQUEST_CODE_Q = 61222;
	private static final int REQUEST_CODE_SECONDARY = 61252;
	private boolean hasContent = false;
	public static final int REQUEST_WEB_PREVIEW = 65320;

	/**
	 * Static, so the recipient selection is shared by every instance of this activity and outlives
	 * any single one.
	 */
	public static SelPersonInfo selectedPersons = new SelPersonInfo();

	private AttachmentViewLayout attachmentLayout;
	private ArrayList<Attachment> attachments = new ArrayList<Attachment>();
	public String defaultType = "通知";
	
	// 真实图片数
	public static int imageCount;
	

	private List<ImageItem> selectedImages;

	private int sendMode;

	protected EditText titleEdit;
	private FrameLayout contentContainer;

	private String selectedFilter;
	private String courseId;

	private ImageView addPicIcon;

	private Bundle savedState;
	private int noticeType;
	private boolean contentDirty = false;
	private NoticeErrorPopup errorPopup;

	private DraftNoticeDao noticeDbManager;

	private NoticeRemindInfo remindInfo;

	private int maxImageCount = 9;
	protected TextView headerText;

	private Handler handler = new Handler();
	private NoticeInfo noticeInfo;
	private TextView loadingTextView;

	protected View loadingView;

	private LoaderManager loaderManager;

	protected EditText contentEdit;
	private boolean enabled = true;

	private CreateNoticeListView noticeListView;
	/**
	 * Static like selectedPersons, and checked alongside it when deciding whether to show the
	 * notice task list.
	 */
	public static SelPersonInfo copyRecipientSelection = new SelPersonInfo();

	private int dragX;
	private int dragY;

	protected Context appContext;

	private class CharCountWatcher implements TextWatcher {
		private int maxLength;
		int lastLength = 0;

		public CharCountWatcher(int max) {
			this.maxLength = max;
		}

		@Override
		public void afterTextChanged(Editable s) {
			int curLength = s.toString().trim().length();

			// Together these three cases mean "either length is non-zero", so the send button is
			// refreshed on every edit except when the trimmed text was empty and stays empty.
			if ((lastLength == 0 && curLength > 0)
					|| (lastLength > 0 && curLength == 0)
					|| (lastLength > 0 && curLength > 0)) updateSendButtonState();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Records the trimmed length before the edit so afterTextChanged can compare it with
			// the length after the edit.
			lastLength = s.toString().trim().length();
		}

		// ASCII characters count as half a character
		private int weightedLength(CharSequence chars) {
			double len = 0.0;
			for (int i = 0; i < chars.length(); i++) {
				final char ch = chars.charAt(i);
				len += (ch > 0 && ch < 127) ? 0.5 : 1;
			}
			return (int) Math.round(len);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
	}

	private String letterMode = "0";

	private NoteAttachmentManager attachmentManager;

	protected ViewNoticeReceiver noticeReceiver;

	@Override
	protected void prepareContent() {
		contentContainer.setVisibility(View.GONE);
		contentView2.setVisibility(View.GONE);
		super.prepareContent();
		// Both containers are hidden before super.prepareContent(). Only contentView2 is shown
		// again, 30 ms later, and the note panel is then hidden. contentContainer stays hidden.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				contentView2.setVisibility(View.VISIBLE);
				hideNotePanel();
			}
		}, 30);
	}

	@Subscribe
	public void onStartDragReveiver(StartDragEvent event) {
		// EventBus delivers to every registered subscriber, so only drags raised by this activity
		// are handled. The drag point is converted to screen coordinates before the list starts
		// dragging.
		if (event.getSource() == this) {
			dragX = event.getDragX();
			dragY = event.getDragY();
			Point screenPoint = noticeReceiver.getScreenPoint(dragX, dragY);
			noticeListView.startDrag(event.getDragViews(), screenPoint);
		}
	}

	private UUID uploadId;

	private int MAX_RECEIVER_COUNT = 100;

	private View contentView2;
	private boolean isRecording = false;
	private static String voiceFragmentTag = "voice";

	private boolean isLocked = false;

	private final class NoticeLoaderCallbacks implements LoaderManager.LoaderCallbacks {
		private NoticeInfo noticeInfo;

		public NoticeLoaderCallbacks(NoticeInfo noticeInfo) {
			this.noticeInfo = noticeInfo;
		}

		@Override
		public Loader<TData<NoticeInfo>> onCreateLoader(int id, Bundle args) {
			// Only loader id 6 builds an upload request. Any other id returns null.
			if (id == 6) {
				MultipartEntity mpe = new MultipartEntity();
				mpe.addPart("uid", buildStringPart(AccountManager.getInstance().getAccount().getUid()));
				mpe.addPart("noticeId", buildStringPart(noticeInfo.getId() + ""));
				mpe.addPart("sid", buildStringPart(noticeInfo.getIdCode()));

				// Title and content are trimmed, and an empty value is still sent as an empty
				// part, so both fields are always present in the request.
				String title = titleEdit.getText().toString().trim();
				if (!TextUtils.isEmpty(title)) {
					mpe.addPart("title", buildStringPart(title));
				} else {
					mpe.addPart("title", buildStringPart(""));
				}

				String content = contentEdit.getText().toString().trim();
				if (!TextUtils.isEmpty(content)) {
					mpe.addPart("content", buildStringPart(content));
				} else {
					mpe.addPart("content", buildStringPart(""));
				}

				if (remindInfo != null) {
					if (!StringUtils2.isEmpty("" + remindInfo.getSend_msg_email())) {
						mpe.addPart("send_msg_email", buildStringPart("" + remindInfo.getSend_msg_email()));
					}
					if (!StringUtils2.isEmpty("" + remindInfo.getSend_msg_sms())){
						mpe.addPart("send_msg_sms", buildStringPart("" + remindInfo.getSend_msg_sms()));
					}
					if (!StringUtils2.isEmpty("" + remindInfo.getSend_msg_time()))
					{
						mpe.addPart("send_msg_time", buildStringPart("" + remindInfo.getSend_msg_time()));
					}
					if (!StringUtils2.isEmpty("" + remindInfo.getSend_email_time()))
					{
						mpe.addPart("send_email_time", buildStringPart("" + remindInfo.getSend_email_time()));
					}
					if (!StringUtils2.isEmpty("" + remindInfo.getSend_msg_voice()))
					{
						mpe.addPart("send_msg_voice", buildStringPart("" + remindInfo.getSend_msg_voice()));
					}
					if (!StringUtils2.isEmpty("" + remindInfo.getSend_voice_time()))
					{
						mpe.addPart("send_voice_time", buildStringPart("" + remindInfo.getSend_voice_time()));
					}
					if (!StringUtils2.isEmpty("" + remindInfo.getSend_app_time()))
					{
						mpe.addPart("send_app_time", buildStringPart("" + remindInfo.getSend_app_time()));
					}
					if (!StringUtils2.isEmpty("" + remindInfo.getSend_msg_app()))
					{
						mpe.addPart("send_msg_app", buildStringPart("" + remindInfo.getSend_msg_app()));
					}
				}
				// letterMode defaults to "0" and is always sent.
				mpe.addPart("letter_mode", buildStringPart(letterMode));

				// Images already on the server go into files_url as a ';'-terminated list, for
				// example "a.jpg;b.jpg;". Local images are uploaded as "files" parts.
				int total = selectedImages.size();
				String imagesUrl = "";
				List<ImageItem> imagesFromLocal = new ArrayList<ImageItem>();
				for (int i = 0; i < total; i++) {
					ImageItem image = selectedImages.get(i);
					if (image.isFromServer()) {
						imagesUrl = imagesUrl + image.getImgUrl() + ";";
					} else {
						imagesFromLocal.add(selectedImages.get(i));
					}
				}

				if (imagesFromLocal.size() > 0) {
					for (ImageItem i : imagesFromLocal) {
						// Originals are sent as the raw file. Otherwise buildImagePart() builds
						// the part, and a null part is left out.
						if (i.isUploadOriginal()) {
							mpe.addPart("files", new FileBody(new File(i.getImagePath())));
						} else {
							ContentBody part = buildImagePart(i.getImagePath());
							if (part != null) {
								mpe.addPart("files", part);
							}
						}
					}
				}

				// With no server images, files_url is sent as ";" rather than an empty string.
				if (imagesUrl.length() == 0) {
					imagesUrl = ";";
				}

				if (!TextUtils.isEmpty(imagesUrl)) {
					mpe.addPart("files_url", buildStringPart(imagesUrl));
				} else {
					mpe.addPart("files_url", buildStringPart(""));
				}

				ArrayList<Attachment> attachments = attachmentManager.getAttachments();
				if (attachments != null) {
					String mulStr = JsonHelper.getInstance().toJson(attachments);
					if (!StringUtils2.isEmpty(mulStr)) {
						mpe.addPart("attachment", buildStringPart(mulStr));
					}
				}

				return new DepDataLoader<>(appContext, args, mpe, NoticeInfo.class, false);
			}

			return null;
		}

		public void handleResult(Loader<TData<NoticeInfo>> loader,
								 TData<NoticeInfo> result) {
			// Destroying loader 6 first means a later submit builds a fresh request in
			// onCreateLoader and does not get this result back again.
			loaderManager.destroyLoader(6);
			loadingView.setVisibility(View.GONE);
			setUploading(false);

			if (result.getResult() == 1) {
				// Uses the activity's noticeInfo, not this callback's field. A published draft, or
				// a notice whose type_notice is "1", loses its local draft copy and triggers a
				// list refresh.
				if (noticeType == ChatModes.MODE_EDIT_DRAFT
						|| "1".equals(CreateNoticeActivity2.this.noticeInfo.getType_notice())) {
					noticeDbManager.deleteDraftById(String.valueOf(CreateNoticeActivity2.this.noticeInfo.getId()));
					EventBus.getDefault().post(new NoticeRefreshEvent());
				}
				Intent data = new Intent();
				data.putExtra("noticeInfo", result.getData());
				setResult(RESULT_OK, data);
				CreateNoticeActivity2.this.finish();
				ToastUtil.show(appContext, result.getMsg());
			} else {
				ToastUtil.show(appContext, result.getErrorMsg());
			}
		}

		@Override
		public void onLoadFinished(Loader loader, Object result) {
			handleResult(loader, (TData) result);
		}

		@Override
		public void onLoaderReset(Loader arg0) {
		}
	}

	private class NoticeUploadCallback implements AsyncTaskCallback {
		NoticeUploadParam uploadParam;

		public NoticeUploadCallback(NoticeUploadParam uploadParam) {
			super();
			this.uploadParam = uploadParam;
		}

		@Override
		public void onPreExecute() {
			setSubmitting(true);
			loadingView.setVisibility(View.VISIBLE);
			if (noticeType == ChatModes.MODE_PUBLISH) {
				loadingTextView.setText("发布中.....");
			} else {
				loadingTextView.setText("正在发送...");
			}
		}

		@Override
		public void onPostExecute(Object arg1) {
			// Returns before touching loadingView and the popup once the activity is finishing.
			if (ActivityUtils.isFinishing(CreateNoticeActivity2.this)) {
				return;
			}

			loadingView.setVisibility(View.GONE);
			String resultStr = (String) arg1;
			String msg = "发布" + defaultType + "失败";

			System.out.println("create   json   str   " + resultStr);

			int result = 0;
			int nId = 0;
			String idCode = null;

			if (!StringUtils2.isEmpty(resultStr)) {
				try {
					JSONObject json = new JSONObject(resultStr);
					result = json.optInt("result");
					if (result != 1) {
						String errorMsg = json.optString("errorMsg");
						// Codes -1 and -2 are answered with the error popup instead of a toast.
						// Picking an option re-submits with that filter key, and -2 also offers
						// the extra option.
						if (result == -1 || result == -2) {
							errorPopup.reset();
							errorPopup.setMessage(errorMsg);
							
							if(result == -2){
								errorPopup.showExtraOption();
							}
							
							errorPopup.setOnSelectListener(new NoticeErrorPopup.OnSelectListener() {

								@Override
								public void onSelect(String filterKey) {
									// selectedFilter must be read by submitNotice() before
									// dismiss() runs, because the dismiss listener below clears it
									// to an empty string.
									selectedFilter = filterKey;
									submitNotice();
									errorPopup.dismiss();
								}
							});
							
							errorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
								
								@Override
								public void onDismiss() {
									selectedFilter = "";
								}
							});

							errorPopup.showPopup();
						}
						resultStr = errorMsg;
					} else {
						JSONObject data = json.optJSONObject("data");
						nId = data.optInt("id");
						idCode = data.optString("idCode");
						saveNoticeUploadParams(nId + "", uploadParam);

						uploadId = null;
						// A local draft is removed by its uu_id once it has been sent.
						if (noticeType == ChatModes.MODE_LOCAL_DRAFT) {
							noticeDbManager.deleteDraft(noticeInfo
									.getUu_id());
						}
						boolean showNoticeMission = false;
						if (noticeType != ChatModes.MODE_PUBLISH) {
							if (sendMode == 1) {
								handleCreatedNotice(data.toString());
							}

							// 对人或者附件有选择的情况下发看任务列表
							if (nId != 0
									&& (!selectedPersons.list_clazz.isEmpty() || !copyRecipientSelection.list_clazz
											.isEmpty() || !loadAttachments().isEmpty())) {
								showNoticeMission = true;
							}
						}

						List<Attachment> remindTaskList = collectRemindAttachments();
						// Either mission list or reminder attachments hand off to
						// sendNoticeMissions() and return early. That skips the result handling
						// and setSubmitting(false) at the end of this method.
						if (showNoticeMission || !remindTaskList.isEmpty()) {
							sendNoticeMissions(nId, idCode, showNoticeMission, remindTaskList);
							return;
						}
						resultStr = msg;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				resultStr = "网络不给力，请稍候再试";
			}

			if (result == 1) {
				onNoticePublished(nId, idCode);
			} else if(result != -1 && result != -2){
				ToastUtil.show(CreateNoticeActivity2.this, resultStr);
			}
			setSubmitting(false);
		}

		@Override
		public void onUpdateProgress(Object arg0) {
		}
	}

	class FanyaNoticeMissionItemModle implements Serializable {
		private String cid;
		private String stuid;

		public FanyaNoticeMissionItemModle(String cid, String stuid) {
			super();
			this.cid = cid;
			this.stuid = stuid;
		}
	}

	@Override
	public boolean onSequenceSubmit(CharSequence charSequence) {
		return false;
	}

	@Override
	public void onSwitchChanged(boolean isExpressionKeyboardShown) {

	}

	@Override
	public void onKeyboardShown() {

	}

	@Override
	public void onKeyboardHidden() {

	}

	@Override
	public void onPanelClosed() {

	}

	@Override
	public void onExpressionSelected(ExpressionInfo expressionInfo) {

	}

	@Override
	public void onEmojiSelected(SmileUtils.EmojiItem emojiItem) {

	}

	@Override
	public void onRecordStopped() {
		Fragment voiceFragment = getSupportFragmentManager().findFragmentByTag(voiceFragmentTag);
		if(voiceFragment != null){
			getSupportFragmentManager().beginTransaction().remove(voiceFragment);
		}
		isRecording = false;
		RecordManager.release();
		hideNotePanel();
	}

	@Override
	public void onRecordStarted() {
		isLocked = true;
	}

	@Override
	public void onRecordUploading() {
        loadingView.setVisibility(View.VISIBLE);
		loadingTextView.setText("录音上传中.....");
	}

	@Override
	public void onRecordReady() {
		isRecording = true;
		// The recorder is ready: recording is on and the lock set in onRecordStarted is released.
		isLocked = false;
	}

	@Override
	public void onAttachmentRecorded(Attachment attachment) {
		if (attachment != null) {
			attachItem(attachment);
			refreshAttachments();
		}
		Fragment voiceFragment = getSupportFragmentManager().findFragmentByTag(voiceFragmentTag);
		if(voiceFragment != null){
			getSupportFragmentManager().beginTransaction().remove(voiceFragment);
		}
		isRecording = false;
        loadingView.setVisibility(View.GONE);
		hideNotePanel();
	}

	@Override
	public void onRecordFailed() {
		isRecording = false;
        loadingView.setVisibility(View.GONE);
	}

	@Override
	public void onRecordComplete() {
		if (MAX_RECEIVER_COUNT == 100) {
			showNotePanel();
		}
	}

	public class ImageGridAdapter implements TopicGridView.GridAdapter {
		LayoutInflater inflater;
		private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
		private com.nostra13.universalimageloader.core.ImageLoader imageLoader;

		public ImageGridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
			initDisplayOptions();
		}

		private void initDisplayOptions() {
			displayOptions = new DisplayImageOptions.Builder()
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(false)
					.cacheOnDisk(false).build();
		}

		@Override
		public int getCount() {
			if (imageCount == maxImageCount) {
				return maxImageCount;
			}
			return imageCount;
		}

		@Override
		public View getView(View convertView, int position) {
			GridViewHolder holder;
			if (convertView == null) {
				holder = new GridViewHolder();
				convertView = inflater.inflate(
						R.layout.item_noticeimg_grid, null, false);
				holder.thumbView = (ImageView) convertView
						.findViewById(R.id.item_grid_image);
				convertView.setTag(holder);
			} else {
				holder = (GridViewHolder) convertView.getTag();
				// On the first recycled view at position 0, the old bitmap is cleared once. The
				// enabled flag stops this from repeating.
				if (enabled && position == 0) {
					holder.thumbView.setImageBitmap(null);
					enabled = false;
				}
			}
			// The slot at index imageCount shows the add tile. It is hidden at position 9, which
			// matches the default maxImageCount.
			if (position == imageCount) {
				holder.thumbView
						.setImageResource(R.drawable.topic_img_add);
				holder.thumbView.setBackgroundResource(0);

				if (position == 9) {
					holder.thumbView.setVisibility(View.GONE);
				}
			} else if (position < selectedImages.size()) {
				String path;
				ImageItem imageItem = selectedImages.get(position);
				if (imageItem.isFromServer()) {
					path = ImageCacheUtil.getCachePath(imageItem.getImagePath());
					if (!StringUtils2.isEmpty(path)) {
						File f = new File(path);
						if (!f.exists()) {
							path = imageItem.getImagePath();
						} else {
							path = "file://" + path;
						}
					}
				} else {
					path = imageItem.getThumbnailPath();
					if (StringUtils2.isEmpty(path)) {
						path = imageItem.getImagePath();
					} else {
						File f = new File(path);
						if (!f.exists()) {
							path = imageItem.getImagePath();
						}
					}
					path = "file://" + path;
				}
				imageLoader.displayImage(path, holder.thumbView, displayOptions);

				holder.thumbView
						.setBackgroundResource(R.drawable.ic_topic_image_border);
			}

			return convertView;
		}

		public class GridViewHolder {
			public ImageView thumbView;
		}
	}

}
