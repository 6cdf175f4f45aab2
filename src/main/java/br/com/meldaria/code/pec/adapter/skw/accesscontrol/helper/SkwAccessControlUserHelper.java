/*
 * Reads and writes the portal's access-control records for the partner of the current PecAuth
 * session. There are three kinds: users (PecUsuario/PECUSU), each user's contact links with their
 * permission flags (PecContato/PECCTT), and the delivery points under a user and contact
 * (PecPontoEntrega/PECENT). List methods build paged FinderWrapper queries and map each DynamicVO
 * through the Skw model classes. Count methods run SQL files loaded beside this class. Creating a
 * user chains three private steps: insert the user, insert a Contato row of type 'U', then insert
 * the PecContato link that joins them. Validators are separate public calls that throw on bad
 * input, and the save and edit methods do not run them themselves.
 */
package br.com.meldaria.code.pec.adapter.skw.accesscontrol.helper;

import br.com.meldaria.code.pec.adapter.shared.serviceorder.helper.PecServiceOrderTemplate;
import br.com.meldaria.code.pec.adapter.skw.accesscontrol.model.SkwAccessControlContact;
import br.com.meldaria.code.pec.adapter.skw.accesscontrol.model.SkwAccessControlDeliveryPoint;
import br.com.meldaria.code.pec.adapter.skw.accesscontrol.model.SkwAccessControlUser;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.bmp.PersistentLocalEntity;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.core.JapeSession.SessionHandle;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.util.FinderWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.vo.EntityVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.facades.LimpadorArquivosTemporariosJobBean;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.SessionFile;
import com.meldaria.util.StringUtils;

import io.codetec.pec.domain.entity.accesscontrol.AccessControlContact;
import io.codetec.pec.domain.entity.accesscontrol.AccessControlDeliveryPoint;
import io.codetec.pec.domain.entity.accesscontrol.AccessControlSaveUser;
import io.codetec.pec.domain.entity.accesscontrol.AccessControlUser;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.Attachment;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;
import io.codetec.pec.usecase.commons.exceptions.RequiredParametersException;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;

/**
 * All members are static, and the only state is the logger, so the helper can be called from any
 * thread without setup.
 */
public class SkwAccessControlUserHelper {

  /**
   * Used by the catch blocks of the list, find and save methods, which record an error here before
   * returning a fallback or rethrowing.
   */
  private static final LogUtils LOGGER = new LogUtils(PecServiceOrderTemplate.class);

  /**
   * Returns one page of users linked through PECCTT to the current partner, active users first
   * ('S' sorts above 'N' in descending order), then the highest CODUSU. If anything throws, the
   * error is logged and the users collected so far are returned, which may be an empty list, so a
   * failure looks the same as no matches.
   */
  public static Collection<SkwAccessControlUser> listUsers(final SearchRequest searchRequest) {
    final ArrayList<SkwAccessControlUser> allUsers = new ArrayList<>();
    SessionHandle hnd = null;
    try {
      hnd = JapeSession.open();
      final EntityFacade dwf = EntityFacadeFactory.getDWFFacade();
      // The default filter keeps only users who have at least one contact link for the current
      // partner; the partner id is appended straight into the clause.
      final FinderWrapper find = new FinderWrapper("PecUsuario", "EXISTS (SELECT 1 FROM PECCTT WHERE CODUSU = PECUSU.CODUSU AND CODPARC=" + PecAuth.getCurrent().getIdPartner() + ")");
      // setWhere replaces the whole clause given to the constructor, so the partner EXISTS
      // condition has to be repeated inside the search clause or other partners' users would
      // appear.
      if(!StringUtils.isEmpty(searchRequest.getSearch())) {
        // quotes are doubled so the search text stays inside the SQL literal
        final String search = searchRequest.getSearch().replace("'", "''");
        // For a search of "ana", a user matches when CODUSU contains "ana", or EMAIL or NOME
        // contains it in any letter case; the partner condition is ANDed onto the OR group.
        find.setWhere("(CODUSU LIKE '%" + search + "%' OR UPPER(EMAIL) LIKE UPPER('%" + search + "%') OR UPPER(NOME) LIKE UPPER('%" + search + "%')) AND EXISTS (SELECT 1 FROM PECCTT WHERE CODUSU = PECUSU.CODUSU AND CODPARC=" + PecAuth.getCurrent().getIdPartner() + ")");    }
      find.setOrderBy("ATIVO DESC, CODUSU DESC");
      // Page and page size come straight from the request, with no defaults or bounds checks here.
      final FinderWrapper.Pagination pagination = new FinderWrapper.Pagination();
      pagination.setPage(searchRequest.getPage());
      pagination.setPageSize(searchRequest.getSize());
      find.setPagination(pagination);
      final Collection<DynamicVO> userVOs = dwf.findByDynamicFinderAsVO(find);
      // Each row is mapped through a fresh SkwAccessControlUser, so the list keeps the finder's
      // order.
      for (final DynamicVO userVO : userVOs) {
        final SkwAccessControlUser skwAccessControlUser = new SkwAccessControlUser();
        skwAccessControlUser.fromDynamicVO(userVO);
        allUsers.add(skwAccessControlUser);
      }
      return allUsers;
    }catch (final Exception e) {
      e.printStackTrace();
      LOGGER.buildLogError(e.getMessage(), e.getStackTrace(), "listAllUsers", "Erro ao listar os Usuários");
      return allUsers;
    }finally {
      JapeSession.close(hnd);
    }
  }

