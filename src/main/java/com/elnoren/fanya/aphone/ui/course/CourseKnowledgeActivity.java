/*
 * Shows a course header (title, cover, creator) above a tabbed pager, plus a drop-down menu that
 * opens course pages in a web viewer or the class discussion screen. The course and class come
 * from the static CurrentCourse holder when the activity is created, and the activity closes at
 * once if no course is set there. The user's role (teacher when the role id is "1") and
 * FanyaConfig.useAlternateHost together choose the pager tabs and fill tabTitleIds, which backs
 * the menu list. Menu item ids are string resource ids, and onItemClick dispatches on them after
 * writing this screen's course and class back into CurrentCourse.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.HttpUtils;
import com.android.common.widget.FragmentPagerActivity;
import com.android.common.widget.FragmentPagerHost;
import com.elnoren.core.util.PopupTracker;
import com.elnoren.fanya.aphone.ui.discuss.DiscussFragment;
import com.elnoren.fanya.aphone.ui.discuss.MyClassDiscussActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.fanya.aphone.view.AsyncImageView;
import com.elnoren.fanya.common.FanyaConfig;
import com.elnoren.fanya.common.FanyaHosts;
import com.elnoren.fanya.common.api.FanyaApiUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CurrentCourse;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;

import java.util.Timer;

/**
 * Registers itself as the item click listener of the popup menu list built in createMenuPopup.
 */
