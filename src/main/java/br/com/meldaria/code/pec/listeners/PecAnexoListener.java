package br.com.meldaria.code.pec.listeners;

import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.event.PersistenceEvent;
import br.com.meldaria.jape.event.PersistenceEventAdapter;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;

/**
 * Blocks attachment inserts and updates unless the session flag allows uploads.
 */
public class PecAnexoListener  extends PersistenceEventAdapter {

	private static final long serialVersionUID = 1L;

	@Override
	public void beforeInsert(PersistenceEvent event) throws Exception {
		DynamicVO vo = (DynamicVO) event.getVo();
		/**
		 * Criando uma flag para determinar se é para permitir ou não o upload do arquivo
		 * Caso não obrigaremos a configurar ao setar a flag
		 */
		if(!((Boolean) JapeSession.getProperty("br.com.meldaria.code.pec.financeiro.uploadanexopermitido", false))){
			throw new MGEModelException("Não é permitido anexar arquivos nesse registro.");
		}
	}
	
	@Override
	public void beforeUpdate(PersistenceEvent event) throws Exception {
		DynamicVO vo = (DynamicVO) event.getVo();

		/**
		 * Criando uma flag para determinar se é para permitir ou não o upload do arquivo
		 * Caso não obrigaremos a configurar ao setar a flag
		 */
		if(!((Boolean) JapeSession.getProperty("br.com.meldaria.code.pec.financeiro.uploadanexopermitido", false))){
			throw new MGEModelException("Não é permitido anexar arquivos nesse registro.");
		}
	
	}
}