  /**
   * Returns one page of the contact links a user has under the current partner. Only the page and
   * size of the request are used; its search text is ignored here and in countContacts. On failure
   * it logs the error and returns what was collected so far.
   */
  public static Collection<SkwAccessControlContact> listContacts(final BigDecimal userId, final SearchRequest searchRequest) {
    final ArrayList<SkwAccessControlContact> allContacts = new ArrayList<>();
    SessionHandle hnd = null;
    try {
      hnd = JapeSession.open();
      final EntityFacade dwf = EntityFacadeFactory.getDWFFacade();
      final FinderWrapper find = new FinderWrapper("PecContato", "(CODPARC=" + PecAuth.getCurrent().getIdPartner() + " AND CODUSU = " + userId + ")");
      // Sorting uses the ATIVO flag of the matching TGFCTT contact row, found by a subquery on
      // partner and CODCTT, so active contacts come first; ties fall back to the newest CODCTT.
      find.setOrderBy("(SELECT ATIVO FROM TGFCTT CTT WHERE CTT.CODPARC = PECCTT.CODPARC AND CTT.CODCONTATO = PECCTT.CODCTT) DESC, CODCTT DESC");
      final FinderWrapper.Pagination pagination = new FinderWrapper.Pagination();
      pagination.setPage(searchRequest.getPage());
      pagination.setPageSize(searchRequest.getSize());
      find.setPagination(pagination);
      final Collection<DynamicVO> contactVOs = dwf.findByDynamicFinderAsVO(find);
      for (final DynamicVO contactVO : contactVOs) {
        final SkwAccessControlContact skwAccessControlContact = new SkwAccessControlContact();
        skwAccessControlContact.fromDynamicVO(contactVO);
        allContacts.add(skwAccessControlContact);
      }
      return allContacts;
    }catch (final Exception e) {
      e.printStackTrace();
      LOGGER.buildLogError(e.getMessage(), e.getStackTrace(), "listAllContacts", "Erro ao listar os Contatos");
      return allContacts;
    }finally {
      JapeSession.close(hnd);
    }
  }

  /**
   * Returns one page of delivery points under a single user and contact link of the current
   * partner, newest CODENT first. The search text is not applied. On failure it logs the error and
   * returns the partial or empty list.
   */
  public static Collection<SkwAccessControlDeliveryPoint> listDeliveryPoints(final BigDecimal userId, final BigDecimal contactId, final SearchRequest searchRequest) {
    final ArrayList<SkwAccessControlDeliveryPoint> alldeliveryPoints = new ArrayList<>();
    SessionHandle hnd = null;
    try {
      hnd = JapeSession.open();
      final EntityFacade dwf = EntityFacadeFactory.getDWFFacade();
      final FinderWrapper find = new FinderWrapper("PecPontoEntrega", "(CODPARC=" + PecAuth.getCurrent().getIdPartner() + " AND CODUSU = " + userId + " AND CODCTT =" + contactId + ")");
      find.setOrderBy("CODENT DESC");
      final FinderWrapper.Pagination pagination = new FinderWrapper.Pagination();
      pagination.setPage(searchRequest.getPage());
      pagination.setPageSize(searchRequest.getSize());
      find.setPagination(pagination);
      final Collection<DynamicVO> deliveryPointVOs = dwf.findByDynamicFinderAsVO(find);
      for (final DynamicVO deliveryPointVO : deliveryPointVOs) {
        final SkwAccessControlDeliveryPoint skwAccessControlDeliveryPoint = new SkwAccessControlDeliveryPoint();
        skwAccessControlDeliveryPoint.fromDynamicVO(deliveryPointVO);
        alldeliveryPoints.add(skwAccessControlDeliveryPoint);
      }
      return alldeliveryPoints;
    }catch (final Exception e) {
      e.printStackTrace();
      LOGGER.buildLogError(e.getMessage(), e.getStackTrace(), "listDeliveryPoints", "Erro ao listar os Pontos de Entrega");
      return alldeliveryPoints;
    }finally {
      JapeSession.close(hnd);
    }
  }
  /**
   * Builds the choices for a new delivery point. It takes every contact of the current partner
   * except those of type 'U', the type saveContactPartner gives to user contacts, and those
   * already used as CODCTTENT under this user and contact. No pagination is set, so all matching
   * contacts are returned as CODCONTATO to NOMECONTATO pairs.
   */
  public static ArrayList<KeyValue> listDeliveryPointsOptions(final BigDecimal userId, final BigDecimal contactId) {
    final ArrayList<KeyValue> alldeliveryPointsOptions = new ArrayList<>();
    SessionHandle hnd = null;
    try {
      hnd = JapeSession.open();
      final EntityFacade dwf = EntityFacadeFactory.getDWFFacade();
      // For example, if contact 7 already has a PECENT row with CODCTTENT 12, contact 12 is left
      // out of contact 7's options but may still appear for other contacts of the same user.
      final FinderWrapper find = new FinderWrapper("Contato", "CODPARC = " + PecAuth.getCurrent().getIdPartner() + " AND PECTIPOCTT != 'U' AND CODCONTATO NOT IN (SELECT CODCTTENT FROM PECENT WHERE CODCTT = " + contactId + " AND CODUSU = " + userId + " AND CODPARC = " + PecAuth.getCurrent().getIdPartner() + ")");
      final Collection<DynamicVO> deliveryPointVOs = dwf.findByDynamicFinderAsVO(find);
      for (final DynamicVO deliveryPointVO : deliveryPointVOs) {
        alldeliveryPointsOptions.add(KeyValue.builder(deliveryPointVO.asBigDecimal("CODCONTATO"), deliveryPointVO.asString("NOMECONTATO")).build());
      }
      return alldeliveryPointsOptions;
    }catch (final Exception e) {
      e.printStackTrace();
      LOGGER.buildLogError(e.getMessage(), e.getStackTrace(), "listDeliveryPointsOptions", "Erro ao listar as opções de Pontos de Entrega");
      return alldeliveryPointsOptions;
    }finally {
      JapeSession.close(hnd);
    }
  }

  /**
   * Looks up a non-removed user (REMOVIDO = 'N') by CODUSU and converts it to the domain type. The
   * result starts as an empty AccessControlUser, and that empty object is what comes back when the
   * lookup or mapping throws, so callers detect a missing user with userNotFound, which tests for
   * a null email.
   */
  public static AccessControlUser findUser(final BigDecimal userId) {
    SessionHandle hnd = null;
    AccessControlUser user = new AccessControlUser();
    try {
      hnd = JapeSession.open();
      final JapeWrapper userDAO = JapeFactory.dao("PecUsuario");
      final DynamicVO userVO = userDAO.findOne("CODUSU = ? AND REMOVIDO = 'N'", userId);
      final SkwAccessControlUser skwAccessControlUser = new SkwAccessControlUser();
      user = skwAccessControlUser.fromDynamicVO(userVO).toAccessControlUser();
    }catch (final Exception e) {
      e.printStackTrace();
      LOGGER.buildLogError(e.getMessage(), e.getStackTrace(), "findUser", "Erro ao buscar o usuário de id " + userId);
      return user;
    }finally {
      JapeSession.close(hnd);
    }
    return user ;
  }

