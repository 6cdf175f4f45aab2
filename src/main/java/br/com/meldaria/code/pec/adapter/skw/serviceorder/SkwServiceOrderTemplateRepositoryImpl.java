/*
 * Implements the service-order port with PEC helpers. It lists and looks up templates through
 * PecServiceOrderTemplate and converts them to domain types. It runs series and product searches
 * only when the template contains the matching step, and it saves new orders. It also lists
 * service orders, order details and order items, limited to the partner of the current PecAuth
 * session. Those partner-scoped methods throw MGEModelException when no partner is set, and they
 * narrow results with filters and raw SQL conditions added to a PecFinder.
 */
package br.com.meldaria.code.pec.adapter.skw.serviceorder;

import br.com.meldaria.code.pec.adapter.shared.search.PecFinder;
import br.com.meldaria.code.pec.adapter.shared.search.PecSearch;
import br.com.meldaria.code.pec.adapter.shared.serviceorder.helper.PecServiceOrderSave;
import br.com.meldaria.code.pec.adapter.shared.serviceorder.helper.PecServiceOrderTemplate;
import br.com.meldaria.code.pec.adapter.shared.serviceorder.helper.PecServiceOrderValidateStep;
import br.com.meldaria.code.pec.adapter.shared.serviceorder.model.ServiceOrderFullTemplate;
import br.com.meldaria.code.pec.adapter.skw.serviceorder.model.SkwServiceOrderForm;
import br.com.meldaria.code.pec.adapter.skw.serviceorder.model.SkwServiceOrderTemplate;
import br.com.meldaria.code.pec.application.serviceorder.inject.ServiceOrderFieldsInjector;
import br.com.meldaria.code.pec.application.serviceorder.inject.ServiceOrderProductInjector;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.modelcore.MGEModelException;

