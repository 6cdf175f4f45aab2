/*
 * Runs the orcamento launch through a configured extension class and returns the order number it
 * produces. lancar builds a PecContexto from the stored user, partner and contact codes. It hands
 * LancarPedido's header and items to a PecOrcamentoAction built from the class name and module
 * code. It then lets the context decide, through the inherited defaultResponse flag, whether the
 * caller falls back to its own processing.
 */
package br.com.meldaria.code.pec.personalizacao;

import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecRequest;
import br.com.meldaria.code.pec.extensions.PecResponse;
import br.com.meldaria.code.pec.extensions.orcamento.PecOrcamento;
import br.com.meldaria.code.pec.extensions.orcamento.PecOrcamentoAction;
import br.com.meldaria.code.pec.model.LancarPedido;
import br.com.meldaria.code.pec.telas.NovoPedidoConfiguracao;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.modelcore.MGEModelException;

import com.meldaria.util.StringUtils;

import java.math.BigDecimal;

import org.apache.log4j.Logger;

public class OrcamentoPersonalizacao extends PecPersonalizacao {

	private final static Logger LOGGER = new LogUtils(OrcamentoPersonalizacao.class).getLogger();
	/**
	 * lancar reads its class name and module code from here, not from the inherited moduloJava,
	 * which the constructor takes from a fresh NovoPedidoConfiguracao.
	 */
	private NovoPedidoConfiguracao.OrcamentoConfiguracao orcamentoConfiguracao;
	
	public OrcamentoPersonalizacao(NovoPedidoConfiguracao.OrcamentoConfiguracao orcamentoConfiguracao, BigDecimal codUsuario, BigDecimal codParceiro, BigDecimal codContato, EntityFacade dwfFacade) {
		super(new NovoPedidoConfiguracao(), codUsuario, codParceiro, codContato, dwfFacade);
		this.orcamentoConfiguracao = orcamentoConfiguracao;
	}
	
	
	/**
	 * Both null returns leave defaultResponse() true: one when nothing is configured, one when the
	 * extension declines.
	 */
	public BigDecimal lancar(LancarPedido lancarPedido) throws MGEModelException {
		// Reset on each call so a flag left by an earlier call on this object does not carry over.
		defaultResponse = true;
		try {
			if (orcamentoConfiguracao.getCodModulo() == null || StringUtils.isEmpty(orcamentoConfiguracao.getClassName())) { return null; }
		
			LOGGER.info("Personalização - Lançamento de Orçamento");
			
	        PecRequest request = new PecRequest(false);
			PecContexto<PecOrcamento> pecCtx = new PecContexto<PecOrcamento>(request, codUsuario, codParceiro, codContato);
	        PecOrcamentoAction action = new PecOrcamentoAction(orcamentoConfiguracao.getClassName(), orcamentoConfiguracao.getCodModulo(), dwfFacade);
	        PecResponse<PecOrcamento> respPedido = action.novoOrcamento(pecCtx, lancarPedido.toPecDadosPedidos(), lancarPedido.buildPecItensPedidos());
	        // When the context reports default mode, the response value is never read.
	        defaultResponse = pecCtx.isDefaultResponse();
	        if (defaultResponse) { return null; }
	           
	        LOGGER.info("Personalização - Lançamento de Orçamento - Nota gerada: "+respPedido.getValue().getNuPedido());
        
	        return respPedido.getValue().getNuPedido();
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure, the flag is set false so the caller does not fall back, and the
			// error is rethrown as MGEModelException carrying only the message.
			defaultResponse = false;
			if (!defaultResponse) {
				LOGGER.error("Personalização - Lançamento de Orçamento - " + e.getMessage());
				throw new MGEModelException(e.getMessage());
			} else {
				return null;
			}
		}
	}
}
