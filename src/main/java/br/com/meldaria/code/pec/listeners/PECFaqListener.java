/*
 * Validates and fills in records of a hierarchical FAQ tree, and reuses the same update checks for
 * other hierarchical tables. On insert, the parent code, level (GRAU), analytical flag and change
 * timestamp are derived from the code and the FAQ mask before the code is checked for duplicates.
 * Field rules then run on that result. On update, rules apply only when the table declares an
 * ANALITICO or ANALITICA field in TDDCAM: a record with children cannot turn analytical, and TIPO
 * must stay consistent with parent and children. Deletes are left to the parent listener.
 */
package br.com.meldaria.code.pec.listeners;

import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.PersistenceException;
import br.com.meldaria.jape.dao.EntityDAO;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.event.ModifingFields;
import br.com.meldaria.jape.event.PersistenceEvent;
import br.com.meldaria.jape.metadata.EntityMetaData;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.dwfdata.listeners.HierarquiaListener;
import br.com.meldaria.modelcore.util.BuilderHierarqUtil;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;
import br.com.meldaria.modelcore.util.MGEUtils;
import br.com.meldaria.util.troubleshooting.SKError;
import br.com.meldaria.util.troubleshooting.TSLevel;

import com.meldaria.util.StringUtils;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import javax.ejb.FinderException;

public class PECFaqListener extends HierarquiaListener {

	private static final long serialVersionUID = 1L;

	@Override
	public void beforeInsert(PersistenceEvent event) throws Exception {

		DynamicVO faqVO = (DynamicVO) event.getVo();
		BigDecimal codFaq = faqVO.asBigDecimal("CODFAQ");

		// This must run before validacoes, because GRAU and ANALITICO, which validacoes reads, are
		// filled in here.
		this.beforeInsertHieararquia(event);
		// The duplicate check runs on insert only, since an update keeps its CODFAQ.
		this.existsCodigoCadastrado(codFaq);

		validacoes(faqVO);
	}

	@Override
	public void beforeUpdate(PersistenceEvent event) throws Exception {
		EntityDAO dao = event.getTargetDAO();
		EntityMetaData emd = dao.getEntity();
		String tableName = emd.getEntityObject(emd.getMainObject()).getTable();
		JdbcWrapper jdbc = event.getJdbcWrapper();
		String nomeCampoAnalitico = getNomeCampoAnalitico(tableName, jdbc);

		if (nomeCampoAnalitico != null) {
			ModifingFields mod = event.getModifingFields();
			DynamicVO vo = (DynamicVO) event.getVo();
			mod.setReavaliate(true);
			BigDecimal keyValue = getKeyValue(emd, vo);

			// This fires when the analytical field changes from any value other than "S" and the
			// record already has children; a leaf may never hold children.
			if (mod.isModifing(nomeCampoAnalitico) && !"S".equals(mod.getOldValue(nomeCampoAnalitico))) {
				if (verificaSePossuiFilhos(tableName, jdbc, keyValue))
					throw (PersistenceException) SKError.registry(TSLevel.ERROR, "CORE_E04995",
                            new PersistenceException("Registro não pode ser analítico, existem registros filhos."));

			}

			// In TGFLST, a row that sets INFORMACODOBRA to "S" must be analytical, and this is
			// rechecked whenever either field changes.
			if ("TGFLST".equals(tableName)) {
				if ((mod.isModifing("INFORMACODOBRA") || mod.isModifing(nomeCampoAnalitico))
						&& "S".equals(vo.asString("INFORMACODOBRA")) && !"S".equals(vo.asString(nomeCampoAnalitico)))
					throw (PersistenceException) SKError.registry(TSLevel.ERROR, "CORE_E04996",
                            new PersistenceException("Registro sintético não pode informar Cód. da Obra."));

			}

			if ("OrigemAtendimento".equals(emd.getName())) {
				/* Verificação de mudança do campo TIPO */
				validarTipoRegistroPai(jdbc, mod, tableName, keyValue);

				/* Verificar se o tipo do registro é diferente do tipo registro pai */
				BigDecimal codPai = vo.asBigDecimal(MGEUtils.getNomeCampoPai(tableName, jdbc));
				// The parent's TIPO is compared only when the parent is not the root record.
				if (codPai.intValue() != getCodigoraiz(event.getTargetDAO()).intValue()) {
					DynamicVO voPai = getVoPai(codPai, "OrigemAtendimento");
					verificaIgualdadeTipoPaiTipoFilho(voPai, vo);
				}

			}else if("CategoriaRecurso".equals(emd.getName())) {

				/* Verificação de mudança do campo TIPO */
				validarTipoRegistroPai(jdbc, mod, tableName, keyValue);

				/* Verificar se o tipo do registro é diferente do tipo registro pai */
				validarTipoCategoriaRecurso(vo, jdbc);
			}
		}

		// The field rules run on every update, even for tables without an analytical field.
		DynamicVO faqVO = (DynamicVO) event.getVo();
		validacoes(faqVO);
	}

