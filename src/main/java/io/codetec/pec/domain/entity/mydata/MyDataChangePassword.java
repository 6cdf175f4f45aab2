package io.codetec.pec.domain.entity.mydata;

import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * A password change of the logged user: current, new and confirmation passwords.
 */
@Getter
@NoArgsConstructor
public class MyDataChangePassword {

    /**
     * Nothing here checks that newPassword equals confirmationPassword.
     */
    private String currentPassword;
    private String newPassword;
    private String confirmationPassword;
}
