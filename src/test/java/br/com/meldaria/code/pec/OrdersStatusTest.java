/*
 * Checks order status steps on the orders.sql seed through both the old and the new service: for
 * order 1002 the second step is current, and for 1001 the first. It also saves steps through the
 * host's screen path so the PecEtapasPedido listener runs. That listener rejects a rule without
 * the ${NUNOTA} placeholder and a step repeating a fixed status, and only the valid step is
 * stored.
 */
package br.com.meldaria.code.pec;

import static br.com.meldaria.code.pec.PecTest.ok;
import static br.com.meldaria.code.pec.PecTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The status steps of an order: the highest step whose rule finds the order is the current one. */
class OrdersStatusTest {

    @BeforeEach
    void seed() throws Exception {
        PecTest.database("orders.sql");
    }

    @Test
    void etapasStatusPedido() {
        JsonArray released = ok("PECPedidosSP.etapasStatusPedido", "{\"CODPARC\": 10, \"NUNOTA\": 1002, \"ISMOBILE\": false}").getAsJsonArray("content");
        // Two steps in all, and for each order exactly one of them is flagged isAtual.
        assertEquals(2, released.size());
        assertFalse(released.get(0).getAsJsonObject().get("isAtual").getAsBoolean());
        assertTrue(released.get(1).getAsJsonObject().get("isAtual").getAsBoolean());
        JsonArray received = ok("PECPedidosSP.etapasStatusPedido", "{\"CODPARC\": 10, \"NUNOTA\": 1001, \"ISMOBILE\": false}").getAsJsonArray("content");
        assertTrue(received.get(0).getAsJsonObject().get("isAtual").getAsBoolean());
        assertFalse(received.get(1).getAsJsonObject().get("isAtual").getAsBoolean());
    }

    @Test
    void findOrderStatus() {
        JsonArray steps = ok("PECOrderSP.findOrderStatus", "{\"CURRENTCODPARC\": 10, \"NUNOTA\": 1002}").getAsJsonArray("content");
        assertEquals("Liberado", steps.get(1).getAsJsonObject().get("title").getAsString());
        assertTrue(steps.get(1).getAsJsonObject().get("isCurrent").getAsBoolean());
    }

    @Test
    void etapasPedidoListenerChecksTheRuleAndTheFixedStatus() throws Exception {
        // The rule is SQL with ${NUNOTA} in place of the order number; this step also claims fixed
        // status F.
        PecTest.save("PecEtapasPedido", "{\"CODEPD\": 3, \"ORDEM\": 3, \"TITULO\": \"Faturado\", \"EPDFIXO\": \"F\", "
                + "\"REGRA\": \"SELECT 1 FROM TGFCAB C WHERE C.STATUSNOTA = 'F' AND C.NUNOTA = ${NUNOTA}\"}");
        assertEquals("Faturado", rows("SELECT TITULO FROM PECEPD WHERE CODEPD = 3").get(0).get("TITULO"));
        // A REGRA with no ${NUNOTA} is refused, and the message names the placeholder.
        Exception semNota = assertThrows(Exception.class, () -> PecTest.save("PecEtapasPedido",
                "{\"CODEPD\": 4, \"ORDEM\": 4, \"TITULO\": \"Entregue\", \"REGRA\": \"SELECT 1 FROM TGFCAB\"}"));
        assertTrue(semNota.getMessage().contains("${NUNOTA}"));
        // Reuses EPDFIXO F, already taken by step 3 just saved, so it fails even though its rule
        // is valid.
        Exception fixoRepetido = assertThrows(Exception.class, () -> PecTest.save("PecEtapasPedido",
                "{\"CODEPD\": 5, \"ORDEM\": 5, \"TITULO\": \"Outro\", \"EPDFIXO\": \"F\", \"REGRA\": \"SELECT 1 FROM TGFCAB C WHERE C.NUNOTA = ${NUNOTA}\"}"));
        assertTrue(fixoRepetido.getMessage().contains("Status fixo: F"));
        // Three rows: the two steps listed above plus step 3, so neither rejected save left a row.
        assertEquals(3, ((Number) rows("SELECT COUNT(*) AS N FROM PECEPD").get(0).get("N")).intValue());
    }
}