	@Override
	public void beforeDelete(PersistenceEvent event) throws Exception {
		super.beforeDelete(event);
	}
	
	private void validacoes(DynamicVO faqVO) throws MGEModelException {
		// A first-level record must be synthetic, and an analytical record must carry a SOLUCAO;
		// on insert, GRAU is 1 whenever no parent code was derived.
		if (faqVO.asBigDecimal("GRAU").intValue() == 1 && faqVO.asBoolean("ANALITICO"))
			throw new MGEModelException("O primeiro nível deve ser sintético!");

		if (faqVO.asBoolean("ANALITICO") && StringUtils.isEmpty(faqVO.asString("SOLUCAO")))
			throw new MGEModelException("Por favor informe a solução");
	}
	
	public void beforeInsertHieararquia(PersistenceEvent event) throws Exception {
		EntityMetaData entity = event.getEntity();
		String mainObject = entity.getMainObject();
		String tabela = entity.getEntityObject(mainObject).getTable();
		String campoPai = MGEUtils.getNomeCampoPai(tabela, event.getJdbcWrapper());
		String campoGrau = "GRAU";

		BigDecimal codPai = null;
		try {
			DynamicVO vo = (DynamicVO) event.getVo();
			String entityName = entity.getName();
			// The FAQ mask preference gives the segment layout used to validate the code and to
			// derive its parent.
			int[] hierarchyMask = BuilderHierarqUtil.buildMascara(PreferenciasSistemaHelper.getMascaraFaq());
			BigDecimal hierarchyValue = getHierarchyValue(entity, vo, hierarchyMask);

			// A zero code is rejected before mask validation.
			if (hierarchyValue.intValue() == 0) {
				throw new MGEModelException("O código deve ser informado.");
			}

			MGEUtils.validaCodigo(hierarchyValue, hierarchyMask);
			this.setProperties(event.getTargetDAO(), vo, event.getJdbcWrapper());

			/* Preenchendo o campo Analítico sempre que for null */
			String campoAnalitico = getNomeCampoAnalitico(tabela, event.getJdbcWrapper());

			// The flag is only inferred when the caller left it null: if the last masked segment
			// is nonzero, the code fills the deepest level and becomes "S"; a last segment of 0
			// gives "N".
			if (campoAnalitico != null && vo.asString(campoAnalitico) == null) {
				int[] maskedPK = MGEUtils.getMaskedValue(hierarchyMask, hierarchyValue);
				vo.setProperty(campoAnalitico, (maskedPK[maskedPK.length - 1] != 0) ? "S" : "N");
			}

			codPai = getParentCode(hierarchyMask, hierarchyValue, event);
			// With no parent code, or a zero one, the record hangs from the root code at level 1.
			if (codPai == null || codPai.intValue() == 0) {
				vo.setProperty(campoPai, getCodigoraiz(event.getTargetDAO()));
				vo.setProperty(campoGrau, BigDecimal.ONE);
			} else {
				DynamicVO voPai = getVoPai(codPai, entityName);

				/* Caso o registro pai seja analítico disparar exception */
				if (campoAnalitico != null && "S".equals(voPai.asString(campoAnalitico)))
					throw new MGEModelException("O registro pai nãoo pode ser analítico.");

				vo.setProperty(campoPai, codPai);
				// The level is one more than the parent's, so a parent at GRAU 2 yields a child at
				// GRAU 3.
				vo.setProperty(campoGrau, voPai.asBigDecimal(campoGrau).add(BigDecimal.ONE));
			}
		} catch (Exception e) {
			// Every failure above, including the MGEModelException validations, is handed to
			// PersistenceException.throwMe instead of propagating directly.
			PersistenceException.throwMe(e);
		}
	}

	private DynamicVO getVoPai(BigDecimal codPai, String entityName) throws Exception {
		DynamicVO voPai = null;

		try {
			// A missing parent surfaces as FinderException and is reported with the requested
			// code.
			voPai = (DynamicVO) EntityFacadeFactory.getDWFFacade().findEntityByPrimaryKeyAsVO(entityName, new Object[] { codPai });
		} catch (FinderException e) {
			throw new MGEModelException("Registro pai não encontrado: " + codPai);
		}
		return voPai;
	}
	
