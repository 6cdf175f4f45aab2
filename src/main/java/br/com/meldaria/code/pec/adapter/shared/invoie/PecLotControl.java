/*
 * Allocates a requested invoice-item quantity across stock lots, earliest expiry date first and
 * then earliest manufacture date. The constructor copies the requested quantity into
 * remainingAmount and immediately loads candidate lots from TGFEST. It picks the filter (company,
 * location, both, company group or none) from the partner's default location or the product
 * group's VALEST code. Each getNext call pops the head lot, converts its free stock into the
 * item's unit when needed, caps it at what is still owed and subtracts it, so callers loop while
 * hasNext is true. idCompany and idPartner must be set on the parameters before construction,
 * because the lookup runs inside the constructor.
 */
package br.com.meldaria.code.pec.adapter.shared.invoie;

import br.com.meldaria.code.pec.adapter.shared.invoie.model.InvoiceItem;
import br.com.meldaria.code.pec.helper.NotaHelper;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.comercial.UnidadeProdutoUtils;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.BigDecimalUtil;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Lots are only ever removed and nothing resets remainingAmount, so allocating again needs a new
 * instance.
 */
public class PecLotControl {

    private ParamLotControl param;
    /**
     * Candidate lots in query order; getNext always takes index 0, so this order decides which
     * lots are drained first.
     */
    private List<Lot> lots;

    /**
     * Quantity still to allocate, in the item's unit; starts at the requested quantity and drops
     * to zero once a lot covers the rest.
     */
    private BigDecimal remainingAmount;

    public PecLotControl(ParamLotControl param) {
        this.param = param;
        this.remainingAmount = param.getQuantity();
        // Database lookups run here, so param must already hold idCompany and idPartner, which the
        // ParamLotControl constructor leaves unset.
        this.buildList();
    }

    /**
     * Returns the head lot with its quantity overwritten by the amount allocated from it, or null
     * once the demand is met or the lots run out. Example: requesting 10 against lots of 6 and 7
     * yields 6 (remaining 4), then 4 from the second lot (remaining 0), then null.
     */
    public Lot getNext() throws Exception {
        if (hasNext()) {
            Lot lote = lots.get(0);
            consumirLote(lote);
            return lote;
        }

        return null;
    }

