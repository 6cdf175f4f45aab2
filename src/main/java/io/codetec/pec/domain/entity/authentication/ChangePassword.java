package io.codetec.pec.domain.entity.authentication;

import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * A password change of the user with the given e-mail.
 */
@Getter
@NoArgsConstructor
public class ChangePassword {

    /**
     * No setter or constructor argument exists, so an instance created in code keeps these fields
     * null.
     */
    private String email;
    private String currentPassword;
    private String newPassword;
}
