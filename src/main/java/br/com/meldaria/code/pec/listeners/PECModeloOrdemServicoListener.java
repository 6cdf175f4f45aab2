/*
 * Keeps service-order model configurations consistent and maintains the dynamic field rows tied to
 * each configuration code (CODCFG). Before insert and update it normalises and validates the
 * selection flags and the file-type list. After insert, and after an update that changes SELECCONT
 * or SELECPROD, it adds field rows to the order header or to PecCampos. Before delete it removes
 * the rows tied to the configuration. Each database change runs inside its own JapeSession, opened
 * and closed around the DAO call.
 */
package br.com.meldaria.code.pec.listeners;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.enums.TipoSelecaoEnum;
import br.com.meldaria.code.pec.helper.CamposDinamicosHelper;
import br.com.meldaria.code.pec.helper.CamposDinamicosLancamentoOSHelper;
import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.event.ModifingFields;
import br.com.meldaria.jape.event.PersistenceEvent;
import br.com.meldaria.jape.event.PersistenceEventAdapter;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.metadata.DataDictionaryUtils;
import br.com.meldaria.modelcore.metadata.FieldMetadata;

import com.meldaria.util.StringUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class PECModeloOrdemServicoListener extends PersistenceEventAdapter {

	private static final long serialVersionUID = 1L;

	
	@Override
	public void beforeInsert(PersistenceEvent event) throws Exception {
		DynamicVO modeloOrdemServicoVO = (DynamicVO) event.getVo(); 
		// When the asset preference is off, series entry is forced off and the selections become
		// contract by form and product by stage. That combination passes tratativasSelecao below,
		// since neither selection is by series.
		Boolean usaImobilizado = PreferenciasSistemaHelper.usaImobilizado();
		if (!usaImobilizado) {
			modeloOrdemServicoVO.setProperty("INFOSERIE", "N");
			modeloOrdemServicoVO.setProperty("SELECCONT", TipoSelecaoEnum.FORMULARIO.getSigla());
			modeloOrdemServicoVO.setProperty("SELECPROD", TipoSelecaoEnum.ETAPA.getSigla());
		} 
		tratativasSelecao(modeloOrdemServicoVO);
		validarTipoArquivo(modeloOrdemServicoVO);
	}
	
	@Override
	public void afterInsert(PersistenceEvent event) throws Exception {
		DynamicVO modeloOrdemServicoVO = (DynamicVO) event.getVo();
		insereCampos(modeloOrdemServicoVO);
	}
	
	@Override
	public void beforeUpdate(PersistenceEvent event) throws Exception {
		DynamicVO modeloOrdemServicoVO = (DynamicVO) event.getVo(); 
		tratativasSelecao(modeloOrdemServicoVO);
		validarTipoArquivo(modeloOrdemServicoVO);
	}
	
	@Override
	public void afterUpdate(PersistenceEvent event) throws Exception {
		DynamicVO modeloOrdemServicoVO = (DynamicVO) event.getVo();
		ModifingFields modifingFields = event.getModifingFields();
		TipoSelecaoEnum tipoSelecaoContrato = TipoSelecaoEnum.getTipoBySigla(modeloOrdemServicoVO.asString("SELECCONT"));
		
		// Moving contract selection to series drops the NUMCONTRATO form field from the order
		// header for this configuration before insereCampos runs again.
		if(modifingFields.isModifing("SELECCONT") && TipoSelecaoEnum.SERIES.equals(tipoSelecaoContrato)) {
			excluirCampoContrato(modeloOrdemServicoVO.asBigDecimal("CODCFG"));
		}
		
		// A change to either selection re-runs insereCampos. Rows added earlier are not removed
		// here, apart from the contract header field above.
		if(modifingFields.isModifing("SELECCONT") || modifingFields.isModifing("SELECPROD")) {
			insereCampos(modeloOrdemServicoVO);
		}
		
	}
	
	@Override
	public void beforeDelete(PersistenceEvent event) throws Exception {
		DynamicVO modeloOrdemServicoVO = (DynamicVO) event.getVo();
		// Header and item rows are removed for the whole configuration. PecCampos rows are removed
		// only for the SERIES_OS origin, which is the only origin insereSeries is given in this
		// class.
		excluirCampos(modeloOrdemServicoVO.asBigDecimal("CODCFG"), "PecCabecalhoOrdemServico", null);
		excluirCampos(modeloOrdemServicoVO.asBigDecimal("CODCFG"), "PecItensOrdemServico", null);
		excluirCampos(modeloOrdemServicoVO.asBigDecimal("CODCFG"), "PecCampos", OrigemConfigEnum.SERIES_OS.getChave());
	}
	
	/**
	 * Deletes from PecCabecalhoOrdemServico the row of this configuration whose NUCAMPO is the
	 * NUMCONTRATO field of the DETALHE_OS table. That is the field insereCampos looks up there
	 * when contract selection is not "S".
	 */
	private void excluirCampoContrato(BigDecimal codConfiguracao) throws Exception {
		DynamicVO campoContrato = CamposDinamicosHelper.findCampo(OrigemConfigEnum.DETALHE_OS.getNomeTabela(), "NUMCONTRATO");
		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			JapeWrapper camposDAO = JapeFactory.dao("PecCabecalhoOrdemServico");
			camposDAO.deleteByCriteria("CODCFG = (?) AND NUCAMPO = (?)", new Object[] { codConfiguracao, campoContrato.asBigDecimal("NUCAMPO")});
		} finally {
			JapeSession.close(hnd);
		}
	}
	
	/**
	 * With a null or empty origin, every row of the instance with this CODCFG is deleted. With an
	 * origin, only rows of that origin are deleted, and the session property is true while that
	 * delete runs.
	 */
	private void excluirCampos(BigDecimal codConfiguracao, String instancia, String origem) throws Exception {
		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			JapeWrapper camposDAO = JapeFactory.dao(instancia);
			if(!StringUtils.isEmpty(origem)) {
				JapeSession.putProperty("br.com.meldaria.code.pec.remocao.config", true);
				camposDAO.deleteByCriteria("CODCFG = (?) AND ORIGEM = (?)", new Object[] {codConfiguracao, origem});
				JapeSession.putProperty("br.com.meldaria.code.pec.remocao.config", false);
			} else 
				camposDAO.deleteByCriteria("CODCFG = (?)", new Object[] {codConfiguracao});
		} finally {
			JapeSession.close(hnd);
		}
	}
	
	/**
	 * Rejects conflicting flags: with INFOSERIE off, neither selection may be SERIES; with it on,
	 * product by ETAPA needs contract by FORMULARIO. For example, INFOSERIE on with contract by
	 * SERIES and product by ETAPA is rejected, while the same with contract by FORMULARIO passes.
	 */
	private void tratativasSelecao(DynamicVO modeloOrdemServicoVO) throws MGEModelException {
		TipoSelecaoEnum tipoSelecaoContrato = TipoSelecaoEnum.getTipoBySigla(modeloOrdemServicoVO.asString("SELECCONT"));
		TipoSelecaoEnum tipoSelecaoProduto = TipoSelecaoEnum.getTipoBySigla(modeloOrdemServicoVO.asString("SELECPROD"));
		if (!modeloOrdemServicoVO.asBoolean("INFOSERIE")) {
			if (TipoSelecaoEnum.SERIES.equals(tipoSelecaoContrato)) {
				throw new MGEModelException("Para seleção ser por séries o campo 'Informar série deve estar habilitado!'");
			}else if (TipoSelecaoEnum.SERIES.equals(tipoSelecaoProduto)) {
				throw new MGEModelException("Para seleção ser por séries o campo 'Informar série deve estar habilitado!'");
			}
		} else {
			if (!TipoSelecaoEnum.FORMULARIO.equals(tipoSelecaoContrato) && TipoSelecaoEnum.ETAPA.equals(tipoSelecaoProduto)) {
				throw new MGEModelException("Para o campo 'Seleção Produto' ser por etapa a 'Seleção de Contrato' deve ser por Formulário");
			}
		}
	}


	/**
	 * A selection of "S" looks its field up on TCIBEM; otherwise the contract comes from the
	 * DETALHE_OS table and the product from the LISTA_ITEM_OS table. A found contract field gets
	 * either a series row in PecCampos or a header form field filtered by ${CODPARC} with
	 * TIPOAPRES "O". A product field gets only a series row.
	 */
	private void insereCampos(DynamicVO modeloOrdemServicoVO) throws Exception {
		DynamicVO campoContrato = 
				CamposDinamicosHelper.findCampo(("S".equals(modeloOrdemServicoVO.asString("SELECCONT"))) ? "TCIBEM" : OrigemConfigEnum.DETALHE_OS.getNomeTabela(), "NUMCONTRATO");
		
		DynamicVO campoProduto = 
				CamposDinamicosHelper.findCampo(("S".equals(modeloOrdemServicoVO.asString("SELECPROD"))) ? "TCIBEM" : OrigemConfigEnum.LISTA_ITEM_OS.getNomeTabela(), "CODPROD");
		
		if (modeloOrdemServicoVO.asBoolean("INFOSERIE") && "S".equals(modeloOrdemServicoVO.asString("SELECCONT")))
			insereSeries(campoContrato, OrigemConfigEnum.SERIES_OS, modeloOrdemServicoVO.asBigDecimal("CODCFG"));
		else
			insereFormulario(campoContrato, modeloOrdemServicoVO.asBigDecimal("CODCFG"), "PecCabecalhoOrdemServico", "(Parceiro->CODPARC =  ${CODPARC})", "O");
		if (modeloOrdemServicoVO.asBoolean("INFOSERIE") && "S".equals(modeloOrdemServicoVO.asString("SELECPROD")))
			insereSeries(campoProduto, OrigemConfigEnum.SERIES_OS, modeloOrdemServicoVO.asBigDecimal("CODCFG"));
	}

	/**
	 * Builds one PecCampos row for the field, ordered after the existing rows of that origin and
	 * configuration by buscaProximaOrdem. A null field saves nothing, and exceptions are printed,
	 * not rethrown, so they do not fail the persistence event.
	 */
	private void insereSeries(DynamicVO campoVO, OrigemConfigEnum origem, BigDecimal codConfiguracao) {
		try {
			Map<String, Object> campos = new HashMap<>();
			if (campoVO != null) {
				campos.put("NUCAMPO", campoVO.asBigDecimal("NUCAMPO"));
				campos.put("NOMECAMPO", campoVO.asString("NOMECAMPO"));
				campos.put("CODCFG", codConfiguracao);
				campos.put("DESCRICAO", campoVO.asString("DESCRCAMPO"));
				campos.put("ORIGEM", origem.getChave());
				campos.put("ORDEM", CamposDinamicosHelper.buscaProximaOrdem(origem.getChave(), codConfiguracao));
				campos.put("TEMFILTRO", "S");
				campos.put("TEMORDENACAO", "S");
				campos.put("ISPK", "N");
				BancoUtils.salvar("PecCampos", campos);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * ENTIDADEESTRANG takes the search target entity from the field's metadata on the LISTA_OS
	 * instance, or an empty string when there is no search metadata. ORDEM comes from the field's
	 * table and the configuration. As in insereSeries, a null field saves nothing and exceptions
	 * are only printed.
	 */
	private void insereFormulario(DynamicVO campoVO, BigDecimal codConfiguracao, String instancia, String expressao, String tipoApresentacao) {
		
		try {
			Map<String, Object> campos = new HashMap<>();
			if (campoVO != null) {
				FieldMetadata fieldMetadata = DataDictionaryUtils.getFieldMetadata(OrigemConfigEnum.LISTA_OS.getInstancia(), campoVO.asString("NOMECAMPO"));
				campos.put("NUCAMPO", campoVO.asBigDecimal("NUCAMPO"));
				campos.put("NOMECAMPO", campoVO.asString("NOMECAMPO"));
				campos.put("NOMETAB", campoVO.asString("NOMETAB"));
				campos.put("CODCFG", codConfiguracao);
				campos.put("DESCRICAO", campoVO.asString("DESCRCAMPO"));
				campos.put("ORDEM", CamposDinamicosLancamentoOSHelper.buscaProximaOrdem(campoVO.asString("NOMETAB"), codConfiguracao));
				campos.put("APRESLANC", "S");
				campos.put("ENTIDADEESTRANG", fieldMetadata.getSearchMetadata() == null ? "" : fieldMetadata.getSearchMetadata().getTargetEntity());
				campos.put("EXPRESSAOTABESTRANG", expressao);
				campos.put("READONLY", "N");
				campos.put("TIPOAPRES", tipoApresentacao);
				BancoUtils.salvar(instancia, campos);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Strips all whitespace and writes the lower-cased list back to the record before either
	 * check, so a rejected value is already changed. For example, " PDF, Jpg " is stored as
	 * "pdf,jpg" and passes, while "pdf;doc" fails the character check.
	 */
	private void validarTipoArquivo(DynamicVO modeloOrdemServicoVO) throws MGEModelException {
	    String tipoArquivo = modeloOrdemServicoVO.asString("TIPOARQUIVO");
	    
	    if (tipoArquivo != null && !tipoArquivo.isEmpty()) {
	    	// Remove todos os espaços em branco dentro da string do tipo de arquivos
	    	tipoArquivo = tipoArquivo.replaceAll("\\s+", "");
	        modeloOrdemServicoVO.setProperty("TIPOARQUIVO", tipoArquivo.toLowerCase());
	        
	        // Verifica se o formato é válido: apenas números, letras e vírgulas
	        if (!tipoArquivo.matches("^[a-zA-Z0-9,]*$")) {
	            throw new MGEModelException("Tipo de arquivo inválido. Informe os tipos separados somente por vírgula.");
	        }
	        
	        // Verifica se o primeiro caractere não é uma vírgula
	        if (!tipoArquivo.isEmpty() && !Character.isAlphabetic(tipoArquivo.charAt(0)) && !Character.isDigit(tipoArquivo.charAt(0))) {
	        	throw new MGEModelException("Tipo de arquivo inválido.");
	        }
	    }
	}
	

}
