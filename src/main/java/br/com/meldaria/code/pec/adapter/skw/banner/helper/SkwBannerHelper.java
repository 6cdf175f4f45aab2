/*
 * Runs a native SQL query that joins banners to their layouts and turns each matching row into an
 * SkwBanner. A banner row is selected only when both the banner and its layout are flagged 'S'.
 * Rows are then filtered once more by loading the layout through the PecLayout DAO. The SQL
 * statement and the JDBC session are released in finally, on success and on failure alike.
 */
package br.com.meldaria.code.pec.adapter.skw.banner.helper;

import br.com.meldaria.code.pec.adapter.skw.banner.model.SkwBanner;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;

public class SkwBannerHelper {
    public static ArrayList<SkwBanner> listBanner(BigDecimal companyId) throws Exception {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        ArrayList<SkwBanner> listBanners = new ArrayList<>();

        try{
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);

            sql.appendSql("SELECT * FROM PECBAN BAN INNER JOIN PECLAY LAY ON LAY.CODLAY = BAN.CODLAY " +
                    " WHERE BAN.ATIVO = 'S' AND LAY.ATIVO = 'S' ");

            // A given company id is bound as a named parameter. A null id does not widen the query
            // to every company: it matches only layouts whose CODEMP is NULL.
            if (companyId != null) {
                sql.appendSql(" AND LAY.CODEMP = :CODEMP");
                sql.setNamedParameter("CODEMP", companyId);
            } else {
                sql.appendSql(" AND LAY.CODEMP IS NULL");
            }

            ResultSet rs = sql.executeQuery();

            // Each row loads its layout again by primary key. The ResultSet must still sit on the
            // current row when it is handed to the SkwBanner constructor, which reads its columns
            // from it.
            while(rs.next()){
                BigDecimal codLay = rs.getBigDecimal("CODLAY");
                JapeWrapper layoutDAO = JapeFactory.dao("PecLayout");
                DynamicVO layoutVO = layoutDAO.findByPK(codLay);
                if(layoutVO.asBoolean("ATIVO")) {
                    listBanners.add(new SkwBanner(rs));
                }
            }
            return listBanners;
        }finally{
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
    }
}
