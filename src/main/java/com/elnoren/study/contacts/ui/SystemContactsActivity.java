/*
 * Opens SystemContactsFragment inside the generic fragment container by naming its class in the
 * intent.
 */
package com.elnoren.study.contacts.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;

public class SystemContactsActivity extends FragmentContainerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String name = SystemContactsFragment.class.getName();
        // Put into the intent before super.onCreate so the extra is already there when the base
        // class runs.
        getIntent().putExtra("fragment", name);
        super.onCreate(savedInstanceState);
    }

}
