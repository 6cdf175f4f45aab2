// Stand-in for the host ERP's BoletoHelper, the plain bill printer: renders the bills of the configured
// financial titles (TGFFIN: NUFIN, NUMNOTA, DTVENC, VLRDESDOB, NOSSONUM, with the partner's NOMEPARC from
// TGFPAR) to one PDF through JasperReports: with the configured report (Relatorio, TSIRFE) when it has a
// layout, filled once per title with parameter NUFIN, else with a plain built-in layout.
package br.com.meldaria.modelcore.comercial;

import br.com.meldaria.host.EntityStore;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.AgendamentoRelatorioHelper;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

public class BoletoHelper {
    private static final String LAYOUT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\" name=\"boleto\" pageWidth=\"595\" pageHeight=\"842\""
            + " columnWidth=\"555\" leftMargin=\"20\" rightMargin=\"20\" topMargin=\"20\" bottomMargin=\"20\">\n"
            + "<field name=\"NUFIN\" class=\"java.lang.Object\"/><field name=\"NUMNOTA\" class=\"java.lang.Object\"/>"
            + "<field name=\"DTVENC\" class=\"java.lang.Object\"/><field name=\"VLRDESDOB\" class=\"java.lang.Object\"/>"
            + "<field name=\"NOSSONUM\" class=\"java.lang.Object\"/><field name=\"NOMEPARC\" class=\"java.lang.Object\"/>\n"
            + "<detail><band height=\"110\">"
            + line(0, "\"Boleto - título \" + " + text("NUFIN"))
            + line(18, "\"Pagador: \" + " + text("NOMEPARC"))
            + line(36, "\"Documento: \" + " + text("NUMNOTA") + " + \"   Nosso número: \" + " + text("NOSSONUM"))
            + line(54, "\"Vencimento: \" + " + text("DTVENC"))
            + line(72, "\"Valor: \" + " + text("VLRDESDOB"))
            + "</band></detail></jasperReport>";
    private static JasperReport compiled;

    private byte[] boletosPDF;

    /** What to print: the titles (NUFIN), the report to print them with (may be null) and the output. */
    public static class ConfiguracaoBoleto {
        private final List<BigDecimal> titulos;
        private final BigDecimal codigoRelatorio;
        private int tipoSaidaBoleto = 1;

        public ConfiguracaoBoleto(List<BigDecimal> titulos, BigDecimal codigoRelatorio) {
            this.titulos = titulos;
            this.codigoRelatorio = codigoRelatorio;
        }

        /** 1: PDF, the only output here. */
        public void setTipoSaidaBoleto(int tipoSaidaBoleto) {
            this.tipoSaidaBoleto = tipoSaidaBoleto;
        }
    }

    public void gerarBoleto(ConfiguracaoBoleto config) throws Exception {
        if (config.tipoSaidaBoleto != 1) {
            throw new MGEModelException("Tipo de saída do boleto não disponível: " + config.tipoSaidaBoleto);
        }
        List<Map<String, ?>> titulos = titulos(config.titulos);
        if (titulos.isEmpty()) {
            throw new MGEModelException("Nenhum título encontrado para o boleto.");
        }
        JasperPrint print;
        if (hasLayout(config.codigoRelatorio)) {
            print = null;
            for (Map<String, ?> titulo : titulos) {
                Map<String, Object> params = new HashMap<>();
                params.put("NUFIN", titulo.get("NUFIN"));
                JasperPrint one = AgendamentoRelatorioHelper.getPrintableReport(config.codigoRelatorio, null, BigDecimal.ZERO, null, params);
                if (print == null) {
                    print = one;
                } else {
                    for (JRPrintPage page : one.getPages()) {
                        print.addPage(page);
                    }
                }
            }
        } else {
            print = JasperFillManager.fillReport(layout(), new HashMap<>(), new JRMapCollectionDataSource(new ArrayList<>(titulos)));
        }
        boletosPDF = JasperExportManager.exportReportToPdf(print);
    }

    /** The PDF of the last bills generated. */
    public byte[] getBoletosPDF() {
        return boletosPDF;
    }

    private static List<Map<String, ?>> titulos(List<BigDecimal> nuFins) throws Exception {
        List<Map<String, ?>> titulos = new ArrayList<>();
        if (nuFins == null || nuFins.isEmpty()) {
            return titulos;
        }
        NativeSql sql = new NativeSql(new JdbcWrapper());
        try {
            sql.appendSql("SELECT FIN.NUFIN, FIN.NUMNOTA, FIN.DTVENC, FIN.VLRDESDOB, FIN.NOSSONUM, PAR.NOMEPARC");
            sql.appendSql(" FROM TGFFIN FIN LEFT JOIN TGFPAR PAR ON PAR.CODPARC = FIN.CODPARC");
            sql.appendSql(" WHERE FIN.NUFIN IN (:TITULOS) ORDER BY PAR.NOMEPARC, FIN.NUFIN");
            sql.setNamedParameter("TITULOS", nuFins);
            try (ResultSet rs = sql.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    Map<String, Object> titulo = new HashMap<>();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        titulo.put(md.getColumnLabel(i).toUpperCase(), EntityStore.value(rs.getObject(i)));
                    }
                    titulos.add(Collections.unmodifiableMap(titulo));
                }
            }
        } finally {
            NativeSql.releaseResources(sql);
        }
        return titulos;
    }

    private static boolean hasLayout(BigDecimal nuRfe) throws Exception {
        if (nuRfe == null) {
            return false;
        }
        DynamicVO relatorio = EntityStore.findByPK("Relatorio", nuRfe);
        return relatorio != null && relatorio.getProperty("ARQUIVO") != null;
    }

    private static synchronized JasperReport layout() throws Exception {
        if (compiled == null) {
            compiled = JasperCompileManager.compileReport(new ByteArrayInputStream(LAYOUT.getBytes(StandardCharsets.UTF_8)));
        }
        return compiled;
    }

    private static String text(String field) {
        return "($F{" + field + "} == null ? \"\" : $F{" + field + "}.toString())";
    }

    private static String line(int y, String expression) {
        return "<textField><reportElement x=\"0\" y=\"" + y + "\" width=\"555\" height=\"18\"/><textFieldExpression><![CDATA["
                + expression + "]]></textFieldExpression></textField>";
    }
}
