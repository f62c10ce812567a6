/*
 * Declares a per-subscription table that links message IDs to IMDN IDs, with lookups both ways and
 * bulk removal.
 */
package com.bravelin.rcsservice.interfaces.database;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.database.RcsMsrpImdnTable;

import java.util.List;

public interface IMsrpImdnTable extends IImsDbTable {
  static SparseArray<IMsrpImdnTable> sMe = new SparseArray<>();

  /**
   * Uses the same lazy, lock-guarded per-subId caching, here creating an RcsMsrpImdnTable.
   */
  static IMsrpImdnTable getInstance(Context context, int subId) {
    synchronized (sMe) {
      if (sMe.indexOfKey(subId) < 0) {
        sMe.put(subId, new RcsMsrpImdnTable(context, subId));
      }
      return sMe.get(subId);
    }
  }

  void insertMessageIdLink(String msgId, String imdnId);

  String getImdnMessageId(String messageId);

  String getMessageId(String imdnId);

  void removeImdnList(List imdns);
}
