/*
 * Static read-only lookups over screen-builder configuration. The menu checks read one PECCTL row
 * through native SQL and turn its flags into not-found or forbidden exceptions. The form-field
 * lookups open a Jape session, query the form-field instance and map each row into an
 * SkwScreenBuilderForm, which listAllFormField can turn into domain ScreenBuilderFormField
 * objects. Each lookup opens and releases its own connection or session in a finally block.
 * Failures are printed or logged and never rethrown, so callers get null or whatever list was
 * built so far.
 */
package br.com.meldaria.code.pec.adapter.shared.screenbuilder.helper;

import static br.com.meldaria.code.pec.adapter.shared.screenbuilder.entities.ScreenBuilderEntityNames.COL_FORM_SCREEN_BUILDER_ID;
import static br.com.meldaria.code.pec.adapter.shared.screenbuilder.entities.ScreenBuilderEntityNames.COL_FORM_SCREEN_BUILDER_ID_FIELD;
import static br.com.meldaria.code.pec.adapter.shared.screenbuilder.entities.ScreenBuilderEntityNames.COL_FORM_SCREEN_BUILDER_REQUIRED;
import static br.com.meldaria.code.pec.adapter.shared.screenbuilder.entities.ScreenBuilderEntityNames.COL_FORM_SCREEN_BUILDER_VISIBLE;
import static br.com.meldaria.code.pec.adapter.shared.screenbuilder.entities.ScreenBuilderEntityNames.INST_FORM_SCREEN_BUILDER;

import br.com.meldaria.code.pec.adapter.skw.layout.model.SkwIconType;
import br.com.meldaria.code.pec.adapter.skw.screenbuilder.model.SkwScreenBuilderForm;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.core.JapeSession.SessionHandle;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import io.codetec.pec.domain.entity.builderscreen.ScreenBuilderFormField;
import io.codetec.pec.domain.entity.layout.Menu;
import io.codetec.pec.domain.entity.shared.commons.execptions.PecForbiddenException;
import io.codetec.pec.domain.entity.shared.commons.execptions.PecNotFoundException;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;

public class PecScreenBuilder {
    private static final LogUtils LOGGER = new LogUtils(PecScreenBuilder.class);

    /**
     * findMenu also returns null when the query fails, so a database error reaches the caller here
     * as "not found". Listing is allowed only when the EXBLISTA flag read by findMenu is true.
     */
    public static void validateList(BigDecimal id) throws PecNotFoundException, PecForbiddenException {
        final Menu menu = findMenu(id);
        if (menu == null) {
            throw new PecNotFoundException("Menu não encontrado!");
        }
        if (!menu.isShowList()) {
            throw new PecForbiddenException("Listagem não permitida!");
        }
    }

    /**
     * Same check as validateList, but it gates the form on the EXBFORM flag.
     */
    public static void validateForm(BigDecimal id) throws PecNotFoundException, PecForbiddenException {
        final Menu menu = findMenu(id);
        if (menu == null) {
            throw new PecNotFoundException("Menu não encontrado!");
        }
        if (!menu.isShowForm()) {
            throw new PecForbiddenException("Formulário não permitido!");
        }
    }

    /**
     * Returns null both when no PECCTL row has this CODCFG and when any exception occurs. When a
     * row exists, only the first one is read.
     */
    public static Menu findMenu(BigDecimal id) {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        try {
            final EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);
            sql.appendSql("SELECT * FROM PECCTL WHERE CODCFG = :CODCFG");
            // The id is bound as a named parameter, not concatenated into the SQL text.
            sql.setNamedParameter("CODCFG", id);
            ResultSet rs = sql.executeQuery();
            if (!rs.next()) {
                return null;
            }
            // Each flag is true only when its column holds exactly "S". Null, "N" or any other
            // text gives false. The icon id goes through SkwIconType.getTypeById.
            return Menu.builder(rs.getBigDecimal("CODCFG"), rs.getString("NOME"))
                    .setShowList(rs.getString("EXBLISTA") != null && "S".equals(rs.getString("EXBLISTA")))
                    .setShowForm(rs.getString("EXBFORM") != null && "S".equals(rs.getString("EXBFORM")))
                    .setIcon(SkwIconType.getTypeById(rs.getString("ICONE"))).build();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both calls run on every exit, including the early null return. The statement is
            // released before the session that owns it is closed.
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
    }

