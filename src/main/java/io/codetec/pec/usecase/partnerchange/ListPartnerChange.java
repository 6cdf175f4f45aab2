/*
 * Passes straight through to PartnerChangeRepository.listPartners and returns its list with no
 * filtering or copy made here. Any Exception the repository throws reaches the caller.
 */
package io.codetec.pec.usecase.partnerchange;

import io.codetec.pec.domain.entity.partnerchange.PartnerChange;
import io.codetec.pec.usecase.partnerchange.port.PartnerChangeRepository;

import java.util.ArrayList;

/**
 * Lists the partners the logged user can switch to.
 */
public class ListPartnerChange {

    private final PartnerChangeRepository repository;

    public ListPartnerChange(PartnerChangeRepository repository) {
        this.repository = repository;
    }

    public ArrayList<PartnerChange> listPartners() throws Exception {
        return repository.listPartners();
    }
}
