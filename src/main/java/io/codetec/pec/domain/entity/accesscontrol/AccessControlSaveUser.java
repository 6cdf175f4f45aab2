/*
 * Carries a portal user to be created or edited, with its image and the AccessControlContact it
 * comes with. There is no builder() method, so values start from the no-args constructor or from
 * edit() on an existing instance.
 */
package io.codetec.pec.domain.entity.accesscontrol;

import io.codetec.pec.domain.entity.shared.commons.Attachment;

import java.math.BigDecimal;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * A portal user to create or edit, with its first contact.
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Builder(builderMethodName = "", setterPrefix = "set")
public class AccessControlSaveUser {

    private BigDecimal userId;
    private String name;
    private String email;
    private String password;
    private Boolean active;
    private Attachment image;
    private AccessControlContact contact;

    /** A builder filled with this user's values. */
    public AccessControlSaveUserBuilder edit() {
        // The image and contact objects are passed by reference, so the built copy shares them
        // with this instance.
        return new AccessControlSaveUserBuilder()
                .setUserId(userId)
                .setName(name)
                .setEmail(email)
                .setPassword(password)
                .setActive(active)
                .setImage(image)
                .setContact(contact);
    }
}
