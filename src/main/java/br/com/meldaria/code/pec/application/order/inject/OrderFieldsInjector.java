/*
 * Supplies four computed columns for order records: status, available reports, whether editing is
 * allowed and whether the order came through the portal. Each static DynamicFieldInject pairs a
 * DynamicField definition with an injector that builds the per-record value under the same
 * negative id and fixed name. The status and report definitions carry option lists fetched from
 * helpers, so init rebuilds both to refresh those options and then replaces the shared injectors
 * list. allDynamicField returns whatever definitions the static fields hold at call time.
 */
package br.com.meldaria.code.pec.application.order.inject;

import br.com.meldaria.code.pec.adapter.skw.commons.model.enums.SkwOriginEnum;
import br.com.meldaria.code.pec.adapter.skw.order.helper.SkwOrderReportHelper;
import br.com.meldaria.code.pec.adapter.skw.order.helper.SkwOrderStatusHelper;
import br.com.meldaria.jape.vo.DynamicVO;

import com.meldaria.util.StringUtils;

import io.codetec.pec.domain.entity.search.DynamicField;
import io.codetec.pec.domain.entity.search.DynamicFieldInject;
import io.codetec.pec.domain.entity.search.DynamicFieldInjectTemplate;
import io.codetec.pec.domain.entity.search.DynamicFieldInjector;
import io.codetec.pec.domain.entity.search.DynamicFieldValue;
import io.codetec.pec.domain.entity.shared.commons.enums.FieldPresentationTypeEnum;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OrderFieldsInjector implements DynamicFieldInjectTemplate {

	/**
	 * Replaced with a new list on every init, so lists returned earlier are left unchanged.
	 */
	public static List<DynamicFieldInject> injectors = new ArrayList<DynamicFieldInject>();
	
	/**
	 * Looks up the status by the record's primary key, which must be a BigDecimal; any exception,
	 * including a failed cast, is printed and the column is still produced with a null value.
	 */
	public static DynamicFieldInjector statusInjector = new DynamicFieldInjector() {
		
		@Override
		public DynamicFieldValue injectValue(Object pk, Object dynamicObject, Object parameter) {
			DynamicVO dynamicVO = (DynamicVO) dynamicObject;
			try {
				return DynamicFieldValue
						.builder(BigDecimal.valueOf(1).negate(), OriginEnum.ORDER, SkwOrderStatusHelper.findOrderStatus((BigDecimal) pk).getOrder())
						.setFixedName("STATUS")
						.build();
			} catch (Exception e) {
				e.printStackTrace();
				return DynamicFieldValue
						.builder(BigDecimal.valueOf(1).negate(), OriginEnum.ORDER, null)
						.setFixedName("STATUS")
						.build();
			}
		}
	};
	
	/**
	 * Lists reports for the ORDER origin with BigDecimal.ONE and the record's NUNOTA, the same
	 * origin and second argument the report definition uses for its options.
	 */
	public static DynamicFieldInjector reportInjector = new DynamicFieldInjector() {
		
		@Override
		public DynamicFieldValue injectValue(Object pk, Object dynamicObject, Object parameter) {
			DynamicVO dynamicVO = (DynamicVO) dynamicObject;
			return DynamicFieldValue
					.builder(BigDecimal.valueOf(2).negate(), OriginEnum.ORDER, SkwOrderReportHelper.listReports(SkwOriginEnum.ORDER, BigDecimal.ONE, dynamicVO.asBigDecimal("NUNOTA")))
					.setFixedName("RELATORIO")
					.build();
		}
	};
	
	/**
	 * True only when PECORG is non-empty and DTFATUR is null; a portal record later given a
	 * DTFATUR timestamp flips to false.
	 */
	public static DynamicFieldInjector allowsEditingInjector = new DynamicFieldInjector() {
		
		@Override
		public DynamicFieldValue injectValue(Object pk, Object dynamicObject, Object parameter) {
			DynamicVO dynamicVO = (DynamicVO) dynamicObject;

			// Check if order is by portal
			Boolean throughPortal = !StringUtils.isEmpty(dynamicVO.asString("PECORG"));

			Boolean isConfirmed = dynamicVO.asTimestamp("DTFATUR") != null;
			
			return DynamicFieldValue
					.builder(BigDecimal.valueOf(3).negate(), OriginEnum.ORDER, (throughPortal && !isConfirmed))
					.setFixedName("PERMITE_EDICAO")
					.build();
		}
	};
	
	/**
	 * Same portal test as the editing check, exposed on its own as a hidden column.
	 */
	public static DynamicFieldInjector pecOriginInjector = new DynamicFieldInjector() {
		
		@Override
		public DynamicFieldValue injectValue(Object pk, Object dynamicObject, Object parameter) {
			DynamicVO dynamicVO = (DynamicVO) dynamicObject;

			Boolean throughPortal = !StringUtils.isEmpty(dynamicVO.asString("PECORG"));
			return DynamicFieldValue
					.builder(BigDecimal.valueOf(4).negate(), OriginEnum.ORDER, throughPortal)
					.setFixedName("ORIGEMPEC")
					.build();
		}
	};
	
	/**
	 * Built at class load, so listStatusKeyValue runs then; its options stay fixed until init
	 * rebuilds this definition.
	 */
	public static DynamicFieldInject fieldStatusInject = DynamicFieldInject.builder()
			.setDynamicField(DynamicField
					.builder(OriginEnum.ORDER, BigDecimal.valueOf(1).negate())
					.setDescription("Status")
					.setFixedName("STATUS")
					.setType(FieldPresentationTypeEnum.STRING)
					.setName("STATUS")
					.setShow(true)
					.setPK(false)
					.setOptions(SkwOrderStatusHelper.listStatusKeyValue())
					.build()
					)
			.setDynamicFieldInjector(statusInjector)
			.build();
	
	/**
	 * Options come from the two-argument listReports at class load, while reportInjector calls the
	 * three-argument form per record.
	 */
	public static DynamicFieldInject fieldReportInject = DynamicFieldInject.builder()
			.setDynamicField(DynamicField
					.builder(OriginEnum.ORDER, BigDecimal.valueOf(2).negate())
					.setDescription("Relatórios")
					.setFixedName("RELATORIO")
					.setType(FieldPresentationTypeEnum.STRING)
					.setName("RELATORIO")
					.setShow(true)
					.setPK(false)
					.setOptions(SkwOrderReportHelper.listReports(SkwOriginEnum.ORDER, BigDecimal.ONE))
					.build()
					)
			.setDynamicFieldInjector(reportInjector)
			.build();

	/**
	 * This and the origin definition below are hidden, built once at class load and reused by
	 * every init.
	 */
	public static DynamicFieldInject fieldAllowsEditingInject = DynamicFieldInject.builder()
			.setDynamicField(DynamicField
					.builder(OriginEnum.ORDER, BigDecimal.valueOf(3).negate())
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

	public static DynamicFieldInject fieldPecOriginInject = DynamicFieldInject.builder()
			.setDynamicField(DynamicField
					.builder(OriginEnum.ORDER, BigDecimal.valueOf(4).negate())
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

	
	public List<DynamicFieldInject> init() {
		// Rebuilt first so the report options reflect the helper's current data instead of what
		// was loaded with the class.
		fieldReportInject = DynamicFieldInject.builder()
				.setDynamicField(DynamicField
						.builder(OriginEnum.ORDER, BigDecimal.valueOf(2).negate())
						.setDescription("Relatórios")
						.setFixedName("RELATORIO")
						.setType(FieldPresentationTypeEnum.STRING)
						.setName("RELATORIO")
						.setShow(true)
						.setPK(false)
						.setOptions(SkwOrderReportHelper.listReports(SkwOriginEnum.ORDER, BigDecimal.ONE))
						.build()
						)
				.setDynamicFieldInjector(reportInjector)
				.build();
		
		fieldStatusInject = DynamicFieldInject.builder()
				.setDynamicField(DynamicField
						.builder(OriginEnum.ORDER, BigDecimal.valueOf(1).negate())
						.setDescription("Status")
						.setFixedName("STATUS")
						.setType(FieldPresentationTypeEnum.STRING)
						.setName("STATUS")
						.setShow(true)
						.setPK(false)
						.setOptions(SkwOrderStatusHelper.listStatusKeyValue())
						.build()
						)
				.setDynamicFieldInjector(statusInjector)
				.build();
		
		// Additions fix the returned order: status, report, editing, origin.
		injectors = new ArrayList<DynamicFieldInject>();
		injectors.add(fieldStatusInject);
		injectors.add(fieldReportInject);
		injectors.add(fieldAllowsEditingInject);
		injectors.add(fieldPecOriginInject);
		return injectors;
	}

	/**
	 * Builds a new list each call from the current static definitions; before any init these are
	 * the class-load versions.
	 */
	public List<DynamicField> allDynamicField() {
		List<DynamicField> allDynamicFields = new ArrayList<DynamicField>();
		allDynamicFields.add(fieldStatusInject.getDynamicField());
		allDynamicFields.add(fieldReportInject.getDynamicField());
		allDynamicFields.add(fieldAllowsEditingInject.getDynamicField());
		allDynamicFields.add(fieldPecOriginInject.getDynamicField());
		return allDynamicFields;
	}

}
