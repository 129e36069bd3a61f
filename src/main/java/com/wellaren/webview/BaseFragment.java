package com.wellaren.webview;

import android.support.v4.app.Fragment;

/**
 * The fragment that the app's module screens extend.
 */
public class BaseFragment extends Fragment {
}
