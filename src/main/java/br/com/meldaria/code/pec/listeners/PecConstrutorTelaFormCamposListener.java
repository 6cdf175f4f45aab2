/*
 * Validates and completes form-field configuration records of a screen builder. Before an insert
 * it makes sure the field's configuration (CODCFG) has a step row in PECCTP, creating one
 * described "Cadastro" when none exists. It then stamps the field with that step's CODPASSO and
 * runs the default-value and duplicate-field checks, any of which aborts the insert. An update
 * re-checks only the read-only rule. After a delete, the remaining fields of the same
 * configuration and step get their ORDEM renumbered from 1. The idStep field is shared by
 * existsStep and beforeInsert, so the step lookup has to run before CODPASSO is set.
 */
package br.com.meldaria.code.pec.listeners;

import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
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

public class PecConstrutorTelaFormCamposListener extends PersistenceEventAdapter {

    private static final long serialVersionUID = 1L;

    /**
     * Instance state carried between calls: existsStep overwrites it with the found step, and
     * beforeInsert runs existsStep again after creating a missing step.
     */
    private BigDecimal idStep = BigDecimal.ONE;

    /**
     * Placeholders are stored in lower case because validateParameters lower-cases the default
     * value before matching, so "$CTX_PEC_USUARIO_LOGADO" typed in any case is still caught.
     */
    public static final String CURRENT_USER = "$ctx_pec_usuario_logado";
    public static final String CURRENT_PARRCEIRO = "$ctx_pec_parceiro_logado";
    public static final String CURRENT_CONTATO = "$ctx_pec_contato_logado";

    @Override
    public void beforeInsert(PersistenceEvent event) throws Exception {
        DynamicVO fieldVO = (DynamicVO) event.getVo();
        // When the step is first created here, idStep is re-read afterwards, so CODPASSO gets
        // the key of the new step.
        if (!existsStep(fieldVO.asBigDecimal("CODCFG"))) {
            createStep(fieldVO.asBigDecimal("CODCFG"));
            existsStep(fieldVO.asBigDecimal("CODCFG"));
        }
        // If the step still can't be found after createStep, idStep keeps its earlier value: ONE
        // on a fresh instance, or the step found by a previous call on this instance.
        fieldVO.setProperty("CODPASSO", idStep);

        // The validations run after the step lookup and creation, so a rejected field can still
        // leave a newly created step behind.
        validateParameters(fieldVO);
        validateExistsField(fieldVO);
        validateReadOnly(fieldVO.asString("VLRDEFAULT"), fieldVO.asBoolean("READONLY"));
    }

    @Override
    public void beforeUpdate(PersistenceEvent event) throws Exception {
        DynamicVO fieldVO = (DynamicVO) event.getVo();
        event.getModifingFields();
        // Updates check only the read-only rule; placeholder use and duplicate NUCAMPO are
        // enforced on insert alone.
        validateReadOnly(fieldVO.asString("VLRDEFAULT"), fieldVO.asBoolean("READONLY"));
    }

    @Override
    public void afterDelete(PersistenceEvent event) throws Exception {
        DynamicVO formVO = (DynamicVO) event.getVo();
        // The deleted row's CODCFG and CODPASSO select which group of sibling fields gets
        // renumbered.
        updateSequence(formVO.asBigDecimal("CODCFG"), formVO.asBigDecimal("CODPASSO"));
    }

    /**
     * A read-only field needs a default to show: READONLY true with a null or empty VLRDEFAULT
     * throws, and any non-empty default passes.
     */
    private void validateReadOnly(String vlrDefault, boolean isReadOnly) throws MGEModelException {
        if (StringUtils.isEmpty(vlrDefault) && isReadOnly) {
            throw new MGEModelException(String.format("Preencha o 'valor padrão' para que o campo seja somente leitura."));
        }
    }

