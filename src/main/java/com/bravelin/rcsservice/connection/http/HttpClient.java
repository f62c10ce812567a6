/*
 * Sends one HTTP request at a time over a mobile data network chosen for file transfer, with the
 * whole exchange done through HttpURLConnection. sendRequest and sendRequestAsync build the URL
 * from the IHttpOps protocol, FQDN and query parameters. requestConnection then asks IApnManager
 * for a network on the profile's preferred file-transfer APN, waits for it, and opens the
 * connection on that network or on the default route. The blocking path sets headers and method,
 * writes any body, reads the response and hands the body to the listener before disconnecting. The
 * async path gives the connection to an HttpRequest whose callbacks read and deliver the body
 * later; closeConnection then tears it down and releases the network request. Each send replaces
 * mListener and mConnection, and the response fields are shared across calls.
 */
package com.bravelin.rcsservice.connection.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.telephony.TelephonyManager;

import com.bravelin.rcsservice.interfaces.compatibility.chat.IChatRule;
import com.bravelin.rcsservice.interfaces.connectivity.IApnEventCallback;
import com.bravelin.rcsservice.interfaces.connectivity.IApnManager;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringJoiner;

import javax.net.ssl.HttpsURLConnection;

public class HttpClient {

    /**
     * Receives the outcome of a request sent with sendRequest or sendRequestAsync.
     */
    public interface IHttpClientListener {
        /**
         * responseCode is the HTTP status, or -1 with null headers and stream when an async
         * request is cancelled. In the blocking path the stream is closed as soon as this returns,
         * so it must be read inside the call.
         */
        void onHttpResponse(int responseCode, Map headers, InputStream is);

        /**
         * Called for a malformed URL, an unready profile, a failed connection open, a rejected
         * method, or a missing status code (-1).
         */
        void onHttpFailed();

        /**
         * Receives progress values forwarded unchanged from the HttpRequest of the async path.
         */
        void onProgressUpdate(Long progress);
    }
    private static final String TAG = "[CONN][HTTP]";
    /**
     * Identifies this client's network request to IApnManager. The same object goes to
     * requestNetwork, getNetwork and releaseRequest, so releasing it frees the request made in
     * getNetwork.
     */
    private final IApnEventCallback mApnEventCallback;
    private final Context mContext;
    /**
     * Last query string built by toStringParams; it is only overwritten when a request carries
     * parameters.
     */
    private String mParameters = null;
    /**
     * Result of AsyncProcessResponse, set in onPrePostExecute and read in onPostExecute; it stays
     * unchanged when onPrePostExecute receives -1.
     */
    boolean mAsyncProcResp;
    HttpClient.IHttpClientListener mListener = null;
    /**
     * Response headers captured in onPrePostExecute for delivery in onPostExecute.
     */
    Map mResponseHeader;
    int mSlotId;

    /**
     * Connection for the current request; requestConnection resets it, and every later step and
     * runnableCloseConnection use it.
     */
    HttpURLConnection mConnection = null;
    /**
     * Async response body: the connection stream, or its in-memory copy when the body was XML. It
     * is handed to the listener in onPostExecute and closed by runnableCloseConnection.
     */
    InputStream mInputStream;

    /**
     * Set only by the async path, so cancelTask must follow sendRequestAsync.
     */
    public HttpRequest mHttpRequest;

    public HttpClient(Context context, int slotId) {
        mApnEventCallback = new ApnEventCallback(HttpClient.this, slotId);
        // Runs only through closeConnection. It closes the async body stream, disconnects, and
        // then releases the network request; stream or connection errors are logged and do not
        // stop the release.
        runnableCloseConnection = () -> {
            SLogger.dbg(TAG, mSlotId, "closeConnection");
            try {
                if (mInputStream != null) {
                    SLogger.dbg(TAG, mSlotId, "closeConnection, inputStream not null");
                    mInputStream.close();
                }
                if (mConnection != null) {
                    mConnection.disconnect();
                }
            } catch (IOException | IllegalStateException e) {
                SLogger.dbg(TAG, mSlotId, "Exception", e);
            }

            SLogger.dbg(TAG, mSlotId, "Releasing the request");
            releasePdnRequest();
        };
        mContext = context;
        mSlotId  = slotId;
    }

    public HttpRequest createNewHttpRequest(int slotId, IHttpOps ops) {
        return new HttpRequest(slotId, ops);
    }

    public HttpRequest getHttpRequest() {
        return mHttpRequest;
    }



