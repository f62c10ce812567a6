/*
 * Loads a retry-strategy XML from the app's assets and passes each "code"/"method" attribute pair
 * to a map that subclasses own. The constructor first stores the context, slot and type, then
 * calls initializeRetryMap. It then picks a file by carrier and by IM or FT type, parses it, and
 * closes the stream. Subclasses supply the map's creation, insertion and lookup.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;

import com.bravelin.rcsservice.configuration.Operators;
import com.bravelin.rcsservice.datamodels.types.session.RetryActionXmlType;
import com.bravelin.rcsservice.interfaces.session.IRetryMethodSelector;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.XmlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public abstract class RetryMethodSelector implements IRetryMethodSelector {

    protected static final String TAG = "[SESS]";
    protected Context mContext;
    protected int mSlotId;
    protected int mType;

    /**
     * mType is compared only with TYPE_IM; any other value, not just TYPE_FT, selects the FT
     * variant of a strategy file.
     */
    public static int TYPE_IM = 0;
    public static int TYPE_FT = 1;

    /**
     * initializeRetryMap runs before parsing because parseRetryMethodsXML writes every entry
     * through addElementToMap.
     */
    public RetryMethodSelector(Context context, int slotId, int type, Map<RetryActionXmlType, String> filenames) {
        SLogger.dbg(TAG, slotId, "constructor");
        mContext = context;
        mSlotId = slotId;
        mType = type;
        initializeRetryMap();

        InputStream strategyXMLFile = getProperStrategyInputStream(filenames);
        try {
            XmlPullParser parser = XmlUtil.createParser(mSlotId, strategyXMLFile);

            parseRetryMethodsXML(parser);
        } finally {
            if (strategyXMLFile != null) {
                try {
                    strategyXMLFile.close();
                } catch (IOException e) {
                    SLogger.err(TAG, mSlotId, "Error closing the Retry method XML strategy", LoggerTopic.ABNORMAL_EVENT);
                }
            }
        }
    }

    /**
     * Carriers are checked in the fixed order TMOUS, ATT, VZW, falling back to the default pair,
     * so the first match wins. For example, a non-IM type on an ATT slot looks up ERROR_FT_ATT in
     * filenames. Returns null when the context or its asset manager is missing, or when opening
     * throws.
     */
    InputStream getProperStrategyInputStream(Map<RetryActionXmlType, String> filenames) {
        RetryActionXmlType typeToOpen;
        String filenameToOpen;

        if (Operators.isMatched(mContext, mSlotId, Operators.TMOUS)) {
            if (mType == TYPE_IM) {
                typeToOpen = RetryActionXmlType.ERROR_IM_TMO;
            } else {
                typeToOpen = RetryActionXmlType.ERROR_FT_TMO;
            }
        } else if (Operators.isMatched(mContext, mSlotId, Operators.ATT)) {
            if (mType == TYPE_IM) {
                typeToOpen = RetryActionXmlType.ERROR_IM_ATT;
            } else {
                typeToOpen = RetryActionXmlType.ERROR_FT_ATT;
            }
        }
        else if (Operators.isMatched(mContext, mSlotId, Operators.VZW)) {
            if (mType == TYPE_IM) {
                typeToOpen = RetryActionXmlType.ERROR_IM_VZW;
            } else {
                typeToOpen = RetryActionXmlType.ERROR_FT_VZW;
            }
        } else {
            if (mType == TYPE_IM) {
                typeToOpen = RetryActionXmlType.ERROR_IM_DEFAULT;
            } else {
                typeToOpen = RetryActionXmlType.ERROR_FT_DEFAULT;
            }
        }

        // The chosen key's filename comes straight from the caller's map.
        filenameToOpen = filenames.get(typeToOpen);

        try {
            SLogger.dbg(TAG, mSlotId, "Opening retry method strategy file: " + filenameToOpen);
            if (mContext != null && mContext.getAssets() != null) {
                return mContext.getAssets().open(filenameToOpen);
            } else {
                SLogger.dbg(TAG, mSlotId, "Context is not ready", LoggerTopic.ABNORMAL_EVENT);
            }
        } catch (Exception e) {
            SLogger.err(TAG, mSlotId, "Error with opening the Retry method XML strategy: "+filenameToOpen, LoggerTopic.ABNORMAL_EVENT);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * With a null parser the map keeps whatever initializeRetryMap put in it.
     */
    private void parseRetryMethodsXML(XmlPullParser parser) {
        if(parser == null) {
            SLogger.err(TAG, mSlotId, "Error while parsing retry methods XML, parser was not created properly", LoggerTopic.ABNORMAL_EVENT);
            return;
        }

        try {
            // Every parser event is offered to the map; events without these attributes yield nulls
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String code = parser.getAttributeValue(null, "code");
                String method = parser.getAttributeValue(null, "method");
                addElementToMap(code, method);
                eventType = parser.next();
            }
        } catch (Exception e) {
            SLogger.err(TAG, mSlotId, "Error while parsing retry method XML", LoggerTopic.ABNORMAL_EVENT);
            e.printStackTrace();
        }
    }

    @Override
    public abstract void initializeRetryMap();

    @Override
    public abstract void addElementToMap(String code, String method);

    /**
     * Resolves an error code through the map that addElementToMap filled.
     */
    @Override
    public abstract Object getRetryMethod(Object errorCode);
}
