/*
 * Reads and writes per-product favorite flags in table PECPFV, where a row is keyed by partner,
 * contact and product. isFavorite reads the flag for the partner and contact of the current
 * PecAuth session. addOrRemoveFavoriteProduct first asks findFavorite for an existing row id, then
 * either inserts a new row or updates the flag on that row, so each triple maps to one row. Each
 * query opens its own JDBC session from the DWF facade and releases it in a finally block.
 */
package br.com.meldaria.code.pec.adapter.skw.neworder.products;

import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.JdbcUtils;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

public class FavoriteHelper {

    /**
     * Returns true only when a matching row exists and its FLAGPFV is exactly "S". A missing row,
     * any other flag value, or any exception gives false instead of propagating.
     */
    public static Boolean isFavorite(BigDecimal id) {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;

        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);

            sql.appendSql("SELECT FLAGPFV FROM PECPFV WHERE CODPARC = :CODPARC AND CODCTT = :CODCTT AND CODPROD = :CODPROD");
            // Partner and contact come from the authenticated session rather than from parameters,
            // so the answer is scoped to the logged-in user.
            sql.setNamedParameter("CODPARC", PecAuth.getCurrent().getIdPartner());
            sql.setNamedParameter("CODCTT", PecAuth.getCurrent().getIdContact());
            sql.setNamedParameter("CODPROD", id);

            ResultSet rs = sql.executeQuery();

            if (rs.next()) {
                // Only the first row is read, and a null FLAGPFV yields false.
                return "S".equals(rs.getString("FLAGPFV"));
            }

            JdbcUtils.closeResultSet(rs);
        } catch (Exception e) {
            return false;
        } finally {
            // Runs on every exit path, including the early return and the catch, so the statement
            // and session are always released.
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }

        return false;
    }

    /**
     * Rows are never deleted: removing a favorite stores "N" and adding stores "S". isFavorite
     * must be non-null because it is unboxed for the ternary.
     */
    public static void addOrRemoveFavoriteProduct(BigDecimal partnerId, BigDecimal contactId, BigDecimal prodId, Boolean isFavorite) throws Exception {
        BigDecimal favoriteId = findFavorite(partnerId, contactId, prodId);

        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("FLAGPFV", isFavorite ? "S" : "N");

        // With no existing row, the key columns are added so the insert creates a complete row. An
        // update writes only the flag to the CODPFV that was found.
        if (favoriteId == null) {
            fields.put("CODPARC", partnerId);
            fields.put("CODCTT", contactId);
            fields.put("CODPROD", prodId);

            BancoUtils.salvar("PecProdutoFavorito", fields);
        } else {
            BancoUtils.atualizar("PecProdutoFavorito", favoriteId, fields);
        }
    }

    /**
     * Returns the CODPFV of the first matching row, or null if there is none. Unlike isFavorite,
     * exceptions reach the caller.
     */
    private static BigDecimal findFavorite(BigDecimal partnerId, BigDecimal contactId, BigDecimal prodId) throws Exception {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;

        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);

            sql.appendSql("SELECT CODPFV FROM PECPFV WHERE CODPARC = :CODPARC AND CODCTT = :CODCTT AND CODPROD = :CODPROD");
            sql.setNamedParameter("CODPARC", partnerId);
            sql.setNamedParameter("CODCTT", contactId);
            sql.setNamedParameter("CODPROD", prodId);

            ResultSet rs = sql.executeQuery();

            if (rs.next()) {
                return rs.getBigDecimal(1);
            }

            JdbcUtils.closeResultSet(rs);
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }

        return null;
    }
}
