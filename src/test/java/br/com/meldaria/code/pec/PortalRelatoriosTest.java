/*
 * Tests the portal report service PECRelatoriosSP and the PecRelatorios and
 * PecConfiguracaoRelatorio listeners. Reports 50 and 51 and configurations 1 and 2 come from the
 * portal-relatorios.sql seed. Before each test, report 50 also gets its JasperReports template
 * loaded from a resource, so that gerarRelatorio can render a real PDF. The tests cover listing
 * reports by origin and by visibility rule, showing their fields and options, rendering, and the
 * rules the listeners enforce on save and remove.
 */
package br.com.meldaria.code.pec;

import static br.com.meldaria.code.pec.PecTest.error;
import static br.com.meldaria.code.pec.PecTest.ok;
import static br.com.meldaria.code.pec.PecTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.meldaria.host.HostDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.util.Base64;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PortalRelatoriosTest {

    /**
     * Unlike the other portal tests, these services read the user, partner and contact from the
     * plain keys CODUSU, CODPARC and CODCTT.
     */
    private static final String USER = "\"CODUSU\": 10, \"CODPARC\": 500, \"CODCTT\": 1";

    @BeforeEach
    void seed() throws Exception {
        PecTest.database("portal-relatorios.sql");
        // Writes the jrxml text into ARQUIVO of report 50 through a bound parameter, so the
        // template's quotes and markup never have to be escaped inside the SQL.
        try (PreparedStatement ps = HostDatabase.connection().prepareStatement("UPDATE TSIRFE SET ARQUIVO = ? WHERE NURFE = 50")) {
            ps.setString(1, HostDatabase.readResource("portal-relatorio.jrxml"));
            ps.executeUpdate();
        }
    }

    @Test
    void listarGivesTheUsersActiveReportsThatPassTheirRule() {
        // Only the active report whose rule passes for partner 500 is listed.
        JsonArray relatorios = ok("PECRelatoriosSP.listar", "{\"ORIGEM\": \"LISTA_RELATORIOS\", " + USER + "}").getAsJsonArray("content");
        assertEquals(1, relatorios.size());
        assertEquals("Extrato do parceiro", relatorios.get(0).getAsJsonObject().get("value").getAsString());
        // The other partner's user may see report 50 but has no title, so its rule hides it
        assertEquals(0, ok("PECRelatoriosSP.listar", "{\"ORIGEM\": \"LISTA_RELATORIOS\", \"CODUSU\": 10, \"CODPARC\": 501, \"CODCTT\": 2}").getAsJsonArray("content").size());
        // The origin picks a different set of reports: the financial list gives "Boleto".
        JsonArray financeiro = ok("PECRelatoriosSP.listar", "{\"ORIGEM\": \"LISTA_FINANCEIRO\", " + USER + "}").getAsJsonArray("content");
        assertEquals(1, financeiro.size());
        assertEquals("Boleto", financeiro.get(0).getAsJsonObject().get("value").getAsString());
    }

    @Test
    void existeParamRelatorioTellsWhetherTheReportShowsFields() {
        // Report 50 has shown fields and report 51 has none.
        assertTrue(ok("PECRelatoriosSP.existeParamRelatorio", "{\"NURFE\": 50, \"ORIGEM\": \"LISTA_RELATORIOS\"}").get("EXISTEPARAM").getAsBoolean());
        assertFalse(ok("PECRelatoriosSP.existeParamRelatorio", "{\"NURFE\": 51, \"ORIGEM\": \"LISTA_RELATORIOS\"}").get("EXISTEPARAM").getAsBoolean());
    }

    @Test
    void camposGivesTheShownFields() {
        // Configuration 1 shows a single field, TITULO, with presentation type "O".
        JsonArray campos = ok("PECRelatoriosSP.campos", "{\"NURFE\": 50, \"ORIGEM\": \"LISTA_RELATORIOS\", \"CODCFG\": 1, " + USER + "}").getAsJsonArray("content");
        assertEquals(1, campos.size());
        assertEquals("TITULO", campos.get(0).getAsJsonObject().get("nomeParametro").getAsString());
        assertEquals("O", campos.get(0).getAsJsonObject().get("tipoApres").getAsString());
        // Configuration 2 has no fields of its own
        assertEquals(0, ok("PECRelatoriosSP.campos", "{\"NURFE\": 50, \"ORIGEM\": \"LISTA_RELATORIOS\", \"CODCFG\": 2, " + USER + "}").getAsJsonArray("content").size());
    }

    @Test
    void opcoesCamposListsTheForeignEntityFilteredForTheUser() {
        // Options for the Parceiro entity are filtered for the user. Here the first option has key
        // "501" and value "Cliente Beta", with two options in all.
        JsonArray opcoes = ok("PECRelatoriosSP.opcoesCampos", "{\"NURFE\": 50, \"ORIGEM\": \"LISTA_RELATORIOS\", \"CODCFG\": 1, \"ENTIDADE\": \"Parceiro\", \"CAMPO\": \"NOMEPARC\", " + USER + "}").getAsJsonArray("content");
        assertEquals(2, opcoes.size());
        assertEquals("501", opcoes.get(0).getAsJsonObject().get("key").getAsString());
        assertEquals("Cliente Beta", opcoes.get(0).getAsJsonObject().get("value").getAsString());
    }

    @Test
    void gerarRelatorioRendersThePdfWithTheFieldsAndTheUsersPartner() {
        JsonObject response = ok("PECRelatoriosSP.gerarRelatorio", "{" + USER + ", \"RELATORIO\": {\"nuRfe\": 50, \"codCfg\": 1, \"origem\": \"LISTA_RELATORIOS\", "
                + "\"campos\": [{\"nuCampo\": 9000002, \"valor\": \"Extrato de teste\"}]}}");
        // The "relatorio" member holds JSON text that is itself a string literal, so it is parsed
        // a second time to get the bare Base64.
        String base64 = JsonParser.parseString(response.get("relatorio").getAsString()).getAsString();
        // ISO-8859-1 maps each byte to one character, so the decoded bytes can be checked for the
        // "%PDF" header without any decoding errors.
        assertTrue(new String(Base64.getDecoder().decode(base64), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        // A request without "origem" is refused with a message naming it, and an unknown report 99
        // gives "não encontrado".
        assertTrue(error("PECRelatoriosSP.gerarRelatorio", "{" + USER + ", \"RELATORIO\": {\"nuRfe\": 50, \"codCfg\": 1}}").contains("Origem"));
        assertTrue(error("PECRelatoriosSP.gerarRelatorio", "{" + USER + ", \"RELATORIO\": {\"nuRfe\": 99, \"codCfg\": 1, \"origem\": \"LISTA_RELATORIOS\"}}").contains("não encontrado"));
    }

    @Test
    void gerarRelatorioTakesAContextDefaultWrittenInCapitals() throws Exception {
        // Sets field 7001001's default to the logged-in-partner context token written in capitals.
        // Rendering must still succeed with that spelling.
        NewOrderTest.sql("UPDATE PECCRE SET VLRDEFAULT = '$CTX_PEC_PARCEIRO_LOGADO' WHERE NUCAMPO = 7001001");
        assertTrue(ok("PECRelatoriosSP.gerarRelatorio", "{" + USER + ", \"RELATORIO\": {\"nuRfe\": 50, \"codCfg\": 1, \"origem\": \"LISTA_RELATORIOS\", "
                + "\"campos\": [{\"nuCampo\": 9000002, \"valor\": \"Extrato de teste\"}]}}").has("relatorio"));
    }

    @Test
    void gerarRelatorioWithNoPageAnswersTheMarker() {
        // Partner 999 and no fields lead to a report with no page. The error text is exactly the
        // "[SEM_PAGINA]" marker, with nothing added.
        assertEquals("[SEM_PAGINA]", error("PECRelatoriosSP.gerarRelatorio", "{\"CODUSU\": 10, \"CODPARC\": 999, \"CODCTT\": 1, "
                + "\"RELATORIO\": {\"nuRfe\": 50, \"codCfg\": 1, \"origem\": \"LISTA_RELATORIOS\", \"campos\": []}}"));
    }

    @Test
    void relatoriosListenerChecksTheRuleAndTiesTheReportToConfigurationOne() throws Exception {
        // A rule that uses ${NUNOTA} is accepted for origin LISTAPEDIDO, and the report is stored
        // against configuration 1.
        PecTest.save("PecRelatorios", "{\"NURFE\": 51, \"ORIGEM\": \"LISTAPEDIDO\", \"CODCFG\": 1, \"DESCRICAO\": \"Pedido\", \"ATIVO\": \"S\", \"REGRAVIS\": \"SELECT 1 FROM TGFCAB C WHERE C.NUNOTA = ${NUNOTA}\"}");
        assertEquals(1, rows("SELECT 1 FROM PECREL WHERE NURFE = 51 AND ORIGEM = 'LISTAPEDIDO' AND CODCFG = 1").size());
        // For origin LISTAFINANCEIRO, the rule must use ${NUFIN}. This rule does not, so the save
        // fails with a message naming that variable.
        Exception semVariavel = assertThrows(Exception.class, () -> PecTest.save("PecRelatorios",
                "{\"NURFE\": 50, \"ORIGEM\": \"LISTAFINANCEIRO\", \"CODCFG\": 1, \"DESCRICAO\": \"Títulos\", \"REGRAVIS\": \"SELECT 1 FROM TGFFIN F WHERE F.CODPARC = 1\"}"));
        assertTrue(semVariavel.getMessage().contains("${NUFIN}"));
    }

    @Test
    void relatoriosListenerAcceptsARuleOverSeveralLines() throws Exception {
        // The Java "\\n" becomes a JSON escape, so the stored rule contains a real line break
        // between FROM and WHERE.
        PecTest.save("PecRelatorios", "{\"NURFE\": 51, \"ORIGEM\": \"LISTAPEDIDO\", \"CODCFG\": 1, \"DESCRICAO\": \"Pedido\", \"ATIVO\": \"S\", \"REGRAVIS\": \"SELECT 1 FROM TGFCAB C\\nWHERE C.NUNOTA = ${NUNOTA}\"}");
        assertEquals(1, rows("SELECT 1 FROM PECREL WHERE NURFE = 51 AND ORIGEM = 'LISTAPEDIDO'").size());
    }

    @Test
    void configuracaoRelatorioListenerRefusesContextValuesShownAndRepeatedNamesAndRenumbers() throws Exception {
        // A context default, here in lower case, may not be shown to the user when EXIBIR is "S".
        Exception exibido = assertThrows(Exception.class, () -> PecTest.save("PecConfiguracaoRelatorio",
                "{\"CODCFG\": 1, \"NURFE\": 50, \"ORIGEM\": \"RELATORIO\", \"NUCAMPO\": 9000003, \"NOMEPARAMETRO\": \"USUARIO\", \"VLRDEFAULT\": \"$ctx_pec_usuario_logado\", \"EXIBIR\": \"S\"}"));
        assertTrue(exibido.getMessage().contains("Não é permitido exibir"));
        // TITULO is already the parameter name of another field in this report and configuration,
        // so a second field with that name is refused.
        Exception repetido = assertThrows(Exception.class, () -> PecTest.save("PecConfiguracaoRelatorio",
                "{\"CODCFG\": 1, \"NURFE\": 50, \"ORIGEM\": \"RELATORIO\", \"NUCAMPO\": 9000003, \"NOMEPARAMETRO\": \"TITULO\", \"EXIBIR\": \"N\"}"));
        assertTrue(repetido.getMessage().contains("Nome de Parâmetro"));
        PecTest.remove("PecConfiguracaoRelatorio", "{\"CODCFG\": 1, \"NURFE\": 50, \"ORIGEM\": \"RELATORIO\", \"NUCAMPO\": 7001001}");
        // Removing field 7001001 moves field 9000002 up to ORDEM 1.
        assertEquals(1, ((Number) rows("SELECT ORDEM FROM PECCRE WHERE NUCAMPO = 9000002").get(0).get("ORDEM")).intValue());
    }
}
