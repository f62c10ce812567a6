/*
 * Sends a file as one multipart/form-data POST, made of three text parts wrapped around the
 * optional thumbnail bytes and the file bytes. getContentLen builds those parts and returns the
 * total body size, so it must run before onFillRequestBody, which writes them. onRequest resets
 * the streaming state, reports STARTED and hands this object to a new HttpClient. The body is then
 * pulled in repeated onFillRequestBody calls: a header chunk first, then batches of file data,
 * then the closing boundary. onResponseReceived maps the status code to success, a fresh retry
 * after a 401, performForcedAC, the 503 handler, cancellation or a retry callback.
 */
package com.bravelin.rcsservice.filetransfer;

import android.content.Context;

import com.bravelin.rcsservice.connection.http.HeaderUtil;
import com.bravelin.rcsservice.connection.http.HttpClient;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FtHttpClientStatus;
import com.bravelin.rcsservice.log.SLogger;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * This class uploads a file by a multipart/form-data POST HTTP request.
 * It provides the following info about the FT session
 *
 * 1. Total length of request body
 * 2. Headers : Information about request like user-agent, boundary for request body
 * 3. Request body :
 *         --[boundary]
 *         Content-Disposition: form-data; name="tid"
 *         Content-Type: text/plain
 *
 *         [Transfer id]
 *         --[boundary]                       (only with an attached thumbnail)
 *         Content-Disposition: form-data; name="Thumbnail"; filename="[icon name]"
 *         Content-Type: [icon mime type]
 *
 *         [thumbnail data]
 *         --[boundary]
 *         Content-Disposition: form-data; name="File"; filename="[file name]"
 *         Content-Type: [mime type]
 *
 *         [file data]
 *         --[boundary]--
 */
public class FtHttpOpsFileUpload extends FtHttpOpsInitial {

    private static final String LOG_TAG = "[FT##]";
    /**
     * Each read takes at most 8192 bytes, so with UPDATE_COUNT one onFillRequestBody call sends at
     * most 100 reads, up to 819200 bytes.
     */
    private final static int BUFFER_SIZE = 8192; //8KB chunk for sending data to upload
    /**
     * Number of reads in one onFillRequestBody call after which output is flushed and the running
     * total is returned.
     */
    private static final int UPDATE_COUNT = 100;
    /**
     * The three parts are assigned only in getContentLen. The first ends at the blank line after
     * the tid headers plus the transfer id, or after the thumbnail headers when a thumbnail is
     * attached. The second ends at the file part's blank line. The third is the closing delimiter.
     */
    private String mFormDataFirstPart;
    private String mFormDataSecondPart;
    private String mFormDataThirdPart;
    /**
     * Opened when the header chunk is written, and closed at end of file or on an I/O error.
     */
    private BufferedInputStream mBuffInputStream;
    /**
     * Hex of the low 64 bits of a random UUID. Leading zeros are dropped, so it can be shorter
     * than 16 characters. It is fixed per instance so the Content-Type header and every body
     * delimiter match.
     */
    private final String mBoundary = generateId(-1);
    private HttpClient mHttpClient;
    /**
     * False until the header chunk is written; it selects which branch of onFillRequestBody runs.
     */
    private boolean mIsFormDataFilled = false;
    /**
     * File bytes written so far, returned as progress; the multipart text and thumbnail are not
     * counted.
     */
    private long mTotalUploadedBytes = 0;

    public FtHttpOpsFileUpload(Context ctx, int slotId) {
        super(ctx, slotId);

        SLogger.dbg(LOG_TAG, slotId, "Constructor, mIsFormDataFilled : "
                + mIsFormDataFilled + ", mTotalUploadedBytes : " + mTotalUploadedBytes);
    }

    @Override
    protected void onRequest() {
        // Reset so a repeated request starts again with the header chunk and a zero total.
        mIsFormDataFilled = false;
        mTotalUploadedBytes = 0;

        getClient().getListener().onStatusChanged(
            FtHttpClientStatus.STARTED, FtHttpClient.ReasonCode.UNHANDLED_RESPONSE);

        // onCancel and closeConnection act on this client, so they depend on onRequest having run.
        mHttpClient = new HttpClient(mContext, mSlotId);
        mHttpClient.sendRequestAsync(this, this);
    }

    @Override
    public void onCancel() {
        mHttpClient.cancelTask();
    }

