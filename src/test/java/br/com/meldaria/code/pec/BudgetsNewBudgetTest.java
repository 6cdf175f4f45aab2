/*
 * Drives the PECNewBudgetSP service over the budgets.sql seed, which is loaded again before every
 * test. The tests read the form and its options, price one two-item cart with calculateBudget,
 * store the same cart with sendNewBudget and fetch a stored budget's report. Requests are JSON
 * text built from the USER and CART fragments. Results are checked both in the JSON answers and in
 * the TGFCAB and TGFITE rows. Totals are compared with compareTo, so that 75.5 and 75.50 count as
 * equal.
 */
package br.com.meldaria.code.pec;

import static br.com.meldaria.code.pec.PecTest.error;
import static br.com.meldaria.code.pec.PecTest.ok;
import static br.com.meldaria.code.pec.PecTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** PECNewBudgetSP: the budget form, a cart of two items calculated and sent as a budget, and its report. */
class BudgetsNewBudgetTest {
    /**
     * Caller keys of the new services. The trailing comma means another field must follow, which
     * is why calls that need no argument append a dummy "X": 0.
     */
    static final String USER = "\"CURRENTCODUSU\": 10, \"CURRENTCODPARC\": 100, \"CURRENTCODCONTATO\": 1, \"CURRENTCODEMP\": 1, ";
    /**
     * The cart holds 2 of product 1 and 3 of product 2, plus one form field: a freight of 15 that
     * lifts the total from 60.50 to 75.50.
     */
    static final String CART = "\"REQUEST\": {\"idPaymentMethod\": 10, \"items\": [{\"id\": 1, \"quantity\": 2, \"unity\": \"UN\"},"
            + " {\"id\": 2, \"quantity\": 3, \"unity\": \"UN\"}], \"budgetFields\": [{\"key\": \"VLRFRETE\", \"value\": 15}]}";

    @BeforeEach
    void seed() throws Exception {
        PecTest.database("budgets.sql");
    }

    @Test
    void listBudgetForm() {
        // The form holds two fields. The first is the freight field, and the second is a choice
        // field with two options.
        JsonArray fields = ok("PECNewBudgetSP.listBudgetForm", "{" + USER + "\"X\": 0}").getAsJsonArray("content");
        assertEquals(2, fields.size());
        assertEquals("FLOAT", fields.get(0).getAsJsonObject().get("fieldType").getAsString());
        // The freight field is flagged sumValue, which is why its value adds to the cart's amount
        // rather than only being stored.
        assertTrue(fields.get(0).getAsJsonObject().get("sumValue").getAsBoolean());
        assertEquals(2, fields.get(1).getAsJsonObject().getAsJsonArray("options").size());
    }

    @Test
    void listBudgetFormOptions() {
        // Field 6001002 is the form's choice field, and its options are read here on their own.
        JsonArray options = ok("PECNewBudgetSP.listBudgetFormOptions", "{" + USER + "\"IDFIELD\": 6001002}").getAsJsonArray("content");
        assertEquals(2, options.size());
        assertEquals("Filial", options.get(1).getAsJsonObject().get("value").getAsString());
    }

    @Test
    void calculateBudgetSavesNothing() throws Exception {
        // The amount is 60.50 for the items plus 15 of freight.
        JsonObject resp = ok("PECNewBudgetSP.calculateBudget", "{" + USER + CART + "}");
        assertEquals(0, new BigDecimal("75.50").compareTo(resp.get("amount").getAsBigDecimal()));
        // Four headers above NUNOTA 1 is the seeded count, so pricing the cart must insert no
        // header.
        assertEquals(4, rows("SELECT NUNOTA FROM TGFCAB WHERE NUNOTA > 1").size());
    }

