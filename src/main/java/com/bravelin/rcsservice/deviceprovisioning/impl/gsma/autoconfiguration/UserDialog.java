/*
 * Builds and shows a system-window alert dialog with a title, a message, optional Accept and
 * Reject buttons and an optional input view, and forwards button clicks to an IUserDialog
 * listener. notifyMessage gets its builder from createNewAlertDialogBuilder, a package-private
 * method that a subclass can replace.
 */
package com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

import com.bravelin.rcsservice.R;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

public class UserDialog {
    private static final String TAG = "[DEVP]";
    private final Context mContext;

    public UserDialog(Context context) {
        SLogger.dbg(TAG, -1, "Constructor");
        this.mContext = context;
    }

    /**
     * Nothing is shown when the title or message is null; the builder is created first and then
     * dropped. A null listener is allowed, and clicks are then only logged.
     */
    public void notifyMessage(String title, String message, boolean isAcceptable,
            boolean isRejectable, boolean needInput, IUserDialog dialog) {
        SLogger.dbg(TAG, -1,
                "notifyMessage, title: " + title + ", message: " + message + ", isAcceptable: "
                        + isAcceptable + ", isRejectable: " + isRejectable + ", needInput: "
                        + needInput, LoggerTopic.MODULE);

        AlertDialog.Builder builder = createNewAlertDialogBuilder(mContext);

        if (title == null) {
            return;
        }

        builder.setTitle(title);

        if (message == null) {
            return;
        }

        builder.setMessage(message);

        final AlertDialog alertDialog = builder.create();

        // Set before show(); TYPE_SYSTEM_DIALOG makes the dialog a system window instead of one
        // owned by an activity.
        if ((alertDialog.getWindow() != null)) {
            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
        }

        if (isAcceptable) {
            // The click lambda captures alertDialog, so the listener gets the dialog itself
            // alongside the DialogInterface and the button id.
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Accept",
                    (dialogInterface, which) -> {
                        SLogger.dbg(TAG, -1, "onClick Accept Button");
                        if (dialog == null) {
                            SLogger.dbg(TAG, -1,
                                    "onClick Accept Button listener is null");
                        } else {
                            SLogger.dbg(TAG, -1,
                                    "onClick Accept Button and execute listener");
                            dialog.onAccept(alertDialog, dialogInterface, which);
                        }
                    });
        }

        if (isRejectable) {
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Reject",
                    (dialogInterface, which) -> {
                        SLogger.dbg(TAG, -1, "onClick Reject Button");
                        if (dialog == null) {
                            SLogger.dbg(TAG, -1,
                                    "onClick Reject Button listener is null");
                        } else {
                            SLogger.dbg(TAG, -1,
                                    "onClick Accept Button and execute listener");
                            dialog.onDecline(alertDialog, dialogInterface, which);
                        }
                    });
        }

        // The inflated view is not read here; the listener can reach it through the AlertDialog it
        // is given.
        if (needInput) {
            View view = View.inflate(mContext, R.layout.dialog_edit_imei, null);
            alertDialog.setView(view);
        }

        SLogger.dbg(TAG, -1, "Show dialog");
        alertDialog.show();
    }

    /**
     * Kept apart from notifyMessage so that a subclass can supply a different builder.
     */
    AlertDialog.Builder createNewAlertDialogBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    /**
     * Both methods receive the shown dialog, the clicked DialogInterface and the button id,
     * DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    public interface IUserDialog {
        void onAccept(AlertDialog dialog, DialogInterface dialogInterface, int which);

        void onDecline(AlertDialog dialog, DialogInterface dialogInterface, int which);

    }

}
