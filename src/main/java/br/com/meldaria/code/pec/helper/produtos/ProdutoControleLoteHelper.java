/*
 * Picks stock lots for one order item and hands them out one at a time until the item's quantity
 * is covered. The constructor stores a ParamControleLote, seeds the remaining quantity from it and
 * loads the candidate lots at once. A stock validation type is chosen from the partner's default
 * local or from the product group, and that type decides which TGFEST query fills the list, always
 * keeping only rows with positive free stock, earliest expiry first. Callers then loop on hasNext
 * and getNextLote, and each call removes the head lot, converts its stock to the item's volume
 * when needed and lowers the remaining quantity. The ParamControleLote constructor leaves codParc
 * and codEmp unset, so they must be set on the param before this helper is built.
 */
package br.com.meldaria.code.pec.helper.produtos;

import br.com.meldaria.code.pec.helper.NotaHelper;
import br.com.meldaria.code.pec.model.LancarPedido;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.comercial.UnidadeProdutoUtils;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class ProdutoControleLoteHelper {
    /**
     * Read by the queries during construction and again by consumirLote on every step for the
     * volume fields.
     */
    private ParamControleLote param;
    /**
     * Candidate lots in query order; getNextLote always takes index 0 and consumirLote removes it,
     * so the list shrinks by one per call.
     */
    private List<Lote> lotes;
    /**
     * Quantity still to cover, in the item's volume; it starts at the param quantity, only
     * decreases, and becomes exactly zero once a lot covers the rest.
     */
    private BigDecimal quandidadeRestante;

    /**
     * Lots are loaded here and never reloaded, so every param field the queries read must already
     * be set; later param changes only affect the volume conversion in consumirLote.
     */
    public ProdutoControleLoteHelper(ParamControleLote param) {
        this.param = param;
        this.quandidadeRestante = param.getQuantidade();
        buildLista();
    }

    /**
     * Returns the consumed head lot, or null when nothing remains to cover or no lots are left.
     * Trace: need 10, lots of 4 and 8, first call returns the 4 (remaining 6), second returns the
     * second lot set to 6 (remaining 0), third returns null.
     */
    public Lote getNextLote() throws Exception {
        if (hasNext()) {
            Lote lote = this.lotes.get(0);
            consumirLote(lote);
            return lote;
        }
        return null;
    }

    /**
     * Compares through doubleValue, so 0 and 0.00 both count as finished; a non-zero remainder
     * with an empty list gives false, leaving that part uncovered.
     */
    public Boolean hasNext(){
        double quatidadeRestante = this.quandidadeRestante.doubleValue();
        if (quatidadeRestante != 0){
            if (this.lotes.isEmpty()){
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * One stock row: company, local, lot control and available quantity. consumirLote sets the
     * quantity to the part actually taken, in the order's volume.
     */
    public static class Lote{
        private BigDecimal codEmp;
        private BigDecimal codLocal;
        private String controle;
        private BigDecimal quantidade;

        public Lote(BigDecimal codEmp, BigDecimal codLocal, String controle, BigDecimal quantidade) {
            this.codEmp = codEmp;
            this.codLocal = codLocal;
            this.controle = controle;
            this.quantidade = quantidade;
        }

        public BigDecimal getCodEmp() {
            return codEmp;
        }

        public void setCodEmp(BigDecimal codEmp) {
            this.codEmp = codEmp;
        }

        public BigDecimal getCodLocal() {
            return codLocal;
        }

        public void setCodLocal(BigDecimal codLocal) {
            this.codLocal = codLocal;
        }

        public String getControle() {
            return controle;
        }

        public void setControle(String controle) {
            this.controle = controle;
        }

        public BigDecimal getQuantidade() {
            return quantidade;
        }

        public void setQuantidade(BigDecimal quantidade) {
            this.quantidade = quantidade;
        }
    }

    public static class ParamControleLote {
        private BigDecimal codParc;
        private BigDecimal codProd;
        private String codVol;
        private String codVolPadrao;
        private BigDecimal codLocal;
        private BigDecimal codEmp;
        private BigDecimal quantidade;
        private DynamicVO produtoVO;

        /**
         * codParc and codEmp are not filled here and stay null until their setters are called.
         */
        public ParamControleLote(DynamicVO produtoVO, LancarPedido.ItensPedido item) {
            this.produtoVO = produtoVO;
            this.codProd = item.getCodProd();
            // The product's default volume, compared with the item's volume to decide whether lot
            // stock needs converting.
            this.codVolPadrao = produtoVO.asString("CODVOL");
            this.codVol = item.getCodVol();
            this.quantidade = item.getQuantidade();
            this.codLocal = item.getCodLocal();
        }

        public BigDecimal getCodParc() {
            return codParc;
        }

        public void setCodParc(BigDecimal codParc) {
            this.codParc = codParc;
        }

        public BigDecimal getCodProd() {
            return codProd;
        }

        public void setCodProd(BigDecimal codProd) {
            this.codProd = codProd;
        }

        public String getCodVol() {
            return codVol;
        }

        public void setCodVol(String codVol) {
            this.codVol = codVol;
        }

        public String getCodVolPadrao() {
            return codVolPadrao;
        }

        public void setCodVolPadrao(String codVolPadrao) {
            this.codVolPadrao = codVolPadrao;
        }

        public BigDecimal getCodLocal() {
            return codLocal;
        }

        public void setCodLocal(BigDecimal codLocal) {
            this.codLocal = codLocal;
        }

        public BigDecimal getCodEmp() {
            return codEmp;
        }

        public void setCodEmp(BigDecimal codEmp) {
            this.codEmp = codEmp;
        }

        public BigDecimal getQuantidade() {
            return quantidade;
        }

        public void setQuantidade(BigDecimal quantidade) {
            this.quantidade = quantidade;
        }

        /**
         * True when either volume is missing or both match ignoring case, e.g. "CX" and "cx"; only
         * two different non-null volumes make consumirLote convert.
         */
        public Boolean isVolumePrincipal(){
            return (this.codVol != null && this.codVolPadrao != null ? this.codVol.equalsIgnoreCase(this.codVolPadrao) : true);
        }
    }

    // Takes the first lot; if it holds more than still needed, its quantity is cut down to the remainder
    private void consumirLote(Lote lote) throws Exception {
        // The lot is removed before the conversion runs, so if the conversion throws, the lot is
        // already gone from the list.
        this.lotes.remove(0);

        BigDecimal quatidadeRestante = this.quandidadeRestante;
        // Converts the lot's free stock from the product's default volume to the item's volume,
        // passing the lot control, so the comparison below uses one unit on both sides.
        BigDecimal quantidade = (param.isVolumePrincipal()) ? lote.getQuantidade() : UnidadeProdutoUtils.converteQuantidadePorUnidadeVolume(param.produtoVO, lote.getQuantidade(), lote.getControle(), param.getCodVolPadrao(), param.getCodVol());

        // The lot holds more than still needed: only the remainder is taken and the loop is
        // finished, e.g. remaining 6 and lot 8 give lot quantity 6 and remaining 0.
        if (quantidade.compareTo(quatidadeRestante) > 0){
            lote.setQuantidade(quatidadeRestante);
            this.quandidadeRestante = BigDecimal.ZERO;
        }else{
            // The whole lot is used, e.g. remaining 10 and lot 4 give lot quantity 4 and remaining
            // 6.
            lote.setQuantidade(quantidade);
            this.quandidadeRestante = quatidadeRestante.subtract(quantidade);
        }

    }

    // Filters the stock query by the product group's stock validation type
    private void buildLista(){
        // Starts empty; it stays empty when no row matches or a query fails before reading any
        // row.
        this.lotes = new ArrayList<>();
        String tipoValidacao = getValidacaoEstoque();
        // A null type becomes "N", which like any code not listed falls to listar, filtered by
        // product only.
        switch (tipoValidacao == null ? "N" : tipoValidacao){
            case "PARC":
                listarByLocalPadraoParceiro();
                break;
            // "A" and "E" run the same company filter and both need param codEmp.
            case "A":
                listarByEmpresa();
                break;
            case "E":
                listarByEmpresa();
                break;
            case "L":
                listarByEmpresaAndLocal();
                break;
            case "S":
                listarByGrupoEmpresa();
                break;
            default:
                listar();
        }
    }

    /**
     * Every row of the product with positive free stock, across all companies and locals. On an
     * exception the rows read so far are kept and the error is only printed, while finally still
     * releases the statement and session.
     */
    private void listar(){
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);
            // Free stock is ESTOQUE minus RESERVADO minus WMSBLOQUEADO with nulls as zero, rows at
            // or below zero are dropped, and this aliased column becomes the lot quantity;
            // ordering by DTVAL then DTFABRICACAO fixes the consumption order.
            sql.appendSql("SELECT (nullValue(ESTOQUE,0) - nullValue(RESERVADO,0) - nullValue(WMSBLOQUEADO,0)) AS ESTOQUE, EST.* " +
                    "FROM TGFEST EST " +
                    "WHERE EST.CODPROD = :CODPROD AND (nvl(ESTOQUE,0) - nvl(RESERVADO,0) - nvl(WMSBLOQUEADO,0)) >0 " +
                    "ORDER BY DTVAL, DTFABRICACAO ASC");
            sql.setNamedParameter("CODPROD", param.getCodProd());
            ResultSet rs =  sql.executeQuery();
            while (rs.next()){
                this.lotes.add(new Lote(rs.getBigDecimal("CODEMP"), rs.getBigDecimal("CODLOCAL"), rs.getString("CONTROLE"), rs.getBigDecimal("ESTOQUE")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
    }

    /**
     * Filters by param.getCodLocal(), the item's local from the param, not the partner local
     * looked up in getValidacaoEstoque.
     */
    private void listarByLocalPadraoParceiro(){
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);
            sql.appendSql("SELECT (nullValue(ESTOQUE,0) - nullValue(RESERVADO,0) - nullValue(WMSBLOQUEADO,0)) AS ESTOQUE, EST.* " +
                    "FROM TGFEST EST " +
                    "WHERE EST.CODPROD = :CODPROD AND CODLOCAL = :CODLOCAL AND (nvl(ESTOQUE,0) - nvl(RESERVADO,0) - nvl(WMSBLOQUEADO,0)) >0 " +
                    "ORDER BY DTVAL, DTFABRICACAO ASC");
            sql.setNamedParameter("CODPROD", param.getCodProd());
            sql.setNamedParameter("CODLOCAL", param.getCodLocal());
            ResultSet rs =  sql.executeQuery();
            while (rs.next()){
                this.lotes.add(new Lote(rs.getBigDecimal("CODEMP"), rs.getBigDecimal("CODLOCAL"), rs.getString("CONTROLE"), rs.getBigDecimal("ESTOQUE")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
    }

    /**
     * Filters by param codEmp; if it is null, the SQL equality matches no row and the list stays
     * empty.
     */
    private void listarByEmpresa(){
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);
            sql.appendSql(" SELECT (nullValue(ESTOQUE,0) - nullValue(RESERVADO,0) - nullValue(WMSBLOQUEADO,0)) AS ESTOQUE, EST.* " +
                    "FROM TGFEST EST " +
                    "WHERE EST.CODPROD = :CODPROD AND CODEMP = :CODEMP AND (nvl(ESTOQUE,0) - nvl(RESERVADO,0) - nvl(WMSBLOQUEADO,0)) >0 " +
                    "ORDER BY DTVAL, DTFABRICACAO ASC");
            sql.setNamedParameter("CODPROD", param.getCodProd());
            sql.setNamedParameter("CODEMP", param.getCodEmp());
            ResultSet rs =  sql.executeQuery();
            while (rs.next()){
                this.lotes.add(new Lote(rs.getBigDecimal("CODEMP"), rs.getBigDecimal("CODLOCAL"), rs.getString("CONTROLE"), rs.getBigDecimal("ESTOQUE")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
    }

    /**
     * Needs both param codEmp and codLocal set; a null in either returns no rows.
     */
    private void listarByEmpresaAndLocal(){
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);
            sql.appendSql("SELECT (nullValue(ESTOQUE,0) - nullValue(RESERVADO,0) - nullValue(WMSBLOQUEADO,0)) AS ESTOQUE , EST.* " +
                    "FROM TGFEST EST " +
                    "WHERE EST.CODPROD = :CODPROD AND CODEMP = :CODEMP AND CODLOCAL = :CODLOCAL AND (nvl(ESTOQUE,0) - nvl(RESERVADO,0) - nvl(WMSBLOQUEADO,0)) >0 " +
                    "ORDER BY DTVAL, DTFABRICACAO ASC");
            sql.setNamedParameter("CODPROD", param.getCodProd());
            sql.setNamedParameter("CODEMP", param.getCodEmp());
            sql.setNamedParameter("CODLOCAL", param.getCodLocal());
            ResultSet rs =  sql.executeQuery();
            while (rs.next()){
                this.lotes.add(new Lote(rs.getBigDecimal("CODEMP"), rs.getBigDecimal("CODLOCAL"), rs.getString("CONTROLE"), rs.getBigDecimal("ESTOQUE")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
    }

    private void listarByGrupoEmpresa(){
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);
            // Accepts rows of the param company and of the company its TGFEMP.EMPSOMA names; when
            // EMPSOMA is null the subquery yields the company itself, so only that company
            // matches.
            sql.appendSql("SELECT (nullValue(ESTOQUE,0) - nullValue(RESERVADO,0) - nullValue(WMSBLOQUEADO,0)) AS ESTOQUE , EST.* " +
                    "FROM TGFEST EST " +
                    "WHERE EST.CODPROD = :CODPROD AND (CODEMP = :CODEMP OR EST.CODEMP = (SELECT nullValue(EMPSOMA, :CODEMP) FROM TGFEMP WHERE CODEMP = :CODEMP))" +
                    " AND (nvl(ESTOQUE,0) - nvl(RESERVADO,0) - nvl(WMSBLOQUEADO,0)) >0 ORDER BY DTVAL, DTFABRICACAO ASC");
            sql.setNamedParameter("CODPROD", param.getCodProd());
            sql.setNamedParameter("CODEMP", param.getCodEmp());
            sql.setNamedParameter("CODLOCAL", param.getCodLocal());
            ResultSet rs =  sql.executeQuery();
            while (rs.next()){
                this.lotes.add(new Lote(rs.getBigDecimal("CODEMP"), rs.getBigDecimal("CODLOCAL"), rs.getString("CONTROLE"), rs.getBigDecimal("ESTOQUE")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
    }

    /**
     * "PARC" takes priority over the group setting when partner-local suggestion is enabled and
     * the partner's local is non-zero; any exception, including compareTo on a null local, yields
     * "N".
     */
    private String getValidacaoEstoque(){
        try {
            BigDecimal codLocalPadraoParceiro = NotaHelper.buscaLocalParceiro(param.getCodParc());
            if (NotaHelper.sugereLocalPadraoPorParceiro() && codLocalPadraoParceiro.compareTo(BigDecimal.ZERO) != 0) {
                return "PARC";
            }
            return getValidacaoEstoqueByGrupoProdutos();
        } catch (Exception e) {
            e.printStackTrace();
            return "N";
        }
    }

    /**
     * Reads VALEST of the product's group through the TGFPRO join, using only the first row; no
     * row or an error gives "N", while a null VALEST is returned as is and turned into "N" by
     * buildLista.
     */
    private String getValidacaoEstoqueByGrupoProdutos(){
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);
            sql.appendSql("SELECT VALEST FROM TGFGRU GRU " +
                    "INNER JOIN TGFPRO PRO ON PRO.CODGRUPOPROD = GRU.CODGRUPOPROD " +
                    "WHERE CODPROD = :CODPROD");
            sql.setNamedParameter("CODPROD", param.getCodProd());
            ResultSet rs =  sql.executeQuery();
            if (!rs.next()){
                return "N";
            }
            return rs.getString("VALEST");
        } catch (Exception e) {
            e.printStackTrace();
            return "N";
        } finally {
            // Runs after either return above, so the statement and session are released on every
            // path.
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
    }
}
