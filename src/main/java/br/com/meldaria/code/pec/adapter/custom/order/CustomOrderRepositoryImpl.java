/*
 * Serves order listing, order details and order report printing for the logged-in partner by
 * delegating each to a custom Java module resolved from configuration. Item and status lookups
 * always throw CustomDefaultResponseException. The three working methods follow the same order:
 * resolve the module through CustomHelper, reject a missing partner, and build a request plus a
 * PecCustomContext with the current user, partner and contact ids. Each then creates a
 * PecCustomOrderAction for the module's class name and code with the DWF facade, and converts its
 * response. Every call builds its own helper and action, and the class keeps only static constants
 * in fields.
 */
package br.com.meldaria.code.pec.adapter.custom.order;

import br.com.meldaria.code.pec.adapter.custom.exceptions.CustomDefaultResponseException;
import br.com.meldaria.code.pec.adapter.custom.helper.CustomHelper;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomListResponse;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomPageRequest;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomPageResponse;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomRequest;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomResponse;
import br.com.meldaria.code.pec.adapter.custom.order.facades.PecCustomOrderAction;
import br.com.meldaria.code.pec.adapter.custom.order.model.PecCustomListOrder;
import br.com.meldaria.code.pec.adapter.custom.order.model.PecCustomOrderDetails;
import br.com.meldaria.code.pec.adapter.custom.order.model.PecOrderReportParameter;
import br.com.meldaria.code.pec.adapter.skw.order.helper.SkwOrderReportHelper;
import br.com.meldaria.code.pec.application.order.inject.OrderDetailsFieldsInjector;
import br.com.meldaria.code.pec.application.order.inject.OrderFieldsInjector;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.model.ModuloJava;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.code.pec.utils.ResponseUtils;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.google.api.client.util.Base64;

