/*
 * Runs the mail home screen: on start it reuses an existing mail session or rebuilds one from
 * stored credentials through a loader, and otherwise hands off to the account page. Each mail
 * folder is shown by an EmailPullFragment inside one content container, and the fragments list
 * records those added so showFragment can hide them all and show one. currentBox holds the folder
 * on screen and decides the title arrow, the back behaviour and which folder name goes to search,
 * compose and batch editing. Switching accounts from the title popup and the start-up restore both
 * run MailSessionLoader under separate loader ids, and onLoginResult branches on the id. A
 * broadcast with REFRESH_FRAGMENT_ACTION rebuilds the inbox fragment while the activity lives.
 */
package com.elnoren.email.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.bean.AccountBind;
import com.elnoren.email.bean.ServerInfo;
import com.elnoren.email.bean.User;
import com.elnoren.email.common.AppState;
import com.elnoren.email.dao.AccountBindManager;
import com.elnoren.email.dao.ServerInfoDao;
import com.elnoren.email.enums.Account;
import com.elnoren.email.enums.EmailEntry;
import com.elnoren.email.enums.LoginError;
import com.elnoren.email.fragment.EmailPullFragment;
import com.elnoren.email.loader.MailSessionLoader;
import com.elnoren.email.manager.AccountInfoManager;
import com.elnoren.email.manager.StudyUserManager;
import com.elnoren.email.utils.NetworkUtils2;
import com.elnoren.email.utils.ResourceUtils;
import com.elnoren.email.utils.SpHelper;
import com.elnoren.email.utils.ThreadUtils;
import com.elnoren.email.utils.ToastUtils;
import com.elnoren.email.utils.ActivityUtils;
import com.elnoren.email.view.FolderMenuPopup;
import com.elnoren.email.view.AccountPopup;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Session;

/**
 * 邮件主页
 */
