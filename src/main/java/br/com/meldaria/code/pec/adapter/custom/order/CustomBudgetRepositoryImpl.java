/*
 * Lists budgets for the logged-in partner by handing the search to a custom Java module chosen
 * through configuration. The detail, item and report operations always throw
 * CustomDefaultResponseException. listBudget first resolves the module through CustomHelper with
 * the configuration constants, then checks the partner and adds fixed filters to the caller's
 * SearchRequest. It wraps the request in a page request and a context carrying the user, partner
 * and contact ids, and passes that context to PecCustomOrderAction. The module check runs before
 * the partner check, so when neither is present the caller gets the default-response exception.
 */
package br.com.meldaria.code.pec.adapter.custom.order;

import br.com.meldaria.code.pec.adapter.custom.exceptions.CustomDefaultResponseException;
import br.com.meldaria.code.pec.adapter.custom.helper.CustomHelper;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomPageRequest;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomPageResponse;
import br.com.meldaria.code.pec.adapter.custom.order.facades.PecCustomOrderAction;
import br.com.meldaria.code.pec.adapter.custom.order.model.PecCustomListBudget;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.model.ModuloJava;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import io.codetec.pec.domain.entity.search.DynamicResponse;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;
import io.codetec.pec.usecase.budget.port.BudgetRepository;

import java.math.BigDecimal;

import org.apache.log4j.Logger;

public class CustomBudgetRepositoryImpl extends BudgetRepository {

    private static final Logger LOGGER = new LogUtils(CustomBudgetRepositoryImpl.class).getLogger();
    /**
     * The order repository uses the same three key strings, so both classes resolve their module
     * from the same configuration keys.
     */
    private static final String INSTANCIA = "PecConfiguracaoPedidos";
    private static final String CAMPO_MODULO = "CODMODULOLIST";
    private static final String CAMPO_CLASS = "CLASSNAMELIST";


    @Override
    public PageResponse<DynamicResponse> listBudget(SearchRequest request) throws Exception {


        CustomHelper customHelper = new CustomHelper(INSTANCIA, CAMPO_MODULO, CAMPO_CLASS);
        ModuloJava javaModule = customHelper.getModuloJava();

        // Without a configured module this adapter cannot serve the listing, and it reports that
        // through the default-response exception.
        if (javaModule == null) {
            throw new CustomDefaultResponseException();
        }

        BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();
        if (partnerId == null) {
            throw new MGEModelException("Por favor informe o parceiro!");
        }

        // These calls change the caller's request object in place. The partner filter limits
        // results to the current partner. PECORC "S" is the filter value that differs from the
        // order listing, which passes "N".
        request.setIdConfiguration(BigDecimal.ONE);
        request.addFilter("CODPARC", partnerId);
        request.addFilter("TIPMOV", "P");
        request.addFilter("PECORC", "S");

        PecCustomPageRequest pageRequest = new PecCustomPageRequest(OriginEnum.BUDGET, BigDecimal.ONE, request);
        PecCustomContext<PecCustomListBudget> pecCtx = new PecCustomContext<PecCustomListBudget>(pageRequest,PecAuth.getCurrent().getIdUser(),PecAuth.getCurrent().getIdPartner(), PecAuth.getCurrent().getIdContact());

        PecCustomOrderAction action = new PecCustomOrderAction(javaModule.getClassName(), javaModule.getCodModulo(), EntityFacadeFactory.getDWFFacade());
        PecCustomPageResponse<PecCustomListBudget> response = action.listBudget(pecCtx);
        return response.build();
    }

    @Override
    public DynamicResponse findBudgetDetails(BigDecimal invoiceId) throws Exception {        
        
        // Always throws; invoiceId is never read.
        throw new CustomDefaultResponseException();
    }


    @Override
    public PageResponse<DynamicResponse> findBudgetItems(BigDecimal invoiceId, SearchRequest searchRequest) throws Exception {
        throw new CustomDefaultResponseException();
    }

    @Override
    public String printReport(BigDecimal invoiceId) throws Exception {
        throw new CustomDefaultResponseException();
    }

}
