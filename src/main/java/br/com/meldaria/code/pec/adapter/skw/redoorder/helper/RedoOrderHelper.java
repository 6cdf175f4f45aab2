/*
 * Builds data for redoing an order from its header DynamicVO. listItens sets up a product finder
 * with field injectors and with criteria and sort from the redo rules for the order's company and
 * NUNOTA. It adds price, default-location and order-id parameters, then runs the search.
 * listFilters pairs each required filter's field name with the order's value for that field.
 */
package br.com.meldaria.code.pec.adapter.skw.redoorder.helper;

import br.com.meldaria.code.pec.adapter.shared.neworder.PecDefaultLocation;
import br.com.meldaria.code.pec.adapter.shared.neworder.PecPrice;
import br.com.meldaria.code.pec.adapter.shared.neworder.PecRequiredFilters;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.enums.PecRuleTypeEnum;
import br.com.meldaria.code.pec.adapter.shared.redoorder.PecRedoOrderParameterInject;
import br.com.meldaria.code.pec.adapter.shared.redoorder.rules.PecRedoOrderRulesInteretor;
import br.com.meldaria.code.pec.adapter.shared.search.PecFinder;
import br.com.meldaria.code.pec.adapter.shared.search.PecSearch;
import br.com.meldaria.code.pec.application.redoorder.RedoOrderProductFieldsInjector;
import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;

import io.codetec.pec.domain.entity.neworder.products.RequiredFilter;
import io.codetec.pec.domain.entity.search.DynamicResponse;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import java.math.BigDecimal;
import java.util.ArrayList;

public class RedoOrderHelper {

    /**
     * Lists products for redoing the order, filtered and sorted by the rules for its company and
     * NUNOTA. Any failure is printed and thrown to the caller.
     */
    public static ArrayList<DynamicResponse> listItens(DynamicVO orderVO) throws MGEModelException {
        try {
            // The finder uses the new-order product origin, so redo reuses that product search
            // with extra criteria and parameters.
            PecFinder finder = new PecFinder(OriginEnum.NEW_ORDER_PRODUCTS);
            finder.setInjects(new RedoOrderProductFieldsInjector().init());
            BigDecimal idCompany = orderVO.asBigDecimal("CODEMP");

            PecRedoOrderRulesInteretor interetor = new PecRedoOrderRulesInteretor(idCompany, orderVO.asBigDecimal("NUNOTA"));
            // Each rule's criteria is added in iteration order, and the sort is read only after
            // every rule has been consumed.
            while (interetor.hasNext()) {
                finder.addCustomSearch(interetor.getNext().getCriteria());
            }

            finder.addCustomOrder(interetor.getSort());

            PecRedoOrderParameterInject parameter = new PecRedoOrderParameterInject();
            // Expects a PRICE rule whose information is a PecPrice; otherwise the cast or a null
            // result throws.
            parameter.setPecPrice((PecPrice)interetor.getByType(PecRuleTypeEnum.PRICE).getInformation());
            // The default location comes from the system's order note model preference, with no
            // second value.
            parameter.setPecDefaultLocation(new PecDefaultLocation(PreferenciasSistemaHelper.getModeloNotaPedido(), null));
            parameter.setIdOrder(orderVO.asBigDecimal("NUNOTA"));
            finder.setParameterFieldsInject(parameter);

            PecSearch search = new PecSearch(finder);
            // The result is a raw cast of findAll to ArrayList, so element types are not checked
            // here.
            return (ArrayList) search.findAll();
        } catch(Exception e) {
            e.printStackTrace();
            // The empty list below is returned only if throwMe returns normally.
            MGEModelException.throwMe(e);
        }

        return new ArrayList<>();
    }

    /**
     * Builds one KeyValue per required filter, keyed by field name. If listing or reading fails,
     * the error is printed and the entries added so far are returned.
     */
    public static ArrayList<KeyValue> listFilters(DynamicVO orderVO) {
        ArrayList<KeyValue> filters = new ArrayList<>();
        try {
            ArrayList<RequiredFilter> requiredFilters = PecRequiredFilters.list();

            for(RequiredFilter requiredFilter : requiredFilters) {
                filters.add(KeyValue.builder(requiredFilter.getFieldName(), orderVO.getProperty(requiredFilter.getFieldName())).build());
            }

            return filters;
        } catch(Exception e) {
            e.printStackTrace();
        }

        return filters;
    }

}
