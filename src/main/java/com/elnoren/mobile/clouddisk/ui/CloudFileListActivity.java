/*
 * Hosts a CloudFileListFragment that browses the cloud disk and lets the user pick files, and
 * offers static launchers that pack the picker options into intent extras. onCreate reuses a
 * fragment the fragment manager has restored, or builds one from the launching intent's extras. A
 * back press goes to the fragment first. Only when the fragment does not consume it does the
 * activity finish, handing any selected files back in a "data" bundle under "selectedCloudList".
 * Swipe-back is blocked whenever the fragment reports it can go back.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackChecker;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppFragment;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CloudFileListActivity extends BaseActivity {
    /**
     * Holds the fragment's selection as read at the last back press that reached the activity; it
     * is empty until then.
     */
    private List<CloudDiskFile1> selectedFiles = new ArrayList<>();
    private CloudFileListFragment fragment;
    /**
     * Returning canGoBack() as "disabled" means swiping back is blocked while the fragment can
     * still go back. This dereferences the fragment field, which onCreate assigns only after
     * registering this checker.
     */
    private SwipeBackChecker swipeBackListener = new SwipeBackChecker() {
        @Override
        public boolean isSwipeBackDisabled() {
            return fragment.canGoBack();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        MobclickAgent.onEvent(this, "openMyCloudList");
        SwipeBackHelper.get(this).setSwipeBackChecker(swipeBackListener);

        // After a configuration change the fragment manager has already restored the fragment into
        // flContainer. Looking it up first avoids adding a second copy on top of it.
        fragment = (CloudFileListFragment) getSupportFragmentManager().findFragmentById(R.id.flContainer);
        if (fragment == null) {
            fragment = CloudFileListFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.flContainer, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // If the fragment handles the press itself, the activity stays open and no result is set.
        if (fragment.onBackPressed()) {
            return;
        }
        selectedFiles = fragment.getSelectedFiles();
        // With nothing selected, the press falls through to the default behaviour and no result
        // bundle is set.
        if (selectedFiles.isEmpty()) {
            super.onBackPressed();
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The selection is copied into an ArrayList because putParcelableArrayList accepts
            // only that type.
            ArrayList<CloudDiskFile1> list = new ArrayList<>();
            list.addAll(selectedFiles);
            bundle.putParcelableArrayList("selectedCloudList", list);
            intent.putExtra("data", bundle);
            // The selection is returned with RESULT_CANCELED, so a caller must look at the "data"
            // bundle rather than the result code to find it.
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
        }
    }

    /**
     * Opens the list with editMode 0, folderEnable 1, titleClickAble 0, maxSelect 10 and an empty
     * "supports" list. A requestCode of -1 starts the activity without a result. Any other code
     * asks for a result only when the context is an Activity; for other contexts nothing is
     * started.
     */
    public static void launchCloudList(Context context, int requestCode) {
        Intent intent = new Intent(context, CloudFileListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("editMode", 0);
        bundle.putInt("folderEnable", 1);
        bundle.putInt("titleClickAble", 0);
        bundle.putInt("maxSelect", 10);
        bundle.putStringArrayList("supports", new ArrayList<>());
        intent.putExtras(bundle);
        if (requestCode == -1) {
            context.startActivity(intent);
        } else if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Same as launchCloudList but with editMode 1, and the caller chooses folderEnable and
     * titleClickAble. The -1 and non-Activity rules are the same.
     */
    public static void launchCloudListWithMode(Context context, int folderEnable, int title, int requestCode) {
        Intent intent = new Intent(context, CloudFileListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("editMode", 1);
        bundle.putInt("maxSelect", 10);
        bundle.putInt("folderEnable", folderEnable);
        bundle.putInt("titleClickAble", title);
        bundle.putStringArrayList("supports", new ArrayList<>());
        intent.putExtras(bundle);
        if (requestCode == -1) {
            context.startActivity(intent);
        } else if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Fragment variant of launchCloudListWithMode, so the result goes to the fragment's
     * onActivityResult. With -1 it starts through the fragment's context instead.
     */
    public static void launchCloudListFromFragment(Fragment fragment, int folderEnable, int title, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), CloudFileListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("editMode", 1);
        bundle.putInt("maxSelect", 10);
        bundle.putInt("folderEnable", folderEnable);
        bundle.putInt("titleClickAble", title);
        bundle.putStringArrayList("supports", new ArrayList<>());
        intent.putExtras(bundle);
        if (requestCode == -1) {
            fragment.getContext().startActivity(intent);
        } else {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Full picker launcher that puts a null "folder", comeFrom 0 and the caller's addRec flag. The
     * filter is cast to ArrayList, so the List passed in must actually be an ArrayList, or the
     * cast throws ClassCastException.
     */
    public static void launchCloudPicker(Context context, int editMode, int maxSelect, int folderEnable, int titleClickAble, List<String> filter, boolean addRec, int requestCode) {
        Intent intent = new Intent(context, CloudFileListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("editMode", editMode);
        bundle.putParcelable("folder", null);
        bundle.putInt("maxSelect", maxSelect);
        bundle.putInt("folderEnable", folderEnable);
        bundle.putInt("titleClickAble", titleClickAble);
        bundle.putBoolean("addRec", addRec);
        bundle.putStringArrayList("supports", (ArrayList<String>) filter);
        bundle.putInt("comeFrom", 0);
        intent.putExtras(bundle);
        if (requestCode == -1) {
            context.startActivity(intent);
        } else if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Same as launchCloudPicker except that no "addRec" key is put, so the fragment sees whatever
     * default it reads for that key.
     */
    public static void launchCloudPickerNoRec(Context context, int editMode, int maxSelect, int folderEnable, int titleClickAble, List<String> filter, int requestCode) {
        Intent intent = new Intent(context, CloudFileListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("editMode", editMode);
        bundle.putParcelable("folder", null);
        bundle.putInt("maxSelect", maxSelect);
        bundle.putInt("folderEnable", folderEnable);
        bundle.putInt("titleClickAble", titleClickAble);
        bundle.putStringArrayList("supports", (ArrayList<String>) filter);
        bundle.putInt("comeFrom", 0);
        intent.putExtras(bundle);
        if (requestCode == -1) {
            context.startActivity(intent);
        } else if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Fragment variant of launchCloudPickerNoRec. Both the -1 start and the start for a result go
     * through the fragment, so no Activity check is needed.
     */
    public static void launchCloudPickerFromFragment(Fragment fragment, int editMode, int maxSelect, int folderEnable, int titleClickAble, List<String> filter, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), CloudFileListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("editMode", editMode);
        bundle.putParcelable("folder", null);
        bundle.putInt("maxSelect", maxSelect);
        bundle.putInt("folderEnable", folderEnable);
        bundle.putInt("titleClickAble", titleClickAble);
        bundle.putStringArrayList("supports", (ArrayList<String>) filter);
        bundle.putInt("comeFrom", 0);
        intent.putExtras(bundle);
        if (requestCode == -1) {
            fragment.startActivity(intent);
        } else {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Like launchCloudPickerNoRec, but maxSelect is fixed at 10 instead of being passed in.
     */
    public static void launchCloudPickerLimited(Context context, int editMode, int folderEnable, int titleClickAble, List<String> filter, int requestCode) {
        Intent intent = new Intent(context, CloudFileListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("editMode", editMode);
        bundle.putParcelable("folder", null);
        bundle.putInt("maxSelect", 10);
        bundle.putInt("folderEnable", folderEnable);
        bundle.putInt("titleClickAble", titleClickAble);
        bundle.putStringArrayList("supports", (ArrayList<String>) filter);
        bundle.putInt("comeFrom", 0);
        intent.putExtras(bundle);
        if (requestCode == -1) {
            context.startActivity(intent);
        } else if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Fragment variant of launchCloudPickerLimited, with maxSelect also fixed at 10.
     */
    public static void launchCloudPickerLimitedFromFragment(Fragment fragment, int editMode, int folderEnable, int titleClickAble, List<String> filter, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), CloudFileListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("editMode", editMode);
        bundle.putParcelable("folder", null);
        bundle.putInt("maxSelect", 10);
        bundle.putInt("folderEnable", folderEnable);
        bundle.putInt("titleClickAble", titleClickAble);
        bundle.putStringArrayList("supports", (ArrayList<String>) filter);
        bundle.putInt("comeFrom", 0);
        intent.putExtras(bundle);
        if (requestCode == -1) {
            fragment.startActivity(intent);
        } else {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Opens the given folder and passes comeFrom through unchanged. The context is cast to
     * Activity on both branches, so a context that is not an Activity throws ClassCastException.
     * As in the other launchers, the filter must be an ArrayList.
     */
    public static void launchCloudFolder(Context context, CloudDiskFile1 folder, int editMode, int maxSelect, int folderEnable, int titleClickAble, List<String> filter, int comeFrom, int requestCode) {
        Intent intent = new Intent(context, CloudFileListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("editMode", editMode);
        bundle.putParcelable("folder", folder);
        bundle.putInt("maxSelect", maxSelect);
        bundle.putInt("folderEnable", folderEnable);
        bundle.putInt("titleClickAble", titleClickAble);
        bundle.putStringArrayList("supports", (ArrayList<String>) filter);
        bundle.putInt("comeFrom", comeFrom);
        intent.putExtras(bundle);
        if (requestCode == -1) {
            ((Activity) context).startActivity(intent);
        } else {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Always starts for a result through the AppFragment: a requestCode of -1 is passed straight
     * to startActivityForResult and is not treated as a plain start.
     */
    public static void launchCloudPickerFromApp(AppFragment appFragment, int editMode, int maxSelect, int folderEnable, int titleClickAble, List<String> filter, boolean addRec, int requestCode) {
        Intent intent = new Intent(appFragment.getContext(), CloudFileListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("editMode", editMode);
        bundle.putParcelable("folder", null);
        bundle.putInt("maxSelect", maxSelect);
        bundle.putInt("folderEnable", folderEnable);
        bundle.putInt("titleClickAble", titleClickAble);
        bundle.putBoolean("addRec", addRec);
        bundle.putStringArrayList("supports", (ArrayList<String>) filter);
        bundle.putInt("comeFrom", 0);
        intent.putExtras(bundle);
        appFragment.startActivityForResult(intent, requestCode);
    }
}
