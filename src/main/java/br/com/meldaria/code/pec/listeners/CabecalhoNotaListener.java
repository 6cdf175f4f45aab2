/*
 * Checks note headers before they are saved. On insert, a header with PECORG gets PECLIBPEDIDO set
 * to S or N from SkwOrderReleaseHelper.userOrderRelease, called with BigDecimal.ONE and the
 * header's CODPARC. On update, the release status is checked only when DTFATUR is changing and
 * PedidoHelper.usaLiberacaoPedidos, called with the same two arguments, returns true. Throwing
 * MGEModelException is how the update is refused.
 */
package br.com.meldaria.code.pec.listeners;

import br.com.meldaria.code.pec.adapter.skw.orderrelease.helper.SkwOrderReleaseHelper;
import br.com.meldaria.code.pec.enums.StatusLiberacaoNotaEnum;
import br.com.meldaria.code.pec.helper.PedidoHelper;
import br.com.meldaria.jape.event.ModifingFields;
import br.com.meldaria.jape.event.PersistenceEvent;
import br.com.meldaria.jape.event.PersistenceEventAdapter;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;

import java.math.BigDecimal;

public class CabecalhoNotaListener extends PersistenceEventAdapter {

	private static final long serialVersionUID = 1L;

	@Override
	public void beforeUpdate(PersistenceEvent event) throws Exception {
		DynamicVO cabecalhoNotaVO = (DynamicVO) event.getVo();
		ModifingFields modifingFields = event.getModifingFields();
		
		// Only a change to DTFATUR starts the check, so updates to other columns pass without any
		// helper call.
		if(modifingFields.isModifing("DTFATUR")){
			boolean usaLibPedPec = PedidoHelper.usaLiberacaoPedidos(BigDecimal.ONE, cabecalhoNotaVO.asBigDecimal("CODPARC"));
			if(usaLibPedPec) {
				validarConfirmacaoPedido(cabecalhoNotaVO);
			}
		}	
	}
	
	@Override
	public void beforeInsert(PersistenceEvent event) throws Exception {
		DynamicVO cabecalhoNotaVO = (DynamicVO) event.getVo();
		
		// Headers without PECORG are left as they are, so PECLIBPEDIDO keeps whatever value the
		// insert supplied.
		if(cabecalhoNotaVO.asString("PECORG") != null) {
			
			boolean pedidoLiberado = SkwOrderReleaseHelper.userOrderRelease(BigDecimal.ONE, cabecalhoNotaVO.asBigDecimal("CODPARC"));
			if(pedidoLiberado){
				cabecalhoNotaVO.setProperty("PECLIBPEDIDO", "S");
			}else{
				cabecalhoNotaVO.setProperty("PECLIBPEDIDO", "N");
			}
		}
	}
	
	/**
	 * The update is refused by throwing and allowed by returning normally, and nothing is checked
	 * unless PECORG is set. A NEGADO status is refused whatever TIPMOV is. Otherwise a TIPMOV of
	 * P, in either case, needs APROVADO. For example, TIPMOV "p" with any other status throws,
	 * while a TIPMOV other than P passes.
	 */
	private void validarConfirmacaoPedido(DynamicVO cabecalhoNotaVO) throws MGEModelException {
		
		String tipoMovimento = cabecalhoNotaVO.asString("TIPMOV");
		Boolean notaPEC = cabecalhoNotaVO.asString("TIPMOV") != null;
		StatusLiberacaoNotaEnum statusLiberacaoPedido = StatusLiberacaoNotaEnum.getStatusBySigla(cabecalhoNotaVO.asString("PECSTATUSLIB"));
		
		if(cabecalhoNotaVO.asString("PECORG") != null) {
			if(StatusLiberacaoNotaEnum.NEGADO.equals(statusLiberacaoPedido)) {
				throw new MGEModelException("Pedidos negados não podem ser confirmados.");
			}
			if(notaPEC && "P".equalsIgnoreCase(tipoMovimento) && !StatusLiberacaoNotaEnum.APROVADO.equals(statusLiberacaoPedido)) {
				throw new MGEModelException("O PEDIDO NECESSITA DE LIBERAÇÃO PELO CLIENTE NO PEC.");
			}
			
		}
	}
	
}
