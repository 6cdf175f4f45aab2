/*
 * Reads every banner row ordered by ORDEM and writes the ORDEM values back as a gapless sequence
 * starting at 1, so relative order is kept but gaps disappear. The update for each banner goes
 * through BancoUtils keyed by layout code and banner code. For example, ORDEM values 5, 10 and 12
 * become 1, 2 and 3. Rows with equal ORDEM keep whatever order the database returns them in.
 */
package br.com.meldaria.code.pec.helper;

import br.com.meldaria.code.pec.model.Banner;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerHelper {

    public static void atualizarOrdemBanners () throws Exception {
        Collection<Banner> banners = BannerHelper.buscarBannersOrdenados();

        Map<String, Object> campos;

        if (banners != null) {

            // Each banner gets its position in the sorted list: the first gets 1, the second 2,
            // and so on.
            Integer seq = 1;
            for (Banner bannerVO : banners) {
                campos = new HashMap<>();
                campos.put("ORDEM", new BigDecimal(seq));

                BancoUtils.atualizar("PecBanner", new Object[] {bannerVO.getCodLayout(), bannerVO.getCodBanner()},
                        campos);
                seq++;
            }
        }
    }

    /**
     * Returns an empty list, not null, when PECBAN has no rows. Each row is mapped by the Banner
     * constructor from the open ResultSet.
     */
    public static List<Banner> buscarBannersOrdenados () throws Exception {
        List<Banner> banners = new ArrayList<Banner>();
        JdbcWrapper jdbc = null;
        NativeSql sql = null;

        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);
            sql.appendSql("SELECT * FROM PECBAN ORDER BY ORDEM");
            ResultSet rs = sql.executeQuery();

            while (rs.next()) {
                banners.add(new Banner(rs));
            }
        } finally {
            // The statement is released before the JDBC session it depends on is closed.
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }

        return banners;
    }

}