  /**
   * Looks up the link between a user and a contact under the current partner. The result starts as
   * null and stays null if anything throws, which is the case contactNotFound checks. Unlike
   * findUser, there is no REMOVIDO filter.
   */
  public static AccessControlContact findContact(final BigDecimal userId, final BigDecimal contactId) {
    SessionHandle hnd = null;
    AccessControlContact contact = null;
    try {
      hnd = JapeSession.open();
      final JapeWrapper contactDAO = JapeFactory.dao("PecContato");
      final DynamicVO contactVO = contactDAO.findOne("CODPARC = ? AND CODUSU = ? AND CODCTT = ?", PecAuth.getCurrent().getIdPartner(), userId, contactId);
      final SkwAccessControlContact ctt = new SkwAccessControlContact();
      final SkwAccessControlContact skwCtt = ctt.fromDynamicVO(contactVO);
      contact = skwCtt.toAccessControlContact();
    }catch (final Exception e) {
      e.printStackTrace();
      LOGGER.buildLogError(e.getMessage(), e.getStackTrace(), "findContact", "Erro ao buscar o contato de id " + contactId);
      return contact;
    }finally {
      JapeSession.close(hnd);
    }
    return contact;
  }

  /**
   * Looks up a delivery point by its full key under the current partner. On failure the empty
   * default instance is returned, and deliveryPointNotFound treats a null delivery contact id as
   * "not found".
   */
  public static AccessControlDeliveryPoint findDeliveryPoint(final BigDecimal userId, final BigDecimal contactId, final BigDecimal deliveryPointId) {
    SessionHandle hnd = null;
    AccessControlDeliveryPoint deliveryPoint = new AccessControlDeliveryPoint();
    try {
      hnd = JapeSession.open();
      final JapeWrapper deliveryPointDAO = JapeFactory.dao("PecPontoEntrega");
      final DynamicVO deliveryPointVO = deliveryPointDAO.findOne("CODPARC = ? AND CODUSU = ? AND CODCTT = ? AND CODENT = ?", PecAuth.getCurrent().getIdPartner(), userId, contactId, deliveryPointId);
      final SkwAccessControlDeliveryPoint skwAccessControlDeliveryPoint = new SkwAccessControlDeliveryPoint();
      deliveryPoint = skwAccessControlDeliveryPoint.fromDynamicVO(deliveryPointVO).toAccessControlDeliveryPoint();
    }catch (final Exception e) {
      e.printStackTrace();
      LOGGER.buildLogError(e.getMessage(), e.getStackTrace(), "findDeliveryPoint", "Erro ao buscar o ponto de entrega de id " + deliveryPointId);
      return deliveryPoint;
    }finally {
      JapeSession.close(hnd);
    }
    return deliveryPoint;
  }
  /**
   * The order of the three steps is required. The user insert yields CODUSU, the Contato insert
   * (given the user's email) yields CODCONTATO, and the link row needs both. Each step opens its
   * own session and throws MGEModelException on failure, so a later step does not run once an
   * earlier one fails. The returned copy carries the new user id and the saved contact, with the
   * password set to null.
   */
  public static AccessControlSaveUser save(final AccessControlSaveUser accessControlSaveUser) throws MGEModelException {
    final BigDecimal userId = SkwAccessControlUserHelper.saveUser(accessControlSaveUser);
    final BigDecimal contactId = SkwAccessControlUserHelper.saveContactPartner(accessControlSaveUser.getContact(), accessControlSaveUser.getEmail());
    final AccessControlContact contact = SkwAccessControlUserHelper.saveUserContact(accessControlSaveUser.getContact(), userId, contactId);
    return accessControlSaveUser.edit().setUserId(userId).setPassword(null).setContact(contact).build();
  }

  /**
   * Adds another contact to an existing user. The Contato row is created with a null email, unlike
   * the first contact made by save. The result merges the new contact id, the user id and the
   * partner name and id read back from the saved link.
   */
  public static AccessControlContact saveContact(final AccessControlContact accessControlContact, final BigDecimal userId) throws MGEModelException {
    final BigDecimal contactId = SkwAccessControlUserHelper.saveContactPartner(accessControlContact, null);
    final AccessControlContact contact = SkwAccessControlUserHelper.saveUserContact(accessControlContact, userId, contactId);
    return accessControlContact.edit().setIdContact(contactId).setUserId(userId).setPartnerName(contact.getPartnerName()).setIdPartner(contact.getIdPartner()).build();
  }

  /**
   * Inserts a delivery point for the given user and contact under the current partner. The boolean
   * use-limit flag is stored as "S" or "N". Any failure is logged and rethrown as an
   * MGEModelException with a fixed message, so the original cause appears only in the log.
   */
  public static AccessControlDeliveryPoint saveDeliveryPoint(final BigDecimal userId, final BigDecimal contactId, final AccessControlDeliveryPoint accessControlDeliveryPoint) throws MGEModelException {
    SessionHandle hnd = null;
    try {
      hnd = JapeSession.open();
      final EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
      final EntityVO entityVO = dwfFacade.getDefaultValueObjectInstance("PecPontoEntrega");
      final DynamicVO saveDeliveryPointVO = (DynamicVO) entityVO;
      saveDeliveryPointVO.setProperty("CODPARC", PecAuth.getCurrent().getIdPartner());
      saveDeliveryPointVO.setProperty("CODUSU", userId);
      saveDeliveryPointVO.setProperty("CODCTT", contactId);
      // CODCTTENT is the contact chosen as the delivery point; the validators check separately
      // that it is not of type 'U' and is not already used for this user and contact.
      saveDeliveryPointVO.setProperty("CODCTTENT", accessControlDeliveryPoint.getDelivPointContactId());
      saveDeliveryPointVO.setProperty("DTLIMTCREDITO", accessControlDeliveryPoint.getDeadline());
      saveDeliveryPointVO.setProperty("LIMITECREDITO", accessControlDeliveryPoint.getCreditLimit());
      saveDeliveryPointVO.setProperty("USALIMTPONENT", accessControlDeliveryPoint.getUseLimit() ? "S" : "N");
      dwfFacade.createEntity("PecPontoEntrega", entityVO);
      // The returned name is the NOMECONTATO of the delivery contact, reached through the
      // "Contato" relation. CODENT, CODPARC and CODCTTENT are read back from the same VO that was
      // passed to createEntity.
      return accessControlDeliveryPoint.edit()
        .setName(saveDeliveryPointVO.asDymamicVO("Contato").asString("NOMECONTATO"))
        .setDelivPointId(saveDeliveryPointVO.asBigDecimal("CODENT"))
        .setContactId(contactId)
        .setPartnerId(saveDeliveryPointVO.asBigDecimal("CODPARC"))
        .setUserId(userId)
        .setDelivPointContactId(saveDeliveryPointVO.asBigDecimal("CODCTTENT"))
        .build();
    } catch (final Exception e) {
      e.printStackTrace();
      LOGGER.buildLogError(e.getMessage(), e.getStackTrace(), "saveDeliveryPointContact", "Erro ao Salvar o Contato Ponto de entrega");
      throw new MGEModelException("Erro ao Salvar o Contato Ponto de entrega");
    } finally {
      JapeSession.close(hnd);
    }
  }

