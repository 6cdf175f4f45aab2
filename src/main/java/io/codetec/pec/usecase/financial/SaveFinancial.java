/*
 * Records payment proofs for financial titles via FinancialRepository.
 */
package io.codetec.pec.usecase.financial;

import io.codetec.pec.domain.entity.financial.SuccessMessage;
import io.codetec.pec.domain.entity.shared.commons.Attachment;
import io.codetec.pec.usecase.financial.port.FinancialRepository;

import java.math.BigDecimal;

public class SaveFinancial {

    private final FinancialRepository repository;

    public SaveFinancial(FinancialRepository repository) {
        this.repository = repository;
    }

    /**
     * Attaches a payment proof file to the financial title.
     */
    public SuccessMessage saveProof(BigDecimal financialId, Attachment file) throws Exception {
        // Returns the SuccessMessage from the financial package, not the shared commons type used
        // by other use cases.
        return repository.saveProof(financialId, file);
    }
}
