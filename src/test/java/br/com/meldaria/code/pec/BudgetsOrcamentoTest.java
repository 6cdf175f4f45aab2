/*
 * Drives the older PECOrcamentoSP budget service over the same budgets.sql seed, using the CODUSU,
 * CODPARC and CODCTT caller keys and a PEDIDO of two items plus a freight form value. The tests
 * cover pricing without storing, storing a budget with its report, a budget module class named in
 * PECNPD, the refusals when partner or order are absent, the configured form, and the listing,
 * detail and item pages of partner 100's budgets. The static helpers assertPdf and number are also
 * used by BudgetsNewBudgetTest, so their behaviour is shared by both classes.
 */
package br.com.meldaria.code.pec;

import static br.com.meldaria.code.pec.PecTest.error;
import static br.com.meldaria.code.pec.PecTest.ok;
import static br.com.meldaria.code.pec.PecTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecResponse;
import br.com.meldaria.code.pec.extensions.orcamento.PecOrcamento;
import br.com.meldaria.code.pec.extensions.orcamento.PecOrcamentoInterface;
import br.com.meldaria.code.pec.extensions.pedidos.PecDadosPedidos;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** PECOrcamentoSP: a budget of partner 100 calculated, generated, listed, detailed and printed. */
class BudgetsOrcamentoTest {
    /**
     * Caller keys of the old services. The trailing comma forces a following field, hence the
     * dummy "X": 0 where nothing else is sent.
     */
    static final String USER = "\"CODUSU\": 10, \"CODPARC\": 100, \"CODCTT\": 1, ";
    /**
     * The same cart as BudgetsNewBudgetTest in the old shape: codProd, quantidade and codVol per
     * item, with the form values under "orcamento".
     */
    static final String PEDIDO = "\"PEDIDO\": {\"itens\": [{\"codProd\": 1, \"quantidade\": 2, \"codVol\": \"UN\"},"
            + " {\"codProd\": 2, \"quantidade\": 3, \"codVol\": \"UN\"}], \"orcamento\": [{\"key\": \"VLRFRETE\", \"value\": 15}]}";

    @BeforeEach
    void seed() throws Exception {
        PecTest.database("budgets.sql");
    }

    /**
     * Quotes are stripped first because the value may arrive as quoted text. Decoding then must
     * give bytes that start with "%PDF", the PDF file signature; bad Base64 throws
     * IllegalArgumentException and fails the test.
     */
    static void assertPdf(String base64) {
        assertTrue(new String(Base64.getDecoder().decode(base64.replace("\"", ""))).startsWith("%PDF"));
    }

    /**
     * Going through toString lets any numeric column type, such as Integer, Long or BigDecimal, be
     * compared as a BigDecimal. A null column throws NullPointerException.
     */
    static BigDecimal number(Map<String, Object> row, String column) {
        return new BigDecimal(row.get(column).toString());
    }

    @Test
    void calcularOrcamentoPricesWithTheMarginAndSavesNothing() throws Exception {
        // 2 x (20 + 10%) + 3 x (5 + 10%) = 60.50, plus the freight of the form that adds to the total
        JsonObject resp = ok("PECOrcamentoSP.calcularOrcamento", "{" + USER + PEDIDO + "}");
        // VLRNOTA in the answer includes the freight: 60.50 + 15 = 75.50.
        assertEquals(0, new BigDecimal("75.50").compareTo(resp.get("VLRNOTA").getAsBigDecimal()));
        assertEquals(15, resp.get("VLRFRETE").getAsInt());
        // The first entry of detalheOrcamento is the freight field, under its label.
        assertEquals("Frete", resp.getAsJsonArray("detalheOrcamento").get(0).getAsJsonObject().get("apelido").getAsString());
        // The seeded header count is unchanged, so pricing stores nothing.
        assertEquals(4, rows("SELECT NUNOTA FROM TGFCAB WHERE NUNOTA > 1").size());
        // a key that is not in the form is skipped
        resp = ok("PECOrcamentoSP.calcularOrcamento", "{" + USER + PEDIDO.replace("15}", "15}, {\"key\": \"OUTRO\", \"value\": 1}") + "}");
        // The unknown OUTRO entry is ignored and the total stays 75.50.
        assertEquals(0, new BigDecimal("75.50").compareTo(resp.get("VLRNOTA").getAsBigDecimal()));
    }

