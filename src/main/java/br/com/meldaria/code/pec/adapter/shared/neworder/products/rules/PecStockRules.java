/*
 * Stock rule that keeps only products with positive available quantity, meaning stock minus
 * reserved minus WMS-blocked. getCriteria first reads the configuration flag; when that flag
 * allows empty stock, the condition is '1 = 1'. Otherwise buildParameters decides whether the
 * partner's default location applies. The condition then sums stock at that location, or else at
 * the company according to the product group's VALEST mode.
 */
package br.com.meldaria.code.pec.adapter.shared.neworder.products.rules;

import br.com.meldaria.code.pec.adapter.shared.commons.PecRules;
import br.com.meldaria.code.pec.adapter.shared.neworder.model.PecStockParameter;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.enums.PecProcess;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.enums.PecRuleTypeEnum;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.comercial.ComercialUtils;

import com.meldaria.util.BigDecimalUtil;

import java.math.BigDecimal;

/**
 * 
 * Filtro de Criterio responsavel pela consulta de estoque de acordo com o valor do campo Estoque do cadastro de grupo de produtos
 * 
 *
 */
public class PecStockRules implements PecRules {
	
	private BigDecimal idCompany;
	
	private PecStockParameter parameter;
	
	private boolean suggestsLocationByPartner;
	
	private static String space = " ";
	
	public PecStockRules(BigDecimal idCompany){
		this.idCompany = idCompany;
	}
	
	@Override
	public PecProcess getProcess() {
		return PecProcess.CRITERIA;
	}

	@Override
	public PecRuleTypeEnum getType() {
		return PecRuleTypeEnum.STOCK;
	}

	@Override
	public String getCriteria() {
		if (!showAll()) { 
			return buildCriteria();
		}
		return "1 = 1";
	}

	@Override
	public Object getInformation() {
		return null;
	}
	
