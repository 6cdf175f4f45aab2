/*
 * Keeps screen configuration records consistent. On insert it copies NOMETAB from the Instancia
 * record chosen by NUINSTANCIA and defaults ICONE to "1". On update, NUINSTANCIA may change only
 * while no form fields (PECCTF) and no LISTATELAS list columns (PECCAM) reference the
 * configuration; after that check, NOMETAB is refreshed from the new instance. After a delete,
 * ORDEM is renumbered across every screen.
 */
package br.com.meldaria.code.pec.listeners;

import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.event.ModifingFields;
import br.com.meldaria.jape.event.PersistenceEvent;
import br.com.meldaria.jape.event.PersistenceEventAdapter;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.StringUtils;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

public class PecConstrutorTelaListener extends PersistenceEventAdapter {

    @Override
    public void beforeInsert(PersistenceEvent event) throws Exception {
        DynamicVO screenVO = (DynamicVO) event.getVo();
        DynamicVO entityVO = JapeFactory.dao("Instancia").findOne("NUINSTANCIA = ? ", new Object[]{screenVO.asBigDecimal("NUINSTANCIA")});
        screenVO.setProperty("NOMETAB", entityVO.asString("NOMETAB"));
        // Only a null or empty ICONE is replaced; any value the user chose is kept.
        if (StringUtils.isEmpty(screenVO.asString("ICONE"))) {
            screenVO.setProperty("ICONE", "1");
        }
    }

    @Override
    public void beforeUpdate(PersistenceEvent event) throws Exception {
        DynamicVO screenVO = (DynamicVO) event.getVo();
        ModifingFields modifingFields = event.getModifingFields();
        // Updates that leave NUINSTANCIA untouched skip both the check and the NOMETAB refresh.
        if (modifingFields.isModifing("NUINSTANCIA")) {
            if (!canEditEntity(screenVO.asBigDecimal("CODCFG"))) {
                throw new MGEModelException("Não é permitido alterar a instância de telas com campos configurarados na listagem/formulário.");
            }
            DynamicVO entityVO = JapeFactory.dao("Instancia").findOne("NUINSTANCIA = ? ", new Object[]{screenVO.asBigDecimal("NUINSTANCIA")});
            screenVO.setProperty("NOMETAB", entityVO.asString("NOMETAB"));
        }
    }

    @Override
    public void afterDelete(PersistenceEvent event) throws Exception {
        updateOrdem();
    }

    /**
     * Renumbers all PECCTL rows, not one group, in current ORDEM order. For example, ORDEM 1, 2, 4
     * left after a delete becomes 1, 2, 3. Each row is updated by its single key CODCFG.
     */
    private void updateOrdem() throws Exception {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);
            sql.appendSql("SELECT * FROM PECCTL ORDER BY ORDEM");
            ResultSet rs = sql.executeQuery();
            Integer seq = 1;
            while (rs.next()) {
                Map<String, Object> fields = new HashMap<>();
                fields.put("ORDEM", BigDecimal.valueOf(seq));
                BancoUtils.atualizar("PecConstrutorTela", rs.getBigDecimal("CODCFG"), fields);
                seq++;
            }
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
    }

    /**
     * Returns true only when the UNION ALL yields no rows. One matching form field or one
     * LISTATELAS column is enough to return false at the end.
     */
    private boolean canEditEntity(BigDecimal id) throws Exception {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);
            sql.appendSql("" +
                    "SELECT 1 FROM (" +
                    "SELECT 1 FROM PECCTF WHERE CODCFG =  :CODCFG " +
                    "UNION ALL " +
                    " SELECT 1 FROM PECCAM WHERE CODCFG = :CODCFG AND ORIGEM = 'LISTATELAS')");
            sql.setNamedParameter("CODCFG", id);
            ResultSet rs = sql.executeQuery();
            if (!rs.next()) {
                return true;
            }
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
        return false;
    }
}
