/*
 * Classifies a SIP response by its reason code and the text of its CSeq header, so a caller can
 * tell whether a dialog failed to form, was closed, or is starting. Each check is a substring test
 * on the CSeq header. A null header always yields false, and the class holds no state.
 */
package com.bravelin.rcsservice.sipdelegate;

import android.telephony.SubscriptionManager;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

public class DialogStateChecker {

    private static final String TAG = "[SIPD]";


    // True when a response to an INVITE carries a reason code other than -1, 100, 180 or 200
    public static boolean checkIfDialogEstablishmentFailure(int reasonCode, String cSeqHeader) {
        SLogger.dbg(TAG, Integer.valueOf(SubscriptionManager.INVALID_SIM_SLOT_INDEX), "checkIfDialogEstablishmentFailure, reasonCode " + reasonCode + ", CSeq header " + cSeqHeader);
        // The null test comes first so contains never runs on null; any code that
        // isInvalidReasonCode rejects, such as TRYING_CODE, returns false even when the header
        // names INVITE.
        if (cSeqHeader == null || !isInvalidReasonCode(reasonCode) || !cSeqHeader.contains("INVITE")) {
            return false;
        }
        return true;
    }

    private static boolean isInvalidReasonCode(int reasonCode) {
        // Exactly these four SipMessageConstants values count as normal, so every other code is
        // logged and treated as a failure code.
        if (reasonCode == SipMessageConstants.REQUEST_MSG || reasonCode == SipMessageConstants.TRYING_CODE || reasonCode == SipMessageConstants.RINGING_CODE || reasonCode == SipMessageConstants.SUCCESS_CODE) {
            return false;
        }
        SLogger.dbg(TAG, Integer.valueOf(SubscriptionManager.INVALID_SIM_SLOT_INDEX), "isInvalidReasonCode, reasonCode " + reasonCode, LoggerTopic.MODULE);
        return true;
    }

    public static boolean checkIfDialogClosed(int reasonCode, String cSeqHeader) {
        SLogger.dbg(TAG, Integer.valueOf(SubscriptionManager.INVALID_SIM_SLOT_INDEX), "checkIfDialogClosed, reasonCode " + reasonCode + ", CSeq header " + cSeqHeader);
        // Only a SUCCESS_CODE answer to a BYE counts as closed; a BYE answered with any other code
        // leaves the dialog counted as open.
        return cSeqHeader != null && reasonCode == SipMessageConstants.SUCCESS_CODE && cSeqHeader.contains("BYE");
    }

    public static boolean checkIfNewDialog(String cSeqHeader) {
        if (cSeqHeader == null) {
            return false;
        }
        // The non-short-circuit | runs both contains checks; either method name appearing anywhere
        // in the header marks a new dialog.
        boolean isNewDialog = cSeqHeader.contains("INVITE") | cSeqHeader.contains("MESSAGE");
        SLogger.dbg(TAG, Integer.valueOf(SubscriptionManager.INVALID_SIM_SLOT_INDEX), "checkIfNewDialog " + isNewDialog);
        return isNewDialog;
    }
}
