/*
 * Routes the customer's order screens to customized logic in PecPedidoAction: the paged order
 * list, the order detail fields and the report parameters for one order. Each method resets the
 * inherited defaultResponse to true and checks existePersonalizacao. It then builds a request and
 * a PecContexto from the user, partner and contact codes, runs the action for the configured Java
 * module and copies the context's default-response flag back. The methods handle failures
 * differently: listar rethrows as MGEModelException, while detalhes and parametros print the
 * exception, clear the flag and return an empty list or the map built so far.
 */
package br.com.meldaria.code.pec.personalizacao;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecListResponse;
import br.com.meldaria.code.pec.extensions.PecPageRequest;
import br.com.meldaria.code.pec.extensions.PecPageResponse;
import br.com.meldaria.code.pec.extensions.PecParametroRelatorio;
import br.com.meldaria.code.pec.extensions.PecRequest;
import br.com.meldaria.code.pec.extensions.PecResponse;
import br.com.meldaria.code.pec.extensions.pedidos.PecDetalhePedido;
import br.com.meldaria.code.pec.extensions.pedidos.PecPedido;
import br.com.meldaria.code.pec.extensions.pedidos.PecPedidoAction;
import br.com.meldaria.code.pec.helper.injects.CamposInjectsHelper;
import br.com.meldaria.code.pec.model.CampoDinamicoValor;
import br.com.meldaria.code.pec.model.Filtro;
import br.com.meldaria.code.pec.telas.MeusPedidosConfiguracao;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.code.pec.utils.PageResponse;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.modelcore.MGEModelException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class MeusPedidosPersonalizacao extends PecPersonalizacao {

    private static final Logger LOGGER = new LogUtils(MeusPedidosPersonalizacao.class).getLogger();

    public MeusPedidosPersonalizacao(BigDecimal codUsuario, BigDecimal codParceiro, BigDecimal codContato,
            EntityFacade dwfFacade) {
        super(new MeusPedidosConfiguracao(), codUsuario, codParceiro, codContato, dwfFacade);
    }

    public <T> PageResponse<List<T>> listar(int page, int size, Boolean isMobile, Filtro filtro,
            Map<String, Object> auxilicarInject) throws MGEModelException {

        // Set first, so returning null when there is no customization reads as a default response.
        this.defaultResponse = true;

        try {
            if (!this.existePersonalizacao()) {
                return null;
            }

            PecPageRequest pageRequest = new PecPageRequest(
                    OrigemConfigEnum.NOVO_PEDIDO,
                    page,
                    size,
                    "",
                    filtro,
                    isMobile,
                    CamposInjectsHelper.mapCamposDinamicosInject.get(OrigemConfigEnum.LISTA_PEDIDO.toString()),
                    auxilicarInject);

            PecContexto<PecPedido> pecCtx = new PecContexto<>(pageRequest, codUsuario, codParceiro, codContato);
            PecPedidoAction action = new PecPedidoAction(moduloJava.getClassName(), moduloJava.getCodModulo(),
                    dwfFacade);

            PecPageResponse<PecPedido> resp = action.listar(pecCtx);

            // The action may run and still leave the context in default mode; its page is then
            // discarded and null is returned.
            this.defaultResponse = pecCtx.isDefaultResponse();

            if (this.defaultResponse) {
                return null;
            }

            // Unchecked cast, because the caller's choice of T is not verified.
            return (PageResponse) resp.build();
        } catch (Exception e) {
            this.defaultResponse = false;
            e.printStackTrace();
            throw new MGEModelException(e.getMessage());
        }
    }

    /**
     * Returns the customized detail fields. An empty list comes back when there is no
     * customization, when the action keeps the default response, or when anything throws.
     * defaultResponse is true in the first two cases and false after an exception.
     */
    public ArrayList<CampoDinamicoValor> detalhes(Map<String, Object> auxilicarInject) {

        this.defaultResponse = true;

        try {
            if (this.existePersonalizacao()) {

                PecRequest request = new PecRequest(OrigemConfigEnum.DETALHE_PEDIDO, false, CamposInjectsHelper.mapCamposDinamicosInject.get(OrigemConfigEnum.DETALHE_PEDIDO.toString()), auxilicarInject);
                PecContexto<PecDetalhePedido> pecCtx = new PecContexto<>(request, codUsuario, codParceiro,
                        codContato);
                PecPedidoAction action = new PecPedidoAction(moduloJava.getClassName(), moduloJava.getCodModulo(),
                        dwfFacade);

                PecResponse<PecDetalhePedido> resp = action.detalhes(pecCtx);

                this.defaultResponse = pecCtx.isDefaultResponse();

                if (!this.defaultResponse) {
                    return resp.buildAsArrayList();
                }
            }
        } catch (Exception e) {
            this.defaultResponse = false;
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Collects report parameters for the order identified by nuNota and nurfe, which are passed to
     * the action under the keys NUNOTA and NURFE.
     */
    public Map<String, Object> parametros(BigDecimal nuNota, BigDecimal nurfe) {

        this.defaultResponse = true;
        // Declared outside the try, so the same map is returned on every path; it is filled only
        // when the action supplies parameters.
        final Map<String, Object> paramsRelatorio = new HashMap<String, Object>();

        try {
            if (this.existePersonalizacao()) {

                Map<String, Object> parametros = new HashMap<String, Object>();
                parametros.put("NUNOTA", nuNota);
                parametros.put("NURFE", nurfe);
                PecRequest request = new PecRequest(OrigemConfigEnum.LISTA_PEDIDO, false, parametros);
                PecContexto<PecParametroRelatorio> pecCtx = new PecContexto<>(request, codUsuario, codParceiro,
                        codContato);
                PecPedidoAction action = new PecPedidoAction(moduloJava.getClassName(), moduloJava.getCodModulo(),
                        dwfFacade);

                PecListResponse<PecParametroRelatorio> resp = action.parametrosRelatorio(pecCtx);

                this.defaultResponse = pecCtx.isDefaultResponse();

                if (!this.defaultResponse) {

                    // Each parameter becomes one map entry keyed by its name; with HashMap.put, a
                    // repeated name keeps the last value.
                    for (PecParametroRelatorio param : resp.getContent()) {
                        paramsRelatorio.put(param.getNome(), param.getValor());
                    }
                }
            }
        } catch (Exception e) {
            this.defaultResponse = false;
            e.printStackTrace();
        }

        return paramsRelatorio;
    }
}
