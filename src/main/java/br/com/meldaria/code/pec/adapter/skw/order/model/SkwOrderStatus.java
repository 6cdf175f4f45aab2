/*
 * Holds one configured order stage: its order, title, SQL rule, fixed-status code and a flag
 * marking it as current. fromDynamicVO fills it from a PecEtapasPedido row, SkwOrderStatusHelper
 * sets isCurrent, and toOrderStatus turns it into the domain OrderStatus.
 */
package br.com.meldaria.code.pec.adapter.skw.order.model;

import br.com.meldaria.code.pec.adapter.skw.commons.entities.PecEntity;
import br.com.meldaria.jape.vo.DynamicVO;

import io.codetec.pec.domain.entity.order.OrderStatus;

import java.sql.Timestamp;

public class SkwOrderStatus implements PecEntity<SkwOrderStatus> {

    private Integer order;

    private String title;

    private String rule;

    private String dateRule;

    private Timestamp date;

    private Boolean isCurrent;

    private String fixedStatus;

    public SkwOrderStatus() {
    }

    @Override
    public DynamicVO toDynamicVO(DynamicVO vo) throws Exception {
        return null;
    }

    @Override
    public SkwOrderStatus fromDynamicVO(DynamicVO vo) throws Exception {
        // A missing ORDEM becomes 0, so such a stage sorts below stage 1.
        setOrder(vo.asBigDecimalOrZero("ORDEM").intValue());
        setTitle(vo.asString("TITULO"));
        this.rule = new String(vo.asClob("REGRA"));
        // Replaces the ${NUNOTA} placeholder with the outer-query alias that
        // SkwOrderStatusHelper.statusFinished wraps around the rule, so the rule is correlated to
        // one invoice.
        setRule(rule.replace("${NUNOTA}", "CABPORTALCLIENTE.NUNOTA"));
        setFixedStatus(vo.asString("EPDFIXO"));
        return this;
    }

    /**
     * The builder is keyed by the stage order. dateRule and date are not carried over to the
     * domain object.
     */
    public OrderStatus toOrderStatus() {
        OrderStatus orderStatus = OrderStatus
                .builder(this.order)
                .setOrder(this.order)
                .setTitle(this.title)
                .setRule(this.rule)
                .setIsCurrent(this.isCurrent)
                .setFixedStatus(this.fixedStatus)
                .build();
        return orderStatus;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public String getDateRule() {
        return dateRule;
    }

    public void setDateRule(String dateRule) {
        this.dateRule = dateRule;
    }

    public Timestamp getDate() {
        return date;
    }

    public void setDate(Timestamp date) {
        this.date = date;
    }

    public Boolean getIsCurrent() {
        return isCurrent;
    }

    public void setIsCurrent(Boolean isCurrent) {
        this.isCurrent = isCurrent;
    }

    public String getFixedStatus() {
        return fixedStatus;
    }

    public void setFixedStatus(String fixedStatus) {
        this.fixedStatus = fixedStatus;
    }
}
