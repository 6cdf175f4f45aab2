/*
 * Exposes service endpoints that list, find, create and edit access-control users, their contacts
 * and those contacts' delivery points, each taking its input from the JSON body of a
 * ServiceContext. Every endpoint runs the same sequence: open a JapeSession, check the license,
 * log with true, validate the ids it needs, build a fresh SkwAccessControlUserRepositoryImpl, hand
 * it to ListAccessControlUser, SaveAccessControlUser or EditAccessControlUser, write the result as
 * the JSON response, then log with false. Contacts are addressed by USERID, and delivery points by
 * USERID plus CONTACTID. No state is kept between calls apart from the static logger.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.adapter.skw.accesscontrol.SkwAccessControlUserRepositoryImpl;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.utils.ControleUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.code.pec.utils.ResponseUtils;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.BaseSPBean;
import br.com.meldaria.ws.ServiceContext;

import com.google.gson.JsonObject;
import com.meldaria.util.JsonUtils;

import io.codetec.pec.domain.entity.accesscontrol.AccessControlContact;
import io.codetec.pec.domain.entity.accesscontrol.AccessControlDeliveryPoint;
import io.codetec.pec.domain.entity.accesscontrol.AccessControlSaveUser;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.usecase.accesscontrol.EditAccessControlUser;
import io.codetec.pec.usecase.accesscontrol.ListAccessControlUser;
import io.codetec.pec.usecase.accesscontrol.SaveAccessControlUser;

import java.math.BigDecimal;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

/**
 * Session bean whose public methods each take a ServiceContext and report through it rather than
 * through a return value. Failures in the list and find methods end at the error response, while
 * save and edit also pass the exception to the inherited throwExceptionRollingBack.
 */
public class PECAccessControlUserSPBean extends BaseSPBean implements SessionBean {

    private static final long serialVersionUID = 1L;

    /**
     * One logger shared by every endpoint, passed to both LogUtils and ResponseUtils so that
     * entry, exit and error lines all come from this class.
     */
    private static final Logger LOGGER = new LogUtils(PECAccessControlUserSPBean.class).getLogger();

