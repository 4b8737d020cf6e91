package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout's pull-to-refresh layout interface (not served).
 */
public interface RefreshLayout {
}
