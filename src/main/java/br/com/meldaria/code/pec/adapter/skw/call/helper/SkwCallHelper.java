/*
 * Reads and writes PecChamados records through the Jape entity facade. listCall opens a session,
 * pages through the partner's active calls newest first and maps each row into an SkwCall;
 * countCall supplies the total via PecSearch; saveCall validates a domain Call and inserts a new
 * row tagged with partner, user and contact. Each method that opens a session closes it in a
 * finally block, so the handle does not outlive the call.
 */
package br.com.meldaria.code.pec.adapter.skw.call.helper;

import br.com.meldaria.code.pec.adapter.shared.search.PecSearch;
import br.com.meldaria.code.pec.adapter.skw.call.model.SkwCall;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.util.FinderWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.vo.EntityVO;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.StringUtils;

import io.codetec.pec.domain.entity.call.Call;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.SuccessMessage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SkwCallHelper {

    private static final LogUtils LOGGER = new LogUtils(SkwCallHelper.class);

    public static List<SkwCall> listCall(BigDecimal partnerId, SearchRequest searchRequest) throws Exception {
        JapeSession.SessionHandle hnd = null;
        List<SkwCall> allCalls = new ArrayList<>();

        try {
            hnd = JapeSession.open();

            EntityFacade dwf = EntityFacadeFactory.getDWFFacade();

            // The filter keeps only rows of the given partner with ATIVO = 'S'; countCall builds
            // the same condition text for its total.
            FinderWrapper find = new FinderWrapper("PecChamados", "CODPARC = " + partnerId + " AND ATIVO = 'S' ");
            find.setOrderBy("DHCHAMADO DESC");
            FinderWrapper.Pagination pagination = new FinderWrapper.Pagination();

            // Page and size are passed straight from the request, so their numbering is whatever
            // the finder's Pagination expects.
            pagination.setPage(searchRequest.getPage());
            pagination.setPageSize(searchRequest.getSize());
            find.setPagination(pagination);

            Collection<DynamicVO> CallVOs = dwf.findByDynamicFinderAsVO(find);

            for (DynamicVO callVO : CallVOs) {
                SkwCall skwCall = new SkwCall();
                skwCall.fromDynamicVO(callVO);
                allCalls.add(skwCall);
            }

        } catch (Exception e) {
            // Any failure is logged rather than rethrown, and the rows mapped before it (possibly
            // none) are returned, so callers get a short or empty page instead of an exception.
            e.printStackTrace();

            LOGGER.buildLogError(e.getMessage(),
                    e.getStackTrace(),
                    "listCall",
                    "Ocorreu um erro ao realizar listagem dos chamados");
        } finally {
            JapeSession.close(hnd);
        }

        return allCalls;
    }

    public static int countCall(BigDecimal partnerId) throws Exception {
        return PecSearch.totalElementsPagination("PECPGT","CODPARC = " + partnerId + " AND ATIVO = 'S' ");
    }

    public static SuccessMessage saveCall(BigDecimal partnerId,BigDecimal userId,BigDecimal contactId, Call call) throws Exception {
        JapeSession.SessionHandle hnd = null;

        try {

            // Validation runs inside the try, so these specific messages are logged and then
            // replaced by the generic save error thrown from the catch.
            if (call == null || StringUtils.isEmpty(call.getSituation())) {
                throw new MGEModelException("Por favor informe o Chamado");
            }
            if (call.getCategory() == null) {
                throw new MGEModelException("Por favor informe a categoria!");
            }

            hnd = JapeSession.open();

            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            EntityVO entityVO = dwfFacade.getDefaultValueObjectInstance("PecChamados");

            DynamicVO saveCallVO = (DynamicVO) entityVO;

            saveCallVO.setProperty("CODPARC", partnerId);
            saveCallVO.setProperty("CODUSU", userId);
            saveCallVO.setProperty("CODCTT", contactId);
            saveCallVO.setProperty("SITUACAO", call.getSituation());
            // longValue drops any fractional part before the category is stored as a BigDecimal; a
            // category of 4 is written as CODFAQ 4.
            saveCallVO.setProperty("CODFAQ", BigDecimal.valueOf(call.getCategory().longValue()));
            dwfFacade.createEntity("PecChamados", entityVO);

            SuccessMessage successMessage = new SuccessMessage();
            successMessage.setMessage("Chamado enviado com sucesso!");
            return successMessage;

        } catch (Exception e) {
            e.printStackTrace();

            LOGGER.buildLogError(e.getMessage(),
                    e.getStackTrace(),
                    "saveCall",
                    "Ocorreu um erro ao salvar o chamado!");
            throw new MGEModelException("Erro ao Salvar o Chamado!");
        } finally {
            JapeSession.close(hnd);
        }
    }
}
