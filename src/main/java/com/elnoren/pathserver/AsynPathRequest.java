/*
 * Builds an XML POST for a book index and turns the server's reply into a PathResponse, which it
 * delivers through ResponseCallback. makeupHttpRequest asks the injected UriProvider for a URI and
 * reads the ssid, usestyle, ua, dun and req_book_type query parameters. genPostData writes these,
 * together with the stored user name and unique id, into the XML body. request sends the POST
 * asynchronously through AsyncRequestClient, while blockRequest waits on a Future; both pass the
 * reply to ResponseHandler. For URLs containing ssid=, ResponseHandler reads, decodes and parses
 * the body; for other URLs it builds a PathResponse from the URL alone. setClient must be called
 * before any request.
 */
package com.elnoren.pathserver;

import com.elnoren.core.AsyncRequestClient;
import com.elnoren.core.util.ConvertUtil;
import com.elnoren.util.Security;
import com.elnoren.util.StoragePaths;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

@Singleton
public class AsynPathRequest {
    public static final String TAG = "AsynPathRequest";
    public final static String REQUEST_TYPE_OPEN = "Open";
    public final static String REQUEST_TYPE_DOWNLOAD = "DownLoad";
    public static final int DOWNLOAD_TYPE_PAGES = 0;
    public static final int DOWNLOAD_TYPE_SINGLE = 1;
    /**
     * genPostData indexes this array with reqBookType: 0 gives an empty Operation, 1 gives Open
     * and 2 gives DownLoad. Any other value throws ArrayIndexOutOfBoundsException.
     */
    public static final String[] REQUEST_TYPES = new String[] {"", REQUEST_TYPE_OPEN, REQUEST_TYPE_DOWNLOAD };
    public interface ResponseCallback {
        /**
         * err set and result null mean the request failed early. Both can be non-null when the
         * server returned a non-200 status with a parsable body.
         */
        void onResponse(String url, PathResponse result, AsynPathRequest sender, IOException err);
    }
    
    public interface UriProvider {
        /**
         * getEncoding is used to parse the query string, to encode the request body and to read
         * the decoded response.
         */
        URI buildUri(String bookIndex);
        String getEncoding();
    }
    
    /**
     * Supplied by Guice injection; makeupHttpRequest fails if it is missing.
     */
    @Inject private UriProvider creator;
    private String userName;
    private String uniqueId;

    private AsyncRequestClient client;

    /**
     * Turns one HTTP reply into a callback, remembering the URL so the callback can tell which
     * request it answers.
     */
    class ResponseHandler implements AsyncRequestClient.Callback {
        String url;
        ResponseCallback callback;
        ResponseHandler(String url, ResponseCallback callback) {
            this.url = url;
            this.callback = callback;
        }

