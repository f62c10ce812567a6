package com.garvivan.services.rcs.chat;

import android.os.IBinder;

final class IChatServiceConfiguration$Stub$Proxy implements IChatServiceConfiguration {
   private IBinder mRemote;

   /**
    * Holds the remote binder, and asBinder returns it unchanged.
    */
   IChatServiceConfiguration$Stub$Proxy(IBinder remote) {
      this.mRemote = remote;
   }

   @Override
   public IBinder asBinder() {
      return this.mRemote;
   }
}
