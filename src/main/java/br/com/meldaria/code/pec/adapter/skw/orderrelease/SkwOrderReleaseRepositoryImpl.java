/*
 * Connects the order-release use case to the SKW data layer by delegating each operation to
 * SkwOrderReleaseHelper and mapping its results to domain objects. Listing maps each
 * SkwOrderRelease into an OrderRelease and wraps them in a page. Approve and deny turn the
 * resulting release status into an OrderReleaseStatus.
 */
package br.com.meldaria.code.pec.adapter.skw.orderrelease;

import br.com.meldaria.code.pec.adapter.skw.accesscontrol.SkwAccessControlUserRepositoryImpl;
import br.com.meldaria.code.pec.adapter.skw.orderrelease.helper.SkwOrderReleaseHelper;
import br.com.meldaria.code.pec.adapter.skw.orderrelease.model.SkwOrderRelease;
import br.com.meldaria.code.pec.adapter.skw.orderrelease.model.enums.SkwInvoiceReleaseStatusEnum;
import br.com.meldaria.code.pec.utils.LogUtils;

import io.codetec.pec.domain.entity.orderrelease.OrderRelease;
import io.codetec.pec.domain.entity.orderrelease.OrderReleaseStatus;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;
import io.codetec.pec.usecase.orderrelease.port.OrderReleaseRepository;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class SkwOrderReleaseRepositoryImpl extends OrderReleaseRepository {

    private static final Logger LOGGER = (new LogUtils(SkwAccessControlUserRepositoryImpl.class)).getLogger();

    @Override
    public PageResponse<OrderRelease> listOrderRelease(SearchRequest searchRequest) throws Exception {
        // The helper returns an empty collection on query errors, so a failure shows up as an
        // empty page rather than an exception.
        Collection<SkwOrderRelease> allOrdersDTO = SkwOrderReleaseHelper.listOrderRelease(searchRequest);

        List<OrderRelease> allOrders = new ArrayList<>();

        for (SkwOrderRelease dto: allOrdersDTO) {
            allOrders.add(dto.toOrderRelease());
        }

        // The total comes from a separate COUNT query built with the same filter as the page
        // query, so it matches the rows being paged.
        return new PageResponse<>(allOrders, SkwOrderReleaseHelper.countOrderRelease(searchRequest), searchRequest.getPage(), searchRequest.getSize());
    }

    @Override
    public OrderReleaseStatus approveOrderRelease(BigDecimal invoiceId) throws Exception {
        SkwInvoiceReleaseStatusEnum status = SkwOrderReleaseHelper.approveOrderRelease(invoiceId);
        // The helper only returns APPROVED after a successful change; refusals surface as
        // MGEModelException before this line.
        return OrderReleaseStatus.builder(status.getDescription().toUpperCase()).build();
    }

    @Override
    public OrderReleaseStatus denyOrderRelease(BigDecimal invoiceId) throws Exception {
        SkwInvoiceReleaseStatusEnum status = SkwOrderReleaseHelper.denyOrderRelease(invoiceId);
        return OrderReleaseStatus.builder(status.getDescription().toUpperCase()).build();
    }
}
