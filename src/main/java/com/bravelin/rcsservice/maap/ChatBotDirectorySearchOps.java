/*
 * Runs a chatbot directory search over HTTP for one SIM slot and reports the outcome to an
 * IChatBotSearchListener. The constructor stores the query, paging values and retry count;
 * setListener must then build the two retry handlers, and request() passes control to the base
 * class's onRequest(). computeFqdn() takes the directory URL from the profile's chatbot rule, or a
 * built-in default, splits off the protocol and appends the search query string to the host and
 * path. Responses are sorted by ChatBotSearchErrorCategory into success, retry-with-header,
 * retry-without-header and network-authentication paths, with the success and authentication
 * handlers inherited from DirectorySearchOpsBase.
 */
package com.bravelin.rcsservice.maap;

import android.content.Context;
import android.net.Uri;

import com.bravelin.rcsservice.configuration.Operators;
import com.bravelin.rcsservice.interfaces.compatibility.chatbot.IChatbotRule;
import com.bravelin.rcsservice.interfaces.maap.IChatBotSearchListener;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class ChatBotDirectorySearchOps extends DirectorySearchOpsBase {
    /**
     * Set by setListener and null until then; while null, onHttpFail skips the callback.
     */
    IChatBotSearchListener mListener;
    /**
     * The paging and query values go out as start, num and q; a zero start or num, or a null
     * query, leaves that parameter out of the URL.
     */
    final int mStart;
    final int mNum;
    final String mQueryString;
    /**
     * Both handlers are built by setListener and are called without a null check in
     * onResponseReceived, so setListener must run before a retry-category response arrives.
     */
    private ChatBotSearchErrorHandling mChatBotSearchErrorHandlingWithRetryHeader;
    private ChatBotSearchErrorHandling mChatBotSearchErrorHandlingWithoutRetryHeader;

    /**
     * The retry counter is stored in the base field mRetryCounter, and setListener later passes it
     * to the handler for responses without Retry-After.
     */
    public ChatBotDirectorySearchOps(Context context, int slotId, int start, int num, String queryString,
                                     int chatBotDirectorySearchRetryCounter) {
        super(context, slotId);
        SLogger.dbg("[MAAP]", mSlotId, " Constructor start: " + start + " Num: " + num + " Query: " + queryString,
                LoggerTopic.MODULE);
        mStart = start;
        mNum = num;
        mQueryString = queryString;
        mRetryCounter = chatBotDirectorySearchRetryCounter;
    }

    @Override
    public void request() {
        SLogger.dbg("[MAAP]", mSlotId, "request triggered");
        onRequest();
    }

    @Override
    DirectorySearchOpsBase.ResponseListener createResponseListener() {
        return new ChatBotDirectorySearchOpsResponseListener(this);
    }

    public void setListener(IChatBotSearchListener listener) {
        mListener = listener;
        // The Retry-After handler gets the base class's mDefaultRetryCounter, while the handler
        // without the header gets the counter given to the constructor; both are rebuilt on each
        // call, so they always hold the latest listener.
        setErrorHandlingWithRetryHeader(new ChatBotSearchErrorHandling(mListener, mDefaultRetryCounter));
        setErrorHandlingWithoutRetryHeader(new ChatBotSearchErrorHandling(mListener, mRetryCounter));
    }

    public void setErrorHandlingWithRetryHeader(
            ChatBotSearchErrorHandling handleError) {
        mChatBotSearchErrorHandlingWithRetryHeader = handleError;
    }

    public void setErrorHandlingWithoutRetryHeader(
            ChatBotSearchErrorHandling handleError) {
        mChatBotSearchErrorHandlingWithoutRetryHeader = handleError;
    }

    @Override
    public void closeConnection() {
        SLogger.dbg("[MAAP]", mSlotId, "closeConnection in ChatBotInfoOps", LoggerTopic.MODULE);
        mHttpClient.closeConnection();
    }

    @Override
    void computeFqdn() {
        try {
            // Throws RcsProfileIllegalStateException if the profile is not ready; the catch at the
            // end then leaves mFqdn and mProtocol unchanged and appends no query parameters.
            IChatbotRule chatbotRule = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile()
                    .getChatbotServiceRule();
            URL compositeURI = null;
            try {
                mFqdn = chatbotRule.getChatbotDirectoryFqdn();
                // A null or malformed rule value makes new URL throw MalformedURLException, which
                // leaves compositeURI null so that the default below is used.
                compositeURI = new URL(mFqdn);
                SLogger.dbg("[MAAP]", mSlotId, "uri from chatbot rule" + compositeURI, LoggerTopic.MODULE);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            if (compositeURI == null) {
                try {
                    mFqdn = "http://botplatform.maaprcs.com/directory";
                    compositeURI = new URL(mFqdn);
                    SLogger.dbg("[MAAP]", mSlotId, "URI constructing as per RFC : " + compositeURI, LoggerTopic.MODULE);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }

            if (compositeURI != null) {
                mProtocol = compositeURI.getProtocol();
                mFqdn = compositeURI.toString().split("://")[1];
            }
            //called after the FQDN is computed so that query params are appended to mFqdn
            addQueryParameters();
            SLogger.dbg("[MAAP]", mSlotId, "Protocol " + mProtocol + " FQDN " + mFqdn, LoggerTopic.MODULE);
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg("[MAAP]", mSlotId, "RcsProfile is not ready", LoggerTopic.ABNORMAL_EVENT);
        }
    }

    /**
     * Appends to mFqdn rather than replacing it, so it must run only once for each computed FQDN;
     * a second call would add a second block beginning with '?'.
     */
    private void addQueryParameters() {
        try {
            if (mFqdn != null) {
                IChatbotRule chatbotRule = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile()
                        .getChatbotServiceRule();
                // Each optional parameter ends with '&', but client_version does not, so every
                // later parameter starts with '&'. Example: query "pizza bar", start 0, num 10
                // gives
                // ?q=pizza%20bar&num=10&hl=...&chatbot_version=...&client_vendor=...&client_version=...&api_version=...
                String tempParams = "?";
                String myContactUri = chatbotRule.getMyContactUri();
                if (mQueryString != null) {
                    // Uri.encode escapes characters such as spaces and '&', so they stay inside
                    // the q value.
                    tempParams = tempParams.concat("q=")
                            .concat(Uri.encode(mQueryString))
                            .concat("&");
                }
                if (mStart != 0) {
                    tempParams = tempParams.concat("start")
                            .concat("=")
                            .concat(String.valueOf(mStart))
                            .concat("&");
                }
                if (mNum != 0) {
                    tempParams = tempParams.concat("num")
                            .concat("=")
                            .concat(String.valueOf(mNum))
                            .concat("&");
                }

                // The properties are created here when no object has been set yet, because every
                // parameter below reads from them.
                if (mProperties == null) {
                    mProperties = new MaapHttpProperties(mSlotId);
                }
                tempParams = tempParams.concat("hl")
                        .concat("=")
                        .concat(String.valueOf(mProperties.getHl()))
                        .concat("&");

                if (mProperties.getHo() != null) {
                    tempParams = tempParams.concat("ho")
                            .concat("=")
                            .concat(String.valueOf(mProperties.getHo()))
                            .concat("&");
                }

                tempParams = tempParams.concat("chatbot_version")
                        .concat("=")
                        .concat(String.valueOf(mProperties.getChatbotVersion()))
                        .concat("&");

                tempParams = tempParams.concat("client_vendor")
                        .concat("=")
                        .concat(String.valueOf(mProperties.getClientVendor()))
                        .concat("&");

                tempParams = tempParams.concat("client_version")
                        .concat("=")
                        .concat(String.valueOf(mProperties.getClientVersion()));

                // subd is added only when this slot matches one particular operator.
                if (Operators.isMatched(mContext, mSlotId, Operators.ATT)) {
                    tempParams = tempParams.concat("&")
                            .concat("subd")
                            .concat("=")
                            .concat(String.valueOf(mProperties.getSubd()));
                }

                tempParams = tempParams.concat("&")
                        .concat("api_version")
                        .concat("=")
                        .concat(String.valueOf(mProperties.getApiVersion()));

                // The user's own contact URI is sent as i, without encoding, and only when the
                // rule's identity-in-enriched-search flag equals 1.
                if (myContactUri != null
                        && chatbotRule.getIdentityInEnrichedSearch() == 1) {
                    tempParams = tempParams.concat("&")
                            .concat("i")
                            .concat("=")
                            .concat(myContactUri);
                }
                mFqdn = mFqdn.concat(tempParams);
                SLogger.dbg("[MAAP]", mSlotId, " Fqdn after appending query params" + mFqdn, LoggerTopic.MODULE);
            }
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg("[MAAP]", mSlotId, "RcsProfile is not ready", LoggerTopic.ABNORMAL_EVENT);
        }
    }

    @Override
    protected void onHttpFail(HttpReasonCode code) {
        // The base class's failure handling runs first, and the listener is told only if one has
        // been set.
        super.onHttpFail(code);
        if (mListener != null) {
            mListener.onHttpFailed(code.getInt());
        }
    }

    @Override
    protected void onResponseReceived(int respCode, Map respHeaders, InputStream body) {
        SLogger.dbg("[MAAP]", mSlotId, "onResponseReceived, respCode: " + respCode, LoggerTopic.MODULE);
        // Any category not listed in the switch below is only logged.
        ChatBotSearchErrorCategory errorCategory = ChatBotSearchErrorCategory.getErrorCategory(respCode);
        SLogger.dbg("[MAAP]", mSlotId, "onResponseReceived, category: " + errorCategory, LoggerTopic.MODULE);
        switch (errorCategory) {
            case SUCCESS_200:
                on200Ok(respHeaders, body);
                break;
            case SUCCESS_206:
                on206PartialContent(respHeaders, body);
                break;
            case WITH_RETRY_AFTER_HEADER:
                mChatBotSearchErrorHandlingWithRetryHeader.handleRespWithRetryAfterHeader(respHeaders);
                break;
            case WITHOUT_RETRY_AFTER_HEADER:
                // RETRY_TIMEOUT is 30000, the same value as ChatBotInfoOps.mRetryTimeout.
                mChatBotSearchErrorHandlingWithoutRetryHeader.handleRespWithoutRetryAfterHeader(RETRY_TIMEOUT);
                break;
            case NETWORK_AUTH:
                // After the base class handles the network-authentication response, request()
                // sends the same search again straight away.
                onNetworkAuthenticationRequired(respHeaders);
                request();
                break;
            default:
                //default and unhandled status codes
                SLogger.dbg("[MAAP]", mSlotId, "Unhandled Response: " + respCode);
        }
    }
}