  /**
   * Overwrites a user's name, password and active flag. The email is never changed here. The photo
   * is replaced only when a new attachment id is supplied; otherwise the stored FOTO stays.
   * Exceptions are not caught and propagate to the caller. The returned copy has both email and
   * password set to null.
   */
  public static AccessControlSaveUser editUser(final AccessControlSaveUser accessControlSaveUser, final BigDecimal userId) throws Exception {
    SessionHandle hnd = null;
    try {
      hnd = JapeSession.open();
      final EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
      // The user entity is fetched by its single-column primary key CODUSU; the validator's
      // userExists check is meant to have confirmed the row first.
      final PersistentLocalEntity persistentLocalEntity = dwfFacade.findEntityByPrimaryKey("PecUsuario", userId);
      final EntityVO userEntityVO = persistentLocalEntity.getValueObject();
      final DynamicVO userVO = (DynamicVO) userEntityVO;
      userVO.setProperty("NOME", accessControlSaveUser.getName());
      // SENHA is always written, which is why validateEditUserRequiredParameters rejects a null
      // password.
      userVO.setProperty("SENHA", accessControlSaveUser.getPassword());
      userVO.setProperty("ATIVO", accessControlSaveUser.getActive() ? "S" : "N");
      final Attachment attachment = accessControlSaveUser.getImage();
      if (attachment != null && attachment.getAttachment() != null) {
        // The upload is read from temporary storage and then deleted before being stored, so an
        // attachment id can be consumed only once.
        final SessionFile sessionFile = LimpadorArquivosTemporariosJobBean.TempFileUtil.getFile(attachment.getAttachment());
        final byte[] image = sessionFile.get();
        LimpadorArquivosTemporariosJobBean.TempFileUtil.deleteFile(attachment.getAttachment());
        userVO.setProperty("FOTO", image);
      }
      // Changes to the DynamicVO take effect only when the value object is set back on the entity.
      persistentLocalEntity.setValueObject(userEntityVO);
      return accessControlSaveUser.edit().setUserId(userId).setEmail(null).setPassword(null).build();
    }finally {
      JapeSession.close(hnd);
    }
  }

  /**
   * Runs two updates in order: first the partner's Contato row (name and active), then the user's
   * PecContato link flags. The second update supplies the partner name and id for the merged
   * result. Exceptions from either step propagate.
   */
  public static AccessControlContact editContact(final AccessControlContact accessControlContact, final BigDecimal userId, final BigDecimal contactId) throws Exception{
    SkwAccessControlUserHelper.editContactPartner(accessControlContact, contactId);
    AccessControlContact contact = SkwAccessControlUserHelper.editUserContact(accessControlContact, userId, contactId);
    return accessControlContact.edit().setIdContact(contactId).setUserId(userId).setPartnerName(contact.getPartnerName()).setIdPartner(contact.getIdPartner()).build();
  }

  /**
   * Updates the delivery contact, credit deadline, credit limit and use-limit flag of an existing
   * delivery point, then returns it refreshed from the entity, including the delivery contact
   * name. There is no catch, so lookup or write errors reach the caller.
   */
  public static AccessControlDeliveryPoint editDeliveryPoint(final AccessControlDeliveryPoint accessControlDeliveryPoint, final BigDecimal userId, final BigDecimal contactId, final BigDecimal deliveryPointId) throws Exception {
    SessionHandle hnd = null;
    try {
      hnd = JapeSession.open();
      final EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
      // The composite key values are passed in the order contactId, userId, partner id,
      // deliveryPointId; reordering them would look up a different key.
      final PersistentLocalEntity persistentLocalEntity = dwfFacade.findEntityByPrimaryKey("PecPontoEntrega", new Object[]{contactId, userId, PecAuth.getCurrent().getIdPartner(), deliveryPointId});
      final EntityVO deliveryPointEntityVO = persistentLocalEntity.getValueObject();
      final DynamicVO deliveryPointVO = (DynamicVO) deliveryPointEntityVO;
      deliveryPointVO.setProperty("CODCTTENT", accessControlDeliveryPoint.getDelivPointContactId());
      deliveryPointVO.setProperty("DTLIMTCREDITO", accessControlDeliveryPoint.getDeadline());
      deliveryPointVO.setProperty("LIMITECREDITO", accessControlDeliveryPoint.getCreditLimit());
      deliveryPointVO.setProperty("USALIMTPONENT", accessControlDeliveryPoint.getUseLimit() ? "S" : "N");
      persistentLocalEntity.setValueObject(deliveryPointEntityVO);
      return accessControlDeliveryPoint.edit()
        .setName(deliveryPointVO.asDymamicVO("Contato").asString("NOMECONTATO"))
        .setDelivPointId(deliveryPointVO.asBigDecimal("CODENT"))
        .setContactId(contactId)
        .setPartnerId(deliveryPointVO.asBigDecimal("CODPARC"))
        .setUserId(userId)
        .setDelivPointContactId(deliveryPointVO.asBigDecimal("CODCTTENT"))
        .build();
    }finally {
      JapeSession.close(hnd);
    }
  }

