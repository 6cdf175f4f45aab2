/*
 * Builds the read side of an edit: the order's product list, the values of the required filter
 * fields and the delivery address. listItens sets up a PecFinder with the edit-order rules for the
 * company and order, plus price and default-location parameters, and then runs one search.
 * buildAddress picks one of three sources from the state SkwEditOrder loaded: pick-up, the
 * partner's own address or a delivery contact. Failures are handled differently: the item search
 * throws, the filter listing returns whatever it gathered, and the address builders return null.
 */
package br.com.meldaria.code.pec.adapter.skw.editorder.helper;

import br.com.meldaria.code.pec.adapter.shared.editorder.PecEdidOrderParameterInject;
import br.com.meldaria.code.pec.adapter.shared.editorder.rules.PecEditOderRulesInteretor;
import br.com.meldaria.code.pec.adapter.shared.neworder.PecDefaultLocation;
import br.com.meldaria.code.pec.adapter.shared.neworder.PecPrice;
import br.com.meldaria.code.pec.adapter.shared.neworder.PecRequiredFilters;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.enums.PecRuleTypeEnum;
import br.com.meldaria.code.pec.adapter.shared.search.PecFinder;
import br.com.meldaria.code.pec.adapter.shared.search.PecSearch;
import br.com.meldaria.code.pec.adapter.skw.editorder.SkwEditOrder;
import br.com.meldaria.code.pec.adapter.skw.neworder.address.helper.DeliveryAddressHelper;
import br.com.meldaria.code.pec.adapter.skw.neworder.address.model.SkwAddress;
import br.com.meldaria.code.pec.application.editorder.EditOrderProductFieldsInjector;
import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;

import com.meldaria.util.BigDecimalUtil;

import io.codetec.pec.domain.entity.neworder.Address;
import io.codetec.pec.domain.entity.neworder.products.RequiredFilter;
import io.codetec.pec.domain.entity.search.DynamicResponse;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import java.math.BigDecimal;
import java.util.ArrayList;

public class EditOrderHelper {

    /**
     * Throws an unchecked exception when the search fails, so a failed search is told apart from an
     * order with no items.
     */
    public static ArrayList<DynamicResponse> listItens(DynamicVO orderVO) {

        try {
            // Reuses the new-order product origin; the edit-specific field injector is set on top
            // of it.
            PecFinder finder = new PecFinder(OriginEnum.NEW_ORDER_PRODUCTS);
            finder.setInjects(new EditOrderProductFieldsInjector().init());

            BigDecimal idCompany = orderVO.asBigDecimal("CODEMP");

            // Rules are built for the company and the order number, and each rule's criteria is
            // added as a custom search.
            PecEditOderRulesInteretor interetor = new PecEditOderRulesInteretor(idCompany, orderVO.asBigDecimal("NUNOTA"));
            while (interetor.hasNext()) {
                finder.addCustomSearch(interetor.getNext().getCriteria());
            }

            // The sort is taken only after every rule has been walked.
            finder.addCustomOrder(interetor.getSort());

            PecEdidOrderParameterInject parameter = new PecEdidOrderParameterInject();
            // Assumes a PRICE rule is always present; if not, the exception is passed on to the
            // caller.
            parameter.setPecPrice((PecPrice) interetor.getByType(PecRuleTypeEnum.PRICE).getInformation());
            // The default location comes from the order model; no second argument is given.
            parameter.setPecDefaultLocation(new PecDefaultLocation(PreferenciasSistemaHelper.getModeloNotaPedido(), null));
            // The order id is injected so parameter-driven fields refer to this order.
            parameter.setIdOrder(orderVO.asBigDecimal("NUNOTA"));

            finder.setParameterFieldsInject(parameter);

            PecSearch search = new PecSearch(finder);

            // The cast needs findAll to return an ArrayList at runtime; any other List type throws
            // ClassCastException, which is wrapped below.
            return (ArrayList<DynamicResponse>) search.findAll();
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }

    }

