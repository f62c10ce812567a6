package com.bravelin.rcsservice.uce;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server-side binder for IUceProxyService. Transaction codes 1 to 14 map one-to-one to the
 * interface methods, so the proxy must use the same numbers.
 */
public abstract class IUceProxyService$Stub extends Binder implements IUceProxyService {
   static final int TRANSACTION_createOptionsService = 4;
   static final int TRANSACTION_createOptionsServiceForSubscription = 5;
   static final int TRANSACTION_createPresenceService = 7;
   static final int TRANSACTION_createPresenceServiceForSubscription = 8;
   static final int TRANSACTION_destroyOptionsService = 6;
   static final int TRANSACTION_destroyPresenceService = 9;
   static final int TRANSACTION_getOptionsService = 13;
   static final int TRANSACTION_getOptionsServiceForSubscription = 14;
   static final int TRANSACTION_getPresenceService = 11;
   static final int TRANSACTION_getPresenceServiceForSubscription = 12;
   static final int TRANSACTION_getServiceStatus = 10;
   static final int TRANSACTION_isServiceStarted = 3;
   static final int TRANSACTION_startService = 1;
   static final int TRANSACTION_stopService = 2;

   public IUceProxyService$Stub() {
      // Registering the descriptor lets queryLocalInterface return this object when the caller is
      // in the same process.
      this.attachInterface(this, "com.bravelin.rcsservice.uce.IUceProxyService");
   }

   public static IUceProxyService asInterface(IBinder binder) {
      if(binder == null) {
         return null;
      } else {
         IInterface iin = binder.queryLocalInterface("com.bravelin.rcsservice.uce.IUceProxyService");
         // A same-process caller gets the object directly; any other caller gets a proxy that
         // marshals each call into a Parcel.
         return (IUceProxyService)(iin != null && iin instanceof IUceProxyService?(IUceProxyService)iin:new IUceProxyService$Stub$Proxy(binder));
      }
   }

   public IBinder asBinder() {
      return this;
   }

   public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Only user transaction codes (1 to 0xFFFFFF) carry the interface token. System codes above
      // that range are not checked, and a token mismatch makes enforceInterface throw.
      if(code >= 1 && code <= 16777215) {
         data.enforceInterface("com.bravelin.rcsservice.uce.IUceProxyService");
      }

      switch(code) {
      case 1:
         // Arguments must be read in the order the proxy wrote them. For example, case 4 reads the
         // listener binder first and then the long.
         boolean startResult = this.startService(IUceProxyListener$Stub.asInterface(data.readStrongBinder()));
         // The "no exception" marker goes before the result, because the proxy reads it first.
         reply.writeNoException();
         reply.writeBoolean(startResult);
         return true;
      case 2:
         boolean stopResult = this.stopService();
         reply.writeNoException();
         reply.writeBoolean(stopResult);
         return true;
      case 3:
         boolean serviceStarted = this.isServiceStarted();
         reply.writeNoException();
         reply.writeBoolean(serviceStarted);
         return true;
      case 4:
         int optionsHandle = this.createOptionsService(IOptionsProxyListener$Stub.asInterface(data.readStrongBinder()), data.readLong());
         reply.writeNoException();
         reply.writeInt(optionsHandle);
         return true;
      case 5:
         int optionsSubHandle = this.createOptionsServiceForSubscription(IOptionsProxyListener$Stub.asInterface(data.readStrongBinder()), data.readLong(), data.readString());
         reply.writeNoException();
         reply.writeInt(optionsSubHandle);
         return true;
      case 6:
         this.destroyOptionsService(data.readInt());
         reply.writeNoException();
         return true;
      case 7:
         int presenceHandle = this.createPresenceService(IPresenceProxyListener$Stub.asInterface(data.readStrongBinder()), data.readLong());
         reply.writeNoException();
         reply.writeInt(presenceHandle);
         return true;
      case 8:
         int presenceSubHandle = this.createPresenceServiceForSubscription(IPresenceProxyListener$Stub.asInterface(data.readStrongBinder()), data.readLong(), data.readString());
         reply.writeNoException();
         reply.writeInt(presenceSubHandle);
         return true;
      case 9:
         this.destroyPresenceService(data.readInt());
         reply.writeNoException();
         return true;
      case 10:
         boolean serviceStatus = this.getServiceStatus();
         reply.writeNoException();
         reply.writeBoolean(serviceStatus);
         return true;
      case 11:
         IPresenceProxyService presenceService = this.getPresenceService();
         reply.writeNoException();
         reply.writeStrongInterface(presenceService);
         return true;
      case 12:
         IPresenceProxyService presenceSubService = this.getPresenceServiceForSubscription(data.readString());
         reply.writeNoException();
         reply.writeStrongInterface(presenceSubService);
         return true;
      case 13:
         IOptionsProxyService optionsService = this.getOptionsService();
         reply.writeNoException();
         reply.writeStrongInterface(optionsService);
         return true;
      case 14:
         IOptionsProxyService optionsSubService = this.getOptionsServiceForSubscription(data.readString());
         reply.writeNoException();
         reply.writeStrongInterface(optionsSubService);
         return true;
      default:
         // Unknown codes, including system transactions, are handled by Binder.
         return super.onTransact(code, data, reply, flags);
      }
   }
}
