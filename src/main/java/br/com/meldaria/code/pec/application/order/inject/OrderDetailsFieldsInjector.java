/*
 * Supplies four computed columns for order-details records: attachments, portal origin, budget
 * status and whether editing is allowed. Each static DynamicFieldInject pairs a DynamicField
 * definition with an injector that computes the value from a record's DynamicVO under the same
 * negative id and fixed name. init rebuilds only the attachment definition, so its show flag
 * re-reads the database setting, then replaces the shared injectors list. allDynamicField returns
 * whatever definitions the static fields hold at call time.
 */
package br.com.meldaria.code.pec.application.order.inject;

import br.com.meldaria.code.pec.helper.LancarOrcamentoHelper;
import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;
import br.com.meldaria.code.pec.model.KeyValueObject;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.JdbcUtils;
import com.meldaria.util.StringUtils;

import io.codetec.pec.domain.entity.search.DynamicField;
import io.codetec.pec.domain.entity.search.DynamicFieldInject;
import io.codetec.pec.domain.entity.search.DynamicFieldInjectTemplate;
import io.codetec.pec.domain.entity.search.DynamicFieldInjector;
import io.codetec.pec.domain.entity.search.DynamicFieldValue;
import io.codetec.pec.domain.entity.shared.commons.enums.FieldPresentationTypeEnum;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class OrderDetailsFieldsInjector implements DynamicFieldInjectTemplate{

	/**
	 * Replaced, not cleared, on each init, so lists returned earlier keep their contents.
	 */
	public static List<DynamicFieldInject> injectors = new ArrayList<DynamicFieldInject>();
	
	/**
	 * Reads NUNOTA and fetches its attachments; hidden attachments, no matches or a failed query
	 * all give an empty list, never null.
	 */
	public static DynamicFieldInjector attachmentInjector = new DynamicFieldInjector() {
		
		@Override
		public DynamicFieldValue injectValue(Object pk, Object dynamicObject, Object parameter) {
			DynamicVO dynamicVO = (DynamicVO) dynamicObject;
			List<KeyValueObject> attachments = listAttachments(dynamicVO.asBigDecimal("NUNOTA"));
			return DynamicFieldValue
					.builder(BigDecimal.valueOf(1).negate(), OriginEnum.ORDER_DETAILS, attachments)
					.setFixedName("ANEXOS")
					.build();
		}
	};
	
	/**
	 * True when PECORG is not empty by StringUtils.isEmpty.
	 */
	public static DynamicFieldInjector pecOriginInjector = new DynamicFieldInjector() {
		
		@Override
		public DynamicFieldValue injectValue(Object pk, Object dynamicObject, Object parameter) {
			DynamicVO dynamicVO = (DynamicVO) dynamicObject;

			Boolean throughPortal = !StringUtils.isEmpty(dynamicVO.asString("PECORG"));
			return DynamicFieldValue
					.builder(BigDecimal.valueOf(2).negate(), OriginEnum.ORDER_DETAILS, throughPortal)
					.setFixedName("ORIGEMPEC")
					.build();
		}
	};
	
	
	public static DynamicFieldInjector isBudgetInjector = new DynamicFieldInjector() {
		
		@Override
		public DynamicFieldValue injectValue(Object pk, Object dynamicObject, Object parameter) {
			DynamicVO dynamicVO = (DynamicVO) dynamicObject;
			// Stays false unless both preferences are on, a budget operation type is configured
			// and CODTIPOPER equals it.
			Boolean isBudget = false;
			if(PreferenciasSistemaHelper.listaOrcamentos() && PreferenciasSistemaHelper.utilizaOrcamento()) {
				BigDecimal codTipOperOrcamento = LancarOrcamentoHelper.getTipOperacao();
				if(codTipOperOrcamento != null) {
					// compareTo ignores scale, so 1000 and 1000.00 still match where equals would
					// not.
					isBudget = dynamicVO.asBigDecimal("CODTIPOPER").compareTo(codTipOperOrcamento) == 0;
				}
			}
			return DynamicFieldValue
					.builder(BigDecimal.valueOf(3).negate(), OriginEnum.ORDER_DETAILS, isBudget)
					.setFixedName("ORCAMENTO")
					.build();
		}
	};
	
	public static DynamicFieldInjector allowsEditingInjector = new DynamicFieldInjector() {
		
		@Override
		public DynamicFieldValue injectValue(Object pk, Object dynamicObject, Object parameter) {
			DynamicVO dynamicVO = (DynamicVO) dynamicObject;

			// Check if order is by portal
			Boolean throughPortal = !StringUtils.isEmpty(dynamicVO.asString("PECORG"));
			// Editable only when PECORG is set and DTFATUR is null; any DTFATUR value gives false.
			Boolean isConfirmed = dynamicVO.asTimestamp("DTFATUR") != null;
			
			return DynamicFieldValue
					.builder(BigDecimal.valueOf(4).negate(), OriginEnum.ORDER_DETAILS, (throughPortal && !isConfirmed))
					.setFixedName("PERMITE_EDICAO")
					.build();
		}
	};
	
	/**
	 * Built at class load, so showAttachments queries the database then; this show flag stays
	 * fixed until init replaces the definition.
	 */
	public static DynamicFieldInject fieldAttachmentInject = DynamicFieldInject.builder()
			.setDynamicField(DynamicField
					.builder(OriginEnum.ORDER_DETAILS, BigDecimal.valueOf(1).negate())
					.setDescription("ANEXOS")
					.setFixedName("ANEXOS")
					.setType(FieldPresentationTypeEnum.STRING)
					.setName("ANEXOS")
					.setShow(showAttachments())
					.setPK(false)
					.build()
					)
			.setDynamicFieldInjector(attachmentInjector)
			.build();
	
	/**
	 * This and the two hidden definitions below are built once and reused by every init.
	 */
	public static DynamicFieldInject fieldPecOriginInject = DynamicFieldInject.builder()
			.setDynamicField(DynamicField
					.builder(OriginEnum.ORDER_DETAILS, BigDecimal.valueOf(2).negate())
					.setDescription("Pedido lançado pelo portal")
					.setFixedName("ORIGEMPEC")
					.setType(FieldPresentationTypeEnum.STRING)
					.setName("ORIGEMPEC")
					.setShow(false)
					.setPK(false)
					.build()
					)
			.setDynamicFieldInjector(pecOriginInjector)
			.build();
	
	
	public static DynamicFieldInject fieldIsBudgetInject = DynamicFieldInject.builder()
			.setDynamicField(DynamicField
					.builder(OriginEnum.ORDER_DETAILS, BigDecimal.valueOf(3).negate())
					.setDescription("Orçamento")
					.setFixedName("ORCAMENTO")
					.setType(FieldPresentationTypeEnum.STRING)
					.setName("ORCAMENTO")
					.setShow(false)
					.setPK(false)
					.build()
					)
			.setDynamicFieldInjector(isBudgetInjector)
			.build();
	
	public static DynamicFieldInject fieldAllowsEditingInject = DynamicFieldInject.builder()
			.setDynamicField(DynamicField
					.builder(OriginEnum.ORDER_DETAILS, BigDecimal.valueOf(4).negate())
					.setDescription("Permite edição")
					.setFixedName("PERMITE_EDICAO")
					.setType(FieldPresentationTypeEnum.STRING)
					.setName("PERMITE_EDICAO")
					.setShow(false)
					.setPK(false)
					.build()
					)
			.setDynamicFieldInjector(allowsEditingInjector)
			.build();
	
	/**
	 * The additions fix the returned order: attachments, origin, budget, editing.
	 */
	public List<DynamicFieldInject> init() {
		// Overwrites the static field, so allDynamicField also sees the refreshed show flag
		// afterwards.
		fieldAttachmentInject = DynamicFieldInject.builder()
				.setDynamicField(DynamicField
						.builder(OriginEnum.ORDER_DETAILS, BigDecimal.valueOf(1).negate())
						.setDescription("ANEXOS")
						.setFixedName("ANEXOS")
						.setType(FieldPresentationTypeEnum.STRING)
						.setName("ANEXOS")
						.setShow(showAttachments())
						.setPK(false)
						.build()
						)
				.setDynamicFieldInjector(attachmentInjector)
				.build();

		injectors = new ArrayList<DynamicFieldInject>();
		injectors.add(fieldAttachmentInject);
		injectors.add(fieldPecOriginInject);
		injectors.add(fieldIsBudgetInject);
		injectors.add(fieldAllowsEditingInject);
		return injectors;
	}

	/**
	 * A fresh list each call, holding the shared static definitions; before any init the
	 * attachment one is the class-load version.
	 */
	public List<DynamicField> allDynamicField() {
		List<DynamicField> allDynamicFields = new ArrayList<DynamicField>();
		allDynamicFields.add(fieldAttachmentInject.getDynamicField());
		allDynamicFields.add(fieldPecOriginInject.getDynamicField());
		allDynamicFields.add(fieldIsBudgetInject.getDynamicField());
		allDynamicFields.add(fieldAllowsEditingInject.getDynamicField());
		return allDynamicFields;
	}

	/**
	 * Collects attachment rows whose CODATA equals the given number and whose TIPO is N as
	 * code/description pairs.
	 */
	private static List<KeyValueObject> listAttachments(BigDecimal nuNota) {
		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		ResultSet rs = null;
		List<KeyValueObject> attachments = new ArrayList<KeyValueObject>();
		
		// The setting is re-read on every call, so each record pays an extra query, and hidden
		// attachments skip the main query.
		if (showAttachments()) {
			try {
				EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
				jdbc = dwfEntityFacade.getJdbcWrapper();
				sql = new NativeSql(jdbc);
				sql.appendSql("SELECT  CODATA, DESCRICAO FROM TSIATA WHERE CODATA = :NUNOTA AND TIPO = 'N'");
				sql.setNamedParameter("NUNOTA", nuNota);
				rs = sql.executeQuery();
				
				while (rs.next()) {
					attachments.add(new KeyValueObject(rs.getBigDecimal("CODATA"), rs.getString("DESCRICAO")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on success and failure alike; a reference still null from an early failure
				// is passed as is.
				NativeSql.releaseResources(sql);
				JdbcUtils.closeResultSet(rs);
				JdbcWrapper.closeSession(jdbc);
			}
		}
		
		return attachments;
	}
	
	/**
	 * Reads EXBANEXO from the PECCPD row with the highest CODCPD, a null column counting as N.
	 */
	private static Boolean showAttachments() {
		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		ResultSet rs = null;

		try {
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql(jdbc);
			
			sql.appendSql("SELECT  nullValue(EXBANEXO, 'N') AS EXBANEXO FROM PECCPD WHERE CODCPD = (SELECT MAX(CODCPD) FROM PECCPD)");
			rs = sql.executeQuery();
			if (rs.next()) {
				// Only an exact S gives true; returning here still runs the finally block.
				return "S".equals(rs.getString("EXBANEXO"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			NativeSql.releaseResources(sql);
			JdbcUtils.closeResultSet(rs);
			JdbcWrapper.closeSession(jdbc);
		}
		
		// Reached when no row exists or the query throws, so attachments default to hidden.
		return false;
	}
}
