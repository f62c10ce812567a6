/*
 * Tracks a bad-event back-off as an absolute time in milliseconds kept in configuration. A 489
 * PUBLISH response sets it to now plus the non-RCS expiry in seconds, and a 200 clears it and
 * cancels the pending retry. After any response whose expiry lies in the future, a
 * ScheduledPublish is set to retry the initial publish at that instant, and isPublisherDisabled
 * reports true until then. The class also marks "isbot" contacts as inactive chatbots, accepts
 * IR94 video on three radio technologies only, and layers configuration fallbacks for polling,
 * expiry and the common-stack flag. It builds a tel: publishing URI from several sources.
 */
package com.bravelin.rcsservice.compatibility.uce;

import android.content.Context;
import android.telephony.ims.ProvisioningManager;

import com.bravelin.rcsservice.configuration.ConfPath.Root;
import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.datamodels.types.provisioning.ProvisionedDataType;
import com.bravelin.rcsservice.interfaces.compatibility.general.IGeneralRule;
import com.bravelin.rcsservice.interfaces.database.ICapabilityTable;
import com.bravelin.rcsservice.interfaces.maap.IChatbotManager;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.interfaces.registration.IRegistrarConnection;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.uce.CmdStatus;
import com.bravelin.rcsservice.uce.PublicationInfo;
import com.bravelin.rcsservice.uce.Publisher;
import com.bravelin.rcsservice.util.schedule.PhoneIdBasedSchedule;
import com.bravelin.rcsservice.util.schedule.ScheduleManager;
import com.bravelin.rcsservice.interfaces.uce.IPresenceConnection;
import com.bravelin.rcsservice.interfaces.uce.IUceConnectionManager;
import com.bravelin.rcsservice.util.telephony.PhoneNumberUtil;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

import java.util.Date;
import com.bravelin.rcsservice.configuration.ConfPath;

public class UserCapabilityRule60Att extends UserCapabilityRule60 {
   /**
    * Seconds, as onBadEvent multiplies it by 1000; 259200 s is 3 days.
    */
   private static final int NON_RCS_CAPA_INFO_EXPIRY_ATT = 259200;
   /**
    * Only the most recently scheduled retry is held here, so that onPublished can cancel it.
    */
   private UserCapabilityRule60Att.ScheduledPublish mSchedulingPublish;

   public UserCapabilityRule60Att(Context context, int slotId) {
      super(context, slotId);
   }

   @Override
   public void handleErrorText(String contact, ICapabilityTable table, String errorText) {
      Long zeroLong = 0L;
      Integer zero = 0;
      // Exact match; any other error text falls through with no action.
      if (errorText.equals("isbot")) {
         SLogger.dbg("[COMP]", this.mSlotId, "errorText is 'isbot'. Update CAPABILITY_IS_CHATBOT as true");
         String phoneNumber = new PhoneNumberUtil(this.mContext, this.mSlotId, contact).formatPhoneNumber();
         IChatbotManager.getInstance(this.mContext, this.mSlotId).insertInactiveChatbotList(phoneNumber);
         // Writes a row for the formatted number with every numeric column zero and the current
         // time in milliseconds as its timestamp.
         table.updateCapabilityTableSingleRow(phoneNumber, zero, zero, zero, zero, zero, zero, zero, zero, zero, zero, zero, zero, zero, new Date().getTime(), zeroLong, zero, zero, zero, zero, zero, null, zero, zeroLong, phoneNumber, zero, zero);
      }
   }

   @Override
   public boolean isIr94AvailableWithConnectivity(IRegistrarConnection connection) {
      int radioTech = connection.getRadioTech();
      // Only these three radio technology values allow IR94; any other value returns false.
      if (radioTech != 14 && radioTech != 18 && radioTech != 19) {
         SLogger.dbg("[COMP]", this.mSlotId, "getIR94Capability, this operator does not support IR94 Video for this this network condition:" + connection.getRadioTech());
         return false;
      } else {
         return true;
      }
   }

