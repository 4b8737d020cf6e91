package com.selnevio.recordereditor.fragment;

public class WebViewFragment {
}
