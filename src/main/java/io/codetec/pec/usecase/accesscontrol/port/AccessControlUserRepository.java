/*
 * Abstract port that the access-control use cases call for every read and write of portal users,
 * their contacts and delivery points; an adapter subclass supplies the storage. Records form a
 * hierarchy of user, contact and delivery point, and each method takes the ids down to the level
 * it acts on. Every method declares Exception, so callers must handle or rethrow it.
 */
package io.codetec.pec.usecase.accesscontrol.port;

import io.codetec.pec.domain.entity.accesscontrol.AccessControlContact;
import io.codetec.pec.domain.entity.accesscontrol.AccessControlDeliveryPoint;
import io.codetec.pec.domain.entity.accesscontrol.AccessControlSaveUser;
import io.codetec.pec.domain.entity.accesscontrol.AccessControlUser;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Port for the partner's portal users, their contacts and delivery points.
 */
public abstract class AccessControlUserRepository {

    /**
     * Returns one page of users matching searchRequest.
     */
    public abstract PageResponse<AccessControlUser> listUsers(SearchRequest searchRequest) throws Exception;

    /**
     * Scoped to the contacts of userId.
     */
    public abstract PageResponse<AccessControlContact> listContacts(BigDecimal userId, SearchRequest searchRequest)
            throws Exception;

    public abstract PageResponse<AccessControlDeliveryPoint> listDeliveryPoints(BigDecimal userId, BigDecimal contactId,
            SearchRequest searchRequest) throws Exception;

    /**
     * Unpaged KeyValue pairs for one contact's delivery points, unlike the paged
     * listDeliveryPoints.
     */
    public abstract ArrayList<KeyValue> listDeliveryPointsOptions(BigDecimal userId, BigDecimal contactId)
            throws Exception;

    /**
     * Read form of a user; writes use AccessControlSaveUser instead.
     */
    public abstract AccessControlUser findUser(BigDecimal userId) throws Exception;

    public abstract AccessControlContact findContact(BigDecimal userId, BigDecimal contactId) throws Exception;

    public abstract AccessControlDeliveryPoint findDeliveryPoint(BigDecimal userId, BigDecimal contactId,
            BigDecimal deliveryPointId) throws Exception;

    /**
     * Create methods take no id for the new record itself, only the ids of its parents.
     */
    public abstract AccessControlSaveUser saveUser(AccessControlSaveUser accessControlSaveUser) throws Exception;

    public abstract AccessControlContact saveContact(AccessControlContact accessControlContact, BigDecimal userId)
            throws Exception;

    public abstract AccessControlDeliveryPoint saveDeliveryPoint(BigDecimal userId, BigDecimal contactId,
            AccessControlDeliveryPoint accessControlDeliveryPoint) throws Exception;

    /**
     * Edit methods take the id of the record being changed plus the ids of its parents.
     */
    public abstract AccessControlSaveUser editUser(AccessControlSaveUser accessControlSaveUser, BigDecimal userId)
            throws Exception;

    public abstract AccessControlContact editContact(AccessControlContact accessControlContact, BigDecimal userId,
            BigDecimal contactId) throws Exception;

    /**
     * The entity is the first argument here but the last in saveDeliveryPoint.
     */
    public abstract AccessControlDeliveryPoint editDeliveryPoint(AccessControlDeliveryPoint accessControlDeliveryPoint,
            BigDecimal userId, BigDecimal contactId, BigDecimal deliveryPointId) throws Exception;
}
