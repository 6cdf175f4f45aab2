/*
 * Looks up portal report definitions for an origin and configuration, filters them by each
 * report's optional SQL visibility rule, and renders a chosen report into bytes. The listReports
 * variants query PecRelatorios for active rows, optionally restricted to a given set of report
 * ids, and test any REGRAVIS rule through generateReportAllowed, which wraps it in an EXISTS query
 * tied to the record pk. reportGeneration loads the definition, merges shown and hidden form
 * fields, turns them into a parameter map with setValues and hands that map to
 * buildFormattedReport. Each Jape-based method opens its own session and closes it in finally.
 */
package br.com.meldaria.code.pec.adapter.skw.financial.helper;

import br.com.meldaria.code.pec.adapter.skw.commons.model.enums.SkwOriginEnum;
import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.formulario.relatorio.RelatorioFormulario;
import br.com.meldaria.code.pec.formulario.relatorio.RelatorioFormularioAdapter;
import br.com.meldaria.code.pec.model.Relatorio;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.dwfdata.vo.tsi.RelatorioVO;
import br.com.meldaria.modelcore.util.AgendamentoRelatorioHelper;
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

import org.apache.log4j.Logger;
import org.jdom.Element;

public class SkwFinancialReportHelper {

    private static final Logger LOGGER = new LogUtils(SkwFinancialReportHelper.class).getLogger();
    /**
     * Placeholder that setValues substitutes with the caller's user id; the two constants below do
     * the same for the partner and contact ids.
     */
    public static final String CURRENT_USER = "$ctx_pec_usuario_logado";
    public static final String CURRENT_PARTNER = "$ctx_pec_parceiro_logado";
    public static final String CURRENT_CONTACT = "$ctx_pec_contato_logado";

    /**
     * Returns (NURFE, DESCRICAO) pairs of active reports for the origin's key and configId with no
     * visibility-rule filtering; any failure yields an empty list instead of an exception.
     */
    public static ArrayList<KeyValue> listReports(SkwOriginEnum origin, BigDecimal configId) {
        ArrayList<KeyValue> listReports = new ArrayList<>();
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();

            JapeWrapper reportsDAO = JapeFactory.dao("PecRelatorios");
            Collection<DynamicVO> reportsVOs = reportsDAO.find(
                    " ATIVO = 'S' AND ORIGEM = (?) AND CODCFG = (?)",
                    new Object[]{
                            origin.getDetails().getKey(), configId});

            for (DynamicVO reportsVO : reportsVOs) {
                listReports.add(KeyValue.builder(reportsVO.asBigDecimal("NURFE"), reportsVO.asString("DESCRICAO")).build());
            }

        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        } finally {
            // Runs on both the normal and the failure path, so the session opened above is
            // released even when find throws.
            JapeSession.close(hnd);
        }

