/*
 * Serves the OPTIONS capability binder interface for one SIM slot, resolving each service handle
 * to an IOptionsConnection through IUceConnectionManager and returning integer status codes.
 * addListener binds a client listener to a connection under the handle the client supplies and
 * attaches the shared connection listener. The capability queries record each outgoing request in
 * mRequestedCmds under a fresh session id before sending it. setMyInfo computes the device's own
 * capability, caches it by own contact URI and writes it to the capability table, and
 * responseIncomingOptions reuses that cached entry when answering an incoming request.
 */
package com.bravelin.rcsservice.uce;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;
import android.telephony.PhoneNumberUtils;
import android.util.LongSparseArray;
import android.util.SparseArray;

import com.bravelin.rcsservice.datamodels.types.uce.OptionsMessageType;
import com.bravelin.rcsservice.datamodels.types.uce.QueryType;
import com.bravelin.rcsservice.interfaces.database.ICapabilityTable;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.interfaces.proxy.IRcsServiceProxy;
import com.bravelin.rcsservice.interfaces.registration.IRcsRegistration;
import com.bravelin.rcsservice.interfaces.session.ISessionIdManager;
import com.bravelin.rcsservice.interfaces.uce.IOptionsConnection;
import com.bravelin.rcsservice.interfaces.uce.IUceConnectionManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.util.telephony.PhoneNumberUtil;

import java.util.Arrays;
import java.util.HashMap;

public class OptionsServiceBinder extends IOptionsProxyService.Stub {
   private static final String TAG = "[UCE#]";
   ICapabilityTable mCapabilityTable;
   private final OptionsServiceBinderConnectionListener mConnListener;
   private final Context mContext;
   OptionsServiceBinderProxyListener mOptionsServiceBinderProxyListener;
   /**
    * Client listeners keyed by the listener handle stored on their connection; addListener
    * replaces an entry and removeListener deletes it.
    */
   LongSparseArray<IOptionsProxyListener> mListeners;
   /**
    * Outgoing query entries and self-info entries keyed by session id; this class only adds
    * entries here.
    */
   SparseArray<UserOptionsCapabilityInfo> mRequestedCmds;
   private final int mSlotId;
   /**
    * Own capability entries keyed by contact URI, filled by setMyInfo and responseIncomingOptions.
    */
   HashMap<String, UserOptionsCapabilityInfo> mUserCapabilityInfo;

   /**
    * Both listener objects receive this binder, and the proxy listener is registered with the
    * slot's IRcsServiceProxy before the constructor returns.
    */
   OptionsServiceBinder(Context context, int slotId, ICapabilityTable capabilityTable) {
      this.mContext = context;
      this.mSlotId = slotId;
      this.mListeners = new LongSparseArray<>();
      this.mRequestedCmds = new SparseArray<>();
      this.mUserCapabilityInfo = new HashMap<>();
      this.mCapabilityTable = capabilityTable;
      this.mConnListener = new OptionsServiceBinderConnectionListener(context, slotId, this);
      this.mOptionsServiceBinderProxyListener = new OptionsServiceBinderProxyListener(context, slotId, this);
      IRcsServiceProxy.getInstance(slotId).addListener(this.mOptionsServiceBinderProxyListener);
   }

   /**
    * Starts the status code at 0; callers overwrite it as the request proceeds.
    */
   private OptionsCmdStatus initOptionsCmdStatus(int cmdId, int userData) {
      OptionsCmdStatus status = new OptionsCmdStatus();
      status.setCmdId(cmdId);
      status.setStatus(0);
      status.setUserData(userData);
      return status;
   }

   /**
    * Tells a non-null listener the service is unavailable before the handle is checked, and
    * announces it available only once it is registered; returns 3 for an unknown service handle
    * and 0 otherwise.
    */
   public int addListener(int serviceHandle, IOptionsProxyListener listener, long listenerHandle) throws RemoteException {
      SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "addListener from: " + listener + " optionsServiceListenerHdl: " + listenerHandle + " optionsServiceHandle: " + serviceHandle);
      if(listener != null) {
         listener.serviceUnavailable(0);
      }

