/*
 * Holds one contact's access-control record, read from a DynamicVO and turned into the domain
 * AccessControlContact. The record holds the contact, partner and user ids, two names and an
 * active flag taken from the related "Parceiro" and "Contato" VOs, and one boolean per portal
 * feature. A caller creates an instance, calls fromDynamicVO to fill it in place, then calls
 * toAccessControlContact to copy every field into the domain builder. Data only moves from the VO
 * to the domain object, because toDynamicVO writes nothing back.
 */
package br.com.meldaria.code.pec.adapter.skw.accesscontrol.model;

import br.com.meldaria.code.pec.adapter.skw.commons.entities.PecEntity;
import br.com.meldaria.jape.vo.DynamicVO;

import io.codetec.pec.domain.entity.accesscontrol.AccessControlContact;

import java.math.BigDecimal;

/**
 * Mutable holder whose state is the fields below; the same instance is both the target and the
 * return value of fromDynamicVO.
 */
public class SkwAccessControlContact implements PecEntity<SkwAccessControlContact> {

    private String partnerName;
    private String contactName;
    /**
     * Unlike the other flags, this one is read from the related Contato VO, so it reflects the
     * contact's own ATIVO column rather than a permission column of the access record.
     */
    private boolean active;
    /**
     * This flag and the ones after it, down to editOrders, each mirror exactly one boolean column
     * of the access record; fromDynamicVO lists the column for each.
     */
    private boolean financial;
    private boolean bill;
    private boolean orders;
    private boolean newOrder;
    private boolean myData;
    private boolean serviceOrder;
    private boolean campaigns;
    private boolean faq;
    private boolean technicalFile;
    private boolean orderRelease;
    private boolean accessControl;
    private boolean reports;
    private boolean reOrder;
    private boolean editOrders;
    /**
     * Besides being copied as a field, this id is the key handed to AccessControlContact.builder.
     */
    private BigDecimal idContact;
    private BigDecimal idPartner;
    private BigDecimal userId;


    /**
     * Não faz nada, sempre retorna null
     */
    @Override
    public DynamicVO toDynamicVO(DynamicVO dynamicVO) throws Exception {
        return null;
    }

    /**
     * Converte o vo, com os vos relacionados de parceiro e contato, pra um objeto do tipo SkwAccessControlContact
     */
    @Override
    public SkwAccessControlContact fromDynamicVO(DynamicVO vo) throws Exception {
        // Fields are overwritten one by one with no reset first, so reusing an instance replaces
        // every field. If a later read throws, the fields set before it keep their new values.
        setIdContact(vo.asBigDecimal("CODCTT"));
        setUserId(vo.asBigDecimal("CODUSU"));
        setIdPartner(vo.asBigDecimal("CODPARC"));
        // The names are not columns of the access record itself; they are reached through the
        // related VOs named "Parceiro" and "Contato".
        setPartnerName(vo.asDymamicVO("Parceiro").asString("NOMEPARC"));
        setContactName(vo.asDymamicVO("Contato").asString("NOMECONTATO"));
        // The Contato VO is looked up a second time here to read its ATIVO flag.
        setActive(vo.asDymamicVO("Contato").asBoolean("ATIVO"));

        // The columns map to fields as listed, for example MOVFIN to financial, CADASTRO to
        // myData, ORDERMSERVICO to serviceOrder, REFPED to reOrder and CTRLACESSO to
        // accessControl.
        setFinancial(vo.asBoolean("MOVFIN"));
        setBill(vo.asBoolean("BOLETO"));
        setOrders(vo.asBoolean("PEDIDOS"));
        setNewOrder(vo.asBoolean("NOVOPED"));
        setMyData(vo.asBoolean("CADASTRO"));
        setServiceOrder(vo.asBoolean("ORDERMSERVICO"));
        setCampaigns(vo.asBoolean("CAMPANHA"));
        setFaq(vo.asBoolean("FAQ"));
        setTechnicalFile(vo.asBoolean("FICHATEC"));
        setOrderRelease(vo.asBoolean("LIBPED"));
        setAccessControl(vo.asBoolean("CTRLACESSO"));
        setReports(vo.asBoolean("RELATORIOS"));
        setReOrder(vo.asBoolean("REFPED"));
        setEditOrders(vo.asBoolean("EDITPED"));
        // Returns this same instance, so the call can be chained straight into
        // toAccessControlContact.
        return this;
    }

