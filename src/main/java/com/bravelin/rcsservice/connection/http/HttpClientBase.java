/*
 * Runs one HTTP request on its own thread through an HttpURLConnection and hands the status,
 * headers and body to an IHttpResponse. run calls request, which sets the method, an optional
 * host-name verifier and the headers, streams any request body and then calls getResponse.
 * getResponse wraps the result in a ResultStatusHandler and passes it to the subclass's
 * handleResultStatus, which decides where that handler runs. Failures are mapped to a ReasonCode
 * through onFailed, and an SSLException goes to handleSSLException, which swaps in a connection
 * with local certificate trust and runs request again, at most once per flag.
 */
package com.bravelin.rcsservice.connection.http;

import android.net.Network;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

/**
 * Callers start the thread so run is the entry point; the host-name and certificate setters must
 * be called before start, because request and handleSSLException read those flags during the run.
 */
public abstract class HttpClientBase extends Thread {

    /**
     * Why a request ended without a response.
     */
    public enum ReasonCode {
        ILLEGAL_ARGUMENTS,
        INTERNAL_ERROR,
        CANCELLED,
        SSL,
        UNKNOWN_HOST,
        SOCKET
    }

    /**
     * The URL schemes that the clients use.
     */
    public enum Scheme {
        HTTP("http"),
        HTTPS("https");

        private final String mValue;

        Scheme(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    private static final String TAG = "[CONN][HTTP]";

    private static final int DEFAULT_CONTENT_BUFFER = 1024;

    /**
     * Status codes whose response bodies are read and logged in full; the static block adds only
     * 403, and the set is shared by every instance.
     */
    private static final Set<Integer> mEntityTraceable = new HashSet<Integer>();

    private final IHttpRequest mRequest;

    /**
     * Request headers taken from the request at construction, as a raw Map whose keys and values
     * are cast to String when sent.
     */
    private final Map mProperties;

    /**
     * Set only by the Network constructor; when it stays null, fullTrace reports the default data
     * network.
     */
    private Network mNetwork;

    protected int mSlotId;

    /**
     * Reassigned by handleSSLException, so the retry and every later trace use the replacement
     * connection.
     */
    protected HttpURLConnection mConnection;

    final IHttpResponse mResponse;

    private boolean mIsAllHttpCertificateAllowed = false;

    private boolean mIsAllHostNamesAllowed = false;

    /**
     * Set before the first retry in the local-trust branch, so a second SSL failure reports SSL
     * instead of retrying again.
     */
    private boolean mIsLocalCertificateApplied;

    /**
     * Same one-retry guard for the branch chosen when all certificates are allowed.
     */
    private boolean mIsAllCertificateApplied;

    private boolean mIsAllCertificateTrustAllowed;

    static {
        mEntityTraceable.add(HttpURLConnection.HTTP_FORBIDDEN);
    }

    /**
     * Field initializers run after the Thread constructor has set the name, so this tag holds the
     * class name and creation time given to super.
     */
    protected final String REQUEST_TAG = '[' + getName() + ']';

    /**
     * Built by getResponse and handed to handleResultStatus; it traces the exchange, unwraps gzip
     * and delivers the body to mResponse.
     */
    class ResultStatusHandler implements Runnable {

        private int code;

        private Map headers;

        private InputStream inputStream;

        private ConnectionInfo connectionInfo;

        ResultStatusHandler(int code, Map headers, InputStream inputStream,
                ConnectionInfo connectionInfo) {
            this.code = code;
            this.headers = headers;
            this.inputStream = inputStream;
            this.connectionInfo = connectionInfo;
        }

        @Override
        public void run() {
            InputStream traceStream = inputStream;
            // For traceable codes the body is read into memory and wrapped in two
            // ByteArrayInputStreams, so the trace can consume one while the other still reaches
            // onResponse; if the read fails, both stay the original stream.
            if (inputStream != null && mEntityTraceable.contains(code)) {
                try {
                    byte[] body = readBody(inputStream);
                    inputStream = new ByteArrayInputStream(body);
                    traceStream = new ByteArrayInputStream(body);
                } catch (IOException e) {
                    SLogger.dbg(TAG + REQUEST_TAG, mSlotId, "response body read exception");
                }
            }
            // For codes outside mEntityTraceable the trace does not read the body, so passing the
            // live stream here leaves it unread.
            fullTrace(code, headers, traceStream, connectionInfo);
            InputStream in;
            String contentEncoding = HeaderUtil.toHeaderString(headers, "Content-Encoding");
            // Decoding happens only when the header value equals "gzip"; any other value,
            // including an empty or missing one, passes the raw stream.
            if (StringUtil.isEmpty(contentEncoding) == false && contentEncoding.equals("gzip")) {
                try {
                    in = new GZIPInputStream(inputStream);
                } catch (IOException e) {
                    in = inputStream;
                    // If the gzip header cannot be read, the undecoded stream is delivered
                    // instead.
                    SLogger.dbg(TAG + REQUEST_TAG, mSlotId, "gzip decoding exception");
                }
            }
            else {
                in = inputStream;
            }

            // The stream is closed right after this call returns, so the listener must consume it
            // synchronously; in can be null when the error stream was null.
            mResponse.onResponse(code, headers, in, connectionInfo);
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                // A close failure leaves run as an unchecked exception.
                throw new IllegalStateException(e);
            }
        }
    };

