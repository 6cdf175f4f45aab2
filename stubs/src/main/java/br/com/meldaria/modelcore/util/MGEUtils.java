// Stand-in for the host ERP's MGEUtils: the licence server's presence and the hierarchy-code helpers
// (a code split into levels by a mask of digit counts, the parent column of a hierarchical table).
package br.com.meldaria.modelcore.util;

import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.modelcore.MGEModelException;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class MGEUtils {

    /** The licence server counts as present, so that every licence check asks it (and it refuses). */
    public static boolean isSasPresent() {
        return true;
    }

    /** The column holding the parent's code: the table's column named COD...PAI. */
    public static String getNomeCampoPai(String table, JdbcWrapper jdbc) throws Exception {
        try (PreparedStatement ps = jdbc.getPreparedStatement(
                "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ? AND COLUMN_NAME LIKE 'COD%PAI'")) {
            ps.setString(1, table.toUpperCase());
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /** The code's digits split into one number per level of the mask. */
    public static int[] getMaskedValue(int[] mask, BigDecimal value) {
        int total = 0;
        for (int digits : mask) {
            total += digits;
        }
        String text = String.format("%0" + total + "d", value.longValue());
        int[] levels = new int[mask.length];
        int start = 0;
        for (int i = 0; i < mask.length; i++) {
            levels[i] = Integer.parseInt(text.substring(start, start + mask[i]));
            start += mask[i];
        }
        return levels;
    }

    /** Refuses a code longer than the mask or with a level filled below an empty one. */
    public static void validaCodigo(BigDecimal value, int[] mask) throws MGEModelException {
        int total = 0;
        for (int digits : mask) {
            total += digits;
        }
        if (value.signum() < 0 || value.toBigInteger().toString().length() > total) {
            throw new MGEModelException("Código fora da máscara: " + value);
        }
        int[] levels = getMaskedValue(mask, value);
        for (int i = 1; i < levels.length; i++) {
            if (levels[i] != 0 && levels[i - 1] == 0) {
                throw new MGEModelException("Código fora da máscara: " + value);
            }
        }
    }
}
