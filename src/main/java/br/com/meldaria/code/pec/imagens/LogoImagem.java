/*
 * Represents the logo of a layout, keyed by the layout code. getUrl reads LOGOURL from the active
 * PECLAY row on every call and returns an empty string when none is found or the query fails.
 * buildLink composes the logo API path from the key alone, with no database access.
 */
package br.com.meldaria.code.pec.imagens;

import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import java.math.BigDecimal;
import java.sql.ResultSet;

public class LogoImagem extends PecImagem{
    public LogoImagem(Object pk) {
        super(pk);
    }

    @Override
    public String getUrl(){
        return getUrlLayout();
    }

    @Override
    public String buildLink(){
        try {
            // The key must be a BigDecimal; layout 3 gives "<api base>/config/3/imagens/logo", and
            // any failure returns null.
            String urlApi = String.format(PreferenciasSistemaHelper.getUrlApi() + "/config/%d/imagens/logo", ((BigDecimal) pk).intValue());
            return urlApi;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    };

    private String getUrlLayout() {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);

            // Inactive layouts yield an empty string; only the first matching row is read.
            sql.appendSql("SELECT LOGOURL FROM PECLAY WHERE ATIVO = 'S' AND CODLAY = :CODLAY");
            sql.setNamedParameter("CODLAY", pk);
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
