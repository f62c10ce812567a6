/*
 * Builds the HTTP Basic authorization value for the file-transfer content server from the user
 * name and password in the slot's chat service rule. It returns null when the RCS profile is not
 * yet available.
 */
package com.bravelin.rcsservice.filetransfer;

import android.content.Context;
import android.util.Base64;

import com.bravelin.rcsservice.authentication.HttpAuthenticate;
import com.bravelin.rcsservice.interfaces.compatibility.chat.IChatRule;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;

import java.nio.charset.StandardCharsets;

public class FtHttpAuthenticate extends HttpAuthenticate {
    private static final String TAG = "[FT##]";

    public FtHttpAuthenticate(Context context, int slotId) {
        super(context, slotId);
    }

    @Override
    public String getBasicAuth() {
        // Remains null if reading the profile throws, and that null is what the caller receives.
        String authHeader = null;
        // The user name and password are joined as name:pw, then the text is US-ASCII encoded and
        // Base64 encoded without line breaks. For example, user and pw give " Basic dXNlcjpwdw=="
        // with a leading space. A null name or password is concatenated as the text null.
        try {
            final IChatRule chatServiceRule = IRcsProfileManager.getInstance(mContext, mSlotId)
                    .getProfile().getChatServiceRule();
            final String userName = chatServiceRule.getFtHttpCSUser();
            final String pwd = chatServiceRule.getFtHttpCSPwd();

            if (userName != null) {
                SLogger.dbg(TAG, mSlotId, "getBasicAuth, FT HTTP CS USER : "
                        + userName);
            }

            // Only the presence of the password is logged, never its value.
            if (pwd != null) {
                SLogger.dbg(TAG, mSlotId, "getBasicAuth, FT HTTP CS PWD : <set>");
            }

            // Basic Authentication:
            // RFC7617 describes the "Basic" HTTP authentication scheme.
            // quote from RFC2617:
            // "Basic:
            //   The "basic" authentication scheme is based on the model that the
            //   client needs to identify itself with a user-ID and password for
            //   each realm."
            authHeader = " Basic "
                    + Base64.encodeToString((userName + ":" + pwd)
                            .getBytes(StandardCharsets.US_ASCII), Base64.NO_WRAP);
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
        }

        return authHeader;
    }
}