   @Override
   public void handlePublishResponse(int connectionId, CmdStatus status, Publisher publisher, PublicationInfo info) {
      // Only 200 and 489 change the stored expiry; other codes leave it as it is.
      switch(info.getSipResp().getCode()) {
      case 200:
         this.onPublished();
         break;
      case 489:
         this.onBadEvent();
      }

      // Worked case: a 489 at time T with the default expiry stores T + 259,200,000 ms, which is
      // in the future, so a retry is scheduled for that instant. After a 200 the expiry is 0, the
      // epoch, so nothing is scheduled.
      Date expiry = new Date(this.getBadEventExpiry());
      if ((new Date()).before(expiry)) {
         this.mSchedulingPublish = new UserCapabilityRule60Att.ScheduledPublish(this, this.mSlotId, publisher);
         this.mSchedulingPublish.setConnectionId(connectionId);
         this.mSchedulingPublish.setCmdStatus(status);
         ScheduleManager.getInstance(this.mContext, this.mSlotId).schedule(expiry, this.mSchedulingPublish);
      }
   }

   @Override
   public int getFrameworkPollingPeriod() {
      int pollingPeriod = super.getFrameworkPollingPeriod();
      // A negative value from the parent means no value there. The chain then tries
      // CAPDISCOVERY/pollingPeriod under this profile, then the operator profile's pollingPeriod,
      // and finally 0.
      if (pollingPeriod < 0) {
         IConfPersistAccessible config = this.mConfig;
         Integer operatorPollingPeriod = config.getIntegerObjectValue(config.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE).append("pollingPeriod").build(), 0);
         pollingPeriod = this.mConfig.getIntegerObjectValue(this.getConfPathBuilder().append("CAPDISCOVERY").append("pollingPeriod").build(), operatorPollingPeriod);
      }

