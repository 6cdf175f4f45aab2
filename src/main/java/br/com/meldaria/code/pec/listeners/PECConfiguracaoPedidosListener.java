/*
 * Keeps the visibility of order-screen fields in step with the order configuration and normalizes
 * the list of allowed file types. EXBANEXO sets the visibility of the first detail field on
 * insert, and again whenever it changes on update. A change to EXBRELATORIO sets the second order
 * field's visibility after the update, through PedidoHelper. TIPOARQUIVO is normalized and
 * validated on insert and whenever it changes.
 */
package br.com.meldaria.code.pec.listeners;

import br.com.meldaria.code.pec.helper.PedidoHelper;
import br.com.meldaria.code.pec.injects.CamposPedidosInjector;
import br.com.meldaria.jape.event.ModifingFields;
import br.com.meldaria.jape.event.PersistenceEvent;
import br.com.meldaria.jape.event.PersistenceEventAdapter;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;

public class PECConfiguracaoPedidosListener extends PersistenceEventAdapter {

	private static final long serialVersionUID = 1L;

	@Override
	public void beforeInsert(PersistenceEvent event) throws Exception {
		DynamicVO configPedidosVO = (DynamicVO) event.getVo();

		CamposPedidosInjector.LISTA_CAMPOS_PEDIDOS_DETALHE.get(0).getCampoDinamico()
				.setExibir(configPedidosVO.asBoolean("EXBANEXO"));

		validarTipoArquivo(configPedidosVO);
	}

	@Override
	public void beforeUpdate(PersistenceEvent event) throws Exception {

		DynamicVO configPedidosVO = (DynamicVO) event.getVo();
		ModifingFields modifingFields = event.getModifingFields();

		if (modifingFields.isModifing("EXBANEXO"))
			CamposPedidosInjector.LISTA_CAMPOS_PEDIDOS_DETALHE.get(0).getCampoDinamico()
					.setExibir(configPedidosVO.asBoolean("EXBANEXO"));

		if (modifingFields.isModifing("TIPOARQUIVO"))
			validarTipoArquivo(configPedidosVO);
	}

	@Override
	public void afterUpdate(PersistenceEvent event) throws Exception {
		
		DynamicVO configPedidosVO = (DynamicVO) event.getVo();
		ModifingFields modifingFields = event.getModifingFields();

		if (modifingFields.isModifing("EXBRELATORIO"))
			CamposPedidosInjector.LISTA_CAMPOS_PEDIDOS.get(1).getCampoDinamico().setExibir(PedidoHelper.exibeRelatorios());
	}

	private void validarTipoArquivo(DynamicVO configPedidosVO) throws MGEModelException {
		String tipoArquivo = configPedidosVO.asString("TIPOARQUIVO");
        // A null or empty list is accepted as is; a value of only spaces becomes empty after
        // stripping and also passes both checks.
        if (tipoArquivo != null && !tipoArquivo.isEmpty()) {
		  // Whitespace is removed and the lowercased value is stored before validation, so the VO
		  // already holds the normalized text even when an exception follows. For example, ' PDF,
		  // jpg ' is stored as 'pdf,jpg' and passes.
		  tipoArquivo = tipoArquivo.replaceAll("\\s+", "");
          configPedidosVO.setProperty("TIPOARQUIVO", tipoArquivo.toLowerCase());
		  if (!tipoArquivo.matches("^[a-zA-Z0-9,]*$")) {
                throw new MGEModelException("Tipo de arquivo inválido. Informe os tipos separados somente por vírgula.");
          } else {
		  	// rejects a list that starts with a comma
		  	if(!tipoArquivo.isEmpty() && !Character.isAlphabetic(tipoArquivo.charAt(0)) && !Character.isDigit(tipoArquivo.charAt(0))){
				throw new MGEModelException("Tipo de arquivo inválido.");
			}
		  }
        }
	}

}
