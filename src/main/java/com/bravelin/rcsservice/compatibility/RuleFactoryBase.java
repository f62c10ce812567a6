/*
 * Finds and creates the most specific rule implementation for a slot by forming candidate class
 * names from a base name plus RCS version, profile version, tags and device code, then loading
 * them by reflection. The base name is derived from the rule type given to the constructor, and
 * subclasses supply a fallback through getDefaultRule. build never fails and returns that fallback
 * when no candidate loads, while buildOrThrow reports that case with
 * UnsupportedOperationException.
 */
package com.bravelin.rcsservice.compatibility;

import android.content.Context;

import com.bravelin.rcsservice.interfaces.compatibility.IServiceRuleBase;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public abstract class RuleFactoryBase<T extends IServiceRuleBase> {

    protected static final String TAG = "[COMP]";

    protected Context mContext;

    private final Class<T> mRuleType;

    private final String BASE_RULE_NAME;

    public RuleFactoryBase(Context context, Class<T> ruleType) {
        mContext = context;
        mRuleType = ruleType;
        BASE_RULE_NAME = createBaseRuleName(ruleType);
    }

    /**
     * Example: an interface IFooRule in package a.interfaces.b gives "a.b.FooRule"; a package
     * without ".interfaces." is kept as it is, and a leading "I" is dropped from any simple name,
     * interface or class.
     */
    private static String createBaseRuleName(Class classType) {

        String base = classType.getSimpleName();

        // remove prefix if it is interface.
        if (base.startsWith("I")) {
            base = base.substring(1);
        }

        String packageName = classType.getPackage().getName();

        // should take class package equals interface package
        packageName = packageName.contains(".interfaces.")
                ? packageName.replace(".interfaces", "")
                : packageName;

        return packageName + "." + base;
    }

    protected abstract T getDefaultRule(int slotId);

    public IServiceRuleBase build(int slotId, String rcsVersion) {

        return build(slotId, rcsVersion, "", "", "");
    }

    public IServiceRuleBase build(int slotId, String rcsVersion, String rcsProfileVersion, String tag, String deviceCode) {

        // The default rule is created on every call, before the lookup, and is discarded when a
        // candidate class loads.
        IServiceRuleBase rule = getDefaultRule(slotId);
        try {
            rule = buildOrThrow(slotId, rcsVersion, rcsProfileVersion, tag, deviceCode);
        } catch (UnsupportedOperationException ignore) {

        }

        return rule;
    }

    public IServiceRuleBase buildOrThrow(int slotId, String rcsVersion, String rcsProfileVersion, String tag, String deviceCode)
            throws UnsupportedOperationException {

        // Nulls become empty strings so the name concatenations below never contain "null" and the
        // isEmpty checks work.
        rcsVersion = rcsVersion == null ? "" : rcsVersion;
        rcsProfileVersion = rcsProfileVersion == null ? "" : rcsProfileVersion;
        deviceCode = deviceCode == null ? "" : deviceCode;
        tag = tag == null ? "" : tag;

        List templateList = new ArrayList();
        // Several tags arrive joined by "#", e.g. "A#B" becomes {"A","B"}; an empty tag gives
        // {""}, so the "tag" placeholder is simply removed from the name.
        if (tag.contains("#")) {

            templateList.addAll(buildNameTemplate(rcsVersion, rcsProfileVersion, tag.split("#"), deviceCode));
        } else {

            templateList.addAll(buildNameTemplate(rcsVersion, rcsProfileVersion, new String[] { tag }, deviceCode));
        }

        IServiceRuleBase rule = null;
        // Candidates are tried in list order and the first one that instantiates wins; each
        // failure is swallowed so the search moves on.
        for (String ruleName : (ArrayList<String>) templateList) {

            try {
                rule = instantiateOrThrows(ruleName, slotId);
                break;
            } catch (UnsupportedOperationException ignore) {

            }
        }
        if (rule == null) {

            throw new UnsupportedOperationException("No available rule for: rcsVersion[" + rcsVersion + "] rcsProfileVersion["
                    + rcsProfileVersion + "] tag[" + tag + "] deviceCode[" + deviceCode + "]");
        }

        return rule;
    }

    private List buildNameTemplate(String rcsVersion, String rcsProfileVersion, String[] tags, String deviceCode) {

        // The list runs from most to least specific. Example with version V, profile P, tag T and
        // device D: base+TD, base+T, base+VPTD, base+VPD, base+VPT, base+VP, base+VTD, base+VD,
        // base+VT, base+V. Without a device code every entry with D is left out.
        List nameList = new ArrayList();

        /**
         * Check component with device code and tag first.
         */
        if (!deviceCode.isEmpty()) {

            nameList.addAll(appendTags(BASE_RULE_NAME + "tag" + deviceCode, tags));
        }

        nameList.addAll(appendTags(BASE_RULE_NAME + "tag", tags));

        /**
         * Check component with Profile version, with priority for device code and
         * tag.
         */
        if (!deviceCode.isEmpty()) {

            nameList.addAll(appendTags(BASE_RULE_NAME + rcsVersion + rcsProfileVersion + "tag" + deviceCode, tags));
        }
        if (!deviceCode.isEmpty()) {

            nameList.add(BASE_RULE_NAME + rcsVersion + rcsProfileVersion + deviceCode);
        }
        nameList.addAll(appendTags(BASE_RULE_NAME + rcsVersion + rcsProfileVersion + "tag", tags));
        nameList.add(BASE_RULE_NAME + rcsVersion + rcsProfileVersion);

        /**
         * Check component with device code and tag.
         */
        if (!deviceCode.isEmpty()) {

            nameList.addAll(appendTags(BASE_RULE_NAME + rcsVersion + "tag" + deviceCode, tags));
        }

        if (!deviceCode.isEmpty()) {

            nameList.add(BASE_RULE_NAME + rcsVersion + deviceCode);
        }
        nameList.addAll(appendTags(BASE_RULE_NAME + rcsVersion + "tag", tags));

        /**
         * Check generic component
         */
        nameList.add(BASE_RULE_NAME + rcsVersion);

        return nameList;
    }

    private List appendTags(String baseRuleName, String[] tags) {

        List tagRuleList = new ArrayList();

        // Tags accumulate, so each name uses all tags seen so far, and inserting at index 0 puts
        // the longest combination first. Example: "XtagY" with {"A","B"} gives ["XABY","XAY"].
        StringBuilder tag = new StringBuilder();
        for (String t : tags) {
            tag.append(t);
            String newTagRuleName = baseRuleName.replace("tag", tag.toString());
            tagRuleList.add(0, newTagRuleName);
        }

        return tagRuleList;
    }

    private IServiceRuleBase instantiateOrThrows(String ruleName, int slotId) throws UnsupportedOperationException {

        IServiceRuleBase rule;
        try {

            Class ruleClass = Class.forName(ruleName);

            // The candidate class must declare a constructor taking exactly (Context, int), which
            // receives the factory's context and the slot.
            Constructor constructor = ruleClass.getDeclaredConstructor(Context.class, int.class);

            rule = mRuleType.cast(constructor.newInstance(mContext, slotId));
        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException
                | ClassNotFoundException e) {

            // Missing classes, missing or inaccessible constructors and exceptions thrown inside
            // the constructor all end here, so the caller tries the next candidate; a loaded class
            // that is not of the rule type instead fails in cast with ClassCastException, which is
            // not caught.
            throw new UnsupportedOperationException("Failed create by reflection:" + ruleName);
        }

        return rule;
    }
}
