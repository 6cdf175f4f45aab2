/*
 * Serves call listing and saving for the current authenticated session: each operation reads the
 * partner (and, for saving, also the user and contact) from PecAuth.getCurrent(), rejects a
 * missing id with an MGEModelException and delegates to SkwCallHelper. Listing maps each SkwCall
 * row to a domain Call and wraps the result in a PageResponse.
 */
package br.com.meldaria.code.pec.adapter.skw.call;

import br.com.meldaria.code.pec.adapter.skw.call.helper.SkwCallHelper;
import br.com.meldaria.code.pec.adapter.skw.call.model.SkwCall;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.modelcore.MGEModelException;

import io.codetec.pec.domain.entity.call.Call;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;
import io.codetec.pec.domain.entity.shared.commons.SuccessMessage;
import io.codetec.pec.usecase.call.port.CallRepository;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SkwCallRepositoryImpl extends CallRepository {

    @Override
    public PageResponse<Call> listCall(SearchRequest searchRequest) throws Exception {
        BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();
        if (partnerId == null) throw new MGEModelException("Por favor informe o parceiro!");
        List<SkwCall> allCallsDTO = SkwCallHelper.listCall(partnerId, searchRequest);
        List<Call> allCalls = new ArrayList<>();

        for (SkwCall dto : allCallsDTO) {
            allCalls.add(dto.toCall());
        }
        // The total comes from a separate count query for the same partner, while page and size
        // are echoed from the request; both getters must be non-null or intValue throws.
        return new PageResponse<>(allCalls, SkwCallHelper.countCall(partnerId), searchRequest.getPage().intValue(), searchRequest.getSize().intValue());
    }
    @Override
    public SuccessMessage saveCall(Call call) throws Exception {
        BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();
        BigDecimal userId = PecAuth.getCurrent().getIdUser();
        BigDecimal contactId = PecAuth.getCurrent().getIdContact();

        // The ids are checked in this order, so when several are missing only the partner message
        // is reported.
        if (partnerId == null) throw new MGEModelException("Por favor informe o parceiro!");
        if (userId == null) throw new MGEModelException("Por favor informe o usuário!");
        if (contactId == null) throw new MGEModelException("Por favor informe o contato!");

        return  SkwCallHelper.saveCall(partnerId,userId,contactId,call);
    }
}