    /**
     * Runs only when a default exists and APRESLANC is true. Matching is by substring after
     * lower-casing and trimming, so a default of "  ID=$CTX_PEC_CONTATO_LOGADO " is rejected.
     */
    private void validateParameters(DynamicVO fieldVO) throws MGEModelException {
        if (!StringUtils.isEmpty(fieldVO.asString("VLRDEFAULT")) && fieldVO.asBoolean("APRESLANC")) {
            String vlrDefault = fieldVO.asString("VLRDEFAULT").toLowerCase().trim();
            if (vlrDefault.contains(CURRENT_USER) || vlrDefault.contains(CURRENT_PARRCEIRO) || vlrDefault.contains(CURRENT_CONTATO)) {
                throw new MGEModelException(String.format("Não é permitido exibir campos com os valores %s, %s e %s.", CURRENT_USER, CURRENT_PARRCEIRO, CURRENT_CONTATO));
            }
        }
    }

    /**
     * Any row in PECCTF with the same CODCFG and NUCAMPO counts as a duplicate. The finally block
     * releases the statement, result set and session even when the duplicate exception is thrown.
     */
    private void validateExistsField(DynamicVO fieldVO) throws Exception {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        ResultSet rs = null;
        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);
            sql.appendSql("SELECT NUCAMPO FROM PECCTF WHERE CODCFG = :CODCFG AND NUCAMPO = :NUCAMPO");
            sql.setNamedParameter("CODCFG", fieldVO.asBigDecimal("CODCFG"));
            sql.setNamedParameter("NUCAMPO", fieldVO.asBigDecimal("NUCAMPO"));
            rs = sql.executeQuery();
            if (rs.next()) {
                throw new MGEModelException("Campo já configurado!");
            }
        } finally {
            NativeSql.releaseResources(sql);
            JdbcUtils.closeResultSet(rs);
            JdbcWrapper.closeSession(jdbc);
        }
    }

    /**
     * Loads every field of the configuration and step ordered by ORDEM and rewrites ORDEM as 1, 2,
     * 3…, keeping their relative order. For example, after deleting the field at 2 from 1, 2, 3,
     * the survivors become 1 and 2. Each update addresses one row by the key (CODCFG, CODPASSO,
     * NUCAMPO). A null or empty result changes nothing.
     */
    private void updateSequence(BigDecimal id, BigDecimal idStep) throws Exception {
        EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
        FinderWrapper finderWrapper = new FinderWrapper("PecConstrutorTelaFormCampos", "CODCFG = ? AND CODPASSO = ?", new Object[]{id, idStep});
        finderWrapper.setMaxResults(-1);
        finderWrapper.setOrderBy("ORDEM ASC");
        Collection<DynamicVO> fieldsVOs = dwfFacade.findByDynamicFinderAsVO(finderWrapper);
        if (fieldsVOs != null && fieldsVOs.size() > 0) {
            Integer seq = 1;
            for (DynamicVO fieldVO : fieldsVOs) {
                Map<String, Object> fieldsMap = new HashMap<>();
                fieldsMap.put("ORDEM", BigDecimal.valueOf(seq));
                Object[] pks = { id, idStep, fieldVO.asBigDecimal("NUCAMPO")};
                BancoUtils.atualizar("PecConstrutorTelaFormCampos", pks, fieldsMap);
                seq++;
            }
        }
    }

    /**
     * Reads only the first returned row. The query has no ORDER BY, so when a configuration has
     * several steps, which CODPASSO is taken depends on the database. A query error is printed and
     * reported as false, which makes beforeInsert try to create a step.
     */
    private boolean existsStep(BigDecimal id) {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        ResultSet rs = null;
        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);
            sql.appendSql("SELECT CODPASSO FROM PECCTP WHERE CODCFG = :CODCFG");
            sql.setNamedParameter("CODCFG", id);
            rs = sql.executeQuery();
            if (!rs.next()) return false;
            idStep = rs.getBigDecimal("CODPASSO");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            NativeSql.releaseResources(sql);
            JdbcUtils.closeResultSet(rs);
            JdbcWrapper.closeSession(jdbc);
        }
    }

    /**
     * A failed save is printed and swallowed, so beforeInsert carries on and its second existsStep
     * call decides which CODPASSO is used.
     */
    private void createStep(BigDecimal id) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("CODCFG", id);
        fields.put("DESCRPASSO", "Cadastro");
        try {
            BancoUtils.salvar("PecConstrutorTelaFormPasso", fields);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
