/*
 * Provides the shared GBA flow that concrete variants extend. It holds the callback handler set by
 * init and answers context checks from GbaSessionDataCache before falling back to an overridable
 * hook. It also runs the bootstrapping HTTP GET, aimed at the "uri" challenge value of the
 * received Authorization and carrying user agent, Authorization and extension headers from the
 * profile's general rule. A 200 response is optionally gunzipped, parsed as XML for btid and
 * lifetime and reported together with the Authentication-Info header, while a 401 hands back the
 * WWW-Authenticate challenge. The two authentication steps are delegated unchanged to the abstract
 * internal methods.
 */
package com.bravelin.rcsservice.authentication.gba;

import android.os.Handler;

import com.bravelin.rcsservice.connection.http.ConnectionInfo;
import com.bravelin.rcsservice.connection.http.ContentInfo;
import com.bravelin.rcsservice.connection.http.HeaderUtil;
import com.bravelin.rcsservice.connection.http.HttpClientBase.ReasonCode;
import com.bravelin.rcsservice.connection.http.IHttpRequest;
import com.bravelin.rcsservice.connection.http.IHttpResponse;
import com.bravelin.rcsservice.connection.http.Method;
import com.bravelin.rcsservice.connection.http.ResultStatus;
import com.bravelin.rcsservice.connection.http.ShannonHttpClient;
import com.bravelin.rcsservice.datamodels.gba.GbaBootstrappingParameters;
import com.bravelin.rcsservice.datamodels.gba.GbaSessionData;
import com.bravelin.rcsservice.datamodels.gba.IGbaOperationsHandler;
import com.bravelin.rcsservice.datamodels.http.authentication.Authenticate;
import com.bravelin.rcsservice.datamodels.http.authentication.AuthenticationInfo;
import com.bravelin.rcsservice.datamodels.http.authentication.Authorization;
import com.bravelin.rcsservice.deviceprovisioning.DeviceProvisioningService;
import com.bravelin.rcsservice.interfaces.authentication.gba.GbaOperations;
import com.bravelin.rcsservice.interfaces.compatibility.general.IGeneralRule;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.util.StringUtil;
import com.bravelin.rcsservice.util.XmlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public abstract class ShannonGbaOperations implements GbaOperations {
    /**
     * Set by init and used for every callback, including those from the HTTP response object, so
     * init must run before any other operation.
     */
    protected IGbaOperationsHandler mOperationHandler;

    /**
     * Creates a fresh instance by reflection on each call, so klass needs an accessible
     * no-argument constructor. Instantiation failures surface as an IllegalArgumentException
     * without a message, and a class that is not a ShannonGbaOperations fails the cast with
     * ClassCastException.
     */
    public static ShannonGbaOperations get(Class klass) {
        try {
            return (ShannonGbaOperations) klass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void init(final IGbaOperationsHandler operationsHandler) {
        mOperationHandler = operationsHandler;
    }

    @Override
    public void checkGbaContext(final int phoneId, GbaSessionData gbaContext) {
        SLogger.dbg("[AUTH][GBA#]", phoneId, "checkGbaContext");
        // A cache hit answers with the cached object instead of the one passed in; only a miss
        // reaches the subclass hook.
        final GbaSessionData data = GbaSessionDataCache.get().checkCachedGbaContext(
                gbaContext.getNafId());

        if (data == null) {
            SLogger.dbg("[AUTH][GBA#]", phoneId, "Cached GbaContext is not exist for " + StringUtil.toHexString(
                    gbaContext.getNafId()));
            checkGbaContextBaseMechanism(phoneId, gbaContext);
        } else {
            mOperationHandler.callbackCheckGbaContext(data);
        }
    }

    /**
     * Default hook: no other store is consulted and the unchanged context is returned through the
     * callback. ShannonGbaMeOperations overrides it with a persisted lookup.
     */
    protected void checkGbaContextBaseMechanism(final int phoneId,
            final GbaSessionData gbaContext) {
        mOperationHandler.callbackCheckGbaContext(gbaContext);
    }

    @Override
    public void requestBootstrapping(final int phoneId, final Authorization authorization) {
        ShannonHttpClient httpClient;
        SLogger.dbg("[AUTH][GBA#]", phoneId, "requestBootstrapping, " + "Bootstrapping start");
        SLogger.dbg("[AUTH][GBA#]", phoneId,
                "requestBootstrapping, " + "Received: " + authorization.toString());
        // Setup failures map to code 2 for an unready profile, 0 for a malformed URL and 3 for
        // other I/O errors. MalformedURLException has to be caught before IOException because it
        // is a subclass of it.
        try {
            httpClient = createHttpClientForBootstrappingRequest(phoneId, authorization);
            httpClient.start();
        } catch (RcsProfileIllegalStateException e) {
            mOperationHandler.onFailed("RcsProfile is not ready", 2);
        } catch (MalformedURLException e) {
            SLogger.dbg("[AUTH][GBA#]", phoneId, "Invalid URL");
            mOperationHandler.onFailed(e.toString(), 0);
        } catch (IOException e) {
            SLogger.dbg("[AUTH][GBA#]", phoneId, "IOException", e);
            mOperationHandler.onFailed(e.toString(), 3);
        }
    }

    @Override
    public void authenticateBootstrapping(final int phoneId,
            final GbaBootstrappingParameters gbaParams) {
        authenticateBootstrappingInternal(phoneId, gbaParams);
    }

    @Override
    public void authenticateNafDerivationKey(final int phoneId, final GbaSessionData gbaContext) {
        authenticateNafDerivationKeyInternal(phoneId, gbaContext);
    }

    abstract void authenticateBootstrappingInternal(final int phoneId,
            final GbaBootstrappingParameters gbaParams);

    abstract void authenticateNafDerivationKeyInternal(final int phoneId,
            final GbaSessionData gbaContext);

    /**
     * Reads the general rule from the current RCS profile and uses it both for the request headers
     * and for the client's certificate and host name settings. getProfile is where
     * RcsProfileIllegalStateException can arise.
     */
    ShannonHttpClient createHttpClientForBootstrappingRequest(final int phoneId,
            final Authorization authorization)
            throws RcsProfileIllegalStateException, IOException {
        IGeneralRule rule = IRcsProfileManager.getInstance(
                        DeviceProvisioningService.getContext(), phoneId)
                .getProfile()
                .getGeneralRule();
        IHttpRequest request = createHttpRequest(authorization, rule);
        IHttpResponse response = createHttpResponse(phoneId);
        ShannonHttpClient httpClient = createShannonHttpClient(phoneId,
                DeviceProvisioningService.getHandler(), request, response);
        httpClient.setAllHttpCertificateAllowed(rule.isAllHttpCertificatesAllowed());
        httpClient.setAllHostNamesAllowed(rule.isAllHostNamesAllowed());
        return httpClient;
    }

    /**
     * Package-private factory, so a subclass in this package can replace how the client is
     * constructed.
     */
    ShannonHttpClient createShannonHttpClient(final int phoneId, final Handler handler,
            final IHttpRequest request, final IHttpResponse response) throws IOException {
        return new ShannonHttpClient(phoneId, handler, request, response);
    }

    protected IHttpRequest createHttpRequest(final Authorization authorization,
            final IGeneralRule rule) {
        return new IHttpRequest() {

            @Override
            public URL getUrl() throws MalformedURLException {
                URL url = null;
                try {
                    // The target comes from the "uri" challenge parameter. A URISyntaxException is
                    // rethrown as MalformedURLException to fit the declared signature.
                    url = new URI(authorization.getChallengeValue("uri")).toURL();
                } catch (URISyntaxException e) {
                    throw new MalformedURLException(e.getMessage());
                }
                return url;
            }

            @Override
            public Method getMethod() {
                return Method.GET;
            }

            // A new map is built on each call. putAll runs last, so an extension header with
            // exactly the same key replaces the User-Agent or Authorization value, while a key
            // differing only in case stays a separate entry.
            @Override
            public Map getHeaders() {
                Map<String, String> headerMap = new HashMap<>();
                headerMap.put("User-Agent",
                        rule.getUserAgentBootstrappingFunction().toString());
                headerMap.put("Authorization",
                        authorization.getPropertyValue());
                headerMap.putAll(rule.getBootstrappingFunctionExtHeaders());
                return headerMap;
            }

            @Override
            public ContentInfo getContentInfo() {
                // No request body information is supplied for this GET.
                return null;
            }
        };
    }

    protected IHttpResponse createHttpResponse(final int phoneId) {
        return new IHttpResponse() {

            @Override
            public void onFailed(final ReasonCode reasonCode) {
                SLogger.dbg("[AUTH][GBA#]", phoneId,
                        "requestBootstrapping, " + "onFailed : " + reasonCode);
                // Transport-level failures are reported with the reason code's text and code 3.
                mOperationHandler.onFailed(reasonCode.toString(), 3);
            }

            @Override
            public ResultStatus onResponse(final int statusCode, final Map headerFields,
                    final InputStream in, ConnectionInfo connectionInfo) {
                ResultStatus resultStatus = new ResultStatus();
                // Every response is marked traceable. Handled is set only by a successful
                // handle200 or by handle401; any other status is only logged.
                resultStatus.setTraceable(true);
                switch (statusCode) {
                    case HttpURLConnection.HTTP_OK:
                        handle200(headerFields, in, resultStatus);
                        break;
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        handle401(headerFields, resultStatus);
                        break;
                    default:
                        SLogger.dbg("[AUTH][GBA#]", phoneId,
                                "Unhandled HTTP response at onResponse. Doing nothing.");
                        break;
                }
                // The body stream is closed here after either handler returns, including when
                // handle200 wrapped it in a GZIPInputStream. A failed close is only logged.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        SLogger.dbg("[AUTH][GBA#]", phoneId, e.getMessage());
                    }
                }
                return resultStatus;
            }

            // Each validation step throws IllegalArgumentException or
            // UnsupportedOperationException, and the catch below turns either into onFailed with
            // code 0 without marking the status handled.
            private void handle200(final Map headerFields, final InputStream in,
                    final ResultStatus resultStatus) {
                SLogger.dbg("[AUTH][GBA#]", phoneId, "requestBootstrapping, " + "onResponse, OK");
                final String authenticationInfo = HeaderUtil.toHeaderString(headerFields,
                        "Authentication-Info");
                SLogger.dbg("[AUTH][GBA#]", phoneId, "requestBootstrapping, onResponse, "
                        + "Authentication-Info : " + authenticationInfo);

                try {
                    String contentLength = HeaderUtil.toHeaderString(headerFields,
                            "Content-Length");
                    String contentEncoding = HeaderUtil.toHeaderString(headerFields,
                            "Content-Encoding");

                    // Content-Length must be present and a positive integer. "0" or "-5" fail the
                    // range check, and "12a" fails parsing and is rethrown with its own message.
                    // The parsed value is not used beyond this check.
                    if (contentLength == null || contentLength.isEmpty()) {
                        throw new IllegalArgumentException("Content-Length is null or empty");
                    }

                    try {
                        int length = Integer.parseInt(contentLength);
                        if (length <= 0) {
                            throw new IllegalArgumentException(
                                    "Content-Length is equal and less than 0");
                        }
                    } catch (NumberFormatException e) {
                        throw new IllegalArgumentException(
                                "Content-Length is not in valid number format");
                    }

                    // The XML is parsed only after the stream has been decoded according to
                    // Content-Encoding; a null result from parsing is treated as non-XML content.
                    InputStream convertedInputStream = convertInputStreamIfRequired(in,
                            contentEncoding);
                    Document xmlDocument = XmlUtil.parse(phoneId, convertedInputStream);

                    if (xmlDocument == null) {
                        throw new IllegalArgumentException("The content is not in xml format");
                    }

                    // Both elements must occur at least once, and only the text of the first of
                    // each is used.
                    NodeList btidList = xmlDocument.getElementsByTagName("btid");
                    NodeList keyLifetimeList = xmlDocument.getElementsByTagName("lifetime");
                    if (btidList.getLength() <= 0 || keyLifetimeList.getLength() <= 0) {
                        throw new IllegalArgumentException("BTID or lifetime is missing");
                    }

                    String btid = btidList.item(0).getTextContent();
                    String keyLifetime = keyLifetimeList.item(0).getTextContent();
                    // Authentication-Info is read again from the headers and parsed into
                    // AuthenticationInfo, then reported together with the BTID and lifetime.
                    AuthenticationInfo authInfo = AuthenticationInfo.valueOf(HeaderUtil.toHeaderString(headerFields, "Authentication-Info"));
                    mOperationHandler.onBootstrappingAuthorized(btid, keyLifetime, authInfo);
                    resultStatus.setHandled(true);
                } catch (IllegalArgumentException | UnsupportedOperationException e) {
                    mOperationHandler.onFailed(e.getMessage(), 0);
                }
            }

            // A 401 carries a fresh challenge: the WWW-Authenticate header is parsed and returned
            // to the handler, and the response is marked handled.
            private void handle401(final Map headerFields, final ResultStatus resultStatus) {
                SLogger.dbg("[AUTH][GBA#]", phoneId, "requestBootstrapping, onResponse, Unauthorized");
                final Authenticate authenticate = Authenticate.valueOf(
                        HeaderUtil.toHeaderString(headerFields, "WWW-Authenticate"));
                SLogger.dbg("[AUTH][GBA#]", phoneId,
                        "requestBootstrapping, onResponse, authenticate : "
                                + authenticate);
                mOperationHandler.onBootstrappingUnauthorized(authenticate);
                resultStatus.setHandled(true);
            }

            // Chooses how to read the body. No Content-Encoding uses the stream as is, and any
            // encoding containing "gzip" (so "x-gzip" too) is unzipped. Any other value, such as
            // "deflate", is rejected, and a null stream is rejected whatever the encoding.
            private InputStream convertInputStreamIfRequired(final InputStream in,
                    final String contentEncoding)
                    throws IllegalArgumentException, UnsupportedOperationException {
                InputStream convertedStream = null;
                if (in != null) {
                    if (contentEncoding == null) {
                        convertedStream = in;
                    } else if (contentEncoding.contains("gzip")) {
                        try {
                            // GZIPInputStream reads the gzip header in its constructor, so a body
                            // that is not gzip fails here with an IOException, which is rethrown
                            // as IllegalArgumentException.
                            convertedStream = new GZIPInputStream(in);
                        } catch (IOException e) {
                            throw new IllegalArgumentException("Not encoded in gzip");
                        }
                    } else {
                        throw new UnsupportedOperationException(
                                "InputStream's encoding is not supported: " + contentEncoding);
                    }
                } else {
                    throw new IllegalArgumentException("InputStream is null");
                }
                return convertedStream;
            }
        };
    }
}
