/*
 * Provides a GBA test page. Its layout holds a switch, bound to a security settings item that is
 * registered with the base class, and a button that sends a GBA authenticated request.
 * setSendGbaRequestOnClickListener builds a single GbaSessionData up front from the telephony
 * proxy, the subscription profile and the RCS profile's user agent. Each click then starts a
 * challenge with that data through a new authenticator. If any setup step throws, the button is
 * disabled; request results are only logged.
 */
package com.bravelin.rcsservice.configuration.testfeature.settingsactivity;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;

import androidx.appcompat.widget.SwitchCompat;

import com.bravelin.rcsservice.R;
import com.bravelin.rcsservice.authentication.gba.SingleRegiGbaAuthenticator;
import com.bravelin.rcsservice.configuration.testfeature.settingsitem.SwitchRcsSecuritySettingsItem;
import com.bravelin.rcsservice.connection.http.Method;
import com.bravelin.rcsservice.datamodels.gba.FeatureNotReadyException;
import com.bravelin.rcsservice.datamodels.gba.GbaSessionData;
import com.bravelin.rcsservice.datamodels.gba.RealmParameterFirstPart;
import com.bravelin.rcsservice.datamodels.http.IHttpSessionData;
import com.bravelin.rcsservice.datamodels.http.authentication.Authorization;
import com.bravelin.rcsservice.datamodels.http.authentication.IAuthenticateResponseListener;
import com.bravelin.rcsservice.datamodels.useragent.UserAgent;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.util.telephony.ITelephonyProxyReceivable;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

import java.util.Collections;

public class FragmentSettingsSecurity extends FragmentSettingsBase {

    private static final int CUSTOM_LAYOUT_ID = R.layout.custom_layout_gba;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(CUSTOM_LAYOUT_ID, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SwitchCompat gbaSwitch = requireView().findViewById(R.id.gba_switch);

        // Unlike the generic switch items, the security switch item is built from the switch
        // alone, with no settings key.
        SwitchRcsSecuritySettingsItem switchRcsSecuritySettingsItem = new SwitchRcsSecuritySettingsItem(gbaSwitch);
        // Must run after the custom layout is in place, because it looks up the button through
        // requireView().
        setSendGbaRequestOnClickListener();
        // Registered as a one-element list under this class's simple name;
        // Collections.singletonList cannot be added to or changed.
        mSettingsItemsMap.put(this.getClass().getSimpleName(), Collections.singletonList(switchRcsSecuritySettingsItem));
    }

    @Override
    public void loadCustomLayoutToViewStub(View view, ViewGroup container) {
        // Unlike the other pages, this override does not call the base step. It keeps the fragment
        // instance across configuration changes, empties a non-null container, and then inflates
        // the stub itself.
        setRetainInstance(true);
        if (container != null) {
            container.removeAllViews();
        }
        ViewStub viewStub = view.findViewById(R.id.stub);
        viewStub.setLayoutResource(CUSTOM_LAYOUT_ID);
        viewStub.inflate();
    }

    private void setSendGbaRequestOnClickListener() {
        Button sendGbaRequestButton = requireView().findViewById(R.id.send_gba_request_button);

        try {
            // Enabled first so that a successful setup leaves the button clickable; the catch
            // below turns it off again.
            sendGbaRequestButton.setEnabled(true);

            // The subscription id is fixed at 1 and mapped to a phone id, which then selects the
            // subscription profile and the RCS profile used below.
            int subId = 1;
            ITelephonyProxyReceivable receivable = TelephonyProxy.get().getReceivable();
            int phoneId = receivable.getPhoneIdFromSubId(subId);
            // Built once here and captured by the click handler, so every click reuses this same
            // object together with the fields set just below.
            GbaSessionData gbaSessionData = new GbaSessionData(subId, 0, 2,
                    Uri.parse("https://3GPP-bootstrapping@bsf.carrier.example/"), new byte[]{1, 0, 1, 0, 47},
                    true);
            gbaSessionData.setPhoneId(phoneId);
            // The private user identity comes from getImpi on the phone's subscription profile. If
            // any call in this chain throws, control jumps to the catch and the button ends up
            // disabled.
            gbaSessionData.setPrivateUserIdentity(receivable.getTelephonySubscriptionProfile(phoneId).getImpi());
            // getUserAgentForGba throws instead of returning null, so a missing user agent also
            // leaves the button disabled.
            gbaSessionData.setUserAgent(getUserAgentForGba(phoneId));
            gbaSessionData.setNafMethod(Method.GET);

            // Both callbacks only write a log line, and both pass -1 rather than the resolved
            // phone id.
            IAuthenticateResponseListener listener = new IAuthenticateResponseListener() {
                @Override
                public void onResponse(Authorization authorization, IHttpSessionData sessionData) {
                    SLogger.dbg("[CONF][TEST]", -1, "sendNafAuthenticatedRequest succeeded");
                }

                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    SLogger.warn("[CONF][TEST]", -1, "sendNafAuthenticatedRequest failed");
                }
            };

            // Each click creates a new authenticator for the GBA digest realm and challenges with
            // the shared session data and listener.
            sendGbaRequestButton.setOnClickListener(view ->
                    new SingleRegiGbaAuthenticator(RealmParameterFirstPart.GBA_DIGEST).challenge(gbaSessionData, listener));
        } catch (Exception e) {
            // Any exception from resolving the phone, the profiles or the user agent ends up here,
            // and the button stays disabled for this view.
            SLogger.warn("[CONF][TEST]", -1, "Send GBA request button is disabled, due to exception: " + e);
            sendGbaRequestButton.setEnabled(false);
        }
    }

    /**
     * A null user agent from the profile is never returned directly; it becomes a
     * FeatureNotReadyException. After the RcsProfileIllegalStateException catch logs an error, an
     * IllegalStateException is thrown, so null is never returned.
     */
    private UserAgent getUserAgentForGba(int phoneId) {
        UserAgent userAgent = null;
        try {
            userAgent = IRcsProfileManager.getInstance(mContext, phoneId).getProfile()
                    .getGeneralRule().getUserAgentBootstrappingFunction();
            if (userAgent != null) {
                return userAgent;
            }
            throw new FeatureNotReadyException("Failed to get User Agent for GBA.");
        } catch (RcsProfileIllegalStateException e) {
            // The profile exception is logged with the phone id, and control then falls through to
            // the IllegalStateException below.
            SLogger.err("[CONF][TEST]", phoneId, e);
        }
        throw new IllegalStateException("Failed to get User Agent for GBA.");
    }
}
