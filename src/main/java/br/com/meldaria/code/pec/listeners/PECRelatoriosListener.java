/*
 * Validates report records and keeps the visibility of report fields in the financial and order
 * lists in step with them. Before insert CODCFG is forced to 1, and on insert and update the
 * REGRAVIS rule is checked against the record's ORIGEM. After insert, after delete, or after an
 * update that changes ATIVO, exibeRelatorios is recomputed for the origin. The result is set on
 * element 0 of the financial injected list or on element 1 of the order list, both reached as
 * class-level fields.
 */
package br.com.meldaria.code.pec.listeners;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.helper.FinanceiroHelper;
import br.com.meldaria.code.pec.helper.PedidoHelper;
import br.com.meldaria.code.pec.injects.CamposFinanceirosInjector;
import br.com.meldaria.code.pec.injects.CamposPedidosInjector;
import br.com.meldaria.jape.event.ModifingFields;
import br.com.meldaria.jape.event.PersistenceEvent;
import br.com.meldaria.jape.event.PersistenceEventAdapter;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;

import com.meldaria.util.StringUtils;

import java.math.BigDecimal;

public class PECRelatoriosListener extends PersistenceEventAdapter{
	
	private static final long serialVersionUID = 1L;

	@Override
	public void beforeInsert(PersistenceEvent event) throws Exception {
		DynamicVO statusVo = (DynamicVO) event.getVo();
		// Each new report is tied to configuration 1, whatever value was sent; updates keep their
		// CODCFG.
		statusVo.setProperty("CODCFG", BigDecimal.ONE);
		verificaRegra(statusVo.asClob("REGRAVIS"), statusVo.asString("ORIGEM"));
	}
	
	@Override
	public void afterInsert(PersistenceEvent event) throws Exception {
		DynamicVO relatorioVO = (DynamicVO) event.getVo();
		if (OrigemConfigEnum.LISTA_FINANCEIRO.getChave().equalsIgnoreCase(relatorioVO.asString("ORIGEM"))) {
			CamposFinanceirosInjector.LISTA_CAMPOS_FINANCEIRO.get(0).getCampoDinamico().setExibir(FinanceiroHelper.exibeRelatorios());
		} 
		if (OrigemConfigEnum.LISTA_PEDIDO.getChave().equalsIgnoreCase(relatorioVO.asString("ORIGEM"))) {
			CamposPedidosInjector.LISTA_CAMPOS_PEDIDOS.get(1).getCampoDinamico().setExibir(PedidoHelper.exibeRelatorios());
		}
	}
	
	@Override
	public void beforeUpdate(PersistenceEvent event) throws Exception {
		DynamicVO relatorioVO = (DynamicVO) event.getVo(); 
		@SuppressWarnings("unused")
		ModifingFields modifingFields = event.getModifingFields();
		verificaRegra(relatorioVO.asClob("REGRAVIS"), relatorioVO.asString("ORIGEM"));
	}
	
	@Override
	public void afterUpdate(PersistenceEvent event) throws Exception {
		DynamicVO relatorioVO = (DynamicVO) event.getVo();
		ModifingFields modifingFields = event.getModifingFields();
		// The display flag is refreshed only when ATIVO changes; other edits leave it as it is.
		if (modifingFields.isModifing("ATIVO")) {
			if (OrigemConfigEnum.LISTA_FINANCEIRO.getChave().equalsIgnoreCase(relatorioVO.asString("ORIGEM"))) {
				CamposFinanceirosInjector.LISTA_CAMPOS_FINANCEIRO.get(0).getCampoDinamico().setExibir(FinanceiroHelper.exibeRelatorios());
			}
			if (OrigemConfigEnum.LISTA_PEDIDO.getChave().equalsIgnoreCase(relatorioVO.asString("ORIGEM"))) {
				CamposPedidosInjector.LISTA_CAMPOS_PEDIDOS.get(1).getCampoDinamico().setExibir(PedidoHelper.exibeRelatorios());
			}			
		}
	}
	
	@Override
	public void afterDelete(PersistenceEvent event) throws Exception {
		DynamicVO relatorioVO = (DynamicVO) event.getVo();
		if (OrigemConfigEnum.LISTA_FINANCEIRO.getChave().equalsIgnoreCase(relatorioVO.asString("ORIGEM"))) {
			CamposFinanceirosInjector.LISTA_CAMPOS_FINANCEIRO.get(0).getCampoDinamico().setExibir(FinanceiroHelper.exibeRelatorios());
		}
		if (OrigemConfigEnum.LISTA_PEDIDO.getChave().equalsIgnoreCase(relatorioVO.asString("ORIGEM"))) {
			CamposPedidosInjector.LISTA_CAMPOS_PEDIDOS.get(1).getCampoDinamico().setExibir(PedidoHelper.exibeRelatorios());
		}
	}
	
	/**
	 * A null rule is accepted without checks, while an empty one is rejected. The origin test is
	 * case-sensitive against "LISTAPEDIDO", unlike the case-insensitive key comparisons above.
	 * Example: "select 1\nwhere nufin = ${nufin}" passes for a financial origin but fails for
	 * LISTAPEDIDO.
	 */
	private void verificaRegra(char[] regraClob, String origem) throws MGEModelException {
		if (regraClob == null) {
			return;
		}
		String regra = new String(regraClob);
		
		if (StringUtils.isEmpty(regra)) {
			throw new MGEModelException("Por favor defina a regra do status!");
		}
		
		// Order-list rules must use ${NUNOTA}; every other origin must use ${NUFIN}. The check is
		// on the upper-cased text, so "where" passes, and a rule may be split over several
		// lines.
		if ("LISTAPEDIDO".equals(origem)) {
			if (!regra.toUpperCase().matches("(?s).*WHERE.*\\$\\{NUNOTA\\}.*")) {
				throw new MGEModelException("Por favor defina na sua regra a váriável ${NUNOTA}");
			}
		} else {
			if (!regra.toUpperCase().matches("(?s).*WHERE.*\\$\\{NUFIN\\}.*")) {
				throw new MGEModelException("Por favor defina na sua regra a váriável ${NUFIN}");
			}
		}
		
	}

}
