/*
 * Carries one PecChamados row between the Jape layer and the domain: fromDynamicVO copies the
 * row's columns into the fields and returns the same instance, and toCall then copies those fields
 * into a domain Call through Call's builder. SkwCallHelper creates a fresh instance per row and
 * the repository calls toCall on each right after, so the fields are set once and read once.
 */
package br.com.meldaria.code.pec.adapter.skw.call.model;

import br.com.meldaria.code.pec.adapter.skw.commons.entities.PecEntity;
import br.com.meldaria.jape.vo.DynamicVO;

import io.codetec.pec.domain.entity.call.Call;
import io.codetec.pec.domain.entity.call.enums.CallStatusEnum;

import java.sql.Timestamp;

public class SkwCall implements PecEntity<SkwCall> {

    private Long callId;
    private Long userId;
    private Long partnerId;
    private Long contactId;
    private String situation;
    private String solution;
    private Timestamp updateDate;
    private Timestamp callDate;
    /**
     * Status is kept as the enum resolved from the STATUS abbreviation, not as the raw column
     * text.
     */
    private CallStatusEnum status;
    private Long category;

    @Override
    public DynamicVO toDynamicVO(DynamicVO vo) throws Exception {
        return null;
    }

    @Override
    public SkwCall fromDynamicVO(DynamicVO callVO) throws Exception {

        // The numeric columns are read as BigDecimal and narrowed with longValue, so CODPGT,
        // CODUSU, CODPARC, CODCTT and CODFAQ must each be present in the row; a null column makes
        // this method throw before the remaining fields are set.
        setCallId(callVO.asBigDecimal("CODPGT").longValue());
        setUserId(callVO.asBigDecimal("CODUSU").longValue());
        setPartnerId(callVO.asBigDecimal("CODPARC").longValue());
        setContactId(callVO.asBigDecimal("CODCTT").longValue());

        setSituation(callVO.asString("SITUACAO"));
        setSolution(callVO.asString("SOLUCAO"));

        setUpdateDate(callVO.asTimestamp("DTALTER"));
        setCallDate(callVO.asTimestamp("DHCHAMADO"));
        // The stored abbreviation is translated by CallStatusEnum.getStatusByAbbreviation; what it
        // returns for an unknown code depends on that method.
        setStatus(CallStatusEnum.getStatusByAbbreviation(callVO.asString("STATUS")));

        setCategory(callVO.asBigDecimal("CODFAQ").longValue());

        // Returning this lets callers chain the mapping straight into toCall.
        return this;
    }

    public Call toCall() {
        // callId is given both to the builder and to setCallId, so the domain Call receives the
        // same id through both paths.
        Call call = Call.builder(this.callId)
                .setCallId(callId)
                .setUserId(userId)
                .setPartnerId(partnerId)
                .setContactId(contactId)
                .setSituation(situation)
                .setSolution(solution)
                .setUpdateDate(updateDate)
                .setCallDate(callDate)
                .setStatus(status)
                .setCategory(category)
                .build();

        return call;
    }

    public Long getCallId() {
        return callId;
    }

    public void setCallId(Long callId) {
        this.callId = callId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(Long partnerId) {
        this.partnerId = partnerId;
    }

    public Long getContactId() {
        return contactId;
    }

    public void setContactId(Long contactId) {
        this.contactId = contactId;
    }

    public String getSituation() {
        return situation;
    }

    public void setSituation(String situation) {
        this.situation = situation;
    }

    public String getSolution() {
        return solution;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public Timestamp getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Timestamp updateDate) {
        this.updateDate = updateDate;
    }

    public Timestamp getCallDate() {
        return callDate;
    }

    public void setCallDate(Timestamp callDate) {
        this.callDate = callDate;
    }

    public CallStatusEnum getStatus() {
        return status;
    }

    public void setStatus(CallStatusEnum status) {
        this.status = status;
    }

    public Long getCategory() {
        return category;
    }

    public void setCategory(Long category) {
        this.category = category;
    }
}
