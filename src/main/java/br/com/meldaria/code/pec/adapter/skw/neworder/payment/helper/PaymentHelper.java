/*
 * Lists the negotiation types a partner may pick, as code and description pairs.
 * listNegotiationTypes opens a Jape session and reads the partner's authorization group through
 * findPartnerAuthorizationGroup. It then either returns only the partner's suggested exit type
 * from findExitSuggestion or queries TipoNegociacao entities filtered by portal use and that
 * group. Each method closes the JDBC wrapper, and any session it opened, in finally, so the helper
 * keeps no state between calls.
 */
package br.com.meldaria.code.pec.adapter.skw.neworder.payment.helper;

import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.util.FinderWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.StringUtils;

import io.codetec.pec.domain.entity.shared.commons.KeyValue;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;

public class PaymentHelper {
    /**
     * Returns an empty list when the partner uses the default type but has no suggestion, or when
     * no type matches the filter. Throws MGEModelException when the partner row is missing; the
     * group lookup runs first and yields null in that case.
     */
    public ArrayList<KeyValue> listNegotiationTypes(BigDecimal partnerId) throws Exception {
        ArrayList<KeyValue> negotiationTypes = new ArrayList<>();
        JapeSession.SessionHandle hnd = null;
        JdbcWrapper jdbc = null;

        try {
            hnd = JapeSession.open();
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            FinderWrapper finder = null;
            jdbc = dwfEntityFacade.getJdbcWrapper();
            String authorizationGroup = this.findPartnerAuthorizationGroup(partnerId);
            // When the group is empty it is left unquoted, and the later filter then selects only
            // types with no group.
            if (!StringUtils.isEmpty(authorizationGroup)) {
                // Quote each group so it can be used in an IN clause
                if (authorizationGroup.contains(",")) {
                    String groupAdjustment = "";
                    String delim = "";
                    String[] groups = authorizationGroup.split(",");

                    for (String group : groups) {
                        // Each piece is quoted with embedded quotes doubled, so A,B becomes
                        // 'A','B' and O'X becomes 'O''X'. Pieces are not trimmed: A, B yields
                        // 'A',' B', which will not match a group stored as B.
                        groupAdjustment = groupAdjustment + delim + "'" + group.replace("'", "''") + "'";
                        delim = ",";
                    }

                    authorizationGroup = groupAdjustment;
                } else {
                    authorizationGroup = "'" + authorizationGroup.replace("'", "''") + "'";
                }
            }

            DynamicVO partnerVO = (DynamicVO) BancoUtils.findEntityVO("Parceiro", partnerId);
            if (partnerVO == null) {
                throw new MGEModelException("Parceiro não encontrado.");
            }

            // A partner flagged PECNEGPAD gets at most one entry, its suggested exit type, and the
            // authorization group is ignored.
            boolean partnerUsesDefaultNegotiationType = partnerVO.asBoolean("PECNEGPAD");
            if (partnerUsesDefaultNegotiationType) {
                KeyValue exitSuggestion = findExitSuggestion(partnerId);
                if (exitSuggestion != null) {
                    negotiationTypes.add(exitSuggestion);
                }
            } else {
                // Without a group only portal types with no group qualify; with one, only portal
                // types whose group is in the quoted list, so ungrouped types are then excluded.
                finder = StringUtils.isEmpty(authorizationGroup) ? new FinderWrapper("TipoNegociacao", "PECUSAPORTAL = 'S' AND GRUPOAUTOR IS NULL") : new FinderWrapper("TipoNegociacao", "GRUPOAUTOR in (" + authorizationGroup + ") AND PECUSAPORTAL = 'S'");
                Collection<DynamicVO> dynamicVOs = dwfEntityFacade.findByDynamicFinderAsVO(finder);

                for (DynamicVO dynamicVO : dynamicVOs) {
                    // The code is read as Long and its decimal text becomes the key.
                    negotiationTypes.add(KeyValue.builder(String.valueOf(dynamicVO.asLong("CODTIPVENDA")), dynamicVO.asString("DESCRTIPVENDA")).build());
                }
            }

            return negotiationTypes;
        } finally {
            // The wrapper is closed before the session, the reverse of the order they were opened.
            JdbcWrapper.closeSession(jdbc);
            JapeSession.close(hnd);
        }
    }

    private String findPartnerAuthorizationGroup(BigDecimal partnerId) throws Exception {
        JapeSession.SessionHandle hnd = null;
        JdbcWrapper jdbc = null;
        try {
            hnd = JapeSession.open();
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfFacade.getJdbcWrapper();
            DynamicVO partnerVO = JapeFactory.dao("Parceiro").findByPK(new Object[]{partnerId});
            String partnerAuthorizationGroup = null;
            if (partnerVO != null) {
                partnerAuthorizationGroup = partnerVO.asString("GRUPOAUTOR");
            }
            return partnerAuthorizationGroup;
        } finally {
            JdbcWrapper.closeSession(jdbc);
            JapeSession.close(hnd);
        }

    }

    /**
     * Static and opens no Jape session of its own; called from listNegotiationTypes it runs inside
     * the caller's session. Only the first result row is used.
     */
    public static KeyValue findExitSuggestion(BigDecimal partnerId) throws Exception {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        try {

            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);
            sql.appendSql("SELECT  TPNEG.CODTIPVENDA, TPNEG.DESCRTIPVENDA ");
            sql.appendSql("FROM TGFPAR PARCEIRO INNER JOIN TGFCPL COMPLEMENTO ON PARCEIRO.CODPARC = COMPLEMENTO.CODPARC ");
            sql.appendSql("INNER JOIN TGFTPV TPNEG ON COMPLEMENTO.SUGTIPNEGSAID = TPNEG.CODTIPVENDA ");
            // The subquery keeps, for each CODTIPVENDA, only the TGFTPV row with the latest
            // DHALTER, so the suggestion reflects the newest version of the type.
            sql.appendSql("WHERE PARCEIRO.CODPARC = :CODPARC AND TPNEG.DHALTER = (SELECT MAX(DHALTER) FROM  TGFTPV TPV WHERE  TPV.CODTIPVENDA = TPNEG.CODTIPVENDA) ");

            sql.setNamedParameter("CODPARC", partnerId);
            ResultSet rs = sql.executeQuery();

            // No partner, no complement row or no suggested type yields null, which the caller
            // treats as no entry.
            if (!rs.next()) return null;

            return KeyValue.builder(
                    rs.getBigDecimal(1).toString(),
                    rs.getString(2)
            ).build();

        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
    }

}
