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
        mOps.mListener.onChatBotListReceived(data, mOps.mQueryString, mOps.mNum);
    }
}