	private void existsCodigoCadastrado(BigDecimal codigo) throws Exception {
		JdbcWrapper jdbc = null;
		NativeSql sql = null;

		try {

			// The query uses the DWF facade's own JDBC wrapper, not the event's; the finally block
			// releases the query and closes that session on both paths.
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();

			sql = new NativeSql(jdbc);
			sql.appendSql("SELECT * FROM PECFAQ WHERE CODFAQ = :CODFAQ");
			sql.setNamedParameter("CODFAQ", codigo);

			ResultSet rs = sql.executeQuery();
			// Any existing PECFAQ row with the same CODFAQ blocks the insert.
			if (rs.next()) {
				throw new MGEModelException("Existe outro registro com este código!");
			}
		} finally {
			NativeSql.releaseResources(sql);
			JdbcWrapper.closeSession(jdbc);
		}
	}

	private void setProperties(EntityDAO dao, DynamicVO vo, JdbcWrapper jdbc) throws Exception {
		jdbc.openSession();

		// DHALTER is stamped only when the entity maps it as a persistent field.
		if (dao.getSQLProvider().getPersistentFieldsByName().containsKey("DHALTER"))
			vo.setProperty("DHALTER", new Timestamp(System.currentTimeMillis()));

	}
	
	private String getNomeCampoAnalitico(String tabela, JdbcWrapper jdbc) throws Exception {
		String nomeCampoAnalitico = null;
		jdbc.openSession();
		// The dictionary lookup is case-insensitive on both table and column names and returns the
		// first stored name found, or null when the table has neither field; callers treat null as
		// "not hierarchical by analytical flag".
		PreparedStatement pstm = jdbc.getPreparedStatement("SELECT NOMECAMPO FROM TDDCAM WHERE UPPER(NOMETAB) = UPPER(?) AND UPPER(NOMECAMPO) IN('ANALITICO','ANALITICA')");
		pstm.setString(1, tabela);
		ResultSet rset = pstm.executeQuery();
		if (rset.next())
			nomeCampoAnalitico = rset.getString(1);
		return nomeCampoAnalitico;
	}
	
	/**
	 * Any row whose parent column equals keyValue counts as a child; one match is enough.
	 */
	private Boolean verificaSePossuiFilhos(String tableName, JdbcWrapper jdbc, BigDecimal keyValue) throws Exception{
		Boolean possuiFilhos = false;
		String nomeColunaPai = MGEUtils.getNomeCampoPai(tableName, jdbc);
		jdbc.openSession();
		NativeSql sql = new NativeSql(jdbc);
		sql.appendSql("SELECT 1 FROM ");
		sql.appendSql(tableName);
		sql.appendSql(" WHERE ");
		sql.appendSql(nomeColunaPai);
		sql.appendSql(" = ?");
		sql.addParameter(keyValue);
		ResultSet rset = sql.executeQuery();
		if (rset.next()) {
			possuiFilhos = true;
		}
		return possuiFilhos;
	}
	
	private void validarTipoRegistroPai(JdbcWrapper jdbc, ModifingFields modifiedFields, String tableName, BigDecimal keyValue) throws Exception, PersistenceException {
		// TIPO may change freely on leaf records but is locked once the record has children.
		if (modifiedFields.isModifing("TIPO") && verificaSePossuiFilhos(tableName, jdbc, keyValue))
			throw (PersistenceException) SKError.registry(TSLevel.ERROR, "CORE_E04999",
                    new PersistenceException("O Tipo do registro pai não pode ser alterado."));
				
	}
	
	private void verificaIgualdadeTipoPaiTipoFilho(DynamicVO voPai, DynamicVO voFilho) throws Exception {
		// A parent whose TIPO is "B" accepts children of any type; otherwise child and parent TIPO
		// must be equal.
		if (!"B".equals(voPai.asString("TIPO"))) {
			if (!voFilho.getProperty("TIPO").equals(voPai.getProperty("TIPO")))
				throw (Exception) SKError.registry(TSLevel.ERROR, "CORE_E04998",
                        new Exception("O Tipo do registro filho não pode ser diferente do Tipo do registro pai."));
		}
	}
	
	private void validarTipoCategoriaRecurso(DynamicVO voFilho, JdbcWrapper jdbc) throws Exception {
		// The parent column name is resolved for TPRCRE, and the comparison is skipped when the
		// parent code is not positive.
		BigDecimal codPai = voFilho.asBigDecimal(MGEUtils.getNomeCampoPai("TPRCRE", jdbc));
		if (codPai.doubleValue() > 0) {
			DynamicVO voPai = getVoPai(codPai, "CategoriaRecurso");
			if (!voPai.asString("TIPO").equals(voFilho.asString("TIPO")))
				throw (Exception) SKError.registry(TSLevel.ERROR, "CORE_E05000",
						new Exception("O Tipo do registro filho não pode ser diferente do Tipo do registro pai."));
		}
	}
}
