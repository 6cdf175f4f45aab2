/*
 * Tests the PECFinanceirosSP service against the financial.sql seed. It covers listing a partner's
 * receivables with paging and an overdue filter, and printing bills, notes and reports as PDFs. It
 * also covers returning a stored NFe XML, uploading a payment proof and reading the screen
 * settings. PecTest.ok and PecTest.error give either the response body or the error message.
 * PecTest.rows reads the tables directly. FinancialTestFiles decodes the base64 documents, and its
 * pdf check asserts the %PDF header. In this seed, partner 5 owns titles 1001 to 1003, and 1006
 * belongs to another partner.
 */
package br.com.meldaria.code.pec;

import static br.com.meldaria.code.pec.FinancialTestFiles.pdf;
import static br.com.meldaria.code.pec.FinancialTestFiles.text;
import static br.com.meldaria.code.pec.FinancialTestFiles.upload;
import static br.com.meldaria.code.pec.PecTest.error;
import static br.com.meldaria.code.pec.PecTest.ok;
import static br.com.meldaria.code.pec.PecTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The old (Portuguese) financial service: PECFinanceirosSP. */
class FinancialLegacyServicesTest {

    /**
     * Each test starts from the financial.sql rows, so the attachments and proof records one test
     * saves are not seen by another.
     */
    @BeforeEach
    void seed() throws Exception {
        PecTest.database("financial.sql");
    }

    /** The titles (NUFIN, the key column that has no field number) of a listing page, in order. */
    private static List<Integer> titles(JsonObject page) {
        // A listing row is a JSON array of field objects. Configured fields carry nuCampo, and the
        // injected ones carry an apelido instead.
        List<Integer> titles = new ArrayList<>();
        for (JsonElement row : page.getAsJsonArray("content")) {
            for (JsonElement field : row.getAsJsonArray()) {
                // Every field without nuCampo is collected. If a row has no such field it adds
                // nothing, and the list can then be shorter than the page.
                if (!field.getAsJsonObject().has("nuCampo")) {
                    titles.add(field.getAsJsonObject().get("valor").getAsInt());
                }
            }
        }
        return titles;
    }

    /**
     * Gives the value of the first field whose apelido matches, or null if none does. A missing
     * injected field therefore makes the caller fail on a null, not on an assertion.
     */
    private static JsonElement injected(JsonArray row, String apelido) {
        for (JsonElement field : row) {
            if (field.getAsJsonObject().has("apelido") && apelido.equals(field.getAsJsonObject().get("apelido").getAsString())) {
                return field.getAsJsonObject().get("valor");
            }
        }
        return null;
    }

    @Test
    void listarFinanceirosListsThePartnersReceivablesOverdueFirst() {
        // With EMATRASO false, all three titles of partner 5 are listed. Overdue 1001 must come
        // first, and totalElements counts the same three.
        JsonObject page = ok("PECFinanceirosSP.listarFinanceiros", "{\"CODPARC\": 5, \"PAGE\": 0, \"SIZE\": 10, \"ISMOBILE\": false, \"EMATRASO\": false}");
        assertEquals(List.of(1001, 1002, 1003), titles(page));
        assertEquals(3, page.get("totalElements").getAsInt());
        // The first row is title 1001. Both of its injected flags, BOLETO and NOTAXML, must be
        // true.
        JsonArray overdue = page.getAsJsonArray("content").get(0).getAsJsonArray();
        assertTrue(injected(overdue, "BOLETO").getAsBoolean());
        assertTrue(injected(overdue, "NOTAXML").getAsBoolean());
        // The third row is 1003, which the bill test treats as settled, and its injected STATUS
        // key is 2.
        assertEquals(2, injected(page.getAsJsonArray("content").get(2).getAsJsonArray(), "STATUS").getAsInt());

        // EMATRASO true keeps only the overdue title 1001.
        assertEquals(List.of(1001), titles(ok("PECFinanceirosSP.listarFinanceiros", "{\"CODPARC\": 5, \"PAGE\": 0, \"SIZE\": 10, \"ISMOBILE\": false, \"EMATRASO\": true}")));
        // Pages count from zero. With SIZE 1, PAGE 1 holds the second row of the full order, which
        // is 1002.
        assertEquals(List.of(1002), titles(ok("PECFinanceirosSP.listarFinanceiros", "{\"CODPARC\": 5, \"PAGE\": 1, \"SIZE\": 1, \"ISMOBILE\": false, \"EMATRASO\": false}")));
        // Without CODPARC the listing is refused before any query is made.
        assertEquals("Por favor informe o parceiro!", error("PECFinanceirosSP.listarFinanceiros", "{\"PAGE\": 0, \"SIZE\": 10, \"ISMOBILE\": false, \"EMATRASO\": false}"));
    }

