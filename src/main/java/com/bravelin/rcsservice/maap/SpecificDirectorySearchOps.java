/*
 * Runs a directory search for specific chatbots on one SIM slot. computeFqdn reads the list
 * address from the profile's chatbot rule and splits it into a protocol and a host-plus-path for
 * the inherited request logic. onResponseReceived sorts each reply by its code category into
 * success, retry or re-authentication paths. setListener, or both setters, must run before a
 * retry-category reply arrives, because only they create the two error handlers that those paths
 * call.
 */
package com.bravelin.rcsservice.maap;

import android.content.Context;

import com.bravelin.rcsservice.interfaces.compatibility.chatbot.IChatbotRule;
import com.bravelin.rcsservice.interfaces.maap.ISpecificChatBotSearchListener;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Timer;

/**
 * Helper class for Specific Chat Bot Search Directory.
 */
public class SpecificDirectorySearchOps extends DirectorySearchOpsBase {

    ISpecificChatBotSearchListener mListener;
    private SpecificChatBotSearchErrorHandling mErrorHandlingWithRetryHeader;
    private SpecificChatBotSearchErrorHandling mErrorHandlingWithoutRetryHeader;
    private Timer mTimer;
    private final int mValidityExpiryRetryCounter;

    public SpecificDirectorySearchOps(Context context, int slotId, int retryCounter,
            int validityExpiryRetryCounter) {
        super(context, slotId);
        SLogger.dbg("[MAAP]", mSlotId, "Constructor start");
        // Overwrites the inherited retry count; setListener later gives it to the handler used
        // when a reply has no Retry-After header.
        mRetryCounter = retryCounter;
        mValidityExpiryRetryCounter = validityExpiryRetryCounter;
    }

    public void setListener(ISpecificChatBotSearchListener listener) {
        mListener = listener;
        // Replies that carry Retry-After use the inherited mDefaultRetryCounter, while replies
        // without it use mRetryCounter from the constructor. Both handlers report to the same
        // listener, so a second call replaces both.
        setErrorHandlingWithRetryHeader(
                new SpecificChatBotSearchErrorHandling(mSlotId, mListener, mDefaultRetryCounter));
        setErrorHandlingWithoutRetryHeader(
                new SpecificChatBotSearchErrorHandling(mSlotId, mListener, mRetryCounter));
    }

    public void setErrorHandlingWithRetryHeader(SpecificChatBotSearchErrorHandling errorHandlingWithRetryHeader) {
        mErrorHandlingWithRetryHeader = errorHandlingWithRetryHeader;
    }

    public void setErrorHandlingWithoutRetryHeader(SpecificChatBotSearchErrorHandling errorHandlingWithoutRetryHeader) {
        mErrorHandlingWithoutRetryHeader = errorHandlingWithoutRetryHeader;
    }

    /**
     * Get FQDN and Protocol from ChatBot Rule.
     */
    @Override
    void computeFqdn() {
        try {
            SLogger.dbg("[MAAP]", mSlotId, "computeFqdn");
            IChatbotRule chatBotRule = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile()
                    .getChatbotServiceRule();

            // Stays null when the rule's value cannot be parsed. That skips the split below,
            // leaves mProtocol as it was, and leaves mFqdn holding the raw string.
            URL uri = null;

            try {
                mFqdn = chatBotRule.getSpecificChatbotListFqdn();
                uri = new URL(mFqdn);
                SLogger.dbg("[MAAP]", mSlotId, "uri from chatbot rule" + uri);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            if (mFqdn == null || mFqdn.isEmpty()) {
                SLogger.dbg("[MAAP]", mSlotId, "Specific Chatbot Fqdn not present");
            }

            if (uri != null) {
                mProtocol = uri.getProtocol();
                // get String in the format <FQDN>/<PATH>
                String uriString = uri.toString();
                String[] uriParts = uriString.split("://");
                mFqdn = uriParts[1];
            }

            SLogger.dbg("[MAAP]", mSlotId, "Protocol " + mProtocol + " FQDN " + mFqdn);
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg("[MAAP]", mSlotId, "RcsProfile is not ready");
        }
    }

    @Override
    ResponseListener createResponseListener() {
        return new SpecificDirectorySearchOpsResponseListener(this);
    }

    /**
     * Called when the response is received to further operations to be performed.
     */
    @Override
    protected void onResponseReceived(int respCode, Map headerValues, InputStream body) {
        SLogger.dbg("[MAAP]", mSlotId, "onResponseReceived, respCode: " + respCode);
        // SpecificChatBotSearchErrorCategory picks the category from respCode alone; the headers
        // and body go only to the branches that need them.
        SpecificChatBotSearchErrorCategory errorCategory = SpecificChatBotSearchErrorCategory.getErrorCategory(respCode);
        switch (errorCategory) {
            case SUCCESS_200:
                on200Ok(headerValues, body);
                break;
            case WITH_RETRY_AFTER_HEADER:
                mErrorHandlingWithRetryHeader.handleRespWithRetryAfterHeader(headerValues);
                break;
            case WITHOUT_RETRY_AFTER_HEADER:
                // Uses the handler built from mRetryCounter, with the fixed RETRY_TIMEOUT (30000).
                mErrorHandlingWithoutRetryHeader.handleRespWithoutRetryAfterHeader(RETRY_TIMEOUT);
                break;
            case NETWORK_AUTH:
                // After onNetworkAuthenticationRequired has handled the headers, the search is
                // sent again at once, with no delay or counter here.
                onNetworkAuthenticationRequired(headerValues);
                request();
                break;
            case SUCCESS_206:
                on206PartialContent(headerValues, body);
                break;
            case RESP_304:
                // A 304 needs no further work in this method.
                break;
            default:
                SLogger.dbg("[MAAP]", mSlotId, "Unhandled Response: " + respCode);
                break;
        }
    }
}
