/*
 * Converts an order row read as a DynamicVO into a release record, then into the domain
 * OrderRelease. fromDynamicVO copies the invoice id, negotiation date and value. It reads the
 * releaser's name from the linked PecUsuario2 record and resolves the applicant's name with its
 * own session query scoped to the current partner. It also maps the stored status code to an enum.
 * toOrderRelease reads those fields afterwards, so it needs the status to have been set first.
 */
package br.com.meldaria.code.pec.adapter.skw.orderrelease.model;

import br.com.meldaria.code.pec.adapter.skw.accesscontrol.model.SkwAccessControlContact;
import br.com.meldaria.code.pec.adapter.skw.commons.entities.PecEntity;
import br.com.meldaria.code.pec.adapter.skw.orderrelease.model.enums.SkwInvoiceReleaseStatusEnum;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.MGEModelException;

import io.codetec.pec.domain.entity.accesscontrol.AccessControlContact;
import io.codetec.pec.domain.entity.orderrelease.OrderRelease;

import java.math.BigDecimal;
import java.sql.Timestamp;

public class SkwOrderRelease implements PecEntity<SkwOrderRelease> {

    private BigDecimal invoiceId;
    private Timestamp negDt;
    private BigDecimal invoiceValue;
    private String userApplicantName;
    private SkwInvoiceReleaseStatusEnum invoiceApprovalStatus;
    private String userReleaserName;

    @Override
    public DynamicVO toDynamicVO(DynamicVO order) throws Exception {
        return null;
    }

    @Override
    public SkwOrderRelease fromDynamicVO(DynamicVO order) throws Exception {
        setInvoiceId(order.asBigDecimal("NUNOTA"));
        setNegDt(order.asTimestamp("DTNEG"));
        setInvoiceValue(order.asBigDecimal("VLRNOTA"));
        // The releaser name is read only when a releaser id is stored. Otherwise userReleaserName
        // keeps its prior value, which is null on a fresh instance.
        if(order.asBigDecimal("PECUSULIBERADOR") != null) {
        	setUserReleaserName(order.asDymamicVO("PecUsuario2").asString("NOME"));
        }
        // This opens a separate session per row and throws MGEModelException when the contact
        // cannot be resolved, aborting the whole conversion.
        setUserApplicantName(findApplicantName(order.asBigDecimal("PECCTT")));
        // Unknown or null codes map to PENDING, so after this call the status is never null.
        setInvoiceApprovalStatus(SkwInvoiceReleaseStatusEnum.getStatusByAbbreviation(order.asString("PECSTATUSLIB")));
        return this;
    }

    /**
     * The status is sent as its upper-cased description, e.g. APPROVED becomes "APROVADO". A null
     * status makes this throw NullPointerException.
     */
    public OrderRelease toOrderRelease() {

        OrderRelease orderRelease = OrderRelease.builder(invoiceId)
                .setInvoiceId(invoiceId)
                .setNegDt(negDt)
                .setInvoiceValue(invoiceValue)
                .setUserReleaserName(userReleaserName)
                .setUserApplicantName(userApplicantName)
                .setInvoiceApprovalStatus(invoiceApprovalStatus.getDescription().toUpperCase())
                .build();

        return orderRelease;
    }
    
    /**
     * Finds the contact whose CODPARC is the current authenticated partner and whose CODCTT is
     * contactId, then returns its name. Any exception from the lookup or conversion is replaced by
     * an MGEModelException naming the id, without the original cause.
     */
    public String findApplicantName(BigDecimal contactId) throws MGEModelException {
        JapeSession.SessionHandle hnd = null;
        AccessControlContact contact = null;
        try {
            hnd = JapeSession.open();
            JapeWrapper contactDAO = JapeFactory.dao("PecContato");
            DynamicVO contactVO = contactDAO.findOne("CODPARC = ? AND CODCTT = ?", new Object[]{PecAuth.getCurrent().getIdPartner(), contactId});
            SkwAccessControlContact ctt = new SkwAccessControlContact();
            SkwAccessControlContact skwCtt = ctt.fromDynamicVO(contactVO);
            contact = skwCtt.toAccessControlContact();
        } catch(Exception e) {
            throw new MGEModelException("Não existe um Solicitante com o id" + contactId);
        } finally {
            // The session is closed on both success and failure paths.
            JapeSession.close(hnd);
        }
        return contact.getContactName();
    }

    public BigDecimal getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(BigDecimal invoiceId) {
        this.invoiceId = invoiceId;
    }

    public Timestamp getNegDt() {
        return negDt;
    }

    public void setNegDt(Timestamp negDt) {
        this.negDt = negDt;
    }

    public BigDecimal getInvoiceValue() {
        return invoiceValue;
    }

    public void setInvoiceValue(BigDecimal invoiceValue) {
        this.invoiceValue = invoiceValue;
    }

    public String getUserApplicantName() {
        return userApplicantName;
    }

    public void setUserApplicantName(String userApplicantName) {
        this.userApplicantName = userApplicantName;
    }

    public SkwInvoiceReleaseStatusEnum getInvoiceApprovalStatus() {
        return invoiceApprovalStatus;
    }

    public void setInvoiceApprovalStatus(SkwInvoiceReleaseStatusEnum invoiceApprovalStatus) {
        this.invoiceApprovalStatus = invoiceApprovalStatus;
    }

    public String getUserReleaserName() {
        return userReleaserName;
    }

    public void setUserReleaserName(String userReleaserName) {
        this.userReleaserName = userReleaserName;
    }
}