    private Network getNetwork(String apnName) {
        // wait() must hold this object's monitor and gives it up while blocked. It returns on a
        // notify to this client or after the manager's timeout (a timeout of 0 would wait without
        // limit).
        synchronized (this) {
            IApnManager apnManager = IApnManager.getInstance(mContext, mSlotId);

            // The request is registered under mApnEventCallback before waiting, so the result can
            // be looked up afterwards through the same callback.
            apnManager.requestNetwork(apnName, mApnEventCallback);


            try {
                wait(apnManager.getNetworkRequestTimeoutMillis());
            } catch (InterruptedException e) {
                SLogger.dbg(TAG, mSlotId, "Waiting for network request interrupted", e);
                return null;
            }

            // Returns whatever the manager has bound to the callback after the wait, possibly
            // null. An interrupt returns null as well, and requestConnection then falls back to
            // the default route.
            return apnManager.getNetwork(mApnEventCallback);
        }
    }

    /**
     * Synchronized, so the nested synchronized(this) in getNetwork re-enters the same monitor. If
     * the profile is not ready, the listener is told that the request failed.
     */
    private synchronized void requestConnection(IHttpOps ops, URL url,
                                                boolean isAsync) {
        IChatRule cr = null;
        try {
            cr = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile().getChatServiceRule();

        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready", LoggerTopic.MODULE);
            mListener.onHttpFailed();
            return;
        }
        // A null APN skips the network request, and the connection goes out on the default route.
        String apn = cr.getPreferredApnNameForFt();
        try {
            mConnection = null;
            if (apn != null) {
                Network network = getNetwork(apn);
                if (network != null) {
                    // Opening through the Network object binds the connection to that network
                    // rather than to the process default.
                    mConnection = (HttpURLConnection) network.openConnection(url);
                }
            }
            if (mConnection == null) {
                SLogger.dbg(TAG, mSlotId, "requestConnection: mConnection is null, using old method");
                mConnection = (HttpURLConnection) url.openConnection();
            }
        } catch (IOException e) {
            e.printStackTrace();
            mListener.onHttpFailed();
            return;
        }

        // In the blocking case the whole request, response handling included, runs while this
        // monitor is held.
        if (isAsync) {
            handleConnectionAsync(ops);
        } else {
            handleConnection(ops);
        }
    }


