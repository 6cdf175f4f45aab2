/*
 * Finds the report definitions that may be offered for an origin and configuration, and turns a
 * chosen report plus submitted form values into rendered bytes. Listing reads active PecRelatorios
 * rows, can narrow them to ids from searchUserReports, and can drop any whose REGRAVIS rule, run
 * as an EXISTS subquery against the record pk, matches no row. Generation loads the definition,
 * merges displayed and hidden form fields, maps them to named parameters in setValues, and renders
 * through buildFormattedReport. Each database method opens and releases its own session or JDBC
 * wrapper, and most swallow errors into an empty list, false or null, while buildFormattedReport
 * rethrows.
 */
package br.com.meldaria.code.pec.adapter.skw.order.helper;

import br.com.meldaria.code.pec.adapter.skw.commons.model.enums.SkwOriginEnum;
import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.formulario.relatorio.RelatorioFormulario;
import br.com.meldaria.code.pec.formulario.relatorio.RelatorioFormularioAdapter;
import br.com.meldaria.code.pec.model.Relatorio;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.core.JapeSession.SessionHandle;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.dwfdata.vo.tsi.RelatorioVO;
import br.com.meldaria.modelcore.util.AgendamentoRelatorioHelper;
import br.com.meldaria.modelcore.util.AgendamentoRelatorioHelper.AgendamentoRelatorio;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;
import br.com.meldaria.modelcore.util.Report;
import br.com.meldaria.modelcore.util.ReportManager;

import com.meldaria.util.BigDecimalUtil;
import com.meldaria.util.SessionFile;
import com.meldaria.util.StringUtils;

import io.codetec.pec.domain.entity.shared.commons.KeyValue;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.log4j.Logger;
import org.jdom.Element;

import static br.com.meldaria.modelcore.util.AgendamentoRelatorioHelper.montaAgendamentoInfo;

public class SkwOrderReportHelper {

    /**
     * Written to only by reportGeneration, which logs the report id and its parameter map.
     */
    private final static Logger LOGGER = new LogUtils(SkwOrderReportHelper.class).getLogger();

    /**
     * Placeholders a field's default value may contain; setValues swaps them for the logged-in
     * user, partner or contact id. They are all lowercase, which lets them match the lowercased
     * default text.
     */
    public static final String CURRENT_USER = "$ctx_pec_usuario_logado";
    public static final String CURRENT_PARTNER = "$ctx_pec_parceiro_logado";
    public static final String CURRENT_CONTACT = "$ctx_pec_contato_logado";

    /**
     * Returns NURFE/DESCRICAO pairs for every active report of the origin and configuration,
     * without running visibility rules. Any failure gives an empty list, so an error looks the
     * same as having no reports.
     */
    public static ArrayList<KeyValue> listReports(SkwOriginEnum origin, BigDecimal configId) {

        ArrayList<KeyValue> listReports = new ArrayList<>();

        // Starts as null so the finally block can pass whatever open returned, even when open
        // itself throws.
        SessionHandle hnd = null;

        try {

            hnd = JapeSession.open();

            JapeWrapper reportsDAO = JapeFactory.dao("PecRelatorios");

            // The origin's detail key is the value compared with the stored ORIGEM column.
            Collection<DynamicVO> reportsVOs = reportsDAO.find(" ATIVO = 'S' AND ORIGEM = (?) AND CODCFG = (?)", origin.getDetails().getKey(), configId);

            for (DynamicVO reportsVO : reportsVOs) {
                listReports.add(KeyValue.builder(reportsVO.asBigDecimal("NURFE"), reportsVO.asString("DESCRICAO")).build());
            }

        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        } finally {
            JapeSession.close(hnd);
        }

        return listReports;

    }

