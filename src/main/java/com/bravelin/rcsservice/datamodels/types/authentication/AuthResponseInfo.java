/*
 * Holds the result of an authentication run: a response string, a bootstrapping transaction id, a
 * lifetime, and a keyed bag of extra values under keys such as GBA_RES or AKA_KS.
 */
package com.bravelin.rcsservice.datamodels.types.authentication;

import java.util.HashMap;
import java.util.Map;

public class AuthResponseInfo {
    public static final String GBA_RES = "gba_res";
    public static final String AKA_RES = "aka_res";
    public static final String AKA_KS = "aka_ks";
    public static final String GBAU_BTID = "gbau_btid";

    private final Map mResponseData;
    private String mResponse;
    private String mBtid;
    private String mLifeTime;

    public AuthResponseInfo(int slotId) {
        this.mResponseData = new HashMap();
    }

    /**
     * Returns null when nothing was stored under the key; the caller must cast the Object to the
     * expected type.
     */
    public Object getData(String key) {
        return mResponseData.get(key);
    }

    /**
     * Storing again under an existing key replaces the earlier value.
     */
    public void putData(String key, Object value) {
        mResponseData.put(key, value);
    }

    public String getResponse() {
        return mResponse;
    }

    public void setResponse(String response) {
        this.mResponse = response;
    }

    public String getBtid() {
        return mBtid;
    }

    public void setBtid(String btid) {
        this.mBtid = btid;
    }

    public void setLifeTime(String lifeTime) {
        this.mLifeTime = lifeTime;
    }

    public String getLifeTime() {
        return mLifeTime;
    }
}
