/*
 * Computes a product's available stock by summing on-hand minus reserved minus blocked quantities
 * over stock rows. The row filter is chosen from the product group's validation type and the
 * default-location settings: location only, company, company plus location, company group, or no
 * filter. build resolves the default location, calls find for the base unit, then converts that
 * quantity into each alternative volume marked for display and returns unit/quantity pairs. Each
 * query method opens its own JDBC session and releases it in finally, so calls share no connection
 * state. Errors are printed and give zero instead of propagating.
 */
package br.com.meldaria.code.pec.adapter.shared.neworder;

import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.injects.CamposProdutosInjector;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.comercial.UnidadeProdutoUtils;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.BigDecimalUtil;

import io.codetec.pec.domain.entity.shared.commons.KeyValue;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import static java.math.BigDecimal.ZERO;

public class PecStock {

    /**
     * Product code that every query filters on; both constructors set it.
     */
    private BigDecimal idProduct;
    /**
     * Gives the location that build passes to find; null when the object is built from a bare
     * product code.
     */
    private PecDefaultLocation defaultLocation;
    /**
     * Product record that supplies the group validation type, the base unit CODVOL and the
     * alternative volumes; null with the single-argument constructor.
     */
    private DynamicVO productVO;

    public PecStock(BigDecimal codProd) {
        this.idProduct = codProd;
    }

    public PecStock(DynamicVO productVO, PecDefaultLocation defaultLocation) {
        this.idProduct = productVO.asBigDecimal("CODPROD");
        this.defaultLocation = defaultLocation;
        this.productVO = productVO;
    }

