package com.bravelin.rcsservice.maap;

/**
 * Hands a directory search's answer, read off the HTTP thread, to the search listener.
 */
class ChatBotDirectorySearchOpsResponseListener extends DirectorySearchOpsBase.ResponseListener {
    private final ChatBotDirectorySearchOps mOps;

    ChatBotDirectorySearchOpsResponseListener(ChatBotDirectorySearchOps ops) {
        mOps = ops;
    }

    @Override
    public void onDataReceived(Long statusCode, String data, String etag, String cacheControl) {
        // The result of this search expires when the Cache-Control's max-age (seconds) has passed.
        if (cacheControl != null) {
            new DirectorySearchTimer(mOps.mContext, mOps.mSlotId, mOps.mQueryString, mOps.mStart,
                    mOps.mNum).startTimer(1000 * Integer.parseInt(cacheControl.replaceAll("[^0-9]", "")));
        }
        mOps.mListener.onChatBotListReceived(data, mOps.mQueryString, mOps.mNum);
    }
}
