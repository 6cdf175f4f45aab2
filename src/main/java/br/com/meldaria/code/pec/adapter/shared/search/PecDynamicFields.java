/*
 * Loads the search-field configuration for one origin and configuration number, and turns database
 * rows into DynamicField objects. Each public finder opens a JapeSession and queries "PecCampos"
 * rows filtered by the origin key and the configuration id held in the two fields. The exception
 * is findParam, which queries a "Campo" row by name and origin table. The session is closed in
 * finally. Each row goes through buildField or buildFieldParam, which read the matching "Campo"
 * record and the "PecOpcoesCampo" options through the DWF facade while that session is still open.
 * Errors are printed, and the method then returns null or whatever list was built so far.
 */
package br.com.meldaria.code.pec.adapter.shared.search;

import br.com.meldaria.code.pec.adapter.skw.commons.model.enums.SkwOriginEnum;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.core.JapeSession.SessionHandle;
import br.com.meldaria.jape.util.FinderWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.StringUtils;

import io.codetec.pec.domain.entity.search.DynamicField;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;
import io.codetec.pec.domain.entity.shared.commons.KeyValue.KeyValueBuilder;
import io.codetec.pec.domain.entity.shared.commons.enums.FieldPresentationTypeEnum;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PecDynamicFields {
	
	/**
	 * Origin and configuration id are fixed at construction and scope every query and option
	 * lookup this instance makes.
	 */
	private SkwOriginEnum origin;
	private BigDecimal id;
	
	public PecDynamicFields(SkwOriginEnum origin, BigDecimal id) {
		this.origin = origin;
		this.id = id;
	}
	
	/**
	 * Returns null both when no "PecCampos" row matches the name and when any step throws, so a
	 * caller cannot tell the two cases apart.
	 */
	public DynamicField findOne(String name) {
		SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			JapeWrapper fieldDAO = JapeFactory.dao("PecCampos");
			DynamicVO pecFieldVO = fieldDAO
				.findOne(
					"this.ORIGEM = (?) AND this.CODCFG = ? AND NOMECAMPO = ?", 
					new Object[] { origin.getDetails().getKey(), id, name }
				);
			
			if (pecFieldVO == null) {
				return null;
			}
			
			return this.buildField(pecFieldVO);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JapeSession.close(hnd);
		}
		
		return null;
	}
	
	/**
	 * Unlike findOne, this looks the name up in "Campo" against the origin's table only, without
	 * the configuration id, and builds the result with buildFieldParam.
	 */
	public DynamicField findParam(String name) {
		SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			JapeWrapper fieldDAO = JapeFactory.dao("Campo");
			DynamicVO ddFieldVO = fieldDAO
				.findOne(
					"NOMECAMPO = ? AND NOMETAB = ?", 
					new Object[] { name, origin.getDetails().getTable() }
				);
			
			if (ddFieldVO == null) {
				return null;
			}
			
			return this.buildFieldParam(ddFieldVO);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JapeSession.close(hnd);
		}
		
		return null;
	}
	
	/**
	 * The inner try closes the session even when the query or a buildField call fails. The outer
	 * catch then swallows the error, so a failure part-way through returns the fields built before
	 * it rather than an empty list.
	 */
	public List<DynamicField> findAll() {
		
		final List<DynamicField> fields = new ArrayList<>();
		
		try {
			SessionHandle hnd = null;
			
			try {
				hnd = JapeSession.open();
				EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
				FinderWrapper finderCampos = new FinderWrapper("PecCampos", "this.ORIGEM = (?) AND this.CODCFG = ?");
				finderCampos.setFinderArguments(new Object[] { origin.getDetails().getKey(), id });
				Collection<DynamicVO> fieldsVos = dwfFacade.findByDynamicFinderAsVO(finderCampos);
				
				// Each row costs further lookups inside buildField (its "Campo" record and its
				// options), so every field adds queries after the finder query.
				for (DynamicVO pecFieldVO : fieldsVos) {
					fields.add(this.buildField(pecFieldVO));
				}
				
			} finally {
				JapeSession.close(hnd);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return fields;
	}
	
	public List<DynamicField> findAllOpenSearchFields() {
		
		final List<DynamicField> fields = new ArrayList<>();
		
		try {
			SessionHandle hnd = null;
			
			try {
				hnd = JapeSession.open();
				EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
				// Same as findAll, with the extra condition TEMFILTROPESQ = 'S' on the
				// configuration rows.
				FinderWrapper finderCampos = new FinderWrapper("PecCampos", "this.ORIGEM = (?) AND TEMFILTROPESQ = 'S' AND this.CODCFG = ?");
				finderCampos.setFinderArguments(new Object[] { origin.getDetails().getKey(), id });
				Collection<DynamicVO> fieldsVos = dwfFacade.findByDynamicFinderAsVO(finderCampos);
				
				for (DynamicVO pecFieldVO : fieldsVos) {
					fields.add(this.buildField(pecFieldVO));
				}
				
			} finally {
				JapeSession.close(hnd);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return fields;
	}

	/**
	 * Returns false when the field is missing and also when the lookup failed, because findOne
	 * yields null in both cases.
	 */
	public boolean isPresentationField(String name) {
		final DynamicField field = findOne(name);
		return field != null && field.isPresentationField();
	}
	
	/**
	 * Joins a "PecCampos" row to its "Campo" record through NUCAMPO. Name and base type come from
	 * "Campo", while position, mask and the display flags come from the configuration row.
	 */
	private DynamicField buildField(DynamicVO pecFieldVO) throws Exception {
		EntityFacade dwf = EntityFacadeFactory.getDWFFacade();
		DynamicVO fieldVO = (DynamicVO) dwf.findEntityByPrimaryKeyAsVO("Campo", pecFieldVO.asBigDecimal("NUCAMPO"));
		
		final DynamicField dynamicField = DynamicField
			.builder(
				OriginEnum.valueOf(origin.toString()), 
				fieldVO.asBigDecimal("NUCAMPO")
			)
			.setName(fieldVO.asString("NOMECAMPO"))
			.setPosition(pecFieldVO.asBigDecimal("ORDEM"))
			.setDescription(getDescription(pecFieldVO, fieldVO))
			.setPresentationField(pecFieldVO.asBoolean("APRESENTACAO"))
			.setType(
				pecFieldVO.asBoolean("APRESENTACAO") ? 
					FieldPresentationTypeEnum.STRING : 
					FieldPresentationTypeEnum.getById(fieldVO.asString("TIPCAMPO"))
			)
			.setMask(pecFieldVO.asString("MASCARA"))
			.setPK(pecFieldVO.asBoolean("ISPK"))
			.setShow(pecFieldVO.asBoolean("EXIBIR"))
			.setShowFilter(pecFieldVO.asBoolean("TEMFILTRO"))
			.setShowSorting(pecFieldVO.asBoolean("TEMORDENACAO"))
			.setFixedName(getFixedName(pecFieldVO))
			.setOptions(findAllOptionsById(dwf, pecFieldVO.asBigDecimal("NUCAMPO")))
			.build();
		
		return dynamicField;
	}
	
	/**
	 * Builds from a "Campo" row alone, so only name, position, description, type and options are
	 * set. The configuration flags, mask and fixed name are left unset.
	 */
	private DynamicField buildFieldParam(DynamicVO fieldVO) throws Exception {
		EntityFacade dwf = EntityFacadeFactory.getDWFFacade();
		final DynamicField dynamicField = DynamicField
			.builder(
				OriginEnum.valueOf(origin.toString()), 
				fieldVO.asBigDecimal("NUCAMPO")
			)
			.setName(fieldVO.asString("NOMECAMPO"))
			.setPosition(fieldVO.asBigDecimal("ORDEM"))
			.setDescription(fieldVO.asString("DESCRCAMPO"))
			.setType(FieldPresentationTypeEnum.getById(fieldVO.asString("TIPCAMPO")))
			.setOptions(findAllOptionsById(dwf, fieldVO.asBigDecimal("NUCAMPO")))
			.build();		
		
		return dynamicField;
	}

	/**
	 * The configuration row's DESCRICAO wins when it is not empty; otherwise the "Campo"
	 * DESCRCAMPO is used. For example, an empty DESCRICAO with DESCRCAMPO "Cliente" gives
	 * "Cliente".
	 */
	private String getDescription(DynamicVO pecFieldVO, DynamicVO fieldVO) {
		final String descriptionField = StringUtils.getEmptyAsNull(fieldVO.asString("DESCRCAMPO"));
		final String descriptionPec = StringUtils.getEmptyAsNull(pecFieldVO.asString("DESCRICAO"));
		
		return StringUtils.isEmpty(descriptionPec) 
				? descriptionField
				: descriptionPec;
	}
	
	// The fixed name is the third dash-separated segment of the web layout, or of the mobile layout when there is no web one
	private String getFixedName(DynamicVO pecFieldVO) {
		// When neither layout is set, the result is an empty string, not null.
		if (
			StringUtils.isEmpty(pecFieldVO.asString("LAYOUTWEB")) &&
			StringUtils.isEmpty(pecFieldVO.asString("MOBILE"))
		) {
			return "";
		}
		
		if (StringUtils.isEmpty(pecFieldVO.asString("LAYOUTWEB"))) {
			// Needs at least three dash-separated segments in the layout text; for example,
			// "a-b-c-d" yields "c".
			final String[] fixedName = pecFieldVO.asString("MOBILE").split("-");
			return fixedName[2];
		} else {
			final String[] fixedName = pecFieldVO.asString("LAYOUTWEB").split("-"); 
			return fixedName[2];
		}
	}
	
	/**
	 * The parameter id is the field number, while this.id is the configuration; the arguments
	 * follow the order of the three placeholders. Each option row becomes a KeyValue of VALOR and
	 * DESCRICAO plus its COR, and an empty list means the field has no options.
	 */
	private List<KeyValue> findAllOptionsById(EntityFacade dwf, BigDecimal id) throws Exception {
		final List<KeyValue> allOptions = new ArrayList<>();
		
		final FinderWrapper finderOptions = new FinderWrapper("PecOpcoesCampo", "this.CODCFG =  (?) AND this.NUCAMPO = (?) AND ORIGEM = (?)", new Object[] { this.id, id, origin.getDetails().getKey() });
		Collection<DynamicVO> optionsVOs = dwf.findByDynamicFinderAsVO(finderOptions);
		for (DynamicVO option : optionsVOs) {
			KeyValueBuilder keyValueBuilder = KeyValue
				.builder(
					option.asString("VALOR"),
					option.asString("DESCRICAO")
				)
				.cor(option.asString("COR"));
			allOptions.add(keyValueBuilder.build());
		}
		
		return allOptions;
	}
	
}
