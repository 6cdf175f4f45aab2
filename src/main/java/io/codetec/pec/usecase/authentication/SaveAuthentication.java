/*
 * Hands password recovery, password reset and password change requests to an
 * AuthenticationRepository and returns its response; no validation happens in this class.
 */
package io.codetec.pec.usecase.authentication;

import io.codetec.pec.domain.entity.authentication.AuthenticationResponse;
import io.codetec.pec.domain.entity.authentication.ChangePassword;
import io.codetec.pec.domain.entity.authentication.NewPassword;
import io.codetec.pec.domain.entity.authentication.RecoverPassword;
import io.codetec.pec.domain.entity.shared.commons.SuccessMessage;
import io.codetec.pec.usecase.authentication.port.AuthenticationRepository;

/**
 * Recovers, resets and changes user passwords.
 */
public class SaveAuthentication {

    private final AuthenticationRepository repository;

    public SaveAuthentication(AuthenticationRepository repository) {
        this.repository = repository;
    }

    /**
     * Returns an AuthenticationResponse, while the other two methods return a SuccessMessage.
     */
    public AuthenticationResponse recoverPassword(RecoverPassword recoverPassword) throws Exception {
        return repository.recoverPassword(recoverPassword);
    }

    /**
     * Each method is a single call, so exceptions from the repository reach the caller unchanged.
     */
    public SuccessMessage newPassword(NewPassword newPassword) throws Exception {
        return repository.newPassword(newPassword);
    }

    public SuccessMessage changePassword(ChangePassword changePassword) throws Exception {
        return repository.changePassword(changePassword);
    }
}
