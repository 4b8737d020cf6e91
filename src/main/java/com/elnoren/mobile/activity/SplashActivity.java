/*
 * Runs the launch screen: it picks a splash image by screen size and, on a first launch, shows a
 * privacy agreement dialog whose two bracketed titles open web pages. Once the dialog is accepted,
 * or on any later launch, it requests storage and contacts permissions, then enterApp starts app
 * initialization and routes to one of three places: a deep-link target, a push target, or the main
 * screen after a delay. On the way, a loader fetches ad ("doodle") data in the background, caches
 * its raw JSON in preferences and preloads its images. When the delayed task fires, it reads that
 * cache to decide whether an ad screen opens before the main screen. The delayed task lives on the
 * shared handler field, and onDestroy clears it.
 */
package com.elnoren.mobile.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.PermissionChecker;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.library.util.DisplayUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInitializer;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.messagecenter.MessageProfile;
import com.elnoren.mobile.push.PushNotificationActivity;
import com.elnoren.mobile.push.PushIntentFactory;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.study.account.DeepLinkChecker;
import com.elnoren.mobile.study.sync.DataSyncHelper;
import com.elnoren.mobile.study.web.WebPageLauncher;
import com.elnoren.mobile.util.PreferenceUtil;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.StringUtils3;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class SplashActivity extends BaseActivity {
	/**
	 * Shared by loadDoodleData, the loader callbacks and completeListener; each switch matches on
	 * this value, so all of them must use the same constant.
	 */
	private static final int doodleLoaderId = 32896;
	/**
	 * Preference key for the raw JSON of the last successful doodle response; completeListener
	 * writes it and createDoodleIntent reads it.
	 */
	private static final String doodleDataKey = "doodleData";
	private RxPermissions permissionClient;
	/**
	 * Holds the pending entry task from startMainDelayed so that onDestroy can cancel it.
	 */
	private Handler handler = new Handler(); 
	private ImageView splashImage;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_activity_splash);
		SwipeBackHelper.get(this).setSwipeBackEnable(false);
		splashImage = (ImageView) findViewById(R.id.iv_splash);
		// This flag is set when an existing task is brought forward, so the splash flow is skipped
		// rather than run again on top of it.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}
		setSplashImage();
		AccountManager.getInstance().init();
		// If the app is already initialized, this instance exits before any dialog, permission
		// request or routing.
		if (AppInitializer.getInstance().isAppRunning()) {
			finish();
			return;
		}
		checkFirstStart();
	}

	/**
	 * 检测是否是第一次启动app
	 */
	private void checkFirstStart() {
		SharedPreferences pre_First = getSharedPreferences("FirstStart", Activity.MODE_PRIVATE);
		// The key defaults to true, so a missing preference counts as a first launch; only the
		// agree button writes false.
		Boolean user_first = pre_First.getBoolean("First", true);
		if (user_first) {
			showPrivacyDialog(pre_First);
		} else {
			permissionClient = new RxPermissions(this);
			// RxPermissions emits a single Boolean that is true only if every requested permission
			// is granted.
			permissionClient.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_CONTACTS)
					.subscribe((Consumer<Boolean>) b -> {
						onPermissionResult(b);
					});
		}
	}
	/**
	 * The grant result is not read, so enterApp runs whether or not the permissions were granted.
	 */
	private void onPermissionResult(Boolean granted) throws Exception {

		enterApp();
	}
	/**
	 * 第一次启动app显示用户协议
	 * @param pre_First 记录是否首次启动的配置
	 */
	private void showPrivacyDialog(SharedPreferences pre_First) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window content is replaced, because AlertDialog installs
		// its own layout when first shown and would overwrite an earlier setContentView.
		dialog.show();
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setContentView(R.layout.dialog_intimate);
			window.setGravity(Gravity.CENTER);
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			// Assigning rather than OR-ing replaces every existing window flag with dim-behind
			// alone.
			lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			lp.dimAmount = 0.5f;
			window.setAttributes(lp);
			TextView content = (TextView) window.findViewById(R.id.tv_1);
			TextView cancleBtn = (TextView) window.findViewById(R.id.tv_cancel);
			TextView enterBtn = (TextView) window.findViewById(R.id.tv_agree);

			cancleBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Declining only sends the task to the background; the preference stays true,
					// so the dialog returns on the next cold launch.
					moveTaskToBack(true);
				}
			});
			enterBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// commit writes synchronously, so the first-launch flag is cleared before
					// permissions are requested.
					pre_First.edit().putBoolean("First", false).commit();
					permissionClient = new RxPermissions(SplashActivity.this);
					permissionClient.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_CONTACTS)
							.subscribe((Consumer<Boolean>) b -> {
								onPermissionResult(b);
							});
					// The dialog is dismissed right away; the permission result arrives later and
					// calls enterApp from the inner helper below.
					dialog.cancel();
				}
				private void onPermissionResult(Boolean granted) throws Exception {

					enterApp();
				}
			});
			// This plain text is replaced by the spannable copy set at the end of this block.
			content.setText("感谢您选择示例阅读APP!" +
					"我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，" +
					"在您使用我们的产品前，请务必审慎阅读《隐私政策》和《用户协议》内的所有条款，" +
					"尤其是:\n1.我们对您的个人信息的收集/保存/使用/对外提供/保护等规则条款，" +
					"以及您的用户权利等条款; \n2. 约定我们的限制责任、免责条款;\n3.其他以颜色或加粗进行标识的重要条款。\n如您对以上协议有任何疑问，可通过人工客服或发邮件与我们联系。您点击\"同意并继续”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您同意以上协议内容，请点击\"同意并继续”，开始使用我们的产品和服务!");
            SpannableStringBuilder text = new SpannableStringBuilder();
            text.append("感谢您选择示例阅读APP!" +
                    "我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，" +
                    "在您使用我们的产品前，请务必审慎阅读《隐私政策》和《用户协议》内的所有条款，" +
                    "尤其是:\n1.我们对您的个人信息的收集/保存/使用/对外提供/保护等规则条款，" +
                    "以及您的用户权利等条款; \n2. 约定我们的限制责任、免责条款;\n3.其他以颜色或加粗进行标识的重要条款。\n如您对以上协议有任何疑问，可通过人工客服或发邮件与我们联系。您点击\"同意并继续”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您同意以上协议内容，请点击\"同意并继续”，开始使用我们的产品和服务!");

            // The three copies of the agreement text must stay identical, because these offsets
            // index into the spannable copy. The first 《 begins 《隐私政策》, which is six characters,
            // so the span covers start to start + 6. If the text had no 《, indexOf would return -1
            // and setSpan would throw.
            int start = ("感谢您选择示例阅读APP!" +
                    "我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，" +
                    "在您使用我们的产品前，请务必审慎阅读《隐私政策》和《用户协议》内的所有条款，" +
                    "尤其是:\n1.我们对您的个人信息的收集/保存/使用/对外提供/保护等规则条款，" +
                    "以及您的用户权利等条款; \n2. 约定我们的限制责任、免责条款;\n3.其他以颜色或加粗进行标识的重要条款。\n如您对以上协议有任何疑问，可通过人工客服或发邮件与我们联系。您点击\"同意并继续”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您同意以上协议内容，请点击\"同意并继续”，开始使用我们的产品和服务!")
                    .indexOf("《");

            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Opens the privacy policy page in the in-app web viewer, with its Chinese
                    // title shown.
                    WebPageLauncher.open(SplashActivity.this, "隐私政策", "http://agreement.example/agree/agreement?appId=YOUR_APP_ID&type=1");
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(SplashActivity.this.getResources().getColor(R.color.color_E5738F));
                    ds.setUnderlineText(false);//去下划线
                }

            }, start, start + 6, 0);
            // lastIndexOf finds the second bracket pair, 《用户协议》, which is also six characters
            // long.
            int start2 = ("感谢您选择示例阅读APP!" +
                    "我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，" +
                    "在您使用我们的产品前，请务必审慎阅读《隐私政策》和《用户协议》内的所有条款，" +
                    "尤其是:\n1.我们对您的个人信息的收集/保存/使用/对外提供/保护等规则条款，" +
                    "以及您的用户权利等条款; \n2. 约定我们的限制责任、免责条款;\n3.其他以颜色或加粗进行标识的重要条款。\n如您对以上协议有任何疑问，可通过人工客服或发邮件与我们联系。您点击\"同意并继续”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您同意以上协议内容，请点击\"同意并继续”，开始使用我们的产品和服务!")
                    .lastIndexOf("《");
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Opens the user agreement page in the same way as the privacy policy link.
                    WebPageLauncher.open(SplashActivity.this, "用户协议", "http://agreement.example/agree/agreement?appId=YOUR_APP_ID&type=2");
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(SplashActivity.this.getResources().getColor(R.color.color_E5738F));
                    ds.setUnderlineText(false);//去下划线
                }
            }, start2, start2 + 6, 0);

            content.setMovementMethod(LinkMovementMethod.getInstance());//事件必须加，否则点击不响应
            content.setText(text, TextView.BufferType.SPANNABLE);
		}
	}

	/**
	 * 设置启动图片
	 */
	private void setSplashImage() {
		int

		screenWidth = DisplayUtil.getScreenWidth(this);
		int screenHeight = DisplayUtil.getScreenHeight(this);
		// Using the shorter side makes orientation irrelevant: 1080x1920 gives 1080, which is
		// above 720, so splash_2 is used; 720x1280 gives 720, so splash_0 is used.
		int windowWith = Math.min(screenWidth, screenHeight);
		if (windowWith <= 720) {
			splashImage.setImageResource(R.drawable.splash_0);
		} else {
			splashImage.setImageResource(R.drawable.splash_2);
		}
	}

	/**
	 * 进入app
	 */
	private void enterApp() {
		final Application application = getApplication();
		// Posting defers initialization until after the current main-thread message, so the
		// routing below starts first. Any Throwable from init is printed and swallowed.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				try {
					AppInitializer.getInstance().init(application);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
		// A deep-link launch starts the main screen only if it is not already alive, then exits.
		// It skips the account refresh, the doodle load and push routing.
		if (DeepLinkChecker.isDeepLink(getIntent().getData())) {
			if (!AppInitializer.getInstance().isMainActivityAlive()) {
				startActivity(createMainIntent());
			}
			finish();
			return;
		}
		// Account refresh and user sync are started, then the doodle load, before any push or main
		// navigation.
		AccountManager.getInstance().refreshAccount();
		AccountManager.getInstance().syncUserInfo();
		loadDoodleData();
		// A push launch leaves at once: there is no delay and no ad screen.
		if (startWithPushIntent()) {
			finish();
			return;
		}
		DataSyncHelper.get(this).sync();
		startMainDelayed();
	}

	/**
	 * Main is started first and the push target last, so the push target sits on top and Back
	 * returns to main. Returns false when there is no push intent.
	 */
	private boolean startWithPushIntent() {
		Intent mainIntent = createMainIntent();
		Intent pushIntent = getPushIntent();
		if (pushIntent != null) {
			Intent[] intents = {mainIntent, pushIntent};
			startActivities(intents);
			finish();
			return true;
		}
		return false;
	}

	/**
	 * 延迟进入主页面
	 */
	private void startMainDelayed() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// An unexpired ad with images shows first; it goes on to main by itself.
				Intent doodleIntent = createDoodleIntent();
				// Chooses an ad screen if the cache holds a valid ad, otherwise the main screen.
				startActivity(doodleIntent != null ? doodleIntent : createMainIntent());// 进入主页面
				finish();
			}
		}, 3000);
	}

	private Intent createLoginIntent() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	private Intent createMainIntent() {
		Intent intent = new Intent(this, MainTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	protected Intent getPushIntent() {
		if (getIntent().getBooleanExtra("isFromPush", false)) {
			// For custom messages the serialized MessageProfile under "pushMessage" is turned into
			// a target intent. A null profile yields null, and startup then falls back to the
			// normal delayed path.
			if (getIntent().getBooleanExtra("isCustomMessage", false)) {
				MessageProfile profile = (MessageProfile) getIntent().getSerializableExtra("pushMessage");
				return getCustomPushIntent(profile);
			} else {
				String title = getIntent().getStringExtra("title");
				String message = getIntent().getStringExtra("message");

				// Title and message are forwarded as-is; either may be null if the extras are
				// absent.
				Intent notifyIntent = new Intent(this, PushNotificationActivity.class);
				notifyIntent.putExtra("title", title);
				notifyIntent.putExtra("message", message);
				return notifyIntent;
			}
		}
		return null;
	}

	private Intent getCustomPushIntent(MessageProfile profile) {
		if (profile != null) {
			return PushIntentFactory.createIntent(this, profile);
		}
		return null;
	}

	private Intent createDoodleIntent() {
		// Reads the cache written by completeListener. A missing or empty value, or a parse status
		// other than 1, leaves doodleData null.
		String doodleJson = PreferenceUtil.getString(this, doodleDataKey, null);
		DoodleData doodleData;
		if (!StringUtils3.isEmpty(doodleJson)) {
			Result result = new Result();
			result.setRawData(doodleJson);
			DataParser.parseObject(this, result, DoodleData.class);
			doodleData = (result.getStatus() == 1) ? (DoodleData) result.getData() : null;
		} else {
			doodleData = null;
		}
		Ad ad = null;
		if (doodleData != null && doodleData.getAd() != null && !doodleData.getAd().isEmpty()) {
			long currentTime = System.currentTimeMillis();
			// Only the first ad is considered. It is dropped if its expiry, compared with epoch
			// milliseconds, is not in the future, or if it has no image URLs; for example, an
			// expiry of 0 always drops it.
			ad = doodleData.getAd().get(0);
			if (ad.getExpire() <= currentTime || ad.getImgs() == null || ad.getImgs().isEmpty()) {
				ad = null;
			}
		}
		if (ad != null) {
			Intent doodleIntent = new Intent(this, DoodleActivity.class);
			doodleIntent.putExtra(DoodleActivity.EXTRA_AD, ad);
			return doodleIntent;
		} else {
			return null;
		}
	}

	/** 加载启动图片数据 */
	private void loadDoodleData() {
		// Destroying first forces a new load, because initLoader would otherwise reuse an existing
		// loader with this id and its old result.
		getSupportLoaderManager().destroyLoader(doodleLoaderId);
		Bundle bundle = new Bundle();
		bundle.putString("apiUrl", ApiUrls.getDoodleUrl());
		getSupportLoaderManager().initLoader(doodleLoaderId, bundle, new DoodleLoaderCallbacks());
	}

	private void preloadAdImages(Context context, final DoodleData data) {
		final Context appContext = context.getApplicationContext();
		// Runs on its own thread because submit().get() blocks until each image is fetched. It
		// uses the application context so the activity is not retained.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (data.getAd() != null) {
					for (Ad ad : data.getAd()) {
						List<String> urlList = ad.getImgs();
						if (urlList == null) {
							continue;
						}
						for (String imgUrl : urlList) {
							try {
								// Images are fetched one at a time; a failure is printed and the
								// loop moves on to the next URL.
								Glide.with(appContext).asBitmap().load(imgUrl).submit().get();
							} catch (InterruptedException e) {
								e.printStackTrace();
							} catch (ExecutionException e) {
								e.printStackTrace();
							}
						}
					}

				}
			}
		}).start();
	}

	/**
	 * Called on the loader's background thread. It parses the result, and only on status 1 caches
	 * the raw JSON and starts image preloading.
	 */
	private DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {

		@Override
		public void onCompleteInBackground(Context context, int loaderId, Result result) {
			switch (loaderId) {
			case doodleLoaderId:
				DataParser.parseObject(context, result, DoodleData.class);
				if (result.getStatus() == 1) {
					PreferenceUtil.put(context, doodleDataKey, result.getRawData());
					preloadAdImages(context, (DoodleData) result.getData());
				}
				break;
			default:
				break;
			}
		}
	};

	private class DoodleLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

		@Override
		public Loader<Result> onCreateLoader(int id, Bundle args) {
			// An unrecognized id returns a null loader.
			Loader<Result> loader = null;
			switch (id) {
			case doodleLoaderId:
				loader = new DataLoader(SplashActivity.this, args);
				((DataLoader) loader).setOnCompleteListener(completeListener);
				break;
			default:
				break;
			}
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Result> loader, Result data) {
			// All work on the doodle result happens in completeListener before this callback is
			// delivered.
			handleResult(loader, data);
		}

		@Override
		public void onLoaderReset(Loader<Result> loader) {

		}

		public void handleResult(Loader<Result> loader, Result rs) {
		}
	}

	public void saveContactCard(String name, String mobile) {
		// Returns silently without the contacts write permission; nothing is written.
		int result = PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
		if (result != PermissionChecker.PERMISSION_GRANTED) {
			return;
		}
		final Context appContext = this.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ContentValues values = new ContentValues();
					// Inserting empty values creates a raw contact; the id parsed from the
					// returned URI links the name, phone and photo rows.
					Uri rawContactUri = appContext.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
					if (rawContactUri != null) {
						long rawContactId = ContentUris.parseId(rawContactUri);
						values.clear();
						values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
						values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
						values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, name);
						appContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

						values.clear();
						values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
						values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
						values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, mobile);
						values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
						appContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

						values.clear();

						Bitmap b = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.icon_cxcall_logo);
						ByteArrayOutputStream o = new ByteArrayOutputStream();
						// PNG is lossless, so the quality argument of 100 has no effect on the
						// output.
						b.compress(Bitmap.CompressFormat.PNG, 100, o);
						byte[] bb = o.toByteArray();

						values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
						values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
						values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, bb);
						appContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
						// The flag is set only when every insert above completes without an
						// exception.
						PreferenceUtil.put(appContext, "ChaoXinCallLog2", true);
					}
				} catch (Exception e) {
					// Rows inserted before a failure are not rolled back.
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		// 取消延迟进入主页面的任务
		handler.removeCallbacksAndMessages(null);
		// Clearing every callback first keeps the delayed task from starting an activity after
		// this one is destroyed.
		super.onDestroy();
	}
}
