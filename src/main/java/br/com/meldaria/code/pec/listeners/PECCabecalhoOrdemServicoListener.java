/*
 * Handles dynamic-field rows for the LISTA_OS configuration origin. On insert, the table name is
 * forced to TCSOSE, and then CamposDinamicosLancamentoOSHelper.permiteCadastrarCampo and
 * verificarExistenciaCampoNaOrigem run with the row's NUCAMPO and CODCFG. On update, NUCAMPO may
 * not change. After a delete, atualizarOrdemCampos renumbers the fields of the same CODCFG.
 */
package br.com.meldaria.code.pec.listeners;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.helper.CamposDinamicosLancamentoOSHelper;
import br.com.meldaria.jape.event.ModifingFields;
import br.com.meldaria.jape.event.PersistenceEvent;
import br.com.meldaria.jape.event.PersistenceEventAdapter;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;

public class PECCabecalhoOrdemServicoListener extends PersistenceEventAdapter {

	private static final long serialVersionUID = 1L;

	public PECCabecalhoOrdemServicoListener() {}
	
	@Override
	 public void beforeInsert(PersistenceEvent event) throws Exception {
		DynamicVO campoDinamicoVO = (DynamicVO) event.getVo();
		// NOMETAB is overwritten before any check runs, so a value supplied by the caller is
		// always replaced with TCSOSE.
		campoDinamicoVO.setProperty("NOMETAB", "TCSOSE");
		// The return value is ignored, so these helpers can stop the insert only by throwing.
		CamposDinamicosLancamentoOSHelper.permiteCadastrarCampo(campoDinamicoVO
				.asBigDecimal("NUCAMPO")); 
		validarInclusao(campoDinamicoVO);
	}
	
	@Override
	public void beforeUpdate(PersistenceEvent event) throws Exception {
		DynamicVO campoDinamicoVO = (DynamicVO) event.getVo();
		ModifingFields modifingFields = event.getModifingFields();
		// Only NUCAMPO is frozen; other columns, CODCFG among them, can still be updated.
		if (modifingFields.isModifing("NUCAMPO"))
			throw new MGEModelException("Não é possível alterar o campo!");
	}

	@Override
	public void afterDelete(PersistenceEvent event) throws Exception {
		// The deleted row's VO is read only for its CODCFG, which selects the group to reorder.
		DynamicVO campoDinamicoVO = (DynamicVO) event.getVo();
		CamposDinamicosLancamentoOSHelper.atualizarOrdemCampos(
				OrigemConfigEnum.LISTA_OS,
				campoDinamicoVO.asBigDecimal("CODCFG"));
	}

	private void validarInclusao(DynamicVO campoDinamico) throws Exception {
		CamposDinamicosLancamentoOSHelper.verificarExistenciaCampoNaOrigem(
				OrigemConfigEnum.LISTA_OS, campoDinamico.asBigDecimal("NUCAMPO"),
				campoDinamico.asBigDecimal("CODCFG"));
	}
}