    /**
     * Both checks are needed because the list can run out before the demand is covered, leaving
     * remainingAmount above zero with nothing left to allocate.
     */
    public Boolean hasNext() {
        // Comparing the double value against zero means a BigDecimal zero of any scale, such as
        // 0.000, still ends iteration.
        double remainingAmount = this.remainingAmount.doubleValue();

        if (remainingAmount != 0) {
            if (lots.isEmpty()) {
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * The lot is removed before the conversion, so it counts as consumed even if the conversion
     * throws.
     */
    private void consumirLote(Lot lote) throws Exception {
        lots.remove(0);

        // Converts the lot quantity to the item's unit when it differs from the product's default unit
        BigDecimal quantidade = this.param.isVolumePrincipal()
                ? lote.getQuantity()
                : UnidadeProdutoUtils.converteQuantidadePorUnidadeVolume(
                    param.productVO,
                    lote.getQuantity(),
                    lote.getControl(),
                    this.param.getUnityDefault(),
                    this.param.getUnity()
                );

        // When the converted lot exceeds what is still owed, only the remainder is taken and the
        // demand becomes zero; otherwise the whole lot is taken. Either way the lot's quantity is
        // overwritten with the allocated amount in the item's unit, so its original stock figure
        // is lost.
        if (quantidade.compareTo(this.remainingAmount) > 0) {
            lote.setQuantity( this.remainingAmount );
            this.remainingAmount = BigDecimal.ZERO;
        } else {
            lote.setQuantity( quantidade );
            this.remainingAmount = this.remainingAmount.subtract(quantidade);
        }
    }

    /**
     * Every branch returns, so exactly one query fills lots.
     */
    private void buildList() {
        this.lots = new ArrayList<>();
        String tipoValidacao = getValidacaoEstoque();

        // A null code is treated as N, and any code not listed here, N included, falls through to
        // the product-only query in list.
        switch (tipoValidacao == null ? "N" : tipoValidacao) {
            case "L":
                listByCompanyAndLocation();
                return;

            case "A":
            case "E":
                listByCompany();
                return;

            // PARC comes only from getValidacaoEstoque when a partner default location applies;
            // the query then filters by the item's location held in param.
            case "PARC":
                listByLocation();
                return;

            // S widens the search to the company and the company its TGFEMP row points to.
            case "S":
                listByCompanyGroup();
                return;
        }

        this.list();
        return;
    }

    /**
     * Loads every lot of the product with positive free stock (stock minus reserved minus
     * WMS-blocked, nulls as zero) across all companies and locations; the computed ESTOQUE column
     * becomes the lot quantity.
     */
    private void list() {

        JdbcWrapper jdbc = null;
        NativeSql sql = null;

        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);

            sql.appendSql(
                    "SELECT (nullValue(ESTOQUE,0) - nullValue(RESERVADO,0) - nullValue(WMSBLOQUEADO,0)) AS ESTOQUE, EST.* FROM TGFEST EST WHERE EST.CODPROD = :CODPROD AND (nvl(ESTOQUE,0) - nvl(RESERVADO,0) - nvl(WMSBLOQUEADO,0)) >0 ORDER BY DTVAL, DTFABRICACAO ASC");
            sql.setNamedParameter("CODPROD", param.getId());

            ResultSet rs = sql.executeQuery();

            while (rs.next()) {
                lots.add(
                        new Lot(rs.getBigDecimal("CODEMP"),
                                rs.getBigDecimal("CODLOCAL"),
                                rs.getString("CONTROLE"),
                                BigDecimalUtil.getValueOrZero(rs.getBigDecimal("ESTOQUE")))
                );
            }

        } catch (Exception e) {
            // Failures are only printed: lots keeps any rows added before the error, and an empty
            // list makes hasNext false.
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, so the statement and session are always released.
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }

    }

    /**
     * Same query as list, narrowed to param's location across any company.
     */
    private void listByLocation() {

        JdbcWrapper jdbc = null;
        NativeSql sql = null;

        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);

            sql.appendSql(
                    "SELECT (nullValue(ESTOQUE,0) - nullValue(RESERVADO,0) - nullValue(WMSBLOQUEADO,0)) AS ESTOQUE, EST.* FROM TGFEST EST WHERE EST.CODPROD = :CODPROD AND CODLOCAL = :CODLOCAL AND (nvl(ESTOQUE,0) - nvl(RESERVADO,0) - nvl(WMSBLOQUEADO,0)) >0 ORDER BY DTVAL, DTFABRICACAO ASC");
            sql.setNamedParameter("CODPROD", param.getId());
            sql.setNamedParameter("CODLOCAL", this.param.getLocation());

            ResultSet rs = sql.executeQuery();

            while (rs.next()) {
                lots.add(
                        new Lot(rs.getBigDecimal("CODEMP"),
                                rs.getBigDecimal("CODLOCAL"),
                                rs.getString("CONTROLE"),
                                BigDecimalUtil.getValueOrZero(rs.getBigDecimal("ESTOQUE")))
                );
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }

    }

    /**
     * Same query narrowed to param's company across any location; used for codes A and E.
     */
    private void listByCompany() {

        JdbcWrapper jdbc = null;
        NativeSql sql = null;

        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);

            sql.appendSql(
                " SELECT (nullValue(ESTOQUE,0) - nullValue(RESERVADO,0) - nullValue(WMSBLOQUEADO,0)) AS ESTOQUE, EST.* FROM TGFEST EST WHERE EST.CODPROD = :CODPROD AND CODEMP = :CODEMP AND (nvl(ESTOQUE,0) - nvl(RESERVADO,0) - nvl(WMSBLOQUEADO,0)) >0 ORDER BY DTVAL, DTFABRICACAO ASC");
            sql.setNamedParameter("CODPROD", param.getId());
            sql.setNamedParameter("CODEMP", param.getIdCompany());

            ResultSet rs = sql.executeQuery();