      IOptionsConnection connection = (IOptionsConnection)IUceConnectionManager.getsInstance(this.mContext, this.mSlotId).getConnectionServiceHandle(serviceHandle);
      if(connection == null) {
         SLogger.err("[UCE#]", Integer.valueOf(this.mSlotId), "addListener UCE_INVALID_SERVICE_HANDLE");
         return 3;
      } else {
         // Drops the listener stored under the connection's previous handle, so each connection
         // keeps at most one entry; a null listener therefore only clears the old registration.
         this.mListeners.remove(connection.getListenerValidator());
         connection.setListenerValidator(listenerHandle);
         long listenerValidator = connection.getListenerValidator();
         SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "addListener, listenerValidator: " + listenerValidator);
         if(listener != null) {
            this.mListeners.put(listenerValidator, listener);
            listener.serviceAvailable(0);
         }

         // The shared connection listener is attached even when the client listener is null.
         connection.setListener(this.mConnListener);
         return 0;
      }
   }

   /**
    * Single-contact query sent with command id 2; getContactListCap takes the same path with id 3.
    */
   public int getContactCap(int serviceHandle, String contact, int userData) {
      SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "getContactCap: " + contact);
      String[] contacts = new String[]{contact};
      return this.getContactListCapOptionCmdId(serviceHandle, contacts, userData, 2);
   }

   /**
    * Returns 3 for an unknown service handle, 6 when the own capability computes to 0, and
    * otherwise 2 after one request per contact; an empty array sends nothing and still returns 2.
    */
   private int getContactListCapOptionCmdId(int serviceHandle, String[] contacts, int userData, int cmdId) {
      SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "getContactListCapOptionCmdId: " + Arrays.toString(contacts));
      IOptionsConnection connection = (IOptionsConnection)IUceConnectionManager.getsInstance(this.mContext, this.mSlotId).getConnectionServiceHandle(serviceHandle);
      if(connection == null) {
         SLogger.err("[UCE#]", Integer.valueOf(this.mSlotId), "getContactListCapOptionCmdId, Error! UCE_INVALID_SERVICE_HANDLE");
         return 3;
      } else {
         long selfCapability = IRcsRegistration.getInstance(this.mContext, this.mSlotId).calculateCapability();
         SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "getContactListCapOptionCmdId  selfCap: " + selfCapability);
         if(selfCapability == 0L) {
            SLogger.err("[UCE#]", Integer.valueOf(this.mSlotId), "getContactListCapOptionCmdId, Error to fetch my Capa");
            return 6;
         } else {
            int count = contacts.length;

            for(int index = 0; index < count; ++index) {
               // Each contact gets its own UserOptionsCapabilityInfo carrying the own capability,
               // with the SIP URI first reduced to a number by getNumberFromSipUri.
               UserOptionsCapabilityInfo info = new UserOptionsCapabilityInfo(this.getNumberFromSipUri(contacts[index]), OptionsMessageType.OUTGOING_REQUEST, selfCapability);
               info.getOptionsCmdStatus().setCmdId(cmdId);
               info.setQueryType(QueryType.RCSSH_EABC_CALL_FEATURE_QUERY_TYPE);
               info.getOptionsCmdStatus().setUserData(userData);
               // Status 2 on each entry matches the value the method returns.
               info.getOptionsCmdStatus().setStatus(2);
               // A fresh session id per contact is both the mRequestedCmds key and the id of the
               // outgoing command.
               int sessionId = ISessionIdManager.getInstance(this.mSlotId).getSessionId();
               this.mRequestedCmds.put(sessionId, info);
               connection.requestContactCapability(CmdStatus.createOptionsRequestCommand(this.mSlotId, sessionId), info);
            }

            return 2;
         }
      }
   }

   public int getContactListCap(int serviceHandle, String[] contacts, int userData) {
      SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "getContactListCap: " + Arrays.toString(contacts));
      return this.getContactListCapOptionCmdId(serviceHandle, contacts, userData, 3);
   }

   public int getVersion(int serviceHandle) {
      SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "getVersion");
      return 0;
   }

   /**
    * Returns 3 for an unknown service handle and 4 when no listener is stored under the
    * connection's current handle; on success the listener is told the service is unavailable and
    * the connection is removed from the connection manager.
    */
   public int removeListener(int serviceHandle, long listenerHandle) throws RemoteException {
      SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "removeListener");
      IOptionsConnection connection = (IOptionsConnection)IUceConnectionManager.getsInstance(this.mContext, this.mSlotId).getConnectionServiceHandle(serviceHandle);
      if(connection == null) {
         SLogger.err("[UCE#]", Integer.valueOf(this.mSlotId), "removeListener UCE_INVALID_SERVICE_HANDLE");
         return 3;
      } else {
         long listenerValidator = connection.getListenerValidator();
         IOptionsProxyListener listener = this.mListeners.get(listenerValidator);
         if(listener != null) {
            listener.serviceUnavailable(0);
            this.mListeners.remove(listenerValidator);
            IUceConnectionManager.getsInstance(this.mContext, this.mSlotId).removeConnection(serviceHandle);
            return 0;
         } else {
            SLogger.err("[UCE#]", Integer.valueOf(this.mSlotId), "removeListener, UCE_INVALID_SERVICE_HANDLE");
            return 4;
         }
      }
   }

   /**
    * Returns 3 for an unknown service handle and 1 when the profile is not ready. Otherwise it
    * returns 0 when nothing was cached yet for the own contact URI, and 2 when a cached entry from
    * setMyInfo or an earlier call was reused.
    */
   public int responseIncomingOptions(int serviceHandle, int sessionId, int userData, String contactUri, OptionsCapInfo capInfo, boolean sendEmptyCapability) {
      int result;
      SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "responseIncomingOptions");
      OptionsCmdStatus status = this.initOptionsCmdStatus(4, userData);
      IOptionsConnection connection = (IOptionsConnection)IUceConnectionManager.getsInstance(this.mContext, this.mSlotId).getConnectionServiceHandle(serviceHandle);
      if(connection == null) {
         SLogger.err("[UCE#]", Integer.valueOf(this.mSlotId), "responseIncomingOptions, UCE_INVALID_SERVICE_HANDLE");
         status.setStatus(3);
         result = status.getStatus();
      } else {
         try {
            status.setStatus(2);
            String myContactUri = IRcsProfileManager.getInstance(this.mContext, this.mSlotId).getProfile().getUserCapabilityServiceRule().getMyContactUri();
            UserOptionsCapabilityInfo info = this.mUserCapabilityInfo.get(myContactUri);
            long selfCapability = IRcsRegistration.getInstance(this.mContext, this.mSlotId).calculateCapability();
            long updatedCapability;
            // With sendEmptyCapability set, capability 0 is advertised in place of the computed
            // value.
            if(sendEmptyCapability) {
               updatedCapability = 0L;
            } else {
               updatedCapability = selfCapability;
            }

            SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "responseIncomingOptions, updatedCapability: " + updatedCapability);
            // With nothing cached, the entry is built here and the status code switches from 2 to
            // 0.
            if(info == null) {
               info = new UserOptionsCapabilityInfo(myContactUri, OptionsMessageType.OUTGOING_RESPONSE);
               SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "responseIncomingOptions, contactUri: " + myContactUri);
               info.setCapability(updatedCapability);
               info.setOptionsCmdStatus(status);
               SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "responseIncomingOptions: selfUri: " + myContactUri + " capInfo: 0x" + Long.toHexString(info.getCapability()));
               status.setStatus(0);
            }

            // A cached entry takes this call's status object, and its capability is overwritten
            // when it differs from the current value; since the same object may also sit in
            // mRequestedCmds, that entry changes too.
            info.setOptionsCmdStatus(status);
            if(info.getCapability() != updatedCapability) {
               info.setCapability(updatedCapability);
            }

            // The reply is tied to the caller's session id rather than a newly issued one.
            this.mUserCapabilityInfo.put(info.getUri(), info);
            connection.respondWithUserCapability(CmdStatus.createOptionsRequestCommand(this.mSlotId, sessionId), info);
         } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "RcsProfile is not ready");
            status.setStatus(1);
            result = status.getStatus();
            return result;
         }

         result = status.getStatus();
      }

      return result;
   }

   /**
    * Returns 4 for an unknown service handle, 1 when the profile is not ready, and 0 once the own
    * capability is cached and written to the table; sessionId doubles as the status user data and
    * the mRequestedCmds key.
    */
   public int setMyInfo(int serviceHandle, CapInfo capInfo, int sessionId) {
      SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "setMyInfo");
      OptionsCmdStatus status = this.initOptionsCmdStatus(1, sessionId);
      IOptionsConnection connection = (IOptionsConnection)IUceConnectionManager.getsInstance(this.mContext, this.mSlotId).getConnectionServiceHandle(serviceHandle);
      if(connection == null) {
         SLogger.err("[UCE#]", Integer.valueOf(this.mSlotId), "setMyInfo UCE_INVALID_SERVICE_HANDLE");
         status.setStatus(4);
      } else {
         try {
            String myContactUri = IRcsProfileManager.getInstance(this.mContext, this.mSlotId).getProfile().getUserCapabilityServiceRule().getMyContactUri();
            UserOptionsCapabilityInfo info = new UserOptionsCapabilityInfo(myContactUri, OptionsMessageType.OUTGOING_RESPONSE);
            SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "setMyInfo, contactUri: " + myContactUri);
            info.setCapability(IRcsRegistration.getInstance(this.mContext, this.mSlotId).calculateCapability());
            info.setOptionsCmdStatus(status);
            SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "setMyInfo: sessId: " + sessionId + ", selfUri: " + myContactUri + " capInfo: 0x" + Long.toHexString(info.getCapability()));
            status.setStatus(0);
            // The same info object goes into both maps, so a later responseIncomingOptions for the
            // own URI finds it and mutates it in place.
            this.mRequestedCmds.put(sessionId, info);
            this.mUserCapabilityInfo.put(myContactUri, info);
            SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "setMyInfo: update Self Capa in db");
            // The table row is keyed by the number derived from the own URI, not by the URI
            // itself.
            PhoneNumberUtil phoneNumberUtil = new PhoneNumberUtil(this.mContext, this.mSlotId, myContactUri);
            String number = phoneNumberUtil.convertUriToNumber();
            this.mCapabilityTable.updateCapabilityDbRow(number, info.getCapabilityBitCapInfo());
         } catch (RcsProfileIllegalStateException e) {
            SLogger.err("[UCE#]", Integer.valueOf(this.mSlotId), "RcsProfile is not ready");
            status.setStatus(1);
         }
      }

      return status.getStatus();
   }

   /**
    * Converts the URI to a tel URI through PhoneNumberUtils, then strips everything up to the
    * first ':' so only the number remains.
    */
   public String getNumberFromSipUri(String sipUri) {
      String number = PhoneNumberUtils.convertSipUriToTelUri(Uri.parse(sipUri)).toString();
      int schemeEnd = number.indexOf(":");
      if(schemeEnd != -1) {
         number = number.substring(schemeEnd + 1);
      }

      // prefix "+" for numbers starting with country code 1
      if(number.length() == 11) {
         if(number.startsWith("1")) {
            number = "+" + number;
         }
      } else if(number.length() >= 12 && !number.startsWith("+") && number.startsWith("1")) {
         number = "+" + number;
      }

      SLogger.dbg("[UCE#]", Integer.valueOf(this.mSlotId), "getNumberFromSipUri, return: " + number);
      return number;
   }
}
