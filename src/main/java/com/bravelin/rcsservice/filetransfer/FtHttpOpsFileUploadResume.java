/*
 * Resumes an interrupted HTTP file upload by sending the rest of the file in one PUT request whose
 * Content-Range starts just after the last byte the server confirmed. onRequest creates an
 * HttpClient and passes this object to it as the source of the request parts and as the receiver
 * of the result. onGetProtocol must run before onGetFqdn and onGetHeadersMap, since it is the only
 * path that sets mFqdn. The body is streamed over repeated onFillRequestBody calls from one file
 * stream that stays open between calls. Each response code becomes a listener callback, and the
 * connection is then closed.
 */
package com.bravelin.rcsservice.filetransfer;

import android.content.Context;

import com.bravelin.rcsservice.connection.http.HttpClient;
import com.bravelin.rcsservice.connection.http.Method;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FtHttpClientStatus;
import com.bravelin.rcsservice.log.SLogger;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class FtHttpOpsFileUploadResume extends FtHttpOps {

    private HttpClient mHttpClient;
    /**
     * Starts at the resume offset rather than zero, so it holds the absolute file position
     * reached, not the bytes sent by this request.
     */
    private long mTotalUploadedBytes = 0;
    public BufferedInputStream mBuffInputStream;
    /**
     * True while mBuffInputStream is open and positioned at the resume offset; while it is true,
     * later body calls keep reading from the same stream.
     */
    public boolean mIsBuffInputStreamAssign = false;

    private String mFqdn = null;
    private String mProtocol = null;

    private static final String CRLF = "\r\n";

    // Max buffer size for each read from stream
    private static final int BUFFER_SIZE = 1024 * 8;


    /**
     * Number of buffer reads per onFillRequestBody call; with 8 KB reads, 100 caps one call at
     * 819,200 bytes.
     */
    public int mUpdateCount = 100;

    public FtHttpOpsFileUploadResume(Context context, int slotId) {
        super(context, slotId);
    }

    @Override
    protected void onRequest() {
        // Cleared so that the next body fill reopens the file at the resume offset.
        mIsBuffInputStreamAssign = false;
        mHttpClient = new HttpClient (mContext, mSlotId);
        mHttpClient.sendRequestAsync(this,this);
    }

    private void computeFqdn() {
        try {
            URL url = new URL(getClient().getUlResumeInfo().getResumeUploadUrl());
            mProtocol = url.getProtocol();
            mFqdn = url.toString().split("://")[1];
        }
        catch(MalformedURLException e) {
            SLogger.dbg("[FT##]", mSlotId,
                    "Exception in computeFqdn: " + getClient().getUlResumeInfo().getResumeUploadUrl());
            e.printStackTrace();
        }
    }

    @Override
    public FtHttpClient.State getState() {
        return FtHttpClient.State.UPLOADRESUME;
    }

    @Override
    public void onCancel() {

        // mHttpClient is only assigned in onRequest, so onCancel and closeConnection need
        // onRequest to have run first.
        mHttpClient.cancelTask();
        closeBuffInputStream();
    }

    private void closeBuffInputStream() {
        if (mBuffInputStream != null) {
            try {
                mBuffInputStream.close();
            } catch (IOException e) {
                SLogger.dbg("[FT##]", mSlotId, "Exception", e);
            }
        }
    }

    @Override
    protected String onGetProtocol() {
        // Parsing here also fills mFqdn, which the FQDN getter and the Authorization header read
        // later.
        computeFqdn();

        return mProtocol;
    }

    @Override
    protected String onGetFqdn() {
        return mFqdn;
    }


    @Override
    protected Method onGetMethodEnum() {
        return Method.PUT;
    }

    @Override
    protected HashMap onGetParametersMap() {
        return null;
    }

    @Override
    protected HashMap onGetHeadersMap() {
        long resumeStart = getClient().getUlResumeInfo().getResumeStart();
        long resumeEnd = getClient().getUlResumeInfo().getResumeEnd();
        int fileSize = getClient().getFileInfo().getFileSize();
        // The server already holds bytes 0 through resumeEnd. With fileSize 1000 and resumeEnd
        // 399, 600 bytes are sent and the range is "bytes 400-999/1000".
        long contentLen = fileSize - resumeEnd - 1;

        HashMap map = new HashMap();

        String value = getProperties().getUserAgent();
        if (!isEmpty(value)) {
            map.put("User-Agent", value);
        }

        map.put("Content-Type", getClient().getFileInfo().getMimeType());
        map.put("Content-Length", Long.toString(contentLen));
        map.put("Content-Range","bytes " + (resumeEnd + 1)+ "-" + (fileSize - 1) + "/" + fileSize);

        // Uses mFqdn, so it is empty of a host until onGetProtocol has run.
        value = getProperties().getAuthorization("PUT", mFqdn);
        if (!isEmpty(value)) {
            map.put("Authorization", value);
        }

        return map;
    }

    @Override
    public long getContentLen() {
        // Same formula as the Content-Length header; both must change together.
        return getClient().getFileInfo().getFileSize() - getClient().getUlResumeInfo().getResumeEnd()- 1;
    }

    @Override
    protected long onFillRequestBody(OutputStream requestBodyStream) {

        try {
            if(!mIsBuffInputStreamAssign){

                // One past the last byte the server confirmed.
                long resumeStart = getClient().getUlResumeInfo().getResumeEnd() + 1;
                FileInputStream fileInputStream = new FileInputStream(getClient().getFileInfo().getFile());
                fileInputStream.skip(resumeStart);
                mBuffInputStream = new BufferedInputStream(fileInputStream);

                mTotalUploadedBytes = resumeStart;
                mIsBuffInputStreamAssign =true;

            }

            int count = 0;
            byte[] buffer = new byte[BUFFER_SIZE];
            for(;;) {
                // Read the next chunk from the file
                int bytesRead = mBuffInputStream.read(buffer);

                // End of file ends this call. If this call already wrote data, it returns the
                // position and leaves the stream open. The next call then hits end of file with no
                // data written, closes the stream and returns -1 to mark the end of the body.
                if (bytesRead <= 0 ) {
                    if(count > 0) {
                        requestBodyStream.flush();
                        return mTotalUploadedBytes;
                    }else{
                        mIsBuffInputStreamAssign =false;
                        closeBuffInputStream();
                        return -1;
                    }

                }

                // Write the chunk to the request body
                requestBodyStream.write(buffer, 0, bytesRead);
                mTotalUploadedBytes = mTotalUploadedBytes + bytesRead;
                count++;
                // Stops after mUpdateCount reads and keeps the stream open, so the next call
                // carries on from the same position.
                if(count == mUpdateCount) break;
            }

            requestBodyStream.flush();
            return mTotalUploadedBytes;

        } catch(IOException exception) {
            // An I/O failure also returns -1, the same value that marks the end of the body.
            SLogger.dbg("[FT##]", mSlotId, "Exception", exception);
            closeBuffInputStream();
        }

        return -1;
    }

    @Override
    protected void onResponseReceived(int respCode, Map headerMap, InputStream input) {
        SLogger.dbg("[FT##]", mSlotId, "onResponseReceived, respCode: " + respCode);

        switch(respCode) {
            case 200:
                on200OK(headerMap, input);
                break;

            case 401:
                // When the challenge is handled, a fresh instance resends the resumed upload with
                // credentials.
                if (on401Unauthorized(headerMap, input)) {
                    request(new FtHttpOpsFileUploadResume(mContext, mSlotId));
                }
                break;

            // These codes end the operation as failed. The connection is still closed
            // below.
            case 403:
            case 409:
            case 406:
                getClient().getListener().onStatusChanged(FtHttpClientStatus.FAILED,
                        FtHttpClient.ReasonCode.UNHANDLED_RESPONSE);
                break;

            // A code of -1 is reported as a cancellation.
            case -1:
                getClient().getListener().onStatusChanged(FtHttpClientStatus.CANCELLED,
                        FtHttpClient.ReasonCode.UNHANDLED_RESPONSE);
                break;

            case 500:
                // A server error goes through onUploadFail instead of onStatusChanged.
                onHttpFail(FtHttpClient.ReasonCode.INTERNAL_ERROR);
                break;

            case 511:
                on511NetworkAuthenticationRequired(headerMap, input);
                break;

            default:
                getClient().getListener().onStatusChanged(FtHttpClientStatus.FAILED,
                        FtHttpClient.ReasonCode.UNHANDLED_RESPONSE);
                break;
        }

        // Runs for every code, including a 401 that has already started a new instance with its
        // own HttpClient.
        closeConnection();
    }

    private void on200OK(Map headerMap, InputStream input) {
        SLogger.dbg("[FT##]", mSlotId, "on200OK");
        // Success is reported without reading the response body.
        getClient().getListener().onFileUploadResumeSuccess();
    }

    private void on511NetworkAuthenticationRequired(Map headerMap, InputStream input) {

        SLogger.dbg("[FT##]", mSlotId, "on511NetworkAuthenticationRequired");
        getClient().getListener().onStatusChanged(FtHttpClientStatus.FAILED,
                FtHttpClient.ReasonCode.UNHANDLED_RESPONSE);
    }

    @Override
    protected void onHttpFail(FtHttpClient.ReasonCode reason) {
        getClient().getListener().onUploadFail(reason);
    }

    @Override
    public void closeConnection(){
        mHttpClient.closeConnection();
    }

}
