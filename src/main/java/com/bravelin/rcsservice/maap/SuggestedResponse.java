/*
 * Holds one suggested response: a reply or action kind, its display text and a postback, with
 * enums that turn stored ints and postback strings back into constants. Postback state is kept
 * twice, as a constant and as its text: setPostback writes both, setPostbackString writes only the
 * text, so whichever setter runs last decides what getPostbackString returns.
 */
package com.bravelin.rcsservice.maap;

public class SuggestedResponse {

    public enum Type{

        UNKNOWN(0),
        REPLY(1),
        ACTION(2);

        private final int mValue;

        Type(int value){
            this.mValue = value;
        }

        public int getInt(){
            return mValue;
        }

        /**
         * Linear scan of the constants, falling back to UNKNOWN when nothing matches: 2 gives
         * ACTION, 7 gives UNKNOWN.
         */
        public static Type getEnumByInt(int value){
            Type result = UNKNOWN;
            for(Type type : Type.values()){
                if (type.getInt() == value){
                    result = type;
                    break;
                }
            }
            return result;
        }
    }

    public enum Postback{

        UNKNOWN(0, "UNKNOWN"),
        NEW_BOT_INITIATION(1, "new_bot_user_initiation");

        private final int mValue;
        private final String mPostbackString;

        Postback(int value, String postbackString){
            this.mValue = value;
            this.mPostbackString = postbackString;
        }

        public int getInt(){
            return mValue;
        }

        public String getPostbackString() {
            return mPostbackString;
        }

        /**
         * Same fallback as Type: 1 gives NEW_BOT_INITIATION, any other value gives UNKNOWN.
         */
        public static Postback getEnumByInt(int value){
            Postback result = UNKNOWN;
            for(Postback postback : Postback.values()){
                if (postback.getInt() == value){
                    result = postback;
                    break;
                }
            }
            return result;
        }

        /**
         * equals is called on each constant's text, so a null argument matches nothing and returns
         * UNKNOWN; "new_bot_user_initiation" gives NEW_BOT_INITIATION.
         */
        public static Postback getEnumByString(String postbackString){
            Postback result = UNKNOWN;
            for(Postback postback : Postback.values()){
                if (postback.getPostbackString().equals(postbackString)){
                    result = postback;
                    break;
                }
            }
            return result;
        }
    }

    private Type mType;
    private String mDisplayText;
    private Postback mPostback;
    /**
     * Can differ from mPostback's own text after setPostbackString.
     */
    private String mPostbackString;


    public Type getType() {
        return mType;
    }

    public void setType(Type type) {
        this.mType = type;
    }

    public String getDisplayText() {
        return mDisplayText;
    }

    public void setDisplayText(String displayText) {
        this.mDisplayText = displayText;
    }

    public Postback getPostback() {
        return mPostback;
    }

    public void setPostback(Postback postback) {
        this.mPostback = postback;
        // Dereferences postback, so a null argument throws NullPointerException before the text is
        // copied.
        this.mPostbackString = postback.getPostbackString();
    }

    /**
     * The postback text sent back to the bot: the constant's own text, or the text that
     * setPostbackString keeps for a postback that matches no constant.
     */
    public String getPostbackString() {
        return mPostbackString;
    }

    public void setPostbackString(String postbackString) {
        // Leaves mPostback untouched, so the constant and this text can disagree.
        this.mPostbackString = postbackString;
    }

}
