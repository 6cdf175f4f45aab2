/*
 * Checks a sales order's total value against configured limits before the order is accepted. The
 * constructor reads whether total validation is switched on in the latest new-order configuration
 * record, and the minimum and maximum sale values of the given negotiation type. validar loads the
 * order header by its number and checks VLRNOTA against the customization hook. When the hook
 * gives its default response, validar checks the value against the stored limits. valorValido
 * wraps validar so callers get a result object with the failure message instead of an exception.
 */
package br.com.meldaria.code.pec.helper.novopedido;

import br.com.meldaria.code.pec.personalizacao.NovoPedidoPersonalizacao;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.comercial.ComercialUtils;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import java.math.BigDecimal;

public class ValidaLimiteVendaHelper {

    private BigDecimal valorMinimo;
    private BigDecimal valorMaximo;
    /**
     * Set once in the constructor; when false, validar does nothing and every order passes.
     */
    private Boolean valida;
    private BigDecimal codUsuario;
    private BigDecimal codParceiro;
    private BigDecimal codContato;
    private BigDecimal codTipVenda;
    /**
     * False unless a caller sets it; when true, validar skips the hook's own limit check but still
     * consults its default response.
     */
    private Boolean semPersonalizacao;

    public ValidaLimiteVendaHelper(BigDecimal codTipVenda, BigDecimal codUsuario, BigDecimal codParceiro, BigDecimal codContato) {
        this.codTipVenda = codTipVenda;
        // valida() reads only configuration, so it can run before the partner and contact fields
        // are assigned.
        valida = this.valida();
        valoresValidacao(codTipVenda);
        this.codUsuario = codUsuario;
        this.codParceiro = codParceiro;
        this.codContato = codContato;
        this.semPersonalizacao = false;
    }

    /**
     * Throws MGEModelException with a user-facing message on the first broken rule, and returns
     * normally when validation is off or every check passes.
     */
    public void validar(BigDecimal nuNota) throws Exception {
        if (valida) {
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            DynamicVO notaVO = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", nuNota);
            BigDecimal valor = notaVO.asBigDecimal("VLRNOTA");
            // The hook is built even when semPersonalizacao is true, because its defaultResponse()
            // still decides below whether the configured limits apply.
            NovoPedidoPersonalizacao personalizacao = new NovoPedidoPersonalizacao(codUsuario, codParceiro, codContato, dwfFacade);
            if (!semPersonalizacao) {
                Boolean valorValido = personalizacao.validaLimitePedido(valor, codTipVenda);
                // Only a non-default hook response with a false result rejects here; a default
                // response falls through to the negotiation-type limits.
                if (!personalizacao.defaultResponse() && !valorValido) {
                    throw new MGEModelException("Valor do pedido não permitido.");
                }
            }
            // The limits apply only when a maximum above zero is configured, so a VENDAMAX of 0 or
            // null disables both bounds, including any minimum.
            if (personalizacao.defaultResponse() && valorMaximo != null && valorMaximo.compareTo(BigDecimal.ZERO) == 1
                    && valorMaximo.compareTo(BigDecimal.ZERO) == 1) {
                // A configured maximum with no minimum skips only the lower bound check.
                if(valorMinimo != null && valor.compareTo(valorMinimo) == -1) {
                    throw new MGEModelException("Valor do pedido abaixo do mínimo permitido.");
                }

                // Equality passes: with a maximum of 1000, an order of 1000.00 is accepted and
                // 1000.01 is rejected.
                if(valor.compareTo(valorMaximo) == 1) {
                    throw new MGEModelException("Valor do pedido acima do máximo permitido.");
                }
            }
        }
    }

    /**
     * Any exception thrown by validar, not only limit rejections, becomes an invalid result
     * carrying that exception's message.
     */
    public LimitePedido valorValido(BigDecimal nuNota) {
        try {
            validar(nuNota);
            return new LimitePedido(true, null);
        } catch (Exception e) {
            return new LimitePedido(false, e.getMessage());
        }
    }

    /**
     * Reads VALIDATOTALPED from the PECNPD row with the highest CODNPD. Any failure while opening
     * the session or reading the row returns false, which turns validation off.
     */
    private boolean valida() {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            JapeWrapper configNovoPedidoDAO = JapeFactory.dao("PecConfiguracaoNovoPedido");
            DynamicVO configNovoPedidoVO = configNovoPedidoDAO.findOne("CODNPD = (SELECT MAX(CODNPD) FROM PECNPD )");
            return configNovoPedidoVO.asBoolean("VALIDATOTALPED");

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * On failure both limits are reset to null, which makes validar skip the limit checks.
     */
    private void valoresValidacao(BigDecimal codTipVenda) {
        JapeSession.SessionHandle hnd = null;

        try {
            hnd = JapeSession.open();
            DynamicVO configVO = ComercialUtils.getTipoNegociacao(codTipVenda);
            this.valorMaximo = configVO.asBigDecimal("VENDAMAX");
            this.valorMinimo = configVO.asBigDecimal("VENDAMIN");

        } catch (Exception e) {
            this.valorMaximo = null;
            this.valorMinimo = null;
            e.printStackTrace();
        } finally {
            JapeSession.close(hnd);
        }
    }

    private BigDecimal valorMinimoVenda(BigDecimal codTipVenda) {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            DynamicVO configVO = ComercialUtils.getTipoNegociacao(codTipVenda);
            return configVO.asBigDecimal("VENDAMIN");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JapeSession.close(hnd);
        }
        return BigDecimal.ZERO;
    }

    private BigDecimal valorMaximoVenda(BigDecimal codTipVenda) {
        JapeSession.SessionHandle hnd = null;

        try {
            hnd = JapeSession.open();
            DynamicVO configVO = ComercialUtils.getTipoNegociacao(codTipVenda);
            return configVO.asBigDecimal("VENDAMAX");

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JapeSession.close(hnd);
        }
        return BigDecimal.ZERO;
    }

    public Boolean getSemPersonalizacao() {
        return semPersonalizacao;
    }

    public void setSemPersonalizacao(Boolean semPersonalizacao) {
        this.semPersonalizacao = semPersonalizacao;
    }

    /**
     * Result of valorValido: true with a null message on success, or false with the rejection
     * message.
     */
    public static class LimitePedido {
        private Boolean valorValido;
        private String mensagem;

        public LimitePedido(Boolean valorValido, String mensagem) {
            this.valorValido = valorValido;
            this.mensagem = mensagem;
        }

        public String getMensagem() {
            return mensagem;
        }

        public void setMensagem(String mensagem) {
            this.mensagem = mensagem;
        }

        public Boolean getValorValido() {
            return valorValido;
        }

        public void setValorValido(Boolean valorValido) {
            this.valorValido = valorValido;
        }
    }

}
