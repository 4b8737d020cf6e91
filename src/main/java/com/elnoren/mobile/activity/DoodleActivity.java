/*
 * Shows a full-screen ad of one or more images received as a parcelable Ad, then forwards to the
 * main tab screen, with login stacked above it when the account needs it. onCreate checks the ad,
 * builds one pager page per image URL and starts a countdown that ticks through ActivityHandler
 * only for a single image. The user leaves by the skip view, the countdown reaching zero, a left
 * fling on the last page, or tapping an image, which opens the ad target above the main screen.
 * Each of these exits clears the shared handler first.
 */
package com.elnoren.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.library.handler.WeakHandler;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.branch.TopicBranchManager;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.util.DisplayUtils;
import com.fanzhou.util.StringUtils3;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class DoodleActivity extends BaseActivity {

    /**
     * Intent extra key under which the caller puts the Ad parcelable read in onCreate.
     */
    public static String EXTRA_AD = "doodle";

    /**
     * Message what value for countdown ticks sent to ActivityHandler; arg1 carries the seconds
     * left.
     */
    private static final int MSG_COUNTDOWN = 8193;

    private ViewPager viewPager;
    private PageIndicatorView pageIndicator;

    private View jumpView;
    private TextView jumpButton;

    private Ad ad;

    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doodle);
        SwipeBackHelper.get(this).setSwipeBackEnable(false);

        // An absent ad or an empty image list leaves nothing to show, so the screen exits straight
        // to the main flow.
        ad = getIntent().getExtras().getParcelable(EXTRA_AD);
        if (ad == null || ad.getImgs() == null || ad.getImgs().isEmpty()) {
            finishToMain();
            return;
        }

        // Created before setupViews, which posts the delayed skip reveal and the first countdown
        // tick through it.
        mWeakHandler = new ActivityHandler(this);

        setupViews();

        // Fed from dispatchTouchEvent, so flings are seen across the whole screen rather than by
        // one child view.
        gestureDetector = new GestureDetector(this, flingListener);
    }

    private void setupViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_doodle);

        // One ImageView per image URL, created up front; the adapter hands out the view at the
        // matching position.
        List<ImageView> imageViews = new ArrayList<>();
        for (int i = 0; i < ad.getImgs().size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(imageView);
        }
        // A limit equal to the page count keeps every page attached, so swiping back does not
        // remove and reload images.
        viewPager.setOffscreenPageLimit(imageViews.size());
        viewPager.setAdapter(new ImagePagerAdapter(this, imageViews, ad.getImgs()));

        pageIndicator = (PageIndicatorView) findViewById(R.id.page_indicator);
        // A single image needs no page dots.
        if (ad.getImgs().size() <= 1) {
            pageIndicator.setVisibility(View.GONE);
        }

        jumpButton = (TextView) findViewById(R.id.btn_jump);
        jumpView = findViewById(R.id.jump_view);

        // The skip control stays hidden for 300 ms and appears only if the activity is not
        // finishing by then.
        jumpView.setVisibility(View.INVISIBLE);
        mWeakHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    jumpView.setVisibility(View.VISIBLE);
                }
            }
        }, 300);

        jumpView.setOnClickListener(jumpClickListener);

        showCountdown(3);
    }

    private View.OnClickListener jumpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.jump_view == v.getId()) {
                finishToMain();
            }
        }
    };

    /**
     * With several images the label has no number and no tick is queued, so the user stays until
     * skipping, flinging or tapping. With one image each call shows the seconds left and queues
     * the next call one second later with one less: starting from 3 the label reads 3s, 2s, 1s,
     * 0s, and the call with 0 exits through finishToMain about three seconds after the start.
     */
    private void showCountdown(int countdown) {
        if (ad.getImgs().size() > 1) {
            jumpButton.setText("跳过");
        } else {
            jumpButton.setText("跳过" + countdown + "s");
            if (countdown > 0) {
                Message msg = new Message();
                msg.what = MSG_COUNTDOWN;
                msg.arg1 = countdown - 1;
                mWeakHandler.sendMessageDelayed(msg, 1000);
            } else {
                finishToMain();
            }
        }
    }

    /**
     * Delivers countdown ticks through a weak activity reference and drops them once the activity
     * is gone or finishing, so a late tick cannot start the main screen again.
     */
    private static class ActivityHandler extends WeakHandler {

        public ActivityHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null && !activityRef.get().isFinishing()) {
                switch (msg.what) {
                    case MSG_COUNTDOWN:
                        ((DoodleActivity) activityRef.get()).showCountdown(msg.arg1);
                        break;
                }
            }
        }
    }

    private GestureDetector.OnGestureListener flingListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only the last page can be swiped past; on earlier pages the fling is left to the
            // ViewPager.
            if (viewPager.getCurrentItem() == ad.getImgs().size() - 1) {
                int swipeDis = DisplayUtils.dp2px(DoodleActivity.this, 20.0f);
                // The move must be mostly horizontal and go leftward by at least 20 dp: at a
                // density of 2 the threshold is 40 px, so moving from x 300 to x 250 with 10 px
                // vertical gives 50 and exits, while a rightward move makes e1.x minus e2.x
                // negative and does not.
                if ((Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY()))
                        && ((e1.getX() - e2.getX()) <= -swipeDis || (e1.getX() - e2.getX()) >= swipeDis)
                        && (e1.getX() - e2.getX()) >= swipeDis) {
                    finishToMain();
                    return true;
                }
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the detector reports the fling it handled, the event is turned into a cancel before
        // normal dispatch, so the pager and the image click listener drop the gesture instead of
        // also acting on it.
        if (gestureDetector.onTouchEvent(ev)) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Each prebuilt ImageView is its own page key, which is why isViewFromObject compares by
     * identity.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private Context context;
        private List<ImageView> imageViews;
        private List<String> imageUrls;

        ImagePagerAdapter(Context context, List<ImageView> imageViews, List<String> imageUrls) {
            this.context = context;
            this.imageViews = imageViews;
            this.imageUrls = imageUrls;
        }

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = imageViews.get(position);
            container.addView(imageView);
            // The image is loaded again each time the page is instantiated, into the same view for
            // that position.
            ActivityUtils.loadImage(context, imageUrls.get(position), imageView);
            imageView.setOnClickListener(adClickListener);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(imageViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private View.OnClickListener adClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rapid repeat taps are ignored, so the target is not launched twice.
            if (CommonUtils.isFastClick()) {
                return;
            }
            Intent intent = createAdIntent();
            if (intent != null) {
                // Stops the pending countdown so it cannot run finishToMain after the target has
                // opened.
                mWeakHandler.removeCallbacksAndMessages(null);
                // Main sits at the bottom and the target on top, with login between them when
                // needed; since createAdIntent returns null for topic and note ads while login is
                // needed, only web link ads reach the login branch.
                if (AccountManager.getInstance().needsLogin()) {
                    startActivities(new Intent[]{createMainTabIntent(), createLoginIntent(), intent});
                } else {
                    startActivities(new Intent[]{createMainTabIntent(), intent});
                }
                finish();
            } else {
                // An ad with no usable target falls back to the normal exit.
                finishToMain();
            }
        }
    };

    /**
     * Maps the ad type to a target screen, returning null for an unknown type, missing fields, or
     * topic and note ads while login is needed.
     */
    private Intent createAdIntent() {
        Intent intent = null;
        switch (ad.getAdType()) {
            // web link
            case 0: {
                String url = ad.getLink();
                String title = ad.getTitle();
                if (!StringUtils3.isEmpty(url)) {
                    WebViewerParams params = new WebViewerParams();
                    params.setUrl(url);
                    if (!StringUtils3.isBlank(title)) {
                        params.setTitle(title);
                    }
                    params.setUseClientTool(1);
                    intent = new Intent(DoodleActivity.this, WebAppViewerActivity.class);
                    intent.putExtra("webViewerParams", params);
                }
                break;
            }
            // group topic
            case 1: {
                String groupId = ad.getGroupId();
                String topicId = ad.getTopicId();
                if (!StringUtils3.isEmpty(groupId)
                        && !StringUtils3.isEmpty(topicId)) {
                    if (!AccountManager.getInstance().needsLogin()) {
                        Group group = new Group();
                        group.setId(groupId);
                        Topic topic = new Topic();
                        // Long.parseLong throws on a non-numeric topic id.
                        topic.setId(Long.parseLong(topicId));
                        TopicArgsBean topicArgs = new TopicArgsBean(group, topic, 2);
                        // The topic arguments are saved through TopicBranchManager before the
                        // intent is built, with the same from value of 2 that goes into the
                        // bundle.
                        TopicBranchManager.getInstance().saveTopicArgs(this, topicArgs);
                        Bundle bundle = new Bundle();
                        bundle.putString("groupId", groupId);
                        bundle.putLong("topicId", Long.parseLong(topicId));
                        bundle.putInt("from", 2);
                        intent = new Intent(DoodleActivity.this, TopicBodyActivity.class);
                        intent.putExtra("args", bundle);
                    }
                }
                break;
            }
            // note
            case 2: {
                String uid = ad.getNoteUid();
                String cid = ad.getNoteCid();
                if (!StringUtils3.isEmpty(uid)
                        && !StringUtils3.isEmpty(cid)) {
                    if (!AccountManager.getInstance().needsLogin()) {
                        intent = new Intent(DoodleActivity.this, ShowNoteActivity.class);
                        intent.putExtra("uId", uid);
                        intent.putExtra("noteId", cid);
                        intent.putExtra("edit", 1);
                    }
                }
                break;
            }
        }
        return intent;
    }

    private Intent createLoginIntent() {
        return new Intent(DoodleActivity.this, LoginActivity.class);
    }

    private Intent createMainTabIntent() {
        return new Intent(this, MainTabActivity.class);
    }

    private void finishToMain() {
        // Clears queued countdown ticks and the delayed skip reveal so neither runs after leaving.
        mWeakHandler.removeCallbacksAndMessages(null);
        // When login is needed, both screens start together with login on top and the main screen
        // beneath it.
        if (AccountManager.getInstance().needsLogin()) {
            startActivities(new Intent[]{createMainTabIntent(), createLoginIntent()});
        } else {
            startActivity(createMainTabIntent());
        }
        finish();
    }

    /**
     * Back is ignored, leaving skip, the countdown, a last-page fling and an image tap as the ways
     * out.
     */
    @Override
    public void onBackPressed() {

    }
}
