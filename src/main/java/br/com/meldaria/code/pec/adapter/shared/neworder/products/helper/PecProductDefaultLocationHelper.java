/*
 * Picks the default stock location for a product on an order. The constructor snapshots the system
 * location preferences and the system default location. It also records whether the invoice
 * template's operation type suggests the partner's location. search then reads the partner,
 * company and product records on every call and applies a fixed order of precedence. Preference
 * flags are read only once, so a helper reused across products keeps the values from its creation.
 */
package br.com.meldaria.code.pec.adapter.shared.neworder.products.helper;

import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;
import br.com.meldaria.code.pec.helper.nota.LancarNotaHelper;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.bmp.PersistentLocalEntity;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.comercial.ComercialUtils;

import java.math.BigDecimal;

public class PecProductDefaultLocationHelper {

	private BigDecimal partnerId;
	private BigDecimal idCompany;
	private Boolean usesLocation;
	private Boolean usesDefaultLocation;
	private Boolean suggestsPartnerDefaultLocation;
	private BigDecimal defaultLocation;
	
	public PecProductDefaultLocationHelper(BigDecimal idInvoiceTemplate, BigDecimal partnerId, BigDecimal idCompany) throws Exception {
		this.partnerId = partnerId;
		this.idCompany = idCompany;
		this.usesLocation = PreferenciasSistemaHelper.utilizaLocal();
		this.usesDefaultLocation = PreferenciasSistemaHelper.getLocalPadraoUtilizaLocal();
		// Without a template the partner location is never consulted; failures inside the check
		// also count as false.
		this.suggestsPartnerDefaultLocation = (idInvoiceTemplate == null) ? false : suggestsDefaultLocationByPartner(idInvoiceTemplate);
		this.defaultLocation = PreferenciasSistemaHelper.getLocalPadrao();
	}

	/**
	 * A nonzero partner location wins. Otherwise, and only when the system uses locations, the
	 * order is: a nonzero company location, then the product's own default when the product has
	 * USALOCAL "S", then the system default when that preference is on. E.g. partner 0 and company
	 * 5 give 5. Partner 0, company null, product USALOCAL "N" and the system flag on give the
	 * system default. Every other path, and any exception, returns zero.
	 */
	public BigDecimal search(BigDecimal prodId) {
		try {
			BigDecimal defaultCompanyLocation = findCompanyLocation();
			BigDecimal partnerDefaultLocation = suggestsPartnerDefaultLocation ? findPartnerLocation() : null;
			DynamicVO productVO = (DynamicVO) BancoUtils.findEntityVO("Produto", prodId);
			if (partnerDefaultLocation != null && partnerDefaultLocation.compareTo(BigDecimal.ZERO) != 0) {
				return partnerDefaultLocation;
			} else if (usesLocation) {
				// Shadows the field of the same name: this is the product's own flag, while the
				// branch above tested the system preference.
				Boolean usesLocation = "S".equals(productVO.asString("USALOCAL"));
				BigDecimal defaultLocationId = productVO.asBigDecimal("CODLOCALPADRAO");
				if (defaultCompanyLocation != null && defaultCompanyLocation.compareTo(BigDecimal.ZERO) != 0 ) {
					return defaultCompanyLocation;
				} else if (usesLocation && defaultLocationId != null) {
					return defaultLocationId;
				} else if (usesDefaultLocation) {
					return defaultLocation;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return BigDecimal.ZERO;
	}
	
	private Boolean suggestsDefaultLocationByPartner(BigDecimal idInvoiceTemplate) {
		try {
			PersistentLocalEntity notaModeloEntity = LancarNotaHelper.findNotaModelo(idInvoiceTemplate);
			DynamicVO invoiceTemplateVO = (DynamicVO) notaModeloEntity.getValueObject();
			DynamicVO topVO = ComercialUtils.getTipoOperacao(invoiceTemplateVO.asBigDecimalOrZero("CODTIPOPER"));
			return topVO.asBoolean("SUGERELOCALPARC");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private BigDecimal findPartnerLocation() throws Exception{
		DynamicVO partnerVO = (DynamicVO) BancoUtils.findEntityVO("Parceiro", partnerId);
		return partnerVO.asBigDecimal("CODLOCALPADRAO");
	}
	
	/**
	 * Returns null without a query when no company was given, which search treats like a zero
	 * location.
	 */
	private BigDecimal findCompanyLocation() throws Exception{
		if (idCompany != null) {
			DynamicVO companyVO = (DynamicVO) BancoUtils.findEntityVO("EmpresaFinanceiro", idCompany);
			return companyVO.asBigDecimal("LOCALPAD");
		}
		return null;
	}

	public BigDecimal getPartnerId() {
		return this.partnerId;
	}

	public BigDecimal getIdCompany() {
		return idCompany;
	}

	public Boolean getUsesLocation() {
		return usesLocation;
	}

	public Boolean getUsesDefaultLocation() {
		return usesDefaultLocation;
	}

	public Boolean getSuggestsPartnerDefaultLocation() {
		return suggestsPartnerDefaultLocation;
	}

	public BigDecimal getDefaultLocation() {
		return defaultLocation;
	}
}
