/*
 * Implements the access-control repository port for users, their contacts and the contacts'
 * delivery points by delegating each operation to static methods of SkwAccessControlUserHelper.
 * List calls fetch adapter records, convert each one to its domain type and wrap them in a page.
 * Find calls pass the result through a not-found check, and save and edit calls run the matching
 * validation before writing. The class holds no state beyond its logger, and the records nest by
 * id: user, then contact, then delivery point.
 */
package br.com.meldaria.code.pec.adapter.skw.accesscontrol;

import br.com.meldaria.code.pec.adapter.skw.accesscontrol.helper.SkwAccessControlUserHelper;
import br.com.meldaria.code.pec.adapter.skw.accesscontrol.model.SkwAccessControlContact;
import br.com.meldaria.code.pec.adapter.skw.accesscontrol.model.SkwAccessControlDeliveryPoint;
import br.com.meldaria.code.pec.adapter.skw.accesscontrol.model.SkwAccessControlUser;
import br.com.meldaria.code.pec.utils.LogUtils;

import io.codetec.pec.domain.entity.accesscontrol.AccessControlContact;
import io.codetec.pec.domain.entity.accesscontrol.AccessControlDeliveryPoint;
import io.codetec.pec.domain.entity.accesscontrol.AccessControlSaveUser;
import io.codetec.pec.domain.entity.accesscontrol.AccessControlUser;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;
import io.codetec.pec.usecase.accesscontrol.port.AccessControlUserRepository;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class SkwAccessControlUserRepositoryImpl extends AccessControlUserRepository {
  private static final Logger LOGGER =
      new LogUtils(SkwAccessControlUserRepositoryImpl.class).getLogger();

  /**
   * Returns one page of users: the rows come from listUsers, the total from a separate countUsers
   * call with the same request, and page and size are echoed from the request. For example, a
   * request with page 2 and size 10 gives a response carrying 2 and 10, plus one domain user per
   * record the helper returned.
   */
  @Override
  public PageResponse<AccessControlUser> listUsers(SearchRequest searchRequest) throws Exception {
    Collection<SkwAccessControlUser> allUsersDTO = SkwAccessControlUserHelper.listUsers(searchRequest);

    List<AccessControlUser> allUsers = new ArrayList<>();

    // Records are converted in the order the helper yields them, so the page keeps that ordering.
    for (SkwAccessControlUser dto : allUsersDTO) {
      allUsers.add(dto.toAccessControlUser());
    }

    return new PageResponse<AccessControlUser>(allUsers, SkwAccessControlUserHelper.countUsers(searchRequest),
        searchRequest.getPage(), searchRequest.getSize());
  }

  /**
   * Same paging pattern as listUsers, scoped to one user's contacts; the list and count calls both
   * receive userId and the request so they describe the same set.
   */
  @Override
  public PageResponse<AccessControlContact> listContacts(BigDecimal userId, SearchRequest searchRequest) throws Exception {
    Collection<SkwAccessControlContact> allContactsDTO = SkwAccessControlUserHelper.listContacts(userId, searchRequest);

    List<AccessControlContact> allContacts = new ArrayList<>();

    for (SkwAccessControlContact dto : allContactsDTO) {
      allContacts.add(dto.toAccessControlContact());
    }
    return new PageResponse<AccessControlContact>(allContacts, SkwAccessControlUserHelper.countContacts(userId, searchRequest),
        searchRequest.getPage(), searchRequest.getSize());
  }

  /**
   * Delivery points are scoped by both userId and contactId, passed identically to the list and
   * count calls.
   */
  @Override
  public PageResponse<AccessControlDeliveryPoint> listDeliveryPoints(BigDecimal userId, BigDecimal contactId, SearchRequest searchRequest) throws Exception {

    Collection<SkwAccessControlDeliveryPoint> allDeliveryPointsDTO = SkwAccessControlUserHelper.listDeliveryPoints(userId, contactId, searchRequest);

    List<AccessControlDeliveryPoint> allDeliveryPoints = new ArrayList<>();

    for (SkwAccessControlDeliveryPoint dto : allDeliveryPointsDTO) {
      allDeliveryPoints.add(dto.toAccessControlDeliveryPoint());
    }

    return new PageResponse<AccessControlDeliveryPoint>(allDeliveryPoints, SkwAccessControlUserHelper.countDeliveryPoints(userId, contactId, searchRequest),
        searchRequest.getPage(), searchRequest.getSize());
  }

  /**
   * Options are returned exactly as the helper builds them, with no conversion step, unlike the
   * paged listings.
   */
  @Override
  public ArrayList<KeyValue> listDeliveryPointsOptions(BigDecimal userId, BigDecimal contactId) throws Exception {
    ArrayList<KeyValue> allDeliveryPointsOptionsDTO = SkwAccessControlUserHelper.listDeliveryPointsOptions(userId, contactId);
    return allDeliveryPointsOptionsDTO;
  }

  /**
   * The lookup result, possibly null, goes to userNotFound before being returned, so that check
   * decides what a missing user produces.
   */
  @Override
  public AccessControlUser findUser(BigDecimal userId) throws Exception {
    AccessControlUser user = SkwAccessControlUserHelper.findUser(userId);
    SkwAccessControlUserHelper.userNotFound(user);
    return user;
  }

  /**
   * The contact lookup needs both ids and goes through contactNotFound in the same way.
   */
  @Override
  public AccessControlContact findContact(BigDecimal userId, BigDecimal contactId) throws Exception {
    AccessControlContact contact = SkwAccessControlUserHelper.findContact(userId, contactId);
    SkwAccessControlUserHelper.contactNotFound(contact);
    return contact;
  }

  /**
   * The delivery point lookup needs all three ids and goes through deliveryPointNotFound before
   * returning.
   */
  @Override
  public AccessControlDeliveryPoint findDeliveryPoint(BigDecimal userId, BigDecimal contactId, BigDecimal deliveryPointId) throws Exception {
    AccessControlDeliveryPoint deliveryPoint = SkwAccessControlUserHelper.findDeliveryPoint(userId, contactId, deliveryPointId);
    SkwAccessControlUserHelper.deliveryPointNotFound(deliveryPoint);
    return deliveryPoint;
  }

  /**
   * Validation runs before save, so input rejected by validateRequiredParameters is never written;
   * the returned object is whatever save produces.
   */
  @Override
  public AccessControlSaveUser saveUser(AccessControlSaveUser accessControlSaveUser) throws Exception {
    SkwAccessControlUserHelper.validateRequiredParameters(accessControlSaveUser);
    AccessControlSaveUser user = SkwAccessControlUserHelper.save(accessControlSaveUser);
    return user;
  }


  /**
   * Checks the contact's required parameters, then saves it under userId and returns the helper's
   * result.
   */
  public AccessControlContact saveContact(AccessControlContact accessControlContact, BigDecimal userId) throws Exception {
    SkwAccessControlUserHelper.validadeContactRequiredParameters(accessControlContact);
    AccessControlContact contact = SkwAccessControlUserHelper.saveContact(accessControlContact, userId);
    return contact;
  }

  @Override
  public AccessControlDeliveryPoint saveDeliveryPoint(BigDecimal userId, BigDecimal contactId,
      AccessControlDeliveryPoint accessControlDeliveryPoint) throws Exception {

    // The validator receives contactId before userId, the reverse of saveDeliveryPoint's order, so
    // check argument order when changing either call.
    SkwAccessControlUserHelper.validadeDeliveryPointRequiredParameters(accessControlDeliveryPoint, contactId, userId);

    AccessControlDeliveryPoint deliveryPoint = SkwAccessControlUserHelper.saveDeliveryPoint(userId, contactId,
        accessControlDeliveryPoint);

    return deliveryPoint;
  }

  @Override
  public AccessControlSaveUser editUser(AccessControlSaveUser accessControlSaveUser, BigDecimal userId)
      throws Exception {

    // Edits validate the target userId as well as the payload before editUser is called.
    SkwAccessControlUserHelper.validateEditUserRequiredParameters(accessControlSaveUser, userId);

    AccessControlSaveUser user = SkwAccessControlUserHelper.editUser(accessControlSaveUser, userId);

    return user;
  }

  @Override
  public AccessControlContact editContact(AccessControlContact accessControlContact, BigDecimal userId,
      BigDecimal contactId) throws Exception {

    // Contact edits are validated with both owning ids, then passed to editContact in the same
    // order.
    SkwAccessControlUserHelper.validateEditContactRequiredParameters(accessControlContact, userId, contactId);

    AccessControlContact contact = SkwAccessControlUserHelper.editContact(accessControlContact, userId, contactId);

    return contact;
  }

  @Override
  public AccessControlDeliveryPoint editDeliveryPoint(AccessControlDeliveryPoint accessControlDeliveryPoint, BigDecimal userId,
      BigDecimal contactId, BigDecimal deliveryPointId) throws Exception {

    // All three ids are validated with the payload before editDeliveryPoint runs, keeping the
    // write behind the check.
    SkwAccessControlUserHelper.validateEditDeliveryPointRequiredParameters(accessControlDeliveryPoint, userId, contactId, deliveryPointId);

    AccessControlDeliveryPoint deliveryPoint = SkwAccessControlUserHelper.editDeliveryPoint(accessControlDeliveryPoint, userId,
        contactId, deliveryPointId);

    return deliveryPoint;
  }
}
