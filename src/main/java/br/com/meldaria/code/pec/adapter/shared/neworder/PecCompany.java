/*
 * Chooses the company code for a partner's order in three steps. First comes a non-zero CODEMP
 * value among the request filters, then the partner's preferred company read from TGFPAR, then the
 * company of the order note template set in the system preferences. findCompany and findCompany2
 * run the same steps and differ only in whether the filters come as SearchField or KeyValue lists.
 * Lookup failures are printed and turn into null rather than propagating.
 */
package br.com.meldaria.code.pec.adapter.shared.neworder;

import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.BigDecimalUtil;

import io.codetec.pec.domain.entity.search.SearchField;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.List;

public class PecCompany {

    public static BigDecimal findCompany(BigDecimal idPartner, List<SearchField> params) {
        // A null or empty filter list, or a CODEMP of null or zero, falls through to the partner
        // lookup; for example, a filter CODEMP of 0 is ignored.
        if (hasParam(params)) {
            BigDecimal filterCompany = extractCompany(params);
            if (!BigDecimalUtil.isNullOrZero(filterCompany)) {
                return filterCompany;
            }
        }

        BigDecimal preferredCompany = findPreferredCompany(idPartner);
        // Only null triggers the template fallback; a preferred company stored as zero is returned
        // as is.
        if (preferredCompany == null) {
            try {
                BigDecimal noteTemplate = PreferenciasSistemaHelper.getModeloNotaPedido();
                return findNoteTemplateCompany(noteTemplate);
            } catch (Exception e) {
                e.printStackTrace();
                return preferredCompany;
            }
        }
        return preferredCompany;
    }

    public static BigDecimal findCompany2(BigDecimal idPartner, List<KeyValue> params) {
        // Same steps as findCompany, with the filter CODEMP read from KeyValue pairs.
        if (hasParam2(params)) {
            BigDecimal filterCompany = extractCompany2(params);
            if (!BigDecimalUtil.isNullOrZero(filterCompany)) {
                return filterCompany;
            }
        }

        BigDecimal preferredCompany = findPreferredCompany(idPartner);
        if (preferredCompany == null) {
            try {
                BigDecimal noteTemplate = PreferenciasSistemaHelper.getModeloNotaPedido();
                return findNoteTemplateCompany(noteTemplate);
            } catch (Exception e) {
                e.printStackTrace();
                return preferredCompany;
            }
        }
        return preferredCompany;
    }

    private static boolean hasParam(List<SearchField> params) {
        return params != null && !params.isEmpty();
    }

    private static boolean hasParam2(List<KeyValue> params) {
        return params != null && !params.isEmpty();
    }

    private static BigDecimal extractCompany(List<SearchField> params) {
        return PecRequiredFilters.getValueAsBigDecimal("CODEMP", params);
    }

    private static BigDecimal extractCompany2(List<KeyValue> params) {
        return PecRequiredFilters.getValueAsBigDecimal2("CODEMP", params);
    }

    /**
     * Reads CODEMPPREF from the first TGFPAR row for the partner. It returns null when there is no
     * row, when the column is null, or on any error. The finally block releases the query and
     * closes the JDBC session on every path, including the early returns.
     */
    private static BigDecimal findPreferredCompany(BigDecimal idPartner) {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;

        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);

            sql.appendSql("SELECT CODEMPPREF FROM TGFPAR WHERE CODPARC = :CODPARC");
            sql.setNamedParameter("CODPARC", idPartner);

            ResultSet rs = sql.executeQuery();
            if (!rs.next()) {
                return null;
            }

            return rs.getBigDecimal("CODEMPPREF");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
    }

    /**
     * Throws when the template id is null or zero; a template without CODEMP yields zero, not
     * null.
     */
    private static BigDecimal findNoteTemplateCompany(BigDecimal idNoteTemplate) throws Exception {
        if (BigDecimalUtil.isNullOrZero(idNoteTemplate)) {
            throw new MGEModelException("Modelo de nota não informado!");
        }

        DynamicVO noteTemplate = PecNewOrder.findNote(idNoteTemplate);
        return noteTemplate.asBigDecimalOrZero("CODEMP");
    }

}