    /**
     * Utilizado para montar um objeto do tipo AccessControlContact a partir
     * de um objeto do tipo SkwAccessControlContact
     */
    public AccessControlContact toAccessControlContact() {
        // idContact is given to the builder and also set again as a field; every other field is
        // copied one to one, with its value unchanged.
        AccessControlContact accessControlContact = AccessControlContact
                .builder(idContact)
                .setIdContact(idContact)
                .setUserId(userId)
                .setIdPartner(idPartner)
                .setContactName(contactName)
                .setPartnerName(partnerName)
                .setActive(active)
                .setFinancial(financial)
                .setBill(bill)
                .setOrders(orders)
                .setNewOrder(newOrder)
                .setMyData(myData)
                .setServiceOrder(serviceOrder)
                .setCampaigns(campaigns)
                .setFaq(faq)
                .setTechnicalFile(technicalFile)
                .setOrderRelease(orderRelease)
                .setAccessControl(accessControl)
                .setReports(reports)
                .setReOrder(reOrder)
                .setEditOrders(editOrders)
                .build();
        return accessControlContact;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public boolean getFinancial() {
        return financial;
    }

    public void setFinancial(boolean financial) {
        this.financial = financial;
    }

    public boolean getBill() {
        return bill;
    }

    public void setBill(boolean bill) {
        this.bill = bill;
    }

    public boolean getOrders() {
        return orders;
    }

    public void setOrders(boolean orders) {
        this.orders = orders;
    }

    public boolean getNewOrder() {
        return newOrder;
    }

    public void setNewOrder(boolean newOrder) {
        this.newOrder = newOrder;
    }

    public boolean getMyData() {
        return myData;
    }

    public void setMyData(boolean myData) {
        this.myData = myData;
    }

    public boolean getServiceOrder() {
        return serviceOrder;
    }

    public void setServiceOrder(boolean serviceOrder) {
        this.serviceOrder = serviceOrder;
    }

    public boolean getCampaigns() {
        return campaigns;
    }

    public void setCampaigns(boolean campaigns) {
        this.campaigns = campaigns;
    }

    public boolean getFaq() {
        return faq;
    }

    public void setFaq(boolean faq) {
        this.faq = faq;
    }

    public boolean getTechnicalFile() {
        return technicalFile;
    }

    public void setTechnicalFile(boolean technicalFile) {
        this.technicalFile = technicalFile;
    }

    public boolean getOrderRelease() {
        return orderRelease;
    }

    public void setOrderRelease(boolean orderRelease) {
        this.orderRelease = orderRelease;
    }

    public boolean getAccessControl() {
        return accessControl;
    }

    public void setAccessControl(boolean accessControl) {
        this.accessControl = accessControl;
    }

    public boolean getReports() {
        return reports;
    }

    public void setReports(boolean reports) {
        this.reports = reports;
    }

    public boolean getReOrder() {
        return reOrder;
    }

    public void setReOrder(boolean reOrder) {
        this.reOrder = reOrder;
    }

    public boolean getEditOrders() {
        return editOrders;
    }

    public void setEditOrders(boolean editOrders) {
        this.editOrders = editOrders;
    }

    public BigDecimal getIdContact() {
        return idContact;
    }

    public void setIdContact(BigDecimal idContact) {
        this.idContact = idContact;
    }

    public BigDecimal getIdPartner() {
        return idPartner;
    }

    public void setIdPartner(BigDecimal idPartner) {
        this.idPartner = idPartner;
    }

    /**
     * Exposes the contact's ATIVO value that fromDynamicVO copied from the Contato VO.
     */
    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public BigDecimal getUserId() {
        return userId;
    }

    public void setUserId(BigDecimal userId) {
        this.userId = userId;
    }
}