    /**
     * Returns a page or filtered set of users, driven by the "REQUEST" object of the body
     * deserialized as a SearchRequest. The current PecAuth context must carry a partner id.
     */
    public void listUsers(ServiceContext ctx) throws Exception {
        // Declared outside the try so the finally block can reach it. If JapeSession.open throws,
        // it is still null when passed to close.
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();

            // Runs before the entry log and before any input is read, so a failed license check
            // reaches the catch without an entry line being written.
            ControleUtils.verificacaoLicenca();

            // Called with true before the work and with false once the response is set. A failing
            // call therefore leaves only the true line plus the error logged by buildReponseError.
            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listUsers", true);

            // The partner comes from the authenticated context, not from the request body. A
            // missing partner raises MGEModelException, which the catch below turns into an error
            // response.
            if(PecAuth.getCurrent().getIdPartner() == null){
                throw new MGEModelException("Por favor informe o parceiro!");
            }

            JsonObject requestBody = ctx.getJsonRequestBody();

            // The same shared Gson from ResponseUtils is used for every deserialization here, so
            // all the endpoints read field names and formats the same way.
            SearchRequest searchRequest = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "REQUEST"), SearchRequest.class);

            // A new repository and use case are built per request, so nothing from one call
            // carries over to the next.
            SkwAccessControlUserRepositoryImpl skwAccessControlUserRepositoryImpl = new SkwAccessControlUserRepositoryImpl();
            ListAccessControlUser listAccessControlUser = new ListAccessControlUser(skwAccessControlUserRepositoryImpl);
            ctx.setJsonResponse(ResponseUtils.buildReponse(listAccessControlUser.listUsers(searchRequest)));

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listUsers", false);

        } catch(Exception e) {
            // The exception is not rethrown here, so the caller of a list endpoint sees only the
            // error payload that buildReponseError places on ctx.
            ResponseUtils.buildReponseError(LOGGER, "listUsers", ctx, e);
        } finally {
            // Always runs, including after the response has been set or an error built, so the
            // session opened above is released on every path.
            JapeSession.close(hnd);
        }
    }

    /**
     * Lists the contacts of one user, filtered by the optional "REQUEST" search. The checks run in
     * the order license, partner, USERID.
     */
    public void listContacts(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();

            ControleUtils.verificacaoLicenca();

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listContacts", true);

            if(PecAuth.getCurrent().getIdPartner() == null){
                throw new MGEModelException("Por favor informe o parceiro!");
            }

            JsonObject requestBody = ctx.getJsonRequestBody();

            // Read as BigDecimal. A body without "USERID" yields null here and is rejected just
            // below.
            BigDecimal userId = JsonUtils.getBigDecimal(requestBody, "USERID");

            if(userId == null){
                throw new MGEModelException("Por favor informe o Usuário!");
            }

            SearchRequest searchRequest = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "REQUEST"), SearchRequest.class);

            SkwAccessControlUserRepositoryImpl skwAccessControlUserRepositoryImpl = new SkwAccessControlUserRepositoryImpl();
            ListAccessControlUser listAccessControlUser = new ListAccessControlUser(skwAccessControlUserRepositoryImpl);

            ctx.setJsonResponse(ResponseUtils.buildReponse(listAccessControlUser.listContacts(userId, searchRequest)));

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listContacts", false);

        } catch(Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "listContacts", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Lists the delivery points of one contact of one user, filtered by the "REQUEST" search. Both
     * USERID and CONTACTID are required.
     */
    public void listDeliveryPoints(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();

            ControleUtils.verificacaoLicenca();

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listDeliveryPoints", true);

            if(PecAuth.getCurrent().getIdPartner() == null){
                throw new MGEModelException("Por favor informe o parceiro!");
            }

            JsonObject requestBody = ctx.getJsonRequestBody();

            BigDecimal userId = JsonUtils.getBigDecimal(requestBody, "USERID");
            BigDecimal contactId = JsonUtils.getBigDecimal(requestBody, "CONTACTID");

            // Ids are checked one at a time in a fixed order, so a body of {"CONTACTID": 5} fails
            // on the user message, and only a body with USERID but no CONTACTID reports the
            // contact.
            if(userId == null){
                throw new MGEModelException("Por favor informe o Usuario!");
            }

            if(contactId == null){
                throw new MGEModelException("Por favor informe o Contato!");
            }

            SearchRequest searchRequest = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "REQUEST"), SearchRequest.class);

            SkwAccessControlUserRepositoryImpl skwAccessControlUserRepositoryImpl = new SkwAccessControlUserRepositoryImpl();
            ListAccessControlUser listAccessControlUser = new ListAccessControlUser(skwAccessControlUserRepositoryImpl);

            ctx.setJsonResponse(ResponseUtils.buildReponse(listAccessControlUser.listDeliveryPoints(userId, contactId, searchRequest)));

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listDeliveryPoints", false);

        } catch(Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "listDeliveryPoints", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Like listDeliveryPoints but without any "REQUEST" search, so every option for the user and
     * contact pair is returned in one go.
     */
    public void listDeliveryPointsOptions(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();

            ControleUtils.verificacaoLicenca();

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listDeliveryPointsOptions", true);

            if(PecAuth.getCurrent().getIdPartner() == null){
                throw new MGEModelException("Por favor informe o parceiro!");
            }

            JsonObject requestBody = ctx.getJsonRequestBody();

            BigDecimal userId = JsonUtils.getBigDecimal(requestBody, "USERID");
            BigDecimal contactId = JsonUtils.getBigDecimal(requestBody, "CONTACTID");

            if(userId == null){
                throw new MGEModelException("Por favor informe o Usuario!");
            }

            if(contactId == null){
                throw new MGEModelException("Por favor informe o Contato!");
            }

            SkwAccessControlUserRepositoryImpl skwAccessControlUserRepositoryImpl = new SkwAccessControlUserRepositoryImpl();
            ListAccessControlUser listAccessControlUser = new ListAccessControlUser(skwAccessControlUserRepositoryImpl);

            // Uses buildListReponse rather than the buildReponse used by the other endpoints for
            // the use case's result.
            ctx.setJsonResponse(ResponseUtils.buildListReponse(listAccessControlUser.listDeliveryPointsOptions(userId, contactId)));

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "listDeliveryPointsOptions", false);

        } catch(Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "listDeliveryPointsOptions", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Fetches a single user by "USERID". No search object is read.
     */
    public void findUser(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();

            ControleUtils.verificacaoLicenca();

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "findUser", true);

            if(PecAuth.getCurrent().getIdPartner() == null){
                throw new MGEModelException("Por favor informe o parceiro!");
            }

            JsonObject requestBody = ctx.getJsonRequestBody();

            BigDecimal userId = JsonUtils.getBigDecimal(requestBody, "USERID");

            // The only requirement beyond the partner. Whether an unknown id yields an empty
            // result or an error is up to ListAccessControlUser.findUser.
            if(userId == null){
                throw new MGEModelException("Por favor informe o id do usuario que deseja buscar!");
            }

            SkwAccessControlUserRepositoryImpl skwAccessControlUserRepositoryImpl = new SkwAccessControlUserRepositoryImpl();
            ListAccessControlUser listAccessControlUser = new ListAccessControlUser(skwAccessControlUserRepositoryImpl);

            ctx.setJsonResponse(ResponseUtils.buildReponse(listAccessControlUser.findUser(userId)));

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "findUser", false);

        } catch(Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "findUser", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Fetches one contact, identified by the pair USERID and CONTACTID, both of which must be
     * present.
     */
    public void findContact(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();

            ControleUtils.verificacaoLicenca();

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "findContact", true);

            if(PecAuth.getCurrent().getIdPartner() == null){
                throw new MGEModelException("Por favor informe o parceiro!");
            }

            JsonObject requestBody = ctx.getJsonRequestBody();

            BigDecimal userId = JsonUtils.getBigDecimal(requestBody, "USERID");
            BigDecimal contactId = JsonUtils.getBigDecimal(requestBody, "CONTACTID");

            if(userId == null){
                throw new MGEModelException("Por favor informe o id do usuario do contato que deseja buscar!");
            }

            if(contactId == null){
                throw new MGEModelException("Por favor informe o id do contato que deseja buscar!");
            }

            SkwAccessControlUserRepositoryImpl skwAccessControlUserRepositoryImpl = new SkwAccessControlUserRepositoryImpl();
            ListAccessControlUser listAccessControlUser = new ListAccessControlUser(skwAccessControlUserRepositoryImpl);

            ctx.setJsonResponse(ResponseUtils.buildReponse(listAccessControlUser.findContact(userId, contactId)));

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "findContact", false);

        } catch(Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "findContact", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Fetches one delivery point, identified by USERID, CONTACTID and DELIVERYPOINTID. All three
     * are required and checked in that order.
     */
    public void findDeliveryPoint(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();

            ControleUtils.verificacaoLicenca();

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "findDeliveryPoint", true);

            if(PecAuth.getCurrent().getIdPartner() == null){
                throw new MGEModelException("Por favor informe o parceiro!");
            }

            JsonObject requestBody = ctx.getJsonRequestBody();

            BigDecimal userId = JsonUtils.getBigDecimal(requestBody, "USERID");
            BigDecimal contactId = JsonUtils.getBigDecimal(requestBody, "CONTACTID");
            BigDecimal deliveryPointId = JsonUtils.getBigDecimal(requestBody, "DELIVERYPOINTID");

            if(userId == null){
                throw new MGEModelException("Por favor informe o id do usuario do ponto de entrega que deseja buscar!");
            }

            if(contactId == null){
                throw new MGEModelException("Por favor informe o id do contato do ponto de entrega que deseja buscar!");
            }

            // The last id checked, so its message appears only when USERID and CONTACTID are both
            // present.
            if(deliveryPointId == null){
                throw new MGEModelException("Por favor informe o id do ponto de entrega que deseja buscar!");
            }

            SkwAccessControlUserRepositoryImpl skwAccessControlUserRepositoryImpl = new SkwAccessControlUserRepositoryImpl();
            ListAccessControlUser listAccessControlUser = new ListAccessControlUser(skwAccessControlUserRepositoryImpl);

            ctx.setJsonResponse(ResponseUtils.buildReponse(listAccessControlUser.findDeliveryPoint(userId, contactId, deliveryPointId)));

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "findDeliveryPoint", false);

        } catch(Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "findDeliveryPoint", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Creates a user from the "USER" object of the body, deserialized as AccessControlSaveUser.
     * Unlike the list, find and edit endpoints, no partner check runs before the use case.
     */
    public void saveUser(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();

            ControleUtils.verificacaoLicenca();

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "saveUser", true);

            JsonObject requestBody = ctx.getJsonRequestBody();

            // No id is read here, so any validation of the new user's fields happens inside
            // SaveAccessControlUser.saveUser.
            AccessControlSaveUser accessControlSaveUser = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "USER"), AccessControlSaveUser.class);

            SkwAccessControlUserRepositoryImpl skwAccessControlUserRepositoryImpl = new SkwAccessControlUserRepositoryImpl();
            SaveAccessControlUser saveAccessControlUser = new SaveAccessControlUser(skwAccessControlUserRepositoryImpl);

            ctx.setJsonResponse(ResponseUtils.buildReponse(saveAccessControlUser.saveUser(accessControlSaveUser)));

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "saveUser", false);

        } catch(Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "saveUser", ctx, e);
            // Runs after the error response has been written to ctx. Anything it throws leaves
            // this method, declared throws Exception, only after the finally block has closed the
            // session.
            throwExceptionRollingBack(e);
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Adds a contact, read from "CONTACT", under the user given by "USERID".
     */
    public void saveContact(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();

            ControleUtils.verificacaoLicenca();

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "saveContact", true);

            JsonObject requestBody = ctx.getJsonRequestBody();

            BigDecimal userId = JsonUtils.getBigDecimal(requestBody, "USERID");

            // Checked before the CONTACT object is parsed, so a missing USERID is reported even if
            // CONTACT is also malformed.
            if(userId == null){
                throw new MGEModelException("Por favor informe o Usuario!");
            }

            AccessControlContact accessControlContact = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "CONTACT"), AccessControlContact.class);

            SkwAccessControlUserRepositoryImpl skwAccessControlUserRepositoryImpl = new SkwAccessControlUserRepositoryImpl();
            SaveAccessControlUser saveAccessControlUser = new SaveAccessControlUser(skwAccessControlUserRepositoryImpl);

            // The contact comes first and the user id second in this call, the reverse of
            // saveDeliveryPoint below. Keep the order in mind when changing either signature.
            ctx.setJsonResponse(ResponseUtils.buildReponse(saveAccessControlUser.saveContact(accessControlContact, userId)));

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "saveContact", false);

        } catch(Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "saveContact", ctx, e);
            throwExceptionRollingBack(e);
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Adds a delivery point, read from "DELIVERYPOINT", under the contact given by USERID and
     * CONTACTID, both of which are validated before parsing.
     */
    public void saveDeliveryPoint(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();

            ControleUtils.verificacaoLicenca();

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "saveDeliveryPoint", true);

            JsonObject requestBody = ctx.getJsonRequestBody();

            BigDecimal userId = JsonUtils.getBigDecimal(requestBody, "USERID");
            BigDecimal contactId = JsonUtils.getBigDecimal(requestBody, "CONTACTID");

            if(userId == null){
                throw new MGEModelException("Por favor informe o Usuario!");
            }

            if(contactId == null){
                throw new MGEModelException("Por favor informe o Contato!");
            }

            AccessControlDeliveryPoint accessControlDeliveryPoint = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "DELIVERYPOINT"), AccessControlDeliveryPoint.class);

            SkwAccessControlUserRepositoryImpl skwAccessControlUserRepositoryImpl = new SkwAccessControlUserRepositoryImpl();
            SaveAccessControlUser saveAccessControlUser = new SaveAccessControlUser(skwAccessControlUserRepositoryImpl);

            // Here the ids come first and the entity last, unlike saveContact and the edit calls,
            // which put the entity first.
            ctx.setJsonResponse(ResponseUtils.buildReponse(saveAccessControlUser.saveDeliveryPoint(userId, contactId, accessControlDeliveryPoint)));

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "saveDeliveryPoint", false);

        } catch(Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "saveDeliveryPoint", ctx, e);
            // As in the other write endpoints, the error response is built first and the exception
            // is then passed on to throwExceptionRollingBack.
            throwExceptionRollingBack(e);
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Updates the user given by "USERID" with the fields of the "USER" object, which reuses the
     * AccessControlSaveUser type from saveUser.
     */
    public void editUser(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;

        try {
            hnd = JapeSession.open();

            ControleUtils.verificacaoLicenca();

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "editUser", true);

            JsonObject requestBody = ctx.getJsonRequestBody();

            // Parsed before USERID is validated, so a USER value Gson cannot map fails here ahead
            // of the missing-id message.
            AccessControlSaveUser accessControlUser = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "USER"), AccessControlSaveUser.class);

            BigDecimal userId = JsonUtils.getBigDecimal(requestBody, "USERID");

            if(userId == null){
                throw new MGEModelException("Por favor informe o usuario que deseja editar!");
            }

            // Unlike the list and find endpoints, the partner is checked after the request ids, so
            // a request missing both reports the user id first.
            if(PecAuth.getCurrent().getIdPartner() == null){
                throw new MGEModelException("Por favor informe o parceiro!");
            }

            SkwAccessControlUserRepositoryImpl skwAccessControlUserRepositoryImpl = new SkwAccessControlUserRepositoryImpl();
            EditAccessControlUser editAccessControlUser = new EditAccessControlUser(skwAccessControlUserRepositoryImpl);

            // The entity comes first and the id last, the order shared by all three edit use case
            // calls.
            ctx.setJsonResponse(ResponseUtils.buildReponse(editAccessControlUser.editUser(accessControlUser, userId)));

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "editUser", false);
        } catch(Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "editUser", ctx, e);
            throwExceptionRollingBack(e);
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Updates the contact given by USERID and CONTACTID with the "CONTACT" object. The order is
     * parse, user id, contact id, partner.
     */
    public void editContact(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;

        try {
            hnd = JapeSession.open();

            ControleUtils.verificacaoLicenca();

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "editContact", true);

            JsonObject requestBody = ctx.getJsonRequestBody();

            AccessControlContact accessControlContact = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "CONTACT"), AccessControlContact.class);

            BigDecimal userId = JsonUtils.getBigDecimal(requestBody, "USERID");
            BigDecimal contactId = JsonUtils.getBigDecimal(requestBody, "CONTACTID");

            if(userId == null){
                throw new MGEModelException("Por favor informe o usuario do contato que deseja editar!");
            }

            if(contactId == null){
                throw new MGEModelException("Por favor informe o contato que deseja editar!");
            }

            if(PecAuth.getCurrent().getIdPartner() == null){
                throw new MGEModelException("Por favor informe o parceiro!");
            }

            SkwAccessControlUserRepositoryImpl skwAccessControlUserRepositoryImpl = new SkwAccessControlUserRepositoryImpl();
            EditAccessControlUser editAccessControlUser = new EditAccessControlUser(skwAccessControlUserRepositoryImpl);

            // Both ids are passed alongside the entity, so the use case receives the target
            // contact from the request rather than from the parsed body.
            ctx.setJsonResponse(ResponseUtils.buildReponse(editAccessControlUser.editContact(accessControlContact, userId, contactId)));

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "editContact", false);
        } catch(Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "editContact", ctx, e);
            throwExceptionRollingBack(e);
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Updates the delivery point given by USERID, CONTACTID and DELIVERYPOINTID with the
     * "DELIVERYPOINT" object. All three ids and the partner must be present.
     */
    public void editDeliveryPoint(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;

        try {
            hnd = JapeSession.open();

            ControleUtils.verificacaoLicenca();

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "editDeliveryPoint", true);

            JsonObject requestBody = ctx.getJsonRequestBody();

            AccessControlDeliveryPoint accessControlDeliveryPoint = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "DELIVERYPOINT"), AccessControlDeliveryPoint.class);

            BigDecimal userId = JsonUtils.getBigDecimal(requestBody, "USERID");
            BigDecimal contactId = JsonUtils.getBigDecimal(requestBody, "CONTACTID");
            BigDecimal deliveryPointId = JsonUtils.getBigDecimal(requestBody, "DELIVERYPOINTID");

            if(userId == null){
                throw new MGEModelException("Por favor informe o usuario do ponto de entrega que deseja editar!");
            }

            if(contactId == null){
                throw new MGEModelException("Por favor informe o contato do ponto de entrega que deseja editar!");
            }

            // Checked after the user and contact ids, so each of the three messages appears only
            // once the ids before it are present.
            if(deliveryPointId == null){
                throw new MGEModelException("Por favor informe o ponto de entrega que deseja editar!");
            }

            if(PecAuth.getCurrent().getIdPartner() == null){
                throw new MGEModelException("Por favor informe o parceiro!");
            }

            SkwAccessControlUserRepositoryImpl skwAccessControlUserRepositoryImpl = new SkwAccessControlUserRepositoryImpl();
            EditAccessControlUser editAccessControlUser = new EditAccessControlUser(skwAccessControlUserRepositoryImpl);

            ctx.setJsonResponse(ResponseUtils.buildReponse(editAccessControlUser.editDeliveryPoint(accessControlDeliveryPoint, userId, contactId, deliveryPointId)));

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "editDeliveryPoint", false);
        } catch(Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "editDeliveryPoint", ctx, e);
            // As in every save and edit endpoint, the exception goes to throwExceptionRollingBack
            // after the error response is set, while the read-only endpoints stop at the error
            // response.
            throwExceptionRollingBack(e);
        } finally {
            JapeSession.close(hnd);
        }
    }
}
