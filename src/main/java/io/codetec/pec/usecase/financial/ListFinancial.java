/*
 * Reads financial titles through FinancialRepository in two paged listings and fetches four kinds
 * of document for one title, each as a String. Every method is a single delegating call, so
 * paging, formatting and errors belong to the repository.
 */
package io.codetec.pec.usecase.financial;

import io.codetec.pec.domain.entity.search.DynamicResponse;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;
import io.codetec.pec.usecase.financial.port.FinancialRepository;

import java.math.BigDecimal;

/**
 * Lists the partner's financial titles and renders their documents as Base64 strings.
 */
public class ListFinancial {

    private final FinancialRepository repository;

    public ListFinancial(FinancialRepository repository) {
        this.repository = repository;
    }

    public PageResponse<DynamicResponse> listFinancial(SearchRequest request) throws Exception {
        return repository.listFinancial(request);
    }

    /**
     * A separate repository call from listFinancial; which titles and columns it returns is
     * decided by the repository.
     */
    public PageResponse<DynamicResponse> listFinancialHome(SearchRequest request) throws Exception {
        return repository.listFinancialHome(request);
    }

    public String printInvoice(BigDecimal financialId) throws Exception {
        return repository.printInvoice(financialId);
    }

    /**
     * Returns the XML document as a String produced by the repository.
     */
    public String generateXmlInvoice(BigDecimal financialId) throws Exception {
        return repository.generateXmlInvoice(financialId);
    }

    /**
     * reportId selects which report to render for the title.
     */
    public String printReport(BigDecimal financialId, BigDecimal reportId) throws Exception {
        return repository.printReport(financialId, reportId);
    }

    public String printBill(BigDecimal financialId) throws Exception {
        return repository.printBill(financialId);
    }
}
