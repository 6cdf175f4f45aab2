/*
 * Decides which stock location a new order line uses for a product. The constructor captures the
 * logged-in partner, the company and three preference switches, and reads from the order
 * template's operation type whether the partner's own location should be suggested. find then
 * tries candidates in a fixed priority and falls back to zero. The settings are held on the
 * instance and reused by every find call, but the company, partner and product records are read
 * again on each call.
 */
package br.com.meldaria.code.pec.adapter.shared.neworder;

import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;
import br.com.meldaria.code.pec.helper.nota.LancarNotaHelper;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.bmp.PersistentLocalEntity;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.comercial.ComercialUtils;

import java.math.BigDecimal;

public class PecDefaultLocation {
    private BigDecimal idPartner;
    private BigDecimal idCompany;

    private Boolean useLocal;
    private Boolean useDefaultLocation;
    private Boolean usePartnerDefaultLocation;
    private BigDecimal defaultLocation;

    public PecDefaultLocation(BigDecimal nuNotaModelo, BigDecimal idCompany) throws Exception {
        this.idPartner = PecAuth.getCurrent().getIdPartner();
        this.idCompany = idCompany;

        this.useLocal = PreferenciasSistemaHelper.utilizaLocal();
        this.useDefaultLocation = PreferenciasSistemaHelper.getLocalPadraoUtilizaLocal();
        // A null template skips the lookup and turns off the partner location step.
        this.usePartnerDefaultLocation = nuNotaModelo == null ? false : usePartnerDefaultLocation(nuNotaModelo);
        this.defaultLocation = PreferenciasSistemaHelper.getLocalPadrao();
    }

    /**
     * Priority: the partner location when enabled and non-zero. Then, only if useLocal is true:
     * the company's LOCALPAD when non-zero, the product's CODLOCALPADRAO when USALOCAL is "S", and
     * the global default when useDefaultLocation is true. Example: partner location 0, company
     * LOCALPAD null, and a product with USALOCAL "S" and CODLOCALPADRAO 5 give 5. Any exception,
     * or no match, returns ZERO.
     */
    public BigDecimal find(BigDecimal idProduct) {
        try {
            // Company and product are read before the partner check, so a failure in either
            // returns ZERO even when a partner location exists.
            BigDecimal companyLocation = findCompanyLocation();
            BigDecimal partnerLocation = usePartnerDefaultLocation ? findPartnerLocation() : null;
            DynamicVO productVO = (DynamicVO) BancoUtils.findEntityVO("Produto", idProduct);

            if (partnerLocation != null && partnerLocation.compareTo(BigDecimal.ZERO) != 0) {
                return partnerLocation;
            }

            if (useLocal) {
                Boolean usaLocal = "S".equals(productVO.asString("USALOCAL"));
                BigDecimal codLocalPadrao = productVO.asBigDecimal("CODLOCALPADRAO");

                if (companyLocation != null && companyLocation.compareTo(BigDecimal.ZERO) != 0) {
                    return companyLocation;
                }

                if (usaLocal && codLocalPadrao != null) {
                    return codLocalPadrao;
                }

                // Returns defaultLocation as stored, without the zero check applied to the other
                // candidates.
                if (useDefaultLocation) {
                    return defaultLocation;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return BigDecimal.ZERO;
    }

    /**
     * Goes from the template to its CODTIPOPER operation type and then to that type's
     * SUGERELOCALPARC flag; any failure along the way yields false.
     */
    private Boolean usePartnerDefaultLocation(BigDecimal nuNotaModelo) {
        try {
            PersistentLocalEntity notaModeloEntity = LancarNotaHelper.findNotaModelo(nuNotaModelo);
            DynamicVO modeloNotaVO = (DynamicVO) notaModeloEntity.getValueObject();
            DynamicVO topVO = ComercialUtils.getTipoOperacao(modeloNotaVO.asBigDecimalOrZero("CODTIPOPER"));

            return topVO.asBoolean("SUGERELOCALPARC");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private BigDecimal findPartnerLocation() throws Exception {
        DynamicVO parceiroVO = (DynamicVO) BancoUtils.findEntityVO("Parceiro", idPartner);
        return parceiroVO.asBigDecimal("CODLOCALPADRAO");
    }

    /**
     * Without a company id there is no company candidate, so find moves on to the product rules.
     */
    private BigDecimal findCompanyLocation() throws Exception {
        if (idCompany != null) {
            DynamicVO empresaVO = (DynamicVO) BancoUtils.findEntityVO("EmpresaFinanceiro", idCompany);
            return empresaVO.asBigDecimal("LOCALPAD");
        }

        return null;
    }

    public BigDecimal getIdPartner() {
        return idPartner;
    }

    public BigDecimal getIdCompany() {
        return idCompany;
    }

    public Boolean getUseLocal() {
        return useLocal;
    }

    public Boolean getUseDefaultLocation() {
        return useDefaultLocation;
    }

    public Boolean getUsePartnerDefaultLocation() {
        return usePartnerDefaultLocation;
    }

    public BigDecimal getDefaultLocation() {
        return defaultLocation;
    }

    public void setIdPartner(BigDecimal idPartner) {
        this.idPartner = idPartner;
    }

    public void setIdCompany(BigDecimal idCompany) {
        this.idCompany = idCompany;
    }

    public void setUseLocal(Boolean useLocal) {
        this.useLocal = useLocal;
    }

    public void setUseDefaultLocation(Boolean useDefaultLocation) {
        this.useDefaultLocation = useDefaultLocation;
    }

    public void setUsePartnerDefaultLocation(Boolean usePartnerDefaultLocation) {
        this.usePartnerDefaultLocation = usePartnerDefaultLocation;
    }

    public void setDefaultLocation(BigDecimal defaultLocation) {
        this.defaultLocation = defaultLocation;
    }
}
