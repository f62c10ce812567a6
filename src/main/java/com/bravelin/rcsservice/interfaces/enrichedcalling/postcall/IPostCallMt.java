/*
 * Lets a post-call receiver be given the listener it reports to.
 */
package com.bravelin.rcsservice.interfaces.enrichedcalling.postcall;

import com.garvivan.services.rcs.enrichedcalling.postcall.IPostCallListener;

public interface IPostCallMt {
    void setListener(IPostCallListener listener);
}
