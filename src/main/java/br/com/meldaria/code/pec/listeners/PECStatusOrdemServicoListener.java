/*
 * Fills in and validates status rules for service orders, then keeps a shared dynamic field's
 * options in step with the saved statuses. Before an insert or update, the REGRA text must be
 * present and must contain WHERE followed later by ${NUMOS}. After an insert, update or delete,
 * StatusOrdemServicoHelper.listStatusKeyValue(true) runs. Its LISTA_STATUS list is then copied
 * into the first dynamic field registered under OrigemConfigEnum.LISTA_OS.
 */
package br.com.meldaria.code.pec.listeners;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.helper.StatusOrdemServicoHelper;
import br.com.meldaria.code.pec.helper.injects.CamposInjectsHelper;
import br.com.meldaria.jape.event.PersistenceEvent;
import br.com.meldaria.jape.event.PersistenceEventAdapter;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;

import com.meldaria.util.StringUtils;

import java.math.BigDecimal;

public class PECStatusOrdemServicoListener extends PersistenceEventAdapter {

	private static final long serialVersionUID = 1L;

	@Override
	public void beforeInsert(PersistenceEvent event) throws Exception {
		DynamicVO statusVo = (DynamicVO) event.getVo();
		// CODCFG is forced to 1 on every insert, replacing any value the caller supplied; updates
		// never touch it.
		statusVo.setProperty("CODCFG", BigDecimal.ONE);// Default
		this.verificaRegra(statusVo.asClob("REGRA"));
	}

	@Override
	public void afterInsert(PersistenceEvent event) throws Exception {
		// This call comes before LISTA_STATUS is read below, so the options assigned are whatever
		// this call leaves in that list.
		StatusOrdemServicoHelper.listStatusKeyValue(true);
		// Only the first entry of the list mapped to the LISTA_OS key is changed, so that list
		// must hold at least one entry or get(0) throws.
		CamposInjectsHelper.mapCamposDinamicosInject
			.get(OrigemConfigEnum.LISTA_OS.toString()).get(0).getCampoDinamico().setExibir(true);
		CamposInjectsHelper.mapCamposDinamicosInject
			.get(OrigemConfigEnum.LISTA_OS.toString()).get(0).getCampoDinamico().setOpcoes(StatusOrdemServicoHelper.LISTA_STATUS);
	}

	@Override
	public void beforeUpdate(PersistenceEvent event) throws Exception {
		DynamicVO statusVo = (DynamicVO) event.getVo();
		this.verificaRegra(statusVo.asClob("REGRA"));
	}

	@Override
	public void afterUpdate(PersistenceEvent event) throws Exception {
		StatusOrdemServicoHelper.listStatusKeyValue(true);
		CamposInjectsHelper.mapCamposDinamicosInject
			.get(OrigemConfigEnum.LISTA_OS.toString()).get(0).getCampoDinamico().setOpcoes(StatusOrdemServicoHelper.LISTA_STATUS);
	}

	@Override
	public void afterDelete(PersistenceEvent event) throws Exception {
		StatusOrdemServicoHelper.listStatusKeyValue(true);
		// After a delete, visibility comes from StatusOrdemServicoHelper.exibir() instead of being
		// forced to true as after an insert.
		CamposInjectsHelper.mapCamposDinamicosInject
			.get(OrigemConfigEnum.LISTA_OS.toString()).get(0).getCampoDinamico().setExibir(StatusOrdemServicoHelper.exibir());
		CamposInjectsHelper.mapCamposDinamicosInject
			.get(OrigemConfigEnum.LISTA_OS.toString()).get(0).getCampoDinamico().setOpcoes(StatusOrdemServicoHelper.LISTA_STATUS);
	}
	
	/**
	 * Rejects a missing or empty rule, or one without ${NUMOS} after a WHERE, by throwing
	 * MGEModelException, which aborts the insert or update.
	 */
	private void verificaRegra(char[] regraClob) throws MGEModelException {
		if(regraClob == null)
			throw new MGEModelException("Por favor defina a regra do status!");
		
		String regra = new String(regraClob);
		
		if(StringUtils.isEmpty(regra))
			throw new MGEModelException("Por favor defina a regra do status!");
		
		// Line breaks become spaces because "." in matches does not match line terminators, so a
		// rule with WHERE and ${NUMOS} on different lines would otherwise fail the check.
		regra = regra.replaceAll("\r", " ");
		regra = regra.replaceAll("\n", " ");
		
		// Only the check is case-insensitive; the stored REGRA keeps its case. Example: "select 1
		// from tab\nwhere numos = ${numos}" becomes "SELECT 1 FROM TAB WHERE NUMOS = ${NUMOS}",
		// which matches, while a rule with ${NUMOS} only before WHERE does not.
		if(!regra.toUpperCase().matches(".*WHERE.*\\$\\{NUMOS\\}.*"))
			throw new MGEModelException("Por favor defina na sua regra a váriável ${NUMOS}");
		
	}
}
