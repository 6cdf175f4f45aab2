/*
 * Banner image identified by a two-part key: a layout code and a banner code. The key is accepted
 * either as a Gson JsonArray or as an Object array. getUrl reads the stored image URL from PECBAN
 * for both codes, and buildLink formats an API path from the configured base URL.
 */
package br.com.meldaria.code.pec.adapter.shared.images.entities;

import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.google.gson.JsonArray;

import java.math.BigDecimal;
import java.sql.ResultSet;

public class BannerImage extends PecImage{

    /**
     * Both codes are set only in the constructor and are read by getUrl and buildLink.
     */
    private BigDecimal codLay;
    private BigDecimal codBan;

    public BannerImage(Object pk) {

        super(pk);

        // The JsonArray cast is tried first. If the cast or element parsing fails, the key is
        // treated as an Object[] whose first two entries are BigDecimal, and a failure there
        // propagates out of the constructor.
        try {
            JsonArray doublePk = (JsonArray) pk;
            this.codLay = doublePk.get(0).getAsBigDecimal();
            this.codBan = doublePk.get(1).getAsBigDecimal();
        }catch (Exception e){
            Object[] doublePk = (Object[]) pk;
            this.codLay = (BigDecimal) doublePk[0];
            this.codBan = (BigDecimal) doublePk[1];
        }
    }

    @Override
    public String getUrl() {
        return url();
    }

    @Override
    public String buildLink(){

        try {
            // intValue drops any fraction. For example, layout 2 and banner 5 give the base URL
            // followed by /config/2/images/5/banner. Any exception, such as a failed preference
            // lookup, returns null.
            String urlApi = String.format(PreferenciasSistemaHelper.getUrlApi() + "/config/%d/images/%d/banner", codLay.intValue(), codBan.intValue());

            return urlApi;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private String url() {

        JdbcWrapper jdbc = null;
        NativeSql sql = null;

        try {

            final EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();

            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);

            sql.appendSql("SELECT IMAGEMURL FROM PECBAN WHERE CODLAY = :CODLAY AND CODBAN = :CODBAN");
            sql.setNamedParameter("CODLAY", codLay);
            sql.setNamedParameter("CODBAN", codBan);

            ResultSet rs = sql.executeQuery();

            // Returns null when no row matches or when the query fails, whereas the layout image
            // classes return an empty string in those cases.
            if (!rs.next()) {
                return null;
            }

            return rs.getString("IMAGEMURL");

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }

    }
}
