/*
 * Reads the new-order screen settings from the newest PECNPD configuration row and answers what
 * the order screen needs: whether to validate and show stock, whether to show prices, whether the
 * current hour is inside the sending window, and whether an observation is required.
 * getConfigEstoque, exibePreco, exibeEstoque and validaObrigatoriedadeObservacao open their own
 * JapeSession and close it in finally; the other two open none. The display methods swallow
 * failures and fall back to a fixed answer, while the hour check and the observation check pass
 * their exceptions to the caller.
 */
package br.com.meldaria.code.pec.helper.telas;

import br.com.meldaria.code.pec.helper.NotaHelper;
import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;
import br.com.meldaria.code.pec.model.EstoqueConfig;
import br.com.meldaria.code.pec.model.LancarPedido;
import br.com.meldaria.code.pec.personalizacao.NovoPedidoPersonalizacao;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.comercial.ComercialUtils;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.TimeUtils;

import java.math.BigDecimal;
import java.sql.Timestamp;

public class NovoPedidoHelper {

    public static EstoqueConfig getConfigEstoque(){
        EstoqueConfig config = new EstoqueConfig();
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            // Stock validation follows the operation type of the order model note named in the
            // system preferences; the check below is a substring test on "B-R", so ATUALEST "B" or
            // "R" turns validation on and "N" leaves it off.
            DynamicVO modeloNotaVO = (DynamicVO) NotaHelper.findNotaModelo(PreferenciasSistemaHelper.getModeloNotaPedido()).getValueObject();
            //obtem o top da nota
            DynamicVO topVO = ComercialUtils.getTipoOperacao(modeloNotaVO.asBigDecimalOrZero("CODTIPOPER"));
            //se o top movimentar estoque, valida o estoque
            if ("B-R".contains(topVO.asString("ATUALEST")))
                config.setValidaEstoque(true);

            // With no configuration row the two visibility flags keep the EstoqueConfig defaults;
            // an exception part way leaves the config only partly filled.
            JapeWrapper configEstoqueDAO = JapeFactory.dao("PecConfiguracaoNovoPedido");
            // MAX(CODNPD) selects the newest configuration row; the four other configuration reads
            // below use the same filter.
            DynamicVO configEstoqueVO = configEstoqueDAO.findOne("CODNPD = (SELECT MAX(CODNPD) FROM PECNPD )");

            if (configEstoqueVO != null) {
                config.setVisualizarEstoque(configEstoqueVO.asBoolean("VSSALDO"));
                config.setVisualizarProdutoSemSaldo(configEstoqueVO.asBoolean("VSPRODSALDOVAZIO"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            JapeSession.close(hnd);
        }

        return config;
    }

    public static Boolean exibePreco(){
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            JapeWrapper configNovoPedidoDAO = JapeFactory.dao("PecConfiguracaoNovoPedido");
            DynamicVO configNovoPedidoVO = configNovoPedidoDAO.findOne("CODNPD = (SELECT MAX(CODNPD) FROM PECNPD )");

            if(configNovoPedidoVO != null){
                // Prices are hidden only when OCULTAPREC is exactly "S"; a missing row, a null
                // value or an exception shows them.
                return !"S".equals(configNovoPedidoVO.asString("OCULTAPREC"));
            }

            return true;
        } catch (Exception ex) {
        } finally {
            JapeSession.close(hnd);
        }

        return true;
    }

    public static Boolean exibeEstoque(){
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            JapeWrapper configNovoPedidoDAO = JapeFactory.dao("PecConfiguracaoNovoPedido");
            DynamicVO configNovoPedidoVO = configNovoPedidoDAO.findOne("CODNPD = (SELECT MAX(CODNPD) FROM PECNPD )");

            if(configNovoPedidoVO != null){
                // Stock is shown only when VSSALDO is exactly "S"; a missing row or an exception
                // hides it.
                return "S".equals(configNovoPedidoVO.asString("VSSALDO"));
            }

            return false;
        } catch (Exception ex) {
        } finally {
            JapeSession.close(hnd);
        }

        return false;
    }

    public static Boolean horarioPedidoValido() throws Exception {
        Boolean horarioValido = true;
        Timestamp now = TimeUtils.getNow();
        // hrNow is compared directly with HRENVINI and HRENVFIM, so those bounds must be stored in
        // the same numeric form formatDateToHour returns.
        BigDecimal hrNow = br.com.meldaria.code.pec.utils.TimeUtils.formatDateToHour(now);

        JapeWrapper configPedidosDAO = JapeFactory.dao("PecConfiguracaoNovoPedido");
        DynamicVO configPedidosVO = configPedidosDAO.findOne("CODNPD = (SELECT MAX(CODNPD) FROM PECNPD )");

        if (configPedidosVO != null){
            BigDecimal hrEnvIni = configPedidosVO.asBigDecimal("HRENVINI");
            BigDecimal hrEnvFim = configPedidosVO.asBigDecimal("HRENVFIM");

            // Each bound is optional and inclusive: a null start or end lifts that side, and with
            // no configuration row any hour passes; with only HRENVFIM set, every hour up to and
            // including it is valid.
            if(hrEnvIni != null && hrNow.compareTo(hrEnvIni) < 0) {
                horarioValido = false;
             }

            if(hrEnvFim != null && hrNow.compareTo(hrEnvFim) > 0) {
                horarioValido = false;
            }
        }

        return horarioValido;
    }

    public static void validaObrigatoriedadeObservacao(LancarPedido pedido) throws Exception {
        JapeSession.SessionHandle hnd = null;

        try {
            hnd = JapeSession.open();

            JapeWrapper configNovoPedidoDAO = JapeFactory.dao("PecConfiguracaoNovoPedido");
            DynamicVO configNovoPedidoVO = configNovoPedidoDAO.findOne("CODNPD = (SELECT MAX(CODNPD) FROM PECNPD )");

            // Only null counts as missing, so an empty observation passes this check.
            if(configNovoPedidoVO.asBoolean("USAOBS") && pedido.getObservacao() == null){
                throw new MGEModelException("O campo Observação deve ser preeenchido!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown after printing, so the caller receives the validation message.
            throw e;
        } finally {
            JapeSession.close(hnd);
        }
    }

    public static Boolean personalizacaoExibeFormulario(BigDecimal codParc, BigDecimal codCtt, BigDecimal codUsu){
        Boolean exibeFormulario = false;

        try {
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            // The decision is delegated to NovoPedidoPersonalizacao; any failure leaves the result
            // false, so the form stays hidden.
            NovoPedidoPersonalizacao novoPedidoPersonalizacao = new NovoPedidoPersonalizacao(codUsu, codParc, codCtt, dwfFacade);
            exibeFormulario = novoPedidoPersonalizacao.exibirFormulario();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return exibeFormulario;
    }
}
