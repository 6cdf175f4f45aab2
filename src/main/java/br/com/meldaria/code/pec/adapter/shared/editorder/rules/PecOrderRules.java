/*
 * RESTRICTION rule applied as a criteria string: it limits products to those that are already
 * items of the given order. It exposes that order id as its information value.
 */
package br.com.meldaria.code.pec.adapter.shared.editorder.rules;

import br.com.meldaria.code.pec.adapter.shared.commons.PecRules;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.enums.PecProcess;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.enums.PecRuleTypeEnum;

import java.math.BigDecimal;

public class PecOrderRules implements PecRules {

    private BigDecimal idOrder;

    public PecOrderRules(BigDecimal idOrder) {
        this.idOrder = idOrder;
    }

    @Override
    public PecProcess getProcess() {

        return PecProcess.CRITERIA;
    }

    @Override
    public PecRuleTypeEnum getType() {

        return PecRuleTypeEnum.RESTRICTION;
    }

    @Override
    public String getCriteria() {

        return buildCriteria();
    }

    @Override
    public Object getInformation() {
        return idOrder;
    }

    /**
     * The clause is built from the text of idOrder. For idOrder 123 it gives EXISTS (SELECT 1 FROM
     * TGFITE WHERE NUNOTA = 123 AND CODPROD = TGFPRO.CODPROD), which expects TGFPRO in the outer
     * query. A null idOrder appends the text null.
     */
    public String buildCriteria(){

        StringBuilder criteria = new StringBuilder();
        criteria.append("EXISTS (SELECT 1 FROM TGFITE WHERE NUNOTA = ")
            .append(idOrder)
            .append(" AND CODPROD = TGFPRO.CODPROD)");

        return criteria.toString();
    }
}
