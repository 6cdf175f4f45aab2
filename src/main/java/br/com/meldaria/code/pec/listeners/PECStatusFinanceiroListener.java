/*
 * Validates financial status records and keeps the status field of the financial list in step with
 * them. Before insert and update, the REGRA rule must exist and contain WHERE followed by
 * ${NUFIN}. After insert, update or delete, the status list is reloaded with
 * listStatusKeyValue(true) and set as the options of element 4 of the LISTA_FINANCEIRO entry in
 * the shared injects map. After insert that field is shown, after delete it is shown according to
 * StatusFinanceiroHelper.exibir(), and an update leaves its visibility unchanged.
 */
package br.com.meldaria.code.pec.listeners;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.helper.StatusFinanceiroHelper;
import br.com.meldaria.code.pec.helper.injects.CamposInjectsHelper;
import br.com.meldaria.jape.event.PersistenceEvent;
import br.com.meldaria.jape.event.PersistenceEventAdapter;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;

import com.meldaria.util.StringUtils;

public class PECStatusFinanceiroListener extends PersistenceEventAdapter{
	
	private static final long serialVersionUID = 1L;

	@Override
	public void beforeInsert(PersistenceEvent event) throws Exception {
		DynamicVO statusVo = (DynamicVO) event.getVo(); 
		verificaRegra(statusVo.asClob("REGRA"));
	}
	
	@Override
	public void afterInsert(PersistenceEvent event) throws Exception {
		// The reload runs before LISTA_STATUS is read below, so the options are set after it.
		StatusFinanceiroHelper.listStatusKeyValue(true);
		CamposInjectsHelper.mapCamposDinamicosInject.get(OrigemConfigEnum.LISTA_FINANCEIRO.toString()).get(4).getCampoDinamico().setExibir(true);
		CamposInjectsHelper.mapCamposDinamicosInject.get(OrigemConfigEnum.LISTA_FINANCEIRO.toString()).get(4).getCampoDinamico().setOpcoes(StatusFinanceiroHelper.LISTA_STATUS);
	}
	
	@Override
	public void beforeUpdate(PersistenceEvent event) throws Exception {
		DynamicVO statusVo = (DynamicVO) event.getVo(); 
		verificaRegra(statusVo.asClob("REGRA"));
	}
	
	@Override
	public void afterUpdate(PersistenceEvent event) throws Exception {
		StatusFinanceiroHelper.listStatusKeyValue(true);
		CamposInjectsHelper.mapCamposDinamicosInject.get(OrigemConfigEnum.LISTA_FINANCEIRO.toString()).get(4).getCampoDinamico().setOpcoes(StatusFinanceiroHelper.LISTA_STATUS);
	}
	
	@Override
	public void afterDelete(PersistenceEvent event) throws Exception {
		StatusFinanceiroHelper.listStatusKeyValue(true);
		CamposInjectsHelper.mapCamposDinamicosInject.get(OrigemConfigEnum.LISTA_FINANCEIRO.toString()).get(4).getCampoDinamico().setExibir(StatusFinanceiroHelper.exibir());
		CamposInjectsHelper.mapCamposDinamicosInject.get(OrigemConfigEnum.LISTA_FINANCEIRO.toString()).get(4).getCampoDinamico().setOpcoes(StatusFinanceiroHelper.LISTA_STATUS);
	}
	
	private void verificaRegra(char[] regraClob) throws MGEModelException {
		// Unlike the report listener, a missing rule is an error here rather than being skipped.
		if (regraClob == null) {
			throw new MGEModelException("Por favor defina a regra do status!");
		}
		String regra = new String(regraClob);
		
		// Line breaks become spaces because the pattern below has no DOTALL flag, so . would not
		// cross them. For example, "select 1\r\nwhere nufin = ${nufin}" becomes a single line and
		// then passes.
		regra = regra.replaceAll("\r", " ");
		regra = regra.replaceAll("\n", " ");
		
		if (StringUtils.isEmpty(regra)) {
			throw new MGEModelException("Por favor defina a regra do status!");
		}
		if (!regra.toUpperCase().matches(".*WHERE.*\\$\\{NUFIN\\}.*")) {
			throw new MGEModelException("Por favor defina na sua regra a váriável ${NUFIN}");
		}
	}

}
