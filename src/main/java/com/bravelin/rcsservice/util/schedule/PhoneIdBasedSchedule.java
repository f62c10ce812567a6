/*
 * Base for scheduled tasks whose id joins the phone slot and a token, so one token used on several
 * slots gives distinct ids.
 */
package com.bravelin.rcsservice.util.schedule;

public abstract class PhoneIdBasedSchedule implements ScheduledTask {
    protected int mPhoneId;
    private final String mToken;

    public PhoneIdBasedSchedule(int phoneId, String token) {
        mPhoneId = phoneId;
        mToken = token;
    }

    @Override
    public final String getId() {
        // For example, phone id 1 and token "reg" give the id "1_reg"; the method is final, so
        // subclasses cannot change this form.
        return mPhoneId + "_" + mToken;
    }
}
