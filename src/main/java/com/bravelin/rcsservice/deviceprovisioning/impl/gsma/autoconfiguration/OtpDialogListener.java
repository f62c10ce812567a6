/*
 * Receives the user's answer to a dialog asking for a one-time password during SMS-based
 * auto-configuration and passes it to the owning AutoConfOpsSmsAuth. Declining runs its abort
 * path, and accepting stores the entered OTP and sends the request again.
 */
package com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;

import com.bravelin.rcsservice.R;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

class OtpDialogListener implements UserDialog.IUserDialog {
    final AutoConfOpsSmsAuth auth;

    OtpDialogListener(AutoConfOpsSmsAuth autoConfOpsSmsAuth) {
        this.auth = autoConfOpsSmsAuth;
    }

    @Override
    public void onDecline(AlertDialog alertDialog, DialogInterface dialogInterface, int which) {
        SLogger.dbg("[DEVP]", this.auth.mSlotId, "user decline with entering new OTP", LoggerTopic.MODULE);
        this.auth.handleUserAbort();
        this.auth.mInternalDialog = null;
    }

    @Override
    public void onAccept(AlertDialog alertDialog, DialogInterface dialogInterface, int which) {
        EditText editText = (EditText) alertDialog.findViewById(R.id.input_editview);
        // If the input view is missing, no OTP is stored and no request is sent, but the dialog
        // reference is still cleared below.
        if (editText != null) {
            Editable text = editText.getText();
            // A null Editable becomes an empty string, so setOtp never receives null.
            String otp = text == null ? "" : text.toString();
            SLogger.dbg("[DEVP]", this.auth.mSlotId, "input OTP received", LoggerTopic.MODULE);
            this.auth.getProperties().setOtp(otp);
            this.auth.onRequest();
        }
        this.auth.mInternalDialog = null;
    }
}
