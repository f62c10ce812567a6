/*
 * Holds a raw-typed list of report messages that starts empty; the public field and the setter
 * replace the list reference without copying its elements.
 */
package com.bravelin.rcsservice.datamodels.types.chat.chatmessage;

import java.util.ArrayList;
import java.util.List;

public class ImdnReportAggregatedMessage {
  public List mReportMessages = new ArrayList<>();

  public List getReportMessages() {
    return mReportMessages;
  }

  public void setReportMessages(List reportMessages) {
    mReportMessages = reportMessages;
  }
}