    /**
     * Same query as the two-argument overload, but a report that has a REGRAVIS rule is kept only
     * when generateReportAllowed accepts it for record pk. Reports whose rule column is null are
     * always kept.
     */
    public static ArrayList<KeyValue> listReports(SkwOriginEnum origin, BigDecimal configId, BigDecimal pk) {

        ArrayList<KeyValue> listReports = new ArrayList<>();

        SessionHandle hnd = null;

        try {

            hnd = JapeSession.open();

            JapeWrapper reportsDAO = JapeFactory.dao("PecRelatorios");

            Collection<DynamicVO> reportsVOs = reportsDAO.find(" ATIVO = 'S' AND ORIGEM = (?) AND CODCFG = (?) ", origin.getDetails().getKey(), configId);

            for (DynamicVO reportVOs : reportsVOs) {
                // A null clob means the report has no rule and is listed unconditionally; a
                // non-null but empty rule is accepted inside generateReportAllowed.
                if (reportVOs.asClob("REGRAVIS") != null) {
                    if (generateReportAllowed(origin, pk, reportVOs.asClob("REGRAVIS"))) {
                        listReports.add(KeyValue.builder(reportVOs.asBigDecimal("NURFE"), reportVOs.asString("DESCRICAO")).build());
                    }
                } else {
                    listReports.add(KeyValue.builder(reportVOs.asBigDecimal("NURFE"), reportVOs.asString("DESCRICAO")).build());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        } finally {
            JapeSession.close(hnd);
        }

        return listReports;

    }

    /**
     * Narrows the listing further to the report ids in relatoriosUsu, a list shaped like the
     * result of searchUserReports. A null or empty list returns at once without opening a session,
     * so the IN clause is never built empty.
     */
    public static ArrayList<KeyValue> listReports(SkwOriginEnum origin, BigDecimal configId, BigDecimal pk, ArrayList<BigDecimal> relatoriosUsu) {

        ArrayList<KeyValue> listReports = new ArrayList<>();

        SessionHandle hnd = null;

        if (relatoriosUsu == null || relatoriosUsu.size() == 0) {
            return new ArrayList<>();
        }

        try {

            hnd = JapeSession.open();

            // ArrayList.toString gives "[10, 25]"; cutting the first and last characters leaves
            // "10, 25", which is placed inside NURFE IN (...).
            String relStrArr = relatoriosUsu.toString();
            String relStr = relStrArr.substring(1, relStrArr.length() -1);

            JapeWrapper reportsDAO = JapeFactory.dao("PecRelatorios");

            Collection<DynamicVO> reportsVOs = reportsDAO.find(" ATIVO = 'S' AND ORIGEM = (?) AND CODCFG = (?) AND NURFE IN ("+ relStr +")", origin.getDetails().getKey(), configId);

            for (DynamicVO reportVOs : reportsVOs) {
                if (reportVOs.asClob("REGRAVIS") != null) {
                    if (generateReportAllowed(origin, pk, reportVOs.asClob("REGRAVIS"))) {
                        listReports.add(KeyValue.builder(reportVOs.asBigDecimal("NURFE"), reportVOs.asString("DESCRICAO")).build());
                    }
                } else {
                    listReports.add(KeyValue.builder(reportVOs.asBigDecimal("NURFE"), reportVOs.asString("DESCRICAO")).build());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        } finally {
            JapeSession.close(hnd);
        }

        return listReports;

    }

    /**
     * Renders report nuRfe to a byte array. The params become attributes of one parametro element,
     * e.g. {CODPARC=5} with nuRfe 10 gives relatorio nuRfe="10" > parametros > parametro
     * CODPARC="5", which montaAgendamentoInfo reads back into scheduling info. String.valueOf
     * turns a null value into the text "null".
     */
    public static byte[] buildFormattedReport(BigDecimal nuRfe, Map<String, Object> params) throws MGEModelException {
        SessionHandle hnd = null;

        try {
            hnd = JapeSession.open();

            Element reportElem = new Element("relatorio");
            reportElem.setAttribute("nuRfe", nuRfe.toString());
            Element parametersElem = new Element("parametros");
            // A single element carries every parameter; map keys are already unique, so no
            // attribute is overwritten.
            Element parameter = new Element("parametro");

            for (Entry<String, Object> param : params.entrySet()) {
                parameter.setAttribute(param.getKey(), String.valueOf(param.getValue()));
            }

            parametersElem.addContent(parameter);
            reportElem.addContent(parametersElem);
            AgendamentoRelatorio schedulingRel = montaAgendamentoInfo(reportElem);
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            // The report description becomes the virtual view name with commas replaced, e.g.
            // "Pedido, resumo" gives "Pedido_ resumo".
            RelatorioVO reportVO = (RelatorioVO) dwfFacade.findEntityByPrimaryKeyAsVO("Relatorio", new Object[]{nuRfe}, RelatorioVO.class);
            String viewName = reportVO.getDESCRICAO();
            viewName = StringUtils.replaceString(viewName, ",", "_");
            SessionFile fileReport = null;
            Report r = null;

            // Virtualization is switched on and the view name set on r before getPrintableReport
            // runs; the bytes are then read from r's virtual data, and getPrintableReport's own
            // return value is not used.
            r = ReportManager.getInstance().getReport(nuRfe, dwfFacade, false);
            r.setUseVirtualization(true);
            r.getVirtualData().setNomeVisualizacao(viewName);

            // Only the first parameter list from the scheduling info is passed, matching the
            // single parametro element built above.
            AgendamentoRelatorioHelper.getPrintableReport(nuRfe, (List) schedulingRel.getParametros().get(0), BigDecimalUtil.ZERO_VALUE, dwfFacade, params);
            fileReport = r.getVirtualData().getFileReport();

            return fileReport.get();

        } catch (Exception e) {
            e.printStackTrace();
            // The exception is printed and handed to MGEModelException.throwMe; the following
            // return null is reached only if throwMe returns normally.
            MGEModelException.throwMe(e);
            return null;
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Decides whether rule text lets a report show for record pk. The clob is copied into a
     * String, and an empty rule allows the report without touching the database.
     */
    private static Boolean generateReportAllowed(SkwOriginEnum origin, BigDecimal pk, char[] ruleClob) {

        String rule = new String(ruleClob);


        if (StringUtils.isEmpty(rule)) return true;

        // A FINANCIAL origin is checked against financial records by NUFIN; origins not matched by
        // an earlier branch fall through to the order check by NUNOTA.
        if (SkwOriginEnum.FINANCIAL.equals(origin)) {
            return generateFinancialReportAllowed(pk, rule);
        } else if (SkwOriginEnum.FINANCIAL.equals(origin)) {
            return generatePartnerReportAllowed(pk, rule);
        } else {
            return generateOrderReportAllowed(pk, rule);
        }
    }

    /**
     * Replaces ${CODPARC} with the outer alias column so the rule's subquery correlates with each
     * outer row. The report is allowed when at least one outer row with that CODPARC satisfies the
     * EXISTS. Example: rule "SELECT 1 FROM X WHERE X.CODPARC = ${CODPARC}" becomes "... =
     * PORTALCLIENTE.CODPARC". Any SQL error yields false, which hides the report.
     */
    private static Boolean generatePartnerReportAllowed(BigDecimal pk, String rule) {

        JdbcWrapper jdbc = null;
        NativeSql sql = null;

        rule = rule.replace("${CODPARC}", "PORTALCLIENTE.CODPARC");

        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);
            sql.appendSql("SELECT NUNOTA FROM TGFFIN PORTALCLIENTE WHERE EXISTS ( ");
            sql.appendSql(rule);
            sql.appendSql(" ) AND PORTALCLIENTE.CODPARC = :CODPARC");
            sql.setNamedParameter("CODPARC", pk);
            final ResultSet rs = sql.executeQuery();
            if (rs.next()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            // The query and session are released in every path, including the early returns and
            // the catch.
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
    }

    /**
     * Same pattern as the partner check, correlating on PORTALCLIENTE.NUFIN and binding pk as
     * NUFIN; an empty result or any error yields false.
     */
    private static Boolean generateFinancialReportAllowed(BigDecimal pk, String rule) {

        JdbcWrapper jdbc = null;
        NativeSql sql = null;

        rule = rule.replace("${NUFIN}", "PORTALCLIENTE.NUFIN");

        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);
            sql.appendSql("SELECT NUNOTA FROM TGFFIN PORTALCLIENTE WHERE EXISTS ( ");
            sql.appendSql(rule);
            sql.appendSql(" ) AND PORTALCLIENTE.NUFIN = :NUFIN");
            sql.setNamedParameter("NUFIN", pk);
            final ResultSet rs = sql.executeQuery();
            if (rs.next()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
    }

    /**
     * Correlates the rule on PORTALCLIENTE.NUNOTA over TGFCAB and binds pk as NUNOTA; true only if
     * the record exists and the rule's EXISTS holds for it.
     */
    private static Boolean generateOrderReportAllowed(BigDecimal pk, String rule) {

        JdbcWrapper jdbc = null;
        NativeSql sql = null;

        rule = rule.replace("${NUNOTA}", "PORTALCLIENTE.NUNOTA");

        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);
            sql.appendSql("SELECT NUNOTA FROM TGFCAB PORTALCLIENTE WHERE EXISTS ( ");
            sql.appendSql(rule);
            sql.appendSql(" ) AND PORTALCLIENTE.NUNOTA = :NUNOTA");
            sql.setNamedParameter("NUNOTA", pk);
            final ResultSet rs = sql.executeQuery();
            if (rs.next()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
    }
    
    /**
     * True only when PECCRE holds a row for the origin, configuration and report with EXIBIR =
     * 'S'. Although declared to throw, every failure is caught and returned as false.
     */
    public static boolean reportParamExists(BigDecimal codCfg, BigDecimal nuRfe, SkwOriginEnum origin)  throws Exception {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);
            // The placeholder is spelled NUFRE here, and the setNamedParameter key below must
            // match that spelling, not the column name.
            sql.appendSql("SELECT 1 FROM PECCRE WHERE ORIGEM = :ORIGEM AND CODCFG = :CODCFG AND NURFE = :NUFRE AND EXIBIR = 'S'");
            sql.setNamedParameter("CODCFG", codCfg);
            sql.setNamedParameter("NUFRE", nuRfe);
            sql.setNamedParameter("ORIGEM", origin.getDetails().getKey());
            final ResultSet rs = sql.executeQuery();

            return rs.next();
        } catch (Exception e) {
            return false;
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }

    }

    /**
     * Finds a PecRelatorios row by its composite key, passed in the order nuRfe, origin key,
     * configuration. Errors are printed and turned into null, which reportGeneration reports as
     * "Relatório não encontrado".
     */
    public static DynamicVO getReport(BigDecimal nuRfe, BigDecimal codCfg, OrigemConfigEnum origem) {

        DynamicVO reportVO = null;

        try {
            reportVO = (DynamicVO) BancoUtils.findEntityVO("PecRelatorios", new Object[]{
                    nuRfe, origem.getChave(), codCfg
            });
            return reportVO;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Drives generation: it checks that the definition exists, collects displayed and hidden form
     * fields for the configuration, maps them to parameters against the submitted fields in
     * report.getCampos(), and renders with buildFormattedReport. The loaded definition is used
     * only for that existence check.
     */
    public static byte[] reportGeneration(BigDecimal userId,BigDecimal partnerId, BigDecimal contactId, Relatorio report) throws Exception {

        DynamicVO reportVO = getReport(report.getNuRfe(), report.getCodCfg(), report.getOrigem());

        if (reportVO == null) {
            throw new MGEModelException("Relatório não encontrado");
        }

        RelatorioFormularioAdapter adapter = new RelatorioFormularioAdapter(userId,partnerId, contactId, report.getOrigem(), report.getNuRfe());
        ArrayList<RelatorioFormulario> reportFields = adapter.getFormulario(report.getCodCfg());
        ArrayList<RelatorioFormulario> ReportNotDisplayedFields = adapter.getFormularioOculto(report.getCodCfg());

        // Hidden fields are appended after displayed ones, so if two share a parameter name the
        // hidden field's value is the one kept in the HashMap.
        reportFields.addAll(ReportNotDisplayedFields);

        Map<String, Object> params = setValues(userId,partnerId, contactId, report, reportFields);
        LOGGER.info("[PARAMETROS][RELATORIO]" + report.getNuRfe());
        LOGGER.info(params);

        return buildFormattedReport(report.getNuRfe(), params);

    }

    /**
     * Throws for the first field that has neither a submitted counterpart in report.getCampos()
     * nor a non-null default, naming the field by its description.
     */
    private static void validateReportFields(Relatorio report, ArrayList<RelatorioFormulario> reportFields) throws MGEModelException {

        for (RelatorioFormulario reportField : reportFields) {
            RelatorioFormulario field = findFieldReportByName(reportField.getNuCampo(), report.getCampos());
            if (field == null && reportField.getVlrDefault() == null) {
                throw new MGEModelException(reportField.getDescricao() + " não informado.");
            }
        }

    }

    /**
     * Maps each form field to its parameter name. A default containing a session placeholder takes
     * priority in the read-only or hidden branch; otherwise the submitted value is used. Example:
     * default "$ctx_pec_usuario_logado" with userId 5 becomes BigDecimal 5. The placeholder check
     * and the replacement run on the lowercased text, and the result must parse as a number or
     * NumberFormatException propagates.
     */
    private static Map<String, Object> setValues(BigDecimal userId, BigDecimal partnerId, BigDecimal contactId, Relatorio report, ArrayList<RelatorioFormulario> reportFields) throws Exception {

        // Keyed by parameter name; a field that produces no value is simply left out instead of
        // being stored as null.
        Map<String, Object> fields = new HashMap<>();

        for (RelatorioFormulario reportField : reportFields) {

            // Matches the submitted field by field number, so submission order does not matter.
            RelatorioFormulario field = findFieldReportByName(reportField.getNuCampo(), report.getCampos());

            // Editable, displayed fields: a submitted value wins. Without one, only a default
            // containing a placeholder adds a parameter; a plain default such as "10" leaves the
            // parameter absent.
            if (!"S".equalsIgnoreCase(reportField.getReadOnly()) && reportField.getExibir()) {
                if (field != null && field.getValor() != null) {
                    // The raw submitted value and field number go to
                    // BancoUtils.converterValorCampoTipoBanco, whose result is stored as the
                    // parameter value.
                    fields.put(reportField.getNomeParametro(), BancoUtils.converterValorCampoTipoBanco(reportField.getNuCampo(), field.getValor()));
                } else {
                    if (reportField.getVlrDefault() != null) {

                        // Empty defaults become null; others are lowercased and trimmed before the
                        // placeholder check.
                        String valorDefault = StringUtils.isEmpty(reportField.getVlrDefault()) ? null : reportField.getVlrDefault().toLowerCase().trim();

                        if (valorDefault != null && (valorDefault.contains(CURRENT_USER) || valorDefault.contains(CURRENT_PARTNER) || valorDefault.contains(CURRENT_CONTACT))) {

                            // Each placeholder is replaced by the id's text and the whole string
                            // must parse as a number, so a default with any other text besides a
                            // placeholder makes BigDecimal throw.
                            BigDecimal value = new BigDecimal(
                                    valorDefault
                                            .replace(CURRENT_USER, userId.toString())
                                            .replace(CURRENT_PARTNER, partnerId.toString())
                                            .replace(CURRENT_CONTACT, contactId.toString())
                            );

                            fields.put(reportField.getNomeParametro(), value);
                        } else if (field != null && field.getValor() != null) {
                            fields.put(reportField.getNomeParametro(), BancoUtils.converterValorCampoTipoBanco(reportField.getNuCampo(), field.getValor()));
                        }

                    }
                }
            } else {

                // Read-only or hidden fields: a placeholder default is tried first, e.g.
                // "$ctx_pec_parceiro_logado" with partnerId 42 becomes BigDecimal 42; otherwise a
                // submitted value is converted and used, and a plain default adds nothing.
                String defaultValue = StringUtils.isEmpty(reportField.getVlrDefault()) ? null : reportField.getVlrDefault().toLowerCase().trim();

                if (defaultValue != null && (defaultValue.contains(CURRENT_USER) || defaultValue.contains(CURRENT_PARTNER) || defaultValue.contains(CURRENT_CONTACT))) {

                    BigDecimal value = new BigDecimal(
                            defaultValue
                                    .replace(CURRENT_USER, userId.toString())
                                    .replace(CURRENT_PARTNER, partnerId.toString())
                                    .replace(CURRENT_CONTACT, contactId.toString())
                    );

                    fields.put(reportField.getNomeParametro(), value);
                } else {
                    if (field != null && field.getValor() != null)
                        fields.put(reportField.getNomeParametro(), BancoUtils.converterValorCampoTipoBanco(reportField.getNuCampo(), field.getValor()));
                }

            }
        }

        return fields;
    }

    /**
     * Linear search by compareTo, so scale is ignored: 5 matches 5.00. The first match wins, null
     * when none; fieldId and each field's number must be non-null or compareTo throws.
     */
    private static RelatorioFormulario findFieldReportByName(BigDecimal fieldId, List<RelatorioFormulario> reportFields) {

        for (RelatorioFormulario field : reportFields) {
            if (fieldId.compareTo(field.getNuCampo()) == 0) {
                return field;
            }
        }

        return null;

    }

    /**
     * Returns the report ids assigned in PecRelatoriosUsuario to the exact user, partner and
     * contact trio. The query binds userId, partnerId, contactId, which differs from this method's
     * parameter order. Any failure gives an empty list, which the filtered listReports overload
     * turns into an empty result.
     */
    public static ArrayList<BigDecimal> searchUserReports(BigDecimal userId, BigDecimal contactId, BigDecimal partnerId) {

        SessionHandle hnd = null;

        try {

            hnd = JapeSession.open();

            ArrayList<BigDecimal> reports = new ArrayList<>();
            JapeWrapper userReportsDAO = JapeFactory.dao("PecRelatoriosUsuario");

            Collection<DynamicVO> reportsVOs = userReportsDAO.find("CODUSU = (?) AND CODPARC = (?) AND CODCTT = (?)", userId, partnerId, contactId);

            for (DynamicVO reportVO : reportsVOs) {
                reports.add(reportVO.asBigDecimal("NURFE"));
            }

            return reports;

        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        } finally {
            JapeSession.close(hnd);
        }

    }

}
