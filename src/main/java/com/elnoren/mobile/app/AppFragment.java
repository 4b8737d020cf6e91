package com.elnoren.mobile.app;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments that open other screens.
 */
public class AppFragment extends Fragment {
}