            while (rs.next()) {
                lots.add(
                        new Lot(rs.getBigDecimal("CODEMP"),
                                rs.getBigDecimal("CODLOCAL"),
                                rs.getString("CONTROLE"),
                                BigDecimalUtil.getValueOrZero(rs.getBigDecimal("ESTOQUE")))
                );
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }

    }

    /**
     * Narrowed to both param's company and location; used for code L.
     */
    private void listByCompanyAndLocation() {

        JdbcWrapper jdbc = null;
        NativeSql sql = null;

        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);

            sql.appendSql(
                    "SELECT (nullValue(ESTOQUE,0) - nullValue(RESERVADO,0) - nullValue(WMSBLOQUEADO,0)) AS ESTOQUE , EST.* FROM TGFEST EST WHERE EST.CODPROD = :CODPROD AND CODEMP = :CODEMP AND CODLOCAL = :CODLOCAL AND (nvl(ESTOQUE,0) - nvl(RESERVADO,0) - nvl(WMSBLOQUEADO,0)) >0 ORDER BY DTVAL, DTFABRICACAO ASC");
            sql.setNamedParameter("CODPROD", param.getId());
            sql.setNamedParameter("CODEMP", param.getIdCompany());
            sql.setNamedParameter("CODLOCAL", param.getLocation());

            ResultSet rs = sql.executeQuery();

            while (rs.next()) {
                lots.add(
                        new Lot(rs.getBigDecimal("CODEMP"),
                                rs.getBigDecimal("CODLOCAL"),
                                rs.getString("CONTROLE"),
                                BigDecimalUtil.getValueOrZero(rs.getBigDecimal("ESTOQUE")))
                );
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }

    }

    /**
     * Matches stock held by param's company or by the company named in its TGFEMP.EMPSOMA; when
     * EMPSOMA is null the subquery yields the company itself, so only its own stock matches.
     */
    private void listByCompanyGroup() {

        JdbcWrapper jdbc = null;
        NativeSql sql = null;

        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);

            sql.appendSql(
                    "SELECT (nullValue(ESTOQUE,0) - nullValue(RESERVADO,0) - nullValue(WMSBLOQUEADO,0)) AS ESTOQUE , EST.* FROM TGFEST EST WHERE EST.CODPROD = :CODPROD AND (CODEMP = :CODEMP OR EST.CODEMP = (SELECT nullValue(EMPSOMA, :CODEMP) FROM TGFEMP WHERE CODEMP = :CODEMP)) AND (nvl(ESTOQUE,0) - nvl(RESERVADO,0) - nvl(WMSBLOQUEADO,0)) >0 ORDER BY DTVAL, DTFABRICACAO ASC");
            sql.setNamedParameter("CODPROD", param.getId());
            sql.setNamedParameter("CODEMP", param.getIdCompany());
            sql.setNamedParameter("CODLOCAL", param.getLocation());

            ResultSet rs = sql.executeQuery();

            while (rs.next()) {
                lots.add(
                        new Lot(rs.getBigDecimal("CODEMP"),
                                rs.getBigDecimal("CODLOCAL"),
                                rs.getString("CONTROLE"),
                                BigDecimalUtil.getValueOrZero(rs.getBigDecimal("ESTOQUE")))
                );
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }

    }

    /**
     * Returns PARC when NotaHelper.sugereLocalPadraoPorParceiro() is true and the partner has a
     * nonzero default location; otherwise defers to the product group's code. An exception during
     * the partner check is printed and yields N without trying the group lookup.
     */
    private String getValidacaoEstoque() {
        try {
            BigDecimal codLocalPadraoParceiro = NotaHelper.buscaLocalParceiro(param.getIdPartner());
            boolean utilizarLocalParceiro = NotaHelper.sugereLocalPadraoPorParceiro() && codLocalPadraoParceiro.compareTo(BigDecimal.ZERO) != 0;

            if(utilizarLocalParceiro) return "PARC";

                return getValidacaoEstoqueByGrupoProdutos();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "N";
    }

    /**
     * Reads VALEST from the product's group and uses the first row. No row or a query failure
     * gives N, while a null VALEST is returned as null and mapped to N by buildList.
     */
    private String getValidacaoEstoqueByGrupoProdutos() {

        JdbcWrapper jdbc = null;
        NativeSql sql = null;

        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);

            sql.appendSql("SELECT VALEST FROM TGFGRU GRU INNER JOIN TGFPRO PRO ON PRO.CODGRUPOPROD = GRU.CODGRUPOPROD WHERE CODPROD = :CODPROD");
            sql.setNamedParameter("CODPROD", param.getId());

            ResultSet rs = sql.executeQuery();

            if (rs.next()) {
                return rs.getString("VALEST");
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }

        return "N";
    }

    /**
     * Inputs for one allocation: the constructor fills id, both units, quantity, location and
     * productVO from the product and item, while idPartner and idCompany are set only through
     * setters.
     */
    public static class ParamLotControl {

        private BigDecimal id;
        private BigDecimal idPartner;
        private String unity;
        private String unityDefault;
        private BigDecimal location;
        private BigDecimal idCompany;
        private BigDecimal quantity;
        private DynamicVO productVO;

        public ParamLotControl(DynamicVO productVO, InvoiceItem  item) {
            this.productVO = productVO;
            this.id = item.getId();
            // The product's default unit, compared with the item's unit in isVolumePrincipal and
            // passed to the unit conversion.
            this.unityDefault = productVO.asString("CODVOL");
            this.unity = item.getUnity();
            this.quantity = item.getQuantity();
            this.location = item.getLocation();
        }

        public BigDecimal getId() {
            return id;
        }

        public BigDecimal getIdPartner() {
            return idPartner;
        }

        public String getUnity() {
            return unity;
        }

        public String getUnityDefault() {
            return unityDefault;
        }

        public BigDecimal getLocation() {
            return location;
        }

        public BigDecimal getIdCompany() {
            return idCompany;
        }

        public BigDecimal getQuantity() {
            return quantity;
        }

        public DynamicVO getProductVO() {
            return productVO;
        }

        public void setId(BigDecimal id) {
            this.id = id;
        }

        public void setIdPartner(BigDecimal idPartner) {
            this.idPartner = idPartner;
        }

        public void setUnity(String unity) {
            this.unity = unity;
        }

        public void setUnityDefault(String unityDefault) {
            this.unityDefault = unityDefault;
        }

        public void setLocation(BigDecimal location) {
            this.location = location;
        }

        public void setIdCompany(BigDecimal idCompany) {
            this.idCompany = idCompany;
        }

        public void setQuantity(BigDecimal quantity) {
            this.quantity = quantity;
        }

        public void setProductVO(DynamicVO productVO) {
            this.productVO = productVO;
        }

        /**
         * True when the item's unit equals the default unit ignoring case, or when either unit is
         * null; in those cases consumirLote uses lot quantities unconverted.
         */
        public Boolean isVolumePrincipal() {
            return unity != null && unityDefault != null
                    ? unity.equalsIgnoreCase(unityDefault)
                    : true;
        }

    }

    /**
     * One allocation: where the stock sits (company and location), its CONTROLE value, and a
     * quantity that starts as free stock and is overwritten with the allocated amount by
     * consumirLote.
     */
    public static class Lot {

        private BigDecimal idCompany;
        private BigDecimal idLocation;
        private String control;
        private BigDecimal quantity;

        public Lot(BigDecimal idCompany, BigDecimal idLocation, String control, BigDecimal quantity) {
            this.idCompany = idCompany;
            this.idLocation = idLocation;
            this.control = control;
            this.quantity = quantity;
        }

        public BigDecimal getIdCompany() {
            return idCompany;
        }

        public BigDecimal getIdLocation() {
            return idLocation;
        }

        public String getControl() {
            return control;
        }

        public BigDecimal getQuantity() {
            return quantity;
        }

        public void setIdCompany(BigDecimal idCompany) {
            this.idCompany = idCompany;
        }

        public void setIdLocation(BigDecimal idLocation) {
            this.idLocation = idLocation;
        }

        public void setControl(String control) {
            this.control = control;
        }

        public void setQuantity(BigDecimal quantity) {
            this.quantity = quantity;
        }

    }

}
