/*
 * Serves the budgets of the partner who is logged in, through the PecFinder/PecSearch query layer.
 * Each method gets the partner from PecAuth.getCurrent() and limits its search to that partner's
 * CODPARC, failing with MGEModelException when no partner is set. findBudgetDetails also acts as
 * an ownership check: findBudgetItems and printReport call it first, so a NUNOTA the partner does
 * not own throws before items are listed or a report is built.
 */
package br.com.meldaria.code.pec.adapter.skw.budget;

import br.com.meldaria.code.pec.adapter.shared.search.PecFinder;
import br.com.meldaria.code.pec.adapter.shared.search.PecSearch;
import br.com.meldaria.code.pec.adapter.skw.budget.helper.SkwBudgetReportHelper;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.telas.NovoPedidoConfiguracao;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.code.pec.utils.ResponseUtils;
import br.com.meldaria.modelcore.MGEModelException;

import com.google.api.client.util.Base64;

import io.codetec.pec.domain.entity.search.DynamicResponse;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;
import io.codetec.pec.usecase.budget.port.BudgetRepository;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class SkwBudgetRepositoryImpl extends BudgetRepository {

    private final static Logger LOGGER = new LogUtils(SkwBudgetRepositoryImpl.class).getLogger();

    @Override
    public PageResponse<DynamicResponse> listBudget(SearchRequest request) throws Exception {
        BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();
        if(partnerId == null){
            throw new MGEModelException("Por favor informe o parceiro!");
        }
        // Configuration 1 overrides any configuration id the caller sent. The partner filter is
        // added both to the request and as a custom search, so a client cannot widen the result by
        // changing its own filters.
        request.setIdConfiguration(BigDecimal.ONE);
        request.addFilter("CODPARC",partnerId);
        PecFinder finder = new PecFinder(OriginEnum.BUDGET,request);
        finder.addCustomSearch("CODPARC = ?", partnerId);
        // Only TIPMOV 'P' notes with the PECORC flag count as budgets. nullValue treats a missing
        // flag as 'N', which excludes those notes.
        finder.addCustomSearch("TIPMOV = 'P' AND nullValue(PECORC,'N') = 'S'");
        finder.addCustomOrder("NUNOTA DESC");
        PecSearch search = new PecSearch(finder);
        return search.findAllPaginate();
    }

    @Override
    public DynamicResponse findBudgetDetails(BigDecimal invoiceId) throws Exception {
        BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();
        if(partnerId == null){
            throw new MGEModelException("Por favor informe o parceiro!");
        }
        // This search has no SearchRequest, so only the two custom conditions apply. Partner and
        // NUNOTA together make findOne return either the partner's own note or null.
        PecFinder finder = new PecFinder(OriginEnum.BUDGET_DETAILS);
        finder.addCustomSearch("CODPARC = ?", partnerId);
        finder.addCustomSearch("NUNOTA = ?", invoiceId);
        PecSearch search = new PecSearch(finder);
        DynamicResponse budgetDetail = search.findOne();
        if(budgetDetail == null){
            throw new MGEModelException("Detalhe do orçamento não existe.");
        }
        return budgetDetail;
    }

    @Override
    public PageResponse<DynamicResponse> findBudgetItems(BigDecimal invoiceId, SearchRequest searchRequest) throws Exception {
        BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();
        if(partnerId == null){
            throw new MGEModelException("Por favor informe o parceiro!");
        }
        // The result is discarded. The call is made only so that it throws when the note is absent
        // or belongs to another partner. After it passes, the item search filters by NUNOTA alone.
        findBudgetDetails(invoiceId);
        PecFinder finder = new PecFinder(OriginEnum.BUDGET_ITEMS,searchRequest);
        finder.addCustomSearch("NUNOTA = ?",invoiceId);
        PecSearch search = new PecSearch(finder);
        return search.findAllPaginate();
    }

    @Override
    public String printReport(BigDecimal invoiceId) throws Exception {
        // Confirms the note belongs to the current partner before the report is generated.
        findBudgetDetails(invoiceId);
        NovoPedidoConfiguracao newOrderConfig = new NovoPedidoConfiguracao();
        NovoPedidoConfiguracao.OrcamentoConfiguracao budgetConfig = newOrderConfig.getOrcamento();
        Map<String,Object> params = new HashMap<>();
        params.put("NUNOTA",invoiceId);
        // The report number comes from the budget section of the new-order configuration, and the
        // report receives NUNOTA as its only parameter.
        byte[] reportBytes = SkwBudgetReportHelper.buildFormattedReport(budgetConfig.getNumRelatorio(),params);
        // The PDF bytes become a Base64 string, and Gson serialises that string. The result is
        // therefore a quoted JSON string literal, not a JSON object.
        String json = ResponseUtils.getGson().toJson(Base64.encodeBase64String(reportBytes));
        return json;
    }
}
