package com.elnoren.core;

import com.elnoren.library.app.BaseActivity;

/**
 * Base of the screens that host fragments.
 */
public class BaseFragmentActivity extends BaseActivity {
}
