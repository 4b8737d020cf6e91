/*
 * Hosts SelGroupReceiverFragment with the launch extras as its arguments. Back presses go first to
 * any hosted BaseFragment that can go back, and the screen closes only when none can.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;

import java.util.List;

public class SelGroupReceiverActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common_for_fragment);
        Bundle args = this.getIntent().getExtras();
        FragmentManager fm = this.getSupportFragmentManager();
        // A fragment is built on every create but added only on a fresh start. After recreation
        // the restored fragment stays and this one is discarded.
        SelGroupReceiverFragment fragment = new SelGroupReceiverFragment();
        fragment.setArguments(args);
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.ll_parent, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Every BaseFragment that reports canGoBack gets onBackPressed. super.onBackPressed still
        // runs afterwards only when no fragment handled the back press.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // The loop does not stop at the first match, so several fragments may each handle the same
        // press.
        boolean handled = false;
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                // Null entries and fragments that are not BaseFragment are ignored.
                if (fragment != null && fragment instanceof BaseFragment) {
                    BaseFragment f = (BaseFragment) fragment;
                    if (f.canGoBack()) {
                        f.onBackPressed();
                        handled = true;
                    }
                }
            }
        }
        if (!handled) {
            super.onBackPressed();
        }
    }

}
