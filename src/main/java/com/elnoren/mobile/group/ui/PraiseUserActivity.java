/*
 * Shows the users who praised one topic in a paged pull-to-refresh list and lets the viewer open a
 * user's profile or friend-request screen. loadPraiseUsers builds a request from topicId, the
 * lastValue cursor and the page size, then runs a PraiseUserLoader. The loader's background step
 * fetches and parses the JSON into a TDataList. On completion, showResult appends the users,
 * decides from lastPage whether more pages exist, and asks for flower data and contact info for
 * the loaded uids. The adapter is given the same praiseUsers and flowers lists that later get
 * appended to, so appending and calling notifyDataSetChanged is how the screen updates. lastValue
 * is written by the parser and read by the next request.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.content.AsyncLoader;
import com.android.common.utils.LogUtils;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.resource.flower.FlowerManager;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.manager.ContactFlowerManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.fanzhou.image.loader.ImageLoadManager;
import com.fanzhou.image.loader.ImageScrollListener;
import com.fanzhou.task.SimpleTaskListener;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TList;
import com.fanzhou.util.Http;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.fanzhou.widget.PullToRefreshAndLoadListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PraiseUserActivity extends BaseActivity {
	/**
	 * Request code for ValidateFriendActivity; onActivityResult redraws the rows when that screen
	 * returns RESULT_OK.
	 */
	private static final int REQUEST_VALIDATE_FRIEND = 0xff17;

	/**
	 * Number of users asked for in each request URL.
	 */
	private static final int PAGE_SIZE = 20;
	private Context context;

	private Button backButton;
	private TextView titleView;
	private Button rightButton;
	private PullToRefreshAndLoadListView listView;

	private View loadingView;
	private View reloadView;
	private TextView noDataView;

	private ContactFlowerManager friendManager;

	private FlowerManager flowerManager;

	private int pageIndex = 0;
	private int pageCount = 1;
	public int count = 0;
	private PraiseUserLoader loader;

	private ArrayList<PraiseUser> praiseUsers;
	private PraiseUserAdapter adapter;
	/**
	 * Set by the parser from the response; showResult treats 1 as the final page and turns
	 * load-more off.
	 */
	private int lastPage;
	private LoaderManager loaderManager;

	/**
	 * Filled by givePraiseFlowers and shared with the adapter, which receives this same list in
	 * initViews.
	 */
	private List<UserFlower> flowers;

	/**
	 * Paging cursor. It starts empty, so the first load shows the full-screen loading view, and
	 * the parser replaces it with the server's lastValue for the next request.
	 */
	private String lastValue = "";

	private long topicId;
	private int praiseCount;
	private String offsetValue;
	private int allCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_praise_user);

		friendManager = new ContactFlowerManager(this);
		loaderManager = getSupportLoaderManager();
		context = this;
		Intent intent = getIntent();
		topicId = intent.getLongExtra("topicId", -1);
		// Missing extras leave -1. Without a praiseCount the title is the plain one.
		praiseCount = intent.getIntExtra("praiseCount", -1);

		initViews();
		loadPraiseUsers();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void initViews() {
		flowerManager = FlowerManager.getInstance();

		backButton = (Button) findViewById(R.id.btnLeft);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		titleView = (TextView) findViewById(R.id.tvTitle);
		// Example: a praiseCount of 12 gives "12人觉得这个话题很赞"; the -1 default gives the
		// entry_praise_list string.
		titleView.setText(praiseCount < 0 ? getString(R.string.entry_praise_list) : String.valueOf(praiseCount) + "人觉得这个话题很赞");
		rightButton = (Button) findViewById(R.id.btnRight);

		listView = (PullToRefreshAndLoadListView) findViewById(R.id.lvPraiseUser);
		listView.setOnScrollListener(new ImageScrollListener(ImageLoadManager.getInstance(), false, true));

		loadingView = findViewById(R.id.viewLoading);
		reloadView = findViewById(R.id.viewReload);

		noDataView = (TextView) findViewById(R.id.tvNoData);

		// Pulling for the next page reuses loadPraiseUsers, so that request carries the lastValue
		// cursor stored from the previous response.
		listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.OnLoadNextPageListener() {
			@Override
			public void onLoadNextPage() {
				loadPraiseUsers();
			}
		});

		// Both lists must exist before the adapter is built, because the adapter receives these
		// instances and later addAll calls append to them in place.
		praiseUsers = new ArrayList<PraiseUser>();
		flowers = new ArrayList<UserFlower>();
		adapter = new PraiseUserAdapter(context, praiseUsers, flowers);
		adapter.setContactManager(friendManager);
		// A row tap opens the friend-validation screen without the add flag, the add button opens
		// it with the flag set, and an avatar tap opens the profile.
		adapter.setListener(new PraiseUserAdapter.Listener() {
			@Override
			public void onItemClick(PraiseUser praiseUser) {
				openValidateFriend("" + praiseUser.getUid(), false);
			}

			@Override
			public void onAddFriendClick(PraiseUser praiseUser) {
				openValidateFriend("" + praiseUser.getUid(), true);
			}

			@Override
			public void onAvatarClick(PraiseUser praiseUser) {
				openProfile(praiseUser.getUid());
			}
		});
		listView.setAdapter(adapter);

		reloadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reload view hides itself before retrying; showResult shows it again if the
				// retry also fails while the list is empty.
				reloadView.setVisibility(View.GONE);
				loadPraiseUsers();
			}
		});
	}

	private void loadPraiseUsers() {
		// Drops a load request while one is still running, so a pull-up and a reload tap cannot
		// start overlapping requests.
		if (loader != null && loader.isBusy()) {
			return;
		}
		// Only the first page, with its blank cursor, covers the screen with the loading view;
		// later pages keep the existing list visible.
		if (StringUtils3.isBlank(lastValue)) {
			loadingView.setVisibility(View.VISIBLE);
		}
		String url = ApiUrls.getPraiseUsersUrl(topicId, lastValue, PAGE_SIZE, pageIndex);
		loader = new PraiseUserLoader();
		// doInBackground casts its parameters to String[]
		loader.execute(new String[]{url});
	}

	/**
	 * 按用户 id 获取鲜花数据并刷新列表
	 */
	private void givePraiseFlowers(List<PraiseUser> praiseUserList) {
		// Guests get no flower request, so their rows are shown without flower data.
		if (AccountManager.getInstance().isGuest()) {
			return;

		}

		String uid = joinUids(praiseUserList);

		String source = "";

		// Requests flowers for the current account against the comma-joined uids of this page
		// only, with an empty source. A non-empty result is appended to the shared flowers list;
		// an error shows its message, or "加载失败" when the message is empty.
		flowerManager.giveFlowers(this, loaderManager, AccountManager.getInstance().getAccount().getUid(), uid, source, new FlowerManager.FlowerCallback() {
			@Override
			public void onSuccess(List<UserFlower> list) {
				if (list != null && !list.isEmpty()) {
					PraiseUserActivity.this.flowers.addAll(list);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onError(String msg) {
				ToastUtil.showToast(PraiseUserActivity.this, StringUtils3.isEmpty(msg) ? "加载失败" : msg);
			}
		});
	}

	/**
	 * Joins uids with commas and adds no trailing comma; for example, uids 5, 9 and 12 give
	 * "5,9,12", and an empty list gives "".
	 */
	private String joinUids(List<PraiseUser> praiseUsers) {
		int len = praiseUsers.size();
		String result = "";
		for (int i = 0; i < len; i++) {
			if (i == len - 1) {
				result += praiseUsers.get(i).getUid();
			} else {
				result += praiseUsers.get(i).getUid() + ",";
			}
		}
		return result;
	}

	private void openValidateFriend(String uid, boolean addFriend) {
		ValidateFriendActivity.start(this, REQUEST_VALIDATE_FRIEND, uid, addFriend);
	}

	protected void openProfile(int uid) {
		Intent intent = new Intent(context, LoginInfoActivity.class);
		// The profile screen receives the uid as a String extra, not an int.
		intent.putExtra("uid", "" + uid);
		context.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_VALIDATE_FRIEND && resultCode == RESULT_OK) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		// The contact manager created in onCreate is released before the base class tears down the
		// activity.
		friendManager.destroy();
		super.onDestroy();
	}

	/**
	 * Runs a single page request: onPreExecute gates the run, doInBackground parses, and
	 * onPostExecute hands the result to showResult on completion.
	 */
	private class PraiseUserLoader extends AsyncLoader {
		private boolean isBusy() {
			return isRunning();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return parseResponse((String[]) params);
		}

		/**
		 * Checked before the background step runs. It returns false when the activity is
		 * finishing, a run is already in progress, or there is no network. The no-network case
		 * reports failure at once through showResult(null).
		 */
		@Override
		protected boolean onPreExecute() {
			if (isFinishing()) {
				LogUtils.d("isFinishing()");
				return false;
			}
			if (isRunning()) {
				LogUtils.d("isRunning");
				return false;
			}
			if (!Http.isNetworkAvailable(context)) {
				LogUtils.d("无网络");
				showResult(null);
				return false;
			}
			return true;
		}

		/**
		 * Produces a TDataList whose result is 0 with a message for an empty body, the server's
		 * result code, or parsed users when that code is 1. Any exception returns null, including
		 * a missing "data" object or "list" array. As a side effect it writes lastValue,
		 * offsetValue and lastPage on the activity.
		 */
		protected TDataList<PraiseUser> parseResponse(String... params) {
			String url = params[0];
			TDataList<PraiseUser> result = null;
			try {
				String res = Http.get(url);
				result = new TDataList<PraiseUser>();
				if (StringUtils3.isEmpty(res)) {
					result.setResult(0);
					result.setErrorMsg("数据加载失败了");
				} else {
					JSONObject jsonObj = new JSONObject(res);
					// optInt gives 0 when "result" is absent, so such a response follows the error
					// branch.
					int resultCode = jsonObj.optInt("result");
					result.setResult(resultCode);
					if (resultCode == 1) {
						TList<PraiseUser> praiseUserList = new TList<PraiseUser>();
						List<PraiseUser> praiseUsers = new ArrayList<PraiseUser>();
						JSONObject jsonData = jsonObj.optJSONObject("data");
						lastValue = jsonData.optString("lastValue");
						offsetValue = jsonData.optString("offsetValue");
						praiseUserList.setAllCount(jsonData.optInt("allCount"));
						lastPage = jsonData.optInt("lastPage");
						praiseUserList.setPageCount(jsonData.optInt("pageCount"));
						JSONArray jsonArray = jsonData.getJSONArray("list");
						for (int i = 0; i < jsonArray.length(); i++) {
							PraiseUser praiseUser = new PraiseUser();
							// jsonObj is reused for each list item; the top-level object is no
							// longer needed past this point.
							jsonObj = jsonArray.getJSONObject(i);
							praiseUser.setUid(jsonObj.optInt("uid"));
							praiseUser.setUname(jsonObj.optString("name"));
							praiseUser.setUphoto(jsonObj.optString("pic"));
							praiseUser.setInsertTime(jsonObj.optLong("insertTime"));
							praiseUser.setSchoolName(jsonObj.optString("schoolname"));
							praiseUser.setPuid(jsonObj.optInt("puid"));
							praiseUsers.add(praiseUser);
						}
						praiseUserList.setList(praiseUsers);
						result.setData(praiseUserList);
					} else {
						result.setErrorMsg(jsonObj.optString("errorMsg"));
					}
				}

			} catch (Exception e) {
				LogUtils.e(e.toString(), e);
				return null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object data) {
			// doInBackground returns either a TDataList of PraiseUser or null, so this cast holds
			// for both outcomes.
			showResult((TDataList<PraiseUser>) data);
		}

		protected void showResult(TDataList<PraiseUser> result) {
			// null comes from an exception or from no network. The loading state ends, the reload
			// view is shown when nothing is on screen, and a toast is shown.
			if (result == null) {
				loadingView.setVisibility(View.GONE);
				listView.onRefreshComplete();
				if (praiseUsers.isEmpty()) {
					reloadView.setVisibility(View.VISIBLE);
				}
				ToastUtil.showToast(context, "数据加载失败了");
				return;
			}
			// Only a non-null result clears the loader reference here.
			loader = null;
			loadingView.setVisibility(View.GONE);
			listView.onRefreshComplete();
			if (result.getResult() == 1) {
				// New users are appended, so pages accumulate in load order.
				praiseUsers.addAll(result.getData().getList());
				adapter.notifyDataSetChanged();
				givePraiseFlowers(result.getData().getList());
				allCount = result.getData().getAllCount();
				pageCount = result.getData().getPageCount();
				// Checked after the append, so this branch means no user has been loaded at all,
				// not just that this page was empty.
				if (praiseUsers.isEmpty()) {
					listView.setLoadMoreEnabled(false);
					listView.setHasMoreData(false);
					noDataView.setVisibility(View.VISIBLE);
				} else {
					if (lastPage == 1) {
						listView.setLoadMoreEnabled(false);
						listView.setHasMoreData(false);
					} else {
						listView.setHasMoreData(true);
					}
				}
				// Contact info is requested for every uid loaded so far, not only this page. For
				// example, after two pages of 20, all 40 uids are sent. The adapter is redrawn
				// when the task finishes.
				if (praiseUsers != null && praiseUsers.size() > 0) {
					List<String> uidList = new ArrayList<String>();
					for (int i = 0; i < praiseUsers.size(); i++) {
						uidList.add("" + praiseUsers.get(i).getUid());
					}

					friendManager.loadContactInfo(null, uidList, new SimpleTaskListener() {
						@Override
						public void onPostExecute(Object data) {
							adapter.notifyDataSetChanged();
						}
					});
				}

			} else {
				// On a failure code, an empty list shows the reload view with no toast. Otherwise
				// the rows stay and a toast shows the server's message, or "获取信息失败" when it is
				// empty.
				if (praiseUsers == null || praiseUsers.isEmpty()) {
					reloadView.setVisibility(View.VISIBLE);
				} else {
					if (!StringUtils3.isEmpty(result.getErrorMsg())) {
						ToastUtil.showToast(context, result.getErrorMsg());
					} else {
						ToastUtil.showToast(context, "获取信息失败");
					}
				}
			}
		}
	}
}
