/*
 * Answers enriched-calling authorization and data-off questions for one slot by layering three
 * sources. A non-zero test-feature setting (composer auth only) wins outright. Otherwise a value
 * from the device operator profile is read, and if that read throws, a hard default is kept. That
 * value then serves as the fallback for the SERVICES entry under this rule's own configuration
 * path.
 */
package com.bravelin.rcsservice.compatibility.enrichedcalling;

import android.content.Context;

import com.bravelin.rcsservice.compatibility.ServiceRuleBase;
import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.configuration.ConfPath.Root;
import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.datamodels.types.settings.EnrichedCall;
import com.bravelin.rcsservice.interfaces.enrichedcalling.rules.IEnrichCallRule;
import com.bravelin.rcsservice.log.SLogger;

public class EnrichCallRule extends ServiceRuleBase implements IEnrichCallRule
{
    private static final String TAG = "[COMP]";

    public EnrichCallRule(Context context, int slotId)
    {
        super(context, slotId);
    }

    public EnrichCallRule(Context context, int slotId, ConfPath.Root root)
    {
        super(context, slotId, root);
    }

    @Override
    public int getCallComposerAuth()
    {
        // Zero is the result when neither the test feature nor the operator profile supplies a
        // value.
        int authorized = 0;

        int callComposerTestFeature = SettingsUtil.getIntegerFromTestFeature(mConfig, EnrichedCall.COMPOSER_AUTH, 0);
        // Zero counts as "not set", so a test feature can never force composer auth to 0.
        if (callComposerTestFeature != 0)
        {
            SLogger.dbg(TAG, mSlotId, "callComposerTestFeature: " + callComposerTestFeature);
            return callComposerTestFeature;
        }

        // Any exception from building the path or reading the value is swallowed and logged,
        // leaving authorized at 0.
        try
        {
            ConfPath confPath =
                    mConfig.getConfPathBuilder(Root.DEVICE_OPERATOR_PROFILE).append("composerAuth")
                            .build();
            authorized = mConfig.getIntegerObjectValue(confPath);
        } catch (Exception e)
        {
            SLogger.dbg(TAG, mSlotId, "Please check configuration.xml for: composerAuth");
        }

        // The operator value is only the default here. For example, with no test feature and
        // operator composerAuth=2, the result is 2 unless the SERVICES entry overrides it.
        return getConfInterface().getIntegerObjectValue(
                getConfPathBuilder().append("SERVICES").append("composerAuth").build(), authorized);
    }

    @Override
    public boolean isSharedSketchAuthorized()
    {
        // False is kept if the operator-profile read fails.
        boolean authorized = false;

        try
        {
            ConfPath confPath =
                    mConfig.getConfPathBuilder(Root.DEVICE_OPERATOR_PROFILE).append("sharedSketchAuth").build();
            // Only the exact integer 1 counts as authorized; 0, 2 or any other value yields false.
            authorized = (mConfig.getIntegerObjectValue(confPath) == 1);
        } catch (Exception e)
        {
            SLogger.dbg(TAG, mSlotId, "Please check configuration.xml for: sharedSketchAuth");
        }

        // The integer-derived operator flag becomes the default for a boolean lookup, so the
        // SERVICES entry is read as a boolean.
        return getConfInterface().getBooleanObjectValue(
                getConfPathBuilder().append("SERVICES").append("sharedSketchAuth").build(), authorized);
    }

    @Override
    public boolean isSharedMapAuthorized()
    {
        // Same pattern as the shared-sketch check: a failed read leaves false, and only 1
        // authorizes.
        boolean authorized = false;

        try
        {
            ConfPath confPath =
                    mConfig.getConfPathBuilder(Root.DEVICE_OPERATOR_PROFILE).append("sharedMapAuth").build();
            authorized = (mConfig.getIntegerObjectValue(confPath) == 1);
        } catch (Exception e)
        {
            SLogger.dbg(TAG, mSlotId, "Please check configuration.xml for: sharedMapAuth");
        }

        return getConfInterface().getBooleanObjectValue(
                getConfPathBuilder().append("SERVICES").append("sharedMapAuth").build(), authorized);
    }

    @Override
    public boolean isPostCallAuthorized()
    {
        // Same pattern as the shared-sketch check: a failed read leaves false, and only 1
        // authorizes.
        boolean authorized = false;

        try
        {
            ConfPath confPath =
                    mConfig.getConfPathBuilder(Root.DEVICE_OPERATOR_PROFILE).append("postCallAuth").build();
            authorized = (mConfig.getIntegerObjectValue(confPath) == 1);
        } catch (Exception e)
        {
            SLogger.dbg(TAG, mSlotId, "Please check configuration.xml for: postCallAuth");
        }

        return getConfInterface().getBooleanObjectValue(
                getConfPathBuilder().append("SERVICES").append("postCallAuth").build(), authorized);
    }

    @Override
    public int getPreAndPostCallDataOff()
    {
        // The default is 1, not 0, so a missing or unreadable operator entry yields 1 unless
        // SERVICES overrides it.
        int dataOff = 1;

        try
        {
            ConfPath confPath = mConfig.getConfPathBuilder(Root.DEVICE_OPERATOR_PROFILE).append("preAndPostCallDataOff")
                    .build();
            dataOff = mConfig.getIntegerObjectValue(confPath);
        } catch (Exception e)
        {
            SLogger.dbg(TAG, mSlotId, "Please check configuration.xml for: preAndPostCallDataOff");
        }

        // Raw integer passthrough: unlike the auth flags, no comparison with 1 is made.
        return getConfInterface().getIntegerObjectValue(
                getConfPathBuilder().append("SERVICES").append("preAndPostCallDataOff").build(), dataOff);
    }

    @Override
    public int getContentShareDataOff()
    {
        // The default is 1, as in getPreAndPostCallDataOff, and the same two-level lookup follows.
        int dataOff = 1;

        try
        {
            ConfPath confPath =
                    mConfig.getConfPathBuilder(Root.DEVICE_OPERATOR_PROFILE).append("contentShareDataOff").build();
            dataOff = mConfig.getIntegerObjectValue(confPath);
        } catch (Exception e)
        {
            SLogger.dbg(TAG, mSlotId, "Please check configuration.xml for: contentShareDataOff");
        }

        return getConfInterface().getIntegerObjectValue(
                getConfPathBuilder().append("SERVICES").append("contentShareDataOff").build(), dataOff);
    }
}
