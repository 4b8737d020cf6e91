/*
 * Shows a course passed in the intent extras as a preview, and on the clone button sends a
 * verification request to the URL that cloneData supplies. The request runs through a DataLoader
 * under loader id REQUEST_CODE_CLONE_VERIFY. Its completion listener parses the raw JSON into the
 * Result's status and message. The loader callbacks then hide the spinner and read that status.
 * Status 1 opens CreateCourseActivity with the same course and cloneData; any other status shows a
 * toast.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseCloneJson;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import org.json.JSONObject;

public class CourseCloneMiddleActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_CODE_CLONE_VERIFY = 0xEE01;

    private Activity activity;
    private LoaderManager loaderManager;

    private TextView titleView;
    private Button leftButton;
    private RoundedImageView logoView;
    private TextView nameView;
    private TextView creatorView;
    private TextView introductionView;
    private Button cloneButton;
    private View loadingView;

    private Course course;
    private CourseCloneJson cloneData;

    /**
     * Every loader created here shares loaderCompleteListener, so parsing happens in the loader's
     * complete hook and the callbacks only act on the parsed status and message.
     */
    private class VerifyLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader result = new DataLoader(activity, args);
            result.setOnCompleteListener(loaderCompleteListener);
            return result;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            deliverResult(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }

        void deliverResult(Loader<Result> loader, Result result) {
            // The finished loader is destroyed so that the next clone tap builds a new request
            // instead of getting this cached result again.
            loaderManager.destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            if (loader.getId() == REQUEST_CODE_CLONE_VERIFY) {
                handleVerifyResult(result);
            }
        }
    }

    /**
     * Fills in status and message before handleVerifyResult reads them. Only the verification
     * loader id is parsed.
     */
    private DataLoader.OnCompleteListener loaderCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            if (id == REQUEST_CODE_CLONE_VERIFY) {
                parseResult(result);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_middle_course_clone);
        activity = this;
        loaderManager = getSupportLoaderManager();
        Bundle bundle = getIntent().getExtras();
        // Both extras are required. initViews reads course fields at once, and startClone reads
        // cloneData's verification URL.
        course = bundle.getParcelable("course");
        cloneData = bundle.getParcelable("cloneData");
        initViews();
    }


    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(R.string.clone_course_title);
        leftButton = (Button) findViewById(R.id.btnLeft);
        logoView = (RoundedImageView) findViewById(R.id.ivLogo);
        nameView = (TextView) findViewById(R.id.tvName);
        creatorView = (TextView) findViewById(R.id.tvCreater);
        introductionView = (TextView) findViewById(R.id.tvIntroduction);
        cloneButton = (Button) findViewById(R.id.btnClone);
        loadingView = findViewById(R.id.pbWait);

        cloneButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        ActivityUtils.loadImage(this,
                ActivityUtils.buildImageUrl(course.imageurl, 100, 100, 1),
                logoView, R.drawable.ic_course_cover_select);
        nameView.setText(course.name);
        creatorView.setText(course.teacherfactor);
        introductionView.setText(course.infocontent);
    }

    private void startClone() {
        // Dropping any earlier loader first matters because initLoader with an existing id reuses
        // that loader and ignores the new args.
        loaderManager.destroyLoader(REQUEST_CODE_CLONE_VERIFY);
        final String url = cloneData.getVerificationUrl();
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setBackgroundColor(Color.WHITE);
        loaderManager.initLoader(REQUEST_CODE_CLONE_VERIFY, args, new VerifyLoaderCallbacks());
    }

    private void parseResult(Result result) {
        String data = result.getRawData();
        // Empty raw data leaves the Result untouched, so its existing status decides the outcome
        // in handleVerifyResult.
        if (StringUtils3.isEmpty(data)) return;
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optInt returns 0 when "status" is missing or not a number, so such a reply counts as
            // a failed verification. Malformed JSON is only printed, with the same effect.
            result.setStatus(jsonObject.optInt("status"));
            result.setMessage(jsonObject.optString("msg"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleVerifyResult(Result result) {
        // Only status 1 counts as success. When the server message is empty, a built-in fallback
        // text is shown instead.
        if (result.getStatus() == 1) {
            openCreateCourse();
        } else {
            String message = result.getMessage();
            if (StringUtils3.isEmpty(message)) message = "验证失败了";
            ToastUtil.showToast(activity, message);
        }
    }

    private void openCreateCourse() {
        Intent intent = new Intent(this, CreateCourseActivity.class);
        Bundle bundle = new Bundle();
        // CreateCourseActivity receives this mode value together with the previewed course and the
        // cloneData, unchanged from what this screen was given.
        bundle.putInt("mode", 30723);
        bundle.putParcelable("course", course);
        bundle.putParcelable("cloneData", cloneData);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            activity.finish();
        } else if (v == cloneButton) {
            startClone();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        activity = null;
    }
}