    /**
     * Needs the two-argument constructor, because it reads both productVO and defaultLocation. The
     * base unit comes first, then one entry per alternative volume whose EXIBEUNI is "S". On any
     * failure inside the try, the trace is printed and the entries gathered so far are returned.
     */
    public List<KeyValue> build() {
        List<KeyValue> options = new ArrayList<>();
        // The validation type comes from the product's group and decides which filter find
        // applies.
        String validationType = productVO.asDymamicVO("GrupoProduto").asString("VALEST");
        BigDecimal stock = ZERO;
        try {
            BigDecimal codLocalPadrao = defaultLocation.find(idProduct);
            // The partner comes from the current PecAuth context, not from productVO; the
            // no-control overload means no CONTROLE filter.
            stock = find(validationType, productVO.asBigDecimal("CODPROD"), PecAuth.getCurrent().getIdPartner(), codLocalPadrao, defaultLocation.getUsePartnerDefaultLocation());
            Collection<DynamicVO> volumesVOs = (Collection<DynamicVO>) productVO.getProperty("VolumeAlternativo");
            // The base-unit entry is added before any volume is examined; a null stock is shown as
            // zero.
            options.add(KeyValue.builder(productVO.asString("CODVOL"), BigDecimalUtil.getValueOrZero(stock)).build());
            if (volumesVOs != null) {
                for (DynamicVO volumeVO : volumesVOs) {
                    BigDecimal quantity = ZERO;
                    try {
                        // Converts the base-unit stock into this volume's unit. If the conversion
                        // throws, quantity stays zero and the entry is still added when the volume
                        // is displayed.
                        quantity = UnidadeProdutoUtils.converteQuantidadePorUnidadeVolume(productVO, stock, " ", productVO.asString("CODVOL"), volumeVO.asString("CODVOL"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Volumes not marked "S" are still converted but are left out of the result.
                    if ("S".equals(volumeVO.asString("EXIBEUNI"))) {
                        options.add(KeyValue.builder(volumeVO.asString("CODVOL"), BigDecimalUtil.getValueOrZero(quantity)).build());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return options;
    }

    /**
     * Same lookup with no CONTROLE restriction.
     */
    public BigDecimal find(String validationType, BigDecimal idProduct, BigDecimal idPartner, BigDecimal idLocation, Boolean usePartnerDefaultLocation) {
        return find(validationType, idProduct, idPartner, idLocation, usePartnerDefaultLocation, null);
    }

    /**
     * Resolution order: a nonzero idLocation with usePartnerDefaultLocation set wins and ignores
     * the company. Otherwise a type contained in "A-E" (such as "A" or "E") uses the company's
     * LOCALPAD, "L" uses the company plus idLocation, "S" uses the company group, and any other
     * type sums all rows. Example: usePartnerDefaultLocation true and idLocation 5 go straight to
     * buscarEstoqueByLocal; the same call with idLocation 0 falls through to the type checks.
     */
    public BigDecimal find(String validationType, BigDecimal idProduct, BigDecimal idPartner, BigDecimal idLocation, Boolean usePartnerDefaultLocation, String control) {
        // The company is derived from the partner, not passed in, and feeds every company-filtered
        // branch below.
        BigDecimal idCompany = CamposProdutosInjector.buscaEmpresa(idPartner);
        // A zero location counts as no location, so the type-based branches decide.
        if (usePartnerDefaultLocation && idLocation != null && BigDecimal.ZERO.compareTo(idLocation) != 0) {
            return buscarEstoqueByLocal(idProduct, idLocation, control);
        }
        if ("A-E".contains(validationType)) {
            try {
                // If loading the company record or reading LOCALPAD throws, the trace is printed
                // and control falls through. The type is then neither "L" nor "S", so the result
                // comes from findAll.
                DynamicVO companyVO = (DynamicVO) BancoUtils.findEntityVO("EmpresaFinanceiro", idCompany);
                BigDecimal idCompanyLocation = companyVO.asBigDecimal("LOCALPAD");
                // A company default location of null or zero means no location filter, so the sum
                // covers the whole company.
                if (idCompanyLocation != null && BigDecimal.ZERO.compareTo(idCompanyLocation) != 0) {
                    return findByCompanyAndLocation(idProduct, idCompany, idCompanyLocation, control);
                }
                return findByCompany(idProduct, idCompany, control);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if ("L".equals(validationType)) {
            return findByCompanyAndLocation(idProduct, idCompany, idLocation, control);
        } else if ("S".equals(validationType)) {
            return findByCompanyGroup(idProduct, idCompany, control);
        }
        return findAll(idProduct, control);
    }

    /**
     * Sums available quantity over all stock rows of the product, optionally narrowed to one
     * CONTROLE value. Gives zero when there is no result or an error occurs.
     */
    private BigDecimal findAll(
        BigDecimal idProduct,
        String control
    ) {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);

            // Each row's available quantity is ESTOQUE minus RESERVADO minus WMSBLOQUEADO, with
            // nulls counted as zero. Example: rows (10, 3, null) and (2, 5, 0) give 7 and -3, so
            // SUM is 4.
            sql.appendSql("SELECT SUM(nullValue(ESTOQUE,0) - nullValue(RESERVADO,0) - nullValue(WMSBLOQUEADO,0)) AS ESTOQUE FROM TGFEST EST WHERE EST.CODPROD = :CODPROD");
            // CONTROLE is bound only when its clause is appended, which keeps the SQL text and the
            // named parameters in step.
            if (control != null) {
                sql.appendSql(" AND EST.CONTROLE = :CONTROLE");
                sql.setNamedParameter("CONTROLE", control);
            }

            sql.setNamedParameter("CODPROD", idProduct);
            ResultSet rs = sql.executeQuery();
            if (rs.next()) {
                // Negatives become zero. When no rows match, SUM is null and signum throws;
                // the catch turns that into zero.
                return rs.getBigDecimal("ESTOQUE").signum() > 0 ? rs.getBigDecimal("ESTOQUE") : ZERO;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the early return, so each call releases its statement
            // and closes its session.
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
        return ZERO;
    }

    /**
     * Same sum, limited to the rows of one company.
     */
    private BigDecimal findByCompany(
        BigDecimal idProduct,
        BigDecimal idCompany,
        String control
    ) {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);

            sql.appendSql("SELECT SUM(nullValue(ESTOQUE,0) - nullValue(RESERVADO,0) - nullValue(WMSBLOQUEADO,0)) AS ESTOQUE FROM TGFEST EST WHERE EST.CODPROD = :CODPROD AND EST.CODEMP = :CODEMP");
            if (control != null) {
                sql.appendSql(" AND EST.CONTROLE = :CONTROLE");
                sql.setNamedParameter("CONTROLE", control);
            }

            sql.setNamedParameter("CODPROD", idProduct);
            sql.setNamedParameter("CODEMP", idCompany);
            ResultSet rs = sql.executeQuery();
            if (rs.next()) {
                // Clamped to zero the same way as in findAll.
                return rs.getBigDecimal("ESTOQUE").signum() > 0 ? rs.getBigDecimal("ESTOQUE") : ZERO;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
        return ZERO;
    }

    /**
     * Filters by location only, with no company condition, so that location's rows in every
     * company are summed.
     */
    private BigDecimal buscarEstoqueByLocal(
        BigDecimal idProduct,
        BigDecimal idLocation,
        String control
    ) {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);
            sql.appendSql("SELECT SUM(nullValue(ESTOQUE,0) - nullValue(RESERVADO,0) - nullValue(WMSBLOQUEADO,0)) AS ESTOQUE FROM TGFEST EST WHERE EST.CODPROD = :CODPROD AND EST.CODLOCAL = :CODLOCAL");
            if (control != null) {
                sql.appendSql(" AND EST.CONTROLE = :CONTROLE");
                sql.setNamedParameter("CONTROLE", control);
            }

            sql.setNamedParameter("CODPROD", idProduct);
            sql.setNamedParameter("CODLOCAL", idLocation);
            ResultSet rs = sql.executeQuery();
            if (rs.next()) {
                return rs.getBigDecimal("ESTOQUE").signum() > 0 ? rs.getBigDecimal("ESTOQUE") : ZERO;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
        return ZERO;
    }

    /**
     * The narrowest filter. idLocation is the company's LOCALPAD or the caller's location,
     * depending on which branch of find calls this.
     */
    private BigDecimal findByCompanyAndLocation(
        BigDecimal idProduct,
        BigDecimal idCompany,
        BigDecimal idLocation,
        String control
    ) {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);

            sql.appendSql("SELECT SUM(nullValue(ESTOQUE,0) - nullValue(RESERVADO,0) - nullValue(WMSBLOQUEADO,0)) AS ESTOQUE FROM TGFEST EST WHERE EST.CODPROD = :CODPROD AND EST.CODEMP = :CODEMP AND EST.CODLOCAL = :CODLOCAL");
            if (control != null) {
                sql.appendSql(" AND EST.CONTROLE = :CONTROLE");
                sql.setNamedParameter("CONTROLE", control);
            }

            sql.setNamedParameter("CODPROD", idProduct);
            sql.setNamedParameter("CODEMP", idCompany);
            sql.setNamedParameter("CODLOCAL", idLocation);
            ResultSet rs = sql.executeQuery();
            if (rs.next()) {
                return rs.getBigDecimal("ESTOQUE").signum() > 0 ? rs.getBigDecimal("ESTOQUE") : ZERO;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
        return ZERO;
    }

    /**
     * Covers the company plus the company named in its EMPSOMA column, which falls back to itself
     * when EMPSOMA is null. Example: company 2 with EMPSOMA 1 sums the rows of companies 1 and 2;
     * with EMPSOMA null, only company 2 is summed.
     */
    private BigDecimal findByCompanyGroup(
        BigDecimal idProduct,
        BigDecimal idCompany,
        String control
    ) {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);
            sql.appendSql("SELECT SUM(nullValue(ESTOQUE,0) - nullValue(RESERVADO,0) - nullValue(WMSBLOQUEADO,0)) AS ESTOQUE FROM TGFEST EST WHERE EST.CODPROD = :CODPROD AND (EST.CODEMP = :CODEMP OR EST.CODEMP = (SELECT nullValue(EMPSOMA, :CODEMP) FROM TGFEMP WHERE CODEMP = :CODEMP))");
            if (control != null) {
                sql.appendSql(" AND EST.CONTROLE = :CONTROLE");
                sql.setNamedParameter("CONTROLE", control);
            }

            sql.setNamedParameter("CODPROD", idProduct);
            sql.setNamedParameter("CODEMP", idCompany);
            ResultSet rs = sql.executeQuery();
            if (rs.next()) {
                return rs.getBigDecimal("ESTOQUE").signum() > 0 ? rs.getBigDecimal("ESTOQUE") : ZERO;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }

        return ZERO;
    }
}
