/*
 * Names the topics by which a SPECIFIC container splits its logs; dump prints the constant name,
 * not mTopic.
 */
package com.bravelin.rcsservice.log;

public enum LoggerTopic {
    // General info
    MODULE(0, "MODULE"),


    ABNORMAL_EVENT(1, "ABNORMAL_EVENT"),
    ;

    private final int mValue;
    private final String mTopic;

    LoggerTopic(int value, String topic) {
        mValue = value;
        mTopic = topic;
    }
}