    /**
     * Opening through Network.openConnection binds the traffic to that network; mNetwork can only
     * be set after the delegating call.
     */
    public HttpClientBase(int slotId, Network network, IHttpRequest request, IHttpResponse response,
            int connectTimeout, int readTimeout)
            throws IOException {
        this(slotId, (HttpURLConnection) network.openConnection(request.getUrl()), request,
                response, connectTimeout, readTimeout);
        mNetwork = network;
    }

    /**
     * Opens on the default network, so mNetwork stays null.
     */
    public HttpClientBase(int slotId, IHttpRequest request, IHttpResponse response,
            int connectTimeout, int readTimeout) throws IOException {
        this(slotId, (HttpURLConnection) request.getUrl().openConnection(), request, response,
                connectTimeout, readTimeout);
    }

    public HttpClientBase(int slotId, HttpURLConnection connection, IHttpRequest request,
            IHttpResponse response,
    		int connectTimeout, int readTimeout) throws IOException {

        // super must come first, so the thread name is built inline from the class name and the
        // current time; REQUEST_TAG is derived from it.
        super(new StringBuilder(HttpClientBase.class.getSimpleName()).append(" ")
                .append(new Date().toString()).toString());

        mSlotId = slotId;
        SLogger.dbg(TAG + REQUEST_TAG, mSlotId,"Requested url: " + request.getUrl(),
                LoggerTopic.MODULE);

        mConnection = connection;
        // HttpURLConnection timeouts are in milliseconds, and zero means no timeout.
        mConnection.setConnectTimeout(connectTimeout);
        mConnection.setReadTimeout(readTimeout);

        mRequest = request;
        mResponse = response;
        mProperties = mRequest.getHeaders();
    }

    @Override
	public void run() {
        request();
    }

    /**
     * Sends the request and reads the response on the calling thread. A null method or null
     * content stream raises IllegalArgumentException, which none of the catch clauses handle, so
     * it leaves run without an onFailed call.
     */
    private void request() {
        OutputStream stream = null;
        InputStream content = null;
        try {
            Method method = mRequest.getMethod();
            if (method == null) {
                throw new IllegalArgumentException("method is null");
            }

            SLogger.dbg(TAG + REQUEST_TAG, mSlotId,"Requested method: " + method.name());
            mConnection.setRequestMethod(method.name());

            // Only HTTPS connections get the verifier; it delegates to the platform default
            // verifier and logs each host and its result.
            if (isIsAllHostNamesAllowed()) {
                if (mConnection instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) mConnection)
                            .setHostnameVerifier((String hostname, SSLSession sslSession) -> {
                                boolean verified = HttpsURLConnection.getDefaultHostnameVerifier()
                                        .verify(hostname, sslSession);
                                SLogger.dbg(TAG + REQUEST_TAG, mSlotId,
                                        "Host name verified: " + hostname + " " + verified);
                                return verified;
                            });
                }
            }

