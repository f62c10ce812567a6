/*
 * Holds the user name and password for a Basic challenge as one mutable session object. update
 * merges a newer BasicSessionData into it field by field, keeping the current value wherever the
 * newer one is null.
 */
package com.bravelin.rcsservice.authentication;

import com.bravelin.rcsservice.datamodels.http.IHttpSessionData;

/**
 * The username and password that answer a Basic challenge.
 */
public class BasicSessionData implements IHttpSessionData {
    private String mUsername;
    private String mPassword;

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    @Override
    public void update(IHttpSessionData newData) {
        // A null newData fails this instanceof test and reaches the exception, whose message then
        // ends in "null".
        if (newData instanceof BasicSessionData) {
            BasicSessionData data = (BasicSessionData) newData;
            mUsername = data.getUsername() == null ? mUsername : data.getUsername();
            mPassword = data.getPassword() == null ? mPassword : data.getPassword();
        } else {
            throw new IllegalArgumentException("Unsupported newData type: "
                    + (newData == null ? null : newData.getClass().getSimpleName()));
        }
    }
}