import io.codetec.pec.domain.entity.order.OrderStatus;
import io.codetec.pec.domain.entity.search.DynamicResponse;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;
import io.codetec.pec.usecase.order.port.OrderRepository;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class CustomOrderRepositoryImpl extends OrderRepository {

    private static final Logger LOGGER = new LogUtils(CustomOrderRepositoryImpl.class).getLogger();
    private static final String INSTANCIA = "PecConfiguracaoPedidos";
    private static final String CAMPO_MODULO = "CODMODULOLIST";
    private static final String CAMPO_CLASS = "CLASSNAMELIST";

    @Override
    public PageResponse<DynamicResponse> listOrder(SearchRequest request) throws Exception {

        CustomHelper customHelper = new CustomHelper(INSTANCIA, CAMPO_MODULO, CAMPO_CLASS);
        ModuloJava javaModule = customHelper.getModuloJava();

        if (javaModule == null) {
            throw new CustomDefaultResponseException();
        }
        BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();
        if (partnerId == null) {
            throw new MGEModelException("Por favor informe o parceiro!");
        }

        // The filters are added to the caller's SearchRequest in place. PECORC "N" is what
        // separates this listing from the budget listing, which passes "S" with OriginEnum.BUDGET.
        request.setIdConfiguration(BigDecimal.ONE);
        request.addFilter("CODPARC", partnerId);
        request.addFilter("TIPMOV", "P");
        request.addFilter("PECORC", "N");

        PecCustomPageRequest pageRequest = new PecCustomPageRequest(OriginEnum.ORDER, BigDecimal.ONE, request);
        // Unlike the budget listing, the order listing attaches field injectors to the page
        // request before the context is built.
        pageRequest.setDynamicFieldInjectors(new OrderFieldsInjector().init());
        PecCustomContext<PecCustomListOrder> pecCtx = new PecCustomContext<PecCustomListOrder>(pageRequest,PecAuth.getCurrent().getIdUser(),PecAuth.getCurrent().getIdPartner(), PecAuth.getCurrent().getIdContact());

        PecCustomOrderAction action = new PecCustomOrderAction(javaModule.getClassName(), javaModule.getCodModulo(), EntityFacadeFactory.getDWFFacade());
        PecCustomPageResponse<PecCustomListOrder> response = action.listOrder(pecCtx);
        return response.build();
    }

    @Override
    public DynamicResponse findOrderDetails(BigDecimal invoiceId) throws Exception {

        CustomHelper customHelper = new CustomHelper(INSTANCIA, CAMPO_MODULO, CAMPO_CLASS);
        ModuloJava javaModule = customHelper.getModuloJava();

        if (javaModule == null) {
            throw new CustomDefaultResponseException();
        }
        BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();
        if (partnerId == null) {
            throw new MGEModelException("Por favor informe o parceiro!");
        }

        // The current partner goes into the parameters beside the invoice number, so the module
        // receives CODPARC together with NUNOTA.
        Map<String, Object> params = new HashMap<>();
        params.put("NUNOTA", invoiceId);
        params.put("CODPARC", partnerId);
        
        // Details use ORDER_DETAILS as the origin and pass the details injectors straight into the
        // request, with no page request involved.
        PecCustomRequest request = new PecCustomRequest(OriginEnum.ORDER_DETAILS, BigDecimal.ONE, new OrderDetailsFieldsInjector().init(), params) ;
       
       
        PecCustomContext<PecCustomOrderDetails> pecCtx = new PecCustomContext<PecCustomOrderDetails>(request,PecAuth.getCurrent().getIdUser(),PecAuth.getCurrent().getIdPartner(), PecAuth.getCurrent().getIdContact());

        PecCustomOrderAction action = new PecCustomOrderAction(javaModule.getClassName(), javaModule.getCodModulo(), EntityFacadeFactory.getDWFFacade());
        PecCustomResponse<PecCustomOrderDetails> response = action.findOrderDetails(pecCtx);
        // The module's single response is built and set as the fields of a new DynamicResponse,
        // and that object is what the caller receives.
        DynamicResponse dynamicResponse = DynamicResponse.builder().setFields(response.build()).build();

        return dynamicResponse;
    }


    @Override
    public PageResponse<DynamicResponse> findOrderItems(BigDecimal invoiceId, SearchRequest searchRequest) throws Exception {
        // Always throws; neither argument is read.
        throw new CustomDefaultResponseException();
    }

    @Override
    public ArrayList<OrderStatus> findOrderStatus(BigDecimal invoiceId) throws Exception {
        // Always throws, so order status cannot be obtained through this adapter.
        throw new CustomDefaultResponseException();
    }

    @Override
    public String printReport(BigDecimal invoiceId, BigDecimal reportId) throws Exception {
        
        CustomHelper customHelper = new CustomHelper(INSTANCIA, CAMPO_MODULO, CAMPO_CLASS);
        ModuloJava javaModule = customHelper.getModuloJava();

        if (javaModule == null) {
            throw new CustomDefaultResponseException();
        }
        // Like the other methods, a missing partner raises the "informe o parceiro" message.
        BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();
        if (partnerId == null) {
            throw new MGEModelException("Por favor informe o parceiro!");
        }

        // The order header is loaded by its invoice number so that ownership is checked before any
        // report work starts.
        DynamicVO orderVO = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", invoiceId);
        // compareTo ignores BigDecimal scale, so a partner of 10 matches a stored CODPARC of
        // 10.00. Any other partner gets the invalid-order message.
        if (partnerId.compareTo(orderVO.asBigDecimal("CODPARC"))!=0) {
            throw new MGEModelException("Por favor informe um pedido válido!"); 
        }

        // Only NUNOTA and NURFE go to the module here. The partner check above is done locally and
        // is not passed on.
        Map<String, Object> reportParameters = new HashMap<>();
        reportParameters.put("NUNOTA", invoiceId);
        reportParameters.put("NURFE", reportId);

        PecCustomRequest pageRequest = new PecCustomRequest(reportParameters);
        PecCustomContext<PecOrderReportParameter> pecCtx = new PecCustomContext<PecOrderReportParameter>(pageRequest,PecAuth.getCurrent().getIdUser(),PecAuth.getCurrent().getIdPartner(), PecAuth.getCurrent().getIdContact());
        PecCustomOrderAction action = new PecCustomOrderAction(javaModule.getClassName(), javaModule.getCodModulo(), EntityFacadeFactory.getDWFFacade());

        // The module returns a list of name and value pairs, which become the report's parameters.
        PecCustomListResponse<PecOrderReportParameter> response = action.reportParameters(pecCtx);

        Map<String, Object> reportParams =  new HashMap<>();
        // Parameters are keyed by name in a HashMap, so if two entries share a name, the later one
        // in the list replaces the earlier.
        for (PecOrderReportParameter param : response.getContent()) {
             reportParams.put(param.getName(), param.getValue());
        }

        // The report id and the collected parameters are handed to SkwOrderReportHelper, which
        // returns the report as bytes.
        byte[] reportPDF = SkwOrderReportHelper.buildFormattedReport(reportId, reportParams);
        // The bytes are Base64-encoded and then serialized by Gson, so the returned value is a
        // quoted JSON string literal rather than bare Base64 text.
        return ResponseUtils.getGson().toJson(Base64.encodeBase64String(reportPDF));
    }

}
