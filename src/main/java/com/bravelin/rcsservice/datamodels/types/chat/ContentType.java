/*
 * Numeric codes for the kinds of chat message content.
 */
package com.bravelin.rcsservice.datamodels.types.chat;

public enum ContentType {
    TEXT_PLAIN(0),
    RICH_TEXT(1),
    FT_HTTP(2),
    CHATBOT(3),
    GSDM(4),
    SHARED_DATA(5),
    ;
    private final int mValue;

    ContentType(final int value) {
        this.mValue = value;
    }

    public int getInt(){
        return mValue;
    }

    /**
     * Unknown codes fall back to TEXT_PLAIN, so 9 and 0 both return TEXT_PLAIN.
     */
    public static ContentType getEnumByInt(int value){
        ContentType contentType = TEXT_PLAIN;

        for(ContentType type : ContentType.values()){
            if(type.mValue == value){
                contentType = type;
                break;
            }
        }
        return contentType;
    }
}
