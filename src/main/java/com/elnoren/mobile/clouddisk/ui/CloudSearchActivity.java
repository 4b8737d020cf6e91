/*
 * Searches cloud disk files by embedding a CloudFileListFragment, marked with comeFrom 20497, and
 * forwarding each keyword to it. In pick mode (editMode 1) the right button confirms the
 * selection. Plain files are returned at once. If any folder is selected, a share link is first
 * requested through a DataLoader. That loader's background listener parses the JSON into the
 * Result, and its finish callback attaches the returned FolderShare to every selected folder
 * before the list goes back to the caller. The result travels in a "data" bundle, which also
 * carries an email attachment list when comeFrom is 1.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import com.elnoren.email.bean.EmailYunAtt;
import com.elnoren.library.network.NetworkClient;
import com.elnoren.library.network.Resource2;
import com.elnoren.library.network.parser.ResponseBodyParser;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SearchableActivity;
import com.elnoren.mobile.clouddisk.api.CloudDiskApi;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.CloudUserAuthResponse;
import com.elnoren.mobile.clouddisk.bean.FolderShare;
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

import org.json.JSONException;
import org.json.JSONObject;

public class CloudSearchActivity extends SearchableActivity {
    /**
     * One id both creates the share loader and routes its callbacks; onCreateLoader handles no
     * other id.
     */
    private static final int CLOUD_LOADER_ID = 0x9889;
    private int editMode;
    private int comeFrom;
    private CloudFileListFragment fragment;
    private String token;
    private int yunPanType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setShowKeyboard(false);
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras the defaults stay at editMode 0, comeFrom 0, a null token and
            // yunPanType 0. The personal-cloud ordinal applies only when extras exist but lack the
            // key.
            editMode = bundle.getInt("editMode", 0);
            comeFrom = bundle.getInt("comeFrom", 0);
            token = bundle.getString("token");
            yunPanType = bundle.getInt("yunPanType", CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
        }
        refreshConfirmButton();
        // This overrides the visibility that refreshConfirmButton just set. The button shows only
        // when editMode is 1 and the launching extras carry comeFrom 20497; otherwise it is hidden
        // whatever the edit mode.
        if (editMode == 1
                && comeFrom == 20497) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected Fragment createFragment() {
        // The fragment is built once and cached. The intent must have extras, because the bundle
        // is written without a null check. comeFrom is forced to 20497 for the fragment.
        if (fragment == null) {
            Bundle bundle = getIntent().getExtras();
            bundle.putInt("comeFrom", 20497);
            fragment = CloudFileListFragment.newInstance(bundle);
        }
        return fragment;
    }

    @Override
    protected void onSearch(String keyword) {
        CloudFileListFragment f = fragment;
        // Keywords are dropped if the fragment does not exist yet or is finishing.
        if (f != null && !f.isFinishing()) {
            f.search(keyword);
        }
    }

    // Fetches the user's auth info, then requests share info for the selected folders
    private void loadShareData(List<CloudDiskFile1> files) {
        NetworkClient.getInstance().withParser(new ResponseBodyParser() {
            @Override
            public CloudUserAuthResponse parse(ResponseBody responseBody) throws IOException {
                String string = responseBody.string();
                return JsonHelper.getInstance().fromJson(string, CloudUserAuthResponse.class);
            }
        })
                .baseUrl("https://disk-api.example/")
                .create(CloudDiskApi.class)
                .getUserAuth(AccountManager.getInstance().getAccount().getPuid(), token)
                .observe(this, new Observer<Resource2<CloudUserAuthResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudUserAuthResponse> response) {
                        if (response.isLoading()) {
                            // loading
                        } else if (response.isSuccessful()) {
                            if (response.data != null) {
                                response.data.getData();
                            }
                        } else {
                            response.isError();
                        }
                    }
                });
        // initLoader reuses an existing loader with the same id, so destroying it first makes each
        // confirm start a fresh request with the new URL.
        getSupportLoaderManager().destroyLoader(CLOUD_LOADER_ID);
        Bundle args = new Bundle();
        // Both URLs differ only in pan type: USER_PAN for the personal cloud, SHARE_PAN otherwise.
        // Both carry the comma-joined folder resids from buildResIds.
        args.putString("apiUrl",
                isPersonalCloud() ? ApiUrls.buildShareUrl(AccountManager.getInstance().getAccount().getPuid(), buildResIds(files), "SHARE_APP", "VT_FOREVER", "USER_PAN", token)
                        : ApiUrls.buildShareUrl(AccountManager.getInstance().getAccount().getPuid(), buildResIds(files), "SHARE_APP", "VT_FOREVER", "SHARE_PAN", token));
        getSupportLoaderManager().initLoader(CLOUD_LOADER_ID, args, new ResultLoaderCallbacks());
    }

    private boolean isPersonalCloud() {
        // yunPanType holds an enum ordinal, so it is compared with the ordinal rather than with
        // the constant.
        return yunPanType == CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal();
    }

    /**
     * Returns the selection with RESULT_OK and finishes. When comeFrom is 1, each entry also
     * becomes an EmailYunAtt with size, resid and name. A null entry still adds an empty
     * EmailYunAtt, so both lists keep the same length and order.
     */
    private void returnSelectedFiles(ArrayList<CloudDiskFile1> data) {
        ArrayList<CloudDiskFile1> list = new ArrayList<>();
        list.addAll(data);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("selectedCloudList", list);
        if (comeFrom == 1) {
            List<EmailYunAtt> list1 = new ArrayList<>();
            for (Iterator<CloudDiskFile1> it = list.iterator(); it.hasNext(); ) {
                CloudDiskFile1 file = it.next();
                EmailYunAtt emailYunAtt = new EmailYunAtt();
                if (file != null) {
                    emailYunAtt.setAttachSize(file.getSize());
                    emailYunAtt.setRemoteURl(file.getResid());
                    emailYunAtt.setAttachName(file.getName());
                }
                list1.add(emailYunAtt);
            }
            bundle.putParcelableArrayList("emailYunAtt", (ArrayList<EmailYunAtt>) list1);
            intent.putExtra("data", bundle);
        } else {
            intent.putExtra("data", bundle);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    public void refreshConfirmButton() {
        // In browse mode the button is hidden but still gets the listener. In pick mode the label
        // counts the selection, for example 3 files gives "确定(3)" in blue, and none gives plain
        // "确定" in gray.
        if (editMode == 0) {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_add, 0, 0, 0);
            rightButton.setVisibility(View.GONE);
            rightButton.setOnClickListener(confirmClickListener);
        } else {
            rightButton.setVisibility(View.VISIBLE);
            if (fragment != null && !fragment.getSelectedFiles().isEmpty()) {
                rightButton.setText("确定" + "(" + fragment.getSelectedFiles().size() + ")");
                rightButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
            } else {
                rightButton.setText("确定");
                rightButton.setTextColor(getResources().getColor(R.color.normal_gray));
            }
            rightButton.setOnClickListener(confirmClickListener);
        }
    }

    /**
     * Comma-joins the resids of folders only; files are skipped. Example: folder 11, file 12,
     * folder 13 gives "11,13". Commas go only between folder resids, never at either end. An empty
     * list gives "".
     */
    private String buildResIds(List<CloudDiskFile1> files) {
        String resIds = "";
        for (int i = 0; i < files.size(); i++) {
            CloudDiskFile1 file = files.get(i);
            if (!file.isIsfile()) {
                if (!resIds.isEmpty()) {
                    resIds += ",";
                }
                resIds += file.getResid();
            }
        }
        return resIds;
    }

    private void handleShareResult(Result result) {
        // Status 1 is set only by parseShareResult when the server reports success. Anything else
        // shows the server message.
        if (result.getStatus() == 1) {
            FolderShare shareInfo = (FolderShare) result.getData();
            if (editMode == 1) {
                // The same FolderShare is set on every selected folder; plain files are left as
                // they are. Outside editMode 1 nothing is returned. The cast needs the fragment's
                // list to be an ArrayList.
                List<CloudDiskFile1> files = fragment.getSelectedFiles();
                for (CloudDiskFile1 file : files) {
                    if (!file.isIsfile()) {
                        file.setShareInfo(shareInfo);
                    }
                }
                returnSelectedFiles((ArrayList<CloudDiskFile1>) files);
            }
        } else {
            ToastUtil.showToast(this, result.getMessage());
        }
    }

    // Plain files are returned directly; when folders are selected, share info is loaded first
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(rightButton)) {
                List<CloudDiskFile1> files = fragment.getSelectedFiles();
                List<CloudDiskFile1> returnFileList = new ArrayList<CloudDiskFile1>();
                for (CloudDiskFile1 file : files) {
                    // The loop only checks whether any folder is selected.
                    if (!file.isIsfile()) {
                        returnFileList.add(file);
                    }
                }
                // With no folders, the whole selection is copied in and returned directly.
                // Otherwise the full list goes to loadShareData, whose buildResIds keeps only the
                // folders.
                if (returnFileList.isEmpty()) {
                    returnFileList.addAll(files);
                    returnSelectedFiles((ArrayList<CloudDiskFile1>) returnFileList);
                } else {
                    loadShareData(files);
                }
            }
        }
    };

    /**
     * Runs on the loader's background thread before onLoadFinished. Empty raw data or a
     * JSONException leaves the Result untouched. A true "result" sets status 1 and parses "data"
     * into FolderShare; a false one sets status 0 with the server's "msg".
     */
    private void parseShareResult(Result result) {
        String json = result.getRawData();
        if (StringUtils3.isEmpty(json))
            return;
        try {
            JSONObject jsonObject = new JSONObject(json);
            boolean _result = jsonObject.optBoolean("result");
            String msg = jsonObject.optString("msg");
            if (_result) {
                result.setStatus(1);
                JSONObject dataJson = jsonObject.optJSONObject("data");
                result.setData(JsonHelper.getInstance().fromJson(dataJson.toString(), FolderShare.class));
            } else {
                result.setMessage(msg);
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class ResultLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // Only CLOUD_LOADER_ID gets a loader, so these callbacks must be used with that id
            // alone; any other id would reach setOnCompleteListener with a null loader.
            DataLoader loader = null;
            switch (id) {
                case CLOUD_LOADER_ID:
                    loader = new DataLoader(CloudSearchActivity.this, args);
                    break;
            } // end switch
            loader.setOnCompleteListener(new CompleteListener());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            this.onLoadResult(loader, data);
        }

        private void onLoadResult(Loader<Result> loader, Result result) {
            // The loader is destroyed as soon as its result arrives, so the one-shot share request
            // is not delivered again and the next confirm starts clean.
            getSupportLoaderManager().destroyLoader(loader.getId());
            switch (loader.getId()) {
                case CLOUD_LOADER_ID:
                    handleShareResult(result);
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    private class CompleteListener implements DataLoader.OnCompleteListener {
        @Override
        public void onCompleteInBackground(Context cxt, int id, Result result) {
            switch (id) {
                case CLOUD_LOADER_ID:
                    parseShareResult(result);
                    break;
            }
        }
    }
}