    @Test
    void reimpressaoSimplesPrintsTheBillOfAnOpenTitle() {
        // The boleto value is base64. pdf() decodes it and fails unless it starts with %PDF.
        pdf(ok("PECFinanceirosSP.reimpressaoSimples", "{\"CODPARC\": 5, \"NUFIN\": 1001}").get("boleto").getAsString());
        // 1002's bank account has no bill model, 1003 is settled, 1006 is another partner's
        assertEquals("Boleto indisponível", error("PECFinanceirosSP.reimpressaoSimples", "{\"CODPARC\": 5, \"NUFIN\": 1002}"));
        assertEquals("Boleto indisponível", error("PECFinanceirosSP.reimpressaoSimples", "{\"CODPARC\": 5, \"NUFIN\": 1003}"));
        assertEquals("Boleto indisponível", error("PECFinanceirosSP.reimpressaoSimples", "{\"CODPARC\": 5, \"NUFIN\": 1006}"));
        // A missing NUFIN gets its own message, apart from the unavailable-bill case.
        assertEquals("Por favor informe o financeiro!", error("PECFinanceirosSP.reimpressaoSimples", "{\"CODPARC\": 5}"));
    }

    @Test
    void listarTiposNegociacaoGivesThePortalTypesOrTheExitSuggestion() {
        // Partner 5 gets the negotiation types 10 and 20, in that order.
        assertEquals("[10, 20]", keys(ok("PECFinanceirosSP.listarTiposNegociacao", "{\"CODPARC\": 5}")));
        // Partner 6 uses only its exit suggestion
        assertEquals("[20]", keys(ok("PECFinanceirosSP.listarTiposNegociacao", "{\"CODPARC\": 6}")));
        assertEquals("Por favor informe o parceiro!", error("PECFinanceirosSP.listarTiposNegociacao", "{}"));
    }

    /**
     * Collects each entry's key and returns List.toString, so the assertions compare strings such
     * as [10, 20].
     */
    private static String keys(JsonObject list) {
        List<Integer> keys = new ArrayList<>();
        list.getAsJsonArray("content").forEach(e -> keys.add(e.getAsJsonObject().get("key").getAsInt()));
        return keys.toString();
    }

    @Test
    void impressaoNotaPrintsTheTitlesConfirmedNote() {
        // Title 1001 has a confirmed note, so its printout comes back as a PDF under
        // impressaoNota.
        pdf(ok("PECFinanceirosSP.impressaoNota", "{\"CODPARC\": 5, \"NUFIN\": 1001}").get("impressaoNota").getAsString());
        // The cases are told apart by message. 1003 has no note, and 1002 has a note that is not
        // confirmed. 9999 is no title at all. An existing title of another partner, 1001 asked for
        // by partner 6, gets the invalid-financial message instead.
        assertEquals("Nota não encontrada", error("PECFinanceirosSP.impressaoNota", "{\"CODPARC\": 5, \"NUFIN\": 1003}"));
        assertTrue(error("PECFinanceirosSP.impressaoNota", "{\"CODPARC\": 5, \"NUFIN\": 1002}").contains("não está confirmada"));
        assertEquals("Título não encontrado", error("PECFinanceirosSP.impressaoNota", "{\"CODPARC\": 5, \"NUFIN\": 9999}"));
        assertEquals("Por favor informe um financeiro válido!", error("PECFinanceirosSP.impressaoNota", "{\"CODPARC\": 6, \"NUFIN\": 1001}"));
    }

    @Test
    void geraNotaXmlGivesTheStoredNfe() {
        // This call takes no CODPARC. text() decodes the base64 as UTF-8 so the XML can be checked
        // for its NFe root and its protocol number.
        String xml = text(ok("PECFinanceirosSP.geraNotaXml", "{\"NUFIN\": 1001}").get("xmlNota").getAsString());
        assertTrue(xml.startsWith("<nfeProc><NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\"><infNFe Id=\"NFe3524\"/>"), xml);
        assertTrue(xml.contains("<nProt>135240000000001</nProt>"), xml);
        // Title 1002 has no stored XML, so the download is refused.
        assertEquals("Download do XML não disponivel!", error("PECFinanceirosSP.geraNotaXml", "{\"NUFIN\": 1002}"));
    }

    @Test
    void impressaoRelatorioRendersTheReportOfTheTitle() {
        // NURFE picks the report to render for the title.
        pdf(ok("PECFinanceirosSP.impressaoRelatorio", "{\"CODPARC\": 5, \"NUFIN\": 1001, \"NURFE\": 7001}").get("impressaoRelatorio").getAsString());
        // The ownership check runs here too: 1006 is not partner 5's.
        assertEquals("Por favor informe um financeiro válido!", error("PECFinanceirosSP.impressaoRelatorio", "{\"CODPARC\": 5, \"NUFIN\": 1006, \"NURFE\": 7001}"));
        // Without NURFE the call is refused even for a valid title.
        assertEquals("Por favor informe o número do relatório!", error("PECFinanceirosSP.impressaoRelatorio", "{\"CODPARC\": 5, \"NUFIN\": 1001}"));
    }

