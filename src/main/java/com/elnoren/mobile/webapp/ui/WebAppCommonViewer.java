package com.elnoren.mobile.webapp.ui;

/**
 * The web viewer for pages that hand attachments back, such as an exam.
 */
public class WebAppCommonViewer extends WebAppViewerActivity {
}
