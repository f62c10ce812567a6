/*
 * Sorts the HTTP status codes of a specific chatbot search into the categories that the response
 * handling works with. Each constant also carries an int value that runs from 0 to 6 in
 * declaration order.
 */
package com.bravelin.rcsservice.maap;

public enum SpecificChatBotSearchErrorCategory {
    UNKNOWN(0),
    WITH_RETRY_AFTER_HEADER(1),
    WITHOUT_RETRY_AFTER_HEADER(2),
    SUCCESS_200(3),
    SUCCESS_206(4),
    NETWORK_AUTH(5),
    RESP_304(6), ;


    private final int mValue;

    SpecificChatBotSearchErrorCategory(int value) {
        mValue = value;
    }

    public int getInt() {
        return mValue;
    }

    /**
     * Looks the constant up by its position, not by mValue; the two agree only because the values
     * are declared as 0 to 6 in order. A number out of range, such as 7 or -1, gives UNKNOWN.
     */
    public static SpecificChatBotSearchErrorCategory getEnumByInt(int number) {
        return (number < values().length && number >= 0) ? values()[number] : UNKNOWN;
    }

    public static SpecificChatBotSearchErrorCategory getErrorCategory(int value) {
        SpecificChatBotSearchErrorCategory status = UNKNOWN;

        // A code that is not listed, such as 302 or 502, stays UNKNOWN.
        switch (value) {
            case 200: {
                status = SUCCESS_200;
                break;
            }

            case 206: {
                status = SUCCESS_206;
                break;
            }
            case 301:
            case 429:
            case 503:
                status = WITH_RETRY_AFTER_HEADER;
                break;

            case 403:
            case 404:
            case 406:
            case 409:
            case 500:
                status = WITHOUT_RETRY_AFTER_HEADER;
                break;

            case 304: {
                status = RESP_304;
                break;
            }

            case 511:
            case 401: {
                status = NETWORK_AUTH;
                break;
            }
        }
        return status;
    }
}
