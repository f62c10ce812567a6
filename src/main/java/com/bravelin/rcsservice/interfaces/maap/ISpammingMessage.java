package com.bravelin.rcsservice.interfaces.maap;

import com.bravelin.rcsservice.interfaces.session.IMaapSession;

import java.util.List;

public interface ISpammingMessage extends IMaapMessageBase {
    /**
     * messageIdsList is a raw List; element type is unchecked.
     */
    void buildContent(List messageIdsList, String spamReportType, String freeText, String botUri);
    void triggerSpamDelay(IMaapSession session);
}
