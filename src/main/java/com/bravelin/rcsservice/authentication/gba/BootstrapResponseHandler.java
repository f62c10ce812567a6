/*
 * Turns the HTTP reply to a GBA bootstrapping request into calls on the handler held by the
 * ShannonGbaOperations it was built with. onResponse sends a 200 to handle200, which checks
 * Content-Length, unwraps gzip if needed, parses the XML body for btid and lifetime and reports
 * them with the parsed Authentication-Info. A 401 goes to handle401, which passes on the parsed
 * WWW-Authenticate challenge, while transport failures arrive through onFailed instead. The result
 * is marked handled only when a 200 or 401 was reported without error, and onResponse closes any
 * non-null body stream.
 */
package com.bravelin.rcsservice.authentication.gba;

import com.bravelin.rcsservice.connection.http.ConnectionInfo;
import com.bravelin.rcsservice.connection.http.HeaderUtil;
import com.bravelin.rcsservice.connection.http.HttpClientBase.ReasonCode;
import com.bravelin.rcsservice.connection.http.IHttpResponse;
import com.bravelin.rcsservice.connection.http.ResultStatus;
import com.bravelin.rcsservice.datamodels.http.authentication.Authenticate;
import com.bravelin.rcsservice.datamodels.http.authentication.AuthenticationInfo;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.XmlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import com.bravelin.rcsservice.connection.http.HttpClientBase;

class BootstrapResponseHandler implements IHttpResponse {

    private static final String GBA_TAG = "[AUTH][GBA#]";
    private static final String AUTHENTICATION_INFO = "Authentication-Info";
    private static final String CONTENT_LENGTH = "Content-Length";
    private static final String CONTENT_ENCODING = "Content-Encoding";
    private static final String WWW_AUTHENTICATE = "WWW-Authenticate";

    /**
     * Used only to tag log lines with the SIM slot this bootstrapping belongs to.
     */
    final int phoneId;
    /**
     * Its mOperationHandler receives every outcome, read at each call rather than cached here.
     */
    final ShannonGbaOperations operations;

    BootstrapResponseHandler(ShannonGbaOperations operations, final int phoneId) {
        this.phoneId = phoneId;
        this.operations = operations;
    }

    @Override
    public void onFailed(HttpClientBase.ReasonCode reasonCode) {
        SLogger.dbg(GBA_TAG, phoneId, "requestBootstrapping, onFailed : " + reasonCode);
        // Transport failures are forwarded with the reason code's string form and code 3, unlike
        // the code 0 used for rejected 200 responses.
        operations.mOperationHandler.onFailed(reasonCode.toString(), 3);
    }

    @Override
    public ResultStatus onResponse(int statusCode, Map headers, InputStream body, ConnectionInfo connectionInfo) {
        final ResultStatus resultStatus = new ResultStatus();
        resultStatus.setTraceable(true);

        // Only 200 and 401 are acted on; any other status is only logged, nothing is reported and
        // the result is not marked handled.
        switch (statusCode) {
            case HttpURLConnection.HTTP_OK:
                handle200(headers, body, resultStatus);
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                handle401(headers, resultStatus);
                break;
            default:
                // Nothing to do
                SLogger.dbg(GBA_TAG, phoneId, "Unhandled HTTP response at onResponse. Doing nothing.");
                break;
        }
        // Closing here covers every branch, including unhandled statuses and failed parses; a gzip
        // wrapper made in handle200 is not closed itself but wraps this same stream.
        if (body != null) {
            try {
                body.close();
            } catch (IOException e) {
                SLogger.dbg(GBA_TAG, phoneId, e.getMessage());
            }
        }
        return resultStatus;
    }