    public static ArrayList<KeyValue> listFilters(DynamicVO orderVO) {

        // Created before the try, so entries added before a failure are still returned.
        ArrayList<KeyValue> filters = new ArrayList<KeyValue>();
        try {
            ArrayList<RequiredFilter> requiredFilters = PecRequiredFilters.list();

            for (RequiredFilter requiredFilter : requiredFilters) {
                // Adds one entry per required filter, in list order. The key is the field name and
                // the value is this header's value for that field.
                filters.add(KeyValue.builder(requiredFilter.getFieldName(), orderVO.getProperty(requiredFilter.getFieldName())).build());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return filters;
    }

    public static Address buildAddress(SkwEditOrder skwEditOrder) {
        // Pick-up is tested first, so the -1 id that SkwEditOrder sets for pick-up never reaches
        // the null-or-zero test.
        if (skwEditOrder.isPickUp()) {
            return buildPickUp(skwEditOrder.getPartnerVO());
        }

        if (BigDecimalUtil.isNullOrZero(skwEditOrder.getIdAddress())) {
            return buildPartnerAddress(skwEditOrder.getPartnerVO());
        }
        // A non-zero address id is resolved together with the user and contact stored on the
        // order.
        return findDeliveryContact(skwEditOrder.getIdUser(), skwEditOrder.getIdContact(), skwEditOrder.getIdAddress());
    }

    private static Address buildPickUp(DynamicVO partnerVO) {
        try {

            SkwAddress skwAddress = new SkwAddress();

            // The -1 id and the fixed description mark a pick-up. The address fields below still
            // come from the partner record.
            skwAddress.setDeliveryAddressId(BigDecimal.valueOf(-1L));
            skwAddress.setDescriptionDeliveryAddress("RETIRAR NO LOCAL");
            skwAddress.setAddressId(partnerVO.asBigDecimal("CODEND"));
            // Each name is found by primary key; a missing row or a failed lookup ends in the
            // catch, and null is returned.
            skwAddress.setAddressName(JapeFactory.dao("Endereco").findByPK(new Object[]{skwAddress.getAddressId()}).asString("NOMEEND"));
            skwAddress.setCityId(partnerVO.asBigDecimal("CODCID"));
            skwAddress.setCityName(JapeFactory.dao("Cidade").findByPK(new Object[]{skwAddress.getCityId()}).asString("NOMECID"));
            skwAddress.setDistrictId(partnerVO.asBigDecimal("CODBAI"));
            skwAddress.setDistrictName(JapeFactory.dao("Bairro").findByPK(new Object[]{skwAddress.getDistrictId()}).asString("NOMEBAI"));
            skwAddress.setNumber(partnerVO.asString("NUMEND"));
            skwAddress.setZipCode(partnerVO.asString("CEP"));
            skwAddress.setComplement(partnerVO.asString("COMPLEMENTO"));
            skwAddress.setUfId(partnerVO.asBigDecimal("CODREG"));
            skwAddress.setUf(JapeFactory.dao("Regiao").findByPK(new Object[]{skwAddress.getUfId()}).asString("NOMEREG"));
            skwAddress.setContactName(partnerVO.asString("NOMEPARC"));
            skwAddress.setCreditLimit(null);
            skwAddress.setEntId(BigDecimal.valueOf(-1).longValue());

            return skwAddress.toAddress();

        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    private static Address buildPartnerAddress(DynamicVO partnerVO) {
        try {
            SkwAddress skwAddress = new SkwAddress();

            // Differs from the pick-up build only here: the delivery id is zero and the
            // description is the partner name.
            skwAddress.setDeliveryAddressId(BigDecimal.ZERO);
            skwAddress.setDescriptionDeliveryAddress(partnerVO.asString("NOMEPARC"));
            skwAddress.setAddressId(partnerVO.asBigDecimal("CODEND"));
            skwAddress.setAddressName(JapeFactory.dao("Endereco").findByPK(new Object[]{skwAddress.getAddressId()}).asString("NOMEEND"));
            skwAddress.setCityId(partnerVO.asBigDecimal("CODCID"));
            skwAddress.setCityName(JapeFactory.dao("Cidade").findByPK(new Object[]{skwAddress.getCityId()}).asString("NOMECID"));
            skwAddress.setDistrictId(partnerVO.asBigDecimal("CODBAI"));
            skwAddress.setDistrictName(JapeFactory.dao("Bairro").findByPK(new Object[]{skwAddress.getDistrictId()}).asString("NOMEBAI"));
            skwAddress.setNumber(partnerVO.asString("NUMEND"));
            skwAddress.setZipCode(partnerVO.asString("CEP"));
            skwAddress.setComplement(partnerVO.asString("COMPLEMENTO"));
            skwAddress.setUfId(partnerVO.asBigDecimal("CODREG"));
            skwAddress.setUf(JapeFactory.dao("Regiao").findByPK(new Object[]{skwAddress.getUfId()}).asString("NOMEREG"));
            skwAddress.setContactName(partnerVO.asString("NOMEPARC"));
            skwAddress.setCreditLimit(null);
            skwAddress.setEntId(BigDecimal.valueOf(-1).longValue());

            return skwAddress.toAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Delegates to DeliveryAddressHelper with the user, contact and address id taken from the
     * order.
     */
    private static Address findDeliveryContact(BigDecimal idUser, BigDecimal idContact, BigDecimal idAddress) {
        DeliveryAddressHelper deliveryAddressHelper = new DeliveryAddressHelper();
        return deliveryAddressHelper.findDeliveryContact(idUser, idContact, idAddress);
    }
}
