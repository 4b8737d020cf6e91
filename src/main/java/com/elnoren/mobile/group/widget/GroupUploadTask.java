/*
 * Uploads one file as a multipart POST from a background task and turns the server's reply into a
 * Response<Group>, falling back to a failure response with a network message. doInBackground
 * stores the file path in a field and then calls postRequest, which builds the HttpPost, copies
 * WebView cookies into it, follows redirects while saving cookies, and returns the body only on
 * HTTP 200. The same HttpPost is kept in a field so cancelRequest can abort it from another thread
 * while the upload runs. A listener set before execution receives the pre- and post-execute
 * callbacks.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.webkit.CookieManager;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupResponseParser;
import com.elnoren.mobile.group.Response;
import com.fanzhou.task.AsyncTaskCallback;
import com.fanzhou.task.MyAsyncTask;
import com.fanzhou.util.Http;

import java.io.File;
import java.net.URI;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class GroupUploadTask extends MyAsyncTask<String, Void, Response<Group>> {

    private Context context;
    private AsyncTaskCallback listener;
    /**
     * Shared between the worker thread, which creates it in postRequest, and cancelRequest, which
     * aborts it; it stays null until postRequest has started.
     */
    private HttpPost httpPost;
    /**
     * Written by doInBackground before postRequest runs, and read there to decide whether a file
     * part is attached.
     */
    private String filePath;

    public GroupUploadTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {

        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    protected Response<Group> doInBackground(String... params) {

        // Callers must pass at least two strings, the target URL first and the local file path
        // second; fewer throws ArrayIndexOutOfBoundsException.
        String url = params[0];
        filePath = params[1];
        String json = null;
        try {
            // Any network or I/O failure is only printed, so json stays null and the parser below
            // receives null.
            json = postRequest(url, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Response<Group> response = GroupResponseParser.parse(json);
        // A null parse result becomes a failed response whose message depends on whether the
        // device is online at this moment: a generic network error if it is, a no-network message
        // if it is not.
        if (response == null) {
            response = new Response<>();
            response.setResult(false);
            if (Http.isNetworkAvailable(context)) {
                response.setMsg(context.getString(R.string.exception_network_error));
            } else {
                response.setMsg(context.getString(R.string.message_no_network));
            }
        }
        return response;
    }

    /**
     * Used for both the connect timeout and the socket read timeout, so each can wait up to 15
     * seconds.
     */
    private static int TIMEOUT_MS = 15000;

    public String postRequest(String postUrl, final boolean saveCookie) throws UnknownHostException, HttpHostConnectException,
            ConnectTimeoutException, Exception {
        String result = null;
        // A one-element array lets the anonymous redirect handler replace the current URL; cookies
        // from each redirect response are saved against the URL that produced it, before urls[0]
        // moves on to the new location.
        final String[] urls = {postUrl};
        this.httpPost = new HttpPost(postUrl);
        Http.setupRequest(this.httpPost);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams params = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
        HttpProtocolParams.setUserAgent(params, Http.USER_AGENT);
        // Cookies come from the shared WebView CookieManager, so a session established in a
        // WebView is sent with the upload.
        String cookieValue = CookieManager.getInstance().getCookie(postUrl);
        if (cookieValue != null && cookieValue.trim().length() > 0) {
            this.httpPost.addHeader("Cookie", cookieValue);
        }
        httpClient.setRedirectHandler(new DefaultRedirectHandler() {
            @Override
            public URI getLocationURI(HttpResponse response, HttpContext context)
                    throws ProtocolException {
                if (saveCookie) {
                    Http.saveCookies(urls[0], response);
                }
                URI uri = super.getLocationURI(response, context);
                urls[0] = uri.toString();
                return uri;
            }
        });
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        // With a null path the request still goes out, carrying an empty multipart body.
        if (filePath != null) {
            File file = new File(filePath);
            if (!file.exists()) {
                // A missing file returns null without sending anything, which doInBackground
                // handles like a failed request.
                return null;
            }
            FileBody fileBody = new FileBody(file);
            reqEntity.addPart("file", fileBody);
        }
        this.httpPost.setEntity(reqEntity);
        HttpResponse httpResponse = httpClient.execute(this.httpPost);
        // Any status other than 200 leaves result null, and cookies are saved for the original URL
        // only on success.
        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            HttpEntity entity = httpResponse.getEntity();
            result = EntityUtils.toString(entity);
            if (saveCookie) {
                Http.saveCookies(postUrl, httpResponse);
            }
        }
        // Aborting after the body has been read releases the connection; the entity is then
        // consumed as well.
        if (!this.httpPost.isAborted()) {
            this.httpPost.abort();
        }
        if (httpResponse != null && httpResponse.getEntity() != null) {
            httpResponse.getEntity().consumeContent();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Response<Group> result) {
        super.onPostExecute(result);
        // A cancelled task never reaches the listener, so callers get no post-execute callback
        // after cancelRequest.
        if (listener != null && !isCancelled()) {
            listener.onPostExecute(result);
        }

    }

    /**
     * cancel(true) interrupts the worker, and aborting the HttpPost unblocks an execute call
     * already waiting on the network.
     */
    public void cancelRequest() {
        super.cancel(true);
        if (this.httpPost != null) {
            this.httpPost.abort();
        }
    }

    @Override
    public void setListener(AsyncTaskCallback listener) {
        this.listener = listener;
    }
}
