package com.bravelin.rcsservice.maap;

/**
 * Groups HTTP response codes from a chatbot search into categories, each handled in its own way.
 */
public enum ChatBotSearchErrorCategory {

    UNKNOWN(0),
    WITH_RETRY_AFTER_HEADER(1),
    WITHOUT_RETRY_AFTER_HEADER(2),
    SUCCESS_200(3),
    SUCCESS_206(4),
    NETWORK_AUTH(5);

    private final int mValue;

    /**
     * Each value must equal its ordinal, because getEnumByInt indexes values() directly. Keep the
     * numbers 0..n-1 in declaration order.
     */
    ChatBotSearchErrorCategory(final int newValue) {
        mValue = newValue;
    }

    public int getInt() {
        return mValue;
    }

    public static ChatBotSearchErrorCategory getEnumByInt(int value) {
        // Any value outside 0..5 maps to UNKNOWN.
        if (value < ChatBotSearchErrorCategory.values().length && value >= 0) {
            return ChatBotSearchErrorCategory.values()[value];
        } else {
            return UNKNOWN;
        }
    }

    //This function is used to segregate the error responses into different categories
    // for the respective handling
    public static ChatBotSearchErrorCategory getErrorCategory(int respCode) {
        ChatBotSearchErrorCategory errorType;
        switch (respCode) {
            case 200:
                errorType = SUCCESS_200;
                break;
            case 206:
                errorType = SUCCESS_206;
                break;
            case 429:
            case 503:
            // 301 is grouped with 429 and 503 and handled as a response that carries Retry-After.
            case 301:
                errorType = WITH_RETRY_AFTER_HEADER;
                break;
            case 401:
            case 511:
                errorType = NETWORK_AUTH;
                break;
            // Default can be all the other error codes which are to be handled
            default:
                // Every code not listed here, including other 2xx and 3xx codes, lands in this
                // category. getErrorCategory never returns UNKNOWN.
                errorType = WITHOUT_RETRY_AFTER_HEADER;
                break;
        }
        return errorType;
    }
}
