/*
 * Declares how a file-transfer authentication challenge is answered: the caller passes the
 * challenge details and a listener that receives the result.
 */
package com.bravelin.rcsservice.interfaces.filetransfer.authentication;

import com.bravelin.rcsservice.datamodels.types.authentication.AuthChallengeInfo;
import com.bravelin.rcsservice.interfaces.authentication.IAuthenticatorListener;

public interface IAuthenticator {
    /**
     *
     * @param challengeInfo : Challenge info
     * @param authenticatorListener : Result Listener
     */
    void challenge(AuthChallengeInfo challengeInfo, IAuthenticatorListener  authenticatorListener);
}
