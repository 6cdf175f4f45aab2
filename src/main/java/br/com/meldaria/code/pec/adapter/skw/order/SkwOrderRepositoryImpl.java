/*
 * Answers order queries for the partner taken from the current authentication context: a paginated
 * order list, one order's details, its items, its status steps and a printed report returned as a
 * JSON string. Each public method first reads the partner id and throws MGEModelException when it
 * is absent, so no query runs without a partner. The list, details and items queries build a
 * PecFinder for an origin, attach a fields injector and SQL conditions, then run it through
 * PecSearch. The items and status lookups first confirm through validateOrderPartner that the
 * order header belongs to that partner, and the report does the same check inline. No per-instance
 * state is kept.
 */
package br.com.meldaria.code.pec.adapter.skw.order;

import br.com.meldaria.code.pec.adapter.shared.search.PecFinder;
import br.com.meldaria.code.pec.adapter.shared.search.PecSearch;
import br.com.meldaria.code.pec.adapter.skw.order.helper.SkwOrderReportHelper;
import br.com.meldaria.code.pec.adapter.skw.order.helper.SkwOrderStatusHelper;
import br.com.meldaria.code.pec.adapter.skw.order.model.SkwOrderStatus;
import br.com.meldaria.code.pec.application.order.inject.OrderDetailsFieldsInjector;
import br.com.meldaria.code.pec.application.order.inject.OrderFieldsInjector;
import br.com.meldaria.code.pec.application.order.inject.OrderItemsFieldsInjector;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.code.pec.utils.ResponseUtils;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class SkwOrderRepositoryImpl extends OrderRepository {
    private static final Logger LOGGER = (new LogUtils(SkwOrderRepositoryImpl.class)).getLogger();

    public SkwOrderRepositoryImpl() {
    }

    public PageResponse<DynamicResponse> listOrder(SearchRequest request) throws Exception {
        BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();
        if (partnerId == null) {
            throw new MGEModelException("Por favor informe o parceiro!");
        } else {
            // The caller's request object is changed in place: configuration id 1 and a CODPARC
            // filter are set on it, so a SearchRequest reused later still carries these values.
            request.setIdConfiguration(BigDecimal.ONE);
            request.addFilter("CODPARC", partnerId);
            PecFinder finder = new PecFinder(OriginEnum.ORDER, request);
            finder.setInjects((new OrderFieldsInjector()).init());
            // The partner condition is also added as a bound parameter directly on the finder, on
            // top of the request filter added above.
            finder.addCustomSearch("CODPARC = ?", new Object[]{partnerId});
            // Keeps rows whose TIPMOV is 'P' and whose PECORC is not 'S'; nullValue turns a null
            // PECORC into 'N', so rows with no PECORC value are kept.
            finder.addCustomSearch("TIPMOV = 'P' AND nullValue(PECORC,'N') <> 'S'");
            // Highest order numbers come first.
            finder.addCustomOrder("NUNOTA DESC");
            PecSearch search = new PecSearch(finder);
            return search.findAllPaginate();
        }
    }

    public DynamicResponse findOrderDetails(BigDecimal invoiceId) throws Exception {
        BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();
        if (partnerId == null) {
            throw new MGEModelException("Por favor informe o parceiro!");
        } else {
            // This finder gets no SearchRequest, so caller filters and paging do not apply here.
            PecFinder finder = new PecFinder(OriginEnum.ORDER_DETAILS);
            finder.setInjects((new OrderDetailsFieldsInjector()).init());
            finder.addCustomSearch("CODPARC = ?", new Object[]{partnerId});
            // Because both CODPARC and NUNOTA are required, an order that belongs to another
            // partner finds no row and ends in the "does not exist" exception below, not in the
            // ownership message.
            finder.addCustomSearch("NUNOTA = ?", new Object[]{invoiceId});
            PecSearch search = new PecSearch(finder);
            DynamicResponse orderDetail = search.findOne();
            if (orderDetail == null) {
                throw new MGEModelException("Detalhe do pedido não existe.");
            } else {
                return orderDetail;
            }
        }
    }

    public PageResponse<DynamicResponse> findOrderItems(BigDecimal invoiceId, SearchRequest searchRequest) throws Exception {
        BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();
        if (partnerId == null) {
            throw new MGEModelException("Por favor informe o parceiro!");
        } else {
            // Ownership must be checked here because the item query below filters only by NUNOTA,
            // not by partner.
            this.validateOrderPartner(invoiceId, partnerId);
            PecFinder finder = new PecFinder(OriginEnum.ORDER_ITEMS, searchRequest);
            finder.setInjects((new OrderItemsFieldsInjector()).init());
            finder.addCustomSearch("NUNOTA = ?", new Object[]{invoiceId});
            PecSearch search = new PecSearch(finder);
            return search.findAllPaginate();
        }
    }

    public ArrayList<OrderStatus> findOrderStatus(BigDecimal invoiceId) throws Exception {
        BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();
        if (partnerId == null) {
            throw new MGEModelException("Por favor informe o parceiro!");
        } else {
            this.validateOrderPartner(invoiceId, partnerId);
            // Steps are converted one by one into domain OrderStatus objects, keeping the order
            // the helper returns them in.
            List<SkwOrderStatus> skwOrderStatusList = SkwOrderStatusHelper.findOrderStatusSteps(invoiceId, false);
            ArrayList<OrderStatus> orderStatusList = new ArrayList();
            Iterator<SkwOrderStatus> statusIterator = skwOrderStatusList.iterator();

            while(statusIterator.hasNext()) {
                SkwOrderStatus skwOrderStatus = statusIterator.next();
                orderStatusList.add(skwOrderStatus.toOrderStatus());
            }

            return orderStatusList;
        }
    }

    /**
     * Loads the CabecalhoNota header by its key and throws when it is missing or its CODPARC
     * differs from the partner; compareTo treats BigDecimal values of different scale as equal, so
     * 5 and 5.00 match.
     */
    private void validateOrderPartner(BigDecimal invoiceId, BigDecimal partnerId) throws Exception {
        DynamicVO orderVO = (DynamicVO)BancoUtils.findEntityVO("CabecalhoNota", invoiceId);
        if (orderVO == null || partnerId.compareTo(orderVO.asBigDecimal("CODPARC")) != 0) {
            throw new MGEModelException("Por favor informe um pedido válido!");
        }
    }

    public String printReport(BigDecimal invoiceId, BigDecimal reportId) throws Exception {
        BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();
        if (partnerId == null) {
            throw new MGEModelException("Por favor informe o parceiro!");
        } else {
            DynamicVO orderVO = (DynamicVO)BancoUtils.findEntityVO("CabecalhoNota", invoiceId);
            // Same ownership rule as validateOrderPartner, written inline before the report is
            // built.
            if (partnerId.compareTo(orderVO.asBigDecimal("CODPARC")) != 0) {
                throw new MGEModelException("Por favor informe um pedido válido!");
            } else {
                // The report receives the order number under NUNOTA; for invoiceId 123 the map is
                // {NUNOTA=123}.
                Map<String, Object> params = new HashMap();
                params.put("NUNOTA", invoiceId);
                byte[] reportBytes = SkwOrderReportHelper.buildFormattedReport(reportId, params);
                // The report bytes are Base64-encoded into a String, and Gson then writes that
                // String as a JSON string literal, so the returned value includes the surrounding
                // double quotes.
                String json = ResponseUtils.getGson().toJson(Base64.encodeBase64String(reportBytes));
                return json;
            }
        }
    }
}
