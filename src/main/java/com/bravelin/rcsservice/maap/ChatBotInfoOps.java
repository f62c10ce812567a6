/*
 * Fetches the information for one chatbot over HTTP and passes it, or any failure, to an
 * IChatBotInfoListener. Callers set the bot id and the listener and then call request(), which
 * builds fresh MaapHttpProperties and an HttpClient and sends asynchronously with this object as
 * both the request source and the callback. The HTTP layer gets the protocol and FQDN from
 * onGetProtocol and onGetFqdn, which compute the URL once from the profile's chatbot rule, or a
 * built-in default, and append id, hl, ho and v. Responses are sorted by ChatBotInfoErrorCategory:
 * a 200 goes to a background body reader, and the error categories go to one of three handlers. A
 * Cache-Control value that comes with the data starts a BotInfoTimer for the bot.
 */
package com.bravelin.rcsservice.maap;

import android.content.Context;

import com.bravelin.rcsservice.configuration.Operators;
import com.bravelin.rcsservice.connection.http.HttpClient;
import com.bravelin.rcsservice.connection.http.Method;
import com.bravelin.rcsservice.interfaces.compatibility.chatbot.IChatbotRule;
import com.bravelin.rcsservice.interfaces.maap.IChatBotInfoListener;
import com.bravelin.rcsservice.interfaces.maap.IResponseListener;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class ChatBotInfoOps extends MaapHttpOps {
    public static final String GET = "GET";
    /**
     * Set by setListener; onHttpFail and ResponseListener use it without a null check, so it must
     * be set before the request is sent.
     */
    IChatBotInfoListener mListener;
    MaapHttpProperties mProperties;
    public HttpClient mHttpClient;
    /**
     * Holds the host and path plus the query string, without the scheme; it stays null until
     * computeFqdn succeeds, which makes the getters below try the computation again.
     */
    public String mFqdn;
    private String mChatBotId;
    private String mProtocol;
    private String mEtag;
    /**
     * Copied into the handlers only when they are built, so a later setRetryCounter takes effect
     * at the next setListener or setNewHandlers call.
     */
    private int mChatBotInfoRetryCounter;
    private final int mRetryTimeout = 30000;
    private ChatBotInfoRetrievalErrorHandling mErrorHandlingWithRetryHeader;
    private ChatBotInfoRetrievalErrorHandling mErrorHandlingWithoutRetryHeader;
    private ChatBotInfoRetrievalErrorHandling mErrorHandlingOther4xx5xx;
    private final Timer mChatBotInfoRetrievalRetryTimer = null;


    public ChatBotInfoOps(Context context, int slotId, int chatBotInfoRetryCounter) {
        super(context, slotId);
        mChatBotInfoRetryCounter = chatBotInfoRetryCounter;
    }


    @Override
    protected void onRequest() {
        SLogger.dbg("[MAAP]", mSlotId, "onRequest", LoggerTopic.MODULE);
        mProperties = new MaapHttpProperties(mSlotId);
        mHttpClient = new HttpClient(mContext, mSlotId);
        handleSendRequestAsync();
    }

    public void handleSendRequestAsync() {
        mHttpClient.sendRequestAsync(this, this);
    }

    public void closeConnection() {
        SLogger.dbg("[MAAP]", mSlotId, "closeConnection in ChatBotInfoOps", LoggerTopic.MODULE);
        mHttpClient.closeConnection();
    }

    /**
     * Follows the same steps as the directory search: the rule's bot-info URL, or the default,
     * then the protocol split off and the parameters appended. A profile that is not ready leaves
     * mFqdn null, so the next getter call tries again.
     */
    public void computeFqdn() {
        try {
            IChatbotRule chatBotRule = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile()
                    .getChatbotServiceRule();
            URL compositeURI = null;
            try {
                mFqdn = chatBotRule.getBotInfoFqdn();
                compositeURI = new URL(mFqdn);
                SLogger.dbg("[MAAP]", mSlotId, "uri from chatBot rule" + compositeURI, LoggerTopic.MODULE);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            if (compositeURI == null) {
                try {
                    mFqdn = "http://botplatform.maaprcs.com/bot";
                    compositeURI = new URL(mFqdn);
                    SLogger.dbg("[MAAP]", mSlotId, " URI constructing as per RFC" + compositeURI);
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
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg("[MAAP]", mSlotId, "RcsProfile is not ready", LoggerTopic.ABNORMAL_EVENT);
        }
    }

    /**
     * Reads mProperties, so onRequest must have run first; the id comes from setChatBotId, so that
     * must also be called before the FQDN is first computed.
     */
    public void addQueryParameters() {
        SLogger.dbg("[MAAP]", mSlotId, "addQueryParameters", LoggerTopic.MODULE);
        //Adding v=3 for TMOUS
        if (Operators.isMatched(mContext, mSlotId, Operators.TMOUS)) {
            mProperties.setVersion(3);
        }
        if (mFqdn != null) {
            // Example: id bot1, hl en, no ho and version 3 give ?id=bot1&hl=en&v=3; v has no
            // trailing '&' because it comes last.
            String tempParams = "?";
            tempParams = tempParams.concat("id")
                    .concat("=")
                    .concat(String.valueOf(getChatBotId()))
                    .concat("&");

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

            tempParams = tempParams.concat("v")
                    .concat("=")
                    .concat(String.valueOf(mProperties.getVersion()));
            mFqdn = mFqdn.concat(tempParams);
            SLogger.dbg("[MAAP]", mSlotId, "Fqdn after appending query params: " + mFqdn, LoggerTopic.MODULE);
        }
    }

    public void request() {
        SLogger.dbg("[MAAP]", mSlotId, "request triggered", LoggerTopic.MODULE);
        onRequest();
    }

    public void setListener(IChatBotInfoListener listener) {
        mListener = listener;
        setNewHandlers(mListener);
    }

    /*
     * Invoked from setListener(); creates the error handlers with the current retry counter */
    public void setNewHandlers(IChatBotInfoListener listener) {
        // Each handler takes the bot id at construction, so setChatBotId should come before
        // setListener; the handler for other 4xx/5xx responses gets a retry count of 0.
        setErrorHandlingWithRetryHeader(new ChatBotInfoRetrievalErrorHandling(listener, mChatBotInfoRetryCounter, getChatBotId()));
        setErrorHandlingWithoutRetryHeader(new ChatBotInfoRetrievalErrorHandling(listener, mChatBotInfoRetryCounter, getChatBotId()));
        setErrorHandlingOther4xx5xx(new ChatBotInfoRetrievalErrorHandling(listener, 0, getChatBotId()));
    }

    public void setErrorHandlingWithRetryHeader(
            ChatBotInfoRetrievalErrorHandling handleError) {
        mErrorHandlingWithRetryHeader = handleError;
    }

    public void setErrorHandlingWithoutRetryHeader(
            ChatBotInfoRetrievalErrorHandling handleError) {
        mErrorHandlingWithoutRetryHeader = handleError;
    }

    public void setErrorHandlingOther4xx5xx(
            ChatBotInfoRetrievalErrorHandling handleError) {
        mErrorHandlingOther4xx5xx = handleError;
    }

    @Override
    protected String onGetProtocol() {
        // The first call computes both the protocol and the FQDN, and later calls reuse them for
        // as long as mFqdn is non-null.
        if (mFqdn == null) computeFqdn();
        SLogger.dbg("[MAAP]", mSlotId, "onGetProtocol, mProtocol: " + mProtocol, LoggerTopic.MODULE);
        return mProtocol;
    }

    @Override
    protected String onGetFqdn() {
        if (mFqdn == null) computeFqdn();
        SLogger.dbg("[MAAP]", mSlotId, "onGetProtocol, onGetFqdn: " + mFqdn, LoggerTopic.MODULE);
        return mFqdn;
    }

    @Override
    protected Method onGetMethodEnum() {
        SLogger.dbg("[MAAP]", mSlotId, "onGetMethodEnum");
        return Method.GET;
    }

    @Override
    protected HashMap onGetHeadersMap() {
        SLogger.dbg("[MAAP]", mSlotId, "onGetHeadersMap");
        HashMap<String, String> headers = new HashMap<>();
        // No header is added until setEtag has supplied a value.
        if (mEtag != null) {
            headers.put("ETag", mEtag);
        }
        return headers;
    }

    @Override
    protected HashMap onGetParametersMap() {
        // Returns null because the parameters are carried in the FQDN string built by
        // addQueryParameters.
        return null;
    }

    @Override
    protected long onFillRequestBody(OutputStream outputStream) {
        // No body is written for this GET, and -1 is returned in place of a length.
        return -1;
    }

    @Override
    protected void onHttpFail(HttpReasonCode code) {
        SLogger.dbg("[MAAP]", mSlotId, "onHttpFail, errorCode: " + code, LoggerTopic.MODULE);
        // The bot id is passed along with the failure code.
        mListener.onHttpFailed(mChatBotId, code.getInt());
    }

    @Override
    protected void onResponseReceived(int respCode, Map respHeaders, InputStream body) {
        SLogger.dbg("[MAAP]", mSlotId, "onResponseReceived, respCode: " + respCode, LoggerTopic.MODULE);
        ChatBotInfoErrorCategory errorCategory = ChatBotInfoErrorCategory.getErrorCategory(respCode);
        // Only SUCCESS_200 produces data; a 206 is only logged, and any unlisted category falls
        // through to the default log line.
        switch (errorCategory) {
            case SUCCESS_200:
                on200Ok(respHeaders, body);
                break;
            case SUCCESS_206:
                on206PartialContent(respHeaders, body);
                break;
            case WITH_RETRY_AFTER_HEADER:
                mErrorHandlingWithRetryHeader.handleRespWithRetryAfterHeader(respHeaders);
                break;
            case WITHOUT_RETRY_AFTER_HEADER:
                mErrorHandlingWithoutRetryHeader.handleRespWithoutRetryAfterHeader(mRetryTimeout);
                break;
            case OTHER_4xx_5xx:
                mErrorHandlingOther4xx5xx.handleOther4xx5xxResp(respCode);
                break;
            default:
                //default and unhandled status codes
                SLogger.dbg("[MAAP]", mSlotId, "Unhandled Response: " + respCode);
        }
    }

    public void on200Ok(Map respHeaders, InputStream body) {
        SLogger.dbg("[MAAP]", mSlotId, "on200Ok");
        // ResponseReaderAsync reads the body, and its result comes back through
        // ResponseListener.onDataReceived.
        ResponseListener listener = new ResponseListener(this);
        new ResponseReaderAsync(mSlotId, body, listener, respHeaders).executeAsync();
    }

    public void on206PartialContent(Map respHeaders, InputStream body) {
        SLogger.dbg("[MAAP]", mSlotId, "on206PartialContent");
    }

    public void on511NetworkAuthenticationRequired(Map respHeaders, InputStream body) {
        SLogger.dbg("[MAAP]", mSlotId, "on511NetworkAuthenticationRequired");
    }

    final String getChatBotId() {
        return mChatBotId;
    }

    public void setChatBotId(String chatBotId) {
        mChatBotId = chatBotId;
    }

    public MaapHttpProperties getProperties() {
        return mProperties;
    }

    /**
     * Removes every non-digit and parses what remains, as seconds. For example, "max-age=3600"
     * gives 3600 s, and "a1b2" gives 12 s. A string with no digits, or with digits beyond int
     * range, throws NumberFormatException.
     */
    public void startBotInfoTimer(BotInfoTimer timer, String cacheControl) {
        String regex = "[^0-9]";
        String cacheDigit = cacheControl.replaceAll(regex, "");
        SLogger.dbg("[MAAP]", mSlotId, "cache is " + cacheDigit);
        int value = Integer.parseInt(cacheDigit);
        SLogger.dbg("[MAAP]", mSlotId, "Timer value is " + cacheDigit + "  " + value);
        // max-age is in seconds and the timer takes milliseconds
        timer.startTimer(value * 1000);
    }

    public void setEtag(String etag) {
        mEtag = etag;
    }

    public void setRetryCounter(int retryCounter) {
        mChatBotInfoRetryCounter = retryCounter;
    }

    /**
     * Hands the bot information, read off the HTTP thread, to the listener with the bot's id, the
     * ETag and the Cache-Control that came with it.
     */
    static class ResponseListener implements IResponseListener {
        private final ChatBotInfoOps mOps;

        ResponseListener(ChatBotInfoOps ops) {
            mOps = ops;
        }

        @Override
        public void onDataReceived(Long statusCode, String data, String etag, String cacheControl) {
            // The information expires when the Cache-Control's max-age has passed.
            if (cacheControl != null) {
                mOps.startBotInfoTimer(new BotInfoTimer(mOps.mContext, mOps.mSlotId,
                        mOps.getChatBotId()), cacheControl);
            }
            // The listener is told even when no Cache-Control came with the data; in that case no
            // timer is started.
            mOps.mListener.onChatBotInfoReceived(data, mOps.getChatBotId(), etag, cacheControl);
        }
    }
}
