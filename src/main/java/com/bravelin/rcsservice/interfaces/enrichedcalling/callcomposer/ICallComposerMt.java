/*
 * Lets a caller attach an ICallComposerListener to a call composer object through one setter.
 */
package com.bravelin.rcsservice.interfaces.enrichedcalling.callcomposer;

import com.garvivan.services.rcs.enrichedcalling.callcomposer.ICallComposerListener;

public interface ICallComposerMt {

    void setListener(ICallComposerListener listener);
}