      return pollingPeriod;
   }

   @Override
   public int getNonRcsCapabilityInfoExpiry() {
      return this.mConfig.getIntegerObjectValue(this.getConfPathBuilder().append("CAPDISCOVERY").append("nonRCScapInfoExpiry").build(), NON_RCS_CAPA_INFO_EXPIRY_ATT);
   }

   private long getBadEventExpiry() {
      // Absolute epoch milliseconds; 0 means no back-off.
      return this.mConfig.getLongObjectValue(this.getConfPathBuilder().append("xCapDiscovery").append("Presence").append("BadEventExpiry").build(), 0L);
   }

   private void setBadEventExpiry(long expiry) {
      SLogger.dbg("[COMP]", this.mSlotId, "setBadEventExpiry: " + expiry);
      IConfPersistAccessible config = this.mConfig;
      config.setValue(this.getConfPathBuilder().append("xCapDiscovery").append("Presence").append("BadEventExpiry").build(), Long.valueOf(expiry));
   }

   private void onBadEvent() {
      // The cast to long happens before the multiply, so a large configured seconds value does not
      // overflow int arithmetic.
      long expiry = System.currentTimeMillis() + (long)this.getNonRcsCapabilityInfoExpiry() * 1000L;
      this.setBadEventExpiry((new Date(expiry)).getTime());
   }

   private void onPublished() {
      // The pending retry is cancelled before the expiry is cleared, so a retry scheduled after an
      // earlier 489 does not fire once publishing succeeds.
      ScheduleManager.getInstance(this.mContext, this.mSlotId).cancel(this.mSchedulingPublish);
      this.setBadEventExpiry(0L);
   }

   @Override
   public boolean isPublisherDisabled() {
      long badEventExpiry = this.getBadEventExpiry();
      if (badEventExpiry != 0L && (new Date()).before(new Date(badEventExpiry))) {
         return true;
      } else {
         return false;
      }
   }

   @Override
   public void resetPublisher() {
      // Clears only the stored expiry; a scheduled retry stays registered with ScheduleManager.
      this.setBadEventExpiry(0L);
   }

   @Override
   public int init(int subId) {
      SLogger.dbg("[COMP]", this.mSlotId, "init, subId = " + subId);
      ProvisioningManager manager = ProvisioningManager.createForSubscriptionId(subId);
      // Stops at the first failed write, returning 0 only when all five writes succeed.
      if (manager.setProvisioningIntValue(ProvisionedDataType.RCS_PUBLISH_SOURCE_THROTTLE_MS.getKey(), 30000) != 0) {
         return 1;
      } else if (manager.setProvisioningIntValue(ProvisionedDataType.RCS_CAPABILITIES_CACHE_EXPIRATION_SEC.getKey(), 86400) != 0) {
         return 1;
      } else if (manager.setProvisioningIntValue(ProvisionedDataType.RCS_CAPABILITIES_POLL_INTERVAL_SEC.getKey(), 259200) != 0) {
         return 1;
      } else if (manager.setProvisioningIntValue(ProvisionedDataType.USE_GZIP_FOR_LIST_SUBSCRIPTION.getKey(), 0) != 0) {
         return 1;
      } else {
         return manager.setProvisioningIntValue(ProvisionedDataType.DISABLE_INITIAL_ADDRESS_BOOK_SCAN.getKey(), 1) != 0 ? 1 : 0;
      }
   }

   @Override
   public boolean isCapDiscCommonStackEnabled() {
      IConfPersistAccessible config = this.mConfig;
      Boolean operatorEnabled = config.getBooleanObjectValue(config.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE).append("capDiscCommonStack").build(), Boolean.FALSE);
      // The profile's CAPDISCOVERY value wins; the operator profile's flag is the fallback, and it
      // defaults to false.
      return this.mConfig.getBooleanObjectValue(this.getConfPathBuilder().append("CAPDISCOVERY").append("capDiscCommonStack").build(), operatorEnabled);
   }

   @Override
   public String getPresencePublishingUri() {
      // Starts as null so that the catch returns null when the profile is not ready before any
      // lookup.
      String uri = null;

      try {
         IGeneralRule generalRule = IRcsProfileManager.getInstance(this.mContext, this.mSlotId).getProfile().getGeneralRule();
         uri = generalRule.getContactUriHolder().getDefaultUri();
         // The order is a tel-prefixed default URI, then the tel: URI, then the MSISDN taken from
         // a URI, then the subscription's MSISDN. A bare MSISDN of digits d becomes tel:+d, so it
         // is assumed to carry no leading plus.
         if (uri == null || !uri.startsWith("tel")) {
            uri = generalRule.getContactUriHolder().getTelUri();
            if (uri == null) {
               String msisdnFromUri = generalRule.getContactUriHolder().getMsisdnFromUri();
               if (msisdnFromUri == null) {
                  String msisdn = TelephonyProxy.get().getReceivable().getTelephonySubscriptionProfile(this.mSlotId).getMsisdn();
                  if (msisdn != null) {
                     SLogger.vrb("[COMP]", this.mSlotId, "getPresencePublishingUri, MSISDN from TelephonyProxy:" + msisdn);
                     uri = "tel:+" + msisdn;
                  } else {
                     SLogger.dbg("[COMP]", this.mSlotId, "getPresencePublishingUri, MSISDN is unable to reach");
                     uri = null;
                  }

                  return uri;
               }

               uri = "tel:+" + msisdnFromUri;
            }
         }

         return uri;
      } catch (RcsProfileIllegalStateException e) {
         SLogger.dbg("[COMP]", this.mSlotId, "RcsProfile is not ready");
         return uri;
      }
   }

   @Override
   public boolean isNetworkInfoDependentOnPublish() {
      // Always true for this profile.
      return true;
   }

   /**
    * The PUBLISH sent again once the back-off after a 489 Bad Event has run out: the publisher
    * retries its initial publication on the connection that got the 489.
    */
   static class ScheduledPublish extends PhoneIdBasedSchedule {
      private final UserCapabilityRule60Att mRule;
      private final Publisher mPublisher;
      /**
       * Set after construction through the setters, so the retry uses the connection id and status
       * of the response that triggered it.
       */
      private int mConnectionId;
      private CmdStatus mCmdStatus;

      ScheduledPublish(UserCapabilityRule60Att rule, int slotId, Publisher publisher) {
         super(slotId, "ScheduledPublish");
         this.mRule = rule;
         this.mPublisher = publisher;
      }

      void setConnectionId(int connectionId) {
         this.mConnectionId = connectionId;
      }

      void setCmdStatus(CmdStatus status) {
         this.mCmdStatus = status;
      }

      @Override
      public void onTime() {
         SLogger.dbg("[COMP]", this.mPhoneId, "ScheduledPublish, bad event expiry reached, retry initial publish");
         IPresenceConnection connection = (IPresenceConnection)IUceConnectionManager.getsInstance(this.mRule.mContext, this.mPhoneId).getConnectionServiceHandle(this.mConnectionId);
         // With no connection handle, the retry is skipped and nothing is rescheduled. Unlike the
         // retry paths elsewhere, forced uncompressing is not enabled here.
         if (connection != null) {
            this.mPublisher.retryInitialPublish(this.mCmdStatus, connection);
         }
      }
   }
}
