package br.com.meldaria.code.pec.listeners;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.event.ModifingFields;
import br.com.meldaria.jape.event.PersistenceEvent;
import br.com.meldaria.jape.event.PersistenceEventAdapter;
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

public class PECCamposFormularioPedidoListener extends PersistenceEventAdapter {

	private static final long serialVersionUID = 1L;

	@Override
	public void beforeInsert( PersistenceEvent event ) throws Exception {
		DynamicVO campoDinamicoVO = (DynamicVO) event.getVo();
		// NOMETAB is overwritten before validation, so any value the caller sent is replaced by
		// TGFCAB.
		campoDinamicoVO.setProperty("NOMETAB", "TGFCAB");
		validarInclusao( campoDinamicoVO );
		if ( "CODTIPVENDA".equals( campoDinamicoVO.asString("NOMECAMPO") ) ) {
			throw new MGEModelException("Ação não permitida. O campo 'Tipo negociação' já está presente na tela de novo pedido do portal pelo campo 'Pagamento'.");
		}
		// Summing to the total is allowed only for integer (I) or decimal (F) presentation types;
		// any other TIPOAPRES, null included, is rejected.
		if ( campoDinamicoVO.asBoolean("SOMAVALOR" ) && !"I".equals( campoDinamicoVO.asString("TIPOAPRES") ) && !"F".equals( campoDinamicoVO.asString("TIPOAPRES") ) ) {
			throw new MGEModelException("Ação não permitida. Somente campos com tipo de apresentação 'Número decimal' ou 'Número inteiro' podem ser configurados como 'Soma ao total'." );
		}
				
	}

	@Override
	public void beforeUpdate( PersistenceEvent event ) throws Exception {
		DynamicVO campoDinamicoVO = (DynamicVO) event.getVo();
		ModifingFields modifingFields = event.getModifingFields();
		if( modifingFields.isModifing( "NUCAMPO" ) ) {
			throw new MGEModelException( "Não é possível alterar o campo!" );
		}
		// Unlike the NUCAMPO check, this runs on every update, not only when SOMAVALOR or
		// TIPOAPRES change.
		if ( campoDinamicoVO.asBoolean("SOMAVALOR" ) && !"I".equals( campoDinamicoVO.asString("TIPOAPRES") ) && !"F".equals( campoDinamicoVO.asString("TIPOAPRES") ) ) {
			throw new MGEModelException("Ação não permitida. Somente campos com tipo de apresentação 'Número decimal' ou 'Número inteiro' podem ser configurados como 'Soma ao total'." );
		}
	}
	 
	@Override
	public void afterDelete(PersistenceEvent event) throws Exception {
		DynamicVO campoDinamicoVO = (DynamicVO) event.getVo();
		// Renumbers with the configuration fixed at 1 and the ORIGEM of the deleted row.
		atualizarOrdemCampos(OrigemConfigEnum.CAMPOS_FORM_PED, BigDecimal.ONE, campoDinamicoVO.asString("ORIGEM"));
	}
	
	private void validarInclusao( DynamicVO campoDinamico ) throws Exception {
		verificarExistenciaCampoNaOrigem( OrigemConfigEnum.CAMPOS_FORM_PED, campoDinamico.asBigDecimal( "NUCAMPO" ), campoDinamico.asBigDecimal( "CODCFG" ) );
	}

	private void atualizarOrdemCampos(OrigemConfigEnum origem, BigDecimal codConfiguracao, String origemFormulario) throws Exception {
		// Fields come back sorted by current ORDEM, so relative order is kept: orders 1, 3, 4 left
		// after deleting 2 become 1, 2, 3.
		Collection<BigDecimal> camposDinamicosVO = buscarCamposOrdenados(origem.getNomeTabela(), codConfiguracao, origemFormulario);
		if (camposDinamicosVO != null) {
			Integer seq = 1;
			for (BigDecimal campo : camposDinamicosVO) {
				Map<String, Object> campos = new HashMap<String, Object>();
				campos.put("ORDEM", new BigDecimal(seq++));
				// Each update is addressed by CODCFG, NUCAMPO and ORIGEM in that order and changes
				// only ORDEM.
				BancoUtils.atualizar("PecCamposFormularioPedido", new Object[] { codConfiguracao, campo, origemFormulario }, campos);
			}
		}
	}
	
	/**
	 * Returns an empty list, not null, when nothing matches; sql and jdbc are released in finally
	 * even if the query throws.
	 */
	private static List<BigDecimal> buscarCamposOrdenados( String origem , BigDecimal codConfiguracao, String origemFormulario ) throws Exception {
		List<BigDecimal> camposDinamicos = new ArrayList<>();
		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		try {
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql(jdbc);
			sql.appendSql("SELECT NUCAMPO FROM PECCFM WHERE NOMETAB = :NOMETAB AND CODCFG = :CODCFG  AND ORIGEM = :ORIGEM ORDER BY ORDEM");
			sql.setNamedParameter("NOMETAB", origem );
			sql.setNamedParameter("CODCFG", codConfiguracao);
			sql.setNamedParameter("ORIGEM", origemFormulario );
			ResultSet rs = sql.executeQuery();
			while( rs.next() ) {
				camposDinamicos.add( rs.getBigDecimal( "NUCAMPO" ) );
			}
		} finally {
			NativeSql.releaseResources( sql );
			JdbcWrapper.closeSession( jdbc );
		}
		return camposDinamicos;
	}

	/**
	 * Throws when PECCFM already holds a row for the origin's table, this field and this
	 * configuration; the connection is closed in finally, also when that exception is raised.
	 */
	public static void verificarExistenciaCampoNaOrigem( OrigemConfigEnum origem, BigDecimal nuCampo,
	                                                     BigDecimal codConfiguracao) throws Exception {
		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		try {
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql(jdbc);
			sql.appendSql("SELECT 1 FROM PECCFM WHERE NOMETAB = :NOMETAB AND NUCAMPO = :NUCAMPO AND CODCFG = :CODCFG");
			sql.setNamedParameter("NOMETAB", origem.getNomeTabela() );
			sql.setNamedParameter("NUCAMPO", nuCampo);
			sql.setNamedParameter("CODCFG", codConfiguracao);
			ResultSet rs = sql.executeQuery();
			if( rs.next() ) {
				throw new MGEModelException("Esse campo já consta na configuração"+codConfiguracao);
			}
		} finally {
			NativeSql.releaseResources( sql );
			JdbcWrapper.closeSession( jdbc );
		}
	}
}