    @Override
    protected HashMap onGetHeadersMap() {
        HashMap headers = new HashMap();
        String userAgentPostfix = getProperties().getUserAgent();

        if (!isEmpty(userAgentPostfix)) {
            headers.put(
                    "User-Agent",
                    userAgentPostfix);
        }

        // Add the "Authorization" header only when one is available
        final String authorization = getProperties().getAuthorization(
            "POST", getClient().getProperties().getFqdn());

        if (!isEmpty(authorization)) {
            headers.put(
                    "Authorization",
                    authorization);
        }

        // Uses the same boundary field that getContentLen writes into the body delimiters.
        headers.put("Content-Type",
                "multipart/form-data; boundary=" + mBoundary);

        return headers;
    }

    @Override
    protected long onFillRequestBody(OutputStream out) {
        try {
            if(!mIsFormDataFilled) {
                out.write(mFormDataFirstPart.getBytes(StandardCharsets.UTF_8));
                final FileInfo fileInfo = getClient().getFileInfo();

                if(fileInfo.getIsAttachedThumbnail()) {
                    out.write(fileInfo.getFileIcon().getThumbNailContent());
                }

                out.write(mFormDataSecondPart.getBytes(StandardCharsets.UTF_8));
                // Closes a stream left from an earlier pass before the file is reopened from its
                // start.
                closeInputStream();
                mBuffInputStream = new BufferedInputStream(new FileInputStream(
                        getClient().getFileInfo().getFile()));

                mIsFormDataFilled = true;
                out.flush();
                // more content follows
                return 1L;
            } else {
                int bytesRead;
                int updateCnt = 0;
                byte[] buffer = new byte[BUFFER_SIZE];

                // read returns -1 at end of file, which ends the loop.
                while ((bytesRead = mBuffInputStream.read(buffer)) > 0) {
                    // write output
                    out.write(buffer, 0, bytesRead);

                    mTotalUploadedBytes += bytesRead;
                    updateCnt++;

                    // Returns after 100 reads so progress is reported while a large file is still
                    // being sent.
                    if (updateCnt == UPDATE_COUNT) {
                        out.flush();
                        return mTotalUploadedBytes;
                    }
                }

                // Data went out in this call. The closing boundary is written on the next call,
                // whose first read finds end of file.
                if(updateCnt != 0) {
                    out.flush();

                    return mTotalUploadedBytes;
                }

                closeInputStream();
                out.write(mFormDataThirdPart.getBytes(StandardCharsets.UTF_8));
                out.flush();

                // Lets a later pass start again with the header chunk.
                mIsFormDataFilled = false;
                // end of request body
                return -1L;
            }
        } catch (IOException e) {
            SLogger.dbg(LOG_TAG, mSlotId, "onFillRequestBody, Exception", e);
            // A failed read or write closes the file and returns -1, the same value as a normal
            // end of body.
            closeInputStream();
            return -1L;
        }
    }

    private void closeInputStream() {
        if (mBuffInputStream != null) {
            try {
                mBuffInputStream.close();
            } catch (IOException e) {
                SLogger.dbg(LOG_TAG, mSlotId, "closeInputStream, Exception", e);
            }
            // Cleared so that later calls to closeInputStream do nothing.
            mBuffInputStream = null;
        }
    }

    @Override
    protected void onHttpFail(FtHttpClient.ReasonCode reasonCode) {
        getClient().getListener().onUploadFail(reasonCode);
    }

    @Override
    protected void onResponseReceived(int respCode, final Map headers, final InputStream respBody) {
        SLogger.dbg(LOG_TAG, mSlotId, "onResponseReceived, respCode: " + respCode);

        switch (respCode) {
            case 200:
                on200Ok(headers, respBody);
                break;

            case 401:
                // When the challenge is handled, a fresh instance resends the upload with
                // credentials.
                if (on401Unauthorized(headers, respBody)) {
                    request(new FtHttpOpsFileUpload(mContext, mSlotId));
                }
                break;

            case 403:
                // A 403 triggers performForcedAC.
                performForcedAC();
                break;

            case 503:
                on503ServiceUnavailable(headers);
                break;

            case -1:
                // A code of -1 is reported as CANCELLED.
                getClient().getListener().onStatusChanged(
                    FtHttpClientStatus.CANCELLED,
                    FtHttpClient.ReasonCode.UNHANDLED_RESPONSE);
                break;

            default:
                // Every other code is passed to onHttpRetry.
                getClient().getListener().onHttpRetry(respCode);
                break;
        }

        // On 200, on200Ok either passes the response stream on, leaving the connection open, or
        // closes it. Every other code, including -1, closes it.
        if(respCode != 200) {
            closeConnection();
        }
    }

    @Override
    public void closeConnection(){
        mHttpClient.closeConnection();
    }

