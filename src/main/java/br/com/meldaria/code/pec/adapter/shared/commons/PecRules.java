/*
 * One rule: the process it runs under, its rule type, a criteria string and an untyped information
 * value.
 */
package br.com.meldaria.code.pec.adapter.shared.commons;

import br.com.meldaria.code.pec.adapter.shared.neworder.products.enums.PecProcess;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.enums.PecRuleTypeEnum;

public interface PecRules {

    PecProcess getProcess();
    PecRuleTypeEnum getType();
    String getCriteria();
    Object getInformation();
}
