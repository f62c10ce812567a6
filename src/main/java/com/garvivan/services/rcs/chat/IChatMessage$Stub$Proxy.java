package com.garvivan.services.rcs.chat;

import android.os.IBinder;

final class IChatMessage$Stub$Proxy implements IChatMessage {
   private IBinder mRemote;

   /**
    * Holds the remote binder, and asBinder returns it unchanged.
    */
   IChatMessage$Stub$Proxy(IBinder remote) {
      this.mRemote = remote;
   }

   @Override
   public IBinder asBinder() {
      return this.mRemote;
   }
}
