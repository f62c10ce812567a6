package com.bravelin.rcsservice.datamodels.types.session;

/**
 * The different types of sessions
 */
public enum SessionType {

    /**
     * An unknown type of session
     */
    UNKNOWN(-1),

    /**
     * One to one chat session (OTO)
     */
    ONE_TO_ONE(0),

    /**
     * GroupChat a.k.a. Group/Standalone chat session
     */
    GROUP(1),

    LARGE_ONE_TO_ONE(2),

    LARGE_MODE_GROUP(3),

    BURN_AFTER_READ(4),

    PUBLIC_ACCOUNT(5),

    ONE_TO_MANY(6),

    DIRECTED(7),

    CHATBOT(8);

    private final int value;

    SessionType(int value){
        this.value = value;
    }

    public int getInt(){
        return this.value;
    }

    /**
     * Returns the first constant with a matching code, so codes must stay unique; anything outside
     * -1..8 gives UNKNOWN.
     */
    public static SessionType getEnumByInt(int value){
        SessionType result = UNKNOWN;
        for(SessionType type: SessionType.values()){
            if (type.value == value){
                result = type;
                break;
            }
        }
        return  result;
    }
}