public class CourseKnowledgeActivity extends FragmentPagerActivity
        implements AdapterView.OnItemClickListener {

    public static final String EXTRA_FROM = "from";

    public static final int STATE_FIRST = 1;

    public static final int STATE_SECOND = 2;

    public static final int STATE_THIRD = 3;

    private FragmentPagerHost pagerHost;

    private LinearLayout unfinishTipLayout;
    private TextView unfinishCountView;

    private TextView titleView;
    private AsyncImageView coverView;
    private TextView creatorView;
    private View menuButton;
    private TextView classNameView;

    /**
     * String resource ids of the menu entries, in display order. MenuAdapter also returns these as
     * item ids, which is why onItemClick compares its id argument against R.string constants. The
     * array is assigned only in onCreate, so the menu must not be built before then.
     */
    private int[] tabTitleIds;
    /**
     * Created on the first showMenu call and reused for every later one.
     */
    private PopupWindow menuPopup;

    private Timer refreshTimer;
    /**
     * Boxed, and assigned in onCreate before any code reads it; reading it while still null would
     * throw on unboxing.
     */
    private Boolean isTeacher;

    private Course course;
    private Clazz clazz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_course_knowledge);

        // With no course in the static holder there is nothing to show. The activity closes before
        // any field or view is bound, although the content layout has already been set.
        if (CurrentCourse.course == null) {
            finish();
            return;
        }

        course = CurrentCourse.course;
        // The class may be null; every later use substitutes an empty string for the class name or
        // id.
        clazz = CurrentCourse.clazz;

        // Comparing from the literal side means a null role id simply gives false, which treats
        // the user as a student.
        isTeacher = "1".equals(AccountManager.getInstance().getAccount().getRoleid());

        pagerHost = getPagerHost();

        initViews();

        titleView.setText(course.name);

        // Only the "/origin/" path segment is swapped; for example ".../origin/a.jpg" becomes
        // ".../340_202c/a.jpg". A null or empty url is passed to the image view unchanged.
        String url = course.imageurl;
        if (!TextUtils.isEmpty(url)) {
            url = url.replace("/origin/", "/340_202c/");
        }
        coverView.setImageUrl(url);
        creatorView.setText(course.teacherfactor);

        initMenuListener();

        // Teachers get a single discuss tab and the class name line. Their menu lists intro, work,
        // statistics and discuss, and work is dropped when the alternate host is in use.
        if (isTeacher) {
            classNameView.setVisibility(View.VISIBLE);
            classNameView.setText("班级：" + (clazz == null ? "" : clazz.name));

            if (FanyaConfig.useAlternateHost) {
                tabTitleIds = new int[]{R.string.intro, R.string.statistics, R.string.discuss};
            } else {
                tabTitleIds = new int[]{R.string.intro, R.string.work, R.string.statistics, R.string.discuss};
            }
            pagerHost.addPager(pagerHost.newPagerSpec("PagerSpec1")
                    .setIndicator(createTabIndicator(getString(R.string.discuss)))
                    .setContent(new DiscussFragment(null)));
        } else {
            // Students get a knowledge tab followed by a discuss tab. Their menu adds the
            // mooc_notice2 entry after intro, and again work is dropped on the alternate host.
            if (FanyaConfig.useAlternateHost) {
                tabTitleIds = new int[]{R.string.intro, R.string.mooc_notice2, R.string.statistics, R.string.discuss};
            } else {
                tabTitleIds = new int[]{R.string.intro, R.string.mooc_notice2, R.string.work, R.string.statistics, R.string.discuss};
            }
            pagerHost.addPager(pagerHost.newPagerSpec("PagerSpec1")
                    .setIndicator(createTabIndicator(getString(R.string.knowledge)))
                    .setContent(new KnowledgeFragment()));
            pagerHost.addPager(pagerHost.newPagerSpec("PagerSpec2")
                    .setIndicator(createTabIndicator(getString(R.string.discuss)))
                    .setContent(new DiscussFragment(null)));
        }
    }

    /**
     * Shows the tip only when a class is set and the unfinished count is positive. For example, a
     * count of 3 makes the tip visible with the text "3", while a count of 0 or less hides it. The
     * course is non-null here because onCreate closes the activity without one.
     */
    public void updateUnfinishedJobTip() {
        if (clazz == null) {
            unfinishTipLayout.setVisibility(View.GONE);
            return;
        }

        if (course.unfinishedJobcount <= 0) {
            unfinishTipLayout.setVisibility(View.GONE);
        } else {
            unfinishTipLayout.setVisibility(View.VISIBLE);
            // Appending "" turns the int into text; passing the int alone would make setText treat
            // it as a resource id.
            unfinishCountView.setText(course.unfinishedJobcount + "");
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_course_title);
        coverView = (AsyncImageView) findViewById(R.id.aiv_cover);
        creatorView = (TextView) findViewById(R.id.tv_course_creator);
        menuButton = findViewById(R.id.btn_menu);
        classNameView = (TextView) findViewById(R.id.tv_class);
        unfinishTipLayout = (LinearLayout) findViewById(R.id.job_unfinish_tip);
        unfinishCountView = (TextView) findViewById(R.id.tv_job_unfinish_count);
    }

    private void initMenuListener() {
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void openDiscuss() {
        Intent it = new Intent(this, MyClassDiscussActivity.class);
        startActivity(it);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        } else {
            showMenu();
        }
        return true;
    }

    private View createTabIndicator(String title) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated against the pager widget but not attached to it, so the parent's
        // layout params apply and the pager host adds the view itself when it builds the tab.
        View view = inflater.inflate(R.layout.course_tab_indicator, getPagerHost().getPagerWidget(),
                false);
        TextView txv = (TextView) view.findViewById(com.baidu.ocr.ui.R.id.title);
        // A single line with marquee ellipsizing keeps long titles to one row inside the tab.
        txv.setSingleLine();
        txv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        txv.setText(title);
        return view;
    }

    private void showMenu() {
        // The popup is built lazily on the first call. Making it focusable lets its list receive
        // the key events handled in createMenuPopup.
        if (menuPopup == null) {
            createMenuPopup();
        }
        menuPopup.setFocusable(true);
        // The popup is anchored under the menu button and shifted 1 px right and 5 px down.
        menuPopup.showAsDropDown(menuButton, 1, 5);
        PopupTracker.getInstance().addPopup(menuPopup);
    }


    private void createMenuPopup() {
        View contentView = getLayoutInflater().inflate(R.layout.popup_course_menu, null);
        ListView menuListView = (ListView) contentView.findViewById(com.fanzhou.R.id.lv_menu);
        menuListView.setAdapter(new MenuAdapter());
        menuListView.setOnItemClickListener(this);
        // While the list has focus, a menu key press closes the showing popup and is consumed;
        // every other key passes through.
        menuListView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_MENU) && menuPopup.isShowing()) {
                    menuPopup.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
        menuPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopup.setOutsideTouchable(true);
        // A transparent background drawable (colour 0), together with outside-touchable, makes a
        // touch outside the popup dismiss it.
        menuPopup.setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Positions map one to one onto tabTitleIds, so getCount, getItemId and getView stay in step
     * with the array chosen in onCreate.
     */
    class MenuAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return getTitle(position);
        }

        @Override
        public int getCount() {
            return tabTitleIds.length;
        }

        public String getTitle(int position) {
            return getString(tabTitleIds[position]);
        }

        @Override
        public long getItemId(int position) {
            return tabTitleIds[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is; a new one is inflated without a parent, so its
            // root layout params from the XML are not applied.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_course_menu, null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.tv_menu_item);
            // An int argument makes setText resolve the string resource itself.
            textView.setText(tabTitleIds[position]);
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The holder is set back to this screen's course and class before any target screen
        // starts.
        CurrentCourse.course = this.course;
        CurrentCourse.clazz = this.clazz;
        if (id == R.string.intro) {
            Intent it = new Intent(this, WebAppViewerActivity.class);
            it.putExtra("title", getString(R.string.intro));
            // The intro URL is filled with the course id. On the alternate host, the default host
            // text inside the URL is replaced with the alternate host.
            String url = FanyaApiUrls.INTRO_URL;
            url = String.format(url, course.id);
            if (FanyaConfig.useAlternateHost) {
                url = url.replace(FanyaHosts.defaultHost, FanyaHosts.alternateHost);
            }
            it.putExtra("url", url);
            startActivity(it);

            menuPopup.dismiss();
        } else if (id == R.string.work) {
            Intent it = new Intent(this, WebAppViewerActivity.class);
            it.putExtra("title", getString(R.string.work));

            // The work page URL takes, in order: course id, class id (or ""), fid, puid, a role
            // flag and the course encoding. The teacher and student branches differ only in the
            // flag, "t" or "s".
            String puid = AccountManager.getInstance().getAccount().getPuid();
            String url;

            String enc = HttpUtils.getCourseEncode();

            if (isTeacher) {
                url = FanyaApiUrls.getWorkUrl();
                url = String.format(url, course.id, clazz == null ? "" : clazz.id,
                        AccountManager.getInstance().getAccount().getFid(), puid, "t", enc);
            } else {
                url = FanyaApiUrls.getWorkUrl();
                url = String.format(url, course.id, clazz == null ? "" : clazz.id,
                        AccountManager.getInstance().getAccount().getFid(), puid, "s", enc);
            }
            it.putExtra("url", url);
            startActivity(it);

            menuPopup.dismiss();
        } else if (id == R.string.statistics) {
            Intent it = new Intent(this, WebAppViewerActivity.class);
            it.putExtra("title", getString(R.string.statistics));

            String puid = AccountManager.getInstance().getAccount().getPuid();
            String url;

            // Teacher statistics URLs take course id, class id and fid, while student URLs also
            // take puid. The alternate host picks the _ALT_ URL constants in both cases.
            if (isTeacher) {
                if (FanyaConfig.useAlternateHost) {
                    url = FanyaApiUrls.TEACHER_STATISTICS_ALT_URL;
                    url = String.format(url, course.id, clazz == null ? "" : clazz.id,
                            AccountManager.getInstance().getAccount().getFid());
                } else {
                    url = FanyaApiUrls.TEACHER_STATISTICS_URL;
                    url = String.format(url, course.id, clazz == null ? "" : clazz.id,
                            AccountManager.getInstance().getAccount().getFid());
                }
            } else {
                if (FanyaConfig.useAlternateHost) {
                    url = FanyaApiUrls.STUDENT_STATISTICS_ALT_URL;
                    url = String.format(url, course.id, clazz == null ? "" : clazz.id,
                            AccountManager.getInstance().getAccount().getFid(), puid);
                } else {
                    url = FanyaApiUrls.STUDENT_STATISTICS_URL;
                    url = String.format(url, course.id, clazz == null ? "" : clazz.id,
                            AccountManager.getInstance().getAccount().getFid(), puid);
                }
            }
            it.putExtra("url", url);
            startActivity(it);

            menuPopup.dismiss();
        } else if (id == R.string.discuss) {
            openDiscuss();

            menuPopup.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
