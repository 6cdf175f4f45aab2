/*
 * Resolves which price table an order uses and prices products against it. The constructor either
 * takes the table id from the parameter and looks up its version in force today, or reads a system
 * parameter that picks which order data (salesman, partner, region, negotiation type, place or
 * company) selects the table. That lookup fills nuTab as a side effect and returns the table code.
 * calculate then prices a product with nuTab, or uses the zero-table price when no table code was
 * resolved. Checked failures are rethrown as RuntimeException wrapping the original.
 */
package br.com.meldaria.code.pec.adapter.shared.neworder;

import br.com.meldaria.code.pec.adapter.shared.neworder.model.PecPriceParameter;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.comercial.ComercialUtils;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;
import br.com.meldaria.modelcore.util.ParameterUtils;

import com.meldaria.util.BigDecimalUtil;
import com.meldaria.util.TimeUtils;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class PecPrice {

    PecPriceParameter param;
    /**
     * Table code; null or zero sends pricing to the zero-table price instead of nuTab.
     */
    private BigDecimal idTab;
    /**
     * Unique number of the table version used by obtemPreco3; set in the constructor's else branch
     * or, as a side effect, by findTable(Integer).
     */
    private BigDecimal nuTab;

    public PecPrice(PecPriceParameter param) {
        this.param = param;
        // The table is looked up only when the parameter carries no table id; otherwise the
        // given table is used, in its version in force today.
        if (param.getIdTab() == null) {
            // findTable also assigns nuTab, so both fields are set after this call.
            this.idTab = findTable();
        } else {
            try {
                this.idTab = param.getIdTab();
                this.nuTab = ComercialUtils.getNumeroUnicoTabela(TimeUtils.getNow(), this.idTab);
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }
    }

    /**
     * control and idPlace are passed unchanged to whichever price lookup findTablePrice chooses.
     */
    public BigDecimal calculate(BigDecimal idProduct, String control, BigDecimal idPlace) {
        BigDecimal price = findTablePrice(idProduct, control, idPlace);
        return price;
    }

    public BigDecimal getIdTab() {
        return idTab;
    }

    public BigDecimal getNuTab() {
        return nuTab;
    }

    private BigDecimal findTablePrice(BigDecimal idProduct, String control, BigDecimal idPlace) {
        try {
            // A null or zero idTab (no table found or lookup failed) selects the zero-table
            // price; otherwise the price comes from the resolved nuTab.
            if (BigDecimalUtil.isNullOrZero(this.idTab)) {
                ComercialUtils.PrecoTabela tablePrice = ComercialUtils.obtemPrecoTabelaZero(idProduct, idPlace, TimeUtils.getNow(), control);
                return tablePrice.getValorVenda();
            } else {
                return ComercialUtils.obtemPreco3(nuTab, idProduct, idPlace, null, control);
            }
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    private BigDecimal findTable() {
        try {
            // A missing parameter becomes 0, which reaches the default case and returns zero.
            // Pricing then uses the zero-table price.
            final Integer tableType = BigDecimalUtil.getValueOrZero((BigDecimal) ParameterUtils.getParameter("os.tipo.tabela.preco")).intValue();
            return findTable(tableType);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    private BigDecimal findTable(Integer tableType) throws Exception {

        JapeSession.SessionHandle hnd = null;
        JdbcWrapper jdbcWrapper = null;

        try {
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            jdbcWrapper = dwfFacade.getJdbcWrapper();
            jdbcWrapper.openSession();
            // Starting from zero means types 10 and unknown types leave nuTab at zero.
            nuTab = BigDecimal.ZERO;

            // Each case fills only the argument slots its type uses and passes a trailing type
            // code as the last argument.
            switch (tableType) {
                case 1:
                    nuTab = ComercialUtils.getNumeroUnicoTabela(null, null, param.getIdSalesman(), null, null, null, 1);
                    break;
                case 2:
                    // Type 2 prefers the partner. Without one it uses the region with code 1000,
                    // and with neither it throws, which findTable() rethrows as RuntimeException.
                    if (param.getIdPartner() != null) {
                        nuTab = ComercialUtils.getNumeroUnicoTabela(null, param.getIdPartner(), null, null, null, null, 2);
                    } else if (param.getIdRegion() != null) {
                        nuTab = ComercialUtils.getNumeroUnicoTabela(null, param.getIdRegion(), null, null, null, null, 1000);
                    } else {
                        throw new MGEModelException("Por favor entre em contato com a gente para que possamos atualizar seus dados cadastrais! Sua região não foi cadastrada corretamente!");
                    }
                    break;
                case 3:
                    nuTab = ComercialUtils.getNumeroUnicoTabela(null, param.getIdPartner(), null, null, null, null, 3);
                    break;
                case 4:
                    nuTab = ComercialUtils.getNumeroUnicoTabela(null, param.getIdPartner(), null, null, null, null, 4);
                    break;
                case 5:
                    nuTab = ComercialUtils.getNumeroUnicoTabela(null, null, null, param.getIdNegotiationType(), null, null, 5);
                    break;
                case 6:
                    nuTab = ComercialUtils.getNumeroUnicoTabela(null, null, null, null, param.getIdPlace(), null, 6);
                    // nuTab is recorded, but returning zero makes findTablePrice take the
                    // zero-table path.
                    return BigDecimal.ZERO;
                case 7:
                    nuTab = ComercialUtils.getNumeroUnicoTabela(null, null, param.getIdSalesman(), param.getIdNegotiationType(), null, null, 7);
                    break;
                case 8:
                    nuTab = ComercialUtils.getNumeroUnicoTabela(null, param.getIdPartner(), param.getIdSalesman(), param.getIdNegotiationType(), null, null, 8);
                    break;
                case 9:
                    nuTab = ComercialUtils.getNumeroUnicoTabela(param.getIdCompany(), param.getIdPartner(), null, null, null, null, 9);
                    break;
                case 10:
                    return BigDecimal.ZERO;
                default:
                    return BigDecimal.ZERO;
            }

            // A null idTab also leads findTablePrice to the zero-table price.
            if (nuTab == null) {
                return null;
            }

            nuTab = nuTab;

            // Joins the table version to its named table so that NUTAB can be mapped to its
            // CODTAB.
            StringBuffer sql = new StringBuffer();
            sql.append(" SELECT ");
            sql.append(" \t TAB.NUTAB, ");
            sql.append(" \t NTA.CODTAB, ");
            sql.append(" \t NTA.NOMETAB ");
            sql.append(" FROM TGFTAB TAB ");
            sql.append(" \t INNER JOIN TGFNTA NTA ON(NTA.CODTAB = TAB.CODTAB)");
            sql.append(" WHERE ");
            sql.append(" \t TAB.NUTAB = ?");

            PreparedStatement pstm = jdbcWrapper.getPreparedStatementForSearch(sql.toString());
            pstm.setBigDecimal(1, nuTab);

            ResultSet rs = pstm.executeQuery();

            // No row for this nuTab yields a null idTab.
            if (!rs.next()) {
                return null;
            }

            // Column 2 is NTA.CODTAB, so idTab holds the table code while nuTab keeps the version
            // number.
            return rs.getBigDecimal(2);

        } finally {
            // Runs even when a case throws, so the JDBC session opened above is always closed.
            JapeSession.close(hnd);
            JdbcWrapper.closeSession(jdbcWrapper);
        }

    }

}
