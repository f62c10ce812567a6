/*
 * Downloads a file-transfer payload over HTTP GET for one slot by filling in the request hooks of
 * FtHttpOps and handling the reply. onRequest starts an asynchronous HttpClient request and passes
 * this object as its callbacks. onGetFqdn and onGetHeadersMap read fields that only onGetProtocol
 * fills, through computeFqdn, so they see null until onGetProtocol has run. Replies are sorted by
 * status code and sent to the client's listener: success hands over the body stream with a start
 * offset, and other codes report failure, retry or re-authenticate.
 */
package com.bravelin.rcsservice.filetransfer;

import android.content.Context;

import com.bravelin.rcsservice.connection.http.HeaderUtil;
import com.bravelin.rcsservice.connection.http.HttpClient;
import com.bravelin.rcsservice.connection.http.Method;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FtHttpClientStatus;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttpFileInfo;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FtHttpOpsFileDownLoad extends FtHttpOps {

    /**
     * Created anew on each onRequest, so closeConnection and the 401 path only work after
     * onRequest has run.
     */
    private HttpClient mHttpClient;
    private String mFqdn = null;
    private String mProtocol = null;

    public FtHttpOpsFileDownLoad(Context context, int slotId) {
        super(context, slotId);
    }

    @Override
    protected void onRequest() {
        SLogger.dbg("[FT##]", mSlotId, "onRequest", LoggerTopic.MODULE);
        getClient().getProperties().setMethod("GET");
        mHttpClient = new HttpClient(mContext, mSlotId);
        // This object is passed twice, presumably as both request source and response handler, so
        // the hooks below shape the request and receive its result.
        mHttpClient.sendRequestAsync(this, this);
    }

    @Override
    public void closeConnection() {
        SLogger.dbg("[FT##]", mSlotId, "closeConnection", LoggerTopic.MODULE);
        mHttpClient.closeConnection();
    }

    /*
     * compute Fqdn every request
     */
    private void computeFqdn() {
        // With no file info, both fields keep their earlier values, which are null on the first
        // request.
        IFtHttpFileInfo fileInfo = getClient().getFtHttpFileInfo();
        if (null != fileInfo) {
            String uri = fileInfo.getDataUrl();
            // On a malformed URL the fields also keep their earlier values and the error is only
            // logged.
            try {
                URL url = new URL(uri);
                mProtocol = url.getProtocol();
                // Index 1 is the text between the first and any second "://", which is host, port,
                // path and query in a normal URL.
                mFqdn = url.toString().split("://")[1];
                SLogger.dbg("[FT##]", mSlotId, "computeFqdn, fqdn");
            } catch (MalformedURLException ex) {
                SLogger.dbg("[FT##]", mSlotId, "Exception in computeFqdn: " + uri,
                        LoggerTopic.ABNORMAL_EVENT);
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected String onGetProtocol() {
        // The URL is parsed again on every request, so a changed data URL is picked up by the next
        // protocol lookup.
        computeFqdn();
        return mProtocol;
    }

    @Override
    protected String onGetFqdn() {
        SLogger.dbg("[FT##]", mSlotId, "onGetFqdn, Fqdn: " + mFqdn);
        return mFqdn;
    }

    @Override
    protected Method onGetMethodEnum() {
        SLogger.dbg("[FT##]", mSlotId, "onGetMethodEnum");
        return Method.GET;
    }

    @Override
    public FtHttpClient.State getState() {
        return FtHttpClient.State.DOWNLOAD;
    }

    @Override
    protected long onFillRequestBody(OutputStream os) {
        SLogger.dbg("[FT##]", mSlotId, "FtHttpOpsFileDownLoad: onFillRequestBody");
        // A GET writes nothing to the body stream.
        return -1;
    }

    @Override
    protected HashMap onGetParametersMap() {
        SLogger.dbg("[FT##]", mSlotId, "FtHttpOpsFileDownLoad: onGetParametersMap");
        // No query parameters are added to a download.
        return null;
    }

    @Override
    protected HashMap onGetHeadersMap() {
        HashMap<String, String> headers = new HashMap<String, String>();
        // The header value is built from stored authentication state for GET on mFqdn; when it is
        // empty, as on a first request, no Authorization header is sent.
        String authorization = getProperties().getAuthorization("GET", mFqdn);
        if (!isEmpty(authorization)) {
            headers.put("Authorization", authorization);
        } else {
            SLogger.dbg("[FT##]", mSlotId, "First HTTP Request: " + authorization,
                    LoggerTopic.MODULE);
        }
        if (getClient().getIsDownLoadResume()) {
            long downLoadSize = getClient().getFileInfo().getTransferred();
            // A resumed download asks for the rest of the file; with 1000 bytes transferred and a
            // 5000-byte file the header is "bytes=1000-4999", because the end index is inclusive.
            if (downLoadSize > 0) {
                headers.put("Range",
                        "bytes=" + downLoadSize + "-" + (getClient().getFtHttpFileInfo()
                                .getFileSize() - 1));
            } else {
                SLogger.dbg("[FT##]", mSlotId, "Not adding Header range as download size is 0",
                        LoggerTopic.MODULE);
            }
        }
        return headers;
    }

    @Override
    protected void onHttpFail(FtHttpClient.ReasonCode reasonCode) {
        SLogger.dbg("[FT##]", mSlotId, "onHttpFail", LoggerTopic.MODULE);
        getClient().getListener().onDownloadFail(reasonCode);
    }

    @Override
    protected void onResponseReceived(int respCode, Map map, InputStream inputStream) {
        SLogger.dbg("[FT##]", mSlotId, "onResponseReceived, respCode: " + respCode,
                LoggerTopic.MODULE);
        switch (respCode) {
            case 200:
                on200Ok(map, inputStream);
                break;
            case 206:
                on206PartialContent(map, inputStream);
                break;
            case 401:
                // When the 401 is handled, a fresh download op is queued with new credentials and
                // the current client's PDN request is released.
                if (on401Unauthorized(map, inputStream)) {
                    FtHttpOpsFileDownLoad ops = new FtHttpOpsFileDownLoad(mContext, mSlotId);
                    request(ops);
                    SLogger.dbg("[FT##]", mSlotId, "Calling Pdn release");
                    mHttpClient.releasePdnRequest();
                }
                break;
            case 403:
                // A 403 drops the stored authenticate data and forces auto-configuration.
                closeConnection();
                getProperties().setAuthenticate(null);
                performForcedAC();
                break;
            default:
                // All codes here fall through to closeConnection: 406 and 409 only close, 500
                // reports INTERNAL_ERROR through onDownloadFail, and 511 only logs.
                switch (respCode) {
                    case 406:
                    case 409:
                        break;
                    case 500:
                        onHttpFail(FtHttpClient.ReasonCode.INTERNAL_ERROR);
                        break;
                    case 511:
                        on511NetworkAuthenticationRequired(map, inputStream);
                        break;
                    default:
                        // Any other code marks the transfer FAILED with UNHANDLED_RESPONSE.
                        getClient().getListener().onStatusChanged(FtHttpClientStatus.FAILED,
                                FtHttpClient.ReasonCode.UNHANDLED_RESPONSE);
                }
                SLogger.dbg("[FT##]", mSlotId, "Closing Connection for the response code: " +
                        respCode, LoggerTopic.MODULE);
                closeConnection();
        }
    }

    private void on200Ok(Map map, InputStream inputStream) {
        SLogger.dbg("[FT##]", mSlotId, "on200Ok");

        SLogger.dbg("[FT##]", mSlotId, "printing keys/values:", LoggerTopic.MODULE);
        // Keys and values are paired by advancing both iterators together.
        Iterator keys = map.keySet().iterator();
        Iterator values = map.values().iterator();
        while (keys.hasNext()) {
            Object key = keys.next();
            Object value = values.next();
            SLogger.dbg("[FT##]", mSlotId, " " + key + ": " + value);
        }
        // A full 200 body starts at offset 0.
        getClient().getListener().onFileReceived(inputStream, 0);
    }

    private void on206PartialContent(Map map, InputStream inputStream) {
        SLogger.dbg("[FT##]", mSlotId, "on206PartialContent");

        // Get the Range Start Value from Response Header
        // ex) bytes 18-12345/12345
        String contentRange = HeaderUtil.toHeaderString(map, "Content-Range").trim();
        //+6 skipping to last character of "bytes" for range start value
        int startIndex = contentRange.indexOf("[bytes") + 6;
        // The text from startIndex up to the next "-" is trimmed and parsed as the byte offset
        // where the partial body starts.
        String contentRangeStartValue =
                contentRange.substring(startIndex, contentRange.indexOf("-", startIndex)).trim();
        getClient().getListener().onFileReceived(inputStream, Long.parseLong(
                contentRangeStartValue));
    }

    private void on511NetworkAuthenticationRequired(Map map, InputStream inputStream) {
        // Only logs; the caller's switch closes the connection afterwards.
        SLogger.dbg("[FT##]", mSlotId, "on511NetworkAuthenticationRequired");
    }

}
