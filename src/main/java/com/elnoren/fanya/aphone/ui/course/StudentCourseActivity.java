/*
 * Shows one course to a student as a tabbed screen with a collapsible header, loading its data in
 * two chained background requests before any tab exists. onCreate needs a Clazz extra that carries
 * its course. loadCourse then fetches the student's status text, and handleCourseLoaded stores it
 * and starts loadClazz, whose result replaces clazz and course, fills the header and builds the
 * tabs. Every loader is created through LoaderCallback: extra work runs in LoadingListener or
 * CompleteListener, and results are handled by dispatchResult on the main thread. The selected
 * tab, the header's scroll state and the loaded status together decide whether the search bar and
 * pull-to-refresh are shown.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.DateUtils;
import com.android.common.utils.LogUtils;
import com.elnoren.fanya.aphone.ClazzDataHelper;
import com.elnoren.fanya.aphone.ClazzStore;
import com.elnoren.fanya.aphone.view.tablayout.ScaleTransitionPagerTitleView;
import com.elnoren.fanya.common.ApiResultHelper;
import com.elnoren.fanya.common.api.DiscussApi;
import com.elnoren.fanya.common.api.DiscussApi.DiscussCallback;
import com.elnoren.fanya.common.api.FanyaApiUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseSetting;
import com.elnoren.fanya.common.model.CurrentCourse;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.fanya.common.model.StudentMission;
import com.elnoren.fanya.common.model.StudentMissionData;
import com.elnoren.fanya.common.model.StudentMissionGroup;
import com.elnoren.library.app.ActivityLauncher;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.CloudVideoObject;
import com.elnoren.mobile.group.branch.GroupBranchIntents;
import com.elnoren.mobile.recent.RecentManager;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.widget.ScrollableViewPager;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.simple.ExtendPlayerActivity;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.DataLoader;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.util.Http;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentCourseActivity extends BaseActivity {
    /**
     * Distinct loader ids keep each request separate in LoaderManager; onCreateLoader and
     * dispatchResult switch on them to choose the listener and the result handler.
     */
    private static final int LOADER_COURSE = 28672 + 112;
    private static final int LOADER_CLAZZ = 28672 + 113;
    private static final int LOADER_MISSION = 28672 + 114;
    private static final int LOADER_VIDEO = 28672 + 115;
    private static final int LOADER_SUBMIT = 28672 + 116;

    /**
     * appBarState holds one of these three values; offsetListener writes it and onPageSelected
     * reads it.
     */
    private static final int SCROLL_EXPANDED = 0;//AppBar完全展开
    private static final int SCROLL_COLLAPSED = 1;//AppBar完全折叠
    private static final int SCROLL_IDLE = 2;//AppBar在展开和折叠之间的空闲状态

    private static final int REQUEST_KNOWLEDGE_SEARCH = 28672 + 256;

    private Course course;
    private Clazz clazz;
    /**
     * Raw text from the course loader. It stays empty until handleCourseLoaded runs, and
     * refreshListener ignores pulls while it is empty. It is also passed to the mission and
     * knowledge fragments.
     */
    private String studentStatus = "";  // 记录用户是否是该班级学生
    /**
     * Index of the selected tab in pagerAdapter, set by onPageSelected and setupNavigator.
     */
    private int currentPage = 0;
    private int from;
    private String knowledgeId;
    /**
     * True when the status text is "noClazz" or "look". It limits the tabs to knowledge only and
     * skips loadUserStatus.
     */
    private boolean noClazz;
    private boolean unusedFlag;

    private TabPagerAdapter pagerAdapter;

    private AppBarLayout appBarLayout;
    private SmartRefreshLayout refreshLayout;
    private ImageView logoView;
    private Button btnLeft, btnRight;
    private TextView titleView;
    private TextView reviewView;
    private View loadingView;
    private View reloadView;
    private ImageView videoPlayButton;
    private MagicIndicator tabIndicator;
    private ScrollableViewPager viewPager;
    /**
     * Created while the activity is constructed on the main thread, so discussCallback's posts run
     * there.
     */
    private Handler handler = new Handler();
    private TextView openTimeView;
    private StiffSearchBar searchBar;
    private TextView qaView;
    private TextView deleteTipView;
    private View courseImageView;
    private int appBarState = SCROLL_EXPANDED;
    /**
     * Records whether the header is expanded, collapsed or in between, then sets the search bar
     * and pull-to-refresh for the current tab. Offsets run from 0 down to minus the total scroll
     * range: with a range of 300, offset -300 is collapsed and -120 is idle. updateCourseHeader
     * registers it only when the course cover is shown.
     */
    private AppBarLayout.OnOffsetChangedListener offsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
            if (offset == 0) {
                //完全展开了
                if (appBarState != SCROLL_EXPANDED) {
                    appBarState = SCROLL_EXPANDED;
                }
            } else {
                // getTotalScrollRange is the distance the header can collapse, so reaching it in
                // absolute value means fully collapsed.
                if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) {
                    //完全折叠了
                    if (appBarState != SCROLL_COLLAPSED) {
                        appBarState = SCROLL_COLLAPSED;
                    }
                } else {
                    //过度状态
                    if (appBarState != SCROLL_IDLE) {
                        appBarState = SCROLL_IDLE;
                    }
                }
            }

            // Tab indexes are looked up by title on every call, because the layout setupTabs chose
            // moves the knowledge tab. indexOfTitle gives -1 for a tab that was not added.
            if (currentPage == pagerAdapter.indexOfTitle(getString(R.string.student_course_knowledge))) {
                refreshLayout.setEnableRefresh(false);
                if (appBarState == SCROLL_COLLAPSED) {
                    searchBar.setVisibility(View.GONE);
                } else {
                    // Checking visibility first avoids setting an already visible bar again on
                    // every offset change.
                    if (searchBar.getVisibility() != View.VISIBLE) {
                        searchBar.setVisibility(View.VISIBLE);
                    }
                }
            } else if (currentPage == pagerAdapter.indexOfTitle(getString(R.string.student_course_mission))) {
                // Pulling is allowed only while the offset is 0, that is, with the header fully
                // expanded.
                refreshLayout.setEnableRefresh(offset == 0);
                searchBar.setVisibility(View.GONE);
            } else if (currentPage == pagerAdapter.indexOfTitle(getString(R.string.student_course_resource))) {
                if (appBarState == SCROLL_COLLAPSED) {
                    searchBar.setVisibility(View.GONE);
                } else {
                    if (searchBar.getVisibility() != View.VISIBLE) {
                        searchBar.setVisibility(View.VISIBLE);
                    }
                }
                refreshLayout.setEnableRefresh(offset == 0);
            } else {
                refreshLayout.setEnableRefresh(false);
                searchBar.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_course);
        MobclickAgent.onEvent(this, "openStudentCourse");
        // The clazz extra must carry its course. Without it the screen shows a toast and finishes
        // before initViews or any loader runs.
        knowledgeId = getIntent().getStringExtra("knowledgeId");
        from = getIntent().getIntExtra("from", 0);
        clazz = getIntent().getParcelableExtra("clazz");
        if (clazz != null && clazz.course != null) {
            course = clazz.course;
        } else {
            ToastUtil.showToast(this, "未获取到参数");
            finish();
            return;
        }

        // initViews must run first, because loadCourse shows loadingView, which initViews looks
        // up.
        initViews();
        loadCourse();
    }

    /**
     * Looks up the views and wires them to the shared clickListener. The play button, cover,
     * search bar, Q&A entry and delete tip start hidden until updateCourseHeader or a page change
     * shows them.
     */
    private void initViews() {
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(clickListener);
        btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setText(R.string.clazz);
        btnRight.setTextColor(Color.parseColor("#0099FF"));
        btnRight.setOnClickListener(clickListener);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(course.name);
        reviewView = (TextView) findViewById(R.id.tv_review);
        reviewView.setVisibility(View.GONE);
        refreshLayout = (SmartRefreshLayout) findViewById(com.fanzhou.R.id.refresh_layout);
        refreshLayout.setEnableRefresh(true);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        logoView = (ImageView) findViewById(R.id.iv_logo);
        courseImageView = findViewById(R.id.course_image);
        courseImageView.setVisibility(View.GONE);
        videoPlayButton = (ImageView) findViewById(R.id.iv_video_play);
        videoPlayButton.setVisibility(View.GONE);
        videoPlayButton.setOnClickListener(clickListener);
        tabIndicator = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.vp_course);
        //禁止滑动功能
        viewPager.setScrollable(false);
        // The adapter starts empty; setupTabs fills it after the class loads.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // With a limit of five, every tab that setupTabs adds (three at most) stays built while
        // switching.
        viewPager.setOffscreenPageLimit(5);
        loadingView = findViewById(R.id.pbWait);
        reloadView = findViewById(com.fanzhou.R.id.reload);
        refreshLayout.setOnRefreshListener(refreshListener);
        openTimeView = findViewById(R.id.open_course_time);
        searchBar = findViewById(com.baidu.ocr.ui.R.id.search_bar);
        searchBar.setSpacing(10, 10);
        searchBar.setVisibility(View.GONE);
        searchBar.setOnClickListener(clickListener);
        qaView = findViewById(R.id.iv_qa);
        qaView.setVisibility(View.GONE);
        qaView.setOnClickListener(clickListener);
        deleteTipView = findViewById(R.id.tv_delete_tip);
        deleteTipView.setVisibility(View.GONE);
        findViewById(R.id.tv_course_knowledge).setOnClickListener(clickListener);
    }

    /**
     * Ends the pull-to-refresh animation. refreshListener ends it directly only for pages that are
     * neither MissionFragment nor FolderChildListFragment.
     */
    public void finishRefresh() {
        refreshLayout.finishRefresh();
    }

    /**
     * Opens the course's Q&A web page, with the course id formatted into the Q&A URL.
     */
    private void openQa() {
        String qaUrl = String.format(FanyaApiUrls.qaUrl(), clazz.course.id);
        WebViewerParams params = new WebViewerParams();
        params.setTitle("答疑");
        params.setUseClientTool(2);
        params.setUrl(qaUrl);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * The knowledge page of this course and class: its chapters and its discussions.
     */
    private void openCourseKnowledge() {
        // The intent carries no extras; the course and class are passed only through the
        // CurrentCourse static fields.
        CurrentCourse.course = course;
        CurrentCourse.clazz = clazz;
        startActivity(new Intent(this, CourseKnowledgeActivity.class));
    }

    /**
     * Puts the class, combined with the course by ClazzDataHelper, under the "class" key and
     * starts ClazzDetailActivity through ActivityLauncher with that bundle.
     */
    private void openClazzDetail() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", ClazzDataHelper.createClazzData(clazz, course));
        Intent intent = new Intent(this, ClazzDetailActivity.class);
        intent.putExtras(bundle);
        ActivityLauncher.start(this, ClazzDetailActivity.class, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful knowledge search started by openSearch is handled; the chosen
        // Knowledge goes to the current tab's locateKnowledge.
        if (requestCode == REQUEST_KNOWLEDGE_SEARCH
                && resultCode == Activity.RESULT_OK && data != null) {
            Knowledge knowledge = (Knowledge) data.getSerializableExtra("knowledge");
            int currentPage = this.currentPage;
            FragmentStatePagerAdapter pageAdapter = ((FragmentStatePagerAdapter) viewPager.getAdapter());
            // getItem returns the adapter's stored fragment instead of creating one, so isAdded
            // tells whether that instance is attached. The result is ignored unless the current
            // tab is a KnowledgeFragment.
            Fragment fragment = pageAdapter.getItem(currentPage);
            if (fragment != null && fragment instanceof KnowledgeFragment && fragment.isAdded()) {
                ((KnowledgeFragment) fragment).locateKnowledge(knowledge);
            }
        }
    }

    /**
     * On the resource tab this opens the resource search with search type 30. Any other tab first
     * publishes the course and class through CurrentCourse, then opens the knowledge search with
     * type 29 and waits for its result.
     */
    private void openSearch() {
        if (clazz == null || clazz.course == null) {
            return;
        }
        if (currentPage == pagerAdapter.indexOfTitle(getString(R.string.student_course_resource))) {
            Intent intent = new Intent(this, ResourceDataSearchActivity.class);
            intent.putExtra("courseId", clazz.course.id);
            intent.putExtra("isTeacher", false);
            intent.putExtra("searchType", 30);
            startActivity(intent);
        } else {
            CurrentCourse.course = course;
            CurrentCourse.clazz = clazz;
            Intent serachIntent = new Intent(this, KnowLedgeSearchActivity.class);
            serachIntent.putExtra("from", 0);
            serachIntent.putExtra("searchType", 29);
            startActivityForResult(serachIntent, REQUEST_KNOWLEDGE_SEARCH);
        }
    }

    /**
     * Starts LOADER_VIDEO. Its CompleteListener calls handleVideoLoaded in the background to fetch
     * a token and the real address, and handleVideoResult then starts the player. The old loader
     * is destroyed first, because initLoader would otherwise reuse an existing loader with this id
     * and its old result.
     */
    private void playVideo() {
        getLoaderManager().destroyLoader(LOADER_VIDEO);
        Bundle args = new Bundle();
        // The lookup URL gets only the object id here; handleVideoLoaded makes its own token and
        // user requests.
        args.putString("apiUrl", ApiUrls.getVideoUrl("", "", course.objectid, ""));
        getLoaderManager().initLoader(LOADER_VIDEO, args, new LoaderCallback(false));
        ToastUtil.showToast(this, "正在努力加载中，请稍候...");
    }

    /**
     * Ensures course.clazzList holds at least one entry before opening the group screen. When the
     * list is null or empty, a copy of the current class with only its name, id, bbsid and chatid
     * is added, which changes the shared course object.
     */
    private void openGroup() {
        if (course.clazzList == null) {
            course.clazzList = new ArrayList<Clazz>();
        }
        if (course.clazzList.isEmpty()) {
            Clazz clz = new Clazz();
            clz.name = clazz.name;
            clz.id = clazz.id;
            clz.bbsid = clazz.bbsid;
            clz.chatid = clazz.chatid;
            course.clazzList.add(clz);
        }
        Intent intent = GroupBranchIntents.createIntent(this, null, clazz.bbsid,
                null, course, 0, 0, course.clazzList);
        startActivity(intent);
    }

    /**
     * Pulls are ignored until handleCourseLoaded has stored a status, and while no tab is
     * selected; otherwise the current tab's fragment does the reload.
     */
    private OnRefreshListener refreshListener = new OnRefreshListener() {

        @Override
        public void onRefresh(@NonNull RefreshLayout layout) {
            if (StringUtils3.isEmpty(studentStatus)) {
                return;
            }
            if (currentPage == -1) {
                return;
            }
            // getItem returns null only while no tabs exist.
            Fragment fragment = pagerAdapter.getItem(currentPage);
            if (fragment != null) {
                if (fragment instanceof MissionFragment) {
                    ((MissionFragment) fragment).refresh(true);
                } else if (fragment instanceof FolderChildListFragment) {
                    ((FolderChildListFragment) fragment).refresh();
                } else {
                    // Tabs without a reload of their own end the spinner at once.
                    refreshLayout.finishRefresh();
                }

            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // currentPage is updated first, because offsetListener, openSearch and refreshListener
            // all read it.
            currentPage = position;
            // The knowledge tab hides the search bar in either header state and disables
            // pull-to-refresh; updateStartTime re-evaluates the waiting notice.
            if (position == pagerAdapter.indexOfTitle(getString(R.string.student_course_knowledge))) {
                updateStartTime();
                if (appBarState == SCROLL_COLLAPSED) {
                    searchBar.setVisibility(View.GONE);
                } else {
                    searchBar.setVisibility(View.GONE);
                }
                refreshLayout.setEnableRefresh(false);
            } else if (position == pagerAdapter.indexOfTitle(getString(R.string.student_course_mission))) {
                // Pull-to-refresh is turned on here; once the header moves, offsetListener limits
                // it to the fully expanded state.
                refreshLayout.setEnableRefresh(true);
                searchBar.setVisibility(View.GONE);
            } else if (position == pagerAdapter.indexOfTitle(getString(R.string.student_course_resource))) {
                if (appBarState == SCROLL_COLLAPSED) {
                    searchBar.setVisibility(View.GONE);
                } else {
                    searchBar.setVisibility(View.VISIBLE);
                }
                refreshLayout.setEnableRefresh(false);
            } else {
                searchBar.setVisibility(View.GONE);
                refreshLayout.setEnableRefresh(false);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * One listener serves every clickable view. The reload view calls loadClazz(false), so a
     * failed retry shows the reload view and a toast again.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnRight) {
                openClazzDetail();
            } else if (id == R.id.iv_video_play) {
                playVideo();
            } else if (id == com.fanzhou.R.id.reload) {
                loadClazz(false);
            } else if (id == com.baidu.ocr.ui.R.id.search_bar) {
                openSearch();
            } else if (id == R.id.iv_qa) {
                openQa();
            } else if (id == R.id.tv_course_knowledge) {
                openCourseKnowledge();
            }
        }
    };

    /**
     * First request of the chain, with the course URL formatted from three empty strings. Its
     * background step, loadStatusRetry, queries the discussion API, and handleCourseLoaded then
     * reads the raw text and starts loadClazz(true). loadingView stays visible until
     * dispatchResult hides it.
     */
    private void loadCourse() {
        getLoaderManager().destroyLoader(LOADER_COURSE);
        Bundle args = new Bundle();
        String url = String.format(FanyaApiUrls.courseUrl(), "", "", "");
        args.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_COURSE, args, new LoaderCallback(false));
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * isUpdate becomes the refresh flag of both LoadingListener and handleClazzResult. With true,
     * as from handleCourseLoaded, the background step makes up to three tries and a zero status is
     * not treated as an error. With false, as from the reload view, it tries once and a zero
     * status shows the reload view.
     */
    public void loadClazz(boolean isUpdate) {
        getLoaderManager().destroyLoader(LOADER_CLAZZ);
        Bundle args = new Bundle();
        String url = String.format(FanyaApiUrls.courseUrl(), "", "", "");
        args.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_CLAZZ, args, new LoaderCallback(isUpdate));
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the bar only when tab 1 is selected, which is the knowledge tab in the three-tab
     * layout setupTabs builds for a student in the class.
     */
    public void showSearchBar() {
        if (currentPage == 1 && searchBar.getVisibility() != View.VISIBLE) {
            searchBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One callback class serves all five loaders. The refresh flag is used only by the class
     * loader and the entity only by the submit loader; the entity constructor leaves refresh
     * false.
     */
    private class LoaderCallback implements LoaderManager.LoaderCallbacks<Result> {
        private boolean refresh;
        private MultipartEntity entity;

        public LoaderCallback(boolean refresh) {
            this.refresh = refresh;
        }

        public LoaderCallback(MultipartEntity entity) {
            this.entity = entity;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // Course and class loaders do extra work in onLoadingInBackground, while the mission,
            // video and submit loaders post-process in onCompleteInBackground; both happen before
            // onLoadFinished.
            switch (id) {
                case LOADER_COURSE: {
                    DataLoader loader = new DataLoader(StudentCourseActivity.this, args);
                    loader.setOnLoadingListener(new LoadingListener(false));
                    return loader;
                }
                case LOADER_CLAZZ: {
                    DataLoader loader = new DataLoader(StudentCourseActivity.this, args);
                    loader.setOnLoadingListener(new LoadingListener(refresh));
                    return loader;
                }
                case LOADER_MISSION:
                case LOADER_VIDEO: {
                    DataLoader loader = new DataLoader(StudentCourseActivity.this, args);
                    loader.setOnCompleteListener(new CompleteListener());
                    return loader;
                }
                case LOADER_SUBMIT: {
                    DataLoader loader = new DataLoader(StudentCourseActivity.this, args, entity);
                    loader.setOnCompleteListener(new CompleteListener());
                    return loader;
                }
            }
            // An unknown id gets no loader.
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            dispatchResult(loader, result);
        }

        /**
         * Destroying the loader first keeps its result from being delivered again, and lets the
         * next initLoader with that id create a fresh loader with new arguments. The submit loader
         * has no case, so its result only hides the loading view.
         */
        public void dispatchResult(Loader<Result> loader, Result result) {
            getLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            switch (loader.getId()) {
                case LOADER_COURSE:
                    handleCourseLoaded(result);
                    break;
                case LOADER_CLAZZ:
                    handleClazzResult(result, refresh);
                    break;
                case LOADER_MISSION:
                    clearStatus(result);
                    break;
                case LOADER_VIDEO:
                    handleVideoResult(result);
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /**
     * Runs on the main thread with the Result that parseVideo filled. With status 1 it plays the
     * HD address, or SD when HD is blank. When both are blank, or the status is anything else, it
     * shows an error toast. The player also gets videoCompleteExist as true.
     */
    private void handleVideoResult(Result result) {
        if (result.getStatus() == 1) {
            CloudVideoObject video = (CloudVideoObject) result.getData();
            Intent intent = new Intent(this, ExtendPlayerActivity.class);
            String vUrl = "";
            if (video != null) {
                vUrl = video.getHd();
                if (StringUtils3.isBlank(vUrl)) {
                    vUrl = video.getSd();
                }
            }
            if (!StringUtils3.isBlank(vUrl)) {
                VideoItem videoItem = buildVideoItem(vUrl);
                Bundle bundle = new Bundle();
                bundle.putParcelable("videoItem", videoItem);
                bundle.putBoolean("videoCompleteExist", true);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                ToastUtil.showToast(this, "获取视屏播放地址出错！");
            }
        } else {
            ToastUtil.showToast(this, "获取视屏播放地址出错！");
        }
    }

    /**
     * Wraps one address as a video with a single clarity entry labelled HD, even when the address
     * is the SD fallback, and an empty name.
     */
    private VideoItem buildVideoItem(String vUrl) {
        VideoItem videoItem = new VideoItem();
        VideoAddress videoAddress = new VideoAddress();
        List<ClarityItem> caritys = new ArrayList<>();
        ClarityItem hdItem = new ClarityItem();
        hdItem.setType("HD");
        hdItem.setUrl(vUrl);
        hdItem.setClarityString(getString(R.string.clarity_HD));
        caritys.add(hdItem);
        videoAddress.setCarityList(caritys);
        videoItem.setAddress(videoAddress);
        videoItem.setName("");
        return videoItem;
    }

    /**
     * The loader's data is itself a Result, from DiscussApi.loadStatus or from the checkStatus
     * shortcut in loadStatus. Null outer data means nothing was stored in the background, so the
     * reload view is shown. A zero inner status counts as an error only when refresh is false.
     * With refresh true it goes on to the success path, where a non-Clazz payload such as the
     * checkStatus map leaves clazz unchanged.
     */
    private void handleClazzResult(Result result, boolean refresh) {
        if (result.getData() != null) {
            Result realResult = (Result) result.getData();
            if (!refresh && realResult.getStatus() == 0) {
                showReload();
                // A server message takes priority. Otherwise the status and code fields of a map
                // payload go into the toast, and a null payload shows only the reload view.
                if(realResult.getMessage() != null){
                    ToastUtil.showToast(this, realResult.getMessage());
                }else{
                    Map resultData = (Map) realResult.getData();
                    if (resultData != null) {
                        String status = (String) resultData.get("status");
                        String code = (String) resultData.get("code");
                        ToastUtil.showToast(this, "连接服务器失败，请稍后重试(" + code + "-" + status + ")");
                    }
                }

            } else {
                // dispatchResult has already hidden loadingView; the reload view left by an
                // earlier failure is cleared here.
                loadingView.setVisibility(View.GONE);
                reloadView.setVisibility(View.GONE);
                if (realResult.getData() instanceof Clazz) {
                    clazz = (Clazz) realResult.getData();
                }
                // A class without a course is treated as removed. The delete tip is shown, the
                // class's entries are dropped from this user's local resource store and from the
                // recent list, and no tabs are built.
                if(clazz.course==null){
                    deleteTipView.setVisibility(View.VISIBLE);
                    ResourceDao.getInstance(this).delete(AccountManager.getInstance().getAccount().getUid(), "100000002", clazz.id);
                    RecentManager.getInstance().remove("100000002", clazz.id);
                }else{
                    // Viewers outside the class skip the user status post.
                    if(!noClazz){
                        loadUserStatus();
                    }
                    deleteTipView.setVisibility(View.GONE);
                    // The course object from the server replaces the old one, but
                    // defaultShowCatalog and isMirror are copied over from the course passed in,
                    // so setupNavigator reads the original defaultShowCatalog.
                    int defaultShowCatalog = course.defaultShowCatalog;
                    int isMirror= course.isMirror;
                    course = clazz.course;
                    course.defaultShowCatalog = defaultShowCatalog;
                    course.isMirror = isMirror;
                    // Publishes the loaded class and course through CurrentCourse and stores the
                    // class as the last opened one before the header and tabs are built.
                    CurrentCourse.clazz = clazz;
                    CurrentCourse.course = course;
                    ClazzStore.saveLastClazz(this, clazz);
                    updateCourseHeader();
                    updateStartTime();
                    setupTabs();
                }

            }
        } else {
            showReload();
        }
    }

    /**
     * Posts the account's fid, its puid under uid, the course id, the isfidios flag,
     * course.isMirror as iscourseIos and, when present, the class id as UTF-8 multipart fields to
     * the user status URL through LOADER_SUBMIT. CompleteListener hands the reply to
     * DataParser.parseResultStatus in the background. Any exception while building the request is
     * printed, and no request is made.
     */
    private void loadUserStatus(){
        try{
            getLoaderManager().destroyLoader(LOADER_SUBMIT);
            Bundle args = new Bundle();
            String url = String.format(FanyaApiUrls.userStatusUrl());
            MultipartEntity entity = new MultipartEntity();
            Account account = AccountManager.getInstance().getAccount();

            entity.addPart("fid", new StringBody(account.getFid(), Charset.forName("UTF-8")));
            entity.addPart("courseId",new StringBody(course.id, Charset.forName("UTF-8")));
            entity.addPart("uid", new StringBody(account.getPuid(), Charset.forName("UTF-8")));
            entity.addPart("isfidios", new StringBody(AccountManager.getInstance().getFidIosFlag()+"", Charset.forName("UTF-8")));
            entity.addPart("iscourseIos", new StringBody(course.isMirror+"", Charset.forName("UTF-8")));
            if (clazz != null){
                entity.addPart("clazzIds",new StringBody(clazz.id, Charset.forName("UTF-8")));
            }

            args.putString("apiUrl", url);
            getLoaderManager().initLoader(LOADER_SUBMIT, args, new LoaderCallback(entity));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Picks one of three layouts. An archived class (isfiled 1) gets knowledge and detail. A
     * viewer outside the class (noClazz) gets knowledge alone, with the tab strip and class button
     * hidden. Otherwise the tabs are mission, knowledge and detail, and the mission tab gets
     * studentStatus as classId. notifyDataSetChanged must come before setupNavigator, which counts
     * the tabs and looks up the knowledge index.
     */
    private void setupTabs() {
        btnRight.setVisibility(View.VISIBLE);
        if (clazz.isfiled == 1) {
            KnowledgeFragment knowledgeFragment = createKnowledgeFragment();
            pagerAdapter.addFragment(knowledgeFragment, getResources().getString(R.string.student_course_knowledge));
            DetailFragment detailFragment = DetailFragment.newInstance();
            pagerAdapter.addFragment(detailFragment, getResources().getString(R.string.student_course_detail));
            tabIndicator.setVisibility(View.VISIBLE);
        } else {
            if(noClazz){
                KnowledgeFragment knowledgeFragment = createKnowledgeFragment();
                pagerAdapter.addFragment(knowledgeFragment, getResources().getString(R.string.student_course_knowledge));
                tabIndicator.setVisibility(View.GONE);
                btnRight.setVisibility(View.GONE);
            }else{
                Bundle args = new Bundle();
                args.putInt("from", from);
                args.putString("classId", studentStatus);
                MissionFragment missionFragment = MissionFragment.newInstance(args);
                pagerAdapter.addFragment(missionFragment, getResources().getString(R.string.student_course_mission));

                KnowledgeFragment knowledgeFragment = createKnowledgeFragment();
                pagerAdapter.addFragment(knowledgeFragment, getResources().getString(R.string.student_course_knowledge));

                DetailFragment detailFragment = DetailFragment.newInstance();
                pagerAdapter.addFragment(detailFragment, getResources().getString(R.string.student_course_detail));
                tabIndicator.setVisibility(View.VISIBLE);
            }
        }
        pagerAdapter.notifyDataSetChanged();
        setupNavigator();

        // state 1 shows the review notice and takes priority; otherwise an archived class shows
        // the ended notice.
        if (clazz.state == 1 || clazz.isfiled == 1) {
            String text = clazz.state == 1 ? getResources().getString(R.string.review_class_chapter) :
                    getResources().getString(R.string.end_class_chapter);
            reviewView.setText(text);
            reviewView.setVisibility(View.VISIBLE);
        } else {
            reviewView.setVisibility(View.GONE);
        }
    }

    private int badgeCount = 0;
    /**
     * Stores the mission count and makes the navigator rebuild its title views, which read the
     * count for the mission tab's badge.
     */
    public void setBadgeCount(int badgeCount){
        this.badgeCount = badgeCount;
        navigatorAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the tab strip from pagerAdapter's titles. Each title is wrapped in a badge view, and
     * tapping a title selects that page.
     */
    private CommonNavigatorAdapter navigatorAdapter = new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            return viewPager.getAdapter().getCount();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            BadgePagerTitleView badgeTitleView = new BadgePagerTitleView(context);
            SimplePagerTitleView titleView = new ScaleTransitionPagerTitleView(context);
            titleView.setText(viewPager.getAdapter().getPageTitle(index));
            titleView.setTextSize(17);
            titleView.setNormalColor(Color.parseColor("#999999"));
            titleView.setSelectedColor(Color.parseColor("#333333"));

            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPager.setCurrentItem(index);
                }
            });
            //角标信息
            badgeTitleView.setInnerPagerTitleView(titleView);

            // Only the mission tab gets a badge.
            Fragment fragment = pagerAdapter.getItem(index);
            if(fragment != null && fragment instanceof MissionFragment){
                if(badgeTitleView.getBadgeView() != null){
                    TextView badgeView = (TextView) badgeTitleView.getBadgeView();
                    badgeCount = 100;
                    if (badgeCount == 0) {
                        badgeTitleView.setBadgeView(null);
                    } else if (badgeCount <= 99) {
                        badgeView.setText(badgeCount + "");
                        badgeView.setBackgroundResource(R.drawable.shape_mission_circle);
                        badgeTitleView.setBadgeView(badgeView);
                    } else {
                        badgeView.setText("99+");
                        badgeView.setBackgroundResource(R.drawable.shape_mission_badge_circle);
                        badgeTitleView.setBadgeView(badgeView);
                    }
                }else{
                    // When the title has no badge yet, one is inflated from the badge layout. A
                    // count of 0 shows none, 1 to 99 show the number on the circle background, and
                    // above 99 shows "99+" on the other background, so 150 shows "99+".
                    TextView badgeView = (TextView) LayoutInflater.from(context).inflate(R.layout.mission_count_badge_layout, null);
                    if (badgeCount == 0) {
                        badgeTitleView.setBadgeView(null);
                    } else if (badgeCount <= 99) {
                        badgeView.setText(badgeCount + "");
                        badgeView.setBackgroundResource(R.drawable.shape_mission_circle);
                        badgeTitleView.setBadgeView(badgeView);
                    } else {
                        badgeView.setText("99+");
                        badgeView.setBackgroundResource(R.drawable.shape_mission_badge_circle);
                        badgeTitleView.setBadgeView(badgeView);
                    }
                }
            }
            //位置调整
            badgeTitleView.setXBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_RIGHT, -UIUtil.dip2px(context,
                    -4)));
            // The x rule negates a negative dip value, placing the badge 4dp in pixels right of
            // the content edge; the y rule offsets it by -20 pixels from the content top.
            badgeTitleView.setYBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_TOP, -20));
            //选中时不自动隐藏角标
            badgeTitleView.setAutoCancelBadge(false);

            return badgeTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setColors(Color.parseColor("#0099ff"));
            indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
            indicator.setRoundRadius(UIUtil.dip2px(context, 3));
            indicator.setLineHeight(UIUtil.dip2px(context, 2));
            return indicator;
        }
    };

    /**
     * 将MagicIndicator和ViewPager关联起来.
     */
    private void setupNavigator() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(navigatorAdapter);
        // Adjust mode spreads the titles across the strip's full width.
        commonNavigator.setAdjustMode(true);
        tabIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(tabIndicator, viewPager);

        // The knowledge tab's index depends on the layout setupTabs built.
        if (course.defaultShowCatalog == 1 || noClazz) {
            // The knowledge tab's index is 0 in the archived and noClazz layouts and 1 in the
            // three-tab layout; for it pull-to-refresh is off and the search bar is shown.
            currentPage = pagerAdapter.indexOfTitle(getString(R.string.student_course_knowledge));
            viewPager.setCurrentItem(currentPage);
            refreshLayout.setEnableRefresh(false);
            searchBar.setVisibility(View.VISIBLE);
        } else {
            // Otherwise the first tab opens: mission, or knowledge for an archived class. The
            // search bar stays hidden.
            currentPage = 0;
            viewPager.setCurrentItem(currentPage);
            searchBar.setVisibility(View.GONE);
        }
    }

    /**
     * Each knowledge tab gets the entry source, the knowledge id from the intent (possibly null)
     * and studentStatus, so it must be built after handleCourseLoaded has set the status.
     */
    private KnowledgeFragment createKnowledgeFragment() {
        Bundle args = new Bundle();
        args.putInt("from", from);
        args.putString("knowledgeId", knowledgeId);
        args.putString("whetherStudentInClazz", studentStatus);
        return KnowledgeFragment.newInstance(args);
    }

    /**
     * Holds the tab fragments and titles in two parallel lists that addFragment, insertFragment
     * and clearAll keep the same length. Titles double as keys for indexOfTitle, so a duplicate
     * title resolves to its first tab.
     */
    static class TabPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        private TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        private void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        private void insertFragment(int position, Fragment fragment, String title) {
            // A position past the end is clamped so the tab is appended; a negative position still
            // makes List.add throw.
            if (position > fragments.size()) {
                position = fragments.size();
            }
            fragments.add(position, fragment);
            titles.add(position, title);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance instead of a new one. It gives null only when there are
            // no tabs, and an index past the end throws.
            return fragments.isEmpty() ? null : fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        private int indexOfTitle(String title) {
            return titles.indexOf(title);
        }

        public void clearAll() {
            fragments.clear();
            titles.clear();
            notifyDataSetChanged();
        }

        /**
         * POSITION_NONE makes ViewPager drop and recreate every page on notifyDataSetChanged, so
         * adding or clearing tabs takes effect.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Viewer settings for a plain page: client tool 0 and pulling disabled.
     */
    private WebViewerParams buildWebParams(String url) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(0);
        params.setCanPull(false);
        return params;
    }

    /**
     * Shows the waiting notice with the formatted begin date only when the course can be studied
     * and its class has not started; otherwise the notice is hidden.
     */
    private void updateStartTime() {
        if (clazz.course.canStudy) {
            if (clazz.isstart) {
                openTimeView.setVisibility(View.GONE);
            } else {
                openTimeView.setVisibility(View.VISIBLE);
                openTimeView.setText("等待开课  开课时间：" + DateUtils.getDateTimeStr(clazz.begindate));
            }
        } else {
            openTimeView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the cover at 270 by 160 through ActivityUtils, with a default image when the URL is
     * null. Only the first course setting counts: hiddencoursecover 1 hides the cover and detaches
     * offsetListener, and any other value shows it and attaches the listener. With no settings
     * object the cover stays hidden; with an empty list neither visibility nor listener changes.
     */
    private void updateCourseHeader() {
        String imageUrl = clazz.course.imageurl;
        imageUrl = null != imageUrl ? ActivityUtils.buildImageUrl(imageUrl, 270, 160, 1) : null;
        ActivityUtils.loadImage(this, imageUrl, logoView, R.drawable.ic_default_image_bg);
        if (clazz.course.coursesetting != null) {
            if (clazz.course.coursesetting.getData() != null && !clazz.course.coursesetting.getData().isEmpty()) {
                CourseSetting.Setting setting = clazz.course.coursesetting.getData().get(0);
                if (setting != null) {
                    if (setting.getHiddencoursecover() == 1) {
                        courseImageView.setVisibility(View.GONE);
                        appBarLayout.removeOnOffsetChangedListener(offsetListener);
                    } else {
                        courseImageView.setVisibility(View.VISIBLE);
                        appBarLayout.addOnOffsetChangedListener(offsetListener);
                    }
                }
            }
        } else {
            courseImageView.setVisibility(View.GONE);
        }

        // The play button appears only when the course has a video object id, which playVideo
        // needs.
        if (StringUtils3.isEmpty(clazz.course.objectid)) {
            videoPlayButton.setVisibility(View.GONE);
        } else {
            videoPlayButton.setVisibility(View.VISIBLE);
        }

        if (clazz.isthirdaq == 1) {
            qaView.setVisibility(View.GONE);
        } else {
            // 暂时不显示答疑
            qaView.setVisibility(View.GONE);
        }
    }

    /**
     * The click listener is attached when the view is shown, so a tap calls loadClazz(false)
     * through clickListener.
     */
    private void showReload() {
        reloadView.setVisibility(View.VISIBLE);
        reloadView.setOnClickListener(clickListener);
    }

    /**
     * Example: raw text "look" sets noClazz true, so setupTabs later builds only the knowledge
     * tab; any other non-empty text sets it false. Empty or missing text ends the chain with a
     * toast, with loadingView already hidden by dispatchResult.
     */
    private void handleCourseLoaded(Result result) {
        if (result != null && !StringUtils3.isEmpty(result.getRawData())) {
            studentStatus = result.getRawData();
            if (StringUtils3.isEqual("noClazz", studentStatus) || "look".equals( studentStatus )) {
                noClazz = true;
            } else {
                noClazz = false;
            }
            // The class load runs with refresh true, so its zero-status results are not shown as
            // errors.
            loadClazz(true);
        } else {
            ToastUtil.showToast(this, getResources().getString(R.string.course_load_data_error));
        }
    }

    /**
     * Does the extra network work for the course and class loaders and writes into the same Result
     * that later reaches dispatchResult.
     */
    private class LoadingListener implements DataLoader.OnLoadingListener {
        private boolean refresh;

        public LoadingListener(boolean refresh) {
            this.refresh = refresh;
        }

        @Override
        public void onLoadingInBackground(DataLoader loader, Result result) {
            switch (loader.getId()) {
                case LOADER_COURSE:
                    loadStatusRetry(result);
                    break;
                case LOADER_CLAZZ:
                    loadStatus(result, refresh);
                    break;
            }
        }
    }

    /**
     * Post-processes results by id in the background: mission JSON becomes grouped data, the video
     * address is looked up, and the user status reply is parsed.
     */
    private class CompleteListener implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(int id, Result result) {
            switch (id) {
                case LOADER_MISSION:
                    parseMissions(result);
                    break;
                case LOADER_VIDEO:
                    handleVideoLoaded(result);
                    break;
                case LOADER_SUBMIT:
                    DataParser.parseResultStatus(StudentCourseActivity.this, result);
                    break;
            }
        }
    }

    /**
     * Fetches a token, then the video info for the user's puid and the course's object id with
     * that token, and lets parseVideo set the status. With no object id the result gets status 0
     * and a retry message. A false token reply leaves the result untouched, and any network or
     * JSON exception is printed.
     */
    private void handleVideoLoaded(Result result) {
        try {
            if (course == null) {
                return;
            }
            String objectId = course.objectid;
            if (!StringUtils3.isEmpty(objectId)) {
                String strParams = Http.get(ApiUrls.getTokenUrl());
                JSONObject jsonObject = new JSONObject(strParams);
                boolean returnResult = jsonObject.optBoolean("result");
                if (returnResult) {
                    String token = jsonObject.optString("_token");
                    String getParams = Http.get(ApiUrls.getVideoUrl(AccountManager.getInstance().getAccount().getPuid(), "", objectId, token));
                    parseVideo(result, getParams);
                }
            } else {
                result.setStatus(0);
                result.setMessage("暂时无法播放，请稍后再试….");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A true result has its data object converted to CloudVideoObject, and the status ends as 1
     * with that video stored; handleVideoResult then picks HD or SD and reports a blank pair as an
     * error. A false result only copies the msg field into the message and keeps the status.
     */
    private void parseVideo(Result result, String rawData) throws JSONException {
        JSONObject jsonObject = new JSONObject(rawData);
        boolean returnResult = jsonObject.optBoolean("result");
        if (returnResult) {
            if (returnResult) {
                JSONObject dataObject = jsonObject.optJSONObject("data");
                CloudVideoObject video = JsonHelper.getGson().fromJson(dataObject.toString(), CloudVideoObject.class);
                if (video != null) {
                    String vUrl = !StringUtils3.isBlank(video.getHd()) ? video.getHd() : video.getSd();
                    if (!StringUtils3.isEmpty(vUrl)) {
                        result.setStatus(1);
                        result.setData(video);
                    } else {
                        result.setStatus(0);
                        result.setMessage("暂时无法播放，请稍后再试…");
                    }
                }
                result.setStatus(1);
                if (dataObject != null) {
                    result.setData(video);
                }


            } else {
                result.setStatus(0);
            }
        } else {
            result.setMessage(jsonObject.optString("msg"));
        }
    }

    /**
     * Reads status, activeList and groupList from the raw JSON. With status 1 each entry becomes a
     * StudentMission or StudentMissionGroup through Gson, and groupMissions nests them; any other
     * status is copied alone. Blank raw text leaves the result unchanged, and any exception is
     * printed.
     */
    private void parseMissions(Result result) {
        String raw = result.getRawData();
        if (!StringUtils3.isBlank(raw)) {
            try {
                JSONObject jObj = new JSONObject(raw);
                int status = jObj.optInt("status");
                if (status == 1) {
                    JSONArray activeArray = jObj.optJSONArray("activeList");
                    JSONArray groupArray = jObj.optJSONArray("groupList");
                    Gson gson = JsonHelper.getGson();
                    List<StudentMission> missionList = new ArrayList<>();
                    List<StudentMissionGroup> groupList = new ArrayList<>();
                    for (int i = 0; i < activeArray.length(); i++) {
                        StudentMission mission = gson.fromJson(activeArray.optJSONObject(i).toString(), StudentMission.class);
                        missionList.add(mission);
                    }
                    if (groupArray != null) {
                        for (int i = 0; i < groupArray.length(); i++) {
                            JSONObject jGroup = groupArray.optJSONObject(i);
                            StudentMissionGroup group = JsonHelper.getGson().fromJson(jGroup.toString(), StudentMissionGroup.class);
                            groupList.add(group);
                        }
                    }
                    List<StudentMissionData> data = groupMissions(missionList, groupList);
                    result.setStatus(status);
                    result.setData(data);
                } else {
                    result.setStatus(status);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one entry per group, in group order, with the missions whose group id equals the
     * group's id. Example: groups 1 and 2 with missions in groups 1, 1 and 3 give two entries with
     * two and zero children, and the group-3 mission is left out. No missions gives an empty list
     * even when groups exist.
     */
    private List<StudentMissionData> groupMissions(List<StudentMission> missionList,
                                                   List<StudentMissionGroup> groupList) {
        List<StudentMissionData> dataList = new ArrayList<>();
        if (missionList != null && missionList.size() > 0) {
            for (StudentMissionGroup group : groupList) {
                StudentMissionData data = new StudentMissionData();
                data.setGroup(group);
                List<StudentMission> childList = new ArrayList<>();
                for (StudentMission itemMission : missionList) {
                    if (group.getId() == itemMission.getGroupId()) {
                        childList.add(itemMission);
                    }
                }
                data.setChildList(childList);
                dataList.add(data);
            }
        }
        return dataList;
    }

    // Performed on a background thread.
    private void loadStatus(Result result, boolean refresh) {
        // With refresh true it makes up to three tries. A checkStatus result of "1" stores that
        // map as data with status 0; otherwise DiscussApi.loadStatus's result is stored. Only an
        // exception moves on to the next try, and if all three throw, nothing is stored for
        // handleClazzResult. With refresh false a single attempt is made.
        Result statusRes = new Result();
        if (refresh) {
            int i = 0;
            while (i < 3) {
                try {
                    Map<String, String> params = DiscussApi.checkStatus(this, clazz.course, discussCallback);
                    if (StringUtils3.isEqual(params.get("result"), "1")) {
                        statusRes.setData(params);
                        statusRes.setStatus(0);
                        result.setData(statusRes);
                        return;
                    }
                    statusRes = DiscussApi.loadStatus(this, clazz, studentStatus, discussCallback);
                    result.setData(statusRes);
                    return;

                } catch (Exception e) {
                    LogUtils.e("updateStatus error!", e);
                }
                i++;
            }
            return;
        } else {
            try {
                statusRes = DiscussApi.loadStatus(this, clazz, studentStatus, discussCallback);
                result.setData(statusRes);
            } catch (Exception e) {
                LogUtils.e("updateStatus error!", e);
            }
        }
    }

    /**
     * Same three-try pattern for the course loader, but the status text travels as raw data. A
     * checkStatus result of "1" stores the map as data and sets no raw text here; otherwise
     * loadRawStatus's text becomes the raw data that handleCourseLoaded reads. The first try that
     * does not throw ends the loop.
     */
    private void loadStatusRetry(Result result) {
        Result statusRes = new Result();
        int i = 0;

        while (i < 3) {
            try {
                Map<String, String> params = DiscussApi.checkStatus(this, clazz.course, discussCallback);
                if (StringUtils3.isEqual(params.get("result"), "1")) {
                    statusRes.setData(params);
                    statusRes.setStatus(0);
                    result.setData(statusRes);
                } else {
                    String rawData = DiscussApi.loadRawStatus(this, clazz.id, clazz.course.id, discussCallback);
                    result.setRawData(rawData);
                }
                break;
            } catch (Exception e) {
                LogUtils.e("updateStatus error!", e);
            }
            i++;
        }
    }

    private void onCourseMessage(String raw) {
    }

    /**
     * dispatchResult sends mission results here on the main thread; nothing is done with them.
     */
    private void clearStatus(Result result) {
    }

    /**
     * DiscussApi reports from the loader's background thread, so the reply is posted through
     * handler to the main thread. It is dropped if the activity is finishing; otherwise it goes
     * with its retry flag to ApiResultHelper.handleResult.
     */
    private DiscussCallback discussCallback = new DiscussCallback() {
        @Override
        public void onResult(final JSONObject jsonObject, final boolean retry) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (ActivityUtils.isFinishing(StudentCourseActivity.this)) {
                        return;
                    }
                    ApiResultHelper.handleResult(StudentCourseActivity.this, jsonObject, retry);
                }
            });
        }
    };
}
