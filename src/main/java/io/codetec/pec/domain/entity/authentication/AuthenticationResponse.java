package io.codetec.pec.domain.entity.authentication;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Answer of a password recovery: the message and the recovery link.
 */
@Getter
@Setter
@NoArgsConstructor
public class AuthenticationResponse {

    /**
     * Both values start null and are set only through the setters.
     */
    private String url;
    private String message;
}