            if (mProperties != null) {
                SLogger.dbg(TAG + REQUEST_TAG, mSlotId, "Requested headers:");

                for (Object property : mProperties.entrySet()) {
                    Map.Entry entry = (Map.Entry) property;
                    // Both key and value are cast to String, so a non-String entry throws
                    // ClassCastException.
                    mConnection.addRequestProperty((String) entry.getKey(), (String) entry.getValue());
                    SLogger.dbg(TAG + REQUEST_TAG, mSlotId, "request, \t"
                            + entry.getKey() + ": " + entry.getValue(), LoggerTopic.MODULE);
                }
            }

            ContentInfo contentInfo = mRequest.getContentInfo();
            if (contentInfo != null) {

                // Streaming mode must be set before the connection is opened
                mConnection.setFixedLengthStreamingMode(contentInfo.getSize());
                // getOutputStream opens the connection, and in fixed-length mode the bytes written
                // must match getSize.
                stream = new BufferedOutputStream(mConnection.getOutputStream());

                content = contentInfo.getContent();

                if (content == null) {
                    throw new IllegalArgumentException("content inputStream is null");
                }

                int contentUnit = contentInfo.getUnitSize();
                // The buffer is the unit size when it is 1 to 1024 and 1024 otherwise; for
                // example, a unit of 512 gives 512, and 0 or 4096 gives 1024.
                byte[] contentBuf = new byte[contentUnit == 0 || contentUnit > DEFAULT_CONTENT_BUFFER
                        ? DEFAULT_CONTENT_BUFFER : contentUnit];
                ContentEventListener eventHandler = contentInfo.getEventHandler();

                int len;
                while ((len = content.read(contentBuf)) != -1) {
                    stream.write(contentBuf, 0, len);
                    if (eventHandler != null) {

                        // Cancellation is checked only when an event handler exists, after each
                        // chunk is written; the abort is caught below and reported as CANCELLED.
                        if (!contentInfo.isCancelled()) {
                            eventHandler.onProgress(len);
                        } else {
                            throw new HttpRequestAbortException();
                        }
                    }
                }
                stream.flush();
            }

