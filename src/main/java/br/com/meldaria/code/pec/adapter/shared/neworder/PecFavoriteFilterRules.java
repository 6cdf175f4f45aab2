/*
 * Supplies the product-search SQL criterion for the favourites filter. When the filter is off,
 * including through the no-argument constructor, the criterion is the always-true "1 = 1". When it
 * is on, it keeps only products marked with FLAGPFV 'S' in PECPFV for the current partner and
 * contact.
 */
package br.com.meldaria.code.pec.adapter.shared.neworder;

import br.com.meldaria.code.pec.adapter.shared.commons.PecRules;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.enums.PecProcess;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.enums.PecRuleTypeEnum;
import br.com.meldaria.code.pec.authentication.PecAuth;

import java.math.BigDecimal;

public class PecFavoriteFilterRules implements PecRules {

    private boolean existsFavoriteFilter;
    /**
     * Partner and contact are taken from the logged-in session when the object is built, not when
     * the criterion is requested.
     */
    BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();
    BigDecimal contactId = PecAuth.getCurrent().getIdContact();

    public PecFavoriteFilterRules() {}
    
    public PecFavoriteFilterRules(boolean existsFavoriteFilter) {
        this.existsFavoriteFilter = existsFavoriteFilter;
    }

    @Override
    public PecProcess getProcess() {
        return PecProcess.CRITERIA;
    }

    @Override
    public PecRuleTypeEnum getType() {
        return PecRuleTypeEnum.FAVORITE_FILTER;
    }

    @Override
    public String getCriteria() {
        if (!existsFavoriteFilter) {
            return "1 = 1";
        }
        
        return buildCriteria();
    }

    @Override
    public Object getInformation() {
        return null;
    }

    public String buildCriteria() {
        StringBuilder criteria = new StringBuilder();
        // TGFPRO.CODPROD refers to the outer query, so the criterion only works inside a query
        // over TGFPRO.
        criteria.append("EXISTS (SELECT 1 FROM PECPFV FAV WHERE FAV.CODPROD = TGFPRO.CODPROD AND FAV.FLAGPFV = 'S' ");
        criteria.append("AND FAV.CODPARC = " + partnerId + " AND FAV.CODCTT = " + contactId + ")");

        return criteria.toString();
    }
}