    /**
     * Success needs a Content-Type containing "xml" and a non-null body. contains is
     * case-sensitive, so "application/XML" fails. On success the open stream goes to the listener.
     * Every failure path reports UNHANDLED_RESPONSE and closes the connection.
     */
    private void on200Ok(Map headers, InputStream respBody) {
        SLogger.dbg(LOG_TAG, mSlotId, "on200Ok");

        String mimeType = HeaderUtil.toHeaderString(headers, "Content-Type");
        String contentEncoding = HeaderUtil.toHeaderString(headers, "Content-Encoding");

        // Without a Content-Type, a 200 is reported as a failure.
        if (isEmpty(mimeType)) {
            onHttpFail(FtHttpClient.ReasonCode.UNHANDLED_RESPONSE);
            closeConnection();
            return;
        }

        if (!isEmpty(contentEncoding)) {
            // The encoding is only logged; the body is passed on without decoding.
            SLogger.dbg(LOG_TAG, mSlotId, "need implement encoding:" + contentEncoding);
        }

        // Only an XML type with a non-null stream counts as success; anything else is reported
        // as a failure.
        if (mimeType.contains("xml")) {
            if (respBody != null) {
                SLogger.dbg(LOG_TAG, mSlotId, "got xml content");
                getClient().getListener().onFileUploadSuccess(respBody);
                return;
            }
        } else {
            SLogger.err(LOG_TAG, mSlotId, "unknown mimeType: " + mimeType);
        }
        onHttpFail(FtHttpClient.ReasonCode.UNHANDLED_RESPONSE);
        closeConnection();
    }

    private void on511NetworkAuthenticationRequired(Map headers, InputStream respBody) {
        SLogger.dbg(LOG_TAG, mSlotId, "on511NetworkAuthenticationRequired");
    }

    @Override
    public FtHttpClient.State getState() {
        return FtHttpClient.State.UPLOAD;
    }

    @Override
    public long getContentLen() {
        // Builds the multipart parts around the thumbnail and the file data
        String crlf = "\r\n";
        StringBuilder sb = new StringBuilder();

        final FileInfo fileInfo = getClient().getFileInfo();

        sb.append("--").append(mBoundary).append(crlf);
        sb.append("Content-Disposition: form-data; name=\"tid\"").append(crlf);
        sb.append("Content-Type: text/plain").append(crlf).append(crlf);
        // No CRLF follows the transfer id here; the CRLF that opens the next part ends it.
        sb.append(fileInfo.getTransferId());

        if(fileInfo.getIsAttachedThumbnail()) {
            sb.append(crlf).append("--").append(mBoundary).append(crlf);
            sb.append("Content-Disposition: form-data; name=\"Thumbnail\"; filename=\"")
                    .append(fileInfo.getFileIcon().getFileIconName()).append("\"").append(crlf);
            sb.append("Content-Type: ").append(fileInfo.getFileIcon().getMimeType()).append(crlf).append(crlf);
        }

        mFormDataFirstPart = sb.toString();

        sb.setLength(0);
        // This CRLF ends the thumbnail bytes, or the transfer id, before the file part's
        // delimiter.
        sb.append(crlf);
        sb.append("--").append(mBoundary).append(crlf);
        sb.append("Content-Disposition: form-data; name=\"File\"; filename=\"")
                .append(fileInfo.getFileName()).append("\"").append(crlf);
        sb.append("Content-Type: ").append(fileInfo.getMimeType()).append(crlf).append(crlf);

        mFormDataSecondPart = sb.toString();

        sb.setLength(0);
        sb.append(crlf);
        // The closing delimiter ends in "--" with no trailing CRLF, matching what
        // onFillRequestBody writes last.
        sb.append("--").append(mBoundary).append("--");

        mFormDataThirdPart = sb.toString();

        // Parts are sent as UTF-8, so count their encoded bytes
        long contentLength = (long) mFormDataFirstPart.getBytes(StandardCharsets.UTF_8).length
                + (long) mFormDataSecondPart.getBytes(StandardCharsets.UTF_8).length
                + (long) mFormDataThirdPart.getBytes(StandardCharsets.UTF_8).length + fileInfo.getFileSize();

        if(fileInfo.getIsAttachedThumbnail()) {
            return contentLength + fileInfo.getFileIcon().getThumbNailContent().length;
        }

        return contentLength;
    }

    /**
     * slotId only tags the log line; the field initializer passes -1.
     */
    String generateId(int slotId) {
        long lsb = UUID.randomUUID().getLeastSignificantBits();
        String id = Long.toHexString(lsb);
        SLogger.dbg(LOG_TAG, slotId, "Generated ID: " + id);
        return id;
    }
}
