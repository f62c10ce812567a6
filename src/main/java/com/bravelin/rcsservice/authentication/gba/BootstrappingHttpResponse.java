/*
 * Handles the HTTP response to a GBA bootstrapping request for one phone and reports the outcome
 * to the operation handler held by the ShannonGbaOperations instance. onResponse dispatches on the
 * status code: a 200 reads btid and lifetime from the XML body plus the Authentication-Info
 * header, a 401 reads the WWW-Authenticate challenge, and other codes are only logged. Transport
 * failures arrive separately through onFailed. onResponse closes the body stream and returns a
 * traceable ResultStatus, which is marked handled only when a 200 or 401 was fully processed.
 */
package com.bravelin.rcsservice.authentication.gba;

import com.bravelin.rcsservice.connection.http.ConnectionInfo;
import com.bravelin.rcsservice.connection.http.HeaderUtil;
import com.bravelin.rcsservice.connection.http.HttpClientBase;
import com.bravelin.rcsservice.connection.http.IHttpResponse;
import com.bravelin.rcsservice.connection.http.ResultStatus;
import com.bravelin.rcsservice.datamodels.http.authentication.Authenticate;
import com.bravelin.rcsservice.datamodels.http.authentication.AuthenticationInfo;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.XmlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

class BootstrappingHttpResponse implements IHttpResponse {

    final int phoneId;
    final ShannonGbaOperations operations;

    BootstrappingHttpResponse(ShannonGbaOperations operations, int phoneId) {
        this.phoneId = phoneId;
        this.operations = operations;
    }

    @Override
    public void onFailed(HttpClientBase.ReasonCode reason) {
        SLogger.dbg("[AUTH][GBA#]", phoneId, "requestBootstrapping, onFailed : "+reason);
        // Transport failures are reported with code 3, while body and header problems in handle200
        // use code 0.
        operations.mOperationHandler.onFailed(reason.toString(), 3);
    }

    @Override
    public ResultStatus onResponse(int statusCode, Map<String, List<String>> headers, InputStream is,
            ConnectionInfo connectionInfo) {
        ResultStatus resultStatus = new ResultStatus();
        resultStatus.setTraceable(true);
        switch(statusCode) {
            case HttpURLConnection.HTTP_OK:
                handle200(headers, is, resultStatus);
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                handle401(headers, resultStatus);
                break;
            default:
                SLogger.dbg("[AUTH][GBA#]", phoneId,
                        "Unhandled HTTP response at onResponse. Doing nothing.");
                break;
        }
        // This is the raw stream, because handle200 reassigns only its own parameter when it wraps
        // the stream in gzip; it is closed whatever the status code was.
        if (is != null) {
            try {
                is.close();
            } catch (IOException ioe) {
                SLogger.dbg("[AUTH][GBA#]", phoneId, ioe.getMessage());
            }
        }
        return resultStatus;
    }

    private void handle200(Map<String, List<String>> headers, InputStream is, ResultStatus resultStatus) {
        SLogger.dbg("[AUTH][GBA#]", phoneId, "requestBootstrapping, onResponse, OK");
        String authenticationInfoStr = HeaderUtil.toHeaderString(headers, "Authentication-Info");
        SLogger.dbg("[AUTH][GBA#]", phoneId,
                "requestBootstrapping, onResponse, Authentication-Info : "+authenticationInfoStr);

        try {

            String contentLength = HeaderUtil.toHeaderString(headers, "Content-Length");
            String contentEncoding = HeaderUtil.toHeaderString(headers, "Content-Encoding");

            // Content-Length only gates the parse and the body is not read to that length. A
            // missing, empty, zero or negative value is rejected before any parsing.
            if (contentLength == null || contentLength.isEmpty()) {
                throw new IllegalArgumentException("Content-Length is null or empty");
            }

            // A non-numeric value such as "abc", or one above the int range such as "3000000000",
            // makes parseInt throw. That error is rethrown as IllegalArgumentException so the
            // single catch below reports it.
            try {
                if (Integer.parseInt(contentLength) <= 0) {
                    throw new IllegalArgumentException("Content-Length is equal and less than 0");
                }
            } catch ( NumberFormatException nfe ) {
                throw new IllegalArgumentException("Content-Length is not in valid number format");
            }

            is = convertInputStreamIfRequired(is, contentEncoding);
            // A null result from the parser is taken to mean the body is not XML.
            Document document = XmlUtil.parse(phoneId, is);
            if (document == null) {
                throw new IllegalArgumentException("The content is not in xml format");
            }

            NodeList btidList = document.getElementsByTagName("btid");
            NodeList keyLifetimeList = document.getElementsByTagName("lifetime");

            // Both elements are required, and only the first match of each is used. The lifetime
            // text is passed on unparsed.
            if (btidList.getLength() > 0 && keyLifetimeList.getLength() > 0) {
                String btid = btidList.item(0).getTextContent();
                String keyLifetimeStr = keyLifetimeList.item(0).getTextContent();
                AuthenticationInfo authenticationInfo = AuthenticationInfo.valueOf(
                        HeaderUtil.toHeaderString(headers, "Authentication-Info"));
                operations.mOperationHandler.onBootstrappingAuthorized(
                        btid, keyLifetimeStr, authenticationInfo);
                // The status is marked handled only on this success path; every failure leaves it
                // unhandled.
                resultStatus.setHandled(true);
            } else {
                throw new IllegalArgumentException("BTID or lifetime is missing");
            }
        } catch (IllegalArgumentException | UnsupportedOperationException ex) {
            // Failures of both exception types are reported with code 0, carrying the exception
            // message as the reason.
            operations.mOperationHandler.onFailed(ex.getMessage(), 0);
        }
    }

    private void handle401(Map<String, List<String>> headers, ResultStatus resultStatus) {
        SLogger.dbg("[AUTH][GBA#]", phoneId, "requestBootstrapping, onResponse, Unauthorized");
        // The challenge header is passed to the handler as parsed, and the status is then marked
        // handled.
        Authenticate authenticate = Authenticate.valueOf(
                HeaderUtil.toHeaderString(headers, "WWW-Authenticate"));
        SLogger.dbg("[AUTH][GBA#]", phoneId,
                "requestBootstrapping, onResponse, authenticate : "+authenticate);
        operations.mOperationHandler.onBootstrappingUnauthorized(authenticate);
        resultStatus.setHandled(true);
    }

    /**
     * Return InputStream according to its encoding mode.
     *
     * @param is the raw InputStream.
     * @param encoding the Content-Encoding header value, may be null.
     * @return InputStream decoded with gzip if required, otherwise the raw InputStream.
     */
    private InputStream convertInputStreamIfRequired(InputStream is, String encoding)
            throws IllegalArgumentException, UnsupportedOperationException {

        // A null stream is rejected outright. With no Content-Encoding the stream is returned
        // unchanged.
        if (is != null) {
            if ( encoding != null ) {
                // A substring match is used, so "gzip" and "x-gzip" are both decoded, while
                // "deflate" is rejected as unsupported.
                if (encoding.contains("gzip")) {
                    // The GZIPInputStream constructor reads the gzip header immediately, so a body
                    // that is not gzip fails here with an IOException.
                    try {
                        is = new GZIPInputStream(is);
                    } catch (IOException ioe) {
                        throw new IllegalArgumentException("Not encoded in gzip");
                    }
                } else {
                    throw new UnsupportedOperationException(
                            "InputStream's encoding is not supported: " + encoding);
                }
            }
        } else {
            throw new IllegalArgumentException("InputStream is null");
        }
        return is;
    }
}
