/*
 * Loads, once and in the constructor, the restriction codes that apply to a user, partner and
 * contact, then turns them into a SQL predicate that excludes restricted products. existe() and
 * buildFiltro() only read the cached list and never query again. A query failure is printed and
 * leaves the list empty, or partial if it failed mid-read, so the helper then reports fewer or no
 * restrictions.
 */
package br.com.meldaria.code.pec.helper.produtos;

import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.JdbcUtils;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class ProdutoRestricaoHelper {
    private BigDecimal codUsuario;
    private BigDecimal codParceiro;
    private BigDecimal codContato;
    /**
     * Restriction codes (CODRCB) in the order the query returns them; repeated codes are kept as
     * returned.
     */
    private List<BigDecimal> restricoes;


    public ProdutoRestricaoHelper(BigDecimal codUsuario, BigDecimal codParceiro, BigDecimal codContato) {
        this.codUsuario = codUsuario;
        this.codParceiro = codParceiro;
        this.codContato = codContato;
        this.restricoes = listaCabecalho();
    }

    public Boolean existe(){
        return this.restricoes.size()>0;
    }

    public String buildFiltro(){
        StringBuilder filtro = new StringBuilder();
        String delim = "";

        // Builds a correlated subquery on TGFPRO, so it only works inside a query where TGFPRO is
        // in scope; codes 3 and 7 give "NOT EXISTS ( SELECT 1 FROM PECRPD WHERE CODRCB IN (3,7)
        // AND CODPROD = TGFPRO.CODPROD ) ".
        filtro.append("NOT EXISTS ( SELECT 1 FROM PECRPD WHERE CODRCB IN (");
        for (BigDecimal restricao : this.restricoes){
            // delim is empty before the first code, so commas fall only between values.
            filtro.append(delim).append(restricao);
            delim = ",";
        }

        filtro.append(") ");

        filtro.append("AND CODPROD = TGFPRO.CODPROD ) ");

        return filtro.toString();
    }

    private List<BigDecimal> listaCabecalho() {
        List<BigDecimal> restricoes = new ArrayList<>();

        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        ResultSet rs = null;
        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc, ProdutoRestricaoHelper.class, "ProdutoRestricaoHelper_queListaCabecalho.sql");

            sql.setNamedParameter("CODUSU", codUsuario);
            sql.setNamedParameter("CODPARC", codParceiro);
            sql.setNamedParameter("CODCTT", codContato);

            rs = sql.executeQuery();

            while(rs.next()){
                restricoes.add(rs.getBigDecimal("CODRCB"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not the read failed, so the statement, result set and session are
            // released before any list is returned.
            NativeSql.releaseResources(sql);
            JdbcUtils.closeResultSet(rs);
            JdbcWrapper.closeSession(jdbc);
        }

        return restricoes;
    }
}
