/*
 * Lets the user select several cloud-disk entries given by the caller and either move them to
 * another folder or delete them. The selection lives in selectedFiles, which the adapter reads and
 * updates through selectionListener. Each change goes through updateEditToolbar, so the select-all
 * label and the move/delete buttons stay in step with it. Deleting splits the selection into
 * entries to delete and shares to leave, sends the delete request first when there is one and the
 * exit request after it succeeds, then trims files. Moving hands the selection to
 * CloudChooseFolderActivity; back returns the current list to the caller.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.network.NetworkClient;
import com.elnoren.library.network.Resource2;
import com.elnoren.library.network.parser.ResponseBodyParser;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.api.CloudDiskApi;
import com.elnoren.mobile.clouddisk.bean.CloudBaseResponse;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.FolderShare;
import com.elnoren.mobile.clouddisk.CloudDiskFileAdapter;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批量编辑
 */
public class CloudBatchEditActivity extends BaseActivity implements View.OnClickListener {

	private static final int DELETE_LOADER_ID = 0x8301;
	private static final int MOVE_REQUEST_CODE = 0x8302;

	private CToolbar toolbar;
	private ListView listView;
	private View loadingView;
	private CloudDiskFileAdapter adapter;
	private View editToolbar;
	private Button moveButton;
	private Button deleteButton;
	/**
	 * Replaced in onCreate by the caller's list; the adapter is built on that same list object, so
	 * removals in removeSelectedFromList show after notifyDataSetChanged.
	 */
	private List<CloudDiskFile1> files = new ArrayList<CloudDiskFile1>();
	/**
	 * Items picked for move or delete; isAllSelected compares it with files by size, and
	 * removeSelectedFromList matches it against files by resid.
	 */
	private List<CloudDiskFile1> selectedFiles = new ArrayList<CloudDiskFile1>();
	/**
	 * Tapping anywhere on a row flips its checkbox; selectedFiles is not touched here, so any
	 * update comes from the adapter calling selectionListener.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CheckBox cb = (CheckBox) view.findViewById(R.id.cb_selector);
			cb.setChecked(!cb.isChecked());
		}
	};
	/**
	 * Bridge the adapter uses to read and report selection; isSelected relies on CloudDiskFile1
	 * equality through contains, and each change refreshes the toolbar and buttons.
	 */
	private CloudDiskFileAdapter.SelectionListener selectionListener = new CloudDiskFileAdapter.SelectionListener() {

		@Override
		public boolean isSelected(CloudDiskFile1 item) {
			return selectedFiles.contains(item);
		}

		@Override
		public void onSelectionChanged(boolean checked, CloudDiskFile1 item) {
			if (checked) {
				selectedFiles.add(item);
			} else {
				selectedFiles.remove(item);
			}
			updateEditToolbar();
		}
	};
	private CToolbar.OnActionClickListener toolbarClickListener = new CToolbar.OnActionClickListener() {

		@Override
		public void onActionClick(View view) {
			// The left action behaves like back, so the current list is returned to the caller.
			if (view == toolbar.getLeftAction()) {
				onBackPressed();
			} else if (view == toolbar.getLeftAction2()) {
				if (isAllSelected()) {
					selectedFiles.clear();
					adapter.notifyDataSetChanged();
				} else {
					selectedFiles.clear();
					selectedFiles.addAll(files);
					adapter.notifyDataSetChanged();
				}
				updateEditToolbar();
			}
		}
	};
	private CloudDiskFile1 currentFolder;
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_batch_edit);
		Intent intent = getIntent();
		if (null != intent) {
			// Extras from the caller: the list shown, the folder it came from (used as the move
			// parent and for share checks) and the token sent with every request.
			files = intent.getParcelableArrayListExtra("list");
			currentFolder = intent.getParcelableExtra("folder");
			token = intent.getStringExtra("token");
		}
		// Views are bound only after files is set, because the adapter wraps whatever list object
		// exists at that moment.
		initViews();
	}

	private void initViews() {
		toolbar = (CToolbar) this.findViewById(R.id.titleBar);
		toolbar.setOnActionClickListener(toolbarClickListener);
		toolbar.getTitleView().setText(getResources().getString(R.string.batch_editing));
		toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.drawable.create_folder, 0, 0, 0);

		loadingView = findViewById(R.id.loading_transparent);
		loadingView.setVisibility(View.GONE);
		listView = (ListView) this.findViewById(R.id.list_view);
		adapter = new CloudDiskFileAdapter(this, files);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(itemClickListener);
		adapter.setSelectionListener(selectionListener);

		editToolbar = findViewById(R.id.edit_toolbar);
		moveButton = (Button) this.findViewById(R.id.btn_move);
		moveButton.setOnClickListener(this);
		deleteButton = (Button) this.findViewById(R.id.btn_delete);
		deleteButton.setOnClickListener(this);
		// The first call hides the edit bar and select-all toggle for an empty list, and otherwise
		// shows greyed, unclickable buttons since nothing is selected yet.
		updateEditToolbar();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful move ends batch editing; the caller gets RESULT_OK with no data, unlike
		// back, which returns the list.
		if (requestCode == MOVE_REQUEST_CODE && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_move) {
			startMove();
		} else if (id == R.id.btn_delete) {
			showDeleteConfirm();
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// Returns files after any deletions so the caller can show the trimmed list, even though
		// the result code is RESULT_CANCELED.
		intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) files);
		setResult(RESULT_CANCELED, intent);
		super.onBackPressed();
	}

	private void showDeleteConfirm() {
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setMessage(getResources().getString(R.string.cloud_delete));
		dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				onDeleteConfirmed();
			}
		});
		dialog.show();
	}

	private boolean isAllSelected() {
		// Counts only sizes: 4 files with 4 selected gives true, 4 with 3 gives false; an empty
		// list never counts as all selected.
		return !selectedFiles.isEmpty() && !files.isEmpty() && selectedFiles.size() == files.size();
	}

	private void onDeleteConfirmed() {
		if (selectedFiles.isEmpty())
			return;
		List<CloudDiskFile1> rwList = new ArrayList<>();
		List<CloudDiskFile1> exitList = new ArrayList<>();
		// Entries without share info, or shared and owned by the current account's puid, go to
		// rwList and are deleted; shares owned by someone else go to exitList and are only left.
		// E.g. A unshared, B shared by me and C shared by another give rw [A, B] and exit [C].
		for (CloudDiskFile1 cloudDiskFile : selectedFiles) {
			if (cloudDiskFile.getShareInfo() != null) {
				if (!StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), cloudDiskFile.getShareInfo().getOwner())) {
					exitList.add(cloudDiskFile);
				} else {
					rwList.add(cloudDiskFile);
				}
			} else {
				rwList.add(cloudDiskFile);
			}
		}
		dispatchDelete(rwList, exitList);
	}

	/**
	 * With no rwList items, only the exit-share request is sent.
	 */
	private void dispatchDelete(List<CloudDiskFile1> rwList, final List<CloudDiskFile1> exitList) {
		// Delete first: with rwList non-empty, the exit request is chained into this request's
		// success handler rather than sent alongside it.
		if (!rwList.isEmpty()) {
			NetworkClient.getInstance().withParser(new ResponseBodyParser() {

				@Override
				public CloudBaseResponse parse(ResponseBody body) throws IOException {
					// The parser reads the whole body as text and maps it onto CloudBaseResponse.
					String responseStr = body.string();
					return JsonHelper.getInstance().fromJson(responseStr, CloudBaseResponse.class);
				}
			}).baseUrl("https://pan.cloud-disk.example/").create(CloudDiskApi.class).deleteResources(AccountManager.getInstance().getAccount().getPuid(), joinResIds(rwList), token).observe(this, new Observer<Resource2<CloudBaseResponse>>() {
				@Override
				public void onChanged(@Nullable Resource2<CloudBaseResponse> data) {
					handleResource(data);
				}

				// A failed request or a false result only hides the loading view; files and the
				// selection stay as they were, so the user can try again.
				public void handleResource(@Nullable Resource2<CloudBaseResponse> response) {
					if (response.isLoading()) {
						loadingView.setVisibility(View.VISIBLE);
					} else if (response.isSuccessful()) {
						loadingView.setVisibility(View.GONE);
						if (response.data != null && response.data.getResult()) {
							// When a delete is sent, the exit-share request runs only after its response
							// with result true. The list is trimmed once, after the last request succeeds.
							if (!exitList.isEmpty()) {
								removeSharedFiles(exitList);
							} else {
								removeSelectedFromList();
							}
						}
					} else if (response.isError()) {
						loadingView.setVisibility(View.GONE);
					}
				}
			});
		} else if (!exitList.isEmpty()) {
			// Only shares to leave, so the exit request is sent directly.
			removeSharedFiles(exitList);
		}
	}

	private void removeSharedFiles(final List<CloudDiskFile1> exitList) {
		// Leaves each share in exitList by its share id; only a true result trims the list and
		// clears the selection.
		try {
			NetworkClient.getInstance().withParser(new ResponseBodyParser() {

				@Override
				public CloudBaseResponse parse(ResponseBody body) throws IOException {
					String responseStr = body.string();
					return JsonHelper.getInstance().fromJson(responseStr, CloudBaseResponse.class);
				}
			}).baseUrl("https://pan.cloud-disk.example/").create(CloudDiskApi.class).exitShares(AccountManager.getInstance().getAccount().getPuid(), joinShareIds(exitList), token).observe(this, new Observer<Resource2<CloudBaseResponse>>() {
				@Override
				public void onChanged(@Nullable Resource2<CloudBaseResponse> data) {
					handleResource(data);
				}

				public void handleResource(@Nullable Resource2<CloudBaseResponse> response) {
					if (response.isLoading()) {
						loadingView.setVisibility(View.VISIBLE);
					} else if (response.isSuccessful()) {
						loadingView.setVisibility(View.GONE);
						if (response.data != null && response.data.getResult()) {
							removeSelectedFromList();
						}
					} else if (response.isError()) {
						loadingView.setVisibility(View.GONE);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins the read-write share ids of the entries with commas and no trailing comma: ids a and b
	 * give "a,b". Callers pass exitList, whose entries all carry share info.
	 */
	private String joinShareIds(List<CloudDiskFile1> rwList) {
		String resid = "";
		for (int i = 0; i < rwList.size(); i++) {
			if (i == rwList.size() - 1) {
				resid += rwList.get(i).getShareInfo().getRw().getShareid();
			} else
				resid += rwList.get(i).getShareInfo().getRw().getShareid() + ",";
		}
		return resid;
	}

	/**
	 * Same comma joining over resid: x, y and z give "x,y,z".
	 */
	private String joinResIds(List<CloudDiskFile1> files) {
		String resIds = "";
		for (int i = 0; i < files.size(); i++) {
			if (i == files.size() - 1) {
				resIds += files.get(i).getResid();
			} else {
				resIds += files.get(i).getResid() + ",";
			}
		}
		return resIds;
	}

	/**
	 * Nothing happens with an empty selection; otherwise the selection, current folder and token
	 * go to the chooser, and onActivityResult handles its outcome.
	 */
	private void startMove() {
		if (selectedFiles.isEmpty())
			return;

		Intent intent = new Intent(this, CloudChooseFolderActivity.class);
		Bundle b = new Bundle();
		b.putParcelableArrayList("moveList", (ArrayList<? extends Parcelable>) selectedFiles);
		b.putParcelable("parentItem", currentFolder);
		b.putString("token", token);
		intent.putExtras(b);
		startActivityForResult(intent, MOVE_REQUEST_CODE);
	}

	private void updateEditToolbar() {
		// With nothing to edit, the whole edit bar and select-all toggle are hidden; otherwise the
		// toggle label follows isAllSelected.
		if (files.isEmpty()) {
			editToolbar.setVisibility(View.GONE);
			toolbar.getLeftAction2().setVisibility(View.GONE);
		} else {
			editToolbar.setVisibility(View.VISIBLE);
			updateButtons();
			if (isAllSelected()) {
				toolbar.getLeftAction2().setText(getString(R.string.public_cancel_select_all));
				toolbar.getLeftAction2().setTextColor(Color.parseColor("#0099FF"));

				toolbar.getLeftAction2().setVisibility(View.VISIBLE);
			} else {
				toolbar.getLeftAction2().setText(getString(R.string.public_select_all));
				toolbar.getLeftAction2().setTextColor(Color.parseColor("#0099FF"));
				toolbar.getLeftAction2().setVisibility(View.VISIBLE);
			}
		}
	}

	private boolean hasSelection() {
		return selectedFiles.size() > 0;
	}

	/**
	 * Loader callbacks for a multipart request: the body goes to DataLoader, ParseResultListener
	 * fills status and message in the background, and onLoadFinished routes by loader id.
	 */
	private class LoaderCallback implements LoaderManager.LoaderCallbacks<Result> {
		private MultipartEntity body;

		public LoaderCallback(MultipartEntity body) {
			this.body = body;
		}

		@Override
		public Loader<Result> onCreateLoader(int id, Bundle args) {
			DataLoader loader = new DataLoader(CloudBatchEditActivity.this, args, body);
			loader.setOnCompleteListener(new ParseResultListener());
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Result> loader, Result data) {
			onLoadResult(loader, data);
		}

		@Override
		public void onLoaderReset(Loader<Result> loader) {

		}

		public void onLoadResult(Loader<Result> loader, Result result) {
			int id = loader.getId();
			// Destroying the loader after delivery keeps it from delivering the same result again
			// and lets the same id start a fresh request.
			getSupportLoaderManager().destroyLoader(id);

			if (id == DELETE_LOADER_ID) {
				onDeleteResult(result);
			}
		}
	}

	private void onDeleteResult(Result result) {
		// Status 1 comes from parseResult when the JSON result is true; the server message is
		// preferred over the default success text.
		if (result.getStatus() == 1) {
			removeSelectedFromList();
			if (StringUtils3.isEmpty(result.getMessage()))
				ToastUtil.showToast(this, getString(R.string.resource_delete_success));
			else
				ToastUtil.showToast(this, result.getMessage());
		} else {
			ToastUtil.showToast(this, result.getMessage());
		}
	}

	private void removeSelectedFromList() {
		// Drops each entry whose resid matches a selected one, so two entries sharing a selected
		// resid are both removed.
		Iterator<CloudDiskFile1> it = files.iterator();
		while (it.hasNext()) {
			CloudDiskFile1 file = it.next();
			for (CloudDiskFile1 selected : selectedFiles) {
				if (StringUtils3.isEqual(file.getResid(), selected.getResid())) {
					it.remove();
				}
			}
		}
		// Clearing the selection and refreshing afterwards keeps selectedFiles within files and
		// updates the buttons and select-all label.
		selectedFiles.clear();
		adapter.notifyDataSetChanged();
		updateEditToolbar();
	}

	/**
	 * Maps the JSON result flag to status 1 or 0 and copies msg; empty raw data or JSON that fails
	 * to parse leaves result as it was.
	 */
	private void parseResult(Context context, Result result) {
		String rawData = result.getRawData();
		if (StringUtils3.isEmpty(rawData))
			return;

		try {
			JSONObject json = new JSONObject(rawData);
			boolean descrption = json.optBoolean("result");
			String msg = json.optString("msg");
			if (descrption) {
				result.setStatus(1);
			} else {
				result.setStatus(0);
			}
			result.setMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private class ParseResultListener implements DataLoader.OnCompleteListener {
		@Override
		public void onCompleteInBackground(Context context, int id, Result rawResult) {
			String rawData = rawResult.getRawData();
			if (StringUtils3.isEmpty(rawData))
				return;
			if (id == DELETE_LOADER_ID) {
				parseResult(context, rawResult);
			}
		}
	}

	/**
	 * No selection greys and disables both buttons; a selection involving a read-write shared
	 * folder hides move and leaves only delete; otherwise both are active.
	 */
	private void updateButtons() {
		if (null != selectedFiles && !selectedFiles.isEmpty()) {
			if (isRwSharedFolderInvolved()) {
				moveButton.setClickable(false);
				deleteButton.setClickable(true);
				moveButton.setTextColor(Color.parseColor("#666666"));
				deleteButton.setTextColor(Color.WHITE);
				moveButton.setBackgroundColor(Color.parseColor("#F9F9F9"));
				moveButton.setVisibility(View.GONE);
				deleteButton.setBackgroundColor(getResources().getColor(R.color.color_commen_del));
			} else {
				moveButton.setVisibility(View.VISIBLE);
				moveButton.setClickable(true);
				deleteButton.setClickable(true);
				moveButton.setTextColor(Color.WHITE);
				deleteButton.setTextColor(Color.WHITE);
				moveButton.setBackgroundColor(getResources().getColor(R.color.color_commen_move));
				deleteButton.setBackgroundColor(getResources().getColor(R.color.color_commen_del));
			}

		} else {
			moveButton.setClickable(false);
			deleteButton.setClickable(false);
			moveButton.setTextColor(Color.parseColor("#666666"));
			deleteButton.setTextColor(Color.parseColor("#666666"));
			moveButton.setBackgroundColor(Color.parseColor("#F9F9F9"));
			deleteButton.setBackgroundColor(Color.parseColor("#F9F9F9"));
			moveButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * When the current folder carries share info, only that folder's own type decides and the
	 * selected items are not inspected; otherwise (or with no current folder, as from the category
	 * list) any selected folder whose type is the shared read-write folder counts.
	 */
	private boolean isRwSharedFolderInvolved() {
		Iterator<CloudDiskFile1> it = selectedFiles.iterator();
		FolderShare shareInfo = currentFolder == null ? null : currentFolder.getShareInfo();
		if (shareInfo != null) {
			if (StringUtils3.isEqual(currentFolder.getRestype(), CloudDiskFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name())) {
				return true;
			}
		} else {
			while (it.hasNext()) {
				CloudDiskFile1 file = it.next();
				// Only folders count here: an entry with isIsfile true never blocks moving,
				// whatever its restype.
				if (!file.isIsfile() && StringUtils3.isEqual(file.getRestype(), CloudDiskFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name())) {
					return true;
				}
			}
		}

		return false;
	}
}
