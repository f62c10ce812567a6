/*
 * Classifies HTTP response codes from chatbot info retrieval into categories, each with a fixed
 * integer code. getErrorCategory maps a status code to a category, and getInt and getEnumByInt
 * convert between a category and its integer.
 */
package com.bravelin.rcsservice.maap;

public enum ChatBotInfoErrorCategory {

    UNKNOWN(0),
    WITH_RETRY_AFTER_HEADER(1),
    WITHOUT_RETRY_AFTER_HEADER(2),
    SUCCESS_200(3),
    SUCCESS_206(4),
    NETWORK_AUTH(5),
    OTHER_4xx_5xx(6);

    private final int mValue;

    ChatBotInfoErrorCategory(int value) {
        mValue = value;
    }

    public int getInt() {
        return mValue;
    }

    /**
     * Looks up by array position, which matches mValue because the constants are declared with
     * values 0 to 6 in order: 4 gives SUCCESS_206, while -1 or 7 give UNKNOWN.
     */
    public static ChatBotInfoErrorCategory getEnumByInt(int value) {
        return (value < ChatBotInfoErrorCategory.values().length && value >= 0)
                ? ChatBotInfoErrorCategory.values()[value] : UNKNOWN;
    }

    public static ChatBotInfoErrorCategory getErrorCategory(int respCode) {
        // Codes that match no branch stay UNKNOWN, for example 0 or 302.
        ChatBotInfoErrorCategory category = ChatBotInfoErrorCategory.UNKNOWN;

        // success
        if (respCode == 200) {
            category = ChatBotInfoErrorCategory.SUCCESS_200;
        } else if (respCode == 206) {
            category = ChatBotInfoErrorCategory.SUCCESS_206;
        }

        // retry required
        else if (respCode == 503) {
            category = ChatBotInfoErrorCategory.WITH_RETRY_AFTER_HEADER;
        } else if (respCode == 408) {
            category = ChatBotInfoErrorCategory.WITHOUT_RETRY_AFTER_HEADER;
        }

        // other category
        else if ((respCode >= 400 && respCode <= 499) || (respCode >= 500 && respCode <= 599)) {
            category = ChatBotInfoErrorCategory.OTHER_4xx_5xx;
        }
        return category;
    }
}
