/*
 * Represents a banner image inside a layout, keyed by a pair of layout and banner codes. getUrl
 * queries PECBAN for the stored IMAGEMURL on every call and returns null when no row matches or
 * the query fails. buildLink only composes the API path from the two codes and does not touch the
 * database.
 */
package br.com.meldaria.code.pec.imagens;

import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.google.gson.JsonArray;

import java.math.BigDecimal;
import java.sql.ResultSet;

public class BannerImagem extends PecImagem{
    /**
     * Both codes are set once in the constructor and are used by both the lookup and the link.
     */
    private BigDecimal codLay;
    private BigDecimal codBan;

    public BannerImagem(Object pk) {
        super(pk);

        try {
            // The key arrives either as a JSON array or as an Object[] of numbers; the cast failure
            // selects the second form.
            JsonArray pkDupla = (JsonArray) pk;
            this.codLay = pkDupla.get(0).getAsBigDecimal();
            this.codBan = pkDupla.get(1).getAsBigDecimal();
        } catch (Exception e) {
            Object[] pkDupla = (Object[]) pk;
            // longValue drops any fractional part, so a key element of 2.9 becomes code 2.
            this.codLay = BigDecimal.valueOf(((Number) pkDupla[0]).longValue());
            this.codBan = BigDecimal.valueOf(((Number) pkDupla[1]).longValue());
        }
    }

    @Override
    public String getUrl(){
        return url();
    }

    @Override
    public String buildLink(){
        try {
            // Both codes are formatted through intValue; layout 2 and banner 5 give "<api
            // base>/config/2/imagens/5/banner", and any failure while building returns null.
            String urlApi = String.format(PreferenciasSistemaHelper.getUrlApi() + "/config/%d/imagens/%d/banner", this.codLay.intValue(), this.codBan.intValue());
            return urlApi;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    };

    private String url() {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);

            // Unlike the layout images, this lookup has no ATIVO filter, and only the first
            // matching row is read.
            sql.appendSql("SELECT IMAGEMURL FROM PECBAN WHERE CODLAY = :CODLAY AND CODBAN = :CODBAN");
            sql.setNamedParameter("CODLAY", this.codLay);
            sql.setNamedParameter("CODBAN", this.codBan);
            ResultSet rs = sql.executeQuery();

            if (!rs.next())
                return null;
            else
                return rs.getString("IMAGEMURL");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }finally {
            // Statement and session are released even when the method returns early from inside
            // try.
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
    }
}
