/*
 * Supplies HTTP Basic credentials from the chatbot service rule in the slot's RCS profile; the
 * rest of the authentication handling is inherited from HttpAuthenticate.
 */
package com.bravelin.rcsservice.maap;

import android.content.Context;
import android.util.Base64;

import com.bravelin.rcsservice.authentication.HttpAuthenticate;
import com.bravelin.rcsservice.interfaces.compatibility.chatbot.IChatbotRule;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;

import java.nio.charset.StandardCharsets;

public class MaapHttpAuthenticate extends HttpAuthenticate {
    protected static final String TAG = "[MAAP]";

    public MaapHttpAuthenticate(Context context, int slotId) {
        super(context, slotId);
    }

    /**
     * overrides getBasicAuth implementation to suit maap requirement
     */
    @Override
    public String getBasicAuth(){
        String basicAuth = null;
        try {
            // Throws RcsProfileIllegalStateException while the profile is not ready; the catch
            // then leaves the result null.
            IChatbotRule chatbotRule = IRcsProfileManager.getInstance(mContext, mSlotId)
                    .getProfile().getChatbotServiceRule();
            if(chatbotRule.getHttpUserName() != null){
                String httpBasicUserNameStr =
                        chatbotRule.getHttpUserName();
                String logMsg = "getBasicAuth, Chatbot CS USER : "+httpBasicUserNameStr;
                SLogger.dbg(TAG, mSlotId, logMsg);
            }
            if(chatbotRule.getHttpPassword() != null){
                // Only the presence of the password is logged, never its value.
                String logMsg = "getBasicAuth, Chatbot CS PWD : ****";
                SLogger.dbg(TAG, mSlotId, logMsg);
            }
            if (chatbotRule.getHttpUserName() != null && chatbotRule.getHttpPassword() != null) {
                // Credentials are joined as user:password and encoded as US-ASCII bytes.
                byte[] credentials = (chatbotRule.getHttpUserName() +
                        ":" + chatbotRule.getHttpPassword())
                        .getBytes(StandardCharsets.US_ASCII);

                // NO_WRAP keeps the encoding on one line. For example, user "user" with password
                // "pw" gives " Basic dXNlcjpwdw==", leading space included.
                basicAuth = " Basic " + Base64.encodeToString(credentials, Base64.NO_WRAP);
            } else {
                String logMsg = "HttpUserName or HttpPassword is Null";
                SLogger.dbg(TAG, mSlotId, logMsg);
            }
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
        }
        // Null when either credential is missing or the profile is not ready.
        return basicAuth;
    }
}
