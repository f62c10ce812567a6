/*
 * Answers contact queries for one SIM slot. Number checks and formatting go through a
 * PhoneNumberUtil built on each call from the context, the slot and the raw string. The three
 * country-code queries each read the slot's subscription profile from TelephonyProxy and map its
 * MCC and MNC to a country code. vCard requests are forwarded to the slot's contact manager. The
 * class keeps no state beyond the context and slot set in the constructor, so its methods need no
 * call order.
 */
package com.bravelin.rcsservice.gsma.contact;

import android.content.Context;
import android.net.Uri;

import com.garvivan.services.rcs.contact.ContactId;
import com.garvivan.services.rcs.contact.IContactUtil;
import com.bravelin.rcsservice.interfaces.chat.participant.IContactManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.telephony.CountryCode;
import com.bravelin.rcsservice.util.telephony.PhoneNumberUtil;
import com.bravelin.rcsservice.util.telephony.TelephonyInfo;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

public class ContactUtilImpl extends IContactUtil.Stub {

    private static final String TAG = "[GSMA][CONT]";
    private final Context mContext;
    /**
     * Slot index from the constructor's phoneId, passed to every number, telephony,
     * contact-manager and logging call.
     */
    private final int mSlotId;

    public ContactUtilImpl(Context context, int phoneId) {
        SLogger.dbg(TAG, phoneId, "Constructor");
        mContext = context;
        mSlotId = phoneId;
    }

    @Override
    public boolean isValidContact(String contact) {
        PhoneNumberUtil phoneNumUtil = new PhoneNumberUtil(mContext, mSlotId, contact);
        return phoneNumUtil.isNumberValid();
    }

    @Override
    public ContactId formatContact(String contact) throws IllegalArgumentException {
        // Formats first, then validates the formatted string rather than the raw input, so the
        // result is null whenever the formatted form fails validation.
        PhoneNumberUtil phoneNumUtil = new PhoneNumberUtil(mContext, mSlotId, contact);
        ContactId contactId = new ContactId(phoneNumUtil.formatPhoneNumber());
        if (isValidContact(contactId.toString())) {
            return contactId;
        } else {
            // Phone number is not valid
            return null;
        }
    }

    @Override
    public String getMyCountryCode() {
        // A missing subscription profile skips straight to null; otherwise the MCC and MNC strings
        // are parsed as ints and mapped to a country code.
        TelephonyInfo teleInfo = TelephonyProxy.get().getReceivable()
                .getTelephonySubscriptionProfile(mSlotId);
        if (teleInfo != null) {
            try {
                int countryCode = CountryCode.getCountyCodeFromMccMnc(mContext,
                        Integer.parseInt(teleInfo.getMcc()), Integer.parseInt(teleInfo.getMnc()));
                SLogger.info(TAG, mSlotId, "getMyCountryCode: " + countryCode);
                return String.valueOf(countryCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public String getMyCountryAreaCode() {
        // Computes the same value by the same steps as getMyCountryCode; only the log label
        // differs.
        TelephonyInfo teleInfo = TelephonyProxy.get().getReceivable()
                .getTelephonySubscriptionProfile(mSlotId);
        if (teleInfo != null) {
            try {
                int countryCode = CountryCode.getCountyCodeFromMccMnc(mContext,
                        Integer.parseInt(teleInfo.getMcc()), Integer.parseInt(teleInfo.getMnc()));
                SLogger.info(TAG, mSlotId, "getMyCountryAreaCode: " + countryCode);
                return String.valueOf(countryCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public boolean isMyCountryCodeDefined() {
        TelephonyInfo teleInfo = TelephonyProxy.get().getReceivable()
                .getTelephonySubscriptionProfile(mSlotId);
        if (teleInfo != null) {
            try {
                int countryCode = CountryCode.getCountyCodeFromMccMnc(mContext,
                        Integer.parseInt(teleInfo.getMcc()), Integer.parseInt(teleInfo.getMnc()));
                // Only a positive code counts as defined; zero or negative, a missing profile or
                // any exception all fall through to false.
                if (countryCode > 0) {
                    SLogger.info(TAG, mSlotId, "isMyCountryCodeDefined: true");
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SLogger.warn(TAG, mSlotId, "isMyCountryCodeDefined: false");
        return false;
    }

    @Override
    public Uri getVCard(Uri contact) {
        SLogger.dbg(TAG, mSlotId, "getVCard");
        // Delegates to the slot's IContactManager instance and returns its Uri unchanged.
        return IContactManager.getInstance(mContext, mSlotId).getVCard(contact);
    }
}
