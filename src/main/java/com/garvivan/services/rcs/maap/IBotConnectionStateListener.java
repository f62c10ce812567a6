package com.garvivan.services.rcs.maap;

import android.os.IInterface;

/**
 * Callback that the chatbot service invokes when a bot connection is lost.
 */
public interface IBotConnectionStateListener extends IInterface {
    void onBotConnectionLost(String botId);
}
