/*
 * Receives each unsolicited radio result for one slot once its bytes are whole.
 */
package com.bravelin.rcsservice.network.adaptor.hal;

import com.bravelin.rcsservice.network.adaptor.OemRilResult;

public interface IOemSlsiRadioExternalIndListener {
    void processUnsolicited(OemRilResult result);
}
