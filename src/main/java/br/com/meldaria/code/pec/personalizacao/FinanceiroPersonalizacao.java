/*
 * Runs a customized financial listing through PecFinanceiroAction when a customization exists for
 * this screen's configuration. listar builds a paged request for LISTA_FINANCEIRO with the
 * matching injected dynamic fields and runs the action for the configured Java module. It then
 * copies the context's default-response flag into the inherited defaultResponse field. A null
 * result together with that flag shows that no customized page was produced.
 */
package br.com.meldaria.code.pec.personalizacao;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecPageRequest;
import br.com.meldaria.code.pec.extensions.PecPageResponse;
import br.com.meldaria.code.pec.extensions.financeiro.PecFinanceiro;
import br.com.meldaria.code.pec.extensions.financeiro.PecFinanceiroAction;
import br.com.meldaria.code.pec.helper.injects.CamposInjectsHelper;
import br.com.meldaria.code.pec.model.Filtro;
import br.com.meldaria.code.pec.telas.FinanceiroConfiguracao;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.code.pec.utils.PageResponse;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.modelcore.MGEModelException;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class FinanceiroPersonalizacao extends PecPersonalizacao {

    private static final Logger LOGGER = new LogUtils(FinanceiroPersonalizacao.class).getLogger();

    public FinanceiroPersonalizacao(BigDecimal codUsuario, BigDecimal codParceiro, BigDecimal codContato,
            EntityFacade dwfFacade) {
        super(new FinanceiroConfiguracao(), codUsuario, codParceiro, codContato, dwfFacade);
    }

    public <T> PageResponse<List<T>> listar(int page, int size, Boolean isMobile, Filtro filtro,
            Map<String, Object> auxilicarInject) throws MGEModelException {

        // Set before anything else, so an early return on a missing customization still reports
        // the default response.
        this.defaultResponse = true;

        try {
            if (!this.existePersonalizacao()) {
                return null;
            }

            PecPageRequest pageRequest = new PecPageRequest(
                    OrigemConfigEnum.LISTA_FINANCEIRO,
                    page,
                    size,
                    "",
                    filtro,
                    isMobile,
                    CamposInjectsHelper.mapCamposDinamicosInject.get(OrigemConfigEnum.LISTA_FINANCEIRO.toString()),
                    auxilicarInject);

            PecContexto<PecFinanceiro> pecCtx = new PecContexto<>(pageRequest, codUsuario, codParceiro, codContato);
            PecFinanceiroAction action = new PecFinanceiroAction(moduloJava.getClassName(), moduloJava.getCodModulo(),
                    dwfFacade);

            PecPageResponse<PecFinanceiro> resp = action.listar(pecCtx);

            // The action decides whether its result replaces the standard listing, and the context
            // flag carries that choice back here.
            this.defaultResponse = pecCtx.isDefaultResponse();

            if (this.defaultResponse) {
                return null;
            }

            // Raw cast: the element type T is chosen by the caller and is not checked here.
            return (PageResponse) resp.build();
        } catch (Exception e) {
            this.defaultResponse = false;
            e.printStackTrace();
            throw new MGEModelException(e.getMessage());
        }
    }
}
