/*
 * Runnable that binds the in-package ShannonUceService with a new
 * UceServiceProxy$UceProxyServiceConnection each time it runs. It also supplies the retry delay
 * that connection uses when it posts this runnable again.
 */
package com.bravelin.rcsservice.uce.proxy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.uce.ShannonUceService;

class UceServiceProxy$WaitingBindService implements Runnable {
        final static int MAX_DELAY = 64000;
        final UceServiceProxy mProxy;
        int mDelay;
        UceServiceProxy$WaitingBindService(UceServiceProxy proxy) {
            mProxy = proxy;
            mDelay = 1;
        }

        /**
         * Doubles mDelay before returning it, so successive calls yield 2, 4, … 32768. The next
         * doubling gives 65536, which exceeds MAX_DELAY, so mDelay resets and 1 is returned,
         * restarting the cycle.
         */
        public int getLimitedExponentialDelay() {
            mDelay *= 2;
            if (mDelay > MAX_DELAY) {
                mDelay = 1;
            }
            return mDelay;
        }

        @Override
        public void run() {
            Intent mainSVC = new Intent("com.bravelin.rcsservice.uce.ShannonUceService")
                    .setComponent(new ComponentName(mProxy.getPackageName(), ShannonUceService.class.getName()));

            boolean ret = false;
            // With no mContext the bind is skipped and "sent:false" is logged.
            if (mProxy.mContext != null)
                ret = mProxy.mContext.bindService(mainSVC, new UceServiceProxy$UceProxyServiceConnection(mProxy), Context.BIND_AUTO_CREATE);
            SLogger.dbg("[UCE#]", Integer.valueOf(-1), "sent:" + ret);
        }
    }
