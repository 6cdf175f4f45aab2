/*
 * Passes edits of portal users, their contacts and contact delivery points straight to an
 * AccessControlUserRepository and returns its result. The nesting of ids in each signature shows
 * that a contact is reached through its user and a delivery point through its user and contact.
 */
package io.codetec.pec.usecase.accesscontrol;

import io.codetec.pec.domain.entity.accesscontrol.AccessControlContact;
import io.codetec.pec.domain.entity.accesscontrol.AccessControlDeliveryPoint;
import io.codetec.pec.domain.entity.accesscontrol.AccessControlSaveUser;
import io.codetec.pec.usecase.accesscontrol.port.AccessControlUserRepository;

import java.math.BigDecimal;

/**
 * Edits portal users, their contacts and delivery points.
 */
public class EditAccessControlUser {

    private final AccessControlUserRepository repository;

    public EditAccessControlUser(AccessControlUserRepository repository) {
        this.repository = repository;
    }

    /**
     * No checks are made here; null ids or bodies reach the repository as given, and any exception
     * it throws propagates to the caller.
     */
    public AccessControlSaveUser editUser(AccessControlSaveUser accessControlSaveUser, BigDecimal userId)
            throws Exception {
        return repository.editUser(accessControlSaveUser, userId);
    }

    public AccessControlContact editContact(AccessControlContact accessControlContact, BigDecimal userId,
            BigDecimal contactId) throws Exception {
        return repository.editContact(accessControlContact, userId, contactId);
    }

    /**
     * Here the entity comes first, while SaveAccessControlUser.saveDeliveryPoint takes it last, so
     * keep argument order in mind when calling either.
     */
    public AccessControlDeliveryPoint editDeliveryPoint(AccessControlDeliveryPoint accessControlDeliveryPoint,
            BigDecimal userId, BigDecimal contactId, BigDecimal deliveryPointId) throws Exception {
        return repository.editDeliveryPoint(accessControlDeliveryPoint, userId, contactId, deliveryPointId);
    }
}
