/*
 * Lets a per-module customization take over steps of placing a new order: submitting it, listing
 * products, payment forms, whether to show the order form, the delivery forecast, the order limit
 * and the overdue-title check. Every method first sets the inherited defaultResponse to true. Each
 * method except enderecos then builds a PecRequest and a PecContexto from the user, partner and
 * contact codes, calls one PecNovoPedidoAction method for the configured Java module and copies
 * the context's default-response flag back. When that flag stays true, the method returns its
 * neutral value: null, an empty list or true. Exception handling differs per method.
 */
package br.com.meldaria.code.pec.personalizacao;

import br.com.meldaria.code.pec.adapter.skw.novopedido.dto.EnderecoEntregaDTO;
import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecListResponse;
import br.com.meldaria.code.pec.extensions.PecPageRequest;
import br.com.meldaria.code.pec.extensions.PecPageResponse;
import br.com.meldaria.code.pec.extensions.PecRequest;
import br.com.meldaria.code.pec.extensions.PecResponse;
import br.com.meldaria.code.pec.extensions.pedidos.PecExibeFormulario;
import br.com.meldaria.code.pec.extensions.pedidos.PecLimite;
import br.com.meldaria.code.pec.extensions.pedidos.PecNovoPedido;
import br.com.meldaria.code.pec.extensions.pedidos.PecNovoPedidoAction;
import br.com.meldaria.code.pec.extensions.pedidos.PecPrevisaoEntrega;
import br.com.meldaria.code.pec.extensions.pedidos.PecProduto;
import br.com.meldaria.code.pec.extensions.pedidos.PecTipoNegociacao;
import br.com.meldaria.code.pec.extensions.pedidos.PecTituloAtraso;
import br.com.meldaria.code.pec.helper.injects.CamposInjectsHelper;
import br.com.meldaria.code.pec.model.Filtro;
import br.com.meldaria.code.pec.model.KeyValueObject;
import br.com.meldaria.code.pec.model.LancarPedido;
import br.com.meldaria.code.pec.telas.NovoPedidoConfiguracao;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.code.pec.utils.PageResponse;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.modelcore.MGEModelException;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class NovoPedidoPersonalizacao extends PecPersonalizacao {

    private static final Logger LOGGER = new LogUtils(NovoPedidoPersonalizacao.class).getLogger();

    public NovoPedidoPersonalizacao(BigDecimal codUsuario, BigDecimal codParceiro, BigDecimal codContato,
            EntityFacade dwfFacade) {
        super(new NovoPedidoConfiguracao(), codUsuario, codParceiro, codContato, dwfFacade);
    }

    /**
     * Submits the order built from lancarPedido, with the header from toPecDadosPedidos and the
     * items from buildPecItensPedidos. Returns the order number the customization generated, or
     * null when there is no customization, the default response is kept or no value comes back.
     */
    public BigDecimal lancar(LancarPedido lancarPedido) throws MGEModelException {
        
        // Set first, so the early null return for a missing customization reads as a default
        // response.
        this.defaultResponse = true;

        try {
            if (!this.existePersonalizacao()) {
                return null;
            }

            LOGGER.info("Personalização - Lançamento de Pedido - Parceiro: " + codParceiro);

            // The request carries no origin and no parameters; the order data travels as separate
            // arguments to novoPedido.
            PecRequest request = new PecRequest(false);
            PecContexto<PecNovoPedido> pecCtx = new PecContexto<>(request, codUsuario, codParceiro, codContato);
            PecNovoPedidoAction action = new PecNovoPedidoAction(moduloJava.getClassName(), moduloJava.getCodModulo(),
                    dwfFacade);

            PecResponse<PecNovoPedido> respPedido = action.novoPedido(pecCtx, lancarPedido.toPecDadosPedidos(),
                    lancarPedido.buildPecItensPedidos());
            this.defaultResponse = pecCtx.isDefaultResponse();

            // A customization that ran without producing a value returns null like a default
            // response, but defaultResponse itself stays false.
            if (this.defaultResponse || respPedido.getValue() == null) {
                return null;
            }

            LOGGER.info(
                    "Personalização - Lançamento de Pedido - Nota gerada: " + respPedido.getValue().getNuPedido());

            return respPedido.getValue().getNuPedido();
        } catch (Exception e) {

            // The exception is printed, logged and rethrown as MGEModelException with only its
            // message; defaultResponse ends false.
            e.printStackTrace();
            this.defaultResponse = false;

            if (!this.defaultResponse) {

                LOGGER.error("Personalização - Lançamento de Pedido - " + e.getMessage());
                throw new MGEModelException(e.getMessage());
            }
        }

        return null;
    }

    /**
     * Lists products for the order screen as a page, using the NOVO_PEDIDO origin and its injected
     * dynamic fields; failures clear defaultResponse and are rethrown.
     */
    public <T> PageResponse<List<T>> listar(int page, int size, Boolean isMobile, Filtro filtro,
            Map<String, Object> auxilicarInject) throws MGEModelException {

        this.defaultResponse = true;

        try {
            if (!this.existePersonalizacao()) {
                return null;
            }

            LOGGER.info("Personalização - Listagem de Produtos - Parceiro: " + codParceiro);

            PecPageRequest pageRequest = new PecPageRequest(
                    OrigemConfigEnum.NOVO_PEDIDO,
                    page, size, "",
                    filtro, isMobile,
                    CamposInjectsHelper.mapCamposDinamicosInject.get(OrigemConfigEnum.NOVO_PEDIDO.toString()),
                    auxilicarInject);

            PecContexto<PecProduto> pecCtx = new PecContexto<>(pageRequest, codUsuario, codParceiro, codContato);
            PecNovoPedidoAction action = new PecNovoPedidoAction(moduloJava.getClassName(), moduloJava.getCodModulo(),
                    dwfFacade);

            PecPageResponse<PecProduto> resp = action.listarProdutos(pecCtx);
            // When the action keeps the default response, its page is dropped and null is
            // returned.
            this.defaultResponse = pecCtx.isDefaultResponse();

            if (this.defaultResponse) {
                return null;
            }

            // Unchecked cast to the caller's element type.
            return (PageResponse) resp.build();
        } catch (Exception e) {
            e.printStackTrace();
            this.defaultResponse = false;
            throw new MGEModelException(e.getMessage());
        }
    }

    /**
     * Returns the payment forms (negotiation types) offered by the customization as key/value
     * objects, or an empty list otherwise. Exceptions are printed and swallowed, so an error also
     * yields an empty list.
     */
    public ArrayList<KeyValueObject> formasPagamento() {

        this.defaultResponse = true;

        try {
            if (this.existePersonalizacao()) {

                LOGGER.info("Personalização - Formas de Pagamento - Parceiro: " + codParceiro);

                PecRequest request = new PecRequest(false);
                PecContexto<PecTipoNegociacao> pecCtx = new PecContexto<>(request, codUsuario, codParceiro, codContato);
                PecNovoPedidoAction action = new PecNovoPedidoAction(moduloJava.getClassName(),
                        moduloJava.getCodModulo(), dwfFacade);

                PecListResponse<PecTipoNegociacao> resp = action.listarTiposNegociacao(pecCtx);
                this.defaultResponse = pecCtx.isDefaultResponse();

                if (!this.defaultResponse) {
                    ArrayList<KeyValueObject> values = new ArrayList<>();
                    ArrayList<KeyValueObject> formasPagamento = resp.buildAsKeyValueObject();

                    // Copia cada forma de pagamento com a chave convertida para texto
                    for (KeyValueObject value : formasPagamento) {
                        // String.valueOf turns a numeric key 12 into the text "12". The minimum
                        // order value and the default flag are copied across explicitly.
                        KeyValueObject keyValue = new KeyValueObject(String.valueOf(value.getKey()), value.getValue());
                        keyValue.setMinOrderValue(value.getMinOrderValue());
                        keyValue.setDefaultValue(value.getDefaultValue());
                        values.add(keyValue);
                    }

                    return values;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Tells whether the order form is shown: true when there is no customization or the default
     * response is kept, the customization's exibir() answer otherwise, and false if anything
     * throws.
     */
    public Boolean exibirFormulario() {

        this.defaultResponse = true;

        try {
            if (this.existePersonalizacao()) {

                PecRequest request = new PecRequest(false);
                PecContexto<PecExibeFormulario> ctx = new PecContexto<>(request, codUsuario, codParceiro, codContato);
                PecNovoPedidoAction action = new PecNovoPedidoAction(moduloJava.getClassName(),
                        moduloJava.getCodModulo(), dwfFacade);

                PecResponse<PecExibeFormulario> pecResponse = action.exibeFormulario(ctx);

                this.defaultResponse = ctx.isDefaultResponse();

                if (!this.defaultResponse) {
                    // If the response holds no value, the resulting NullPointerException is caught
                    // below and the method returns false.
                    return pecResponse.getValue().exibir();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Asks the customization for a delivery forecast for the given order, passed under the key
     * PEDIDO with the DETALHE_PEDIDO origin and its injected fields. Returns null on a default
     * response or on any exception, which is printed and swallowed.
     */
    public Timestamp previsaoEntrega(LancarPedido pedido) {

        this.defaultResponse = true;

        try {

            Map<String, Object> parametros = new HashMap<String, Object>();
            parametros.put("PEDIDO", pedido);
            PecRequest request = new PecRequest(OrigemConfigEnum.DETALHE_PEDIDO, false, CamposInjectsHelper.mapCamposDinamicosInject.get(OrigemConfigEnum.DETALHE_PEDIDO.toString()), parametros);
            PecContexto<PecPrevisaoEntrega> pecCtx = new PecContexto<>(request, codUsuario, codParceiro,
                    codContato);
            PecNovoPedidoAction action = new PecNovoPedidoAction(moduloJava.getClassName(), moduloJava.getCodModulo(),
                    dwfFacade);

            PecResponse<PecPrevisaoEntrega> resp = action.previsaoEntrega(pecCtx);

            this.defaultResponse = pecCtx.isDefaultResponse();

            if (this.defaultResponse) {
                return null;
            }

            // If the response holds no value, the NullPointerException is swallowed below and null
            // is returned.
            return resp.getValue().getDtPrevisao();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public ArrayList<EnderecoEntregaDTO> enderecos() {
        this.defaultResponse = true;

        return null;
    }

    /**
     * Checks valor against the customization's order limit for the operation type, which is sent
     * as CODTIPVENDA. Returns true when no customization applies and the customization's
     * getValorValido otherwise; failures are rethrown as MGEModelException.
     */
    public Boolean validaLimitePedido(BigDecimal valor, BigDecimal codTipOper) throws MGEModelException {
        this.defaultResponse = true;
        try {
            if (this.existePersonalizacao()) {

                Map<String, Object> parametros = new HashMap<String, Object>();
                parametros.put("CODTIPVENDA", codTipOper);

                PecRequest request = new PecRequest(parametros, false);
                PecContexto<PecLimite> ctx = new PecContexto<>(request, codUsuario, codParceiro, codContato);
                PecNovoPedidoAction action = new PecNovoPedidoAction(moduloJava.getClassName(),
                        moduloJava.getCodModulo(), dwfFacade);

                PecResponse<PecLimite> pecResponse = action.validaLimitePedido(ctx, valor);

                this.defaultResponse = ctx.isDefaultResponse();

                if (!this.defaultResponse) {
                    return pecResponse.getValue().getValorValido();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new MGEModelException(e.getMessage());
        }

        // Reached when there is no customization or the default response is kept, so the value
        // counts as valid.
        return true;
    }

    /**
     * Returns the customization's overdue-title result for the partner context, sent with an empty
     * parameter map. Returns null when there is no customization or the default response is kept;
     * failures are rethrown as MGEModelException.
     */
    public PecTituloAtraso validaTitulosAtraso() throws MGEModelException {
        this.defaultResponse = true;
        try {
            if (!this.existePersonalizacao()) {
                return null;
            }

            Map<String, Object> parametros = new HashMap<String, Object>();
            PecRequest request = new PecRequest(parametros, false);
            PecContexto<PecTituloAtraso> ctx = new PecContexto<>(request, codUsuario, codParceiro, codContato);
            PecNovoPedidoAction action = new PecNovoPedidoAction(moduloJava.getClassName(), moduloJava.getCodModulo(),
                    dwfFacade);

            PecResponse<PecTituloAtraso> pecResponse = action.validaTitulosAtraso(ctx);
            this.defaultResponse = ctx.isDefaultResponse();

            if (this.defaultResponse) {
                return null;
            }

            return pecResponse.getValue();
        } catch (Exception e) {
            e.printStackTrace();
            throw new MGEModelException(e.getMessage());
        }
    }
}
