/*
 * Picks URIs of a given form out of a shared list of associated URIs: an E.164-style SIP URI under
 * the home country code, the first or every sip: URI, a tel: URI, or whether a given URI is in the
 * list. Every method that walks the list synchronizes on the list itself. getDefaultUri prefers
 * the tel: URI and falls back to a sip: URI. getMsisdnFromUri prefers the E.164 SIP URI, falls
 * back to the tel: URI, and hands the chosen one to PhoneNumberUtil for conversion.
 */
package com.bravelin.rcsservice.compatibility.general;

import com.bravelin.rcsservice.interfaces.compatibility.general.IUriResolver;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.telephony.CountryCode;
import com.bravelin.rcsservice.util.telephony.PhoneNumberUtil;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GeneralRule$UriResolver implements IUriResolver {
   private static final String SIP_URI_HEADER = "sip:";
   private static final String TEL_URI_HEADER = "tel:";
   private static final String USER_PHONE_ATTRIBUTE = ";user=phone";
   final GeneralRule generalRule;
   private final int E164_MAX_DIGIT;
   /**
    * Shared list that is also the lock for every scan; a writer is kept out of a scan only if it
    * holds the same monitor.
    */
   private final List mAssociatedUris;

   GeneralRule$UriResolver(GeneralRule rule, List associatedUris) {
      this.generalRule = rule;
      this.E164_MAX_DIGIT = 15;
      this.mAssociatedUris = associatedUris;
   }

   @Override
   public String getE164SipUri() {
      synchronized (this.mAssociatedUris) {
         // Integer.parseInt throws NumberFormatException for a missing or non-numeric MCC or MNC,
         // and that exception leaves this method.
         int mcc = Integer.parseInt(TelephonyProxy.get().getReceivable().getTelephonySubscriptionProfile(this.generalRule.mSlotId).getMcc());
         int mnc = Integer.parseInt(TelephonyProxy.get().getReceivable().getTelephonySubscriptionProfile(this.generalRule.mSlotId).getMnc());
         String countryCode = String.valueOf(CountryCode.getCountyCodeFromMccMnc(this.generalRule.mContext, mcc, mnc));
         // Only a prefix check on the number: after sip: or sips: and an optional plus, the
         // country code must come next, then digit groups each optionally led by a dash, optional
         // ;name=value parts, and @ with a host of word characters, dashes and dots. Any number
         // whose leading digits equal the code passes.
         String pattern = "^sips?:\\+?" + countryCode + "(-?[\\d]+)+(;.+(=.+)?)*@[\\w-.]+(;.+(=.+)?)*$";
         Iterator iterator = this.mAssociatedUris.iterator();
         while (iterator.hasNext()) {
            String uri = (String) iterator.next();
            // The URI must start with the home country code and hold at most 15 digits once dashes are removed
            if (uri.matches(pattern) && uri.replaceAll("-", "").matches("^sips?:\\+?\\d{1,15}[@;].+$")) {
               SLogger.dbg("[COMP]", this.generalRule.mSlotId, "getE164SipUri: " + uri);
               // The suffix is added only to the returned string and never to the list entry, so
               // isMyContactUri will not find this exact value.
               return uri + ";user=phone";
            }
         }
         SLogger.dbg("[COMP]", this.generalRule.mSlotId, "getE164SipUri: E.164 based SIP URI not found");
         return null;
      }
   }

   @Override
   public String getSipUri() {
      synchronized (this.mAssociatedUris) {
         Iterator iterator = this.mAssociatedUris.iterator();
         while (iterator.hasNext()) {
            String uri = (String) iterator.next();
            // The prefix test is case-sensitive and excludes sips: URIs, because their fourth
            // character is not a colon.
            if (uri.startsWith("sip:")) {
               SLogger.dbg("[COMP]", this.generalRule.mSlotId, "getSipUri: " + uri);
               return uri;
            }
         }
         SLogger.dbg("[COMP]", this.generalRule.mSlotId, "getSipUri: SIP URI not found");
         return null;
      }
   }

   @Override
   public List getSipUris() {
      // A new list is built on every call and returned empty, never null, when no entry matches.
      ArrayList uris = new ArrayList();
      synchronized (this.mAssociatedUris) {
         Iterator iterator = this.mAssociatedUris.iterator();
         while (iterator.hasNext()) {
            String uri = (String) iterator.next();
            if (uri.startsWith("sip:")) {
               SLogger.dbg("[COMP]", this.generalRule.mSlotId, "getSipUri: " + uri);
               uris.add(uri);
            }
         }
         if (uris.isEmpty()) {
            SLogger.dbg("[COMP]", this.generalRule.mSlotId, "getSipUri: SIP URI not found");
         }
      }
      return uris;
   }

   @Override
   public String getTelUri() {
      synchronized (this.mAssociatedUris) {
         Iterator iterator = this.mAssociatedUris.iterator();
         while (iterator.hasNext()) {
            String uri = (String) iterator.next();
            // Accepts an optional plus and 1 to 15 digits with no separators, then only name=value
            // parameters. A dashed number such as tel:+1-555 is rejected.
            if (uri.matches("^tel:\\+?\\d{1,15}(;.+=.+)*$")) {
               SLogger.dbg("[COMP]", this.generalRule.mSlotId, "getTelUri: " + uri);
               return uri;
            }
         }
         SLogger.err("[COMP]", this.generalRule.mSlotId, "getTelUri: TEL URI not found");
         return null;
      }
   }

   @Override
   public String getDefaultUri() {
      // Each lookup takes the lock on its own, so the list is not held between the tel: attempt
      // and the sip: attempt.
      String telUri = this.getTelUri();
      String defaultUri = telUri;
      if (telUri == null) {
         defaultUri = this.getSipUri();
      }

      SLogger.dbg("[COMP]", this.generalRule.mSlotId, "getDefaultUri: " + defaultUri);
      return defaultUri;
   }

   @Override
   public String getMsisdnFromUri() {
      // The E.164 SIP URI is passed along with its added ;user=phone parameter.
      String e164SipUri = this.getE164SipUri();
      if (e164SipUri != null) {
         return new PhoneNumberUtil(this.generalRule.mContext, this.generalRule.mSlotId, e164SipUri).convertUriToNumber();
      } else {
         String telUri = this.getTelUri();
         if (telUri != null) {
            PhoneNumberUtil phoneNumberUtil = new PhoneNumberUtil(this.generalRule.mContext, this.generalRule.mSlotId, telUri);
            return phoneNumberUtil.convertUriToNumber();
         } else {
            SLogger.dbg("[COMP]", this.generalRule.mSlotId, "getMsisdnFromUri: Unable to extract MSISDN from URI");
            return null;
         }
      }
   }

   @Override
   public boolean isMyContactUri(String uri) {
      synchronized (this.mAssociatedUris) {
         // Uses String equality, so the match is exact and case-sensitive.
         boolean contains = this.mAssociatedUris.contains(uri);
         SLogger.dbg("[COMP]", this.generalRule.mSlotId, "isMyContactUri: " + uri + " " + contains);
         return contains;
      }
   }
}
