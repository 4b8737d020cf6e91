/*
 * Adapts path-request callbacks into success and failure hooks for an activity and, as a Handler,
 * shows error dialogs on the thread that created it. onResponse turns the IOException or a missing
 * response into a code, posts that code as a message when showError is on, then calls onSuccess or
 * onFailure. handleMessage maps a posted code to a dialog. setContext and setRequest must be
 * called before request2, blockRequest2 or any dialog, since those use the two fields.
 */
package com.elnoren.pathserver;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.elnoren.core.ResourceHelper;
import com.elnoren.core.util.DialogUtil;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * 帮助类 服务于activity
 */
public abstract class AsynPathRequestHelper extends Handler implements AsynPathRequest.ResponseCallback {
	private static final String TAG = "AsynPathRequestHelper";
	
	@Override
	public void onResponse(String path, PathResponse response, AsynPathRequest request, IOException exception) {
		// These codes double as the Message.what values matched in handleMessage: 900 for
		// connection failures, 500 for other I/O errors, 400 for a null response, and 0 when
		// nothing failed.
		final int ERROR_COMMON = 0;
		final int ERROR_TIMEOUT = 900;
		final int ERROR_LOCAL = 400;
		final int ERROR_SERVICE = 500;
		
		int errorType = ERROR_COMMON;

		if (exception instanceof SocketTimeoutException 
				|| exception instanceof SocketException 
				|| exception instanceof UnknownHostException) {
			errorType = ERROR_TIMEOUT;
			if (showError)
			    sendEmptyMessage(errorType);
		} else if (exception instanceof IOException) {
			errorType = ERROR_SERVICE;
		} else if (response == null) {
			errorType = ERROR_LOCAL;
			if (showError)
				sendEmptyMessage(errorType);
		}
		
		// A null response without an exception is routed to onFailure with the 400 code, so
		// onSuccess only ever receives a non-null response.
		if (exception == null && response != null) {
			onSuccess(path, response);
		} else {
			onFailure(errorType, exception, response);
		}
	}
	
	public void request2(String origPath) {
		request.request(origPath, this);
	}
	
	public void blockRequest2(String origPath) {
		request.blockRequest(origPath, this);
	}

	/**
	 * 捕获错误时触发
	 * @param errCode
	 * @param exception 异常类
	 * @param response
	 */
	protected void onFailure(int errCode, Exception exception, PathResponse response) {
		// Subclasses that only need the code and response override onError. Overriding onFailure
		// instead skips onError unless the override calls it.
		onError(errCode, response);
	}

	/**
	 * 请求成功时触发
	 * @param path
	 * @param response
	 */
	protected abstract void onSuccess(String path, PathResponse response);
	
	protected void onError(int errCode, PathResponse response) {}
	
	Context context;
	AsynPathRequest request;
	private boolean showError = true;

	public AsynPathRequestHelper setContext(Context context) {
		this.context = context;
		return this;
	}
	
	public AsynPathRequestHelper setRequest(AsynPathRequest request) {
		this.request = request;
		return this;
	}
	
	/**
	 * 是否提示错误
	 * @param showError 默认为true
	 */
	public AsynPathRequestHelper setShowError(boolean showError) {
		this.showError = showError;
		return this;
	}
	
	@Override
	public void handleMessage(Message msg) {
		String message;
		// Runs on the Looper of the thread that built this Handler, so DialogUtil is called there.
		switch (msg.what) {
		case 900:
			DialogUtil.showMessage(context, ResourceHelper.getResourceId(context, "string", "pathserver_error"), 
					ResourceHelper.getResourceId(this.context, "string", "pathserver_http_error_connect"));
			break;
		case 400:
			DialogUtil.showMessage(context, ResourceHelper.getResourceId(context, "string", "pathserver_error"), 
					ResourceHelper.getResourceId(this.context, "string", "pathserver_http_error_400"));
			break;
		case 500:
			// For code 500, only messages carrying arg1 == 1 show a dialog. onResponse itself
			// never posts code 500.
			if (msg.arg1 == 1) {
				message = this.context.getString(ResourceHelper.getResourceId(this.context, "string", "pathserver_book_not_found_500"));
				
				DialogUtil.showMessage(context, ResourceHelper.getResourceId(context, "string", "pathserver_error"), message);
			}
			break;
		}
	}
}
