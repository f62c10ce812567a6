/*
 * Provides the shared screen for the settings test fragments: a common layout with Save, Refresh
 * and Back buttons, plus a stub that each subclass fills with its own controls. Subclasses
 * register their settings items in a static map keyed by their simple class name. The buttons, the
 * resume refresh and compareItems all walk every group in that map. The lifecycle order matters:
 * onCreate captures the application context, onCreateView inflates the base layout and runs the
 * stub hook before looking up the buttons, onActivityCreated wires the listeners, and onResume
 * reloads the values.
 */
package com.bravelin.rcsservice.configuration.testfeature.settingsactivity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravelin.rcsservice.R;
import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.configuration.testfeature.ComparisonResult;
import com.bravelin.rcsservice.configuration.testfeature.SettingsManager;
import com.bravelin.rcsservice.configuration.testfeature.settingsitem.IRcsSettingsItem;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.w3c.dom.Element;

public abstract class FragmentSettingsBase extends Fragment {

    protected Context mContext;
    protected static final String TAG = "[CONF][TEST]";
    /**
     * The map is static, so all subclasses and instances share it. Each key is a fragment class's
     * simple name and each value is that class's List of IRcsSettingsItem, so registering the same
     * class again replaces its earlier group.
     */
    static Map mSettingsItemsMap = new HashMap();

    Button mBackBtn;
    Button mRefreshBtn;
    Button mSaveBtn;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        if (mContext == null) {
            mContext = requireActivity().getApplicationContext();
        }
        SLogger.dbg(TAG, -1, "onCreate");
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_settings_options, container, false);
        // The hook runs before the button lookups. Subclasses override it to inflate their own
        // layout into the stub of the base view; the base version only clears the container.
        loadCustomLayoutToViewStub(view,container);

        mSaveBtn = view.findViewById(R.id.btn_al_save);
        mRefreshBtn = view.findViewById(R.id.btn_al_refresh);
        mBackBtn = view.findViewById(R.id.btn_al_back);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The buttons must already have been found by onCreateView before these listeners can be
        // attached.
        setOnClickListeners();
    }


    @Override
    public void onResume() {
        SLogger.dbg(TAG, -1, "onResume");
        super.onResume();
        // This runs after a subclass has registered its items in onActivityCreated, so the
        // controls show the stored values each time the fragment returns to the foreground.
        refreshValues();
    }

    private void setOnClickListeners() {
        setSaveBtnOnClickListener();
        setRefreshBtnOnClickListener();
        setBackBtnOnClickListener();
    }

    private void setSaveBtnOnClickListener() {
        // The accessor is fetched once, when the listener is installed, and reused on every click;
        // refreshValues fetches it again on each call.
        IConfPersistAccessible confPersistAccessible = SettingsManager.getInstance(mContext).getCa();
        mSaveBtn.setOnClickListener(view -> {
            // The loop writes every registered group, not only this fragment's, and then asks the
            // hosting ActivityRcsSettings to update its preset UI.
            Collection<List<IRcsSettingsItem>> allItems = mSettingsItemsMap.values();
            for (List<IRcsSettingsItem> oneGroup : allItems) {
                for (IRcsSettingsItem settingsItem : oneGroup) {
                    settingsItem.setValue(mContext, confPersistAccessible);
                }
            }

            ActivityRcsSettings activityRcsSettings = (ActivityRcsSettings) requireActivity();
            activityRcsSettings.updatePresetUi();
        });
    }


    private void setRefreshBtnOnClickListener() {
        mRefreshBtn.setOnClickListener(view -> {
            refreshValues();
        });
    }

    private void setBackBtnOnClickListener() {
        mBackBtn.setOnClickListener(view -> {
            // Replaces the main options container with a new FragmentMainOptions and pops the
            // activity's back stack. Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so with a
            // null name every entry is popped.
            FragmentManager fragmentManager = getFragmentManager();
            Objects.requireNonNull(fragmentManager);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction
                    .replace(R.id.main_options_fragment, new FragmentMainOptions(), "FragmentMainOptions");

            AppCompatActivity activity = (AppCompatActivity) requireContext();
            activity.getSupportFragmentManager().popBackStack(null, 1);
            fragmentTransaction.commit();
        });
    }

    /**
     * Pushes the stored values into every registered item's control. Both onResume and the Refresh
     * button use it.
     */
    void refreshValues() {
        IConfPersistAccessible confPersistAccessible =
                SettingsManager.getInstance(mContext).getCa();
        Collection<List<IRcsSettingsItem>> allItems = mSettingsItemsMap.values();
        for (List<IRcsSettingsItem> oneGroup : allItems) {
            for (IRcsSettingsItem settingsItem : oneGroup) {
                settingsItem.refreshUi(mContext, confPersistAccessible);
            }
        }
    }

    void loadCustomLayoutToViewStub(View view, ViewGroup container) {
        // Base hook: it only clears any views left in the container. Overrides call it first and
        // then inflate their layout into the stub.
        setRetainInstance(true);
        if (container != null) {
            container.removeAllViews();
        }
    }

    /**
     * Compares each registered item's value in newRootNode with the stored value and combines the
     * results, where ERROR outranks NOT_EQUAL and NOT_EQUAL outranks EQUAL. For example, results
     * EQUAL, NOT_EQUAL, ERROR give ERROR, and an empty map gives EQUAL. Any exception during the
     * walk is logged and returned as ERROR.
     */
    static ComparisonResult compareItems(Context context, Element newRootNode) {
        int logId = -1;
        try {
            IConfPersistAccessible confPersistAccessible =
                    SettingsManager.getInstance(context).getCa();

            boolean hasNotEqual = false;
            boolean hasError = false;
            StringBuilder comparisonResultPerItem = new StringBuilder();

            Collection<List<IRcsSettingsItem>> allItems = mSettingsItemsMap.values();
            for (List<IRcsSettingsItem> oneGroup : allItems) {
                for (IRcsSettingsItem settingsItem : oneGroup) {
                    ComparisonResult result =
                            settingsItem.comparePresetValueToDb(
                                    context,
                                    newRootNode,
                                    confPersistAccessible,
                                    comparisonResultPerItem);
                    // The loop does not stop at the first difference, so every mismatch and every
                    // error is logged with its settings constant.
                    if (result == ComparisonResult.NOT_EQUAL) {
                        hasNotEqual = true;
                        SLogger.dbg(
                                TAG,
                                logId,
                                "Not equal: " + settingsItem.getSettingsConstant());
                    } else if (result == ComparisonResult.ERROR) {
                        hasError = true;
                        SLogger.dbg(TAG, logId,
                                "Error: " + settingsItem.getSettingsConstant());
                    }
                }
            }
            SLogger.dbg(
                    TAG, logId,
                    "Comparison result: " + comparisonResultPerItem.toString());
            return hasError
                    ? ComparisonResult.ERROR
                    : hasNotEqual ? ComparisonResult.NOT_EQUAL : ComparisonResult.EQUAL;
        } catch (Exception e) {
            SLogger.err(TAG, logId, "Exception at compareItems()");
            return ComparisonResult.ERROR;
        }
    }
}