    /**
     * Logs the status, method, URL and the active and process-bound networks, then the headers.
     * The caller must use the returned stream in place of is, because an XML body is fully
     * consumed here.
     */
    private InputStream traceHeaderAndEntity(int respCode, Map header,
            InputStream is) {
        StringBuilder sb = new StringBuilder();
        String respMessage = "";
        // A failure while gathering these details only drops that part of the log; headers and
        // body are still traced.
        try {
            URL url = mConnection.getURL();
            respMessage = mConnection.getResponseMessage();
            sb.append("respCode: ").append(respCode).append(" ").append(respMessage).append("\n");
            ConnectivityManager cm = mContext.getSystemService(ConnectivityManager.class);
            Network activeNetwork = cm.getActiveNetwork();
            Network boundNetworkForProcess = cm.getBoundNetworkForProcess();
            TelephonyManager tm =
                    (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

            sb.append(mConnection.getRequestMethod()).append(" ").append(url.toString())
                    .append(" ");
            if (activeNetwork != null) {
                sb.append("ActiNetworkInfo:").append(activeNetwork).append("\n");
            }
            if (boundNetworkForProcess != null) {
                sb.append("BoundNetwork:").append(boundNetworkForProcess).append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        sb.append("\n").append("============ HEADER ============").append("\n");
        Iterator<String> keyIterator = header.keySet().iterator();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            // HttpURLConnection keys the status line with null in its header map, so it is skipped
            // here.
            if (key == null) {
                continue;
            }
            sb.append(key).append(":").append(HeaderUtil.toHeaderString(header, key)).append("\n");
        }
        SLogger.dbg(TAG, mSlotId, sb.toString());

        sb = new StringBuilder();

        sb.append("\n").append("============= BODY =============").append("\n");
        // Only bodies whose Content-Type contains "xml", such as text/xml or application/xml, are
        // read and logged. Any other type, or a null stream, is passed back untouched.
        String contentType = mConnection.getHeaderField("Content-Type");

        // Condition to retrieve the resp body
        if ((is != null) && (contentType != null) && contentType.contains("xml")) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder data = new StringBuilder();
            IOException readError = null;

            try {
                int ch;
                while ((ch = reader.read()) != -1) {
                    // Every character is kept, line terminators included. After an IOException,
                    // the characters read so far are replayed and then the error is raised.
                    data.append((char) ch);
                }
            } catch (IOException e) {
                e.printStackTrace();
                readError = e;
            }
            sb.append(data).append("\n");

            // Update input stream.
            is = new ByteArrayInputStream(data.toString().getBytes(StandardCharsets.UTF_8));
            if (readError != null) {
                is = new SequenceInputStream(is, failingStream(readError));
            }
        } else {
            sb.append("resp: ").append(respCode).append(" ").append(respMessage)
                    .append(" doesn't print the body").append("\n");
        }
        sb.append("============= END =============").append("\n");
        SLogger.dbg(TAG, mSlotId, sb.toString());
        return is;
    }

    public void sendRequest(IHttpOps ops, HttpClient.IHttpClientListener listener) {
        mListener = listener;

        StringBuilder url = new StringBuilder();
        url.append(ops.getProtocol()).append("://").append(ops.getFqdn());

        HashMap paramHashMap = ops.getParameters();

        // Add Parameters
        if (paramHashMap != null) {
            SLogger.dbg(TAG, mSlotId, "sendRequest, parameters are not null", LoggerTopic.MODULE);

            mParameters = toStringParams(paramHashMap);
            url.append("?").append(mParameters);
        }

        URL requestUrl;
        try {
            requestUrl = new URL(url.toString());

            SLogger.dbg(TAG, mSlotId, "sendRequest, Method: " + ops.getMethod() + ", URL: "
                    + requestUrl.toString(), LoggerTopic.MODULE);

        } catch (MalformedURLException e) {
            e.printStackTrace();
            mListener.onHttpFailed();
            return;
        }

        requestConnection(ops, requestUrl, false);
    }

    /**
     * Properties and method are set before getOutputStream or getResponseCode, because
     * HttpURLConnection rejects them once it has connected.
     */
    private void handleConnection(IHttpOps ops) {
        int respCode = -1;

        // Set header
        Map headersMap = ops.getHeaders();

        if (headersMap != null) {
            setRequestProperty(mConnection, headersMap);

            SLogger.dbg(TAG, mSlotId, "handleConnection, Headers Size: " + headersMap.size(),
                    LoggerTopic.MODULE);
        } else {
            SLogger.err(TAG, mSlotId, "handleConnection, headers is null", LoggerTopic.MODULE);
        }

        // Set method
        try {
            switch (ops.getMethod()) {
                case GET:
                    mConnection.setRequestMethod("GET");
                    break;
                case POST:
                    mConnection.setRequestMethod("POST");
                    // the request body is written to the connection's output
                    mConnection.setDoOutput(true);
                    break;
                case PUT:
                    mConnection.setRequestMethod("PUT");
                    // the request body is written to the connection's output
                    mConnection.setDoOutput(true);
                    break;
                // An unknown method leaves HttpURLConnection's default, GET, and the request
                // continues.
                default:
                    SLogger.err(TAG, mSlotId, "Wrong method: " + ops.getMethod(),
                            LoggerTopic.MODULE);
                    break;
            }
        } catch (ProtocolException e) {
            e.printStackTrace();
            mListener.onHttpFailed();
            return;
        }

        OutputStream os = null;

        try {
            if (ops.getMethod() == Method.POST || ops.getMethod() == Method.PUT) {
                SLogger.dbg(TAG, mSlotId, "handleConnection, POST or PUT method");

                os = new BufferedOutputStream(mConnection.getOutputStream());
                // A -1 from fillRequestBody skips the explicit flush before the response code is
                // requested.
                if (ops.fillRequestBody(os) != -1) {
                    os.flush();
                }
            }
            // Sends the request and waits for the status line. HttpURLConnection also returns -1
            // when no valid status comes back, which takes the same failure path as an exception.
            respCode = mConnection.getResponseCode();

            if (os != null) {
                SLogger.dbg(TAG, mSlotId, "handleConnection, output close");

                os.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            respCode = -1;
        }

        if (respCode == -1) {
            // onHttpFailed
            mListener.onHttpFailed();
        } else {
            Map resHeaders = mConnection.getHeaderFields();

            if (mConnection instanceof HttpsURLConnection) {
                // Connection is HTTPS.
                SLogger.dbg(TAG, mSlotId, "handleConnection, Current cipher suite:"
                        + ((HttpsURLConnection) mConnection).getCipherSuite());
            }

            // Process the HTTP response.
            processResponse(respCode, resHeaders);
        }
    }

    /**
     * Built in the constructor so that closeConnection, including when reached from onCancel, uses
     * one teardown sequence.
     */
    Runnable runnableCloseConnection;

    /**
     * Teardown happens only when an async request exists and its onPostExecute() returns true.
     * Otherwise the stream, connection and network request are left as they are.
     */
    public void closeConnection() {
        if (mHttpRequest != null && mHttpRequest.onPostExecute()) {
            runnableCloseConnection.run();
        }
    }

    /**
     * Shares the monitor used by requestConnection, but can still run while getNetwork waits,
     * since wait() gives that monitor up.
     */
    public synchronized void releasePdnRequest() {
        SLogger.dbg(TAG, mSlotId, "Releasing the request");
        IApnManager.getInstance(mContext, mSlotId).releaseRequest(mApnEventCallback);
    }

    /**
     * Builds the URL the same way as sendRequest; results reach listener later through the
     * HttpRequest callbacks set up in handleConnectionAsync.
     */
    public void sendRequestAsync(IHttpOps ops, HttpClient.IHttpClientListener listener) {
        mListener = listener;

        StringBuilder url = new StringBuilder();
        url.append(ops.getProtocol()).append("://").append(ops.getFqdn());

        HashMap paramHashMap = ops.getParameters();

        // Add Parameters
        if (paramHashMap != null) {
            SLogger.dbg(TAG, mSlotId, "sendRequestAsync, paramHashMap is not null");

            mParameters = toStringParams(paramHashMap);
            url.append("?").append(mParameters);
        }

        URL requestUrl;
        try {
            requestUrl = new URL(url.toString());
            SLogger.dbg(TAG, mSlotId, "sendRequestAsync, Method: " + ops.getMethod() + ", URL: "
                    + requestUrl.toString(), LoggerTopic.MODULE);
        } catch (MalformedURLException e) {
            SLogger.dbg(TAG, mSlotId, "sendRequestAsync, Error Exception ", e);

            mListener.onHttpFailed();
            return;
        }

        requestConnection(ops, requestUrl, true);
    }


    private void handleConnectionAsync(IHttpOps ops) {
        // Set header
        HashMap headersMap = ops.getHeaders();

        if (headersMap != null) {
            SLogger.dbg(TAG, mSlotId, "handleConnectionAsync, headersMap not null");

            setRequestProperty(mConnection, headersMap);
        }

        // Set method
        try {
            switch (ops.getMethod()) {
                case GET:
                    mConnection.setRequestMethod("GET");
                    // Only an async GET gets a read timeout, 10 * 1000 = 10000 ms; POST and PUT
                    // keep the connection's default.
                    mConnection.setReadTimeout(10 * 1000);
                    break;
                case POST:
                    mConnection.setRequestMethod("POST");
                    // the request body is written to the connection's output
                    mConnection.setDoOutput(true);
                    break;
                case PUT:
                    mConnection.setRequestMethod("PUT");
                    // the request body is written to the connection's output
                    mConnection.setDoOutput(true);
                    break;
                default:
                    SLogger.dbg(TAG, mSlotId, "Wrong method!");
                    break;
            }
        } catch (ProtocolException e) {
            e.printStackTrace();
            mListener.onHttpFailed();
            return;
        }

        // A new HttpRequest per call replaces the previous one, so cancelTask and closeConnection
        // act only on the latest async request.
        mHttpRequest = createNewHttpRequest(mSlotId, ops);
        mHttpRequest.addHttpResponseListener(new IHttpResponseListener() {


            @Override
            public void onProgressUpdate(Long progress) {
                SLogger.dbg(TAG, mSlotId, "onProgressUpdate, HTTP onProgressUpdate: " +
                        progress, LoggerTopic.MODULE);

                mListener.onProgressUpdate(progress);
            }

            @Override
            public void onCancel(int respCode) {
                SLogger.dbg(TAG, mSlotId, "onCancel, HTTP onCancel: " + respCode,
                        LoggerTopic.MODULE);

                // Cancellation is reported as a response with code -1 and no headers or body, not
                // through onHttpFailed. The connection is then torn down via closeConnection.
                mListener.onHttpResponse(-1, null, null);
                closeConnection();
            }

            @Override
            public void onPrePostExecute(int respCode) {
                SLogger.dbg(TAG, mSlotId, "onPrePostExecute, HTTP onPrePostExecute",
                        LoggerTopic.MODULE);

                // Prepares the headers and mInputStream so that onPostExecute only has to deliver
                // them.
                if (respCode != -1) {
                    mResponseHeader = mConnection.getHeaderFields();
                    mAsyncProcResp = AsyncProcessResponse(respCode, mResponseHeader);
                }
            }

            @Override
            public void onPostExecute(int respCode) {
                SLogger.dbg(TAG, mSlotId, "onPostExecute, HTTP Response: " + respCode,
                        LoggerTopic.MODULE);

                if (respCode == -1) {
                    // onHttpFailed.
                    mListener.onHttpFailed();
                } else {
                    // A false result means AsyncProcessResponse already called onHttpFailed, so
                    // nothing more reaches the listener here.
                    if (mAsyncProcResp) {
                        mListener.onHttpResponse(respCode, mResponseHeader, mInputStream);
                    } else {
                        SLogger.dbg(TAG, mSlotId, "onPostExecute, http failed", LoggerTopic.MODULE);
                    }
                }
            }
        });
        // Headers and method must already be set, since the request runs on this same connection.
        mHttpRequest.executeAsync(mConnection);
    }

    public void cancelTask() {
        SLogger.dbg(TAG, mSlotId, "cancelTask");

        mHttpRequest.cancel();
    }

    private void processResponse(int respCode, Map  respHeaders) {
        InputStream is = null;
        SLogger.dbg(TAG, mSlotId, "processResponse, response: " + respCode);

        // Print out all the response headers.
        Iterator<String> keyIterator = respHeaders.keySet().iterator();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            SLogger.dbg(TAG, mSlotId, "processResponse, " + key + ": " + respHeaders.get(key));
        }

        try {
            // Statuses 400 to 599, for example 404 or 503, read the error stream. Any other
            // status, such as 200 or 302, reads the normal stream, which HttpURLConnection rejects
            // with an IOException for error statuses.
            if ((respCode >= 400) && (respCode <= 599)) {
                is = mConnection.getErrorStream();
            } else {
                is = mConnection.getInputStream();
            }

            // Trace the whole HTTP response header and body.
            is = traceHeaderAndEntity(respCode, respHeaders, is);

            // The listener has to consume the body during this call, because the stream is closed
            // right after.
            mListener.onHttpResponse(respCode, respHeaders, is);

            // The error stream is null when the server sent no body.
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            mListener.onHttpFailed();
        } finally {
            // Disconnects on success and on failure alike, so the blocking path never keeps the
            // connection open.
            mConnection.disconnect();
        }
    }

    /**
     * Async counterpart of processResponse that leaves the body open in mInputStream for later
     * delivery and teardown. A false result means onHttpFailed has already been called.
     */
    final boolean AsyncProcessResponse(int respCode, Map  respHeaders) {
        InputStream is = null;

        try {
            if ((respCode >= 400) && (respCode <= 599)) {
                is = mConnection.getErrorStream();
            } else {
                is = mConnection.getInputStream();
            }

            mInputStream = is;

            mInputStream = traceHeaderAndEntity(respCode, respHeaders, mInputStream);
        } catch (IOException e) {
            e.printStackTrace();
            mListener.onHttpFailed();
            return false;
        }

        return true;
    }

    /**
     * Used as the tail of a SequenceInputStream, so a reader first gets the buffered bytes and
     * then the original IOException on its next read.
     */
    private static InputStream failingStream(final IOException error) {
        return new InputStream() {
            @Override
            public int read() throws IOException {
                throw error;
            }
        };
    }

    /**
     * Joins entries as key=value with "&", in HashMap iteration order, with keys and values placed
     * as given. For example, {a=1, b=2} may give "a=1&b=2" or "b=2&a=1".
     */
    private String toStringParams(HashMap paramHashMap) {
        SLogger.dbg(TAG, mSlotId, "toStringParams");

        StringJoiner sj = new StringJoiner("&");

        Iterator<Map.Entry> iterator = paramHashMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            sj.add(param.getKey() + "=" + param.getValue());
        }

        SLogger.dbg(TAG, mSlotId, "toStringParams, Request Params: " + sj.toString());

        return sj.toString();
    }

    private void setRequestProperty(HttpURLConnection conn, Map headersMap) {
        String key;
        SLogger.dbg(TAG, mSlotId, "setRequestProperty, HTTP Request headers");

        Iterator<Map.Entry> iterator = headersMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> header = iterator.next();

            SLogger.dbg(TAG, mSlotId, "setRequestProperty, "
                    + header.getKey() + ":" + header.getValue());

            conn.setRequestProperty(header.getKey(), header.getValue());

            // if header is Range, it must setChunkedStreamingMode(0).
            key = header.getKey();

            // The key match is exact and case-sensitive, so "range" does not qualify. A chunk
            // length of 0 lets HttpURLConnection choose its default chunk size, and the mode is
            // set on mConnection, which is the conn that every caller passes.
            if (key.equals("Range")) {
                mConnection.setChunkedStreamingMode(0);
                SLogger.dbg(TAG, mSlotId, "setRequestProperty, Key is Range");
            }
        }
    }
}
