/*
 * Rules queried for enriched-calling permissions: boolean post-call, sketch and map
 * authorizations, plus integer-coded composer and data-off settings.
 */
package com.bravelin.rcsservice.interfaces.enrichedcalling.rules;

import com.bravelin.rcsservice.interfaces.compatibility.IServiceRuleBase;

public interface IEnrichCallRule extends IServiceRuleBase {
    boolean isPostCallAuthorized();
    boolean isSharedSketchAuthorized();
    boolean isSharedMapAuthorized();
    int getCallComposerAuth();
    int getPreAndPostCallDataOff();
    int getContentShareDataOff();
}