    @Test
    void sendNewBudgetStoresTheBudgetWithItsItems() throws Exception {
        JsonObject resp = ok("PECNewBudgetSP.sendNewBudget", "{" + USER + CART + "}");
        // The answer's id is the NUNOTA of the stored header and is used to read its rows back.
        int nuNota = resp.get("id").getAsInt();
        assertEquals(0, new BigDecimal("75.50").compareTo(resp.get("amount").getAsBigDecimal()));
        assertEquals("Orçamento realizado com sucesso!", resp.get("message").getAsString());
        // The report comes back as Base64 PDF text and is checked with the shared helper.
        BudgetsOrcamentoTest.assertPdf(resp.get("report").getAsString());
        Map<String, Object> cab = rows("SELECT * FROM TGFCAB WHERE NUNOTA = " + nuNota).get(0);
        // PECORC = "S" marks the header as a budget. The partner and company come from the CURRENT
        // keys in USER, and the freight comes from budgetFields.
        assertEquals("S", cab.get("PECORC"));
        assertEquals(100, BudgetsOrcamentoTest.number(cab, "CODPARC").intValue());
        assertEquals(1, BudgetsOrcamentoTest.number(cab, "CODEMP").intValue());
        assertEquals(15, BudgetsOrcamentoTest.number(cab, "VLRFRETE").intValue());
        List<Map<String, Object>> itens = rows("SELECT * FROM TGFITE WHERE NUNOTA = " + nuNota + " ORDER BY SEQUENCIA");
        assertEquals(2, itens.size());
        // Item 2 is stored at 5.5 each, so 3 x 5.5 = 16.5. Added to 2 x 22 = 44 for item 1, this
        // makes the 60.50 of items.
        assertEquals(0, new BigDecimal("5.5").compareTo(BudgetsOrcamentoTest.number(itens.get(1), "VLRUNIT")));
        // the new budget is listed with the partner's others
        assertEquals(3, ok("PECBudgetSP.listBudget", "{" + USER + "\"REQUEST\": {\"page\": 0, \"size\": 10}}").get("totalElements").getAsInt());
    }

    @Test
    void findBudgetReport() {
        // Budget 10 is a seeded budget, so its report exists before any test stores one.
        BudgetsOrcamentoTest.assertPdf(ok("PECNewBudgetSP.findBudgetReport", "{" + USER + "\"NUNOTA\": 10}").get("base64").getAsString());
        // Without NUNOTA the call fails with the message asking for the budget number.
        assertEquals("Por favor informe o número do orçamento!", error("PECNewBudgetSP.findBudgetReport", "{" + USER + "\"X\": 0}"));
    }

    @Test
    void calculateBudgetWithoutBudgetFields() {
        // The replace must match CART's text exactly. If CART is reworded, the freight stays in
        // and the expected 60.50 turns into 75.50.
        JsonObject resp = ok("PECNewBudgetSP.calculateBudget", "{" + USER + CART.replace(", \"budgetFields\": [{\"key\": \"VLRFRETE\", \"value\": 15}]", "") + "}");
        assertEquals(0, new BigDecimal("60.50").compareTo(resp.get("amount").getAsBigDecimal()));
        // a key that is not in the form is skipped
        resp = ok("PECNewBudgetSP.calculateBudget", "{" + USER + CART.replace("15}", "15}, {\"key\": \"OUTRO\", \"value\": 1}") + "}");
        // The unknown OUTRO entry adds nothing, so the total stays 60.50 + 15 = 75.50.
        assertEquals(0, new BigDecimal("75.50").compareTo(resp.get("amount").getAsBigDecimal()));
    }

    @Test
    void listBudgetFormOptionsWithContextVariables() throws Exception {
        // The field's option filter now holds a $ctx_ variable. Both seeded options must still
        // come back, so the call has to accept such a variable in the expression rather than fail
        // on it.
        NewOrderTest.sql("UPDATE PECCFM SET EXPRESSAOTABESTRANG = 'CODEMP < $ctx_pec_parceiro_logado' WHERE NUCAMPO = 6001002");
        assertEquals(2, ok("PECNewBudgetSP.listBudgetFormOptions", "{" + USER + "\"IDFIELD\": 6001002}").getAsJsonArray("content").size());
    }
}
