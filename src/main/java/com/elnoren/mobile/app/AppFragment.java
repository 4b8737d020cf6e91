package com.elnoren.mobile.app;

import android.support.v4.app.Fragment;

/**
 * Base of the app's own fragments.
 */
public class AppFragment extends Fragment {
}
