/*
 * Checks report parameter configuration rows and renumbers their ORDEM after a delete. A
 * VLRDEFAULT containing any of three logged-in context placeholders may not be shown.
 * NOMEPARAMETRO must be unique within its CODCFG, NURFE and ORIGEM, which is checked with native
 * SQL against PECCRE. atualizarOrdem is public and static, so it can be called outside the event
 * flow.
 */
package br.com.meldaria.code.pec.listeners;

import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.event.ModifingFields;
import br.com.meldaria.jape.event.PersistenceEvent;
import br.com.meldaria.jape.event.PersistenceEventAdapter;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.util.FinderWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.JdbcUtils;
import com.meldaria.util.StringUtils;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class PecConfiguracaoRelatorioListener extends PersistenceEventAdapter {

    private static final long serialVersionUID = 1L;

    @Override
    public void beforeInsert(PersistenceEvent event) throws Exception {
        DynamicVO configVO = (DynamicVO) event.getVo();
        validarParametro(configVO);
        validarNomeParametro(configVO, false);
    }

    @Override
    public void beforeUpdate(PersistenceEvent event) throws Exception {
        DynamicVO configVO = (DynamicVO) event.getVo();
        ModifingFields modifingFields = event.getModifingFields();
        // The placeholder rule depends on both VLRDEFAULT and EXIBIR, so a change to either
        // rechecks it.
        if (modifingFields.isModifing("VLRDEFAULT") || modifingFields.isModifing("EXIBIR")) {
            validarParametro(configVO);
        }
        if (modifingFields.isModifing("NOMEPARAMETRO")) {
            // true lets the row keep its own name during the duplicate check.
            validarNomeParametro(configVO, true);
        }
    }

    @Override
    public void afterDelete(PersistenceEvent event) throws Exception {
        DynamicVO configVO = (DynamicVO) event.getVo();
        atualizarOrdem(configVO.asBigDecimal("NURFE"), configVO.asBigDecimal("CODCFG"), configVO.asString("ORIGEM"));
    }

    private void validarParametro(DynamicVO configVO) throws MGEModelException {
        // Only rows with a non-empty default that are also shown are checked.
        if (!StringUtils.isEmpty(configVO.asString("VLRDEFAULT")) && configVO.asBoolean("EXIBIR")) {
            // Lowercased and trimmed, so "$CTX_PEC_USUARIO_LOGADO" is caught too; contains matches
            // the placeholder anywhere in the value.
            String vlrDefault = configVO.asString("VLRDEFAULT").toLowerCase().trim();
            if (vlrDefault.contains("$ctx_pec_usuario_logado")
                    || vlrDefault.contains("$ctx_pec_parceiro_logado")
                    || vlrDefault.contains("$ctx_pec_contato_logado")) {

                throw new MGEModelException(String.format("Não é permitido exibir campos com os valores %s, %s e %s.",
                        "$ctx_pec_usuario_logado",
                        "$ctx_pec_parceiro_logado",
                        "$ctx_pec_contato_logado"));
            }
        }
    }

    private void validarNomeParametro(DynamicVO configVO, Boolean isUpdate) throws Exception {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        ResultSet rs = null;
        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);
            // Matches every row with the same configuration, report, origin and parameter name,
            // including the row being updated.
            sql.appendSql("SELECT NUCAMPO FROM PECCRE WHERE CODCFG = :CODCFG AND NURFE = :NURFE AND ORIGEM = :ORIGEM  AND NOMEPARAMETRO = :NOMEPARAMETRO ");
            sql.setNamedParameter("CODCFG", configVO.asBigDecimal("CODCFG"));
            sql.setNamedParameter("NURFE", configVO.asBigDecimal("NURFE"));
            sql.setNamedParameter("ORIGEM", configVO.asString("ORIGEM"));
            sql.setNamedParameter("NOMEPARAMETRO", configVO.asString("NOMEPARAMETRO"));
            rs = sql.executeQuery();

            if (rs.next()) {
                // On insert any match is a duplicate; on update a match is allowed only when its
                // NUCAMPO equals this row's, meaning the row found itself.
                if (!isUpdate || rs.getBigDecimal("NUCAMPO").intValue() != configVO.asBigDecimal("NUCAMPO").intValue())
                    throw new MGEModelException("Não é permitido cadastrar o mesmo 'Nome de Parâmetro'");
            }

        } finally {
            // Resources are released in finally so a failed query or a thrown duplicate error does
            // not leave the JDBC session open.
            NativeSql.releaseResources(sql);
            JdbcUtils.closeResultSet(rs);
            JdbcWrapper.closeSession(jdbc);
        }
    }

    public static void atualizarOrdem(BigDecimal nuRfe, BigDecimal codCfg, String origem) throws Exception {
        EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();

        FinderWrapper finderWrapper = new FinderWrapper("PecConfiguracaoRelatorio", "NURFE = ? AND CODCFG = ? AND ORIGEM = ?", new Object[] {nuRfe, codCfg, origem});
        finderWrapper.setMaxResults(-1);
        // Sorted by current ORDEM so relative order survives; remaining orders 1, 3, 4 become 1,
        // 2, 3.
        finderWrapper.setOrderBy("ORDEM ASC");

        Collection<DynamicVO> configs = dwfFacade.findByDynamicFinderAsVO(finderWrapper);

        // With no remaining rows nothing is updated.
        if (configs != null && configs.size() > 0) {
            Map<String, Object> campos;
            Integer seq = 1;
            for (DynamicVO config : configs) {
                campos = new HashMap<>();
                campos.put("ORDEM", new BigDecimal(seq));
                // The key array passes CODCFG, NURFE, ORIGEM and NUCAMPO in that order to
                // BancoUtils.atualizar, and only ORDEM is written.
                Object[] pks = {codCfg, nuRfe, origem, config.asBigDecimal("NUCAMPO")};
                BancoUtils.atualizar("PecConfiguracaoRelatorio", pks, campos);
                seq++;
            }
        }
    }
}