        @Override
        public void onCompleted(HttpUriRequest request,
                HttpResponse response, Object att, IOException err) throws IOException {
            PathResponse appResult = null;

            // A transport error is reported at once, before response is touched; blockRequest
            // depends on this, since response is null in that case.
            if (err != null) {
                callback.onResponse(url, null, AsynPathRequest.this, err);
                return;
            }

            StatusLine statusLine = response.getStatusLine();
            HttpEntity resEntity = response.getEntity();
            // getContentLength returns -1 when the server sends no length.
            int length = (int) resEntity.getContentLength();
            // indexOf > 0 requires ssid= after the first character; other URLs skip body reading
            // entirely.
            if (url.indexOf("ssid=")>0) {
                // Without a declared length the body cannot be bounded, so the reply is rejected
                // as an error.
                if (length < 0) {
                    callback.onResponse(url, null, AsynPathRequest.this, new IOException("The server is unservicable!"));
                    return;
                }

                //读服务器端返回数据
                InputStream instream = resEntity.getContent();
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int pos = 0;
                // Reads at most length bytes in 8192-byte chunks and stops early at end of stream.
                // For example, a length of 20000 is read as 8192, 8192 and 3616, leaving pos at
                // 20000.
                while(pos < length) {
                    int len = instream.read(chunk, 0, Math.min(chunk.length, length - pos));
                    if (len == -1) {
                        break;
                    }
                    buffer.write(chunk, 0, len);
                    pos += len;
                }
                byte[] bytes = buffer.toByteArray();
                // Releases the entity's stream once the bytes are buffered.
                resEntity.consumeContent();

                

                //若为错误信息
                if(statusLine.getStatusCode() != 200) {
                    try {
                        appResult = xmlToObject(new InputStreamReader(
                                new ByteArrayInputStream(bytes), "utf-8"));
                    } catch (ParserConfigurationException e) {
                        err = new IOException(e);
                    } catch (SAXException e) {
                        err = new IOException(e);
                    }
                } else {
                    //不为错误信息正常处理解密
                    Security security = new Security();
                    // Only the pos bytes actually read are passed in for decoding.
                    byte[] dstData = security.DecodeData(bytes, pos);

                    // A short read, where pos is less than length, is rejected even when decoding
                    // succeeded, and the error message reports both counts.
                    if (dstData == null || pos != length) {
                        callback.onResponse(url, null, AsynPathRequest.this,
                                new IOException("Parses xml data error.(Server:" + length + ",Client:" + pos + ")"));
                        return;
                    }
                    

                    try {
                        appResult = xmlToObject(new InputStreamReader(
                                new ByteArrayInputStream(dstData), creator.getEncoding()));
                        // A missing header becomes an empty string through getHeader.
                        appResult.setServerAuth(getHeader("ServerAuth", response));
                        appResult.setSSRand(getHeader("ssrand", response));
                        String uact = getHeader("uact", response);
                        // A missing or empty uact gives 0; a non-numeric value throws
                        // NumberFormatException out of onCompleted.
                        appResult.setUserAccount(uact != null && uact.length() > 0 ? Integer.parseInt(uact) : 0);
                        appResult.setSSCT(getHeader("SSCT", response));
                    } catch (ParserConfigurationException e) {
                        err = new IOException(e);
                    } catch (SAXException e) {
                        err = new IOException(e);
                    }
                }

                // On a non-200 status this replaces any parse error, but the PathResponse parsed
                // from the error body is still delivered with it.
                if(statusLine.getStatusCode() != 200)
                    err = new IOException("(" + statusLine.getStatusCode() + ")The server is unservicable!");
            }else{
                // URLs without ssid= produce a response built only from the URL, with the SSId set
                // to the absolute value of the URL's hashCode.
                appResult = new PathResponse();
                appResult.setBookUrl(url);
                appResult.setSSId(Math.abs(url.hashCode())+"");
            }
            callback.onResponse(url, appResult, AsynPathRequest.this, err);
        }
    }

    public void request(String bookIndex, ResponseCallback callback) {
        // Fails through the callback at once when the async service is not connected, and sends no
        // request.
        if (!client.isConnected()) {
            callback.onResponse(bookIndex, null, this, new IOException("Can't connect HttpAsyncService!"));
            return;
        }
        HttpUriRequest request = makeupHttpRequest(bookIndex, creator);

        client.execute(request, new ResponseHandler(bookIndex, callback));
    }
    
    /**
     * No connection check is made here; the calling thread blocks until the Future completes.
     */
    public void blockRequest(String bookIndex, ResponseCallback callback) {
        HttpUriRequest request = makeupHttpRequest(bookIndex, creator);
        Future<HttpResponse> result = client.execute(request);
        HttpResponse response = null;
        IOException err = null;
        ResponseHandler handler = new ResponseHandler(bookIndex, callback);
        try {
            response = result.get();
        } catch (ExecutionException e) {
            // The cause of the ExecutionException is unwrapped so that the callback receives the
            // underlying IOException where there is one.
            Throwable cause = e.getCause();
            if (cause instanceof IOException) {
                err = (IOException)cause;
            } else {
                err = new IOException(cause);
            }
        }
        catch (InterruptedException e) {
            // Restores the interrupt flag so code further up can still see that the thread was
            // interrupted.
            Thread.currentThread().interrupt();
            err = new IOException(e);
        }
        try {
            // The same handler processes the reply as in the async path; when err is set, response
            // is null and the handler returns before reading it.
            handler.onCompleted(request, response, null, err);
        } catch (IOException e) {
            e.printStackTrace();
            // IOExceptions from reading the body inside the handler are reported here with a null
            // result.
            callback.onResponse(bookIndex, null, this, e);
        }
    }

    private String getHeader(String name, HttpResponse response) {
        Header header = response.getFirstHeader(name);
        return header != null ? header.getValue() : "";
    }

