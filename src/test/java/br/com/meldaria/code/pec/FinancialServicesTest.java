/*
 * Tests the PECFinancialSP service. It takes the caller from the CURRENTCODUSU, CURRENTCODPARC,
 * CURRENTCODCONTATO and CURRENTCODEMP fields rather than from CODPARC, and reads paging from a
 * REQUEST object. Listing rows are objects with a fields array. Each field has an id, its field
 * number, and a fixedName that identifies the injected ones. Documents come back under base64 and
 * are checked with FinancialTestFiles. The financial.sql seed is the same one the older
 * PECFinanceirosSP tests use.
 */
package br.com.meldaria.code.pec;

import static br.com.meldaria.code.pec.FinancialTestFiles.pdf;
import static br.com.meldaria.code.pec.FinancialTestFiles.text;
import static br.com.meldaria.code.pec.FinancialTestFiles.upload;
import static br.com.meldaria.code.pec.PecTest.error;
import static br.com.meldaria.code.pec.PecTest.ok;
import static br.com.meldaria.code.pec.PecTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The new (English) financial service: PECFinancialSP, for the calling partner. */
class FinancialServicesTest {
    /**
     * A JSON fragment for user 10 of partner 5 with contact 1, spliced into each request body.
     */
    private static final String PARTNER_5 = "\"CURRENTCODUSU\": 10, \"CURRENTCODPARC\": 5, \"CURRENTCODCONTATO\": 1, \"CURRENTCODEMP\": 1";
    /**
     * Partner 6 with user 11. It is used to show that partner 5's titles are refused to another
     * caller.
     */
    private static final String PARTNER_6 = "\"CURRENTCODUSU\": 11, \"CURRENTCODPARC\": 6, \"CURRENTCODCONTATO\": 1, \"CURRENTCODEMP\": 1";

    @BeforeEach
    void seed() throws Exception {
        PecTest.database("financial.sql");
    }

    /** The value of the field (by field number, or by fixed name for the injected ones) in each row. */
    private static List<String> column(JsonObject page, String field) {
        // One value is collected for each field whose id or fixedName matches, in row order. A
        // matching field without a value adds null, so the list keeps its position. Both id and
        // fixedName are read on every field, so each field must carry them.
        List<String> values = new ArrayList<>();
        for (JsonElement row : page.getAsJsonArray("content")) {
            for (JsonElement value : row.getAsJsonObject().getAsJsonArray("fields")) {
                JsonObject f = value.getAsJsonObject();
                if (field.equals(f.get("id").getAsString()) || field.equals(f.get("fixedName").getAsString())) {
                    values.add(f.has("value") ? f.get("value").getAsString() : null);
                }
            }
        }
        return values;
    }

    @Test
    void listFinancialListsThePartnersReceivablesOverdueFirst() {
        // Overdue comes first, not date order. The due dates run from a past one (1001), to a
        // future one (1002), to the oldest (1003).
        JsonObject page = ok("PECFinancialSP.listFinancial", "{" + PARTNER_5 + ", \"REQUEST\": {\"page\": 0, \"size\": 10}}");
        assertEquals(3, page.get("totalElements").getAsInt());
        assertEquals(List.of("2024-02-05 00:00:00", "2099-03-05 00:00:00", "2023-12-01 00:00:00"), column(page, "7000002"));
        // Only the overdue first row offers a bill.
        assertEquals(List.of("true", "false", "false"), column(page, "BOLETO"));
        assertEquals(List.of("1", "1", "2"), column(page, "STATUS"));
        // Partner 6 sees a single title, whose field 7000003 holds 40.
        assertEquals(List.of("40"), column(ok("PECFinancialSP.listFinancial", "{" + PARTNER_6 + ", \"REQUEST\": {\"page\": 0, \"size\": 10}}"), "7000003"));
        // Without CURRENTCODPARC the listing is refused.
        assertEquals("Por favor informe o parceiro!", error("PECFinancialSP.listFinancial", "{\"REQUEST\": {\"page\": 0, \"size\": 10}}"));
    }

    @Test
    void listFinancialKeepsThePartnerFilterAfterAnUnknownFilter() {
        // The unknown filter name NAOEXISTE must not drop the partner filter. The count stays at
        // partner 5's three titles.
        JsonObject page = ok("PECFinancialSP.listFinancial", "{" + PARTNER_5 + ", \"REQUEST\": {\"page\": 0, \"size\": 10,"
                + " \"filters\": [{\"name\": \"NAOEXISTE\", \"value\": \"x\"}]}}");
        assertEquals(3, page.get("totalElements").getAsInt());
    }

    @Test
    void listFinancialHomeListsOnlyTheOverdueTitles() {
        // The home listing keeps only the overdue title, whose field 7000004 is 000123.
        JsonObject page = ok("PECFinancialSP.listFinancialHome", "{" + PARTNER_5 + ", \"REQUEST\": {\"page\": 0, \"size\": 10}}");
        assertEquals(List.of("000123"), column(page, "7000004"));
    }