    /**
     * Looks up one field by configuration id and field number. Returns null when there is no
     * match. On an error it also returns null, after logging.
     */
    public static SkwScreenBuilderForm findFormField(BigDecimal id, BigDecimal idField) {
        SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            final JapeWrapper formFieldsDAO = JapeFactory.dao(INST_FORM_SCREEN_BUILDER);
            final DynamicVO formFieldVO = formFieldsDAO.findOne(COL_FORM_SCREEN_BUILDER_ID + " = ? AND " + COL_FORM_SCREEN_BUILDER_ID_FIELD + " = ?", id, idField);
            if (formFieldVO == null) {
                return null;
            }
            final SkwScreenBuilderForm fieldDTO = new SkwScreenBuilderForm();
            // The DTO copies its values from the row; the session is closed once the method
            // returns.
            fieldDTO.fromDynamicVO(formFieldVO);
            return fieldDTO;
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.buildLogError(e.getMessage(), e.getStackTrace(), "findFormField", "Erro ao buscar campo do formulário.");
            return null;
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Includes hidden fields, since it goes through listAllFormFieldDTO. If the query failed, the
     * result is empty or partial, not an exception.
     */
    public static ArrayList<ScreenBuilderFormField> listAllFormField(BigDecimal id) {
        ArrayList<ScreenBuilderFormField> allFormFields = new ArrayList<>();
        ArrayList<SkwScreenBuilderForm> allFormFieldsDTO = listAllFormFieldDTO(id);
        for (SkwScreenBuilderForm dto : allFormFieldsDTO) {
            allFormFields.add(dto.toScreenBuilderFormField());
        }
        return allFormFields;
    }

    /**
     * All fields of the configuration, whatever their visibility flag.
     */
    public static ArrayList<SkwScreenBuilderForm> listAllFormFieldDTO(BigDecimal id) {
        return listFormFields(id, false);
    }

    /**
     * Only the fields flagged as shown.
     */
    public static ArrayList<SkwScreenBuilderForm> listFormFields(BigDecimal id) {
        return listFormFields(id, true);
    }

    /**
     * onlyShow prepends the visibility filter. For example, true gives "APRESLANC = 'S' AND CODCFG
     * = ?" and false gives "CODCFG = ?", with id bound to the placeholder.
     */
    private static ArrayList<SkwScreenBuilderForm> listFormFields(BigDecimal id, boolean onlyShow) {
        ArrayList<SkwScreenBuilderForm> listFormFields = new ArrayList<SkwScreenBuilderForm>();
        SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            final JapeWrapper formFieldsDAO = JapeFactory.dao(INST_FORM_SCREEN_BUILDER);
            final Collection<DynamicVO> formFieldsVOs = formFieldsDAO.find((onlyShow ? COL_FORM_SCREEN_BUILDER_VISIBLE + " = 'S' AND " : "") + COL_FORM_SCREEN_BUILDER_ID + " = ?", id);
            for (DynamicVO fieldVO : formFieldsVOs) {
                final SkwScreenBuilderForm fieldDTO = new SkwScreenBuilderForm();
                fieldDTO.fromDynamicVO(fieldVO);
                listFormFields.add(fieldDTO);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.buildLogError(e.getMessage(), e.getStackTrace(), "listFormFields", "Erro ao listar campos do formulário.");
        } finally {
            JapeSession.close(hnd);
        }
        return listFormFields;
    }

    /**
     * Builds "APRESLANC = 'S' AND REQUIRED = 'S' AND CODCFG = ?", so a required but hidden field
     * is not returned. Errors are logged and give an empty or partial list.
     */
    public static ArrayList<SkwScreenBuilderForm> listRequiredFormFields(BigDecimal id) {
        ArrayList<SkwScreenBuilderForm> listFormFields = new ArrayList<SkwScreenBuilderForm>();
        SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            final JapeWrapper formFieldsDAO = JapeFactory.dao(INST_FORM_SCREEN_BUILDER);
            final Collection<DynamicVO> formFieldsVOs = formFieldsDAO.find(COL_FORM_SCREEN_BUILDER_VISIBLE + " = 'S' AND " + COL_FORM_SCREEN_BUILDER_REQUIRED + " = 'S' AND " + COL_FORM_SCREEN_BUILDER_ID + " = ?", id);
            for (DynamicVO fieldVO : formFieldsVOs) {
                final SkwScreenBuilderForm fieldDTO = new SkwScreenBuilderForm();
                fieldDTO.fromDynamicVO(fieldVO);
                listFormFields.add(fieldDTO);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.buildLogError(e.getMessage(), e.getStackTrace(), "listRequiredFormFields", "Erro ao listar campos do formulário do construtor de telas");
        } finally {
            JapeSession.close(hnd);
        }
        return listFormFields;
    }
}
