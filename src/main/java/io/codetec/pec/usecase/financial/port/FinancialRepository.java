/*
 * Abstract port behind ListFinancial and SaveFinancial: two paged listings of titles, four
 * String-returning document renderers keyed by title id, and one write that stores a proof
 * attachment.
 */
package io.codetec.pec.usecase.financial.port;

import io.codetec.pec.domain.entity.financial.SuccessMessage;
import io.codetec.pec.domain.entity.search.DynamicResponse;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.Attachment;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;

import java.math.BigDecimal;

/**
 * Port for the partner's financial titles, their documents and payment proofs.
 */
public abstract class FinancialRepository {

    /**
     * Rows are DynamicResponse, so their fields are set by the implementation.
     */
    public abstract PageResponse<DynamicResponse> listFinancial(SearchRequest request) throws Exception;

    public abstract PageResponse<DynamicResponse> listFinancialHome(SearchRequest request) throws Exception;

    public abstract String printInvoice(BigDecimal financialId) throws Exception;

    public abstract String generateXmlInvoice(BigDecimal financialId) throws Exception;

    /**
     * The only renderer taking a second id, naming the report to produce.
     */
    public abstract String printReport(BigDecimal financialId, BigDecimal reportId) throws Exception;

    /**
     * The only write in this port; returns the financial package's SuccessMessage.
     */
    public abstract SuccessMessage saveProof(BigDecimal financialId, Attachment file) throws Exception;

    public abstract String printBill(BigDecimal financialId) throws Exception;
}