    protected HttpUriRequest makeupHttpRequest(String bookIndex, UriProvider creator) {
        URI uri = creator.buildUri(bookIndex);

        // Query parameters are decoded with the provider's encoding; names other than the five
        // checked below are ignored.
        List<NameValuePair> paramsList = URLEncodedUtils.parse(
                uri, creator.getEncoding());
        // Without a usestyle parameter the request defaults to 2, which is DownLoad in
        // REQUEST_TYPES.
        int reqBookType = 2;
        String dun = "";
        String ua = "";
        int ssid = 0;
        String bookType = "";
        boolean ssidparsed = false;
        for (NameValuePair nameValuePair : paramsList) {
            if (nameValuePair.getName().equals("ssid")) {
                ssid = ConvertUtil.toInt(nameValuePair.getValue());
                ssidparsed = true;
            }
            else if (nameValuePair.getName().equals("usestyle")) {
                reqBookType = ConvertUtil.toInt(nameValuePair.getValue());
            }
            else if (nameValuePair.getName().equals("ua")) {
                ua = nameValuePair.getValue();
            }
            else if (nameValuePair.getName().equals("dun"))
                dun = nameValuePair.getValue();
            else if (nameValuePair.getName().equals("req_book_type"))
                bookType = nameValuePair.getValue();
        }
        if (!ssidparsed) {
            // Without an ssid parameter, the absolute hashCode of bookIndex becomes the ssid, and
            // bookIndex itself is used as the URI. If it does not parse, the provider's URI is
            // kept.
            ssid = Math.abs(bookIndex.hashCode());
            try {
                uri = new URI(bookIndex);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        // An ssid of 0 is refused, so no body is built and no request is sent.
        if(ssid == 0) throw new IllegalArgumentException();
        // reqBookType selects the Operation element and is also sent as ipad_req_type.
        String postData = genPostData(userName, ssid, reqBookType, uniqueId, ua,
                reqBookType == 1 ? 0 : 1, dun, bookType);
        String url = uri.toString();
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        HttpPost httpPost = new HttpPost(uri);
        StringEntity entity = null;
        try {
            //xml 数据
            entity = new StringEntity(postData, creator.getEncoding());
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        // The body is sent as text/xml, with the provider's encoding named as the content
        // encoding.
        entity.setContentType("text/xml");
        entity.setContentEncoding(creator.getEncoding());
        httpPost.setEntity(entity);
        return httpPost;
    }

    private String genPostData(String userName, int ssid, int reqBookType, String uniqueId, String ua, int isEncrypt, String dun, String bookType) {
        // Every string value is escaped before insertion; for example, a&b becomes a&amp;b, so a
        // quote in a name cannot end the attribute early.
        userName = escapeXml(userName);
        uniqueId = escapeXml(uniqueId);
        ua = escapeXml(ua);
        dun = escapeXml(dun);
        bookType = escapeXml(bookType);
        // ssid appears both in the SSID element and as a url-params entry; userName appears in the
        // name attribute and in the username parameter.
        String data = "<?xml version=\"1.0\" encoding=\"GB2312\"?><Request>"
                + "<SSID>"
                + ssid
                + "</SSID><UserInfo Account=\"2\" name=\""
                + userName
                + "\" HddKey=\""
                + uniqueId
                + "\"/><Operation>"
                + REQUEST_TYPES[reqBookType] 
                + "</Operation><ResVer>0</ResVer>"
                + "<ServerKey></ServerKey><AppVer>"
                + StoragePaths.APP_VERSION
                + "</AppVer><UrlAuth></UrlAuth><url-params>"
                + "<p name=\"ssid\" value=\""
                + ssid
                + "\"/><p name=\"bed\" value=\"2010-12-18\"/><p name=\"ua\" value=\""
                + ua
                + "\"/><p name=\"dun\" value=\""
                + dun
                + "\"/><p name=\"username\" value=\""
                + userName
                + "\"/>"
                + "<p name=\"ipad_req_type\" value=\""
                + reqBookType
                + "\"/><p name=\"req_book_type\" value=\""
                + bookType
                + "\"/></url-params><ulib-info membertype=\"\" expdate=\"\" authcode=\"\"/></Request>";
        return data;
    }

    // Escapes characters that would break the XML markup; null stays null.
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    private PathResponse xmlToObject(Reader reader) throws ParserConfigurationException, SAXException, IOException {
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();      
            try {
                // External general and parameter entities are turned off, so entity references in
                // the server's XML are not loaded from outside the document.
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // parser does not support these features
            }
            PathResponseParser appResultParser = new PathResponseParser();
            xr.setContentHandler(appResultParser);
            InputSource is = new InputSource(reader);
            xr.parse(is);
            // The parser's result is built from the content handler's callbacks during parse.
            return appResultParser.getResult();
        } finally {
            // The reader is closed in finally, so it is released even when parsing throws.
            if (reader != null)
                reader.close();
        }
    }

    /**
     * Returns this so the call can be chained when the request object is set up.
     */
    public AsynPathRequest setClient(AsyncRequestClient client) {
        this.client = client;
        return this;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
