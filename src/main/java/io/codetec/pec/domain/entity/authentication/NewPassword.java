package io.codetec.pec.domain.entity.authentication;

import lombok.Builder;
import lombok.Getter;

/**
 * A new password set through a recovery key.
 */
@Getter
@Builder(builderMethodName = "")
public class NewPassword {

    private String key;
    private String password;

    /**
     * This builder uses the unprefixed methods key() and password(), unlike the set-prefixed
     * builders.
     */
    public static NewPasswordBuilder builder(String key, String password) {
        return new NewPasswordBuilder().key(key).password(password);
    }
}