  /**
   * Checks name, password, contact and contact name in that order and throws for the first one
   * that is null, then rejects an email that is already registered. The email itself is not
   * null-checked before the uniqueness query.
   */
  public static void validateRequiredParameters(final AccessControlSaveUser accessControlSaveUser) throws Exception {
    if (accessControlSaveUser.getName() == null)
      throw new RequiredParametersException("O campo nome é obrigatório!");
    else if (accessControlSaveUser.getPassword() == null)
      throw new RequiredParametersException("O campo senha é obrigatório!");
    else if (accessControlSaveUser.getContact() == null)
      throw new RequiredParametersException("O campo contato é obrigatório!");
    else if (accessControlSaveUser.getContact().getContactName() == null)
      throw new RequiredParametersException("O campo nome do contato é obrigatório!");
    SkwAccessControlUserHelper.existUserByEmail(accessControlSaveUser.getEmail());
  }

  /**
   * Password is required on edit as well, because editUser always writes SENHA. After the field
   * checks it confirms that the user row exists.
   */
  public static void validateEditUserRequiredParameters(final AccessControlSaveUser accessControlSaveUser, final BigDecimal userId) throws Exception {
    if (accessControlSaveUser.getName() == null)
      throw new RequiredParametersException("O campo nome é obrigatório!");
    else if (accessControlSaveUser.getPassword() == null)
      throw new RequiredParametersException("O campo senha é obrigatório!");
    SkwAccessControlUserHelper.userExists(userId);

  }

  /**
   * Throws MGEModelException when no PECUSU row has this CODUSU. The query filters neither by
   * partner nor by the REMOVIDO flag that findUser applies.
   */
  public static void userExists(final BigDecimal userId) throws Exception {
    JdbcWrapper jdbc = null;
    NativeSql sql = null;
    try {
      EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
      jdbc = dwfEntityFacade.getJdbcWrapper();
      sql = new NativeSql(jdbc);
      sql.appendSql("SELECT 1 FROM PECUSU WHERE CODUSU = :CODUSU");
      sql.setNamedParameter("CODUSU", userId);
      ResultSet rs = sql.executeQuery();
      if (!rs.next()) {
        throw new MGEModelException("O usuário não existe");
      }
    }finally {
      // Runs in finally, so the statement is released and the JDBC session closed even when the
      // "not found" exception is thrown.
      NativeSql.releaseResources(sql);
      JdbcWrapper.closeSession(jdbc);
    }
  }

  /**
   * Requires a contact name, then confirms that the user-contact link exists for the current
   * partner.
   */
  public static void validateEditContactRequiredParameters(final AccessControlContact accessControlContact, final BigDecimal userId, final BigDecimal contactId) throws Exception {
    if (accessControlContact.getContactName() == null)
      throw new RequiredParametersException("O campo nome do contato é obrigatório!");
    SkwAccessControlUserHelper.contactExists(userId, contactId);
  }

  /**
   * Throws MGEModelException unless a PECCTT row links this user and contact under the current
   * partner; user and contact are bound as named parameters and the partner id is appended to the
   * SQL.
   */
  public static void contactExists(final BigDecimal userId, final BigDecimal contactId) throws Exception {
    JdbcWrapper jdbc = null;
    NativeSql sql = null;
    try {
      EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
      jdbc = dwfEntityFacade.getJdbcWrapper();
      sql = new NativeSql(jdbc);
      sql.appendSql("SELECT 1 FROM PECCTT WHERE CODUSU = :CODUSU AND CODCTT = :CODCTT AND CODPARC = " + PecAuth.getCurrent().getIdPartner());
      sql.setNamedParameter("CODUSU", userId);
      sql.setNamedParameter("CODCTT", contactId);
      ResultSet rs = sql.executeQuery();
      if (!rs.next()) {
        throw new MGEModelException("O contato não existe");
      }
    }finally {
      NativeSql.releaseResources(sql);
      JdbcWrapper.closeSession(jdbc);
    }
  }

  /**
   * Runs three checks in order: the delivery contact id is present, the delivery point exists
   * under this partner, user and contact, and the delivery contact is not of type 'U'.
   */
  public static void validateEditDeliveryPointRequiredParameters(final AccessControlDeliveryPoint accessControlDeliveryPoint, final BigDecimal userId, final BigDecimal contactId, final BigDecimal deliveryPointId) throws Exception {
    if (accessControlDeliveryPoint.getDelivPointContactId() == null)
      throw new RequiredParametersException("O campo contato ponto de entrega é obrigatório!");
    SkwAccessControlUserHelper.deliveryPointExists(userId, contactId, deliveryPointId);
    SkwAccessControlUserHelper.contactIsDeliveryPoint(accessControlDeliveryPoint.getDelivPointContactId());
  }

  /**
   * Throws MGEModelException unless PECENT has a row for this user, contact and delivery point id
   * under the current partner.
   */
  public static void deliveryPointExists(final BigDecimal userId, final BigDecimal contactId, final BigDecimal deliveryPointId) throws Exception {
    JdbcWrapper jdbc = null;
    NativeSql sql = null;
    try {
      EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
      jdbc = dwfEntityFacade.getJdbcWrapper();
      sql = new NativeSql(jdbc);
      sql.appendSql("SELECT 1 FROM PECENT WHERE CODUSU = :CODUSU AND CODCTT = :CODCTT AND CODENT = :CODENT AND CODPARC = " + PecAuth.getCurrent().getIdPartner());
      sql.setNamedParameter("CODUSU", userId);
      sql.setNamedParameter("CODCTT", contactId);
      sql.setNamedParameter("CODENT", deliveryPointId);
      ResultSet rs = sql.executeQuery();
      if (!rs.next()) {
        throw new MGEModelException("O ponto de entrega não existe");
      }
    }finally {
      NativeSql.releaseResources(sql);
      JdbcWrapper.closeSession(jdbc);
    }
  }