    @Test
    void printInvoicePrintsTheNoteOfTheCallersTitle() {
        pdf(ok("PECFinancialSP.printInvoice", "{" + PARTNER_5 + ", \"NUFIN\": 1001}").get("base64").getAsString());
        // Partner 6 asking for partner 5's title 1001 is refused as an invalid title.
        assertEquals("Por favor informe um financeiro válido!", error("PECFinancialSP.printInvoice", "{" + PARTNER_6 + ", \"NUFIN\": 1001}"));
        // Title 1003 has no note to print.
        assertEquals("Nota não encontrada", error("PECFinancialSP.printInvoice", "{" + PARTNER_5 + ", \"NUFIN\": 1003}"));
    }

    @Test
    void generateXmlInvoiceGivesTheStoredNfe() {
        String xml = text(ok("PECFinancialSP.generateXmlInvoice", "{" + PARTNER_5 + ", \"NUFIN\": 1001}").get("base64").getAsString());
        // The decoded XML must hold both the NFe element and the protNFe protocol.
        assertTrue(xml.contains("<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\">") && xml.contains("<protNFe>"), xml);
        assertEquals("Download do XML não disponivel!", error("PECFinancialSP.generateXmlInvoice", "{" + PARTNER_5 + ", \"NUFIN\": 1002}"));
        assertEquals("Por favor informe um financeiro válido!", error("PECFinancialSP.generateXmlInvoice", "{" + PARTNER_6 + ", \"NUFIN\": 1001}"));
    }

    @Test
    void printReportRendersTheReportOfTheTitle() {
        // NURFE picks the report. 1006 is refused as another partner's, and a missing NURFE is
        // refused.
        pdf(ok("PECFinancialSP.printReport", "{" + PARTNER_5 + ", \"NUFIN\": 1001, \"NURFE\": 7001}").get("base64").getAsString());
        assertEquals("Por favor informe um financeiro válido!", error("PECFinancialSP.printReport", "{" + PARTNER_5 + ", \"NUFIN\": 1006, \"NURFE\": 7001}"));
        assertEquals("Por favor informe o número do relatório!", error("PECFinancialSP.printReport", "{" + PARTNER_5 + ", \"NUFIN\": 1001}"));
    }

    @Test
    void saveProofStoresTheFileAsAnAttachment() throws Exception {
        upload("proof-1002.png", "PNG proof");
        // FILE names the uploaded key in attachment and carries an optional description.
        JsonObject saved = ok("PECFinancialSP.saveProof", "{" + PARTNER_5 + ", \"NUFIN\": 1002, \"FILE\": {\"attachment\": \"proof-1002.png\", \"description\": \"Transferência\"}}");
        assertEquals("Arquivo anexado com sucesso.", saved.get("message").getAsString());
        Map<String, Object> anexo = rows("SELECT * FROM PECANX WHERE NUFIN = 1002").get(0);
        assertEquals("Transferência", anexo.get("DESCRICAO"));
        // CODPARC and CODCTT of the attachment come from the caller fields. The body does not send
        // them.
        assertEquals(5, ((Number) anexo.get("CODPARC")).intValue());
        assertEquals(1, ((Number) anexo.get("CODCTT")).intValue());
        // A proof record is created for 1002 alongside the attachment.
        assertEquals(1, rows("SELECT * FROM PECCPV WHERE NUFIN = 1002").size());
        assertEquals("Por Favor informe um arquivo válido", error("PECFinancialSP.saveProof",
                "{" + PARTNER_5 + ", \"NUFIN\": 1002, \"FILE\": {\"attachment\": \"gone.png\"}}"));
        // With no FILE at all the message differs from the one for a key that was never uploaded.
        assertEquals("Informe o arquivo.", error("PECFinancialSP.saveProof", "{" + PARTNER_5 + ", \"NUFIN\": 1002}"));
    }

    @Test
    void printBillPrintsTheBillOfAnOpenTitle() {
        pdf(ok("PECFinancialSP.printBill", "{" + PARTNER_5 + ", \"NUFIN\": 1001}").get("base64").getAsString());
        // 1002 cannot produce a bill.
        assertEquals("Boleto indisponível", error("PECFinancialSP.printBill", "{" + PARTNER_5 + ", \"NUFIN\": 1002}"));
        // Unlike printInvoice, another partner's title gets the bill-unavailable message, not the
        // invalid-title one.
        assertEquals("Boleto indisponível", error("PECFinancialSP.printBill", "{" + PARTNER_6 + ", \"NUFIN\": 1001}"));
    }

    @Test
    void saveProofRefusesATitleOfAnotherPartner() throws Exception {
        upload("proof-1006.png", "PNG proof");
        // The ownership check refuses 1006 before anything is stored, even though the upload
        // exists.
        assertEquals("Por favor informe um financeiro válido!", error("PECFinancialSP.saveProof",
                "{" + PARTNER_5 + ", \"NUFIN\": 1006, \"FILE\": {\"attachment\": \"proof-1006.png\"}}"));
        assertEquals(0, rows("SELECT * FROM PECANX WHERE NUFIN = 1006").size());
    }
}
