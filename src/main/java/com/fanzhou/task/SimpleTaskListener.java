package com.fanzhou.task;

/**
 * A TaskListener for callers that override only what they need.
 */
public class SimpleTaskListener extends TaskListener {
}
