/*
 * Shows a swipeable set of images, given either as plain URLs or as TopicImage items, with one
 * ImagePreviewFragment per page, and lets the user ask a server to zoom, rotate or move the
 * current image. onCreate reads the launch Bundle, binds views, collects the http URLs, builds the
 * fragments and sets up the pager, in that order, because later steps read the views and viewMode
 * set by earlier ones. Each server request runs through a LoaderManager loader with its own ID,
 * and ResultLoaderCallbacks routes the Result back by that ID. When the dispatcher's view mode is
 * 1, viewed images are reported as pages are shown. Every destroy also posts a report with no URLs
 * from a background thread.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.ChatModes;
import com.elnoren.mobile.fanya.ClassTaskDispatcher;
import com.elnoren.mobile.fanya.RockerController;
import com.elnoren.mobile.fanya.view.RockerView;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.library.util.CollectionStringUtils;
import com.fanzhou.common.PreviewConfig;
import com.fanzhou.loader.DataLoader;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.util.Http;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.google.gson.JsonArray;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Topic image viewer
 */
public class TopicImageViewerActivity extends BaseActivity {
    protected ImageViewPager viewPager;

    /**
     * Page source lists filled from the launch Bundle; createPageFragments, getCurrentImageUrl and
     * onPageSelected use imageUrls when it is non-empty and otherwise imageItems, so a page
     * position indexes whichever list was chosen.
     */
    private ArrayList<String> imageUrls;
    private ArrayList<TopicImage> imageItems;
    /**
     * One prebuilt fragment per image, in page order; the pager adapter hands these out by
     * position rather than creating new ones.
     */
    protected List<ImagePreviewFragment> pageFragments = new ArrayList<>();

    private RockerView rockerView;
    private ImageView rotateButton;
    private ImageView zoomSmallButton;
    private ImageView zoomBigButton;

    private View bottomBar;
    private ImageView closeButton;

    private boolean canCheckOriImg;
    private int sourceType;

    /**
     * Separate loader IDs keep zoom, rotate, move and report requests apart: each request destroys
     * and restarts only its own loader, and deliverResult dispatches on the ID.
     */
    private static final int LOADER_ID_ZOOM = 35200;
    private static final int LOADER_ID_ROTATE = 35201;
    private static final int LOADER_ID_MOVE = 35202;

    private static final int LOADER_ID_REPORT = 35193;

    /**
     * Transition animations used by every launch helper except startWithItemsNoAnim, which passes
     * 0, 0.
     */
    private static int enterAnim = R.anim.fade_in;
    private static int exitAnim = R.anim.fade_out;

    protected int startIndex;  // image index to view

    /**
     * Values sent as zoomType; they also pick which zoom button is disabled while a request is
     * pending.
     */
    private static final int ZOOM_OUT = 0;
    private static final int ZOOM_IN = 1;

    /**
     * Values sent as moveType for the four rocker directions; NONE (-1) is sent for the centre
     * position.
     */
    private static final int TYPE_UP = 1;
    private static final int TYPE_DOWN = 2;
    private static final int TYPE_LEFT = 3;
    private static final int TYPE_RIGHT = 4;

    private static final int NONE = -1;

    private int viewMode = -1; // 查看模式
    /**
     * Counter embedded as optNo in each view report and incremented after each report loader is
     * started, so the first report carries 0.
     */
    private int optNo = 0;
    /**
     * Entries of the chosen source list that start with "http", rebuilt by loadImageUrls; only
     * these URLs are ever reported as viewed.
     */
    private ArrayList<String> httpImageUrls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        // readIntentArgs has already shown a toast and called onBackPressed on failure; returning
        // here keeps the rest of setup from running with no images.
        if (!readIntentArgs()) {
            finish();
            return;
        }

        // Order matters: loadImageUrls uses bottomBar and closeButton bound here, and
        // createPageFragments reads the viewMode that loadImageUrls sets.
        bindViews();
        loadImageUrls(TYPE_UP, 1);

