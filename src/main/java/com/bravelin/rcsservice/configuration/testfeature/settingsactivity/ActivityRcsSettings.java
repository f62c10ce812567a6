/*
 * A test-only settings screen that holds a configuration-state fragment and a main-options
 * fragment. It closes itself in production builds, both when it is created and on every resume. On
 * first creation it adds both fragments and passes the launching Intent's extras to them as
 * arguments. When it is recreated, it fetches the existing state fragment from the fragment
 * manager, so updatePresetUi always has a fragment to forward to.
 */
package com.bravelin.rcsservice.configuration.testfeature.settingsactivity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bravelin.rcsservice.R;
import com.bravelin.rcsservice.configuration.testfeature.SettingsManager;
import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.interfaces.configuration.testfeature.ISettingsManager;
import com.bravelin.rcsservice.log.SLogger;

public class ActivityRcsSettings extends AppCompatActivity {

    static final String TAG = "[CONF][TEST]";
    private static final int INVALID_SLOT_ID = -1;
    private FragmentConfigState mConfigStateFragment;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SLogger.dbg(TAG, INVALID_SLOT_ID, "onCreate");
        super.onCreate(savedInstanceState);

        // Returning here after finish() skips inflating the layout and adding fragments to a
        // screen that is closing.
        if (closeActivityIfProductionBuild()) {
            return;
        }

        setContentView(R.layout.activity_rcs_settings);

        if (mContext == null) {
            mContext = getApplicationContext();
        }

        // Fragments are added only on a fresh start; after recreation the fragment manager
        // restores them, and adding them again would stack duplicates.
        if (savedInstanceState == null) {
            mConfigStateFragment = new FragmentConfigState();
            mConfigStateFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.config_state_fragment, mConfigStateFragment, "ConfigStateFragment").commit();

            Fragment optionsFragment = new FragmentMainOptions();
            optionsFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.main_options_fragment,
                    optionsFragment, "MainOptionsFragment").commit();
        } else {
            // The reference is taken again from the restored fragment, because fields are not kept
            // across recreation.
            mConfigStateFragment = (FragmentConfigState) getSupportFragmentManager()
                    .findFragmentById(R.id.config_state_fragment);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check is repeated on resume, and its return value is not needed here because
        // finish() has already been called when it is true.
        closeActivityIfProductionBuild();
    }

    /**
     * Reads the active preset from the SettingsManager singleton and has the state fragment redraw
     * its preset status; this relies on onCreate having set mConfigStateFragment.
     */
    public void updatePresetUi() {
        ISettingsManager settingsManager = SettingsManager.getInstance(mContext);
        mConfigStateFragment.updatePresetXmlDbUi(settingsManager.getActivePreset());
    }

    private boolean closeActivityIfProductionBuild() {
        if (SettingsUtil.isProductionBuild()) {
            SLogger.err(TAG, INVALID_SLOT_ID, "RCS Settings is disabled in production builds.");
            this.finish();
            return true;
        }
        return false;
    }
}