  /**
   * Used before saveDeliveryPoint. Note the parameter order (contactId, then userId), which
   * differs from most methods here. It requires a delivery contact id, rejects a delivery contact
   * already used under the same user and contact, then rejects contacts of type 'U'.
   */
  public static void validadeDeliveryPointRequiredParameters(final AccessControlDeliveryPoint accessControlDeliveryPoint, final BigDecimal contactId, final BigDecimal userId) throws Exception {
    if (accessControlDeliveryPoint.getDelivPointContactId() == null)
      throw new RequiredParametersException("O Id do contato ponto de entrega é obrigatório!");
    SkwAccessControlUserHelper.existDeliveryPointByContact(accessControlDeliveryPoint.getDelivPointContactId(), contactId, userId);
    SkwAccessControlUserHelper.contactIsDeliveryPoint(accessControlDeliveryPoint.getDelivPointContactId());
  }

  /**
   * The only requirement for a new contact is its name; the permission flags and active flag are
   * not checked here.
   */
  public static void validadeContactRequiredParameters(final AccessControlContact accessControlContact) throws Exception {
    if (accessControlContact.getContactName() == null)
      throw new RequiredParametersException("O Nome do contato é obrigatório!");
  }

  /**
   * Pairs with findUser, whose fallback result is an empty object, so a null email is taken to
   * mean no user was found.
   */
  public static void userNotFound(final AccessControlUser user) throws Exception {
    if (user.getEmail() == null)
      throw new RequiredParametersException("O usuário informado não existe!");
  }

  /**
   * Pairs with findContact, whose fallback result is null.
   */
  public static void contactNotFound(final AccessControlContact contact) throws Exception {
    if (contact == null)
      throw new RequiredParametersException("O contato do usuário informado não existe!");
  }

  /**
   * Pairs with findDeliveryPoint, whose fallback is an empty object with no delivery contact id.
   */
  public static void deliveryPointNotFound(final AccessControlDeliveryPoint deliveryPoint) throws Exception {
    if (deliveryPoint.getDelivPointContactId() == null)
      throw new RequiredParametersException("O ponto de entrega informado não existe!");
  }

  /**
   * Throws when any PECUSU row has exactly this email, across all partners since CODPARC is not
   * filtered. The comparison is a plain equality, not the case-insensitive match that listUsers
   * uses for search.
   */
  public static void existUserByEmail(final String email) throws Exception {
    JdbcWrapper jdbc = null;
    NativeSql sql = null;
    try {
      EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
      jdbc = dwfEntityFacade.getJdbcWrapper();
      sql = new NativeSql(jdbc);
      sql.appendSql("SELECT 1 FROM PECUSU WHERE EMAIL = :EMAIL");
      sql.setNamedParameter("EMAIL", email);
      ResultSet rs = sql.executeQuery();
      if (rs.next()) {
        throw new MGEModelException("Este endereço de email já existe");
      }
    }finally {
      NativeSql.releaseResources(sql);
      JdbcWrapper.closeSession(jdbc);
    }
  }

  /**
   * Throws when the delivery contact is already linked under the same contact and user. This query
   * has no partner filter.
   */
  public static void existDeliveryPointByContact(final BigDecimal delivPointContactId, final BigDecimal contactId, final BigDecimal userId) throws Exception {
    JdbcWrapper jdbc = null;
    NativeSql sql = null;
    try {
      EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
      jdbc = dwfEntityFacade.getJdbcWrapper();
      sql = new NativeSql(jdbc);
      sql.appendSql("SELECT 1 FROM PECENT WHERE CODCTTENT = :CODCTTENT AND CODCTT = :CODCTT AND CODUSU = :CODUSU");
      sql.setNamedParameter("CODCTTENT", delivPointContactId);
      sql.setNamedParameter("CODCTT", contactId);
      sql.setNamedParameter("CODUSU", userId);
      ResultSet rs = sql.executeQuery();
      if (rs.next()) {
        throw new MGEModelException("Já existe um ponto de entrega cadastrado para este contato");
      }
    }finally {
      NativeSql.releaseResources(sql);
      JdbcWrapper.closeSession(jdbc);
    }
  }

  /**
   * Rejects a delivery contact whose PECTIPOCTT is 'U' for the current partner. A contact with any
   * other type passes, and so does a contact id with no TGFCTT row for this partner, because the
   * check only throws when a row is found.
   */
  public static void contactIsDeliveryPoint(final BigDecimal contactId) throws Exception {
    JdbcWrapper jdbc = null;
    NativeSql sql = null;
    try {
      EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
      jdbc = dwfEntityFacade.getJdbcWrapper();
      sql = new NativeSql(jdbc);
      sql.appendSql("SELECT 1 FROM TGFCTT WHERE CODPARC = :CODPARC AND CODCONTATO = :CODCONTATO AND PECTIPOCTT = 'U'");
      sql.setNamedParameter("CODPARC", PecAuth.getCurrent().getIdPartner());
      sql.setNamedParameter("CODCONTATO", contactId);
      ResultSet rs = sql.executeQuery();
      if (rs.next()) {
        throw new MGEModelException("O contato do ponto de entrega informado não é do tipo Ponto de entrega ou Ambos");
      }
    }finally {
      NativeSql.releaseResources(sql);
      JdbcWrapper.closeSession(jdbc);
    }
  }

  /**
   * Counts users for the current partner with a query loaded from a SQL file beside this class.
   * SEARCH is bound only when search text is present, upper-cased and wrapped in '%', so "ana"
   * becomes "%ANA%". An empty result or any exception yields 0; exceptions are only printed, not
   * logged.
   */
  public static  int countUsers(final SearchRequest searchRequest) {
    JdbcWrapper jdbc = null;
    NativeSql sql = null;
    try {
      EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
      jdbc = dwfEntityFacade.getJdbcWrapper();
      sql = new NativeSql(jdbc, SkwAccessControlUserHelper.class, "SkwAccessControlUserHelper_queCountUsers.sql");
      sql.setNamedParameter("CODPARC", PecAuth.getCurrent().getIdPartner());
      if(!StringUtils.isEmpty(searchRequest.getSearch()))
        BancoUtils.insertNamedParameter(sql, "SEARCH", "%" + searchRequest.getSearch().toUpperCase() + "%");
      ResultSet rs = sql.executeQuery();
      if (!rs.next()) {
        return 0;
      }
      return rs.getInt("USERS_COUNT");
    }catch(final Exception e) {
      e.printStackTrace();
      return 0;
    }finally {
      NativeSql.releaseResources(sql);
      JdbcWrapper.closeSession(jdbc);
    }
  }

