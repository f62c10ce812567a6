/*
 * Declares the capability table on top of the generic table operations. It covers listing
 * contacts, updating a contact's capability row, and keeping separate expiry timestamps for RCS
 * and non-RCS capability data. Instances are cached per subscription through getInstance.
 */
package com.bravelin.rcsservice.interfaces.database;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.database.CapabilityTable;
import com.bravelin.rcsservice.uce.UserCapInfo;

import java.util.List;

public interface ICapabilityTable extends IImsDbTable {
  static SparseArray<ICapabilityTable> sMe = new SparseArray<>();

  /**
   * Builds a CapabilityTable for a subId on first request and reuses it after that; synchronizing
   * on the static map stops two threads from creating separate instances for one subId.
   */
  static ICapabilityTable getInstance(Context context, int subId) {
    synchronized (sMe) {
      if (sMe.indexOfKey(subId) < 0) {
        sMe.put(subId, new CapabilityTable(context, subId));
      }
      return sMe.get(subId);
    }
  }

  List getContactList();

  void updateCapabilityDbRow(String contact, UserCapInfo preCapInfo);

  /**
   * Takes one boxed value per capability column, so a caller may pass null for any column.
   */
  void updateCapabilityTableSingleRow(
      String contactUri,
      Integer isImSupportFieldValue,
      Integer isFtHttpSupportFieldValue,
      Integer isFtViaMsrpSupportFieldValue,
      Integer isSFSupportFieldValue,
      Integer isCSSupportFieldValue,
      Integer isISHSupportFieldValue,
      Integer isVsSupportFieldValue,
      Integer isVsWithTcSupportFieldValue,
      Integer isVsWithSpSupportFieldValue,
      Integer isGeolocPushSupportFieldValue,
      Integer isGeolocPullSupportFieldValue,
      Integer isCallComposerSupportFieldValue,
      Integer isPostCallSupportFieldValue,
      Long timestampFieldValue,
      Long geolocPushExpTimeStampFieldValue,
      Integer isExtensionSupportFieldValue,
      Integer isRcsIpVoiceSupportFieldValue,
      Integer isRcsIpVideoSupportFieldValue,
      Integer isGeoPhotoSketchSupportFieldValue,
      Integer isGeoFreeTextSupportFieldValue,
      String featureTagSupportIMsession,
      Integer isBurnMsgSupportFieldValue,
      Long sharedMapExpTimeFieldValue,
      String userPhotoUrlFieldValue,
      Integer isSharedMapsupportedFieldValue,
      Integer isSharedSketchSupportedFieldValue);

  void updateCapabilityInfoExpiry(String phoneNumber, long expiryTimestamp);

  /**
   * RCS and non-RCS expiries use separate getter and setter pairs; the getters return a boxed
   * Long, so the result may be null.
   */
  Long getCapabilityInfoExpiry(String phoneNumber);

  Long getNonRcsCapabilityInfoExpiry(String phoneNumber);

  void updateNonRcsCapabilityInfoExpiry(String phoneNumber, long expiryTimestamp);
}
