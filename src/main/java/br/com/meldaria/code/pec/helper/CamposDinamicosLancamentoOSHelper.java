/*
 * Guards and maintains the dynamic field configuration rows in PECOSC, which are keyed by table
 * name (taken from OrigemConfigEnum), field number NUCAMPO and configuration code CODCFG. The
 * validation methods throw MGEModelException in two cases: when a field's value is filled from
 * elsewhere, and when the field is already in the configuration. buscaProximaOrdem gives the
 * position for a new row. atualizarOrdemCampos renumbers the existing rows, reading them through
 * buscarCamposOrdenados and writing them back through BancoUtils. Every query method opens its own
 * JDBC session from the DWF facade and releases the statement and session in finally, even when it
 * throws.
 */
package br.com.meldaria.code.pec.helper;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CamposDinamicosLancamentoOSHelper {

	/**
	 * Maps a field name (NOMECAMPO) to the message shown when that field is rejected. The listed
	 * names are filled from the logged user or from the OS model, so they are never stored as
	 * configurable fields. The map is filled once in the static block and only read afterwards.
	 */
	private static final Map<String, String> CAMPOS_JA_CONFIG = new HashMap<>();
	
	static {
		CAMPOS_JA_CONFIG.put("CODPARC", "O campo parceiro não precisa ser configurado (usuário logado)");
		CAMPOS_JA_CONFIG.put("CODCONTATO", "O campo contato não precisa ser configurado (usuário logado)");
		CAMPOS_JA_CONFIG.put("CODSERV", "O campo 'Cód. Serviço' é configurado no modelo da OS no campo 'Serviço previsto'");
		CAMPOS_JA_CONFIG.put("CODUSU", "O campo 'Cód. Usuário Executante' é configurado no modelo da OS no campo 'Executante'");
		CAMPOS_JA_CONFIG.put("CODUSUREM", "O campo 'Cód. Usuário Remetente' é configurado no modelo da OS no campo 'Remetente'");
		CAMPOS_JA_CONFIG.put("CODUSUALTER", "O campo 'Cód. Usuário Alteração' é o mesmo usuário configurado no modelo da OS no campo 'Remetente'");
		CAMPOS_JA_CONFIG.put("CODUSURESP", "O campo 'Cód. Usuário Responsável' é o mesmo usuário configurado no modelo da OS no campo 'Remetente'");
		CAMPOS_JA_CONFIG.put("CODUSUSOLICITANTE", "O campo 'Cód. Usuário Solicitante' é o mesmo usuário configurado no modelo da OS no campo 'Remetente'");
	}
	
	/**
	 * Campos que não pode ser salvo
	 * @param nuCampo
	 * @throws Exception
	 */
	public static void permiteCadastrarCampo(BigDecimal nuCampo) throws Exception {
		// Resolves the field number to its Campo record to get the name. The check is by name, so
		// any field number whose NOMECAMPO matches a key is rejected with that key's message.
		DynamicVO campoVO = (DynamicVO) BancoUtils.findEntityVO("Campo", nuCampo);
		if(CAMPOS_JA_CONFIG.containsKey(campoVO.asString("NOMECAMPO"))) {
			throw new MGEModelException(CAMPOS_JA_CONFIG.get(campoVO.asString("NOMECAMPO")));
		}
	}
	
	public static void verificarExistenciaCampoNaOrigem(OrigemConfigEnum origem, BigDecimal nuCampo, BigDecimal codConfiguracao) throws Exception {
		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		try {	
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql(jdbc);
			// Only existence matters, so the query selects a constant. Any matching row means the
			// same field is already configured for this table and configuration.
			sql.appendSql("SELECT 1 FROM PECOSC WHERE NOMETAB = :NOMETAB AND NUCAMPO = :NUCAMPO AND CODCFG = :CODCFG");
			sql.setNamedParameter("NOMETAB", origem.getNomeTabela());
			sql.setNamedParameter("NUCAMPO", nuCampo);
			sql.setNamedParameter("CODCFG", codConfiguracao);
	
			ResultSet rs = sql.executeQuery();
			if(rs.next()) {
				// This is thrown inside try, so finally still releases the statement and session
				// before the exception leaves.
				throw new MGEModelException("Esse campo já consta na configuração " + codConfiguracao);
			}			
		} finally {
			NativeSql.releaseResources(sql);
			JdbcWrapper.closeSession(jdbc);	   
		}	
	}
	
	public static void atualizarOrdemCampos(OrigemConfigEnum origem, BigDecimal codConfiguracao) throws Exception {
		// Field numbers arrive sorted by their current ORDEM, so renumbering keeps their relative
		// order while closing gaps: orders 2, 5 and 9 become 1, 2 and 3.
		Collection<BigDecimal> camposDinamicosVO = buscarCamposOrdenados(origem.getNomeTabela(), codConfiguracao);
		if(camposDinamicosVO != null) {
			Integer seq = 1;
			for (BigDecimal campo : camposDinamicosVO) {	
				Map<String, Object> campos = new HashMap<>();
				campos.put("ORDEM", new BigDecimal(seq));
				// The item list origin writes to PecItensOrdemServico, and any other origin writes
				// to PecCabecalhoOrdemServico. The key is {configuration code, field number}, and
				// only ORDEM is changed.
				BancoUtils.atualizar(origem.equals(OrigemConfigEnum.LISTA_ITEM_OS) ? "PecItensOrdemServico" : "PecCabecalhoOrdemServico",
						new Object[] { codConfiguracao, campo }, campos);		
				seq++;
			}
		}
	}
	
	public static BigDecimal buscaProximaOrdem(String origem, BigDecimal codConfiguracao ) throws Exception {
		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		try {	
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql(jdbc);
			// The next position is one past the highest ORDEM for this table and configuration, so
			// a highest of 4 gives 5. Here the table name is passed as a string rather than as the
			// enum.
			sql.appendSql("SELECT MAX(ORDEM) + 1 FROM PECOSC WHERE NOMETAB = :NOMETAB "
					+ " AND CODCFG = :CODCFG ");
			sql.setNamedParameter("NOMETAB", origem);
			sql.setNamedParameter("CODCFG", codConfiguracao);
			ResultSet rs = sql.executeQuery();
			// MAX sem registros retorna nulo; nesse caso a ordem começa em 1
			if(rs.next() && rs.getBigDecimal(1) != null) {
				return rs.getBigDecimal(1);
			}			
		} finally {
			NativeSql.releaseResources(sql);
			JdbcWrapper.closeSession(jdbc);	   
		}
			
		return BigDecimal.ONE;
	}
	
	private static List<BigDecimal> buscarCamposOrdenados(String origem, BigDecimal codConfiguracao) throws Exception {
		List<BigDecimal> camposDinamicos = new ArrayList<>();
		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		try {	
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql(jdbc);
			// Returns the field numbers of the table and configuration sorted by ORDEM, or an
			// empty list, never null, when none exist.
			sql.appendSql("SELECT NUCAMPO FROM PECOSC WHERE NOMETAB = :NOMETAB AND CODCFG = :CODCFG ORDER BY ORDEM");
			sql.setNamedParameter("NOMETAB", origem);
			sql.setNamedParameter("CODCFG", codConfiguracao); 
			ResultSet rs = sql.executeQuery();
			while(rs.next()) {
				camposDinamicos.add(rs.getBigDecimal("NUCAMPO"));
			}			
		} finally {
			NativeSql.releaseResources(sql);
			JdbcWrapper.closeSession(jdbc);	    
		}
			
		return camposDinamicos;	
	}
}