  /**
   * Counts a user's contact links under the current partner from a SQL file beside this class. The
   * search request is accepted but not used, and an empty result or error yields 0.
   */
  public static  int countContacts(final BigDecimal userId, final SearchRequest searchRequest) {
    JdbcWrapper jdbc = null;
    NativeSql sql = null;
    try {
      EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
      jdbc = dwfEntityFacade.getJdbcWrapper();
      sql = new NativeSql(jdbc, SkwAccessControlUserHelper.class, "SkwAccessControlUserHelper_queCountContacts.sql");
      sql.setNamedParameter("CODPARC", PecAuth.getCurrent().getIdPartner());
      sql.setNamedParameter("CODUSU", userId);
      ResultSet rs = sql.executeQuery();
      if (!rs.next()) {
        return 0;
      }
      return rs.getInt("CONTACTS_COUNT");
    }catch(final Exception e) {
      e.printStackTrace();
      return 0;
    }finally {
      NativeSql.releaseResources(sql);
      JdbcWrapper.closeSession(jdbc);
    }
  }

  /**
   * Counts the delivery points under one user and contact for the current partner. The search text
   * is not bound, and an empty result or error yields 0.
   */
  public static  int countDeliveryPoints(final BigDecimal userId, final BigDecimal contactId, final SearchRequest searchRequest) {
    JdbcWrapper jdbc = null;
    NativeSql sql = null;
    try {
      EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
      jdbc = dwfEntityFacade.getJdbcWrapper();
      sql = new NativeSql(jdbc, SkwAccessControlUserHelper.class, "SkwAccessControlUserHelper_queCountDeliveryPoints.sql");
      sql.setNamedParameter("CODPARC", PecAuth.getCurrent().getIdPartner());
      sql.setNamedParameter("CODUSU", userId);
      sql.setNamedParameter("CODCTT", contactId);
      ResultSet rs = sql.executeQuery();
      if (!rs.next()) {
        return 0;
      }
      return rs.getInt("DELIVERYPOINTS_COUNT");
    }catch(final Exception e) {
      e.printStackTrace();
      return 0;
    }finally {
      NativeSql.releaseResources(sql);
      JdbcWrapper.closeSession(jdbc);
    }
  }

  /**
   * Inserts the user row from a default value object, storing the active flag as "S" or "N" and
   * attaching the photo bytes when an upload id is present. It returns the CODUSU read from the
   * created entity's value object. Failures are logged and rethrown as an MGEModelException
   * carrying the original message.
   */
  private static BigDecimal saveUser(final AccessControlSaveUser accessControlSaveUser) throws MGEModelException {
    SessionHandle hnd = null;
    try {
      hnd = JapeSession.open();
      final EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
      final EntityVO entityVO = dwfFacade.getDefaultValueObjectInstance("PecUsuario");
      final DynamicVO saveUserVO = (DynamicVO) entityVO;
      saveUserVO.setProperty("NOME", accessControlSaveUser.getName());
      saveUserVO.setProperty("EMAIL", accessControlSaveUser.getEmail());
      saveUserVO.setProperty("SENHA", accessControlSaveUser.getPassword());
      saveUserVO.setProperty("ATIVO", accessControlSaveUser.getActive() ? "S" : "N");
      final Attachment attachment = accessControlSaveUser.getImage();
      // Both the attachment and its id must be non-null before the temporary file is read;
      // otherwise no FOTO is set and the default value object's value stays.
      if (attachment != null) {
        if (attachment.getAttachment() != null) {
          final SessionFile sessionFile = LimpadorArquivosTemporariosJobBean.TempFileUtil.getFile(attachment.getAttachment());
          final byte[] image = sessionFile.get();
          LimpadorArquivosTemporariosJobBean.TempFileUtil.deleteFile(attachment.getAttachment());
          saveUserVO.setProperty("FOTO", image);
        }
      }
      final PersistentLocalEntity createEntity = dwfFacade.createEntity("PecUsuario", entityVO);
      final DynamicVO save = (DynamicVO) createEntity.getValueObject();
      return save.asBigDecimal("CODUSU");
    }catch (final Exception e) {
      e.printStackTrace();
      LOGGER.buildLogError(e.getMessage(), e.getStackTrace(), "saveUser", "Erro ao salvar o Usuário");
      throw new MGEModelException(e.getMessage());
    }finally {
      JapeSession.close(hnd);
    }
  }

  /**
   * Creates the partner's Contato row for the user. Its type is 'U', which keeps it out of
   * listDeliveryPointsOptions and makes contactIsDeliveryPoint reject it as a delivery contact.
   * The email is null when called from saveContact. It returns the generated CODCONTATO, and any
   * failure becomes an MGEModelException with a fixed message.
   */
  private static BigDecimal saveContactPartner(final AccessControlContact accessControlContact, final String email) throws MGEModelException {
    SessionHandle hnd = null;
    try {
      hnd = JapeSession.open();
      final JapeWrapper contactDAO = JapeFactory.dao("Contato");
      final DynamicVO saveContactVO = contactDAO.create()
        .set("NOMECONTATO", accessControlContact.getContactName())
        .set("EMAIL", email)
        .set("PECTIPOCTT", "U")
        .set("ATIVO", accessControlContact.getActive() ? "S" : "N")
        .set("CODPARC", PecAuth.getCurrent().getIdPartner()).save();
      return saveContactVO.asBigDecimal("CODCONTATO");
    }catch (final Exception e) {
      e.printStackTrace();
      LOGGER.buildLogError(e.getMessage(), e.getStackTrace(), "saveContactPartner", "Erro ao salvar o Contato");
      throw new MGEModelException("Erro ao Salvar o Contato");
    }finally {
      JapeSession.close(hnd);
    }
  }