	/**
	 * Reads VSPRODSALDOVAZIO from the PecConfiguracaoNovoPedido row with the highest CODNPD. Any
	 * exception falls through to true, so no stock filter is applied. The session is closed in
	 * finally.
	 */
	private boolean showAll() {
		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			JapeWrapper settingsDAO = JapeFactory.dao("PecConfiguracaoNovoPedido");
			DynamicVO settingsVO = settingsDAO.findOne("CODNPD = (SELECT MAX(CODNPD) FROM PECNPD )");
			return settingsVO.asBoolean("VSPRODSALDOVAZIO");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JapeSession.close(hnd);
		}
		return true;
	}
	

	/**
	 * When the partner location applies, the company lookup is skipped. Otherwise the company's
	 * LOCALPAD, zero when absent, drives the location filter.
	 */
	private String buildCriteria(){
		
		buildParameters();
		
		if (isStockByPartner()) {
			return buildStockByPartner();
		} else {
			DynamicVO companyVO = (DynamicVO) BancoUtils.findEntityVO("EmpresaFinanceiro", parameter.getIdCompany());
			BigDecimal idPlace = companyVO.asBigDecimalOrZero("LOCALPAD"); 
			return buildCriteria(idPlace);
		}
		
	}
	
	/**
	 * Chained arguments run in order, so suggestsLocationByPartner sets the field before
	 * findPartnerDefaultLocation reads it. Swapping these two setters would make the lookup read
	 * the flag from an earlier call, which is false on the first call.
	 */
	private void buildParameters() {
		this.parameter = PecStockParameter.builder()
				.setIdPartner(PecAuth.getCurrent().getIdPartner())
				.setIdCompany(idCompany)
				.setSuggestsLocationByPartner(suggestsLocationByPartner())
				.setIdPartnerDefaultLocation(findPartnerDefaultLocation())
				.build();
	}
	
	/**
	 * Follows the order template from system preferences to its operation type and reads
	 * SUGERELOCALPARC. The field is reset to false first, so an exception anywhere in the lookup
	 * leaves it false.
	 */
	private boolean suggestsLocationByPartner() {
		suggestsLocationByPartner = false;
		try {
			DynamicVO noteTemplateVO = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", PreferenciasSistemaHelper.getModeloNotaPedido());
			DynamicVO topVO = ComercialUtils.getTipoOperacao(noteTemplateVO.asBigDecimalOrZero("CODTIPOPER"));
			this.suggestsLocationByPartner = topVO.asBoolean("SUGERELOCALPARC");
			return suggestsLocationByPartner;
		} catch (Exception e) {
			e.printStackTrace();
			return suggestsLocationByPartner;
		}
	}
	
	private BigDecimal findPartnerDefaultLocation() {
		// This reads the partner's default only when the partner location is suggested and returns
		// zero otherwise.
		if (!suggestsLocationByPartner) {
			return BigDecimal.ZERO;
		}
		DynamicVO partnerVO = (DynamicVO) BancoUtils.findEntityVO("Parceiro", PecAuth.getCurrent().getIdPartner());
		return partnerVO.asBigDecimalOrZero("CODLOCALPADRAO");
	}
	
	
	/**
	 * Both conditions are required. If the flag is on but CODLOCALPADRAO is zero or null, the
	 * company-based condition is used instead.
	 */
	private boolean isStockByPartner() {		
		return parameter.isSuggestsLocationByPartner() && !BigDecimalUtil.isNullOrZero(parameter.getIdPartnerDefaultLocation());
	}
	
	/**
	 * Sums the available quantity at the partner's location across all companies. For location 12
	 * the inner query filters on CODLOCAL = 12, and the product passes when that sum is above
	 * zero.
	 */
	private String buildStockByPartner() {
		
		return String.format("EXISTS ( SELECT 1 FROM TGFEST WHERE (SELECT SUM(nullValue(ESTOQUE,0) - nullValue(RESERVADO,0) - nullValue(WMSBLOQUEADO,0)) AS ESTOQUE FROM TGFEST EST WHERE EST.CODPROD = TGFPRO.CODPROD AND CODLOCAL = %s) > 0)", parameter.getIdPartnerDefaultLocation().toString());		
		
	}
	
	
	/**
	 * ${CODEMP} stays a placeholder while the SQL is assembled, and every occurrence is replaced
	 * with the company id at the end.
	 */
	private String buildCriteria(BigDecimal idPlace) {
		
		StringBuilder criteria = new StringBuilder();
		criteria.append("EXISTS ( SELECT 1 FROM (").append(space);
		criteria.append("SELECT CASE WHEN GRU.VALEST IN ('A', 'E') THEN (SELECT SUM(nullValue(ESTOQUE,0) - nullValue(RESERVADO,0) - nullValue(WMSBLOQUEADO,0)) FROM TGFEST EST WHERE EST.CODPROD = TGFPRO.CODPROD AND EST.CODEMP = ${CODEMP} ").append(space);
			
		// compareTo == -1 means idPlace is greater than 1. So a LOCALPAD of 0 or 1 adds no
		// location filter to modes A and E, while 5 adds AND EST.CODLOCAL = 5.
		if (idPlace != null && BigDecimal.ONE.compareTo(idPlace) == -1) {
			criteria.append(" AND EST.CODLOCAL = ").append(idPlace).append(space);
		}
		criteria.append(") ");
		// Mode L resolves one location per product from TSIPAR settings, in CASE order: 0 when
		// PRECOPORLOC is set, then the company's LOCALPAD, then the product's CODLOCALPADRAO, then
		// the LOCALPADRAO setting, else 0.
		criteria.append("WHEN GRU.VALEST = 'L' THEN (SELECT SUM(nullValue(ESTOQUE,0) - nullValue(RESERVADO,0) - nullValue(WMSBLOQUEADO,0))  FROM TGFEST EST WHERE EST.CODPROD = TGFPRO.CODPROD AND EST.CODEMP = ${CODEMP} AND EST.CODLOCAL = ").append(" (SELECT CASE WHEN ((SELECT nullValue(LOGICO,'N') AS USAPRECOLOCAL FROM TSIPAR WHERE CHAVE = 'PRECOPORLOC' AND CODUSU = 0) = 'S') THEN 0 WHEN ((SELECT LOGICO AS UTILIZALOCAL FROM TSIPAR WHERE CHAVE = 'UTILIZALOCAL' AND CODUSU = 0) = 'S' AND (SELECT nullValue(LOCALPAD, 0) FROM TGFEMP WHERE CODEMP = ${CODEMP}) <> 0) THEN (SELECT LOCALPAD FROM TGFEMP WHERE CODEMP = ${CODEMP}) WHEN ((SELECT LOGICO AS UTILIZALOCAL FROM TSIPAR WHERE CHAVE = 'UTILIZALOCAL' AND CODUSU = 0) = 'S' AND PROD.USALOCAL = 'S' AND PROD.CODLOCALPADRAO IS NOT NULL) THEN PROD.CODLOCALPADRAO WHEN ((SELECT LOGICO AS UTILIZALOCAL FROM TSIPAR WHERE CHAVE = 'UTILIZALOCAL' AND CODUSU = 0) = 'S' AND PROD.USALOCAL = 'S' AND PROD.CODLOCALPADRAO IS NULL AND (SELECT LOGICO AS VLRPADUSALOCAL FROM TSIPAR WHERE CHAVE = 'VLRPADUSALOCAL' AND CODUSU = 0) = 'S') THEN ( SELECT INTEIRO AS LOCALPADRAO FROM TSIPAR WHERE CHAVE = 'LOCALPADRAO' AND CODUSU = 0) ELSE 0 END AS LOCALPRODUTO FROM TGFPRO PROD WHERE PROD.CODPROD = TGFPRO.CODPROD))").append(space);
		// Mode S sums this company together with the one named in its EMPSOMA, which defaults to
		// the company itself.
		criteria.append("WHEN GRU.VALEST = 'S' THEN (SELECT SUM(nullValue(ESTOQUE,0) - nullValue(RESERVADO,0) - nullValue(WMSBLOQUEADO,0))  FROM TGFEST EST WHERE EST.CODPROD = TGFPRO.CODPROD AND (EST.CODEMP = ${CODEMP} OR EST.CODEMP = (SELECT nullValue(EMPSOMA, ${CODEMP}) FROM TGFEMP WHERE CODEMP = ${CODEMP})))").append(space);
		criteria.append("ELSE (SELECT SUM(nullValue(ESTOQUE,0) - nullValue(RESERVADO,0) - nullValue(WMSBLOQUEADO,0)) FROM TGFEST EST WHERE EST.CODPROD = TGFPRO.CODPROD )").append(space);
		criteria.append("END AS ESTOQUE").append(space);
		// The group row comes from the product's CODGRUPOPROD. A product with no stock rows sums
		// to NULL, which fails the > 0 test, so it is left out.
		criteria.append("FROM TGFGRU GRU WHERE GRU.CODGRUPOPROD = TGFPRO.CODGRUPOPROD) VALORESTOQUE  WHERE VALORESTOQUE.ESTOQUE > 0)").append(space);
		return criteria.toString().replace("${CODEMP}", parameter.getIdCompany().toString());

	}
	

}
