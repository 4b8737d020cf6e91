/*
 * Shows one cloud-disk file and lets the user open, download, preview, play, save, forward or
 * report it, or start a class with it. onCreate reads the intent extras. For shared entries it
 * first fetches the file record, then prepareDisplay binds the views, gets a token if none was
 * passed, and calls loadFileDetail, which builds one of several URL routes. The response writes
 * objectId or downUrl back into cloudFile, and updateActionButtons then reveals the bottom bar.
 * Requests go through LoaderManager loaders keyed by the LOADER_* ids, or through observed
 * NetworkClient calls with inline parsers. cloudFile, token and localFile are shared state that
 * these callbacks read and overwrite.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.Manifest;
import android.app.LoaderManager;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.download.DownloadListener2;
import com.elnoren.download.FileDownloader;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.network.NetworkClient;
import com.elnoren.library.network.Resource2;
import com.elnoren.library.network.parser.ResponseBodyParser;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.library.widget.MessageBox;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.CloudDiskHelper;
import com.elnoren.mobile.clouddisk.CloudDiskIconUtil;
import com.elnoren.mobile.clouddisk.CloudDiskOpener;
import com.elnoren.mobile.clouddisk.CloudDiskPicker;
import com.elnoren.mobile.clouddisk.CloudObject;
import com.elnoren.mobile.clouddisk.CloudVideoObject;
import com.elnoren.mobile.clouddisk.FileSizeFormatter;
import com.elnoren.mobile.clouddisk.api.CloudDiskApi;
import com.elnoren.mobile.clouddisk.bean.CloudBaseResponse;
import com.elnoren.mobile.clouddisk.bean.CloudCopyRightResponse;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.CloudThirdDataResponse;
import com.elnoren.mobile.clouddisk.bean.PPTClassResponseResult;
import com.elnoren.mobile.fanya.ClassTaskDispatcher;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.recent.RecentManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.study.util.OverlayPermissionUtil;
import com.elnoren.mobile.study.util.WebPageLauncher;
import com.elnoren.mobile.subject.audioplayer.AudioPlayerHelper;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.util.StoragePaths;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.simple.ExtendPlayerActivity;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.DataLoader;
import com.fanzhou.loader.Result;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.util.Http;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;
import okhttp3.ResponseBody;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudDetailsActivity extends BaseActivity {
        /**
         * FROM_ZERO is the default for the "from" extra. FROM_SHARE makes onCreate fetch the file
         * record before displaying anything. FROM_CLOUD changes which of the save and report
         * buttons updateActionButtons shows. Any other value takes the same button branch as
         * FROM_ZERO.
         */
        public static final int FROM_ZERO = 0;
        public static final int FROM_ONE = 1;
        public static final int FROM_SHARE = 0x3333;
        public static final int FROM_CLOUD = 0x3334;

        /**
         * Each loader id is matched to one parser in LoadCompleteListener and one handler in
         * LoaderCallback.handleLoadResult. LoaderManager keys loaders by id, so these values must
         * stay distinct from each other.
         */
        private static final int LOADER_DETAIL = 0x8600;
        private static final int LOADER_SAVE = 0x8601;
        private static final int LOADER_TOKEN = 0x8602;
        private static final int LOADER_PARENT = 0x8603;
        /**
         * Used for both video and audio files: loadPlayUrl requests the play address under this id
         * and playVideo consumes it.
         */
        private static final int LOADER_PLAY = 0x8604;//获取视频播放地址
        /**
         * Used only when the file has no thumbnail URL of its own; showImage opens the returned
         * address.
         */
        private static final int LOADER_IMAGE = 0x8605;//获取图片地址

        /**
         * Request codes checked in onActivityResult. REQUEST_COPYRIGHT is started by
         * openCopyRight, and REQUEST_PICK leads to openSharePicker when a result comes back with
         * that code.
         */
        private static final int REQUEST_PICK = 0x8701;
        private static final int REQUEST_COPYRIGHT = 0x8702;

        private CToolbar toolbar;

        private RoundedImageView logoImage;

        private TextView sizeText;
        private TextView nameText;
        private TextView downButton;
        private TextView saveButton;

        private View progressView;
        private ProgressBar progressBar;
        private TextView progressText;

        /**
         * Shared by every request path. The loaders hide it in handleLoadResult, and the observed
         * calls hide it on success or error.
         */
        private View loadingView;//加载框

        /**
         * Stays hidden from initViews until updateActionButtons runs after a download URL or file
         * detail has arrived.
         */
        private View bottomOptionView;
        private TextView reportButton;
        private TextView onClassButton;

        private View copyRightLayout;
        private TextView authorText;
        private RoundedImageView userHeadImage;

        /**
         * The file being shown. It comes from the "cloudFile" extra or from the shared-data
         * response. Later responses and actions write objectId, downUrl, local path and parent
         * path into this same object. Most methods after prepareDisplay assume it is non-null.
         */
        private CloudDiskFile1 cloudFile;
        /**
         * Cloud-disk token inserted into most request URLs and into the save form. When it is
         * empty on arrival, loadToken fetches it before any detail request.
         */
        private String token;
        private CloudCopyRightResponse.CopyRight copyRight;
        /**
         * Only read by loadSharedFile, together with fileName, to request the record of a shared
         * file.
         */
        private String residOrObjectId;
        private String fileName;

        /**
         * Value 1 hides the save button and keeps the share action hidden. It also makes a
         * download click go straight to startDownloadFlow without asking for storage permission.
         */
        private int forbidDownload = 0;
        /**
         * Only 0 lets the class button appear, and only for files that
         * CloudDiskHelper.supportsClass accepts. Any other value hides it.
         */
        private int canStartClass = 0;
        private int from = FROM_ZERO;//文件来源

        /**
         * Target path of the downloaded copy, set by prepareLocalFile or setLocalPath.
         * startDownload refuses to start while it is null, and onPrepare deletes an existing file
         * at this path before a new download.
         */
        private File localFile;
        private FileDownloader downloader;
        /**
         * A single listener instance, so the same reference can be removed from FileDownloader in
         * onBackPressed and onDestroy.
         */
        private DownloadProgressListener downloadListener = new DownloadProgressListener();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_cloud_details);
                // Created before any click can reach startDownload; onBackPressed checks it before
                // cancelling.
                downloader = new FileDownloader(this);
                // With no extras at all, cloudFile stays null and prepareDisplay closes the
                // activity right away.
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                        cloudFile = extras.getParcelable("cloudFile");
                        token = extras.getString("token");
                        forbidDownload = extras.getInt("forbidDownload", 0);
                        canStartClass = extras.getInt("canStartClass", 0);
                        from = extras.getInt("from", FROM_ZERO);
                        residOrObjectId = extras.getString("residOrObjectid");
                        fileName = extras.getString("name");
                }

                // Views must be looked up before any request starts, because every callback
                // touches loadingView and the buttons.
                initViews();
                // Shared entries arrive without a usable file record, so it is fetched first;
                // prepareDisplay then runs from that response.
                if (from == FROM_SHARE) {
                        loadSharedFile();
                } else {
                        prepareDisplay();
                }
        }

        /**
         * Requests the record of a shared entry by residOrObjectId and fileName. On success it
         * stores the returned file in cloudFile and continues with prepareDisplay.
         */
        private void loadSharedFile() {
                String apiUrl = ApiUrls.getThirdDataUrl(residOrObjectId);
                CloudDiskApi api = NetworkClient.getInstance()
                        .withParser(new ResponseBodyParser() {
                                @Override
                                public Object parse(ResponseBody body) throws IOException {
                                        return convertBody(body);
                                }

                                public CloudThirdDataResponse convertBody(ResponseBody body) throws IOException {
                                        String json = body.string();
                                        CloudThirdDataResponse response = JsonHelper.getInstance().fromJson(json, CloudThirdDataResponse.class);
                                        return response;
                                }
                        }).baseUrl("https://cloud-storage.example/")
                        .create(CloudDiskApi.class);
                // Observed with this activity as lifecycle owner, so updates arrive only while the
                // activity's lifecycle allows it.
                api.getThirdData(apiUrl, fileName).observe(this, new Observer() {
                        @Override
                        public  void onChanged(@Nullable Object o) {
                                handleResource((Resource2) o);
                        }
                        private void handleResource(@Nullable Resource2<CloudThirdDataResponse> resource) {
                                // If the request succeeds but carries no data, cloudFile is left
                                // unchanged and nothing further is shown. Errors only hide the
                                // loading view.
                                if(resource.isLoading()){
                                        loadingView.setVisibility(View.VISIBLE);
                                } else if(resource.isSuccessful()){
                                        loadingView.setVisibility(View.GONE);
                                        if(resource.data != null){
                                                cloudFile = resource.data.getData();
                                                prepareDisplay();
                                        }
                                } else if(resource.isError()){
                                        loadingView.setVisibility(View.GONE);
                                }
                        }
                });
        }

        /**
         * Entry point of the display flow after cloudFile is known. A null file finishes the
         * activity; otherwise the views are bound and the detail request is started, fetching a
         * token first when needed.
         */
        private void prepareDisplay() {
                if (cloudFile == null) {
                        finish();
                        return;
                }
                bindFileInfo();
                // With no token, handleToken calls loadFileDetail after LOADER_TOKEN succeeds.
                // With a token, the detail request starts at once.
                if (StringUtils3.isEmpty(token)) {//判断token是否为null
                        loadToken();
                } else {
                        loadFileDetail();
                }
        }

        /**
         * Fills the icon, name, size and class-button styling from cloudFile without any request.
         * It runs again each time prepareDisplay runs.
         */
        private void bindFileInfo() {
                // The file is marked as a file before the helper calls, which classify it to pick
                // the icon and the image or video branch.
                cloudFile.setIsfile(true);
                int defaultIcon = CloudDiskHelper.getFileIcon(this, cloudFile);
                if (CloudDiskHelper.isImage(cloudFile)
                        || CloudDiskHelper.isVideo(cloudFile)) {
                        String thumbnail = cloudFile.getThumbnail();
                        // An empty thumbnail still goes to loadImage below as an empty URL, with
                        // the default icon as placeholder and error image. A non-empty one is
                        // replaced by a 150 by 150 variant from CloudDiskHelper.getThumbnailUrl.
                        if (StringUtils3.isEmpty(thumbnail)) {
                                logoImage.setImageResource(defaultIcon);
                        } else {
                                thumbnail = CloudDiskHelper.getThumbnailUrl(thumbnail, 150, 150, 50);
                        }
                        ActivityUtils.loadImage(this, thumbnail, logoImage, defaultIcon, defaultIcon);
                } else {
                        logoImage.setImageResource(defaultIcon);
                }
                nameText.setText(cloudFile.getName());
                // The size is parsed as a number of bytes. For example, "2048" is passed to
                // FileSizeFormatter and shown after the size label. A value that cannot be parsed
                // only prints the exception and leaves the text unchanged.
                if (StringUtils3.isEmpty(cloudFile.getSize())) {
                        sizeText.setText("");
                } else {
                        try {
                                double size = Double.parseDouble(cloudFile.getSize());
                                String sizeInfo = getString(R.string.comment_size) + "：" + FileSizeFormatter.format(size);
                                sizeText.setText(sizeInfo);
                        } catch (Exception e) {
                                e.printStackTrace();
                        }
                }

                //文件可以授课时显示授课按钮，下载按钮改为蓝色边框
                if (CloudDiskHelper.supportsClass(cloudFile) && canStartClass == 0) {
                        onClassButton.setVisibility(View.VISIBLE);
                        downButton.setBackgroundResource(R.drawable.blue_border_corner_0099ff);
                        downButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
                } else {
                        downButton.setBackgroundResource(R.drawable.cloud_file_btn_down);
                        downButton.setTextColor(getResources().getColor(R.color.white));
                        onClassButton.setVisibility(View.GONE);
                }
        }

        private void loadFileDetail() {
                loadCopyRight();
                loadingView.setVisibility(View.VISIBLE);
                Bundle data = new Bundle();
                try {
                        // The file counts as the user's own only when the account puid is
                        // non-empty and equal to the file's puid.
                        if (!StringUtils3.isEmpty(AccountManager.getInstance().getAccount().getPuid()) && StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), cloudFile.getPuid())) {
                                // LOADER_DETAIL is destroyed first because initLoader reuses an
                                // existing loader with the same id. Without this step the new
                                // apiUrl would be ignored.
                                getLoaderManager().destroyLoader(LOADER_DETAIL);
                                // resid wins over objectId. For example, a file with resid "r1"
                                // and objectId "o1" is requested through getDownUrlByResid with
                                // "r1".
                                if (cloudFile != null && !StringUtils3.isEmpty(cloudFile.getResid())) {
                                        String apiUrl = ApiUrls.getDownUrlByResid(
                                                cloudFile.getPuid(),
                                                cloudFile.getResid(),
                                                token);
                                        data.putString("apiUrl", apiUrl);
                                        getLoaderManager().initLoader(LOADER_DETAIL, data, new LoaderCallback(null));
                                } else if (cloudFile != null && !StringUtils3.isEmpty(cloudFile.getObjectId())) {
                                        String apiUrl = ApiUrls.getDownUrlByObjectId(
                                                cloudFile.getPuid(),
                                                cloudFile.getObjectId(),
                                                token);
                                        data.putString("apiUrl", apiUrl);
                                        getLoaderManager().initLoader(LOADER_DETAIL, data, new LoaderCallback(null));
                                } else {
                                        // Without either id the file can only be found through its
                                        // parent path. A missing path ends with an error toast and
                                        // no request.
                                        if (StringUtils3.isEmpty(cloudFile.getParentPath())) {
                                                ToastUtil.showToast(this, getString(R.string.cloud_error));
                                                return;
                                        }
                                        getLoaderManager().destroyLoader(LOADER_PARENT);
                                        // The parent path is URL-encoded as UTF-8 before it goes
                                        // into the query. The response goes to LOADER_PARENT and
                                        // handleFileDetail rather than the download-URL parser.
                                        String apiUrl = ApiUrls.getFileByPathUrl(token, URLEncoder.encode(cloudFile.getParentPath(), "utf-8"));
                                        data.putString("apiUrl", apiUrl);
                                        getLoaderManager().initLoader(LOADER_PARENT, data, new LoaderCallback(null));
                                }
                        } else {
                                // For a file that is not the user's own, a null resid becomes ""
                                // so that getSharedDownUrl receives a string.
                                String resid = cloudFile.getResid();
                                if (StringUtils3.isEmpty(resid)) {
                                        resid = "";
                                }
                                // The shared route needs at least one id. With neither, it takes
                                // the same parent-path lookup as the owner case.
                                if (StringUtils3.isEmpty(resid) && StringUtils3.isEmpty(cloudFile.getObjectId())) {
                                        if (StringUtils3.isEmpty(cloudFile.getParentPath())) {
                                                ToastUtil.showToast(this, getString(R.string.cloud_error));
                                                return;
                                        }
                                        getLoaderManager().destroyLoader(LOADER_PARENT);
                                        String apiUrl = ApiUrls.getFileByPathUrl(token, URLEncoder.encode(cloudFile.getParentPath(), "utf-8"));
                                        data.putString("apiUrl", apiUrl);
                                        getLoaderManager().initLoader(LOADER_PARENT, data, new LoaderCallback(null));
                                } else {
                                        getLoaderManager().destroyLoader(LOADER_DETAIL);
                                        // The shared URL carries both the viewer's puid and the
                                        // file owner's puid, along with the objectId, resid and
                                        // token.
                                        String apiUrl = ApiUrls.getSharedDownUrl(
                                                AccountManager.getInstance().getAccount().getPuid(),
                                                cloudFile.getPuid(),
                                                cloudFile.getObjectId(),
                                                resid,
                                                token);
                                        data.putString("apiUrl", apiUrl);
                                        getLoaderManager().initLoader(LOADER_DETAIL, data, new LoaderCallback(null));
                                }
                        }
                } catch (Exception e) {
                        // Any exception here, including one from URLEncoder.encode, is only
                        // printed.
                        e.printStackTrace();
                }
        }

        private void loadCopyRight() {
                try {
                        CloudDiskApi api = NetworkClient.getInstance()
                                .withParser(new ResponseBodyParser() {
                                        @Override
                                        public Object parse(ResponseBody body) throws IOException {
                                                return convertBody(body);
                                        }

                                        public CloudCopyRightResponse convertBody(ResponseBody body) throws IOException {
                                                String json = body.string();
                                                CloudCopyRightResponse response = JsonHelper.getInstance().fromJson(json, CloudCopyRightResponse.class);
                                                return response;
                                        }
                                }).baseUrl("https://cloud-storage.example/")
                                .create(CloudDiskApi.class);
                        // The objectId may still be empty at this point for files known only by
                        // resid; it is passed as it stands.
                        api.getCopyRight(cloudFile.getObjectId(),token).observe(this, new Observer() {
                                @Override
                                public  void onChanged(@Nullable Object o) {
                                        handleResource((Resource2) o);
                                }
                                private void handleResource(@Nullable Resource2<CloudCopyRightResponse> resource) {
                                        if(resource.isLoading()){
                                                loadingView.setVisibility(View.VISIBLE);
                                        } else if(resource.isSuccessful()){
                                                loadingView.setVisibility(View.GONE);
                                                showCopyRight(resource.data);
                                        } else if(resource.isError()){
                                                loadingView.setVisibility(View.GONE);
                                        }
                                }
                        });
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }

        private void showCopyRight(CloudCopyRightResponse res) {
                if (res.getData() != null && res.getResult()) {
                        copyRight = res.getData();
                        if (copyRight != null) {
                                CloudCopyRightResponse.CopyRight.UserInfo userInfo = copyRight.getUserInfo();
                                if (userInfo != null) {
                                        copyRightLayout.setVisibility(View.VISIBLE);
                                        authorText.setText(userInfo.getRealname());
                                        ActivityUtils.loadImage(this,
                                                userInfo.getPhoto(),
                                                userHeadImage,
                                                R.drawable.icon_user_head_portrait,
                                                R.drawable.icon_user_head_portrait);
                                }
                        }
                }
        }

        /**
         * Starts LOADER_TOKEN after destroying any earlier instance. parseToken reads "_token"
         * from the response, and handleToken stores it and calls loadFileDetail.
         */
        private void loadToken() {
                loadingView.setVisibility(View.VISIBLE);
                getLoaderManager().destroyLoader(LOADER_TOKEN);
                Bundle data = new Bundle();
                data.putString("apiUrl", ApiUrls.getTokenUrl());
                getLoaderManager().initLoader(LOADER_TOKEN, data, new LoaderCallback(null));
        }

        private void initViews() {
                loadingView = findViewById(R.id.loading_view);
                loadingView.setVisibility(View.GONE);

                bottomOptionView = findViewById(R.id.bottom_option);
                toolbar = (CToolbar) findViewById(R.id.title_bar);
                toolbar.setOnActionClickListener(toolbarActionListener);

                reportButton = (TextView) findViewById(R.id.tv_report);
                reportButton.setVisibility(View.GONE);
                reportButton.setOnClickListener(clickListener);

                onClassButton = (TextView) findViewById(R.id.tv_on_class);
                onClassButton.setVisibility(View.GONE);
                onClassButton.setOnClickListener(clickListener);

                // The right toolbar action is the share entry. It gets its icon here but stays
                // hidden until updateActionButtons shows it for files that may be downloaded.
                toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.mipmap.public_ic_share_blue_24dp, 0, 0, 0);
                toolbar.getRightAction().setVisibility(View.GONE);

                copyRightLayout = findViewById(R.id.ll_copy_right);
                copyRightLayout.setVisibility(View.GONE);
                copyRightLayout.setOnClickListener(clickListener);
                authorText = (TextView) findViewById(R.id.tv_author);
                userHeadImage = (RoundedImageView) findViewById(R.id.iv_user);


                //两个按钮
                progressView = findViewById(R.id.progress_view);
                progressBar = (ProgressBar) findViewById(R.id.progress_bar);
                progressText = (TextView) findViewById(R.id.tv_progress);
                downButton = (TextView) findViewById(R.id.tv_down);
                downButton.setOnClickListener(clickListener);
                saveButton = (TextView) findViewById(R.id.tv_save);
                saveButton.setOnClickListener(clickListener);

                //名字和大小
                nameText = (TextView) findViewById(R.id.tv_name);
                sizeText = (TextView) findViewById(R.id.tv_size);

                bottomOptionView.setVisibility(View.GONE);
                logoImage = (RoundedImageView) findViewById(R.id.iv_logo);
        }

        private void openCopyRight() {
                if (copyRight != null) {
                        Intent intent = new Intent(this, CloudCopyRightActivity.class);
                        intent.putExtra("copyRight", copyRight);
                        intent.putExtra("token", token);
                        startActivityForResult(intent, REQUEST_COPYRIGHT);
                }
        }

        /**
         * When the class task dispatcher's state is 1 or downloads are forbidden, the file is
         * opened, played or previewed through startDownloadFlow with no storage permission.
         * Otherwise write permission is requested first and a granted request leads to
         * downloadIfPossible.
         */
        private void onDownloadClick() {
                if (ClassTaskDispatcher.getInstance().getState() == 1 || forbidDownload == 1) {
                        startDownloadFlow();
                } else {
                        requestWritePermission();
                }
        }

        /**
         * Opens an existing local copy when prepareLocalFile finds one. Otherwise it goes to
         * downloadFile, which decides by file type and network.
         */
        private void downloadIfPossible(){
                if (!prepareLocalFile()) {
                        downloadFile();
                } else {
                        setLocalPath(localFile.getAbsolutePath());
                }
        }

        /**
         * requestEach emits one Permission per requested permission, so handlePermission runs once
         * for the storage permission.
         */
        private void requestWritePermission() {
                new RxPermissions(this).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Permission>() {
                                @Override
                                public void accept(Permission permission) throws Exception {
                                        handlePermission(permission);
                                }
                        });
        }

        /**
         * Only a grant continues. Both denial cases, with or without a rationale flag, show the
         * storage-permission message and close the activity.
         */
        private void handlePermission(Permission permission) throws Exception{
                if (permission.granted) {
                        downloadIfPossible();
                } else if (permission.shouldShowRequestPermissionRationale) {
                        MessageBox.show(this, R.string.public_permission_external_storage_failed);
                        finish();
                } else {
                        MessageBox.show(this, R.string.public_permission_external_storage_failed);
                        finish();
                }
        }

        /**
         * Asks ClassTaskDispatcher to start a class with cloudFile and opens the returned URL in
         * the web viewer.
         */
        private void onClassClick() {
                // Taps within 300 ms of the previous one are dropped, and classRequesting blocks a
                // second request while one is pending.
                if(CommonUtils.isFastClick(300)){
                        return;
                }
                if(classRequesting){
                        return;
                }
                classRequesting = true;
                ClassTaskDispatcher.getInstance().startClass(this, cloudFile, new ClassTaskDispatcher.ClassTaskListener() {
                        @Override
                        public void onResult(Resource2 resource) {
                                loadingView.setVisibility(View.GONE);
                                // Only response code 200 with result 1 and non-null data opens the
                                // URL. Result values other than 1 show the server's error message,
                                // and non-200 codes show a fixed toast.
                                if (resource.code == 200) {
                                        if (resource.data != null) {
                                                PPTClassResponseResult res = (PPTClassResponseResult) resource.data;
                                                if (res.getResult() == 1) {
                                                        if (res.getData() != null) {
                                                                openWebViewer(res.getData().getUrl());
                                                        }
                                                } else {
                                                        ToastUtil.showToast(CloudDetailsActivity.this, res.getErrorMsg());
                                                }
                                        }
                                } else {
                                        ToastUtil.showToast(CloudDetailsActivity.this, "含有不支持的表情或字符");
                                }
                                // The flag is cleared on every onResult path and in onFailure, so
                                // the button works again after any outcome.
                                classRequesting = false;
                        }

                        @Override
                        public void onStart() {
                                loadingView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailure(Result result) {
                                loadingView.setVisibility(View.GONE);
                                classRequesting = false;
                        }
                });
        }


        /**
         * Opens the given URL in WebAppViewerActivity with useClientTool set to 2 in its
         * parameters.
         */
        private void openWebViewer(String url) {
                Intent intent = new Intent(this, WebAppViewerActivity.class);
                WebViewerParams params = new WebViewerParams();
                params.setUrl(url);
                params.setUseClientTool(2);
                intent.putExtra("webViewerParams", params);
                startActivity(intent);
        }

        /**
         * Opens the report screen for this file with type "clouddisk". The source id is the
         * objectId and the source content comes from buildSourceContent.
         */
        private void openReport() {
                Intent intent = new Intent(this, GroupReportActivity.class);
                Bundle args = new Bundle();
                args.putString("uid", AccountManager.getInstance().getAccount().getUid());
                args.putString("puid", AccountManager.getInstance().getAccount().getPuid());
                args.putString("type", "clouddisk");
                args.putString("sourceIdstr", cloudFile.getObjectId());
                args.putString("sourceContent", buildSourceContent());
                intent.putExtra("args", args);
                startActivity(intent);
        }

        /**
         * Builds a JSON summary such as
         * {"resid":"r1","objectId":"o1","downUrl":"…","puid":"p","name":"a.pdf"}. org.json drops a
         * key whose value is null, so missing fields are simply absent. If a JSONException is
         * thrown, whatever was added before it is returned.
         */
        private String buildSourceContent() {
                JSONObject json = new JSONObject();
                try {
                        json.put("resid", cloudFile.getResid());
                        json.put("objectId", cloudFile.getObjectId());
                        json.put("downUrl", cloudFile.getDownUrl());
                        json.put("puid", cloudFile.getPuid());
                        json.put("name", cloudFile.getName());
                } catch (JSONException e) {
                        e.printStackTrace();
                }
                return json.toString();
        }

        /**
         * Lets the user pick a target folder; handleSaveChoice then chooses between the two save
         * requests.
         */
        private void saveToCloud() {
                CloudDiskPicker.pick(this, new CloudDiskPicker.CloudDiskPickListener() {
                        @Override
                        public void onPicked(CloudDiskFile1 cloudDiskFile, CloudDiskFile1 backupFile) {
                                handleSaveChoice(cloudDiskFile, backupFile);
                        }
                });
        }

        /**
         * Works out the local copy at rootPath/cloud/<objectId>/<name> and returns true only when
         * that file already exists. For example, objectId "o1" and name "a.pdf" give
         * rootPath/cloud/o1/a.pdf. localFile may be set even when the result is false, so
         * startDownload can write to it.
         */
        private boolean prepareLocalFile() {
                File cloudDir = new File(StoragePaths.rootPath + "/cloud/");
                File file = new File(StoragePaths.rootPath + "/cloud/" + cloudFile.getObjectId() + "/");
                // The objectId folder must resolve inside the cloud folder. For example, an
                // objectId of ".." resolves to rootPath itself, so localFile is cleared and false
                // is returned.
                if (!isWithinDir(cloudDir, file, true)) {
                        localFile = null;
                        return false;
                }
                // The name must stay inside the objectId folder. A name like "../x.pdf" resolves
                // one level up, so it is rejected the same way.
                if (!StringUtils3.isBlank(cloudFile.getName())
                        && !isWithinDir(file, new File(file, cloudFile.getName()), false)) {
                        localFile = null;
                        return false;
                }
                // A new folder is created, and the path is remembered for the coming download. A
                // blank name returns false without setting localFile, so startDownload will show
                // its error toast.
                if (!file.exists()) {
                        file.mkdirs();
                        if (!StringUtils3.isBlank(cloudFile.getName())) {
                                localFile = new File(file, cloudFile.getName());
                        } else {
                                return false;
                        }
                } else {
                        // With an existing folder, true is returned only when the named file is
                        // already there. Otherwise localFile keeps the path for the download.
                        if (!StringUtils3.isBlank(cloudFile.getName())) {
                                localFile = new File(file, cloudFile.getName());
                                if (localFile != null && localFile.exists()) {
                                        return true;
                                }
                        } else {
                                return false;
                        }
                }
                return false;
        }

        /**
         * Compares canonical paths, so ".." segments and symbolic links are resolved before the
         * check. allowSame lets the base folder itself count as inside. An IOException from
         * resolving either path counts as outside.
         */
        private static boolean isWithinDir(File base, File file, boolean allowSame) {
                try {
                        String basePath = base.getCanonicalPath();
                        String path = file.getCanonicalPath();
                        if (allowSame && path.equals(basePath)) {
                                return true;
                        }
                        // The separator is appended so that a sibling sharing a prefix does not
                        // match. For example, base /data/cloud gives prefix /data/cloud/, which
                        // rejects /data/cloudx/a while accepting /data/cloud/a.
                        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
                        return path.startsWith(prefix);
                } catch (IOException e) {
                        return false;
                }
        }

        /**
         * Leaving through back cancels the running download for this objectId and detaches the
         * listener before the activity closes. The toolbar's left action goes through the same
         * path.
         */
        @Override
        public void onBackPressed() {
                if (downloader != null) {
                        FileDownloader.cancel(cloudFile.getObjectId());
                        FileDownloader.removeListener(cloudFile.getObjectId(), downloadListener);
                }
                super.onBackPressed();
        }

        @Override
        protected void onDestroy() {
                if (cloudFile != null) {
                        String objectId = cloudFile.getObjectId();
                        if (StringUtils3.isEmpty(objectId)) {
                                objectId = cloudFile.getResid();
                        }
                        FileDownloader.removeListener(objectId, downloadListener);
                }
                super.onDestroy();
        }

        /**
         * Forwards the file with source type 18, carrying cloudFile and the current account.
         */
        private void forwardFile() {
                if (cloudFile == null) {
                        return;
                }
                try {
                        SourceData sourceData = new SourceData();
                        sourceData.setSourceType(18);
                        String parentPath;
                        JSONObject object;
                        // When an objectId exists and the parent path is empty or does not contain
                        // "objectId", the parent path is overwritten with {"objectId":"<id>"}. For
                        // example, a path "/docs" becomes {"objectId":"o1"}. This change stays in
                        // cloudFile after forwarding.
                        if (!StringUtils3.isEmpty(cloudFile.getObjectId())) {
                                parentPath = cloudFile.getParentPath();
                                object = new JSONObject();
                                object.put("objectId", cloudFile.getObjectId());
                                if (StringUtils3.isEmpty(parentPath)) {
                                        cloudFile.setParentPath(object.toString());
                                } else if (!parentPath.contains("objectId")) {
                                        cloudFile.setParentPath(object.toString());
                                }
                        }
                        sourceData.setCloudDiskFile(cloudFile);
                        sourceData.setUser(AccountManager.getInstance().getAccount());
                        ForwardHelper.forward(this, sourceData);
                } catch (JSONException e) {
                        e.printStackTrace();
                }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                if (requestCode == REQUEST_PICK) {
                        openSharePicker();
                } else if (requestCode == REQUEST_COPYRIGHT) {
                        if (resultCode == RESULT_CANCELED && data != null) {
                                copyRight = data.getParcelableExtra("copyRight");
                        }
                }
        }


        /**
         * The picker returns the chosen folder and a backup entry. With no backup, the choice
         * rests on whether the chosen folder passes isOwnFolder. With a backup, the backup is
         * checked instead. Own folders use copyToDisk, and all others use saveToDisk.
         */
        private void handleSaveChoice(CloudDiskFile1 cloudDiskFile, CloudDiskFile1 backupFile) {
                if (backupFile == null) {
                        if (!CloudDiskHelper.isOwnFolder(cloudDiskFile)) {
                                saveToDisk(cloudDiskFile);
                        } else {
                                copyToDisk(cloudDiskFile);
                        }
                } else {
                        if (CloudDiskHelper.isOwnFolder(backupFile)) {
                                copyToDisk(cloudDiskFile);
                        } else {
                                saveToDisk(cloudDiskFile);
                        }
                }
        }

        /**
         * Saves through the observed API call, passing the user's puid, the target folder's resid
         * and share id, and this file's resid, owner puid and objectId with the token. On success
         * the server's message is shown as a toast.
         */
        private void saveToDisk(CloudDiskFile1 cloudDiskFile) {
                try {
                        CloudDiskApi api = NetworkClient.getInstance()
                                .withParser(new ResponseBodyParser() {
                                        @Override
                                        public Object parse(ResponseBody body) throws IOException {
                                                return convertBody(body);
                                        }

                                        public CloudBaseResponse convertBody(ResponseBody body) throws IOException {
                                                String json = body.string();
                                                CloudBaseResponse response = JsonHelper.getInstance().fromJson(json, CloudBaseResponse.class);
                                                return response;
                                        }
                                }).baseUrl("https://cloud-storage.example/")
                                .create(CloudDiskApi.class);
                        // getShareInfo() is dereferenced for the target folder, so this route
                        // expects a folder that carries share info.
                        api.saveSharedFile(
                                AccountManager.getInstance().getAccount().getPuid(),
                                cloudDiskFile.getResid(),
                                cloudDiskFile.getShareInfo().getShareid(),
                                cloudFile.getResid(),
                                cloudFile.getPuid(),
                                cloudFile.getObjectId(),token).observe(this, new Observer() {
                                @Override
                                public  void onChanged(@Nullable Object o) {
                                        handleResource((Resource2) o);
                                }
                                private void handleResource(@Nullable Resource2<CloudBaseResponse> resource) {
                                        if(resource.isLoading()){
                                                loadingView.setVisibility(View.VISIBLE);
                                        } else if(resource.isSuccessful()){
                                                loadingView.setVisibility(View.GONE);
                                                ToastUtil.showToast(CloudDetailsActivity.this, resource.data.getMsg());
                                        } else if(resource.isError()){
                                                loadingView.setVisibility(View.GONE);
                                        }
                                }
                        });
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }

        /**
         * Posts a multipart form through LOADER_SAVE. parseMessage reads the reply and
         * showSaveResult toasts its message.
         */
        private void copyToDisk(CloudDiskFile1 cloudDiskFile) {
                try {
                        getLoaderManager().destroyLoader(LOADER_SAVE);
                        Bundle data = new Bundle();
                        String apiUrl = ApiUrls.getSaveFileUrl();
                        MultipartEntity entity = new MultipartEntity();
                        // puid and fldid, the target folder's resid, are always sent. The file's
                        // own ids and name are added only when non-empty, and _token is always
                        // added.
                        entity.addPart("puid", new StringBody(AccountManager.getInstance().getAccount().getPuid(), Charset.forName("UTF-8")));
                        entity.addPart("fldid", new StringBody(cloudDiskFile.getResid(), Charset.forName("UTF-8")));
                        if (!StringUtils3.isEmpty(cloudFile.getPuid())) {
                                entity.addPart("sarepuid", new StringBody(cloudFile.getPuid(), Charset.forName("UTF-8")));
                        }
                        if (!StringUtils3.isEmpty(cloudFile.getObjectId())) {
                                entity.addPart("objectid", new StringBody(cloudFile.getObjectId(), Charset.forName("UTF-8")));
                        }
                        if (!StringUtils3.isEmpty(cloudFile.getResid())) {
                                entity.addPart("fleid", new StringBody(cloudFile.getResid(), Charset.forName("UTF-8")));
                        }
                        if (!StringUtils3.isEmpty(cloudFile.getName())) {
                                entity.addPart("fn", new StringBody(cloudFile.getName(), Charset.forName("UTF-8")));
                        }
                        entity.addPart("_token", new StringBody(token, Charset.forName("UTF-8")));

                        data.putString("apiUrl", apiUrl);
                        // The entity goes into this LoaderCallback, which hands it to the
                        // DataLoader it creates. The other loaders pass null.
                        getLoaderManager().initLoader(LOADER_SAVE, data, new LoaderCallback(entity));
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }

        /**
         * Opens the image viewer with the single address returned by LOADER_IMAGE. A failed
         * status, missing object or empty address all show the same error toast.
         */
        private void showImage(Result result) {
                if (result.getStatus() == 1) {
                        CloudObject object = (CloudObject) result.getData();
                        if (object != null && !StringUtils3.isEmpty(object.getHttp())) {
                                ArrayList<String> images = new ArrayList<>();
                                images.add(object.getHttp());
                                TopicImageViewerActivity.startWithUrls(this, images, 0);
                        } else {
                                ToastUtil.showToast(this, "获取图片地址出错！");
                        }
                } else {
                        ToastUtil.showToast(this, "获取图片地址出错！");
                }
        }

        /**
         * Plays the address returned by LOADER_PLAY. While ClassTaskDispatcher's state is 1, the
         * dispatcher opens the video or plays the audio. Otherwise ExtendPlayerActivity opens with
         * a VideoItem built from every available clarity.
         */
        private void playVideo(Result result) {
                if (result.getStatus() == 1) {
                        Object object = result.getData();
                        if (object != null) {
                                CloudVideoObject videoObject = (CloudVideoObject) object;
                                Intent videoPlayerIntent = new Intent(this, ExtendPlayerActivity.class);
                                // HD is preferred, and SD is used only when HD is blank. For
                                // example, hd "" and sd "u2" play "u2". MD is never picked here,
                                // although buildVideoItem lists it.
                                String playUrl = videoObject.getHd();
                                if (StringUtils3.isBlank(playUrl)) {
                                        playUrl = videoObject.getSd();
                                }
                                if (playUrl != null) {
                                        if (!StringUtils3.isBlank(playUrl)) {
                                                ClassTaskDispatcher classTaskDispatcher = ClassTaskDispatcher.getInstance();
                                                // In dispatcher state 1, a file that is neither
                                                // video nor audio by CloudDiskHelper gets no action
                                                // at all.
                                                if (classTaskDispatcher.getState() == 1) {
                                                        if (CloudDiskHelper.isVideo(cloudFile)) {
                                                                classTaskDispatcher.openVideo(this, playUrl, cloudFile.getName());
                                                        } else if (CloudDiskHelper.isAudio(cloudFile)) {
                                                                classTaskDispatcher.playAudio(this, playUrl, cloudFile.getName());
                                                        }
                                                } else {
                                                        VideoItem videoItem = buildVideoItem(videoObject);
                                                        Bundle extras = new Bundle();
                                                        extras.putParcelable("videoItem", videoItem);
                                                        extras.putBoolean("videoCompleteExist", false);
                                                        videoPlayerIntent.putExtras(extras);
                                                        startActivity(videoPlayerIntent);
                                                }
                                        } else {
                                                ToastUtil.showToast(this, "视频播放地址为空！");
                                        }
                                } else {
                                        ToastUtil.showToast(this, "视频播放地址为空！");
                                }
                        }
                } else {
                        ToastUtil.showToast(this, "获取视屏播放地址出错！");
                }
        }

        /**
         * Adds one clarity entry for each non-empty address, in the order HD, SD, MD, each with
         * its type code and localized label. The item name is the cloud file's name.
         */
        private VideoItem buildVideoItem(CloudVideoObject videoObject) {
                VideoItem videoItem = new VideoItem();
                VideoAddress videoAddress = new VideoAddress();
                List<ClarityItem> carityList = new ArrayList<>();
                if (!StringUtils3.isEmpty(videoObject.getHd())) {
                        ClarityItem clarityItem = new ClarityItem();
                        clarityItem.setType("HD");
                        clarityItem.setUrl(videoObject.getHd());
                        clarityItem.setClarityString(getString(R.string.clarity_HD));
                        carityList.add(clarityItem);
                }
                if (!StringUtils3.isEmpty(videoObject.getSd())) {
                        ClarityItem clarityItem = new ClarityItem();
                        clarityItem.setType("SD");
                        clarityItem.setUrl(videoObject.getSd());
                        clarityItem.setClarityString(getString(R.string.clarity_SD));
                        carityList.add(clarityItem);
                }
                if (!StringUtils3.isEmpty(videoObject.getMd())) {
                        ClarityItem clarityItem = new ClarityItem();
                        clarityItem.setType("MD");
                        clarityItem.setUrl(videoObject.getMd());
                        clarityItem.setClarityString(getString(R.string.clarity_MD));
                        carityList.add(clarityItem);
                }
                videoAddress.setCarityList(carityList);
                videoItem.setAddress(videoAddress);
                videoItem.setName(cloudFile.getName());
                return videoItem;
        }

        /**
         * Handles the parent-path lookup. With an object id and a download address present, both
         * are written into cloudFile and the action buttons appear. Otherwise a syncing toast is
         * shown and the buttons stay hidden.
         */
        private void handleFileDetail(Result result) {
                if (result.getStatus() == 1) {
                        CloudObject object = (CloudObject) result.getData();
                        if (object != null && StringUtils3.isEmpty(object.getObjectid()) || StringUtils3.isEmpty(object.getDownload())) {
                                ToastUtil.showToast(CloudDetailsActivity.this, "文件同步中...");
                        } else {
                                cloudFile.setObjectId(object.getObjectid());
                                cloudFile.setDownUrl(object.getDownload());
                                updateActionButtons();
                        }
                } else {
                        ToastUtil.showToast(CloudDetailsActivity.this, "获取文件详情失败");
                }
        }

        /**
         * Reveals the bottom bar and sets the share, save and report buttons from forbidDownload,
         * from, and whether the file's puid equals the user's.
         */
        private void updateActionButtons() {
                bottomOptionView.setVisibility(View.VISIBLE);
                // With downloads forbidden, only save is hidden here. Share and report keep the
                // hidden state from initViews.
                if (forbidDownload == 1) {//禁止下载
                        saveButton.setVisibility(View.GONE);
                } else {
                        toolbar.getRightAction().setVisibility(View.VISIBLE);//显示分享按钮
                        // From the cloud list, save is always shown and report only for other
                        // users' files. From other sources, one's own file shows neither and any
                        // other file shows both.
                        if (from == FROM_CLOUD) {
                                saveButton.setVisibility(View.VISIBLE);
                                if (StringUtils3.isEqual(cloudFile.getPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                                        reportButton.setVisibility(View.GONE);
                                } else {
                                        reportButton.setVisibility(View.VISIBLE);
                                }
                        } else {
                                if (StringUtils3.isEqual(cloudFile.getPuid(), AccountManager.getInstance().getAccount().getPuid())) {//自己的puid，不显示保存或举报按钮
                                        saveButton.setVisibility(View.GONE);
                                        reportButton.setVisibility(View.GONE);
                                } else {
                                        saveButton.setVisibility(View.VISIBLE);
                                        reportButton.setVisibility(View.VISIBLE);
                                }
                        }
                }
        }

        /**
         * Records the file in the recent list under a fixed catalog id. The content is the JSON of
         * its YunPan form, the id and key are that form's id, and owner and unit come from the
         * current account.
         */
        private void addToRecent() {
                Resource resource = new Resource();
                resource.setCataid("100000019");
                resource.setCataName("云盘");
                YunPan yunPan = CloudDiskHelper.toYunPan(cloudFile);
                resource.setContent(JsonHelper.getInstance().toJson(yunPan));
                resource.setId(yunPan.getId());
                resource.setKey(yunPan.getId());
                resource.setOwner(AccountManager.getInstance().getAccount().getUid());
                resource.setUnitId(AccountManager.getInstance().getAccount().getFid());
                RecentManager.getInstance().add(this, resource);
        }

        /**
         * On success the token is stored and loadFileDetail runs with it. Any other status shows a
         * token error toast and stops the display flow.
         */
        private void handleToken(Result result) {
                if (result.getStatus() == 1) {
                        token = (String) result.getData();
                        loadFileDetail();
                } else {
                        ToastUtil.showToast(this, "token验证出错");
                }
        }

        /**
         * The toast shows the message parseMessage set, which for a failure without a server
         * message is the default save-failure text.
         */
        private void showSaveResult(Result result) {
                if (result.getStatus() == 1) {
                        ToastUtil.showToast(this, result.getMessage());
                } else {
                        ToastUtil.showToast(this, result.getMessage());
                }
        }

        /**
         * Only the download URL is copied from the parsed result into cloudFile before the buttons
         * appear. A failure toasts the message from parseDownUrl.
         */
        private void handleDownUrl(Result result) {
                if (result.getStatus() == 1) {
                        CloudDiskFile1 object = (CloudDiskFile1) result.getData();
                        if (object != null) {
                                cloudFile.setDownUrl(object.getDownUrl());
                                updateActionButtons();
                        }
                } else {
                        ToastUtil.showToast(this, result.getMessage());
                }
        }

        /**
         * Path taken without the permission prompt. Video and audio fetch a play address,
         * web-preview files open the preview page, and images open the viewer. Any other file
         * opens its local copy or downloads it.
         */
        private void startDownloadFlow() {
                if (CloudDiskHelper.isVideo(cloudFile)) {
                        loadPlayUrl();
                } else if (CloudDiskHelper.isWebPreviewFile(cloudFile)) {
                        openStudyPage(cloudFile);
                } else if (CloudDiskHelper.isAudio(cloudFile)) {
                        loadPlayUrl();
                } else if (CloudDiskHelper.isImage(cloudFile)) {
                        loadThumbnail();
                } else {
                        if (!prepareLocalFile()) {
                                downloadFile();
                        } else {
                                setLocalPath(localFile.getAbsolutePath());
                        }
                }
        }

        /**
         * Opens the preview page for the file's objectId with an empty title.
         */
        private void openStudyPage(CloudDiskFile1 cloudDiskFile) {
                WebPageLauncher.open(this, "",ApiUrls.getPreviewUrl(cloudDiskFile.getObjectId()));
        }

        /**
         * Chooses what a download click does by type and network. Video on Wi-Fi fetches the play
         * address at once. Video on mobile data above 2 MiB asks first. Audio needs the overlay
         * permission. Images open the viewer. Other files start a real download, with the same
         * size prompt on mobile data.
         */
        private void downloadFile() {
                if (CloudDiskHelper.isVideo(cloudFile)) {
                        if (Http.isWifiConnected(this)) {
                                loadPlayUrl();
                        } else if (Http.isMobileConnected(this)) {
                                ConfirmDialog confirmDialog = new ConfirmDialog(this);
                                confirmDialog.setTitle(getString(R.string.hint));
                                double size = 0d;
                                try {
                                        size = Double.parseDouble(cloudFile.getSize());
                                } catch (Exception e) {
                                        e.printStackTrace();
                                }
                                // The limit is 1048576 * 2 = 2097152 bytes. For example, a size of
                                // "5242880" (5 MiB) shows the prompt with the formatted size. A
                                // size that cannot be parsed stays 0 and skips the prompt.
                                if (size > 1048576 * 2) {
                                        confirmDialog.setMessage(String.format(getString(R.string.net_work_no_wifi_cloud_play), FileSizeFormatter.format(size)));
                                        confirmDialog.setPositiveButton(getString(R.string.comment_continue), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                        loadPlayUrl();
                                                        dialog.dismiss();
                                                }
                                        });
                                        confirmDialog.setNegativeButton(getString(R.string.downloadres_notAllow), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                }
                                        });
                                        confirmDialog.show();
                                } else {
                                        loadPlayUrl();
                                }
                        } else {
                                ToastUtil.showToast(this, getString(R.string.downloadres_Network_connection_exception));
                        }
                } else if (CloudDiskHelper.isAudio(cloudFile)) {
                        // With the overlay permission, the file opens through CloudDiskOpener.
                        // Without it, a hint is shown, AudioPlayerHelper is prepared with 3, and
                        // the system overlay-permission screen is requested.
                        if (OverlayPermissionUtil.canDrawOverlays(this)) {
                                openSharePicker();
                        } else {
                                MessageBox.show(this, R.string.public_permission_tip_allow_system_alert_window);
                                AudioPlayerHelper.getInstance().prepare(this, 3);
                                OverlayPermissionUtil.requestPermission(this, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        }
                } else if (CloudDiskHelper.isImage(cloudFile)) {
                        loadThumbnail();
                } else {
                        // With neither Wi-Fi nor mobile data connected, only a network error toast
                        // is shown and nothing starts.
                        if (downloadListener != null) {
                                if (Http.isWifiConnected(this)) {
                                        startDownload();
                                } else if (Http.isMobileConnected(this)) {
                                        ConfirmDialog confirmDialog = new ConfirmDialog(this);
                                        confirmDialog.setTitle(getString(R.string.hint));
                                        double size = 0d;
                                        try {
                                                size = Double.parseDouble(cloudFile.getSize());
                                        } catch (Exception e) {
                                                e.printStackTrace();
                                        }
                                        if (size > 1048576 * 2) {
                                                confirmDialog.setMessage(String.format(getString(R.string.net_work_no_wifi_cloud_play), FileSizeFormatter.format(size)));
                                                confirmDialog.setPositiveButton(getString(R.string.comment_continue), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                                startDownload();
                                                                dialog.dismiss();
                                                        }
                                                });
                                                confirmDialog.setNegativeButton(getString(R.string.downloadres_notAllow), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                        }
                                                });
                                                confirmDialog.show();
                                        } else {
                                                startDownload();
                                        }

                                } else {
                                        ToastUtil.showToast(this, getString(R.string.downloadres_Network_connection_exception));
                                }
                        }
                }
        }

        /**
         * Requests the play address with the user's puid, the file's resid and objectId, and the
         * token. playVideo receives the parsed result.
         */
        private void loadPlayUrl() {
                getLoaderManager().destroyLoader(LOADER_PLAY);
                String apiUrl = ApiUrls.getVideoUrl(
                        AccountManager.getInstance().getAccount().getPuid(),
                        cloudFile.getResid(),
                        cloudFile.getObjectId(),
                        token);
                Bundle data = new Bundle();
                data.putString("apiUrl", apiUrl);
                getLoaderManager().initLoader(LOADER_PLAY, data, new LoaderCallback(null));
        }

        /**
         * A non-empty thumbnail URL opens the viewer at once. An empty one sends the objectId
         * through LOADER_IMAGE to get an address, which showImage then opens.
         */
        private void loadThumbnail() {
                ArrayList<String> images = new ArrayList<>();
                images.add(cloudFile.getThumbnail());
                if (!StringUtils3.isEmpty(cloudFile.getThumbnail())) {
                        TopicImageViewerActivity.startWithUrls(this, images, 0);
                } else {
                        getLoaderManager().destroyLoader(LOADER_IMAGE);
                        String apiUrl = ApiUrls.getImageUrl(cloudFile.getObjectId());
                        Bundle data = new Bundle();
                        data.putString("apiUrl", apiUrl);
                        getLoaderManager().initLoader(LOADER_IMAGE, data, new LoaderCallback(null));
                }
        }

        /**
         * Hands a one-element list holding cloudFile, starting at index 0, to CloudDiskOpener.
         */
        private void openSharePicker() {
                CloudDiskOpener picker = CloudDiskOpener.getInstance();
                List<CloudDiskFile1> files = new ArrayList<>();
                files.add(cloudFile);
                picker.open(this, files, 0);
        }

        /**
         * Queues and starts the download keyed by objectId, or by resid when objectId is empty.
         * The same key is used to remove the listener in onDestroy.
         */
        private void startDownload() {
                String objectId = cloudFile.getObjectId();
                if (StringUtils3.isEmpty(objectId)) {
                        objectId = cloudFile.getResid();
                }
                // localFile is null when prepareLocalFile rejected the path or found a blank name,
                // so no download is queued.
                if (localFile == null) {
                        ToastUtil.showToast(this, "下载文件出错了!!!");
                        return;
                }
                downloader.addTask(objectId, cloudFile.getDownUrl(), localFile.getPath(), downloadListener);
                downloader.start();
        }

        /**
         * Records the local path in cloudFile and opens the file. Audio goes through
         * CloudDiskOpener, subject to the overlay permission, and other files go to
         * CloudDiskIconUtil with their extension.
         */
        private void setLocalPath(String localPath) {
                String cFileName = cloudFile.getName();
                localFile = new File(localPath);
                // The extension is the text after the last dot of the cloud name. "report.pdf"
                // gives "pdf". "README" has no dot, so the whole name is used. Only a name ending
                // in a dot, such as "file.", gives "", and then the local file name is used
                // instead.
                String extension = cFileName.substring(cFileName.lastIndexOf(".") + 1, cFileName.length());
                if (StringUtils3.isEmpty(extension)) {
                        String name = localFile.getName();
                        extension = name.substring(name.lastIndexOf(".") + 1);
                }
                cloudFile.setLocal_path(localPath);
                if (CloudDiskHelper.isAudio(cloudFile)) {
                        if (OverlayPermissionUtil.canDrawOverlays(CloudDetailsActivity.this)) {
                                openSharePicker();
                        } else {
                                MessageBox.show(CloudDetailsActivity.this, R.string.public_permission_tip_allow_system_alert_window);
                                AudioPlayerHelper.getInstance().prepare(CloudDetailsActivity.this, 3);
                                OverlayPermissionUtil.requestPermission(CloudDetailsActivity.this, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        }
                } else {
                        CloudDiskIconUtil.openFile(this, localFile.getAbsolutePath(), extension);
                }
        }

        /**
         * Parser for LOADER_IMAGE. Any non-empty raw response is read as a CloudObject with status
         * 1, and an empty one gets status 0.
         */
        private void handleLoadParentResult(Result result) {
                String rawData = result.getRawData();
                if (StringUtils3.isEmpty(rawData)) {
                        result.setStatus(0);
                } else {
                        result.setStatus(1);
                        result.setData(JsonHelper.getInstance().fromJson(rawData, CloudObject.class));
                }
        }

        /**
         * The reply must have result true for status 1. The "data" object, when present, becomes a
         * CloudVideoObject. Unparsable JSON is only printed and the status is not set.
         */
        private void parseVideoObject(Result result) {
                String rawData = result.getRawData();
                try {
                        JSONObject jsonObj = new JSONObject(rawData);
                        if (jsonObj.optBoolean("result")) {
                                result.setStatus(1);
                                JSONObject data = jsonObj.optJSONObject("data");
                                if (data != null) {
                                        result.setData(JsonHelper.getInstance().fromJson(data.toString(), CloudVideoObject.class));
                                }
                        } else {
                                result.setStatus(0);
                        }
                } catch (JSONException e) {
                        e.printStackTrace();
                }
        }

        /**
         * Status follows whether JsonHelper produced a CloudObject from the raw reply.
         */
        private void parseObject(Result result) {
                String rawData = result.getRawData();
                CloudObject object = JsonHelper.getInstance().fromJson(rawData, CloudObject.class);
                if (object != null) {
                        result.setStatus(1);
                        result.setData(object);
                } else {
                        result.setStatus(0);
                }
        }

        /**
         * Reads "_token" when result is true. An empty reply or bad JSON returns without setting
         * the status, so handleToken treats it as a failure unless the status was already 1.
         */
        private void parseToken(Result result) {
                String rawData = result.getRawData();
                if (StringUtils3.isEmpty(rawData)) {
                        return;
                }
                try {
                        JSONObject jsonObject = new JSONObject(rawData);
                        boolean resultInfo = jsonObject.optBoolean("result");
                        if (resultInfo) {
                                String token = jsonObject.optString("_token");
                                result.setStatus(1);
                                result.setData(token);
                        } else {
                                result.setStatus(0);
                        }
                } catch (JSONException e) {
                        e.printStackTrace();
                }
        }

        /**
         * Status follows the reply's result flag. On failure an empty "msg" is replaced by a
         * default save-failure text, so showSaveResult always has something to show.
         */
        private void parseMessage(Result result) {
                String rawData = result.getRawData();
                if (StringUtils3.isEmpty(rawData)) {
                        return;
                }
                try {
                        JSONObject jsonObject = new JSONObject(rawData);
                        boolean resultInfo = jsonObject.optBoolean("result");
                        String msg = jsonObject.optString("msg");
                        if (resultInfo) {
                                result.setStatus(1);
                                result.setMessage(msg);
                        } else {
                                result.setStatus(0);
                                result.setMessage(StringUtils3.isEmpty(msg) ? "保存文件失败" : msg);
                        }
                } catch (JSONException e) {
                        e.printStackTrace();
                }
        }

        /**
         * A successful reply's "url" goes into a new CloudDiskFile1 that carries only that
         * address. On failure an empty "msg" falls back to a default error text.
         */
        private void parseDownUrl(Result result) {
                String rawData = result.getRawData();
                if (StringUtils3.isEmpty(rawData)) {
                        return;
                }
                try {
                        JSONObject jsonObject = new JSONObject(rawData);
                        boolean resultInfo = jsonObject.optBoolean("result");
                        if (resultInfo) {
                                result.setStatus(1);
                                String downUrl = jsonObject.optString("url");
                                CloudDiskFile1 diskFile = new CloudDiskFile1();
                                diskFile.setDownUrl(downUrl);
                                result.setData(diskFile);
                        } else {
                                result.setStatus(0);
                                String msg = jsonObject.optString("msg");
                                result.setMessage(StringUtils3.isEmpty(msg) ? "获取文件下载地址出错" : msg);
                        }
                } catch (JSONException e) {
                        e.printStackTrace();
                }
        }

        /**
         * Loading step for LOADER_PARENT. It makes its own two requests and sets the result from
         * them.
         */
        private class ParentPathLoadingListener implements DataLoader.OnLoadingListener {

                @Override
                public void onLoadingInBackground(DataLoader loader, Result result) {
                        try {
                                // First a user token is fetched, for the file owner's puid when
                                // present and otherwise for the account's puid. The raw reply is
                                // used as the token in the by-path request for the URL-encoded
                                // parent path. That second reply is parsed as a CloudObject.
                                String url = Http.get(ApiUrls.getFileByPathUrl(Http.get(!StringUtils3.isEmpty(cloudFile.getPuid())
                                                ? ApiUrls.getUserTokenUrl(cloudFile.getPuid()) :
                                                ApiUrls.getUserTokenUrl(AccountManager.getInstance().getAccount().getPuid())),
                                        URLEncoder.encode(cloudFile.getParentPath(), "utf-8")));
                                if (!StringUtils3.isEmpty(url)) {
                                        CloudObject object = JsonHelper.getInstance().fromJson(url, CloudObject.class);
                                        if (object != null) {
                                                result.setStatus(1);
                                                result.setData(object);
                                        } else {
                                                result.setStatus(0);
                                        }
                                }
                        } catch (Exception e) {
                                e.printStackTrace();
                        }
                }
        }

        /**
         * Converts each loader's raw response into status, data and message on the Result, picking
         * the parser by loader id. The handlers in LoaderCallback read what these parsers set.
         */
        private class LoadCompleteListener implements DataLoader.OnCompleteListener {

                @Override
                public void onCompleteInBackground(Context context, int loader, Result result) {
                        switch (loader) {
                                case LOADER_TOKEN:
                                        parseToken(result);
                                        break;
                                case LOADER_DETAIL:
                                        parseDownUrl(result);
                                        break;
                                case LOADER_SAVE:
                                        parseMessage(result);
                                        break;
                                case LOADER_PARENT:
                                        parseObject(result);
                                        break;
                                case LOADER_PLAY:
                                        parseVideoObject(result);
                                        break;
                                case LOADER_IMAGE:
                                        handleLoadParentResult(result);
                                        break;
                        }
                }

        }

        /**
         * Creates each DataLoader, attaching its listener, and routes finished results to the
         * handler for their id.
         */
        private class LoaderCallback implements LoaderManager.LoaderCallbacks {
                /**
                 * Form body for LOADER_SAVE; null for every other loader.
                 */
                private MultipartEntity entity;

                public LoaderCallback(MultipartEntity entity) {
                        this.entity = entity;
                }

                @Override
                public Loader onCreateLoader(int id, Bundle args) {
                        DataLoader loader = null;
                        switch (id) {
                                case LOADER_TOKEN:
                                case LOADER_DETAIL:
                                case LOADER_SAVE:
                                case LOADER_PLAY:
                                case LOADER_IMAGE:
                                        loader = new DataLoader(CloudDetailsActivity.this, args, entity);
                                        loader.setOnCompleteListener(new LoadCompleteListener());
                                        break;
                                case LOADER_PARENT:
                                        loader = new DataLoader(CloudDetailsActivity.this, args, entity);
                                        loader.setOnLoadingListener(new ParentPathLoadingListener());
                                        break;
                        }
                        return loader;
                }

                @Override
                public void onLoadFinished(Loader loader, Object data) {
                        Result result = (Result) data;
                        handleLoadResult(loader, result);
                }

                @Override
                public void onLoaderReset(Loader loader) {

                }

                /**
                 * Destroys the finished loader and hides the loading view before dispatching. A
                 * later initLoader with the same id then builds a new loader with fresh arguments
                 * instead of returning this result again.
                 */
                public void handleLoadResult(Loader<Result> loader, Result result) {
                        getLoaderManager().destroyLoader(loader.getId());
                        loadingView.setVisibility(View.GONE);
                        switch (loader.getId()) {
                                case LOADER_TOKEN:
                                        handleToken(result);
                                        break;
                                case LOADER_SAVE:
                                        showSaveResult(result);
                                        break;
                                case LOADER_DETAIL:
                                        handleDownUrl(result);
                                        break;
                                case LOADER_PLAY:
                                        playVideo(result);
                                        break;
                                case LOADER_PARENT:
                                        handleFileDetail(result);
                                        break;
                                case LOADER_IMAGE:
                                        showImage(result);
                                        break;
                        }
                }
        }

        /**
         * The left action behaves like back, which also cancels the download. The right action
         * forwards the file.
         */
        private CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
                @Override
                public void onActionClick(View v) {
                        if (v == toolbar.getLeftAction()) {
                                onBackPressed();
                        } else if (v == toolbar.getRightAction()) {//分享
                                forwardFile();
                        }
                }
        };

        /**
         * One listener serves the five clickable views and dispatches on the view id.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        int id = v.getId();
                        if (id == R.id.tv_report) {
                                openReport();
                        } else if (id == R.id.tv_down) {
                                onDownloadClick();
                        } else if (id == R.id.tv_save) {
                                saveToCloud();
                        } else if (id == R.id.tv_on_class) {
                                onClassClick();
                        } else if (id == R.id.ll_copy_right) {
                                openCopyRight();
                        }
                }
        };

        /**
         * True from a class request until its onResult or onFailure; onClassClick ignores taps
         * while it is set.
         */
        private boolean classRequesting = false;

        /**
         * Reacts to FileDownloader events for this file. Most callbacks act only when the reported
         * key equals cloudFile's objectId.
         */
        class DownloadProgressListener implements DownloadListener2 {

                @Override
                public void onCancel(String path) {

                }

                @Override
                public void onStart(String path) {
                        if (path.equals(cloudFile.getObjectId())) {
                                //网络状态判断
                                if (Http.isMobileConnected(CloudDetailsActivity.this) || Http.isWifiConnected(CloudDetailsActivity.this)) {
                                        progressText.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.VISIBLE);
                                        downButton.setVisibility(View.GONE);
                                } else if (Http.isWifiConnected(CloudDetailsActivity.this)
                                        && Http.isMobileConnected(CloudDetailsActivity.this)) {

                                } else if (!Http.isWifiConnected(CloudDetailsActivity.this)) {
                                        progressText.setText("");
                                        ToastUtil.showToast(CloudDetailsActivity.this, "WiFi连接失败");
                                } else if (!Http.isMobileConnected(CloudDetailsActivity.this)) {
                                        progressText.setText("");
                                        ToastUtil.showToast(CloudDetailsActivity.this, "移动数据无法连接");
                                } else {
                                        progressText.setText("");
                                        ToastUtil.showToast(CloudDetailsActivity.this, "网络连接异常");
                                }
                        }
                }

                @Override
                public void onPrepare(String path) {
                        if (path.equals(cloudFile.getObjectId())) {
                                File file = new File(StoragePaths.rootPath + "/cloud/" + cloudFile.getObjectId() + "/");
                                if (!file.exists()) {
                                        file.mkdirs();
                                }
                                if (localFile.exists()) {
                                        localFile.delete();
                                }
                        }
                }

                @Override
                public void onProgress(String path, long loaded, long fileSize, long speed) {
                        if (loaded <= fileSize) {
                                long percent = loaded * 100 / fileSize;
                                String progressInfo = percent + "%";
                                progressText.setText(progressInfo);
                                progressBar.setProgress((int) percent);
                        }
                }

                @Override
                public void onComplete(String path) {
                        if (path.equals(cloudFile.getObjectId())) {
                                progressBar.setVisibility(View.GONE);
                                progressText.setVisibility(View.GONE);
                                downButton.setVisibility(View.VISIBLE);
                                downButton.setText(getString(R.string.open_right_now));
                                setLocalPath(localFile.getAbsolutePath());
                        }
                }

                @Override
                public void onError(String path, Throwable throwable) {
                        if (path.equals(cloudFile.getObjectId())) {
                                progressBar.setVisibility(View.GONE);
                                progressText.setVisibility(View.GONE);
                                downButton.setVisibility(View.VISIBLE);
                                ToastUtil.showToast(CloudDetailsActivity.this, "下载失败");
                        }
                }

                @Override
                public void onRelease() {

                }

                @Override
                public boolean onConfirm(String path, Context context, long total, long length) {
                        return false;
                }
        }
}