  /**
   * Inserts the PecContato row that links user and contact under the current partner, storing each
   * of the 14 boolean permissions as "S" or "N". The returned copy adds the contact id and the
   * partner name read through the "Parceiro" relation of the saved row. Failures are logged and
   * rethrown with a fixed message.
   */
  private static AccessControlContact saveUserContact(final AccessControlContact accessControlContact, final BigDecimal userId, final BigDecimal contactId) throws MGEModelException {
    SessionHandle hnd = null;
    try {
      hnd = JapeSession.open();
      final JapeWrapper userContactDAO = JapeFactory.dao("PecContato");
      final DynamicVO saveUserContactVO = userContactDAO.create().set("CODPARC", PecAuth.getCurrent().getIdPartner())
        .set("CODUSU", userId)
        .set("CODCTT", contactId)
        .set("MOVFIN", accessControlContact.getFinancial() ? "S" : "N")
        .set("BOLETO", accessControlContact.getBill() ? "S" : "N")
        .set("PEDIDOS", accessControlContact.getOrders() ? "S" : "N")
        .set("NOVOPED", accessControlContact.getNewOrder() ? "S" : "N")
        .set("CADASTRO", accessControlContact.getMyData() ? "S" : "N")
        .set("ORDERMSERVICO", accessControlContact.getServiceOrder() ? "S" : "N")
        .set("CAMPANHA", accessControlContact.getCampaigns() ? "S" : "N")
        .set("FAQ", accessControlContact.getFaq() ? "S" : "N")
        .set("FICHATEC", accessControlContact.getTechnicalFile() ? "S" : "N")
        .set("LIBPED", accessControlContact.getOrderRelease() ? "S" : "N")
        .set("CTRLACESSO", accessControlContact.getAccessControl() ? "S" : "N")
        .set("RELATORIOS", accessControlContact.getReports() ? "S" : "N")
        .set("REFPED", accessControlContact.getReOrder() ? "S" : "N")
        .set("EDITPED", accessControlContact.getEditOrders() ? "S" : "N").save();
      return accessControlContact.edit()
        .setIdContact(contactId)
        .setPartnerName(saveUserContactVO.asDymamicVO("Parceiro").asString("NOMEPARC"))
        .setIdPartner(saveUserContactVO.asBigDecimal("CODPARC"))
        .build();
    }catch (final Exception e) {
      e.printStackTrace();
      LOGGER.buildLogError(e.getMessage(), e.getStackTrace(), "saveUserContact", "Erro ao salvar o Contato do Usuário");
      throw new MGEModelException("Erro ao Salvar o Contato do Usuário");
    }finally {
      JapeSession.close(hnd);
    }
  }

  /**
   * Updates only NOMECONTATO and ATIVO of the partner's Contato row, found by the key order
   * partner id then contactId; the type 'U' and the email set at creation are left unchanged.
   * Exceptions propagate.
   */
  private static void editContactPartner(final AccessControlContact accessControlContact, final BigDecimal contactId) throws Exception {
    SessionHandle hnd = null;
    try {
      hnd = JapeSession.open();
      final EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
      final PersistentLocalEntity persistentLocalEntity = dwfFacade.findEntityByPrimaryKey("Contato", new Object[]{PecAuth.getCurrent().getIdPartner(), contactId});
      final EntityVO userEntityVO = persistentLocalEntity.getValueObject();
      final DynamicVO userVO = (DynamicVO) userEntityVO;
      userVO.setProperty("NOMECONTATO", accessControlContact.getContactName());
      userVO.setProperty("ATIVO", accessControlContact.getActive() ? "S" : "N");
      persistentLocalEntity.setValueObject(userEntityVO);
    }finally {
      JapeSession.close(hnd);
    }
  }

  /**
   * Rewrites the same 14 permission flags that saveUserContact sets, on the link found by the key
   * order contactId, userId, partner id; a flag added to one method must be added to the other. It
   * then returns the contact with the partner name and id read back from the entity.
   */
  private static AccessControlContact editUserContact(final AccessControlContact accessControlContact, final BigDecimal userId, final BigDecimal contactId) throws Exception {
    SessionHandle hnd = null;
    try {
      hnd = JapeSession.open();
      final EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
      final PersistentLocalEntity persistentLocalEntity = dwfFacade.findEntityByPrimaryKey("PecContato", new Object[]{contactId, userId, PecAuth.getCurrent().getIdPartner()});
      final EntityVO userEntityVO = persistentLocalEntity.getValueObject();
      final DynamicVO userVO = (DynamicVO) userEntityVO;
      userVO.setProperty("MOVFIN", accessControlContact.getFinancial() ? "S" : "N");
      userVO.setProperty("BOLETO", accessControlContact.getBill() ? "S" : "N");
      userVO.setProperty("PEDIDOS", accessControlContact.getOrders() ? "S" : "N");
      userVO.setProperty("NOVOPED", accessControlContact.getNewOrder() ? "S" : "N");
      userVO.setProperty("CADASTRO", accessControlContact.getMyData() ? "S" : "N");
      userVO.setProperty("ORDERMSERVICO", accessControlContact.getServiceOrder() ? "S" : "N");
      userVO.setProperty("CAMPANHA", accessControlContact.getCampaigns() ? "S" : "N");
      userVO.setProperty("FAQ", accessControlContact.getFaq() ? "S" : "N");
      userVO.setProperty("FICHATEC", accessControlContact.getTechnicalFile() ? "S" : "N");
      userVO.setProperty("LIBPED", accessControlContact.getOrderRelease() ? "S" : "N");
      userVO.setProperty("CTRLACESSO", accessControlContact.getAccessControl() ? "S" : "N");
      userVO.setProperty("RELATORIOS", accessControlContact.getReports() ? "S" : "N");
      userVO.setProperty("REFPED", accessControlContact.getReOrder() ? "S" : "N");
      userVO.setProperty("EDITPED", accessControlContact.getEditOrders() ? "S" : "N");
      persistentLocalEntity.setValueObject(userEntityVO);
      return accessControlContact.edit()
        .setIdContact(contactId)
        .setPartnerName(userVO.asDymamicVO("Parceiro").asString("NOMEPARC"))
        .setIdPartner(userVO.asBigDecimal("CODPARC"))
        .build();
    }finally {
      JapeSession.close(hnd);
    }
  }
}
