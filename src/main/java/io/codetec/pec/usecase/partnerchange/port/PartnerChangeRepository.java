package io.codetec.pec.usecase.partnerchange.port;

import io.codetec.pec.domain.entity.partnerchange.PartnerChange;

import java.util.ArrayList;

/**
 * Port that lists the partners the logged user can switch to.
 */
public abstract class PartnerChangeRepository {

    /**
     * Takes no argument, so the implementation must know the logged user by itself.
     */
    public abstract ArrayList<PartnerChange> listPartners() throws Exception;
}
