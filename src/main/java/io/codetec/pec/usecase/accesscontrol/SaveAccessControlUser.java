/*
 * Creates portal users, contacts and delivery points by handing each new record and its parent ids
 * to AccessControlUserRepository, returning what the repository gives back.
 */
package io.codetec.pec.usecase.accesscontrol;

import io.codetec.pec.domain.entity.accesscontrol.AccessControlContact;
import io.codetec.pec.domain.entity.accesscontrol.AccessControlDeliveryPoint;
import io.codetec.pec.domain.entity.accesscontrol.AccessControlSaveUser;
import io.codetec.pec.usecase.accesscontrol.port.AccessControlUserRepository;

import java.math.BigDecimal;

/**
 * Creates portal users, their contacts and delivery points.
 */
public class SaveAccessControlUser {

    private final AccessControlUserRepository repository;

    public SaveAccessControlUser(AccessControlUserRepository repository) {
        this.repository = repository;
    }

    /**
     * Uses AccessControlSaveUser, the same type editUser takes, rather than the AccessControlUser
     * type returned by the list and find methods.
     */
    public AccessControlSaveUser saveUser(AccessControlSaveUser accessControlSaveUser) throws Exception {
        return repository.saveUser(accessControlSaveUser);
    }

    /**
     * The contact is created under the user named by userId.
     */
    public AccessControlContact saveContact(AccessControlContact accessControlContact, BigDecimal userId)
            throws Exception {
        return repository.saveContact(accessControlContact, userId);
    }

    /**
     * Parent ids come before the entity here, the reverse of editDeliveryPoint.
     */
    public AccessControlDeliveryPoint saveDeliveryPoint(BigDecimal userId, BigDecimal contactId,
            AccessControlDeliveryPoint accessControlDeliveryPoint) throws Exception {
        return repository.saveDeliveryPoint(userId, contactId, accessControlDeliveryPoint);
    }
}