    private void handle200(Map headers, InputStream body, final ResultStatus resultStatus) {
        // Each validation failure below becomes an IllegalArgumentException or
        // UnsupportedOperationException and is reported through onFailed with code 0, so
        // onBootstrappingAuthorized is called only for a fully parsed body.
        SLogger.dbg(GBA_TAG, phoneId, "requestBootstrapping, onResponse, OK");
        String authenticationInfoHeaderVal = HeaderUtil.toHeaderString(headers, AUTHENTICATION_INFO);
        SLogger.dbg(GBA_TAG, phoneId, "requestBootstrapping, onResponse, " + AUTHENTICATION_INFO + " : " + authenticationInfoHeaderVal);
        try {
            java.lang.String contentLength = HeaderUtil.toHeaderString(headers, CONTENT_LENGTH);
            java.lang.String contentEncoding = HeaderUtil.toHeaderString(headers, CONTENT_ENCODING);

            // Content-Length must be present and parse as a positive int: "0", "-5" and "abc" are
            // all rejected. The number is only checked, not used to limit reading here.
            if (contentLength == null || contentLength.isEmpty()) {
                throw new IllegalArgumentException("Content-Length is null or empty");
            }
            try {
                if(Integer.parseInt(contentLength) <= 0){
                    throw new IllegalArgumentException("Content-Length is equal and less than 0");
                }
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Content-Length is not in valid number format");
            }
            // A missing Content-Encoding leaves the body as is, a gzip one wraps it, and any other
            // encoding throws UnsupportedOperationException.
            InputStream decoderIn = convertInputStreamIfRequired(body, contentEncoding);
            Document document = XmlUtil.parse(phoneId, decoderIn);
            if (document == null) {
                throw new IllegalArgumentException("The content is not in xml format");
            }

            // Only the first btid and lifetime elements anywhere in the document are used; further
            // ones are ignored.
            NodeList btidNodeList = document.getElementsByTagName("btid");
            NodeList lifetimeNodeList = document.getElementsByTagName("lifetime");
            if (btidNodeList.getLength() <= 0 || lifetimeNodeList.getLength() <= 0) {
                throw new IllegalArgumentException("BTID or lifetime is missing");
            }
            String btid = btidNodeList.item(0).getTextContent();
            String lifetime = lifetimeNodeList.item(0).getTextContent();

            final AuthenticationInfo authenticationInfo = AuthenticationInfo.valueOf(HeaderUtil.toHeaderString(headers, AUTHENTICATION_INFO));

            operations.mOperationHandler.onBootstrappingAuthorized(btid, lifetime, authenticationInfo);
            // Reached only after the handler has been given the result, so any failure above
            // leaves the status unhandled.
            resultStatus.setHandled(true);
        } catch (IllegalArgumentException | UnsupportedOperationException e) {
            operations.mOperationHandler.onFailed(e.getMessage(), 0);
        }
    }

    private void handle401(Map headers, final ResultStatus resultStatus) {
        SLogger.dbg(GBA_TAG, phoneId, "requestBootstrapping, onResponse, Unauthorized");
        // No further checks on a 401: the challenge is parsed and passed on as is, and the status
        // is marked handled once the handler returns.
        final Authenticate authenticate = Authenticate.valueOf(HeaderUtil.toHeaderString(headers, WWW_AUTHENTICATE));
        SLogger.dbg(GBA_TAG, phoneId, "requestBootstrapping, onResponse, authenticate : " + authenticate);

        operations.mOperationHandler.onBootstrappingUnauthorized(authenticate);
        resultStatus.setHandled(true);
    }

    /**
     * A value such as "x-gzip" also passes the contains check. GZIPInputStream reads the gzip
     * header in its constructor, so a body that is not gzip fails here as IllegalArgumentException
     * rather than later during XML parsing.
     */
    private InputStream convertInputStreamIfRequired(InputStream bodyIn, java.lang.String contentEncoding) throws IllegalArgumentException, UnsupportedOperationException {
        if (bodyIn == null) {
            throw new IllegalArgumentException("InputStream is null");
        }
        if(contentEncoding == null){
            return bodyIn;
        }
        if (!contentEncoding.contains("gzip")) {
            throw new UnsupportedOperationException("InputStream's encoding is not supported: " + contentEncoding);
        } else {
            try {
                return new GZIPInputStream(bodyIn);
            } catch (IOException e) {
                throw new IllegalArgumentException("Not encoded in gzip");
            }
        }
    }
}
