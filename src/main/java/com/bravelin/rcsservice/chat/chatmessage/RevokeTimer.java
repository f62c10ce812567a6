/*
 * Timer task that, when its delay ends, calls triggerMessageRevoke on the message that scheduled
 * it.
 */
package com.bravelin.rcsservice.chat.chatmessage;

import java.util.TimerTask;

class RevokeTimer extends TimerTask {
    final RcsChatMessage chatMessage;

    RevokeTimer(RcsChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }

    @Override
    public void run() {
        chatMessage.triggerMessageRevoke();
    }
}