    @Test
    void gerarOrcamentoStoresTheBudgetAndItsReport() throws Exception {
        JsonObject resp = ok("PECOrcamentoSP.gerarOrcamento", "{" + USER + PEDIDO + "}");
        int nuNota = resp.get("NUNOTA").getAsInt();
        assertEquals(0, new BigDecimal("75.50").compareTo(resp.get("VLRNOTA").getAsBigDecimal()));
        // In this service the report travels under "relatorio".
        assertPdf(resp.get("relatorio").getAsString());
        Map<String, Object> cab = rows("SELECT * FROM TGFCAB WHERE NUNOTA = " + nuNota).get(0);
        assertEquals("S", cab.get("PECORC"));
        assertEquals(100, number(cab, "CODPARC").intValue());
        // The stored VLRNOTA holds only the items, 60.50. The freight is kept apart in VLRFRETE,
        // whereas the answer's VLRNOTA had 75.50.
        assertEquals(0, new BigDecimal("60.50").compareTo(number(cab, "VLRNOTA")));
        assertEquals(15, number(cab, "VLRFRETE").intValue());
        // PECMARGEM 10 is the percentage added on top of each base price.
        assertEquals(10, number(cab, "PECMARGEM").intValue());
        List<Map<String, Object>> itens = rows("SELECT * FROM TGFITE WHERE NUNOTA = " + nuNota + " ORDER BY SEQUENCIA");
        assertEquals(2, itens.size());
        // Item 1 is priced at 20 + 10% = 22 per unit.
        assertEquals(0, new BigDecimal("22").compareTo(number(itens.get(0), "VLRUNIT")));
        // Item 2 totals 3 x (5 + 10%) = 3 x 5.5 = 16.5.
        assertEquals(0, new BigDecimal("16.5").compareTo(number(itens.get(1), "VLRTOT")));
    }

    /** The customer's budget module: it leaves the budget to the portal. */
    public static class OrcamentoPadrao implements PecOrcamentoInterface {
        /**
         * Calls ctx.defaultResponse() and answers null. The test below expects the budget to be
         * stored with partner 100 all the same.
         */
        public PecResponse<PecOrcamento> novoOrcamento(PecContexto<PecOrcamento> ctx, PecDadosPedidos dados, List<PecDadosPedidos.PecItensPedido> itens) {
            ctx.defaultResponse();
            return null;
        }
    }

    @Test
    void aModuleLeavingTheBudgetToThePortalStoresIt() throws Exception {
        // Points the budget module of every PECNPD row at OrcamentoPadrao. getName yields the
        // binary name with '$' for a nested class.
        NewOrderTest.sql("UPDATE PECNPD SET CODMODULOORC = 1, CLASSNAMEORC = '" + OrcamentoPadrao.class.getName() + "'");
        int nuNota = ok("PECOrcamentoSP.gerarOrcamento", "{" + USER + PEDIDO + "}").get("NUNOTA").getAsInt();
        // The stored header must still carry the partner from USER.
        assertEquals(100, number(rows("SELECT CODPARC FROM TGFCAB WHERE NUNOTA = " + nuNota).get(0), "CODPARC").intValue());
    }

    @Test
    void missingPartnerOrOrderAnswerTheCodesErrors() {
        // Without CODPARC, gerarOrcamento refuses with the partner message, even though a PEDIDO
        // is sent.
        assertEquals("Por favor informe o parceiro!", error("PECOrcamentoSP.gerarOrcamento", "{\"CODUSU\": 10, " + PEDIDO + "}"));
        // With a partner but no PEDIDO, calcularOrcamento answers the order message instead.
        assertEquals("Por favor informe o pedido!", error("PECOrcamentoSP.calcularOrcamento", "{" + USER + "\"X\": 0}"));
        assertEquals("Por favor informe o parceiro!", error("PECOrcamentoSP.listarOrcamentos", "{\"PAGE\": 0, \"SIZE\": 10}"));
        // listaItensOrcamento checks the order number once a partner is present.
        assertEquals("Por favor informe o pedido!", error("PECOrcamentoSP.listaItensOrcamento", "{\"PAGE\": 0, \"SIZE\": 10, \"CODPARC\": 100}"));
    }

