/*
 * Contract for a cursor over PecRules: sequential reading with rewind, lookup by rule type, and a
 * product sort expression.
 */
package br.com.meldaria.code.pec.adapter.shared.commons;

import br.com.meldaria.code.pec.adapter.shared.neworder.products.enums.PecRuleTypeEnum;

public interface PecInterator {

    boolean hasNext();
    void reset();
    PecRules getNext();
    PecRules getByType(PecRuleTypeEnum pecRuleTypeEnum);
    String getSort();
}