        return listReports;
    }

    /**
     * Same query as the two-argument form, but a report whose REGRAVIS clob is present is kept
     * only when generateReportAllowed accepts it for pk; reports without a rule are always listed.
     */
    public static ArrayList<KeyValue> listReports(SkwOriginEnum origin, BigDecimal configId, BigDecimal pk) {
        ArrayList<KeyValue> listReports = new ArrayList<>();
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();

            JapeWrapper reportsDAO = JapeFactory.dao("PecRelatorios");
            Collection<DynamicVO> reportsVOs = reportsDAO.find(
                    " ATIVO = 'S' AND ORIGEM = (?) AND CODCFG = (?) ",
                    new Object[]{
                            origin.getDetails().getKey(), configId});

            for (DynamicVO reportVOs : reportsVOs) {
                // A null clob means no rule; an empty clob reaches generateReportAllowed, which
                // allows it.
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
     * Restricts the listing to the report ids in relatoriosUsu, such as those from
     * searchUserReports; a null or empty list returns an empty result before any session is
     * opened.
     */
    public static ArrayList<KeyValue> listReports(SkwOriginEnum origin, BigDecimal configId, BigDecimal pk, ArrayList<BigDecimal> relatoriosUsu) {
        ArrayList<KeyValue> listReports = new ArrayList<>();
        JapeSession.SessionHandle hnd = null;

        if(relatoriosUsu== null || relatoriosUsu.size() == 0) {
            return new ArrayList<>();
        }
        try {

            hnd = JapeSession.open();

            // ArrayList.toString gives "[1, 5, 9]"; stripping the first and last character leaves
            // "1, 5, 9", which is spliced directly into the IN clause.
            String relStrArr = relatoriosUsu.toString();
            String relStr = relStrArr.substring(1, relStrArr.length() - 1);

            JapeWrapper reportsDAO = JapeFactory.dao("PecRelatorios");
            Collection<DynamicVO> reportsVOs = reportsDAO.find(
                    " ATIVO = 'S' AND ORIGEM = (?) AND CODCFG = (?) AND NURFE IN ("+relStr+")",
                    new Object[]{
                            origin.getDetails().getKey(), configId});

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
     * Wraps params into a relatorio/parametros/parametro XML element, lets
     * AgendamentoRelatorioHelper derive the parameter list from it, and prints the report with
     * virtualization so the output is read back from the report's session file; exceptions are
     * printed and passed to MGEModelException.throwMe.
     */
    public static byte[] buildFormattedReport(BigDecimal nuRfe, Map<String, Object> params) throws MGEModelException {
        byte[] result = null;
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();

            Element reportElem = new Element("relatorio");
            reportElem.setAttribute("nuRfe", nuRfe.toString());

            Element parametersElem = new Element("parametros");


            // All params become attributes of one parametro element, each stored through
            // String.valueOf, so a null value becomes the text "null".
            Element parameter = new Element("parametro");

            for (Map.Entry<String, Object> param : params.entrySet()) {
                parameter.setAttribute(param.getKey(), String.valueOf(param.getValue()));
            }

            parametersElem.addContent(parameter);
            reportElem.addContent(parametersElem);

            final AgendamentoRelatorioHelper.AgendamentoRelatorio schedulingRel = AgendamentoRelatorioHelper.montaAgendamentoInfo(reportElem);

            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            RelatorioVO reportVO = (RelatorioVO) dwfFacade.findEntityByPrimaryKeyAsVO("Relatorio", new Object[]{nuRfe}, RelatorioVO.class);
            String viewName = reportVO.getDESCRICAO();

            // Commas in the report description become underscores before it is used as the view
            // name, e.g. "Boleto, 2a via" becomes "Boleto_ 2a via".
            viewName = StringUtils.replaceString(viewName, ",", "_");

            SessionFile fileReport;
            Report r = ReportManager.getInstance().getReport(nuRfe, dwfFacade, false);
            r.setUseVirtualization(true);
            r.getVirtualData().setNomeVisualizacao(viewName);
            // Printing goes through the scheduling helper with the first parameter list from
            // schedulingRel; the bytes are then read from r's virtual data rather than from this
            // call's return value.
            AgendamentoRelatorioHelper.getPrintableReport(nuRfe,
                    (List) schedulingRel.getParametros().get(0),
                    BigDecimalUtil.ZERO_VALUE, dwfFacade, params);
            fileReport = r.getVirtualData().getFileReport();
            return fileReport.get();


        } catch (Exception e) {
            e.printStackTrace();
            MGEModelException.throwMe(e);
        } finally {
            JapeSession.close(hnd);
        }

        // Reached only if throwMe returns without throwing, in which case result is still null.
        return result;
    }


    /**
     * An empty rule string allows the report. FINANCIAL origin checks the rule against the TGFFIN
     * row with NUFIN = pk; every other origin, as the branches stand, is checked against TGFCAB
     * with NUNOTA = pk.
     */
    private static Boolean generateReportAllowed(SkwOriginEnum origin, BigDecimal pk, char[] ruleClob) {
        String rule = new String(ruleClob);
        if (StringUtils.isEmpty(rule)) {
            return true;
        }
        if (SkwOriginEnum.FINANCIAL.equals(origin)) {
            return generateFinancialReportAllowed(pk, rule);
        } else if (SkwOriginEnum.FINANCIAL.equals(origin)) {
            return generatePartnerReportAllowed(pk, rule);
        } else {
            return generateOrderReportAllowed(pk, rule);
        }

    }


    /**
     * Rewrites ${CODPARC} to the outer alias column, e.g. "... WHERE P.CODPARC = ${CODPARC}"
     * becomes "... WHERE P.CODPARC = PORTALCLIENTE.CODPARC", and asks whether any TGFFIN row of
     * partner pk satisfies the EXISTS subquery; any exception, such as invalid rule SQL, yields
     * false.
     */
    private static Boolean generatePartnerReportAllowed(BigDecimal pk, String rule) {

        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        ResultSet rs = null;
        rule = rule.replace("${CODPARC}", "PORTALCLIENTE.CODPARC");


        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);

            sql.appendSql("SELECT NUNOTA FROM TGFFIN PORTALCLIENTE WHERE EXISTS ( ");
            sql.appendSql(rule);
            sql.appendSql(" ) AND PORTALCLIENTE.CODPARC = :CODPARC");
            sql.setNamedParameter("CODPARC", pk);
            rs = sql.executeQuery();
            if (rs.next()) {
                return true;
            }

        } catch (Exception e) {
        } finally {
            // Runs on every path, including the early return true inside the try.
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }

        return false;
    }

    /**
     * Same pattern keyed by NUFIN: ${NUFIN} becomes PORTALCLIENTE.NUFIN, so the rule's subquery is
     * correlated with the single TGFFIN row whose NUFIN equals pk; no row or any error returns
     * false.
     */
    private static Boolean generateFinancialReportAllowed(BigDecimal pk, String rule) {

        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        ResultSet rs = null;
        rule = rule.replace("${NUFIN}", "PORTALCLIENTE.NUFIN");

        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);

            sql.appendSql("SELECT NUNOTA FROM TGFFIN PORTALCLIENTE WHERE EXISTS ( ");
            sql.appendSql(rule);
            sql.appendSql(" ) AND PORTALCLIENTE.NUFIN = :NUFIN");
            sql.setNamedParameter("NUFIN", pk);
            rs = sql.executeQuery();
            if (rs.next()) {
                return true;
            }

        } catch (Exception e) {
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }

        return false;
    }

    /**
     * Order variant: ${NUNOTA} maps to PORTALCLIENTE.NUNOTA on TGFCAB and the outer row is
     * selected by NUNOTA = pk; no match or any error returns false.
     */
    private static Boolean generateOrderReportAllowed(BigDecimal pk, String rule) {

        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        ResultSet rs = null;
        rule = rule.replace("${NUNOTA}", "PORTALCLIENTE.NUNOTA");

        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);

            sql.appendSql("SELECT NUNOTA FROM TGFCAB PORTALCLIENTE WHERE EXISTS ( ");
            sql.appendSql(rule);
            sql.appendSql(" ) AND PORTALCLIENTE.NUNOTA = :NUNOTA");
            sql.setNamedParameter("NUNOTA", pk);
            rs = sql.executeQuery();
            if (rs.next()) {
                return true;
            }

        } catch (Exception e) {
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }

        return false;
    }

    /**
     * True when PECCRE has a row with EXIBIR = 'S' for this origin, configuration and report;
     * every exception inside the try, including facade lookup, returns false rather than
     * propagating.
     */
    public static boolean reportParamExists(BigDecimal codCfg, BigDecimal nuRfe, SkwOriginEnum origin) throws Exception {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        ResultSet rs = null;
        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);

            sql.appendSql("SELECT 1 FROM PECCRE WHERE ORIGEM = :ORIGEM AND CODCFG = :CODCFG AND NURFE = :NUFRE AND EXIBIR = 'S'");
            // The name here must match the :NUFRE placeholder spelling in the SQL above.
            sql.setNamedParameter("NUFRE", nuRfe);
            sql.setNamedParameter("ORIGEM", origin.getDetails().getKey());
            sql.setNamedParameter("CODCFG", codCfg);

            rs = sql.executeQuery();
            return rs.next();

        } catch (Exception e) {
            return false;
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
    }

    /**
     * Looks PecRelatorios up by its key values in the order NURFE, origin key, CODCFG; returns
     * null on any lookup exception, which reportGeneration turns into a not-found error.
     */
    public static DynamicVO getReport(BigDecimal nuRfe, BigDecimal codCfg, OrigemConfigEnum origem) {
        try {
            return (DynamicVO) BancoUtils.findEntityVO("PecRelatorios", new Object[]{nuRfe, origem.getChave(), codCfg});
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds report bytes for a portal caller: the definition must exist, the visible and hidden
     * form fields of its configuration are merged into one list, and setValues maps them to report
     * parameters by NomeParametro before rendering.
     */
    public static byte[] reportGeneration(BigDecimal userId, BigDecimal partnerId, BigDecimal contactId, Relatorio report) throws Exception {

        DynamicVO reportVO = getReport(report.getNuRfe(), report.getCodCfg(), report.getOrigem());
        if (reportVO == null) {
            throw new MGEModelException("Relatório não encontrado");
        }

        RelatorioFormularioAdapter adapter = new RelatorioFormularioAdapter(userId, partnerId, contactId, report.getOrigem(), report.getNuRfe());
        ArrayList<RelatorioFormulario> reportFields = adapter.getFormulario(report.getCodCfg());
        ArrayList<RelatorioFormulario> ReportNotDisplayedFields = adapter.getFormularioOculto(report.getCodCfg());
        // Hidden fields are appended so their placeholder defaults still become parameters even
        // though the request never carries them.
        reportFields.addAll(ReportNotDisplayedFields);

        Map<String, Object> params = setValues(userId, partnerId, contactId, report, reportFields);
        LOGGER.info("[PARAMETROS][RELATORIO]" + report.getNuRfe());
        LOGGER.info(params);
        return SkwFinancialReportHelper.buildFormattedReport(report.getNuRfe(), params);

    }

    /**
     * Throws for the first configured field that the request neither supplies nor has a default
     * for.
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
     * Read-only or hidden fields resolve a placeholder default first and otherwise use the
     * submitted value; editable fields use the submitted value first and fall back to a
     * placeholder default. Only placeholder defaults ever reach the map; a plain default is not
     * added, and fields with no usable value are left out.
     */
    private static Map<String, Object> setValues(BigDecimal userId, BigDecimal partnerId, BigDecimal contactId, Relatorio report, ArrayList<RelatorioFormulario> reportFields) throws Exception {
        Map<String, Object> fields = new HashMap<>();
        for (RelatorioFormulario reportField : reportFields) {
            RelatorioFormulario field = findFieldReportByName(reportField.getNuCampo(), report.getCampos());

            if ("S".equalsIgnoreCase(reportField.getReadOnly()) || !reportField.getExibir()) {
            	
            	 // The constants are all lowercase, so detection and replacement both run on the
            	 // lowercased copy.
            	 String defaultValue = StringUtils.isEmpty(reportField.getVlrDefault()) ? null : reportField.getVlrDefault().toLowerCase().trim();
                 if (defaultValue != null && (defaultValue.contains(SkwFinancialReportHelper.CURRENT_USER) ||
                         defaultValue.contains(SkwFinancialReportHelper.CURRENT_PARTNER) ||
                         defaultValue.contains(SkwFinancialReportHelper.CURRENT_CONTACT))) {

                     // After replacement the text must parse as a number: default
                     // "$CTX_PEC_PARCEIRO_LOGADO" with partnerId 42 lowercases to the constant,
                     // becomes "42" and is stored as BigDecimal 42; any leftover text makes new
                     // BigDecimal throw NumberFormatException, which propagates out of
                     // reportGeneration.
                     BigDecimal value = new BigDecimal(defaultValue
                             .replace(SkwFinancialReportHelper.CURRENT_USER, userId.toString())
                             .replace(SkwFinancialReportHelper.CURRENT_PARTNER, partnerId.toString())
                             .replace(SkwFinancialReportHelper.CURRENT_CONTACT, contactId.toString()));

                     fields.put(reportField.getNomeParametro(), value);

                 } else {
                	 if (field != null && field.getValor() != null) {
                         // Submitted values are converted to the database type of the field
                         // numbered NuCampo.
                         fields.put(reportField.getNomeParametro(), BancoUtils.converterValorCampoTipoBanco(reportField.getNuCampo(), field.getValor()));
                     }
                 }

            } else {
                if (field != null && field.getValor() != null) {
                    fields.put(reportField.getNomeParametro(), BancoUtils.converterValorCampoTipoBanco(reportField.getNuCampo(), field.getValor()));
                } else {
                    if (reportField.getVlrDefault() == null) {
                        continue;
                    }
                    String valorDefault = StringUtils.isEmpty(reportField.getVlrDefault()) ? null : reportField.getVlrDefault().toLowerCase().trim();
                    if (valorDefault != null && (valorDefault.contains(SkwFinancialReportHelper.CURRENT_USER) ||
                            valorDefault.contains(SkwFinancialReportHelper.CURRENT_PARTNER) ||
                            valorDefault.contains(SkwFinancialReportHelper.CURRENT_CONTACT))) {

                        BigDecimal value = new BigDecimal(valorDefault
                                .replace(SkwFinancialReportHelper.CURRENT_USER, userId.toString())
                                .replace(SkwFinancialReportHelper.CURRENT_PARTNER, partnerId.toString())
                                .replace(SkwFinancialReportHelper.CURRENT_CONTACT, contactId.toString()));

                        fields.put(reportField.getNomeParametro(), value);

                    } else {
                        if (field != null && field.getValor() != null) {
                            fields.put(reportField.getNomeParametro(), BancoUtils.converterValorCampoTipoBanco(reportField.getNuCampo(), field.getValor()));
                        }
                    }
                }
            }

        }

        return fields;
    }

    /**
     * Matches by numeric value with compareTo, so 5 and 5.0 are the same field, and returns the
     * first match or null; a null fieldId or NuCampo throws NullPointerException.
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
     * Collects the NURFE ids granted in PecRelatoriosUsuario to this exact user, partner and
     * contact combination, for use as the relatoriosUsu filter of listReports; errors yield an
     * empty list, which that overload treats as no reports.
     */
    public static ArrayList<BigDecimal> searchUserReports(BigDecimal userId, BigDecimal contactId, BigDecimal partnerId) {

        JapeSession.SessionHandle hnd = null;
        try {

            hnd = JapeSession.open();
            ArrayList<BigDecimal> reports = new ArrayList<>();
            JapeWrapper userReportsDAO = JapeFactory.dao("PecRelatoriosUsuario");
            Collection<DynamicVO> reportsVOs = userReportsDAO.find(
                    "CODUSU = (?) AND CODPARC = (?) AND CODCTT = (?)",
                    new Object[]{userId, partnerId, contactId});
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
