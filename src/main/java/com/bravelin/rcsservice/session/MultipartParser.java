/*
 * Splits a chatbot message's text body into CRLF lines and walks them once, reporting each body
 * part to a listener. A Content-Type line sets the current type, dropping parameters after ';',
 * and that type stays in force until the next Content-Type line. A Content-Length line starts
 * collecting the following lines until one begins with "--" plus the boundary, and the listener
 * then receives the joined, trimmed text with the current type. The constructor prepares the
 * lines, parseMessage does the work, and the getters return the last part's content and type.
 */
package com.bravelin.rcsservice.session;

import com.bravelin.rcsservice.connection.msrp.MsrpUtil;
import com.bravelin.rcsservice.interfaces.maap.IRcsChatbotMessage;
import com.bravelin.rcsservice.log.SLogger;

public class MultipartParser {
    public interface IMultipartParser {
        void onNewMessage(IRcsChatbotMessage chatbotMessage, String messageContent,
                String contentType);
    }

    private static final String TAG = "[CONN]";
    private static final String mCRLF = "\r\n";

    private final int mSlotId;
    private String[] mData;
    private int mIndex;
    private String mContentType;
    private String mMessageContent = "";
    private final String mBoundary;
    private final IRcsChatbotMessage mChatbotMsg;

    private final IMultipartParser mListener;

    public MultipartParser(IRcsChatbotMessage chatbotMessage, int slotId, String boundary,
            IMultipartParser listener) {
        SLogger.dbg(TAG, slotId, "Constructor, boundary: " + boundary + ", data: "
                + chatbotMessage.getMessageContent().getContent());
        mSlotId = slotId;
        mBoundary = boundary;
        mListener = listener;
        mChatbotMsg = chatbotMessage;

        initialize(chatbotMessage.getMessageContent().getContent());
    }

    private void initialize(String data) {
        SLogger.dbg(TAG, mSlotId, "initialize, data: " + data);
        if (data != null) {
            // Splitting on CRLF removes the line breaks, so collected lines are joined with no
            // separator; null content leaves mData null, and parseMessage then does nothing.
            mData = data.split(mCRLF);
            SLogger.dbg(TAG, mSlotId, "initialize, size is " + mData.length);
            mIndex = 0;
        }
    }

    public void parseMessage() {
        SLogger.dbg(TAG, mSlotId, "parseMessage");
        if (mData != null) {
            while (mIndex < mData.length) {
                String content = mData[mIndex];

                SLogger.dbg(TAG, mSlotId, "parseMessage, content is " + content);

                if (content.startsWith("Content-Type:")) {
                    mContentType = MsrpUtil.makeStringValue(content);

                    if (mContentType != null) {
                        // For a value of "text/plain; charset=UTF-8" the stored type becomes
                        // "text/plain".
                        String[] split = mContentType.split(";");

                        if (split[0] != null) {
                            mContentType = split[0].trim();
                        }
                    }

                    SLogger.dbg(TAG, mSlotId, "parseMessage, Content type is " + mContentType);
                } else if (content.startsWith("Content-Length")) {
                    String contentLength = MsrpUtil.makeStringValue(content);

                    SLogger.dbg(TAG, mSlotId, "parseMessage, Content length is " + contentLength);

                    // Starting empty means the first concat adds nothing, so the Content-Length
                    // line itself is excluded; for the lines "Content-Length: 5", "", "hello",
                    // "--b" with boundary "b", the content is "hello".
                    String mNextLine = "";
                    mMessageContent = "";

                    // collect lines up to the next boundary delimiter
                    while (!mNextLine.startsWith("--" + mBoundary)) {
                        mMessageContent = mMessageContent.concat(mNextLine);

                        SLogger.dbg(TAG, mSlotId,
                                "parseMessage, Message content is " + mMessageContent);

                        // If no boundary line follows, collection stops at the last line and
                        // everything gathered so far is still reported.
                        if (mIndex + 1 >= mData.length) {
                            break;
                        }

                        mNextLine = mData[++mIndex];
                    }

                    // The type is null if no Content-Type line came before this part.
                    mListener.onNewMessage(mChatbotMsg, mMessageContent.trim(), mContentType);
                } else {
                    SLogger.dbg(TAG, mSlotId, "parseMessage, other line is " + content);
                }

                // After a part, mIndex sits on the boundary line, so this increment moves past it
                // without examining it again.
                mIndex++;
            }
        }
    }

    public String getMessageContent() {
        return mMessageContent;
    }

    public String getContentType() {
        return mContentType;
    }
}
