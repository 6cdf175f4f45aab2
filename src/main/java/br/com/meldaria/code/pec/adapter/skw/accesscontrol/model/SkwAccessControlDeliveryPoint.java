/*
 * Holds the access-control data of one delivery point, read from a DynamicVO and converted to the
 * domain AccessControlDeliveryPoint. The data covers the ids of the delivery point, its contact,
 * the partner, the contact and the user, along with the credit limit, its deadline, a flag for
 * whether the limit applies, and a name taken from the related "Contato" VO. fromDynamicVO fills
 * this instance and returns it, and toAccessControlDeliveryPoint then copies each field into the
 * domain builder. No data flows back into a VO, because toDynamicVO does nothing.
 */
package br.com.meldaria.code.pec.adapter.skw.accesscontrol.model;

import br.com.meldaria.code.pec.adapter.skw.commons.entities.PecEntity;
import br.com.meldaria.jape.vo.DynamicVO;

import io.codetec.pec.domain.entity.accesscontrol.AccessControlDeliveryPoint;

import java.math.BigDecimal;

public class SkwAccessControlDeliveryPoint implements PecEntity<SkwAccessControlDeliveryPoint> {

    private BigDecimal delivPointId;
    private String name;
    private BigDecimal partnerId;
    private BigDecimal contactId;
    private BigDecimal delivPointContactId;
    private BigDecimal userId;
    /**
     * Read from the DTLIMTCREDITO column with asBigDecimal and kept as a number, not a date type,
     * all the way into the domain object.
     */
    private BigDecimal deadline;
    private BigDecimal creditLimit;
    private boolean useLimit;

    /**
     * Não faz nada, sempre retorna null
     */
    @Override
    public DynamicVO toDynamicVO(DynamicVO dynamicVO) throws Exception {
        return null;
    }

    /**
     * Converte o vo, com o vo relacionado de contato, pra um objeto do tipo SkwAccessControlDeliveryPoint
     */
    @Override
    public SkwAccessControlDeliveryPoint fromDynamicVO(DynamicVO vo) throws Exception {
        // Fields are assigned directly rather than through the setters. The name is the only value
        // taken from the related Contato VO; the rest are columns of the record itself.
        this.name = vo.asDymamicVO("Contato").asString("NOMECONTATO");
        this.delivPointId = vo.asBigDecimal("CODENT");
        // CODCTTENT is kept apart from CODCTT, which goes into contactId. The delivery point's
        // contact id and the contact id are separate values.
        this.delivPointContactId = vo.asBigDecimal("CODCTTENT");
        this.partnerId = vo.asBigDecimal("CODPARC");
        this.contactId = vo.asBigDecimal("CODCTT");
        this.userId = vo.asBigDecimal("CODUSU");
        this.deadline = vo.asBigDecimal("DTLIMTCREDITO");
        this.creditLimit = vo.asBigDecimal("LIMITECREDITO");
        // Whether the credit limit is applied at this delivery point; it is passed unchanged to
        // setUseLimit on the domain builder.
        this.useLimit = vo.asBoolean("USALIMTPONENT");
        return this;
    }

    /**
     * Utilizado para montar um objeto do tipo AccessControlDeliveryPoint a partir
     * de um objeto do tipo SkwAccessControlDeliveryPoint
     */
    public AccessControlDeliveryPoint toAccessControlDeliveryPoint() {
        // delivPointId is the builder key and is also set again as a field; all other values pass
        // through unchanged.
        AccessControlDeliveryPoint accessControlDeliveryPoint = AccessControlDeliveryPoint
                .builder(this.delivPointId)
                .setName(this.name)
                .setDelivPointId(this.delivPointId)
                .setDelivPointContactId(this.delivPointContactId)
                .setPartnerId(this.partnerId)
                .setContactId(this.contactId)
                .setUserId(this.userId)
                .setDeadline(this.deadline)
                .setCreditLimit(this.creditLimit)
                .setUseLimit(this.useLimit)
                .build();
        return accessControlDeliveryPoint;
    }

    public BigDecimal getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(BigDecimal partnerId) {
        this.partnerId = partnerId;
    }

    public BigDecimal getContactId() {
        return contactId;
    }

    public void setContactId(BigDecimal contactId) {
        this.contactId = contactId;
    }

    public BigDecimal getDelivPointContactId() {
        return delivPointContactId;
    }

    public void setDelivPointContactId(BigDecimal delivPointContactId) {
        this.delivPointContactId = delivPointContactId;
    }

    public BigDecimal getUserId() {
        return userId;
    }

    public void setUserId(BigDecimal userId) {
        this.userId = userId;
    }

    public BigDecimal getDelivPointId() {
        return delivPointId;
    }

    public void setDelivPointId(BigDecimal delivPointId) {
        this.delivPointId = delivPointId;
    }

    public BigDecimal getDeadline() {
        return deadline;
    }

    public void setDeadline(BigDecimal deadline) {
        this.deadline = deadline;
    }

    public BigDecimal getCreditLimit() {
        return creditLimit;
    }

    public void setCreditLimit(BigDecimal creditLimit) {
        this.creditLimit = creditLimit;
    }

    public boolean getUseLimit() {
        return useLimit;
    }

    public void setUseLimit(boolean useLimit) {
        this.useLimit = useLimit;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
