/*
 * Favicon of a layout, keyed by a single layout code. getUrl reads FAVICONURL from the active
 * PECLAY row, and buildLink formats the favicon API path from the configured base URL.
 */
package br.com.meldaria.code.pec.adapter.shared.images.entities;

import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import java.math.BigDecimal;
import java.sql.ResultSet;

public class FaviconImage extends PecImage{

    public FaviconImage(Object pk) {
        super(pk);
    }

    @Override
    public String getUrl() {
        return getUrlLayout();
    }

    @Override
    public String buildLink(){

        try {
            // The key must be a BigDecimal here. For example, key 7 gives the base URL followed by
            // /image/7/favicon. A failed cast or preference lookup returns null.
            String urlApi = String.format(PreferenciasSistemaHelper.getUrlApi() + "/image/%d/favicon", ((BigDecimal)pk).intValue());

            return urlApi;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private String getUrlLayout() {

        JdbcWrapper jdbc = null;
        NativeSql sql = null;

        try {

            final EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();

            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);

            // ATIVO = 'S' restricts the lookup to active layouts, so an inactive layout returns no
            // row.
            sql.appendSql("SELECT FAVICONURL FROM PECLAY WHERE ATIVO = 'S' AND CODLAY = :CODLAY");
            sql.setNamedParameter("CODLAY", pk);

            ResultSet rs = sql.executeQuery();

            // Returns an empty string, not null, when no row matches or the query fails; the
            // finally block releases the statement and closes the session either way.
            if (!rs.next()) {
                return "";
            }

            return rs.getString(1);

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
    }
}