            getResponse();
        } catch (MalformedURLException ex) {
            // This catch must precede IOException because MalformedURLException is a subclass;
            // SSLException likewise.
            SLogger.dbg(TAG + REQUEST_TAG, mSlotId,"Malformed URL Exception",
                    LoggerTopic.MODULE);
            mResponse.onFailed(ReasonCode.ILLEGAL_ARGUMENTS);
        } catch (SSLException e) {
            handleSSLException(e);
        } catch (IOException e) {
            SLogger.dbg(TAG + REQUEST_TAG, mSlotId,"IOException request:" + e.toString(),
                    LoggerTopic.MODULE);
            mConnection.disconnect();
            mResponse.onFailed(ReasonCode.INTERNAL_ERROR);
        } catch (HttpRequestAbortException e) {
            SLogger.dbg(TAG + REQUEST_TAG, mSlotId,"HttpRequestAbortException", LoggerTopic.MODULE);
            mConnection.disconnect();
            mResponse.onFailed(ReasonCode.CANCELLED);
        } finally {
            // Runs after any nested retry from handleSSLException has closed its own streams, and
            // closes the caller-supplied content stream as well.
            closeQuietly(stream);
            closeQuietly(content);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing more to release
        }
    }

    /**
     * Reads to end of stream in 1024-byte chunks, closes the source and returns the whole body, so
     * large bodies are held in memory.
     */
    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[DEFAULT_CONTENT_BUFFER];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        byte[] body = out.toByteArray();
        in.close();
        return body;
    }

    /**
     * Picks a branch by isAllCertificateAllowed. The first failure in that branch sets its flag,
     * swaps mConnection through SecureConnectionUtil and re-enters request on the same thread,
     * while a second failure reports SSL. Any exception while preparing or running the retry, such
     * as a cast failure on a plain HTTP connection, is reported as SSL.
     */
    public void handleSSLException(SSLException e) {
        SLogger.dbg(TAG, mSlotId, "Try to handle SSLException", e, LoggerTopic.MODULE);

        try {
            if (isAllCertificateAllowed()) {
                if (mIsAllCertificateApplied) {
                    SLogger.dbg(TAG + REQUEST_TAG, mSlotId, "Already try with AllCertificatedApplied");
                    mResponse.onFailed(ReasonCode.SSL);
                } else {
                    mIsAllCertificateApplied = true;
                    mConnection = SecureConnectionUtil.applyLocalCertificateTrust((HttpsURLConnection) mConnection);
                    request();
                }
            } else {
                if (mIsLocalCertificateApplied) {
                    SLogger.dbg(TAG + REQUEST_TAG, mSlotId, "Already try with LocalCertificatedApplied");
                    mResponse.onFailed(ReasonCode.SSL);
                } else {
                    mIsLocalCertificateApplied = true;
                    mConnection = SecureConnectionUtil.applyLocalCertificateTrust((HttpsURLConnection) mConnection);
                    request();
                }
            }
        } catch (Exception e1) {
            SLogger.dbg(TAG + REQUEST_TAG, mSlotId, "SSLException is occurred", e1);
            mResponse.onFailed(ReasonCode.SSL);
        }
    }

    /**
     * Read only by handleSSLException, to choose which retry flag applies.
     */
    public boolean isAllCertificateAllowed() {
        return mIsAllHttpCertificateAllowed;
    }

    public void setAllHttpCertificateAllowed(boolean allowed) {
        mIsAllHttpCertificateAllowed = allowed;
    }

    public boolean isIsAllHostNamesAllowed() {
        return mIsAllHostNamesAllowed;
    }

    public void setAllHostNamesAllowed(boolean allowed) {
        mIsAllHostNamesAllowed = allowed;
    }

    /**
     * getResponseCode sends the request when nothing has been written yet, as for a GET.
     */
    private void getResponse() {
        try {
            int code = mConnection.getResponseCode();
            Map<String, List<String>> resHeader = mConnection.getHeaderFields();

            // 4xx and 5xx read the error stream, which may be null, and others read the input
            // stream; for example, 404 uses getErrorStream and 302 uses getInputStream.
            InputStream in = (400 <= code && code <= 599) ? mConnection.getErrorStream()
                    : mConnection.getInputStream();

            ConnectionInfo connectionInfo = new ConnectionInfo();
            connectionInfo.setReasonPhase(mConnection.getResponseMessage());
            if (mConnection instanceof HttpsURLConnection) {
                connectionInfo.setCipherSuite(
                        ((HttpsURLConnection) mConnection).getCipherSuite());
            }

            // The connection stream stays open until the subclass runs the handler.
            handleResultStatus(new ResultStatusHandler(code, resHeader, in, connectionInfo));

        } catch (SSLException e) {
            handleSSLException(e);
        } catch (UnknownHostException e){
            SLogger.dbg(TAG + REQUEST_TAG, mSlotId,"UnknownHostException:" + e.toString(),
                    LoggerTopic.MODULE);
            mResponse.onFailed(ReasonCode.UNKNOWN_HOST);
        } catch(SocketException e){
            SLogger.dbg(TAG + REQUEST_TAG, mSlotId,"SocketException:" + e.toString(),
                    LoggerTopic.MODULE);
            mResponse.onFailed(ReasonCode.SOCKET);
        } catch (IOException e) {
            SLogger.dbg(TAG + REQUEST_TAG, mSlotId,"IOException response:" + e.toString(),
                    LoggerTopic.MODULE);
            mResponse.onFailed(ReasonCode.INTERNAL_ERROR);
        }
    }

    /**
     * Implementations must eventually run r, or onResponse is never called and the response stream
     * is not closed.
     */
    protected abstract void handleResultStatus(Runnable r);

    /**
     * Unlike fullTrace, this method does not check headers for null before iterating over them.
     */
    final void simpleTrace(int code, Map headers, InputStream in) {
        SLogger.dbg(TAG + REQUEST_TAG, mSlotId,"ResponseCode:" + code);
        SLogger.dbg(TAG + REQUEST_TAG, mSlotId,"trace, Response headers");
        for (String key : (Set<String>) headers.keySet()) {
            if (key != null) {
                SLogger.dbg(TAG + REQUEST_TAG, mSlotId,
                        "\ttrace, " + key + ":" + HeaderUtil.toHeaderString(headers, key));
            }
        }

        traceEntityWithCode(code, headers, in);
    }

    /**
     * Logs the request line and headers, the response line and headers, the body for traceable
     * codes, and the network and cipher suite; a failing getResponseMessage is logged as
     * substitute text.
     */
    final void fullTrace(int code, Map headers, InputStream in, ConnectionInfo info) {

        SLogger.dbg(TAG + REQUEST_TAG, mSlotId,"trace, ==REQ=========================");
        SLogger.dbg(TAG + REQUEST_TAG, mSlotId,
                "trace, Requested URL:" + mConnection.getRequestMethod() + " " + mConnection.getURL());

        if (mProperties != null) {
            SLogger.dbg(TAG + REQUEST_TAG, mSlotId,"trace, Requested headers");
            for (Object property : mProperties.entrySet()) {
                Map.Entry entry = (Map.Entry) property;
                SLogger.dbg(TAG + REQUEST_TAG, mSlotId,
                        "trace, \t" + entry.getKey() + ": " + entry.getValue());
            }
        }

        String responseMessage;
        try {
            responseMessage = mConnection.getResponseMessage();

        } catch (IOException e) {
            responseMessage = "Cannot received Response Message because of exception";
        }

        SLogger.dbg(TAG + REQUEST_TAG, mSlotId,"trace, ==RES=========================");
        SLogger.dbg(TAG + REQUEST_TAG, mSlotId,"trace, ResponseCode:" + code);

        if (responseMessage != null) {
            SLogger.dbg(TAG + REQUEST_TAG, mSlotId,"trace, ResponseMessage:" + responseMessage);
        }

        SLogger.dbg(TAG + REQUEST_TAG, mSlotId,"trace, Response headers");
        if (headers == null) {
            SLogger.dbg(TAG + REQUEST_TAG, mSlotId,"\ttrace, Response header is null");
        } else {
            for (String key : (Set<String>) headers.keySet()) {
                if (key != null) {
                    SLogger.dbg(TAG + REQUEST_TAG, mSlotId,
                            "\ttrace, " + key + ":" + HeaderUtil.toHeaderString(headers, key));
                }
            }
        }

        traceEntityWithCode(code, headers, in);

        SLogger.dbg(TAG + REQUEST_TAG, mSlotId,"trace, ==CONNECTIVITY================");

        // Nothing is logged when the request was bound to a specific Network.
        if (mNetwork == null) {
            SLogger.dbg(TAG + REQUEST_TAG, mSlotId,"trace, on Default Data Network");
        }

        if (info != null) {
            SLogger.dbg(TAG + REQUEST_TAG, mSlotId,"trace, ==CONNECTION INFO=============");
            SLogger.dbg(TAG + REQUEST_TAG, mSlotId,
                    "trace, cypher suite:" + info.getCipherSuite());
        }

        SLogger.dbg(TAG + REQUEST_TAG, mSlotId,"trace, ==============================");
    }

    /**
     * Consumes the stream it is given, so for traceable codes callers must pass a copy, as
     * ResultStatusHandler does; codes outside the set leave the stream untouched.
     */
    private void traceEntityWithCode(int code, Map headers, InputStream in) {
        if (mEntityTraceable.contains(code)) {
            if (in == null) {
                SLogger.dbg(TAG + REQUEST_TAG, mSlotId,"trace, Response entity body is null");
            } else {
                String contentEncoding =
                        HeaderUtil.toHeaderString(headers, "Content-Encoding");
                if (StringUtil.isEmpty(contentEncoding) == false && contentEncoding.equals("gzip")) {
                    try {
                        in = new GZIPInputStream(in);
                    } catch (IOException e) {
                        SLogger.dbg(TAG + REQUEST_TAG, mSlotId,"trace, exception onq decoding:"
                                + e.getMessage(), LoggerTopic.MODULE);
                    }
                }

                StringBuilder content = new StringBuilder();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(in, StandardCharsets.UTF_8));

                try {
                    String line;
                    // readLine strips line terminators, so the logged body is one string with its
                    // lines joined.
                    while ((line = reader.readLine()) != null) {
                        content.append(line);
                    }

                } catch (IOException e) {
                    content.append("Cannot received Response Entity because of exception:");
                    content.append(e.getMessage());
                }

                SLogger.dbg(TAG + REQUEST_TAG, mSlotId, "trace, Response entity body for " + "("
                        + code + ")" + ":" + content.toString());
            }
        }
    }
}