public class EmailPullHomeActivity extends BaseActivity implements
        LoaderManager.LoaderCallbacks, View.OnClickListener {
    /**
     * Action the refresh receiver listens for; the receiver is registered in setup and
     * unregistered in onDestroy, so broadcasts only reach a live instance.
     */
    public static final String REFRESH_FRAGMENT_ACTION = "com.elnoren.email.refresh.fragment";
    /**
     * Extra read in onNewIntent; a non-empty value opens the custom folder with that name, and an
     * empty or absent one shows the inbox.
     */
    public static final String MYFOLDER_TYPE_KEY = "type_myfolder";//自定义邮箱
    public static final String OPEN_FOLDER_KEY = "open_folder";//需要打开的文件夹

    /**
     * Loader id for a login started by picking an account in the title popup; on success the inbox
     * is rebuilt and replaces the container, and on failure only a toast is shown.
     */
    private static final int LOGIN_LOADER_ID = 0x1111;
    /**
     * Loader id for restoring a session from stored credentials at start-up; on failure the
     * account page opens and this activity finishes.
     */
    private static final int SAVED_LOGIN_LOADER_ID = 0x2222;

    protected SpHelper spConfig;
    protected TextView titleView;
    protected TextView sendView;
    private Fragment inboxFragment;
    private Fragment deleteFragment;
    private Fragment draftFragment;
    private Fragment sentFragment;
    private Fragment junkFragment;
    private Fragment mineFolderFragment;
    private Fragment noReadFragment;
    private Fragment starFragment;
    /**
     * Fragments added to the content container, used by showFragment to hide everything before
     * showing one; a folder fragment is appended when it is not already listed, and
     * showInboxFragment removes and re-adds the inbox so that instance appears once.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    protected ImageView backImage;
    protected ImageView editImage;
    protected ImageView pullImage;
    protected ImageView menuImage;
    private LinearLayout searchArea;
    /**
     * Set by restoreSession and by the saved-login result; bindListeners shows the inbox only when
     * this is already true, which happens only when AppState already held a session, so in the
     * restore path the inbox is shown from onLoginResult instead.
     */
    private boolean loggedIn;
    /**
     * Holds an EmailEntry entry value; each show method sets it, and onResume, onClick,
     * onBackPressed, getFolderName and startBatchEditing branch on it.
     */
    private int currentBox = EmailEntry.INBOX.getEntry(); //标记当前文件夹

    /**
     * Armed after mark-all-read; the next back press starts this activity again instead of moving
     * between folders, and clears the flag.
     */
    private boolean restartOnBack = false;

    /**
     * Order matters: initViews ends in restoreSession, which sets the loggedIn flag that
     * bindListeners reads. If restoreSession opens the account page, finish() does not end this
     * method, so listeners and the receiver are still set up and onDestroy later unregisters the
     * receiver.
     */
    @Override
    protected void setup(Bundle savedInstanceState) {
        initViews();
        bindListeners();
        registerRefreshReceiver();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_email_pull_home;
    }

    @Override
    protected void initViews() {
        // Preference file holding the stored login name, password, uid and the server-side name of
        // each standard folder, read by key throughout the activity.
        spConfig = new SpHelper(this, "spConfigInfo");
        titleView = (TextView) findViewById(R.id.tv_actionbar);
        sendView = (TextView) findViewById(R.id.actionbar_tv_send);
        searchArea = (LinearLayout) findViewById(R.id.ll_search_area);
        backImage = (ImageView) findViewById(R.id.iv_jiantou);
        pullImage = (ImageView) findViewById(R.id.iv_pull);
        editImage = (ImageView) findViewById(R.id.bar_iv_pic);
        menuImage = (ImageView) findViewById(R.id.bar_iv_box_menu);
        menuImage.setVisibility(View.VISIBLE);

        // Must run after the title view is found, because each branch of restoreSession that keeps
        // this screen writes the login name into the title.
        restoreSession();
    }

    /**
     * The inbox fragment is created before the logged-in check so showInboxFolder has an instance
     * to add; when loggedIn is still false here, a successful saved-login result shows it later.
     */
    @Override
    protected void bindListeners() {
        backImage.setOnClickListener(this);
        editImage.setOnClickListener(this);
        menuImage.setOnClickListener(this);
        searchArea.setOnClickListener(this);
        titleView.setOnClickListener(this);
        refreshInboxFragment();
        if (loggedIn) {
            checkAccountBinding();
            showInboxFolder();
        }
    }

    // 信息为空时在后台线程获取
    private void checkAccountBinding() {
        // The emptiness check runs on the calling thread; only loadAccountInfo is moved to a
        // background thread, and this method neither waits for it nor updates the UI when it ends.
        if (TextUtils.isEmpty(AccountInfoManager.getInstance().getAccountInfo(this))) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    AccountInfoManager.getInstance().loadAccountInfo(getActivityContext());
                }
            });
        }
    }

    //刷新收件箱
    private void refreshInboxFragment() {
        // Each call replaces the field with whatever newInstance returns for the stored inbox
        // folder name; an earlier instance already in fragments stays listed and is hidden by
        // showFragment.
        inboxFragment = EmailPullFragment.newInstance(spConfig.getString("sp_inbox_folder_name"));
    }

    /**
     * Must stay paired with the unregister call in onDestroy, since unregistering a receiver that
     * was never registered throws.
     */
    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(REFRESH_FRAGMENT_ACTION);
        registerReceiver(refreshReceiver, filter);
    }

    /**
     * Restores the down arrow on the title when the inbox is current, matching the arrow that the
     * account popup flips to up while it is open.
     */
    @Override
    protected void onResume() {
        if (currentBox == EmailEntry.INBOX.getEntry()) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(null,
                    null, getResources().getDrawable(
                            R.mipmap.email_blue_ic_down), null);
        }
        super.onResume();
    }

    /**
     * Rebuilds the inbox fragment first so the inbox branch shows a fresh instance;
     * showInboxFragment uses replace, which clears the container, rather than the add-and-hide
     * path of showInboxFolder.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //更新ui
        refreshInboxFragment();
        String myFolderName = intent.getStringExtra(EmailPullHomeActivity
                .MYFOLDER_TYPE_KEY);
        if (!TextUtils.isEmpty(myFolderName)) {
            //自定义文件夹
            showMineFolder(myFolderName);
        } else {
            //显示收件箱
            showInboxFragment();
        }
    }

    /**
     * Leaving out super means the fragment manager's and the views' state are not written to the
     * bundle, so a recreated activity runs setup from scratch without restoring folder fragments;
     * the transactions here use commitAllowingStateLoss, which does not throw when committed after
     * state saving.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * 显示收件箱
     */
    private void showInboxFolder() {
        // Stops before any transaction when ActivityUtils.isFinishing reports true for this
        // activity; the other show methods have no such check.
        if (ActivityUtils.isFinishing(this))
            return;

        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // The add happens only for an inbox instance not listed yet, for example right after
        // refreshInboxFragment; the add and the hide-and-show in showFragment are two separate
        // commits, executed in the order they were committed.
        if (!fragments.contains(inboxFragment) && inboxFragment != null) {
            fragments.add(inboxFragment);
            transaction.add(R.id.frame_content, inboxFragment);
            transaction.commitAllowingStateLoss();
        }

        currentBox = EmailEntry.INBOX.getEntry();
        // In the inbox the title is the stored login name with a down arrow, and a tap on it opens
        // the account popup in onClick.
        titleView.setText(spConfig.getString("sp_userName"));
        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.mipmap.email_blue_ic_down),
                null);

        showFragment(inboxFragment);
    }

    /**
     * 显示未读邮件
     */
    private void showNoReadFolder() {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // Passes true as a second argument, unlike the other standard folders; this is also the
        // only fragment that receives markAllRead from the folder menu.
        noReadFragment = EmailPullFragment.newInstance(spConfig.getString("sp_no_read_folder_name"), true);
        // Whenever newInstance returns an object not yet listed, it is added to the container and
        // to fragments on that visit; earlier instances stay listed and are hidden by
        // showFragment.
        if (!fragments.contains(noReadFragment) && noReadFragment != null) {
            fragments.add(noReadFragment);
            transaction.add(R.id.frame_content, noReadFragment);
            transaction.commitAllowingStateLoss();
        }
        // The arrow on the title is cleared by the folder menu right after this call returns.
        setActionBarTitle(ResourceUtils.getString(this, R.string.no_read_box));
        currentBox = EmailEntry.NOREADBOX.getEntry();


        showFragment(noReadFragment);
    }

    /**
     * 收件箱
     */
    private void showInboxFragment() {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // replace removes every fragment currently added to this container before adding the
        // inbox, so unlike showInboxFolder only the inbox stays attached.
        transaction.replace(R.id.frame_content, inboxFragment);
        transaction.commitAllowingStateLoss();
        // Removing then adding keeps this inbox instance listed exactly once and at the end,
        // whether or not it was listed before.
        fragments.remove(inboxFragment);
        fragments.add(inboxFragment);
        currentBox = EmailEntry.INBOX.getEntry();
        titleView.setText(spConfig.getString("sp_userName"));
        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.mipmap.email_blue_ic_down),
                null);
        showFragment(inboxFragment);
    }

    /**
     * 草稿箱
     */
    private void showDraftFolder() {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // Same pattern as the no-read folder; the instance is kept in draftFragment so
        // startBatchEditing can read its paging state.
        draftFragment = EmailPullFragment.newInstance(spConfig.getString("sp_draft_folder_name"));
        if (!fragments.contains(draftFragment) && draftFragment != null) {
            fragments.add(draftFragment);
            transaction.add(R.id.frame_content, draftFragment);
            transaction.commitAllowingStateLoss();
        }
        setActionBarTitle(ResourceUtils.getString(this, R.string.draftbox));
        currentBox = EmailEntry.DRAFTBOX.getEntry();

        showFragment(draftFragment);
    }

    /**
     * 已发送
     */
    private void showSentFolder() {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // Kept in sentFragment for startBatchEditing, like the other standard folders.
        sentFragment = EmailPullFragment.newInstance(spConfig.getString("sp_sent_folder_name"));
        if (!fragments.contains(sentFragment) && sentFragment != null) {
            fragments.add(sentFragment);
            transaction.add(R.id.frame_content, sentFragment);
            transaction.commitAllowingStateLoss();
        }
        setActionBarTitle(ResourceUtils.getString(this, R.string.sendbox));
        currentBox = EmailEntry.SENTBOX.getEntry();

        showFragment(sentFragment);
    }

    /**
     * 已删除
     */
    private void showDeleteFolder() {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // The name comes from its own preference key; getFolderName and startBatchEditing read the
        // same key for this box.
        deleteFragment = EmailPullFragment.newInstance(spConfig.getString("sp_delete_folder_name"));
        if (!fragments.contains(deleteFragment) && deleteFragment != null) {
            fragments.add(deleteFragment);
            transaction.add(R.id.frame_content, deleteFragment);
            transaction.commitAllowingStateLoss();
        }
        setActionBarTitle(ResourceUtils.getString(this, R.string.deletebox));
        currentBox = EmailEntry.DELETEBOX.getEntry();

        showFragment(deleteFragment);
    }

    /**
     * 垃圾邮箱
     */
    private void showJunkFolder() {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // Same add-if-unlisted pattern; the title arrow is cleared by the caller.
        junkFragment = EmailPullFragment.newInstance(spConfig.getString("sp_junk_folder_name"));
        if (!fragments.contains(junkFragment) && junkFragment != null) {
            fragments.add(junkFragment);
            transaction.add(R.id.frame_content, junkFragment);
            transaction.commitAllowingStateLoss();
        }
        setActionBarTitle(ResourceUtils.getString(this, R.string.junkbox));
        currentBox = EmailEntry.JUNKBOX.getEntry();

        showFragment(junkFragment);
    }

    /**
     * 星标邮箱
     */
    private void showStarFolder() {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // Same add-if-unlisted pattern; the instance is kept in starFragment for batch editing.
        starFragment = EmailPullFragment.newInstance(spConfig.getString("sp_star_folder_name"));
        if (!fragments.contains(starFragment) && starFragment != null) {
            fragments.add(starFragment);
            transaction.add(R.id.frame_content, starFragment);
            transaction.commitAllowingStateLoss();
        }
        setActionBarTitle(ResourceUtils.getString(this, R.string.starbox));
        currentBox = EmailEntry.STARBOX.getEntry();

        showFragment(starFragment);
    }

    /**
     * Maps a currentBox value to the folder name used for the server: standard folders read their
     * preference key, a custom folder uses the title text set by showMineFolder, and any other
     * value yields null.
     */
    private String getFolderName(int type) {
        String folderName = null;
        if (type == EmailEntry.INBOX.getEntry()) {
            folderName = spConfig.getString("sp_inbox_folder_name");
        } else if (type == EmailEntry.DELETEBOX.getEntry()) {
            folderName = spConfig.getString("sp_delete_folder_name");
        } else if (type == EmailEntry.STARBOX.getEntry()) {
            folderName = spConfig.getString("sp_star_folder_name");
        } else if (type == EmailEntry.SENTBOX.getEntry()) {
            folderName = spConfig.getString("sp_sent_folder_name");
        } else if (type == EmailEntry.MINEFOLDER.getEntry()) {
            folderName = titleView.getText().toString();
        } else if (type == EmailEntry.NOREADBOX.getEntry()) {
            folderName = spConfig.getString("sp_no_read_folder_name");
        } else if (type == EmailEntry.JUNKBOX.getEntry()) {
            folderName = spConfig.getString("sp_junk_folder_name");
        } else if (type == EmailEntry.DRAFTBOX.getEntry()) {
            folderName = spConfig.getString("sp_draft_folder_name");
        }
        return folderName;
    }

    /**
     * 显示我的邮箱
     */
    private void showMineFolder(String folderName) {
        // Unlike the standard folders there is no contains check, so each call appends to
        // fragments; replace then clears the container so this fragment is the only one attached.
        mineFolderFragment = EmailPullFragment.newInstance(folderName);
        fragments.add(mineFolderFragment);
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.frame_content, mineFolderFragment);
        transaction.commitAllowingStateLoss();
        // The title holds the folder name itself, which getFolderName and startBatchEditing read
        // back, so it must not change while this folder is current.
        setActionBarTitle(folderName);
        clearTitleDrawable();
        currentBox = EmailEntry.MINEFOLDER.getEntry();

        showFragment(mineFolderFragment);
    }

    /**
     * Hides every listed fragment and shows the target in one transaction; a fragment missing from
     * the list is not hidden by this call.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        for (Fragment hideFragment : fragments) {
            transaction.hide(hideFragment);
        }
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Three cases: after mark-all-read the activity starts itself again; on a custom folder the
     * folder management screen is brought to the front, reordered if it is already in the task; on
     * any other non-inbox folder the inbox is shown; only on the inbox does back leave the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (restartOnBack) {
            startActivity(new Intent(this, EmailPullHomeActivity.class));
            restartOnBack = false;
        } else {
            if (currentBox != EmailEntry.INBOX.getEntry()) {
                if (currentBox == EmailEntry.MINEFOLDER.getEntry()) {
                    Intent intent = new Intent(this, CreateFolderActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                } else {
                    showInboxFolder();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The back arrow goes through onBackPressed so it follows the same folder rules as the
        // system back key.
        int id = view.getId();
        if (id == R.id.iv_jiantou) {
            onBackPressed();
        } else if (id == R.id.ll_search_area) {
            //搜索
            Intent intent = new Intent(this, SearchActivity.class);
            // Sends the current folder's server name; for a custom folder this is the title text,
            // and for an unmatched box it is null.
            intent.putExtra("emailType", getFolderName(currentBox));
            startActivity(intent);
        } else if (id == R.id.bar_iv_pic) {
            // 写信
            Intent editIntent = new Intent(this, EditEmailActivity.class);
            // Compose always sends editType 2; only from the draft folder is the folder name
            // added, so the editor gets no emailType elsewhere.
            editIntent.putExtra("editType", 2);
            if (currentBox == EmailEntry.DRAFTBOX.getEntry()) {
                editIntent.putExtra("emailType", getFolderName(currentBox));
            }
            startActivity(editIntent);
        } else if (id == R.id.bar_iv_box_menu) {
            //文件夹菜单
            showFolderMenu();
        } else if (id == R.id.tv_actionbar) {
            // The account popup opens only while the inbox is current; the arrow flips to up here
            // and back to down in the popup's dismiss listener.
            if (currentBox == EmailEntry.INBOX.getEntry()) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(null,
                        null, getResources().getDrawable(
                                R.mipmap.email_blue_ic_up), null);
                showAccountPopup();
            }
        }
    }

    private void showFolderMenu() {
        final FolderMenuPopup popup = new FolderMenuPopup(this, currentBox == EmailEntry.INBOX.getEntry(), currentBox);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Items are recognised by comparing the clicked row's label with string resources,
                // so the popup must show exactly these strings; a label matching none only
                // dismisses the popup.
                String itemTitle = ((TextView) view.findViewById(R.id.folder_name)).getText().toString();
                if (itemTitle.equals(ResourceUtils.getString(getActivityContext(), R.string.starbox))) {
                    showStarFolder();
                    // Each standard-folder branch clears the title arrow after switching; the
                    // inbox branch does not, because showInboxFolder puts the down arrow back.
                    clearTitleDrawable();

                } else if (itemTitle.equals(ResourceUtils.getString(getActivityContext(), R.string.no_read_box))) {
                    showNoReadFolder();
                    clearTitleDrawable();

                } else if (itemTitle.equals(ResourceUtils.getString(getActivityContext(), R.string.inbox))) {
                    showInboxFolder();
                } else if (itemTitle.equals(ResourceUtils.getString(getActivityContext(), R.string.deletebox))) {
                    showDeleteFolder();
                    clearTitleDrawable();
                } else if (itemTitle.equals(ResourceUtils.getString(getActivityContext(), R.string.draftbox))) {
                    showDraftFolder();
                    clearTitleDrawable();
                } else if (itemTitle.equals(ResourceUtils.getString(getActivityContext(), R.string.sendbox))) {
                    showSentFolder();
                    clearTitleDrawable();
                } else if (itemTitle.equals(ResourceUtils.getString(getActivityContext(), R.string.batch_editing))) {
                    //打开批量操作
                    startBatchEditing();
                } else if (itemTitle.equals(ResourceUtils.getString(getActivityContext(), R.string.email_folder))) {
                    //邮箱文件夹管理
                    startActivity(new Intent(getActivityContext(), CreateFolderActivity.class));
                } else if (itemTitle.equals(ResourceUtils.getString(getActivityContext(), R.string.setting))) {
                    //设置
                    startActivity(new Intent(getActivityContext(), SettingActivity.class));
                } else if (itemTitle.equals(ResourceUtils.getString(getActivityContext(), R.string.junkbox))) {
                    showJunkFolder();
                    clearTitleDrawable();
                } else if (itemTitle.equals(ResourceUtils.getString(getActivityContext(), R.string.all_set_read_box))) {
                    //全部标为已读
                    if (noReadFragment != null && !((EmailPullFragment) noReadFragment).isEmpty()) {
                        ((EmailPullFragment) noReadFragment).markAllRead();
                    }
                    clearTitleDrawable();
                    // Marking read only reaches an existing, non-empty no-read fragment, yet the
                    // restart on the next back press is armed either way.
                    restartOnBack = true;
                }
                // Runs after every click, including labels that match no branch.
                popup.dismiss();
            }
        });
        popup.showAsDropDown(menuImage);
    }

    private void clearTitleDrawable() {
        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    /**
     * 打开邮件批量操作
     */
    private void startBatchEditing() {
        // Picks the folder name and fragment for currentBox with the same key mapping as
        // getFolderName; if no branch matches, fragment stays null and nothing opens.
        Intent intent = new Intent(this, BatchEditingEmailActivity.class);
        EmailPullFragment fragment = null;
        if (currentBox == EmailEntry.INBOX.getEntry()) {
            intent.putExtra("fromEmailType", spConfig
                    .getString("sp_inbox_folder_name"));
            fragment = (EmailPullFragment) inboxFragment;
        } else if (currentBox == EmailEntry.NOREADBOX.getEntry()) {
            intent.putExtra("fromEmailType", spConfig
                    .getString("sp_no_read_folder_name"));
            fragment = (EmailPullFragment) noReadFragment;

        } else if (currentBox == EmailEntry.DRAFTBOX.getEntry()) {
            intent.putExtra("fromEmailType", spConfig
                    .getString("sp_draft_folder_name"));
            fragment = (EmailPullFragment) draftFragment;

        } else if (currentBox == EmailEntry.DELETEBOX.getEntry()) {
            intent.putExtra("fromEmailType", spConfig
                    .getString("sp_delete_folder_name"));
            fragment = (EmailPullFragment) deleteFragment;

        } else if (currentBox == EmailEntry.JUNKBOX.getEntry()) {
            intent.putExtra("fromEmailType", spConfig
                    .getString("sp_junk_folder_name"));
            fragment = (EmailPullFragment) junkFragment;

        } else if (currentBox == EmailEntry.SENTBOX.getEntry()) {
            intent.putExtra("fromEmailType", spConfig
                    .getString("sp_sent_folder_name"));
            fragment = (EmailPullFragment) sentFragment;

        } else if (currentBox == EmailEntry.STARBOX.getEntry()) {
            intent.putExtra("fromEmailType", spConfig
                    .getString("sp_star_folder_name"));
            fragment = (EmailPullFragment) starFragment;

        } else if (currentBox == EmailEntry.MINEFOLDER.getEntry()) {
            intent.putExtra("fromEmailType", (titleView.getText()
                    .toString()));
            fragment = (EmailPullFragment) mineFolderFragment;
        }
        if (fragment != null) {
            if (!fragment.isEmpty()) {
                // A page index of 0 is sent as 1 and any other value unchanged, so 0 becomes 1 and
                // 3 stays 3; with the next-page flag and the first visible row, these extras carry
                // the list's paging and scroll position to the batch screen.
                intent.putExtra("email_page_index", fragment.getPageIndex() == 0 ? 1
                        : fragment.getPageIndex());
                intent.putExtra("have_next_page", fragment.hasNextPage());
                intent.putExtra("list_first_visible_item_position",
                        fragment.getFirstVisiblePosition());
                startActivity(intent);
            } else {
                // An empty folder opens nothing and shows a hint instead.
                ToastUtils.showLong(this, R.string.email_no_batch_edit_hint);
            }
        }
    }


    private void showAccountPopup() {
        AccountBindManager accountBindManager = new AccountBindManager(this);
        // Lists the accounts bound to the current study user id through AccountBindManager.
        List<User> users = accountBindManager.getUsers(StudyUserManager.getInstance().getStudyUid(this));
        final AccountPopup accountPopup = new AccountPopup(this, users);
        accountPopup.setupView();
        accountPopup.setOnUserSelectListener(new AccountPopup.OnUserSelectListener() {
            @Override
            public void onUserSelected(User user) {
                if (user != null) {
                    // Saves a binding for the login name still stored in preferences, marked with
                    // Account.CURRENT's default value, before logging in as the chosen user; this
                    // method does not write the chosen user into the preferences.
                    saveAccountBind();
                    // The chosen user's server info is looked up by login name, and its stored
                    // name and password drive the new login.
                    ServerInfo serverInfo = findServerInfo(user.getLoginName());
                    loginWithServer(serverInfo);
                }
            }
        });
        accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (currentBox == EmailEntry.INBOX.getEntry()) {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(
                            null, null, getResources().getDrawable(
                                    R.mipmap.email_blue_ic_down), null);
                }
            }
        });
        // From API 24 the popup is placed at x 0 directly below the title using window
        // coordinates, so a title whose top is at y 120 with height 56 puts the popup at y 176;
        // older versions anchor it with showAsDropDown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] location = new int[2];
            titleView.getLocationInWindow(location);
            accountPopup.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY,
                    0, location[1] + titleView.getHeight());
        } else {
            accountPopup.showAsDropDown(titleView);
        }
    }

    /**
     * 开启邮箱登陆
     */
    private void loginWithServer(ServerInfo info) {
        // Without a network the switch is abandoned with a toast before any loading indicator
        // appears.
        if (!NetworkUtils2.isNetworkAvailable(this)) {
            ToastUtils.showShort(this, R.string.net_err);
            return;
        }
        showLoading(R.string.logining_message);
        Bundle bundle = new Bundle();
        bundle.putString("userName", info
                .getLoginName());
        bundle.putString("passWord", info.getPassword());
        // Only the inbox, when it is the current folder, is told to show its loading state during
        // the switch.
        if (inboxFragment != null && currentBox == EmailEntry.INBOX.getEntry()) {
            ((EmailPullFragment) inboxFragment).setLoading(true);
        }
        // restartLoader discards any earlier loader with this id, so a new MailSessionLoader is
        // built with these credentials even if a previous login loader exists.
        getSupportLoaderManager().restartLoader(LOGIN_LOADER_ID, bundle,
                this);
    }

    /**
     * 根据登录名获取对应邮箱信息
     */
    private ServerInfo findServerInfo(String loginName) {
        ServerInfoDao serverInfoDao = new ServerInfoDao(this);
        // Returns whatever the DAO finds for the login name; loginWithServer reads its fields
        // directly.
        return serverInfoDao.queryByLoginName(loginName);
    }

    /**
     * 保存帐号绑定信息
     */
    private void saveAccountBind() {
        // Builds the binding from the stored uid and user name plus the study user id.
        AccountBindManager accountBindManager = new AccountBindManager(this);
        AccountBind accountBind = new AccountBind();
        accountBind.setCurrent(Account.CURRENT.getDefaultValue());
        accountBind.setUid(spConfig.getInt("sp_uid"));
        accountBind.setStudyUid(StudyUserManager.getInstance().getStudyUid(this));
        accountBind.setLoginName(spConfig.getString("sp_userName"));
        accountBindManager.saveBind(accountBind);
    }

    /**
     * Three outcomes: no stored user name opens the account page; an existing AppState.session
     * marks the activity logged in at once; otherwise stored credentials start the saved-login
     * loader and loggedIn stays false until onLoginResult. Checking contains rather than emptiness
     * means a stored but empty name reaches the credential check below, which then gives up.
     */
    private void restoreSession() {
        if (!spConfig.contains("sp_userName")) {
            loggedIn = false;
            openAccountPage();
        } else {
            if (AppState.session != null) {
                loggedIn = true;
                String loginName = spConfig
                        .getString("sp_userName");
                titleView.setText(loginName);
                titleView.setCompoundDrawablesWithIntrinsicBounds(
                        null, null, getResources()
                                .getDrawable(
                                        R.mipmap.email_blue_ic_down),
                        null);
            } else {
                String loginName = spConfig
                        .getString("sp_userName");
                String password = spConfig
                        .getString("sp_password");
                // With no network the saved login is not tried and the account page replaces this
                // screen.
                if (!NetworkUtils2.isNetworkAvailable(this)) {
                    ToastUtils.showShort(
                            this, R.string.net_err);
                    loggedIn = false;
                    openAccountPage();
                    return;
                }
                // The loading indicator is shown before the credential check, so the
                // empty-credentials branch calls setupLoginDone, as every loader result does,
                // before leaving.
                showLoading(R.string.logining_message);
                if (!TextUtils.isEmpty(loginName)
                        && !TextUtils.isEmpty(password)) {
                    titleView.setText(loginName);
                    titleView.setCompoundDrawablesWithIntrinsicBounds(
                            null, null,
                            getResources().getDrawable(
                                    R.mipmap.email_blue_ic_down),
                            null);
                    Bundle bundle = new Bundle();
                    bundle.putString("userName",
                            loginName);
                    bundle.putString("passWord",
                            password);
                    // The result arrives in onLoginResult under this id.
                    getSupportLoaderManager().restartLoader(
                            SAVED_LOGIN_LOADER_ID, bundle, this);
                } else {
                    setupLoginDone();
                    loggedIn = false;
                    openAccountPage();
                }
            }
        }
    }

    /**
     * Starts the account screen and finishes this one; callers keep running after it returns, so
     * code after a call still executes in the same pass.
     */
    public void openAccountPage() {
        Intent intent = new Intent(this, AccountActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // An action that is null or empty is ignored; the match below ignores letter case.
                if (TextUtils.isEmpty(action))
                    return;
                // A refresh rebuilds the inbox and shows it again when it is the folder on screen.
                if (action.equalsIgnoreCase(REFRESH_FRAGMENT_ACTION)) {
                    refreshInboxFragment();
                    if (currentBox == EmailEntry.INBOX.getEntry()) {
                        showInboxFolder();
                    }
                }
            }
        }
    };

    /**
     * Both ids build the same MailSessionLoader from the bundle's userName and passWord with false
     * as the last argument, so the id only matters later in onLoginResult; an unknown id or a
     * missing bundle returns null.
     */
    @Override
    public Loader<Session> onCreateLoader(int id, Bundle args) {
        if (id == LOGIN_LOADER_ID && args != null) {
            return new MailSessionLoader(this, args.getString("userName"),
                    args.getString("passWord"), false);
        } else if (id == SAVED_LOGIN_LOADER_ID && args != null) {
            return new MailSessionLoader(this, args.getString("userName"),
                    args.getString("passWord"), false);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The callbacks use raw types, so the result is cast to Session here; a null result
        // reaches onLoginResult as a failed login.
        onLoginResult(loader, (Session) data);
    }

    /**
     * setupLoginDone runs first in every branch. A popup switch that succeeds rebuilds the inbox
     * and replaces the container with it, and one that fails only shows the authentication-failed
     * text; neither touches loggedIn. A saved login that succeeds shows the inbox and sets
     * loggedIn, and one that fails opens the account page. Other ids fall through with no effect.
     */
    public void onLoginResult(Loader<Session> loader, Session session) {
        int loaderId = loader.getId();
        switch (loaderId) {
            case LOGIN_LOADER_ID:
                if (session != null) {
                    setupLoginDone();
                    refreshInboxFragment();
                    showInboxFragment();

                } else {
                    setupLoginDone();
                    ToastUtils.showShort(this, LoginError.AUTHENTICATIONFAILED.toString());
                }
                break;
            case SAVED_LOGIN_LOADER_ID:
                if (session != null) {
                    setupLoginDone();
                    showInboxFolder();
                    loggedIn = true;
                } else {
                    setupLoginDone();
                    loggedIn = false;
                    openAccountPage();
                }
                break;
        }
    }

    /**
     * This activity keeps no reference to loaded sessions, so there is nothing to release on
     * reset.
     */
    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Returns the activity itself for use inside anonymous listeners and runnables, where this
     * refers to the inner object.
     */
    private Context getActivityContext() {
        return this;
    }
}
