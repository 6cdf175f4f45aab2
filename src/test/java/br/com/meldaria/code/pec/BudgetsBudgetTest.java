/*
 * Integration tests for the budget service calls, run against budgets.sql reloaded before each
 * test so every case starts from the same rows. Requests are JSON strings built as "{" + USER +
 * ...; PecTest.ok yields a JsonObject result and PecTest.error yields the message string. value
 * reads an integer from a record's fields array by position.
 */
package br.com.meldaria.code.pec;

import static br.com.meldaria.code.pec.PecTest.error;
import static br.com.meldaria.code.pec.PecTest.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** PECBudgetSP: the calling partner's budgets, their details, items and report. */
class BudgetsBudgetTest {
    /**
     * JSON fragment rather than a full object: it ends with a comma and a space so the next key
     * can follow it directly, as in "{" + USER + "\"NUNOTA\": 10}".
     */
    static final String USER = "\"CURRENTCODUSU\": 10, \"CURRENTCODPARC\": 100, \"CURRENTCODCONTATO\": 1, \"CURRENTCODEMP\": 1, ";

    @BeforeEach
    void seed() throws Exception {
        PecTest.database("budgets.sql");
    }

    /**
     * Reads record.fields[field].value as an int; for the first listed budget, value(record, 0) is
     * 11.
     */
    static int value(JsonObject record, int field) {
        return record.getAsJsonArray("fields").get(field).getAsJsonObject().get("value").getAsInt();
    }

    @Test
    void listBudgetListsOnlyThePartnersBudgets() {
        JsonObject page = ok("PECBudgetSP.listBudget", "{" + USER + "\"REQUEST\": {\"page\": 0, \"size\": 10}}");
        assertEquals(2, page.get("totalElements").getAsInt());
        JsonArray content = page.getAsJsonArray("content");
        // Expecting 11 before 10 makes the returned order part of what is checked.
        assertEquals(11, value(content.get(0).getAsJsonObject(), 0));
        assertEquals(10, value(content.get(1).getAsJsonObject(), 0));
        assertEquals("TITLE", content.get(0).getAsJsonObject().getAsJsonArray("fields").get(0).getAsJsonObject().get("fixedName").getAsString());
    }

    @Test
    void findBudgetDetails() {
        JsonObject details = ok("PECBudgetSP.findBudgetDetails", "{" + USER + "\"NUNOTA\": 10}");
        assertEquals(10, value(details, 0));
        assertEquals(55, value(details, 2));
        assertEquals("Detalhe do orçamento não existe.", error("PECBudgetSP.findBudgetDetails", "{" + USER + "\"NUNOTA\": 13}"));
        // A body without NUNOTA is expected to give a different message from an unknown NUNOTA
        // such as 13.
        assertEquals("Por favor informe o pedido!", error("PECBudgetSP.findBudgetDetails", "{" + USER + "\"X\": 0}"));
    }

    @Test
    void findBudgetItems() {
        JsonObject page = ok("PECBudgetSP.findBudgetItems", "{" + USER + "\"NUNOTA\": 10, \"REQUEST\": {\"page\": 0, \"size\": 10}}");
        assertEquals(2, page.get("totalElements").getAsInt());
        assertEquals(44, value(page.getAsJsonArray("content").get(0).getAsJsonObject(), 2));
        assertEquals("Detalhe do orçamento não existe.",
                error("PECBudgetSP.findBudgetItems", "{" + USER + "\"NUNOTA\": 13, \"REQUEST\": {\"page\": 0, \"size\": 10}}"));
    }

    @Test
    void printReport() {
        BudgetsOrcamentoTest.assertPdf(ok("PECBudgetSP.printReport", "{" + USER + "\"NUNOTA\": 10}").get("base64").getAsString());
        assertEquals("Por favor informe o pedido!", error("PECBudgetSP.printReport", "{" + USER + "\"X\": 0}"));
    }
}