        createPageFragments();
        initViewPager();
    }

    /**
     * 加载图片列表数据，和把url以“http”开头的图片列表分离处理
     */
    private void loadImageUrls(int actionType, int opt) {
        // Cleared first so repeated calls rebuild the list rather than appending duplicates.
        httpImageUrls.clear();

        // A non-null imageUrls is used even when empty, in which case imageItems is not consulted
        // and the http list stays empty; with both lists null the method returns before viewMode
        // is read.
        if (imageUrls == null) {
            if (imageItems != null) {
                if (!imageItems.isEmpty()) {
                    for (TopicImage item : imageItems) {
                        if (!StringUtils3.isEmpty(item.getImgUrl()) && (item.getImgUrl().startsWith("http") || item.getImgUrl().startsWith("https"))) {
                            httpImageUrls.add(item.getImgUrl());
                        }
                    }
                }
            } else {
                return;
            }
        } else {
            if (!imageUrls.isEmpty()) {
                for (String url : imageUrls) {
                    if (!StringUtils3.isEmpty(url) && (url.startsWith("http") || url.startsWith("https"))) {
                        httpImageUrls.add(url);
                    }
                }
            }
        }

        // In mode 1 the bottom bar and its close button are shown only if at least one http URL
        // was found; otherwise the bar keeps its layout visibility.
        viewMode = ClassTaskDispatcher.getInstance().getViewMode();
        if (viewMode != -1 && viewMode == 1) {
            if (!httpImageUrls.isEmpty()) {
                bottomBar.setVisibility(View.VISIBLE);
                closeButton.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * Starts a report upload only in view mode 1 and only for a non-empty list. The previous
     * report loader is destroyed first because initLoader would otherwise reuse the existing
     * loader for that ID and never send the new body. An exception while building the request is
     * printed and swallowed, and optNo is then left unchanged.
     */
    private void reportViewedImage(int actionType, int opt, List<String> urls, int showIndex) {
        if (urls.isEmpty()) {
            return;
        }

        if (viewMode != -1 && viewMode == 1) {
            getLoaderManager().destroyLoader(LOADER_ID_REPORT);
            try {
                MultipartEntity reqEntity = new MultipartEntity();
                StringBody jsonData = new StringBody(buildJsonData(actionType, opt, urls, showIndex), Charset.forName("UTF-8"));
                reqEntity.addPart("jsonData", jsonData);
                Bundle args = new Bundle();
                args.putString("apiUrl", ApiUrls.getReportUrl());

                getLoaderManager().initLoader(LOADER_ID_REPORT, args, new ResultLoaderCallbacks(reqEntity));
                optNo += 1;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the report body; type and opt are always present, urls and imgPreviewInfo only for a
     * non-empty list. Example: urls [u], showIndex 2 and optNo 0 give
     * {"type":1,"opt":1,"urls":["u"],"imgPreviewInfo":{"showIndex":2,"optNo":0}}, while an empty
     * list gives {"type":1,"opt":0} as sent by reportOpenEvent. On a JSONException whatever was
     * put so far is returned.
     */
    private String buildJsonData(int actionType, int opt, List<String> urls, int showIndex) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("type", actionType);
            jsonData.put("opt", opt);
            JSONArray urlArr = new JSONArray();
            if (!urls.isEmpty()) {
                for (String url : urls) {
                    urlArr.put(url);
                }
                jsonData.put("urls", urlArr);

                JSONObject imagePreviewInfo = new JSONObject();
                imagePreviewInfo.put("showIndex", showIndex);  // 查看某个图片
                imagePreviewInfo.put("optNo", optNo);
                jsonData.put("imgPreviewInfo", imagePreviewInfo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonData.toString();
    }

    /**
     * Attaches the adapter and the page listener before moving to startIndex, which is reset to 0
     * when it falls outside the page range; for example offset 5 with 3 pages opens page 0.
     */
    private void initViewPager() {
        pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // In mode 1 the selected page's URL is looked up by pager position in the
                // source list and, if it is an http URL, reported. The page fragment is then told
                // to load.
                if (viewMode == 1) {
                    List<String> urls = new ArrayList<>();
                    String pageUrl = null;
                    if (imageUrls != null && !imageUrls.isEmpty()) {
                        if (position >= 0 && position < imageUrls.size()) {
                            pageUrl = imageUrls.get(position);
                        }
                    } else if (imageItems != null && position >= 0 && position < imageItems.size()) {
                        pageUrl = imageItems.get(position).getImgUrl();
                    }
                    if (httpImageUrls != null && !httpImageUrls.isEmpty()) {
                        if (pageUrl != null && httpImageUrls.contains(pageUrl)) {
                            urls.add(pageUrl);
                            reportViewedImage(1, 1, urls, position);

                            ImagePreviewFragment fragment;
                            if (position >= 0 && position < pageFragments.size()) {
                                fragment = pageFragments.get(position);
                                if (fragment != null) {
                                    fragment.load();
                                }
                            }
                        }
                    }
                }
                // Zoom state is per page: resetting the counter hides the rocker on every page
                // change, since updateRockerVisibility hides it at 0.
                moveCount = 0;
                updateRockerVisibility();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        if (startIndex < 0 || startIndex >= pageFragments.size()) {
            startIndex = 0;
        }
        viewPager.setCurrentItem(startIndex);

        // Setting the pager to page 0, which it already shows, does not fire onPageSelected, so
        // the first-page report is made here. This call sends the whole http list with showIndex
        // 0, whereas the listener sends only the selected page's URL.
        if (startIndex == 0) {  // 第一个图片是默认显示的
            reportViewedImage(1, 1, httpImageUrls, startIndex);
        }
    }

    /**
     * Reads the Bundle stored under "args" by the static launch helpers. Returns false, after a
     * toast and onBackPressed, when that Bundle is missing or when both the URL list and the item
     * list are null or empty. offset defaults to 0 and is range-checked later in initViewPager.
     */
    protected boolean readIntentArgs() {
        Bundle args = getIntent().getBundleExtra("args");
        if (args == null) {
            ToastUtil.showToast(this, "没有图片可以显示");
            onBackPressed();
            return false;
        }

        startIndex = args.getInt("offset");
        canCheckOriImg = args.getBoolean("canCheckOriImg", false);
        imageUrls = args.getStringArrayList("imageUrlList");
        imageItems = args.getParcelableArrayList("imageItemList");
        sourceType = args.getInt (ChatModes.SOURCE_TYPE_KEY);

        if (imageUrls == null || imageUrls.isEmpty()) {
            if (imageItems == null || imageItems.isEmpty()) {
                ToastUtil.showToast(this, "没有图片可以显示");
                onBackPressed();
                return false;
            }
        }
        return true;
    }

    protected int getLayoutId() {
        return R.layout.activity_topic_image_viewer;
    }

    /**
     * Rotate and zoom buttons share clickListener, which tells them apart by identity.
     */
    protected void bindViews() {
        viewPager = (ImageViewPager) findViewById(R.id.vpImage);

        rotateButton = (ImageView) findViewById(R.id.ivRotate);
        zoomSmallButton = (ImageView) findViewById(R.id.ivZoomSmall);
        zoomBigButton = (ImageView) findViewById(R.id.ivZoomBig);

        bottomBar = findViewById(R.id.rlBottomBar);
        closeButton = (ImageView) findViewById(R.id.ivClose);

        rockerView = (RockerView) findViewById(R.id.rocker_view);
        rockerView.setDirectionMode(RockerView.DirectionMode.DIRECTION_8, rockerListener);

        rotateButton.setOnClickListener(clickListener);
        zoomSmallButton.setOnClickListener(clickListener);
        zoomBigButton.setOnClickListener(clickListener);
    }

    /**
     * Each rocker direction first clears the shared RockerController. For up, down, left and right
     * it stops the controller and registers a callback that sends the matching TYPE_* move once
     * the controller reports finished; the callback ignores the direction it receives. The centre
     * position sends a NONE move at once, and any other direction value only clears the
     * controller.
     */
    RockerView.RockerListener rockerListener = new RockerView.RockerListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onDirection(RockerView.Direction direction) {
            RockerController.getInstance().clear();
            if (direction == RockerView.Direction.DIRECTION_UP) {
                RockerController.getInstance().stop();
                RockerController.getInstance().setCallback(new RockerController.RockerCallback() {
                    @Override
                    public void onFinished(int direction) {
                        requestMove(TYPE_UP);
                    }
                });
            } else if (direction == RockerView.Direction.DIRECTION_DOWN) {
                RockerController.getInstance().stop();
                RockerController.getInstance().setCallback(new RockerController.RockerCallback() {
                    @Override
                    public void onFinished(int direction) {
                        requestMove(TYPE_DOWN);
                    }
                });
            } else if (direction == RockerView.Direction.DIRECTION_LEFT) {
                RockerController.getInstance().stop();
                RockerController.getInstance().setCallback(new RockerController.RockerCallback() {
                    @Override
                    public void onFinished(int direction) {
                        requestMove(TYPE_LEFT);
                    }
                });
            } else if (direction == RockerView.Direction.DIRECTION_RIGHT) {
                RockerController.getInstance().stop();
                RockerController.getInstance().setCallback(new RockerController.RockerCallback() {
                    @Override
                    public void onFinished(int direction) {
                        requestMove(TYPE_RIGHT);
                    }
                });
            } else if (direction == RockerView.Direction.DIRECTION_CENTER) {
                requestMove(NONE);
            }
        }

        @Override
        public void onStop() {

        }
    };

    /**
     * Builds one fragment per image from the chosen source list, each with its position as offset
     * and the list size as totalCount. In view mode 1 the original-image option is forced off
     * whatever the caller asked for, which relies on loadImageUrls having set viewMode first.
     */
    protected void createPageFragments() {
        boolean checkOriImg = canCheckOriImg;
        if (viewMode != -1 && viewMode == 1) {
            checkOriImg = false;
        }
        if (imageUrls != null && !imageUrls.isEmpty()) {
            for (int i = 0; i < imageUrls.size(); i++) {
                // Plain URLs are wrapped in a fresh TopicImage whose PreviewConfig has edit and
                // showOpt both 1; item pages pass their TopicImage unchanged.
                TopicImage image = new TopicImage();
                PreviewConfig config = new PreviewConfig();
                config.setEdit(1);
                config.setShowOpt(1);
                image.setConfig(config);
                image.setImgUrl(imageUrls.get(i));

                Bundle args = new Bundle();
                args.putParcelable("imageItem", image);
                args.putInt("offset", i);
                args.putInt("totalCount", imageUrls.size());
                args.putBoolean("canCheckOriImg", checkOriImg);
                args.putBoolean("canClickClose", true);
                args.putInt(ChatModes.SOURCE_TYPE_KEY, sourceType);
                ImagePreviewFragment fragment = ImagePreviewFragment.newInstance(args);
                pageFragments.add(fragment);
            }
        } else if (imageItems != null && !imageItems.isEmpty()) {
            for (int i = 0; i < imageItems.size(); i++) {
                TopicImage image = imageItems.get(i);
                Bundle args = new Bundle();
                args.putParcelable("imageItem", image);
                args.putInt("offset", i);
                args.putInt("totalCount", imageItems.size());
                args.putBoolean("canCheckOriImg", checkOriImg);
                args.putBoolean("canClickClose", true);
                args.putInt(ChatModes.SOURCE_TYPE_KEY, sourceType);
                ImagePreviewFragment fragment = ImagePreviewFragment.newInstance(args);
                pageFragments.add(fragment);
            }
        }
    }

    /**
     * The launch helpers differ only in the keys they put in the "args" Bundle and in how they
     * start the activity. Here a null or empty list yields an empty URL list, which readIntentArgs
     * rejects. The context must be an Activity because it is cast for the transition.
     */
    public static void startWithUrls(Context context, List<String> urls, int offset) {
        ArrayList<String> imageUrls = new ArrayList<>();
        if (CollectionStringUtils.hasItems(urls)) {
            imageUrls.addAll(urls);
        }
        Bundle args = new Bundle();
        args.putStringArrayList("imageUrlList", imageUrls);
        args.putInt("offset", offset);

        Intent intent = new Intent(context, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
    }

    public static void startWithUrlsAndCheck(Context context, List<String> urls, int offset, boolean canCheckOriImg) {
        ArrayList<String> imageUrls = new ArrayList<>();
        if (CollectionStringUtils.hasItems(urls)) {
            imageUrls.addAll(urls);
        }
        Bundle args = new Bundle();
        args.putStringArrayList("imageUrlList", imageUrls);
        args.putInt("offset", offset);
        args.putBoolean("canCheckOriImg", canCheckOriImg);

        Intent intent = new Intent(context, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * The items are copied into an ArrayList for the Bundle, so imageItems must not be null.
     */
    public static void startWithItems(Context context, List<TopicImage> imageItems, int offset, boolean canCheckOriImg) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("imageItemList", new ArrayList<>(imageItems));
        args.putInt("offset", offset);
        args.putBoolean("canCheckOriImg", canCheckOriImg);

        Intent intent = new Intent(context, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
    }

    public static void startWithItemsNoAnim(Context context, List<TopicImage> imageItems, int offset, boolean canCheckOriImg) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("imageItemList", new ArrayList<>(imageItems));
        args.putInt("offset", offset);
        args.putBoolean("canCheckOriImg", canCheckOriImg);

        Intent intent = new Intent(context, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }
    /**
     * Also passes viewType under ChatModes.SOURCE_TYPE_KEY, which createPageFragments forwards to
     * every page; the other helpers leave it unset, so it reads as 0.
     */
    public static void startWithItemsAndType(Context context, List<TopicImage> imageItems, int offset, boolean canCheckOriImg,int viewType) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("imageItemList", new ArrayList<>(imageItems));
        args.putInt("offset", offset);
        args.putBoolean("canCheckOriImg", canCheckOriImg);
        args.putInt(ChatModes.SOURCE_TYPE_KEY , viewType);
        Intent intent = new Intent(context, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Started for a result, so the caller receives requestCode back in onActivityResult.
     */
    public static void startForResult(Activity activity, List<TopicImage> imageItems, int offset, boolean canCheckOriImg, int requestCode) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("imageItemList", new ArrayList<>(imageItems));
        args.putInt("offset", offset);
        args.putBoolean("canCheckOriImg", canCheckOriImg);

        Intent intent = new Intent(activity, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Calls startActivityForResult on the fragment so the result returns to that fragment, and
     * uses its host activity for the transition.
     */
    public static void startFromFragment(Fragment fragment, List<TopicImage> imageItems, int offset, boolean canCheckOriImg, int requestCode) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("imageItemList", new ArrayList<>(imageItems));
        args.putInt("offset", offset);
        args.putBoolean("canCheckOriImg", canCheckOriImg);

        Intent intent = new Intent(fragment.getContext(), TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        fragment.startActivityForResult(intent, requestCode);
        fragment.getActivity().overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Wraps the single image as a one-item list opened at page 0.
     */
    public static void startSingleImage(Activity activity, TopicImage image, boolean canCheckOriImg, int requestCode) {
        Bundle args = new Bundle();
        List<TopicImage> images = new ArrayList<>();
        images.add(image);
        args.putParcelableArrayList("imageItemList", new ArrayList<>(images));
        args.putInt("offset", 0);
        args.putBoolean("canCheckOriImg", canCheckOriImg);

        Intent intent = new Intent(activity, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    protected FragmentStatePagerAdapter pagerAdapter;

    /**
     * Serves the prebuilt fragments in pageFragments instead of creating them, so getCount and
     * getItem always agree with that list.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return pageFragments.get(position);
        }

        @Override
        public int getCount() {
            return pageFragments.size();
        }

        /**
         * POSITION_NONE makes the pager drop and rebuild every page whenever notifyDataSetChanged
         * is called.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    @Override
    protected void onDestroy() {
        // Runs on each destroy whatever the view mode; the post goes through a plain thread rather
        // than the LoaderManager, which belongs to the activity being destroyed.
        new Thread(new ReportTask()).start();
        super.onDestroy();
    }

    private class ReportTask implements Runnable {
        @Override
        public void run() {
            reportOpenEvent();
        }
    }

    /**
     * Sends type 1, opt 0 and no URLs; any exception is printed and ignored, with no retry.
     */
    private void reportOpenEvent() {
        try {
            MultipartEntity reqEntity = new MultipartEntity();
            StringBody jsonData = new StringBody(buildJsonData(1, 0, new ArrayList<String>(), 0), Charset.forName("UTF-8"));
            reqEntity.addPart("jsonData", jsonData);

            Http.post(ApiUrls.getReportUrl(), reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The close button only reaches this listener when loadImageUrls attached it in view mode 1.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == rotateButton) {
                requestRotate();
            } else if (view == zoomSmallButton) {
                requestZoom(ZOOM_OUT);
            } else if (view == zoomBigButton) {
                requestZoom(ZOOM_IN);
            } else if (view == closeButton) {
                finish();
            }
        }
    };

    /**
     * Looks up the pager's current position in the chosen source list and returns an empty string
     * when both lists are null or empty; callers skip their request on a blank result. Pages were
     * built one per entry, so the position indexes that list directly.
     */
    private String getCurrentImageUrl() {
        int offset = viewPager.getCurrentItem();
        String imageUrl = "";
        if (imageUrls != null && !imageUrls.isEmpty()) {
            imageUrl = imageUrls.get(offset);
        } else {
            if (imageItems != null && !imageItems.isEmpty()) {
                imageUrl = imageItems.get(offset).getImgUrl();
            }
        }
        return imageUrl;
    }

    /**
     * Sends the current image URL and zoomType to the zoom API. The button for that direction is
     * disabled after the loader starts and enabled again in handleZoomResult, whatever the status.
     */
    private void requestZoom(int zoomType) {
        String imageUrl = getCurrentImageUrl();
        if (StringUtils3.isBlank(imageUrl)) {
            return;
        }

        getLoaderManager().destroyLoader(LOADER_ID_ZOOM);
        try {
            MultipartEntity reqEntity = new MultipartEntity();
            StringBody body = new StringBody(imageUrl, Charset.forName("UTF-8"));
            reqEntity.addPart("imgUrl", body);

            StringBody typeBody = new StringBody(zoomType + "", Charset.forName("UTF-8"));
            reqEntity.addPart("zoomType", typeBody);

            Bundle args = new Bundle();
            args.putString("apiUrl", ApiUrls.getZoomUrl());
            getLoaderManager().initLoader(LOADER_ID_ZOOM, args, new ResultLoaderCallbacks(reqEntity, zoomType));
            setZoomButtonEnabled(zoomType, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success the counter tracks net zoom-in steps: two zoom-ins and one zoom-out leave
     * moveCount at 1 and the rocker shown, and a further zoom-out brings it to 0 and hides it. On
     * failure the server message is shown and the count is unchanged.
     */
    private void handleZoomResult(Result result, int zoomType) {
        setZoomButtonEnabled(zoomType, true);
        if (result.getStatus() == 1) {
            if (zoomType == ZOOM_OUT) {
                moveCount -= 1;
                updateRockerVisibility();
            } else if (zoomType == ZOOM_IN) {
                moveCount += 1;
                updateRockerVisibility();
            }
        } else {
            ToastUtil.showToast(this, result.getMessage());
        }
    }

    /**
     * Net successful zoom-ins minus zoom-outs on the current page; it can go negative, which
     * updateRockerVisibility treats like 0.
     */
    private int moveCount = 0;

    /**
     * Shows the rocker only while moveCount is positive; only GONE and VISIBLE are switched, so an
     * INVISIBLE rocker is left as it is.
     */
    private void updateRockerVisibility() {
        if (moveCount <= 0) {
            if (rockerView.getVisibility() == View.VISIBLE) {
                rockerView.setVisibility(View.GONE);
            }
        } else {
            if (rockerView.getVisibility() == View.GONE) {
                rockerView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setZoomButtonEnabled(int zoomType, boolean enabled) {
        if (zoomType == ZOOM_OUT) {
            zoomSmallButton.setEnabled(enabled);
        } else if (zoomType == ZOOM_IN) {
            zoomBigButton.setEnabled(enabled);
        }
    }

    /**
     * Like requestZoom but with only the URL in the body; rotateButton stays disabled until
     * handleRotateResult runs.
     */
    private void requestRotate() {
        final String imageUrl = getCurrentImageUrl();
        if (StringUtils3.isBlank(imageUrl)) {
            return;
        }

        getLoaderManager().destroyLoader(LOADER_ID_ROTATE);
        try {
            MultipartEntity reqEntity = new MultipartEntity();
            StringBody body = new StringBody(imageUrl, Charset.forName("UTF-8"));
            reqEntity.addPart("imgUrl", body);

            Bundle args = new Bundle();
            args.putString("apiUrl", ApiUrls.getRotateUrl());
            getLoaderManager().initLoader(LOADER_ID_ROTATE, args, new ResultLoaderCallbacks(reqEntity));
            rotateButton.setEnabled(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the URL, the move type and a fixed controlMoveType of 1. The move type reaches
     * handleMoveResult through the callbacks' zoomType field. No button is disabled, so a new move
     * replaces any pending one on LOADER_ID_MOVE.
     */
    private void requestMove(int moveType) {
        String imageUrl = getCurrentImageUrl();
        if (StringUtils3.isBlank(imageUrl)) {
            return;
        }

        getLoaderManager().destroyLoader(LOADER_ID_MOVE);
        try {
            MultipartEntity reqEntity = new MultipartEntity();
            reqEntity.addPart("imgUrl", new StringBody(imageUrl, Charset.forName("UTF-8")));
            reqEntity.addPart("moveType", new StringBody(moveType + "", Charset.forName("UTF-8")));
            reqEntity.addPart("controlMoveType", new StringBody("1", Charset.forName("UTF-8")));

            Bundle args = new Bundle();
            args.putString("apiUrl", ApiUrls.getMoveUrl());
            getLoaderManager().initLoader(LOADER_ID_MOVE, args, new ResultLoaderCallbacks(reqEntity, moveType));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The current page is rotated on screen only after the server reports status 1.
     */
    private void handleRotateResult(Result result) {
        rotateButton.setEnabled(true);
        if (result.getStatus() == 1) {
            rotateCurrentImage();
        } else {
            ToastUtil.showToast(this, result.getMessage());
        }
    }

    private void rotateCurrentImage() {
        int offset = viewPager.getCurrentItem();
        ImagePreviewFragment fragment;
        if (offset >= 0 && offset < pageFragments.size()) {
            fragment = pageFragments.get(offset);
            // A fragment that is finishing is skipped so rotate is not applied to a page being
            // torn down.
            if (fragment != null && !fragment.isFinishing()) {
                fragment.rotate();
            }
        }
    }

    /**
     * Success needs no local change; only a failure is shown, as a toast with the server message.
     */
    private void handleMoveResult(Result result, int moveType) {
        if (result.getStatus() != 1) {
            ToastUtil.showToast(this, result.getMessage());
        }
    }

    /**
     * One instance per request, holding the multipart body that its DataLoader sends. The optional
     * second constructor argument is stored as zoomType and carries either the zoom type or the
     * move type; rotate and report callbacks leave it 0.
     */
    private class ResultLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        private MultipartEntity entity;
        private int zoomType;

        public ResultLoaderCallbacks(MultipartEntity entity) {
            this.entity = entity;
        }

        public ResultLoaderCallbacks(MultipartEntity entity, int zoomType) {
            this.entity = entity;
            this.zoomType = zoomType;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(TopicImageViewerActivity.this, args, entity);
            loader.setOnCompleteListener(completeListener);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            deliverResult(loader, result);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }

        /**
         * The loader is destroyed before dispatch so the next request with this ID starts a fresh
         * loader instead of redelivering this result. Report results are discarded.
         */
        public void deliverResult(Loader<Result> loader, Result result) {
            getLoaderManager().destroyLoader(loader.getId());
            switch (loader.getId()) {
                case LOADER_ID_ZOOM:
                    handleZoomResult(result, zoomType);
                    break;
                case LOADER_ID_ROTATE:
                    handleRotateResult(result);
                    break;
                case LOADER_ID_MOVE:
                    handleMoveResult(result, zoomType);
                    break;
                case LOADER_ID_REPORT:
                    break;
            }
        }
    }

    /**
     * Runs in the loader's background step before delivery and passes zoom, rotate and move
     * results to DataParser.parseResultStatus; the handlers later read getStatus() and expect 1 on
     * success. Report results are not parsed.
     */
    private DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result rs) {
            switch (id) {
                case LOADER_ID_ZOOM:
                case LOADER_ID_ROTATE:
                case LOADER_ID_MOVE:
                    DataParser.parseResultStatus(getApplicationContext(), rs);
                    break;
            }
        }
    };
}
