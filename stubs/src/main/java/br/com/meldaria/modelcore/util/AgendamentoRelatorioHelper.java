// Stand-in for the host ERP's AgendamentoRelatorioHelper: reads a report request (<relatorio nuRfe> with
// <parametros><parametro NAME="value" .../></parametros>) and renders a report through JasperReports: its
// .jrxml layout is compiled and filled on the database connection with the parameters (converted to the
// types the layout declares) and exported to PDF, which the report keeps when virtualization is on. A print
// with no pages raises the host's "Nenhuma página a apresentar" error, as the cause of the error thrown.
package br.com.meldaria.modelcore.util;

import br.com.meldaria.host.HostDatabase;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.modelcore.MGEModelException;

import com.meldaria.util.SessionFile;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

import org.jdom.Attribute;
import org.jdom.Element;

public class AgendamentoRelatorioHelper {

    /** A report request: one list of parameters (name and value) per parametro element. */
    public static class AgendamentoRelatorio {
        private final List<List<String[]>> parametros = new ArrayList<>();

        public List<List<String[]>> getParametros() {
            return parametros;
        }
    }

    public static AgendamentoRelatorio montaAgendamentoInfo(Element relatorio) {
        AgendamentoRelatorio agendamento = new AgendamentoRelatorio();
        Element parametros = relatorio.getChild("parametros");
        if (parametros != null) {
            for (Object child : parametros.getChildren("parametro")) {
                List<String[]> lista = new ArrayList<>();
                for (Object attribute : ((Element) child).getAttributes()) {
                    lista.add(new String[] { ((Attribute) attribute).getName(), ((Attribute) attribute).getValue() });
                }
                agendamento.getParametros().add(lista);
            }
        }
        return agendamento;
    }

    /**
     * Renders report nuRfe. A parameter's value comes from {@code valores} when it holds the name, else
     * from the text in {@code parametros} (pairs of name and value). The user number is not used.
     */
    @SuppressWarnings("rawtypes")
    public static JasperPrint getPrintableReport(BigDecimal nuRfe, List parametros, BigDecimal codUsu, EntityFacade facade,
            Map<String, Object> valores) throws Exception {
        Report report = ReportManager.getInstance().current(nuRfe);
        if (report.getLayout() == null || report.getLayout().isBlank()) {
            throw new MGEModelException("Relatório sem layout: " + nuRfe);
        }
        JasperReport jasper = JasperCompileManager.compileReport(new ByteArrayInputStream(report.getLayout().getBytes(StandardCharsets.UTF_8)));
        Map<String, Object> texts = new HashMap<>();
        if (parametros != null) {
            for (Object item : parametros) {
                if (item instanceof String[] && ((String[]) item).length == 2) {
                    texts.put(((String[]) item)[0].toUpperCase(), ((String[]) item)[1]);
                }
            }
        }
        Map<String, Object> fill = new HashMap<>();
        for (JRParameter parameter : jasper.getParameters()) {
            if (parameter.isSystemDefined()) {
                continue;
            }
            String name = parameter.getName();
            Object value = null;
            if (valores != null && valores.containsKey(name)) {
                value = valores.get(name);
            } else if (texts.containsKey(name.toUpperCase())) {
                value = texts.get(name.toUpperCase());
            }
            if (value != null) {
                fill.put(name, convert(value, parameter.getValueClass()));
            }
        }
        JasperPrint print = JasperFillManager.fillReport(jasper, fill, HostDatabase.connection());
        if (print.getPages().isEmpty()) {
            JRException semPagina = new JRException("Nenhuma página a apresentar");
            throw new Exception(semPagina.getMessage(), semPagina);
        }
        if (report.isUseVirtualization()) {
            String name = report.getVirtualData().getNomeVisualizacao();
            report.getVirtualData().setFileReport(new SessionFile((name == null ? "relatorio" : name) + ".pdf", "application/pdf",
                    JasperExportManager.exportReportToPdf(print)));
        }
        return print;
    }

    /** The value as the parameter's class (numbers, text, dates, flags); "null" text counts as no value. */
    private static Object convert(Object value, Class<?> type) {
        if (type == null || type.isInstance(value)) {
            return value;
        }
        String text = value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString().trim();
        if (text.isEmpty() || "null".equals(text)) {
            return null;
        }
        if (type == String.class) {
            return text;
        }
        if (type == BigDecimal.class || type == Number.class) {
            return new BigDecimal(text);
        }
        if (type == Integer.class) {
            return new BigDecimal(text).intValue();
        }
        if (type == Long.class) {
            return new BigDecimal(text).longValue();
        }
        if (type == Double.class) {
            return new BigDecimal(text).doubleValue();
        }
        if (type == Boolean.class) {
            return "S".equalsIgnoreCase(text) || "true".equalsIgnoreCase(text);
        }
        if (java.util.Date.class.isAssignableFrom(type)) {
            Timestamp ts = value instanceof java.util.Date ? new Timestamp(((java.util.Date) value).getTime())
                    : text.length() == 10 ? Timestamp.valueOf(text + " 00:00:00") : Timestamp.valueOf(text);
            if (type == java.sql.Date.class) {
                return new java.sql.Date(ts.getTime());
            }
            return type == java.util.Date.class ? new java.util.Date(ts.getTime()) : ts;
        }
        return value;
    }
}
