package com.bravelin.rcsservice.maap;

/**
 * Hands the specific chatbots list, read off the HTTP thread, to its listener with its ETag and
 * Cache-Control.
 */
class SpecificDirectorySearchOpsResponseListener extends DirectorySearchOpsBase.ResponseListener {
    private final SpecificDirectorySearchOps mOps;

    SpecificDirectorySearchOpsResponseListener(SpecificDirectorySearchOps ops) {
        mOps = ops;
    }

    @Override
    public void onDataReceived(Long statusCode, String data, String etag, String cacheControl) {
        mOps.mListener.onSpecificChatBotListReceived(data, etag, cacheControl);
    }
}
