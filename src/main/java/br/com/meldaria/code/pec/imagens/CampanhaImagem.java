/*
 * Represents a campaign image whose key is the campaign code. getUrl reads LINK from the active
 * PECCPA row on every call and returns an empty string when none is found or the query fails.
 * buildLink composes the API path from the key without querying.
 */
package br.com.meldaria.code.pec.imagens;

import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import java.math.BigDecimal;
import java.sql.ResultSet;

public class CampanhaImagem extends PecImagem{
    public CampanhaImagem(Object pk) {
        super(pk);
    }

    @Override
    public String getUrl(){
        return getUrlCampanha();
    }

    @Override
    public String buildLink(){
        try {
            // The key must be a BigDecimal; code 4 gives "<api base>/config/4/imagens/campanha",
            // and a key of another type or any other failure returns null.
            String urlApi = String.format(PreferenciasSistemaHelper.getUrlApi() + "/config/%d/imagens/campanha", ((BigDecimal) pk).intValue());
            return urlApi;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    };

    private String getUrlCampanha() {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);

            // Inactive campaigns count as missing and yield an empty string; only the first row is
            // read.
            sql.appendSql("SELECT LINK FROM PECCPA WHERE ATIVO = 'S' AND CODCPA = :CODCPA");
            sql.setNamedParameter("CODCPA", pk);
            ResultSet rs = sql.executeQuery();

            if (!rs.next())
                return "";
            else
                return rs.getString(1);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
    }
}
