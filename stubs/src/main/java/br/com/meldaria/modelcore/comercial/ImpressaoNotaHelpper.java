// Stand-in for the host ERP's ImpressaoNotaHelpper, the plain invoice printer: prints a confirmed note
// (CabecalhoNota, TGFCAB: NUNOTA, NUMNOTA, DTNEG, VLRNOTA, STATUSNOTA L, with the partner's NOMEPARC) and its
// items (ItemNota, TGFITE: CODPROD, QTDNEG, VLRUNIT, VLRTOT, with the product's DESCRPROD) through
// JasperReports with a plain built-in layout.
package br.com.meldaria.modelcore.comercial;

import br.com.meldaria.host.EntityStore;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

public class ImpressaoNotaHelpper {
    private static final String LAYOUT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\" name=\"nota\" pageWidth=\"595\" pageHeight=\"842\""
            + " columnWidth=\"555\" leftMargin=\"20\" rightMargin=\"20\" topMargin=\"20\" bottomMargin=\"20\">\n"
            + "<parameter name=\"NUNOTA\" class=\"java.lang.Object\"/><parameter name=\"NUMNOTA\" class=\"java.lang.Object\"/>"
            + "<parameter name=\"DTNEG\" class=\"java.lang.Object\"/><parameter name=\"NOMEPARC\" class=\"java.lang.Object\"/>"
            + "<parameter name=\"VLRNOTA\" class=\"java.lang.Object\"/>\n"
            + "<field name=\"CODPROD\" class=\"java.lang.Object\"/><field name=\"DESCRPROD\" class=\"java.lang.Object\"/>"
            + "<field name=\"QTDNEG\" class=\"java.lang.Object\"/><field name=\"VLRUNIT\" class=\"java.lang.Object\"/>"
            + "<field name=\"VLRTOT\" class=\"java.lang.Object\"/>\n"
            + "<title><band height=\"90\">"
            + line(0, 555, "\"Nota \" + " + text("$P", "NUMNOTA") + " + \" (nº único \" + " + text("$P", "NUNOTA") + " + \")\"")
            + line(18, 555, "\"Destinatário: \" + " + text("$P", "NOMEPARC"))
            + line(36, 555, "\"Data: \" + " + text("$P", "DTNEG"))
            + line(54, 555, "\"Valor da nota: \" + " + text("$P", "VLRNOTA"))
            + "</band></title>\n<detail><band height=\"18\">"
            + column(0, 60, text("$F", "CODPROD")) + column(60, 255, text("$F", "DESCRPROD")) + column(315, 80, text("$F", "QTDNEG"))
            + column(395, 80, text("$F", "VLRUNIT")) + column(475, 80, text("$F", "VLRTOT"))
            + "</band></detail></jasperReport>";
    private static JasperReport compiled;

    private BigDecimal nuNota;
    private DynamicVO notaVO;
    private List<DynamicVO> itensVO;

    /** Loads the note and its items. */
    public void inicializaNota(BigDecimal nuNota) throws Exception {
        this.nuNota = nuNota;
        this.notaVO = nuNota == null ? null : EntityStore.findByPK("CabecalhoNota", nuNota);
        this.itensVO = notaVO == null ? new ArrayList<>() : EntityStore.find("ItemNota", "this.NUNOTA = ?", new Object[] { nuNota }, "this.SEQUENCIA", null);
    }

    /** The note must exist and be confirmed (STATUSNOTA L). */
    public void validacoesImpressaoNota() throws Exception {
        if (notaVO == null) {
            throw new MGEModelException("Nota não encontrada: " + nuNota);
        }
        if (!"L".equals(notaVO.asString("STATUSNOTA"))) {
            throw new MGEModelException("A nota " + nuNota + " não está confirmada.");
        }
    }

    /**
     * The printed note, as one record holding NUNOTA and the JASPERPRINT; layout 0, the standard one,
     * is the only layout here.
     */
    public Collection<DynamicVO> gerarJasperPrintAnexo(int layout) throws Exception {
        validacoesImpressaoNota();
        if (layout != 0) {
            throw new MGEModelException("Modelo de impressão não disponível: " + layout);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("NUNOTA", nuNota);
        params.put("NUMNOTA", notaVO.getProperty("NUMNOTA"));
        params.put("DTNEG", notaVO.getProperty("DTNEG"));
        params.put("VLRNOTA", notaVO.getProperty("VLRNOTA"));
        DynamicVO parceiroVO = notaVO.getProperty("CODPARC") == null ? null : notaVO.asDymamicVO("Parceiro");
        params.put("NOMEPARC", parceiroVO == null ? null : parceiroVO.getProperty("NOMEPARC"));
        List<Map<String, ?>> linhas = new ArrayList<>();
        for (DynamicVO item : itensVO) {
            Map<String, Object> linha = new HashMap<>(item.getValues());
            DynamicVO produtoVO = item.getProperty("CODPROD") == null ? null : item.asDymamicVO("Produto");
            linha.put("DESCRPROD", produtoVO == null ? null : produtoVO.getProperty("DESCRPROD"));
            linhas.add(linha);
        }
        JasperPrint print = JasperFillManager.fillReport(layout(), params, new JRMapCollectionDataSource(new ArrayList<>(linhas)));
        DynamicVO impressao = new DynamicVO("ImpressaoNota");
        impressao.setProperty("NUNOTA", nuNota);
        impressao.setProperty("JASPERPRINT", print);
        List<DynamicVO> result = new ArrayList<>();
        result.add(impressao);
        return result;
    }

    private static synchronized JasperReport layout() throws Exception {
        if (compiled == null) {
            compiled = JasperCompileManager.compileReport(new ByteArrayInputStream(LAYOUT.getBytes(StandardCharsets.UTF_8)));
        }
        return compiled;
    }

    private static String text(String kind, String name) {
        return "(" + kind + "{" + name + "} == null ? \"\" : " + kind + "{" + name + "}.toString())";
    }

    private static String line(int y, int width, String expression) {
        return "<textField><reportElement x=\"0\" y=\"" + y + "\" width=\"" + width + "\" height=\"18\"/><textFieldExpression><![CDATA["
                + expression + "]]></textFieldExpression></textField>";
    }

    private static String column(int x, int width, String expression) {
        return "<textField><reportElement x=\"" + x + "\" y=\"0\" width=\"" + width + "\" height=\"18\"/><textFieldExpression><![CDATA["
                + expression + "]]></textFieldExpression></textField>";
    }
}
