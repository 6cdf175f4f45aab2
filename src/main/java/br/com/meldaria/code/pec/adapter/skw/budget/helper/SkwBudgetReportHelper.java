/*
 * Lists the active reports for an origin and configuration, optionally filtered by an SQL
 * visibility rule and by the reports assigned to a user, and renders a chosen report to bytes. The
 * main rendering path is reportGeneration: getReport loads the report row, then
 * RelatorioFormularioAdapter supplies the visible and hidden fields, setValues merges submitted
 * values and context placeholders into a parameter map, and buildFormattedReport passes that map
 * to the report engine. Visibility rules are checked by the generate*ReportAllowed methods, which
 * wrap the rule text in an EXISTS query against one record. searchUserReports yields the report
 * ids that the four-argument listReports expects.
 */
package br.com.meldaria.code.pec.adapter.skw.budget.helper;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class SkwBudgetReportHelper {

    private static final Logger LOGGER = new LogUtils(SkwBudgetReportHelper.class).getLogger();

    /**
     * Placeholders that may appear in a field's default value, replaced by the logged-in user,
     * partner or contact id. They are lower-case because setValues lower-cases the default before
     * searching for them.
     */
    public static final String CURRENT_USER = "$ctx_pec_usuario_logado";
    public static final String CURRENT_PARTNER = "$ctx_pec_parceiro_logado";
    public static final String CURRENT_CONTACT = "$ctx_pec_contato_logado";

    /**
     * Returns every active report for the origin and configuration, with no rule check, as (NURFE,
     * DESCRICAO) pairs. Any failure is printed and yields an empty list, so callers cannot tell an
     * error from having no reports.
     */
    public static ArrayList<KeyValue> listReports(SkwOriginEnum origin, BigDecimal configId) {
        var listReports = new ArrayList<KeyValue>();

        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();

            var reportsDAO = JapeFactory.dao("PecRelatorios");
            var reportsVOs = reportsDAO.find(" ATIVO = 'S' AND ORIGEM = (?) AND CODCFG = (?)",
                    new Object[]{origin.getDetails().getKey(), configId});

            for (DynamicVO reportsVO : reportsVOs) {
                listReports.add(KeyValue.builder(reportsVO.asBigDecimal("NURFE"), reportsVO.asString("DESCRICAO")).build());
            }

            return listReports;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        } finally {
            // Closing in finally releases the session on the success path and on the error path.
            JapeSession.close(hnd);
        }
    }

    /**
     * Same query as the two-argument overload, but a report with a REGRAVIS rule is kept only when
     * the rule holds for the record whose key is pk. A report without a rule is always kept.
     */
    public static ArrayList<KeyValue> listReports(SkwOriginEnum origin, BigDecimal configId, BigDecimal pk) {
        var listReports = new ArrayList<KeyValue>();

        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();

            var reportsDAO = JapeFactory.dao("PecRelatorios");
            var reportsVOs = reportsDAO.find(" ATIVO = 'S' AND ORIGEM = (?) AND CODCFG = (?) ",
                    new Object[]{origin.getDetails().getKey(), configId});

            for (DynamicVO reportVOs : reportsVOs) {
                // A null rule and an empty rule are both treated as visible: null here, empty
                // inside generateReportAllowed.
                if (reportVOs.asClob("REGRAVIS") != null) {
                    if (generateReportAllowed(origin, pk, reportVOs.asClob("REGRAVIS"))) {
                        listReports.add(KeyValue.builder(reportVOs.asBigDecimal("NURFE"), reportVOs.asString("DESCRICAO")).build());
                    }
                } else {
                    listReports.add(KeyValue.builder(reportVOs.asBigDecimal("NURFE"), reportVOs.asString("DESCRICAO")).build());
                }
            }

            return listReports;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Like the three-argument overload, but restricted to the report ids in relatoriosUsu, such as
     * those returned by searchUserReports. A null or empty list returns an empty result before any
     * session is opened.
     */
    public static ArrayList<KeyValue> listReports(SkwOriginEnum origin, BigDecimal configId, BigDecimal pk, ArrayList<BigDecimal> relatoriosUsu) {
        var listReports = new ArrayList<KeyValue>();

        if (relatoriosUsu == null || relatoriosUsu.size() == 0) {
            return new ArrayList<KeyValue>();
        }

        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            // The list's toString has the form "[1, 2, 3]"; stripping the first and last
            // characters gives "1, 2, 3", which is placed directly in the IN clause.
            var relStrArr = relatoriosUsu.toString();
            var relStr = relStrArr.substring(1, relStrArr.length() - 1);

            var reportsDAO = JapeFactory.dao("PecRelatorios");
            var reportsVOs = reportsDAO.find(" ATIVO = 'S' AND ORIGEM = (?) AND CODCFG = (?) AND NURFE IN (" + relStr + ")",
                    new Object[]{origin.getDetails().getKey(), configId});

            for (DynamicVO reportVOs : reportsVOs) {

                if (reportVOs.asClob("REGRAVIS") != null) {
                    if (generateReportAllowed(origin, pk, reportVOs.asClob("REGRAVIS"))) {
                        listReports.add(KeyValue.builder(reportVOs.asBigDecimal("NURFE"), reportVOs.asString("DESCRICAO")).build());
                    }
                } else {
                    listReports.add(KeyValue.builder(reportVOs.asBigDecimal("NURFE"), reportVOs.asString("DESCRICAO")).build());
                }
            }

            return listReports;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Builds a relatorio element carrying nuRfe and a single parametro child that holds every
     * entry of params as an attribute. That element goes to AgendamentoRelatorioHelper, and the
     * rendered file is read back as bytes.
     */
    public static byte[] buildFormattedReport(BigDecimal nuRfe, Map<String, Object> params) throws MGEModelException {

        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();

            var reportElem = new Element("relatorio");
            reportElem.setAttribute("nuRfe", nuRfe.toString());
            Element parametersElem = new Element("parametros");
            Element parameter = new Element("parametro");
            for (Map.Entry<String, Object> param : params.entrySet()) {
                // Every value becomes text through String.valueOf, so a null value becomes the
                // string "null". Keys must be valid XML attribute names for the element to accept
                // them.
                parameter.setAttribute(param.getKey(), String.valueOf(param.getValue()));
            }

            parametersElem.addContent(parameter);
            reportElem.addContent(parametersElem);

            AgendamentoRelatorioHelper.AgendamentoRelatorio schedulingRel = AgendamentoRelatorioHelper
                    .montaAgendamentoInfo(reportElem);

            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            RelatorioVO relVO;


            relVO = (RelatorioVO) dwfFacade.findEntityByPrimaryKeyAsVO("Relatorio", new Object[]{nuRfe}, RelatorioVO.class);

            String viewName = relVO.getDESCRICAO();
            // Commas in the report description are replaced with underscores before it is used as
            // the view name, so "Budget, 2" becomes "Budget_ 2".
            viewName = StringUtils.replaceString(viewName, ",", "_");

            SessionFile fRel = null;

            Report r = ReportManager.getInstance().getReport(nuRfe, dwfFacade, false);
            // Virtualization is turned on for the Report obtained here, and the file is later read
            // from this same object's virtual data after getPrintableReport runs.
            r.setUseVirtualization(true);
            r.getVirtualData().setNomeVisualizacao(viewName);

            AgendamentoRelatorioHelper
                    .getPrintableReport(
                            nuRfe,
                            (List) schedulingRel.getParametros().get(0),
                            BigDecimalUtil.ZERO_VALUE,
                            dwfFacade,
                            params
                    );

            fRel = r.getVirtualData().getFileReport();

            return fRel.get();

        } catch (Exception e) {
            e.printStackTrace();
            // The exception is handed to MGEModelException.throwMe; the null return is reached
            // only if that call returns. The session is still closed in finally.
            MGEModelException.throwMe(e);
            return null;
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * An empty rule allows the report. The FINANCIAL origin is checked against the financial
     * title, and any other origin falls through to the order check.
     */
    private static Boolean generateReportAllowed(SkwOriginEnum origin, BigDecimal pk, char[] ruleClob) {

        String rule = new String(ruleClob);
        if (StringUtils.isEmpty(rule)) {
            return true;
        } else if (SkwOriginEnum.FINANCIAL.equals(origin)) {
            return generateFinancialReportAllowed(pk, rule);
        } else if (SkwOriginEnum.FINANCIAL.equals(origin)) {
            return generatePartnerReportAllowed(pk, rule);
        }

        return generateOrderReportAllowed(pk, rule);
    }

    /**
     * Runs the stored rule as a correlated subquery: ${CODPARC} is rewritten to the outer alias
     * column, so the rule refers to the TGFFIN row whose CODPARC equals pk. The report is allowed
     * when at least one such row satisfies the rule.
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
            ResultSet rs = sql.executeQuery();
            if (rs.next())
                return true;
        } catch (Exception e) {
            // a rule that fails to run hides the report
        } finally {
            // Statement and connection are released in finally whether the query succeeds, finds
            // no row or throws.
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }

        return false;
    }

    /**
     * Same pattern as the partner check, but ${NUFIN} is bound to the TGFFIN row whose NUFIN
     * equals pk. For example, a rule "SELECT 1 FROM DUAL WHERE ${NUFIN} > 0" becomes a test on
     * PORTALCLIENTE.NUFIN for that one title.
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
            ResultSet rs = sql.executeQuery();
            if (rs.next())
                return true;
        } catch (Exception e) {
            // a rule that fails to run hides the report
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }

        return false;
    }

    /**
     * Order variant: ${NUNOTA} is rewritten to the outer TGFCAB alias and pk is bound to NUNOTA.
     * This is the check used for every origin other than FINANCIAL.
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
            ResultSet rs = sql.executeQuery();
            if (rs.next())
                return true;
        } catch (Exception e) {
            // a rule that fails to run hides the report
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }

        return false;
    }

    /**
     * Tells whether PECCRE has a row for this origin, configuration and report marked EXIBIR =
     * 'S'. Any error inside the query is caught and reported as false rather than thrown.
     */
    public static boolean reportParamExists(BigDecimal codCfg, BigDecimal nuRfe, SkwOriginEnum origin) throws Exception {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;

        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);
            sql.appendSql("SELECT 1 FROM PECCRE WHERE ORIGEM = :ORIGEM AND CODCFG = :CODCFG AND NURFE = :NUFRE AND EXIBIR = 'S'");
            // The named parameter is spelled NUFRE in the SQL, so the binding must keep the same
            // spelling.
            sql.setNamedParameter("NUFRE", nuRfe);
            sql.setNamedParameter("ORIGEM", origin.getDetails().getKey());
            sql.setNamedParameter("CODCFG", codCfg);
            ResultSet rs = sql.executeQuery();
            if (rs.next())
                return true;
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }


    }

    /**
     * Looks up the PecRelatorios row by its composite key in the order report id, origin key,
     * configuration id. It returns null when lookup fails, and reportGeneration turns that null
     * into "Relatório não encontrado".
     */
    public static DynamicVO getReport(BigDecimal nuRfe, BigDecimal codCfg, OrigemConfigEnum origem) {
        try {
            return (DynamicVO) BancoUtils.findEntityVO("PecRelatorios", new Object[]{nuRfe, origem.getChave(), codCfg});
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] reportGeneration(BigDecimal userId, BigDecimal partnerId, BigDecimal contactId, Relatorio report) throws Exception {
        var reportVO = getReport(report.getNuRfe(), report.getCodCfg(), report.getOrigem());

        if (reportVO == null)
            throw new MGEModelException("Relatório não encontrado");

        var adapter = new RelatorioFormularioAdapter(userId, partnerId, contactId, report.getOrigem(), report.getNuRfe());
        ArrayList<RelatorioFormulario> reportFields = adapter.getFormulario(report.getCodCfg());
        // Hidden fields are appended to the visible ones so that setValues also fills their
        // placeholder defaults and submitted values.
        ArrayList<RelatorioFormulario> ReportNotDisplayedFields = adapter.getFormularioOculto(report.getCodCfg());

        reportFields.addAll(ReportNotDisplayedFields);

        Map<String, Object> params = setValues(userId, partnerId, contactId, report, reportFields);
        LOGGER.info("[PARAMETROS][RELATORIO]" + report.getNuRfe());
        // The full parameter map is logged at info level before rendering.
        LOGGER.info(params);
        return buildFormattedReport(report.getNuRfe(), params);
    }

    /**
     * Walks the configured fields and fails on the first one that has neither a submitted value
     * (matched by field number) nor a non-null default, using the field's description in the
     * message.
     */
    private static void validateReportFields(Relatorio report, ArrayList<RelatorioFormulario> reportFields) throws MGEModelException {
        // Valida campos obrigatórios | Obrigatório sem valor default e não informado
        for (RelatorioFormulario reportField : reportFields) {
            RelatorioFormulario field = findFieldReportByName(reportField.getNuCampo(), report.getCampos());
            if (field != null) {
                continue;
            }
            if (reportField.getVlrDefault() == null) {
                throw new MGEModelException(reportField.getDescricao() + " não informado.");
            }
        }
    }

    /**
     * For an editable, displayed field, a submitted non-null value wins, converted to its database
     * type. Without one, a default containing a context placeholder is used; a plain default is
     * not put into the map. For read-only or hidden fields the order is reversed: a placeholder
     * default wins over any submitted value.
     */
    private static Map<String, Object> setValues(BigDecimal userId, BigDecimal partnerId, BigDecimal contactId, Relatorio report, ArrayList<RelatorioFormulario> reportFields) throws Exception {
        Map<String, Object> fields = new HashMap<>();

        for (RelatorioFormulario reportField : reportFields) {

            RelatorioFormulario field = findFieldReportByName(reportField.getNuCampo(), report.getCampos());

            if (!"S".equalsIgnoreCase(reportField.getReadOnly()) && reportField.getExibir()) {
                if (field != null && field.getValor() != null) {
                    fields.put(reportField.getNomeParametro(), BancoUtils.converterValorCampoTipoBanco(reportField.getNuCampo(), field.getValor()));
                } else if (reportField.getVlrDefault() != null) {
                    // The lower-cased copy is used both to detect and to replace the placeholders.
                    String valorDefault = StringUtils.isEmpty(reportField.getVlrDefault()) ? null : reportField.getVlrDefault().toLowerCase().trim();
                    if (valorDefault != null && (valorDefault.contains(CURRENT_USER) || valorDefault.contains(CURRENT_PARTNER) || valorDefault.contains(CURRENT_CONTACT))) {
                        // After substitution the whole default must parse as a number. With userId
                        // 42, "$CTX_PEC_USUARIO_LOGADO" lower-cases to "$ctx_pec_usuario_logado"
                        // and becomes BigDecimal 42; any extra text would make the BigDecimal
                        // constructor throw NumberFormatException.
                        BigDecimal value = new BigDecimal(valorDefault.replace(CURRENT_USER, userId.toString()).replace(CURRENT_PARTNER, partnerId.toString()).replace(CURRENT_CONTACT, contactId.toString()));
                        fields.put(reportField.getNomeParametro(), value);
                    } else if (field != null && field.getValor() != null) {
                        fields.put(reportField.getNomeParametro(), BancoUtils.converterValorCampoTipoBanco(reportField.getNuCampo(), field.getValor()));
                    }
                }
            } else {
                // Read-only or hidden fields take the same placeholder path, so their value comes
                // from the session context rather than from the caller.
                String defaultValue = StringUtils.isEmpty(reportField.getVlrDefault()) ? null : reportField.getVlrDefault().toLowerCase().trim();

                if (defaultValue != null && (defaultValue.contains(CURRENT_USER) || defaultValue.contains(CURRENT_PARTNER) || defaultValue.contains(CURRENT_CONTACT))) {
                    BigDecimal value = new BigDecimal(defaultValue.replace(CURRENT_USER, userId.toString()).replace(CURRENT_PARTNER, partnerId.toString()).replace(CURRENT_CONTACT, contactId.toString()));
                    fields.put(reportField.getNomeParametro(), value);
                } else if (field != null && field.getValor() != null) {
                    fields.put(reportField.getNomeParametro(), BancoUtils.converterValorCampoTipoBanco(reportField.getNuCampo(), field.getValor()));
                }


            }
        }

        return fields;
    }

    /**
     * Matches by numeric value through compareTo, so 5 and 5.00 are the same field. It returns the
     * first match, or null when no field has that number.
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
     * Collects the report ids assigned in PecRelatorios Usuario to this exact user, partner and
     * contact combination. Errors are printed and give an empty list, which makes the
     * four-argument listReports return no reports.
     */
    public static ArrayList<BigDecimal> searchUserReports(BigDecimal userId, BigDecimal contactId, BigDecimal partnerId) {

        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            var reports = new ArrayList<BigDecimal>();

            var userReportsDAO = JapeFactory.dao("PecRelatoriosUsuario");
            var reportsVOs = userReportsDAO.find("CODUSU = (?) AND CODPARC = (?) AND CODCTT = (?)",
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