    @Test
    void proofIsSavedAsAnAttachmentOfTheTitle() throws Exception {
        // Under the seeded PECCFI settings, sending a proof is allowed.
        assertTrue(ok("PECFinanceirosSP.verificarAnexacaoComprovante", "{}").get("ANEXO").getAsBoolean());
        // upload() writes the file into the host's temporary folder. ARQUIVO then names it by that
        // key.
        Path file = upload("comprovante-1001.pdf", "%PDF-1.4 comprovante");
        JsonObject saved = ok("PECFinanceirosSP.salvarAnexoComprovante",
                "{\"CODPARC\": 5, \"CODUSU\": 10, \"CODCTT\": 1, \"NUFIN\": 1001, \"ARQUIVO\": \"comprovante-1001.pdf\", \"DESCRICAO\": \"Pix\"}");
        assertEquals("Arquivo anexado com sucesso.", saved.get("MENSAGEM").getAsString());
        // The service consumes the uploaded file, which is no longer in the temporary folder
        // afterwards.
        assertFalse(Files.exists(file));
        // One PECCPV proof record is created for the title, and the file itself is stored as a
        // PECANX attachment.
        assertEquals(1, rows("SELECT * FROM PECCPV WHERE NUFIN = 1001").size());
        Map<String, Object> anexo = rows("SELECT * FROM PECANX WHERE NUFIN = 1001").get(0);
        assertEquals("Pix", anexo.get("DESCRICAO"));
        assertEquals(10, ((Number) anexo.get("CODUSU")).intValue());
        java.sql.Blob blob = (java.sql.Blob) anexo.get("ANEXO");
        String stored = new String(blob.getBytes(1, (int) blob.length()), StandardCharsets.UTF_8);
        // The stored blob is a start marker followed by a JSON file description beginning with the
        // name. Then comes an end marker and then the raw uploaded bytes.
        assertTrue(stored.startsWith("__start_fileinformation__{\"name\":\"comprovante-1001.pdf\""), stored);
        assertTrue(stored.endsWith("__end_fileinformation__%PDF-1.4 comprovante"), stored);

        // A second proof goes under the same proof record
        upload("comprovante-b.pdf", "%PDF-1.4 b");
        // The second upload has no DESCRICAO. It adds a second attachment but reuses the title's
        // proof record, so PECCPV still holds one row in total.
        ok("PECFinanceirosSP.salvarAnexoComprovante", "{\"CODPARC\": 5, \"CODUSU\": 10, \"CODCTT\": 1, \"NUFIN\": 1001, \"ARQUIVO\": \"comprovante-b.pdf\"}");
        assertEquals(2, rows("SELECT * FROM PECANX WHERE NUFIN = 1001").size());
        assertEquals(1, rows("SELECT * FROM PECCPV").size());
    }

    @Test
    void proofIsRefusedForAMissingFileOrContactOrWhenTurnedOff() throws Exception {
        // This file exists, so the first refusal below is caused only by ARQUIVO naming a key that
        // was never uploaded.
        upload("outro.pdf", "%PDF");
        assertEquals("Por Favor informe um arquivo válido", error("PECFinanceirosSP.salvarAnexoComprovante",
                "{\"CODPARC\": 5, \"CODUSU\": 10, \"CODCTT\": 1, \"NUFIN\": 1001, \"ARQUIVO\": \"nao-existe.pdf\"}"));
        // Without CODCTT the save is refused even though the file exists.
        assertEquals("Por favor informe o contato.", error("PECFinanceirosSP.salvarAnexoComprovante",
                "{\"CODPARC\": 5, \"CODUSU\": 10, \"NUFIN\": 1001, \"ARQUIVO\": \"outro.pdf\"}"));
        // Neither refusal leaves an attachment behind.
        assertEquals(0, rows("SELECT * FROM PECANX").size());

        // With ENVIACOMPROVANTE set to N, the check reports false. An otherwise valid save is then
        // refused outright.
        FinancialTestFiles.sql("UPDATE PECCFI SET ENVIACOMPROVANTE = 'N'");
        assertFalse(ok("PECFinanceirosSP.verificarAnexacaoComprovante", "{}").get("ANEXO").getAsBoolean());
        assertEquals("Envio de comprovante não permitida", error("PECFinanceirosSP.salvarAnexoComprovante",
                "{\"CODPARC\": 5, \"CODUSU\": 10, \"CODCTT\": 1, \"NUFIN\": 1001, \"ARQUIVO\": \"outro.pdf\"}"));
    }

    @Test
    void customConfigGivesTheFinancialScreenSettings() {
        // customConfig returns the PECCFI settings, with the S/N flags given back as JSON
        // booleans.
        JsonObject config = ok("PECFinanceirosSP.customConfig", "{}");
        assertEquals("Busque pelo nosso número", config.get("PLACEBUSCA").getAsString());
        assertFalse(config.get("EXBRELATORIO").getAsBoolean());
        assertTrue(config.get("ENVIACOMPROVANTE").getAsBoolean());
    }
}