    @Test
    void getFormularioAndItsOptionsComeFromTheConfiguration() {
        // CODCFG 1 selects the configuration whose two fields are read here.
        JsonArray campos = ok("PECOrcamentoSP.getFormulario", "{\"CODCFG\": 1, " + USER + "\"X\": 0}").getAsJsonArray("content");
        assertEquals(2, campos.size());
        assertEquals("VLRFRETE", campos.get(0).getAsJsonObject().get("nomeCampo").getAsString());
        assertTrue(campos.get(0).getAsJsonObject().get("somaValor").getAsBoolean());
        // The options of the second field come back inside it under "opcoes", and the one at index
        // 1 is labelled Filial.
        assertEquals("Filial", campos.get(1).getAsJsonObject().getAsJsonArray("opcoes").get(1).getAsJsonObject().get("value").getAsString());
    }

    @Test
    void getFormularioOpcoes() {
        // Options are asked for by entity and field: the Empresa entity's CODEMP values, as key
        // and label pairs.
        JsonArray opcoes = ok("PECOrcamentoSP.getFormularioOpcoes",
                "{\"CODCFG\": 1, " + USER + "\"ENTIDADE\": \"Empresa\", \"CAMPO\": \"CODEMP\"}").getAsJsonArray("content");
        assertEquals(2, opcoes.size());
        assertEquals("1", opcoes.get(0).getAsJsonObject().get("key").getAsString());
        assertEquals("Matriz", opcoes.get(0).getAsJsonObject().get("value").getAsString());
    }

    @Test
    void gerarRelatorio() {
        assertPdf(ok("PECOrcamentoSP.gerarRelatorio", "{" + USER + "\"NUNOTA\": 10}").get("relatorio").getAsString());
        // An unknown NUNOTA makes the report call fail, while detalhesOrcamento below answers an
        // empty content for the same number.
        assertEquals("Pedido não encontrado!", error("PECOrcamentoSP.gerarRelatorio", "{" + USER + "\"NUNOTA\": 13}"));
    }

    @Test
    void listarOrcamentosListsOnlyThePartnersBudgets() {
        // Only partner 100's budgets count toward totalElements.
        JsonObject page = ok("PECOrcamentoSP.listarOrcamentos", "{\"PAGE\": 0, \"SIZE\": 10, \"CODPARC\": 100, \"ISMOBILE\": false}");
        assertEquals(2, page.get("totalElements").getAsInt());
        // Each row of content is itself an array of column objects, read here by position.
        JsonArray first = page.getAsJsonArray("content").get(0).getAsJsonArray();
        assertEquals(11, first.get(0).getAsJsonObject().get("valor").getAsInt());
        assertEquals(20, first.get(1).getAsJsonObject().get("valor").getAsInt());
    }

    @Test
    void detalhesOrcamento() {
        JsonArray content = ok("PECOrcamentoSP.detalhesOrcamento", "{\"NUNOTA\": 10, \"CODPARC\": 100, \"ISMOBILE\": false}").getAsJsonArray("content");
        assertEquals(1, content.size());
        // Column index 2 of the single detail row holds 55.
        assertEquals(55, content.get(0).getAsJsonArray().get(2).getAsJsonObject().get("valor").getAsInt());
        assertEquals(0, ok("PECOrcamentoSP.detalhesOrcamento", "{\"NUNOTA\": 13, \"CODPARC\": 100, \"ISMOBILE\": false}")
                .getAsJsonArray("content").size());
    }

    @Test
    void listaItensOrcamento() {
        // The item page of budget 10 holds its two items, and column index 2 of the second item
        // holds 11.
        JsonObject page = ok("PECOrcamentoSP.listaItensOrcamento", "{\"PAGE\": 0, \"SIZE\": 10, \"NUNOTA\": 10, \"CODPARC\": 100, \"ISMOBILE\": false}");
        assertEquals(2, page.get("totalElements").getAsInt());
        assertEquals(11, page.getAsJsonArray("content").get(1).getAsJsonArray().get(2).getAsJsonObject().get("valor").getAsInt());
        // The same budget asked for by partner 200 is answered as not found, so items are only
        // shown to the budget's own partner.
        assertEquals("Pedido não encontrado!", error("PECOrcamentoSP.listaItensOrcamento", "{\"PAGE\": 0, \"SIZE\": 10, \"NUNOTA\": 10, \"CODPARC\": 200, \"ISMOBILE\": false}"));
    }
}
