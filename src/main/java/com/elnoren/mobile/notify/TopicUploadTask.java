package com.elnoren.mobile.notify;

/**
 * Sends a topic discussion: a notice like any other (the param carries its topic options).
 */
public class TopicUploadTask extends NoticeUploadTask {
}
