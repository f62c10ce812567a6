/*
 * Stands for telephony's SMS service ("isms", ISms), which android-all's SmsManager asks for the
 * subscription that sends SMS, and whether that one sends SMS over IMS, before it splits or sends
 * a text (Robolectric registers none, so SmsManager throws "Sms is not supported"). The preferred
 * SMS subscription it gives is the default SMS subscription that SubscriptionManager holds, or
 * else the active data subscription: on a phone with one SIM, that SIM's; its SMS go over the
 * circuit-switched network (the 3GPP format), not over IMS. The sending itself is
 * ShadowSmsManager's.
 */
package stubs.telephony;

import android.os.Binder;
import android.telephony.SubscriptionManager;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Proxy;

import org.robolectric.shadows.ShadowServiceManager;

public final class SmsService {
    private static final String SERVICE_NAME = "isms";

    private SmsService() {
    }

    /** Registers the SMS service where TelephonyManager looks it up. */
    public static void install() {
        Binder binder = new Binder();
        ISms sms = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
                new Class<?>[] {ISms.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getPreferredSmsSubscription":
                            return preferredSubscription();
                        case "isImsSmsSupportedForSubscriber":
                            return false;
                        case "asBinder":
                            return binder;
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
        binder.attachInterface(sms, ISms.class.getName());
        ShadowServiceManager.addBinderService(SERVICE_NAME, ISms.class, sms);
    }

    private static int preferredSubscription() {
        int subscription = SubscriptionManager.getDefaultSmsSubscriptionId();
        return SubscriptionManager.isValidSubscriptionId(subscription) ? subscription
                : SubscriptionManager.getActiveDataSubscriptionId();
    }
}