import io.codetec.pec.domain.entity.search.DynamicResponse;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.serviceorder.ServiceOrder;
import io.codetec.pec.domain.entity.serviceorder.ServiceOrderForm;
import io.codetec.pec.domain.entity.serviceorder.ServiceOrderResponse;
import io.codetec.pec.domain.entity.serviceorder.ServiceOrderTemplate;
import io.codetec.pec.domain.entity.serviceorder.enums.ServiceOrderTemplateStepEnum;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;
import io.codetec.pec.usecase.commons.exceptions.RequiredParametersException;
import io.codetec.pec.usecase.serviceorder.port.ServiceOrderRepository;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class SkwServiceOrderTemplateRepositoryImpl extends ServiceOrderRepository {
    private static final Logger LOGGER = new LogUtils(SkwServiceOrderTemplateRepositoryImpl.class).getLogger();

    @Override
    public ArrayList<ServiceOrderTemplate> listTemplates() {
        ArrayList<SkwServiceOrderTemplate> allTemplatesDTO = PecServiceOrderTemplate.listAllTemplates();
        ArrayList<ServiceOrderTemplate> allTemplates = new ArrayList<>();

        // Each helper DTO is converted into its domain template, one for one, in the same order.
        for (SkwServiceOrderTemplate dto : allTemplatesDTO)
            allTemplates.add(dto.toServiceOrderTemplate());

        return allTemplates;
    }

    @Override
    public ArrayList<ServiceOrderForm> listFormFields(BigDecimal id) {
        ArrayList<SkwServiceOrderForm> allFormFieldsDTO = PecServiceOrderTemplate.listFormFields(id);
        ArrayList<ServiceOrderForm> allFormFields = new ArrayList<>();
        
        for (SkwServiceOrderForm dto : allFormFieldsDTO)
            allFormFields.add(dto.toServiceOrderTemplate());

        return allFormFields;
    }

    @Override
    public ArrayList<KeyValue> listOptions(BigDecimal id, BigDecimal idField) {
        SkwServiceOrderForm formFieldDTO = PecServiceOrderTemplate.findFormField(id, idField);

        // An unknown field yields an empty option list rather than null.
        if (formFieldDTO == null)
            return new ArrayList<>();

        return formFieldDTO.listOptions();
    }

    @Override
    public ServiceOrderTemplate findTemplateById(BigDecimal id) {
        ServiceOrderFullTemplate dto = PecServiceOrderTemplate.findTemplateById(id);
        return dto.toServiceOrderTemplate();
    }

    @Override
    public PageResponse<DynamicResponse> listSeries(BigDecimal id, SearchRequest request) throws RequiredParametersException {
        ServiceOrderFullTemplate serviceOrderTemplate = PecServiceOrderTemplate.findTemplateById(id);
        PecServiceOrderValidateStep validateStepHelper = new PecServiceOrderValidateStep(serviceOrderTemplate);

        // A template without the SELECT_SERIES step returns an empty page instead of running a
        // search.
        if (!validateStepHelper.existStep(ServiceOrderTemplateStepEnum.SELECT_SERIES))
            return new PageResponse<>(DynamicResponse.builder().buildEmptyList(), 0, 0, 20);

        // The step's parameters CODBEM, NUMCONTRATO and CODPROD are checked against the request
        // before any query runs.
        validateStepHelper.validateRequiredParameters(ServiceOrderTemplateStepEnum.SELECT_SERIES, request.getParams(), "CODBEM", "NUMCONTRATO", "CODPROD");

        PecFinder finder = new PecFinder(OriginEnum.SERVICE_ORDER_SERIES, request);
        PecSearch search = new PecSearch(finder);

        return search.findAllPaginate();
    }

    @Override
    public PageResponse<DynamicResponse> listProducts(BigDecimal id, SearchRequest request) throws Exception {
        ServiceOrderFullTemplate serviceOrderTemplate = PecServiceOrderTemplate.findTemplateById(id);
        PecServiceOrderValidateStep validateStepHelper = new PecServiceOrderValidateStep(serviceOrderTemplate);

        if (!validateStepHelper.existStep(ServiceOrderTemplateStepEnum.SELECT_PRODUCT))
            return new PageResponse<>(DynamicResponse.builder().buildEmptyList(), 0, 0, 20);

        validateStepHelper.validateRequiredParameters(ServiceOrderTemplateStepEnum.SELECT_PRODUCT, request.getParams(), "CODPROD");

        PecFinder finder = new PecFinder(OriginEnum.SERVICE_ORDER_PRODUCTS, request);
        // The product injector is attached first, and then a raw condition keeps only products
        // whose SITPROD is 'A' or 'B'.
        finder.setInjects(new ServiceOrderProductInjector().init());
        finder.addCustomSearch("SITPROD IN ('A', 'B')");
        PecSearch search = new PecSearch(finder);

        return search.findAllPaginate();
    }

    @Override
    public ServiceOrderResponse save(ServiceOrder serviceOrder) throws Exception {
        // The header is initialised before the item, and save runs last and returns the new
        // order's id, which becomes the response.
        PecServiceOrderSave saveHelper = new PecServiceOrderSave(serviceOrder);
        saveHelper.initializeHeader();
        saveHelper.initializeItem();
        BigDecimal id = saveHelper.save();

        return ServiceOrderResponse.builder(id).build();
    }

    @Override
    public PageResponse<DynamicResponse> listServiceOrder(SearchRequest request) throws Exception {
        // The partner comes from the current session, not from the caller, and a missing partner
        // stops the call with an error.
        BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();

        if (partnerId == null)
            throw new MGEModelException("Por favor informe o parceiro!");

        // The configuration id is fixed at one, and the CODPARC filter limits the list to the
        // current partner's orders.
        request.setIdConfiguration(BigDecimal.ONE);
        request.addFilter("CODPARC", partnerId);

        PecFinder finder = new PecFinder(OriginEnum.SERVICE_ORDER, request);
        finder.setInjects(new ServiceOrderFieldsInjector().init());
        // The orders are sorted with the newest order number first.
        finder.addCustomOrder("NUMOS DESC");

        PecSearch search = new PecSearch(finder);

        return search.findAllPaginate();
    }

    @Override
    public DynamicResponse findServiceOrderDetails(BigDecimal serviceOrderId) throws Exception {
        BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();

        if (partnerId == null)
            throw new MGEModelException("Por favor informe o parceiro!");

        // This finder takes no SearchRequest; the conditions are raw SQL text. For order 15 and
        // partner 3, it adds "NUMOS = 15" and "CODPARC = 3".
        PecFinder finder = new PecFinder(OriginEnum.SERVICE_ORDER_DETAILS);
        finder.addCustomSearch("NUMOS = " + serviceOrderId);
        finder.addCustomSearch("CODPARC = " + partnerId);

        PecSearch search = new PecSearch(finder);

        DynamicResponse serviceOrderDetail = search.findOne();

        // No matching row, for example an order that belongs to another partner, ends in an error
        // instead of a null result.
        if (serviceOrderDetail == null)
            throw new MGEModelException("Não foi encontrado nenhum detalhe da ordem de serviço.");

        return serviceOrderDetail;
    }

    @Override
    public PageResponse<DynamicResponse> findServiceOrderItems(BigDecimal serviceOrderId, SearchRequest request) throws Exception {
        BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();

        if (partnerId == null)
            throw new MGEModelException("Por favor informe o parceiro!");

        request.setIdConfiguration(BigDecimal.ONE);
        // The items are filtered by order number through the request, using configuration one.
        request.addFilter("NUMOS", serviceOrderId);

        PecFinder finder = new PecFinder(OriginEnum.SERVICE_ORDER_ITEMS, request);
        // The EXISTS subquery keeps items only when their order header in TCSOSE belongs to the
        // current partner. For partner 3, it ends with "TCSOSE.CODPARC = 3)".
        finder.addCustomSearch("EXISTS( SELECT 1 FROM TCSOSE WHERE TCSOSE.NUMOS = TCSITE.NUMOS AND TCSOSE.CODPARC = " + partnerId + ")");

        PecSearch search = new PecSearch(finder);

        return search.findAllPaginate();
    }
}
