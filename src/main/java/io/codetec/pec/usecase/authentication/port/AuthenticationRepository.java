/*
 * Abstract port implemented by an adapter to perform password recovery, reset and change;
 * SaveAuthentication is the caller in this code.
 */
package io.codetec.pec.usecase.authentication.port;

import io.codetec.pec.domain.entity.authentication.AuthenticationResponse;
import io.codetec.pec.domain.entity.authentication.ChangePassword;
import io.codetec.pec.domain.entity.authentication.NewPassword;
import io.codetec.pec.domain.entity.authentication.RecoverPassword;
import io.codetec.pec.domain.entity.shared.commons.SuccessMessage;

/**
 * Port for password recovery and change.
 */
public abstract class AuthenticationRepository {

    /**
     * The only method here that returns an AuthenticationResponse rather than a SuccessMessage.
     */
    public abstract AuthenticationResponse recoverPassword(RecoverPassword recoverPassword) throws Exception;

    public abstract SuccessMessage newPassword(NewPassword newPassword) throws Exception;

    public abstract SuccessMessage changePassword(ChangePassword changePassword) throws Exception;
}
