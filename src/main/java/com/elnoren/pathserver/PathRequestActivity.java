/*
 * Resolves a book path from the launch intent through a path request and, for a read-style
 * response, starts the reader. fillResultIntent copies the launch extras into fields, configures
 * pathClient, then runs RequestSession.startRequest. The session's helper stores the response,
 * style and error code, or shows an error toast through messageHandler. Those values are then
 * written into the result intent, and the error code is returned. The finished flag, set by onStop
 * and onBackPressed, keeps a late response from opening the reader or filling the intent.
 */
package com.elnoren.pathserver;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.bookshelf.AccountManager2;
import com.elnoren.core.ResourceHelper;
import com.elnoren.core.util.ConvertUtil;
import com.elnoren.dao.BookDao;
import com.elnoren.dao.BookRecordDao;
import com.elnoren.dao.ShelfDao;
import com.elnoren.document.Book;
import com.elnoren.http.HttpAsyncClientService;
import com.google.inject.Inject;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class PathRequestActivity extends RotationObserver {

	private static final String TAG = "PathRequestActivity";
	// 以下仅作为标识
	public static final int TYPE_READER = 1;
	public static final int TYPE_CHAPTER = 3;

	public BookRecordDao recordDao;
	@Inject
	private BookDao bookDao;
	@Inject
	private HttpAsyncClientService clientProvider;
	private RequestSession session;
	@Inject
	private AsynPathRequest pathClient;
	@Inject
	private SharedPreferences preferences;
	private String extraUserName; // 扩展用户名
	private String cloudServer; // 云服务器地址
	private TextView loadingView;
	@Inject
	private ShelfDao shelfDao;

	private boolean fromJcxt = false;
	private boolean onlineLibraryDisabled = false;
	private String title = null; // 书本名称
	private int pageType = 0;
	private int pageNo = 0;
	private int startPage = -1;
	private boolean readChapter = false;
	private boolean courseChapterBook = false;

	private boolean finished = false;
	private String readerAction = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// RequestSession's helper reads pathClient as the session is constructed here, so the
		// injected field must already be set.
		session = new RequestSession();
		// 记录
		recordDao = new BookRecordDao(this);
		// 判断httpclient
		if (this.clientProvider != null) {
			this.pathClient.setClient(this.clientProvider);
		}

		loadingView = (TextView)findViewById(ResourceHelper.getResourceId(this,"id", "tvLoading"));
		loadingView.setText(ResourceHelper.getResourceId(this, "string", "loading_book"));
		requestResult();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Binds on every start. startRequest also binds if the service is not yet connected when a
		// request begins.
		clientProvider.bind(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Marks the activity as gone, so a response that arrives afterwards returns early in
		// onSuccess and fillResultIntent.
		finished = true;
		clientProvider.unbind();
	}

	@Override
	protected int fillResultIntent(Intent intent) {

		Intent i = getIntent();
		String path = i.getStringExtra("bookProtocal");
		this.readerAction = i.getStringExtra("readerAction");
		this.fromJcxt = i.getBooleanExtra("fromJCXT", false);
		this.title = i.getStringExtra("title");
		this.pageType = i.getIntExtra("page_type", 0);
		this.pageNo = i.getIntExtra("page_no", 0);
		this.startPage = i.getIntExtra("startPage", -1);
		this.readChapter = i.getBooleanExtra("readChapter", false);
		this.courseChapterBook = i.getBooleanExtra("courseChapterBook",false);
		String userName = i.getStringExtra("userName");
		String unique_Id = i.getStringExtra("uniqueId");
		extraUserName = i.getStringExtra("extra_user_name");
		try {
			if (extraUserName != null) {
				// URLEncoder turns spaces into '+', which are then rewritten to %20. For example,
				// "a b" becomes "a%20b".
				extraUserName = URLEncoder.encode(extraUserName,"utf-8");
				extraUserName = extraUserName.replace("+", "%20");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		cloudServer = i.getStringExtra("extra_cloud_svr");
		onlineLibraryDisabled = i.getBooleanExtra("disableOnlineLibrary", false);
		this.pathClient.setUserName(userName);

		int userid = AccountManager2.getInstance().getUserId();
		// The unique id sent with requests is the account's numeric user id, converted to a
		// string.
		this.pathClient.setUniqueId(userid + "");

		try {
			// startRequest returns false without requesting when the path does not parse or has no
			// nonzero ssid. In that case style and errorCode stay at -1.
			session.startRequest(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (finished)
			return 0;
		int style = session.getStyle();
		PathResponse response = session.getResponse();
		intent.putExtra("usestyle", style);
		intent.putExtra("response", response);
		intent.putExtra("bookProtocal", path);
		// After a success the code is still its initial -1. Only onError replaces it, with 0, 400,
		// 500 or 900.
		return session.getErrorCode();
	}

	/** 打开阅读器 */
	private void openReader(String extInfo, PathResponse response) {
		// Nothing happens when no reader action was passed in, even for a read-style response.
		if (readerAction != null && !readerAction.equalsIgnoreCase("")) {
			String ssid = response.getSSId();

			Book book = new Book();
			book.ssid = ssid;
			book.bookType = 0;
			// Metadata is copied from the response only for a book whose ssid is not yet stored.
			if (!bookDao.exist(book.ssid)) {
				book.title = response.getBookName();
				book.author = response.getAuthor();
				book.publisher = response.getPublisher();
				book.publishdate = response.getPublishDate();
				book.pageNum = response.getPages();
				book.book_source = 2;
				bookDao.insertIfNotExist(book);
			}
			// -1 is the default when no startPage extra was given, and in that case no reading
			// record is saved.
			if(startPage!=-1){
				recordDao.saveRecord(ssid, 6, startPage, 0, "", "");
			}
			book.fromType = 1;
			book.extInfo = extInfo;
			book.bookProtocol = extInfo;
			// ---------------------------------------------------------------------------------
			// 阅读器
			Intent intent = getIntent().getParcelableExtra("readerIntent");
			// A caller-supplied reader intent loses its selector and every URI grant flag. It is
			// kept only if it resolves to an exported activity; otherwise a plain intent with
			// readerAction is used.
			if (intent != null) {
				intent.setSelector(null);
				intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
						| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
						| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
				if (!isExportedActivity(intent)) {
					intent = null;
				}
			}
			if (intent == null) {
				intent = new Intent();
				intent.setAction(readerAction);
			}

			// NEW_TASK is added on top of whatever flags the supplied intent kept.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle data = new Bundle();
			data.putInt("readtype", 1);
			data.putSerializable("resdata", response);
			data.putString("ssid", ssid);
			data.putString("title", title);
			intent.putExtras(data);
			intent.putExtra("fromType",1);
			intent.putExtra("bookProtocal", extInfo);
			intent.putExtra("fromJCXT",fromJcxt);
			intent.putExtra("bookInfo",book);
			intent.putExtra("page_type",pageType);
			intent.putExtra("page_no",pageNo);

			intent.putExtra("extra_user_name",extraUserName);
			intent.putExtra("extra_cloud_svr",cloudServer);

			if(readChapter){
				intent.putExtra("readChapter",readChapter);
				int startNo;
				// Builds a window of pages around pageNo. For example, pageNo 12 gives start 7 and
				// pages 17, while pageNo 3 gives start 1 and pages 11.
				if (pageNo - 5 > 0){
					startNo = pageNo - 5;
				}else{
					startNo = 1;
				}
				response.setStartPage(startNo);
				int rspPs = startNo + 10;
				response.setPages(rspPs);
			}
			if (courseChapterBook){
				intent.putExtra("courseChapterBook",courseChapterBook);

				// This runs after the readChapter block, so when both flags are set these values
				// replace the window computed there.
				response.setStartPage(startPage);
				response.setPages(pageNo);
			}

			Rect rect = new Rect();
			Window window = getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rect);
			// The top of the visible display frame is passed to the reader as the status bar
			// height.
			int statusBarHeight = rect.top;
			intent.putExtra("statustop",statusBarHeight);

			startActivity(intent);
		}
	}

	private boolean isExportedActivity(Intent intent) {
		ActivityInfo info = intent.resolveActivityInfo(getPackageManager(), 0);
		return info != null && info.exported;
	}

	@Override
	public void onBackPressed() {
		finished = true;
		finish();
	}

	/** 请求 */
	class RequestSession {

		private PathResponse response;
		int usestyle = 0;
		int errorCode = -1;
		private int style = -1;

		private AsynPathRequestHelper helper = new AsynPathRequestHelper() {
			@Override
			protected void onSuccess(String path, PathResponse response) {
				// Ignores responses that arrive after onStop or a back press, so style and
				// response then stay unset.
				if (finished)
					return;
				// usestyle comes from the path's query. A value of 1 opens the reader and 2 only
				// records the style; any other value leaves style at -1 but still stores the
				// response.
				if (usestyle == 1) {
					setStyle(1);
					openReader(path, response);
				} else if (usestyle == 2) {
					setStyle(2);
				}

				setResponse(response);
			}

			@Override
			protected void onError(int errCode, PathResponse response) {
				String errorMsg;
				// A server-supplied message wins. Otherwise the text is chosen by code, and the
				// 400 text covers both 0 and 400.
				if (response != null && !TextUtils.isEmpty(response.getErrorMsg())) {
						errorMsg = response.getErrorMsg();
				} else if(errCode == 500){
					errorMsg = getString(ResourceHelper.getStringId(context, "pathserver_http_error_500"));
				} else if (errCode == 900) {
					errorMsg = getString(ResourceHelper.getStringId(context, "pathserver_http_error_connect"));
				} else {
					errorMsg=getString(ResourceHelper.getStringId(context, "pathserver_http_error_400"));
				}
				// The toast goes through messageHandler, so it is shown on the thread that created
				// the activity.
				Message message = messageHandler.obtainMessage();
				message.what = 300;
				message.obj = errorMsg;
				messageHandler.sendMessage(message);
				errorCode = errCode;
			}
		}.setContext(PathRequestActivity.this).setRequest(pathClient).setShowError(false);

		public RequestSession() {
		}

		public PathResponse getResponse() {
			return response;
		}

		public void setResponse(PathResponse response) {
			this.response = response;
		}

		public int getStyle() {
			return style;
		}

		public void setStyle(int style) {
			this.style = style;
		}

		public int getErrorCode() {
			return errorCode;
		}

		public void setErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}

		public boolean startRequest(String path) {
			List<NameValuePair> httpParams;
			int ssid = 0;
			try {
				// Reads the path's query pairs. For example, ssid=42&usestyle=1 yields ssid 42 and
				// usestyle 1. A path that is not a valid URI returns false.
				httpParams = URLEncodedUtils.parse(new URI(path), "utf-8");
			} catch (URISyntaxException | IllegalArgumentException e) {
				return false;
			}
			for (NameValuePair pair : httpParams) {
				if (pair.getName().equals("ssid")) {
					ssid = ConvertUtil.toInt(pair.getValue());
				} else if (pair.getName().equals("usestyle")) {
					usestyle = ConvertUtil.toInt(pair.getValue());
				}
			}
			if (ssid == 0) {
				return false;
			}
			// 启动服务
			if (!clientProvider.isConnected()) {
				clientProvider.bind(PathRequestActivity.this);
				clientProvider.awaitConnection();
			}
			try {
				// Any exception from the request is printed and reported as false.
				helper.blockRequest2(path);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	}
	
	/** UI事件 */
	public final Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only code 300, posted by onError, is handled, and the text to show comes in msg.obj.
			if (msg.what == 300) {
				String message = (String) msg.obj;
				Toast.makeText(PathRequestActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		};
	};
}
