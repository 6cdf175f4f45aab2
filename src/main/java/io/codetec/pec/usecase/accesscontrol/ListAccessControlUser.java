/*
 * Read side for portal users, their contacts and delivery points; each method forwards its
 * arguments unchanged to AccessControlUserRepository and returns the result. List methods take a
 * SearchRequest and return a PageResponse page, find methods return one record addressed by the
 * chain of parent ids, and listDeliveryPointsOptions returns key-value pairs without paging.
 */
package io.codetec.pec.usecase.accesscontrol;

import io.codetec.pec.domain.entity.accesscontrol.AccessControlContact;
import io.codetec.pec.domain.entity.accesscontrol.AccessControlDeliveryPoint;
import io.codetec.pec.domain.entity.accesscontrol.AccessControlUser;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;
import io.codetec.pec.usecase.accesscontrol.port.AccessControlUserRepository;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Lists and finds the partner's portal users, their contacts and delivery points.
 */
public class ListAccessControlUser {

    private final AccessControlUserRepository repository;

    public ListAccessControlUser(AccessControlUserRepository repository) {
        this.repository = repository;
    }

    /**
     * Paging, filtering and sorting are whatever the repository reads from searchRequest; nothing
     * is applied in this class.
     */
    public PageResponse<AccessControlUser> listUsers(SearchRequest searchRequest) throws Exception {
        return repository.listUsers(searchRequest);
    }

    /**
     * Lists contacts under one user, so userId scopes the page.
     */
    public PageResponse<AccessControlContact> listContacts(BigDecimal userId, SearchRequest searchRequest)
            throws Exception {
        return repository.listContacts(userId, searchRequest);
    }

    /**
     * Both parent ids are needed to reach the delivery points of a contact.
     */
    public PageResponse<AccessControlDeliveryPoint> listDeliveryPoints(BigDecimal userId, BigDecimal contactId,
            SearchRequest searchRequest) throws Exception {
        return repository.listDeliveryPoints(userId, contactId, searchRequest);
    }

    /**
     * Returns a plain ArrayList of KeyValue pairs, not a page, for the delivery points of one
     * contact.
     */
    public ArrayList<KeyValue> listDeliveryPointsOptions(BigDecimal userId, BigDecimal contactId) throws Exception {
        return repository.listDeliveryPointsOptions(userId, contactId);
    }

    /**
     * What happens when no user matches, a null or an exception, is decided by the repository.
     */
    public AccessControlUser findUser(BigDecimal userId) throws Exception {
        return repository.findUser(userId);
    }

    public AccessControlContact findContact(BigDecimal userId, BigDecimal contactId) throws Exception {
        return repository.findContact(userId, contactId);
    }

    /**
     * Takes the full id path: user, then contact, then delivery point.
     */
    public AccessControlDeliveryPoint findDeliveryPoint(BigDecimal userId, BigDecimal contactId,
            BigDecimal deliveryPointId) throws Exception {
        return repository.findDeliveryPoint(userId, contactId, deliveryPointId);
    }
}
