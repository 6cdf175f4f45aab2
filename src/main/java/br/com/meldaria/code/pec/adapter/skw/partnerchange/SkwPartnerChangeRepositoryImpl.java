/*
 * A repository adapter that returns the partner list by delegating to SkwPartnerChangeHelper,
 * which queries on behalf of the current user.
 */
package br.com.meldaria.code.pec.adapter.skw.partnerchange;

import br.com.meldaria.code.pec.adapter.skw.partnerchange.helper.SkwPartnerChangeHelper;

import io.codetec.pec.domain.entity.partnerchange.PartnerChange;
import io.codetec.pec.usecase.partnerchange.port.PartnerChangeRepository;

import java.util.ArrayList;

public class SkwPartnerChangeRepositoryImpl extends PartnerChangeRepository {
    @Override
    public ArrayList<PartnerChange> listPartners() throws Exception {
    	ArrayList<PartnerChange> partners = SkwPartnerChangeHelper.listPartners();
        return partners;
    }
}
