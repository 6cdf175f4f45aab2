/*
 * Exercises order release on the orders.sql seed: listing orders with their approval status, then
 * approving or denying one and reading the stored letter back from TGFCAB. Each state change is
 * also tried again or on an order in the wrong state, so the refusal message is checked too.
 * PECPedidosSP calls take CODPARC in the body and PECOrderReleaseSP calls take the caller from
 * USER. For partner 20, whose release setting is off, listing fails with an error instead of
 * returning an empty page.
 */
package br.com.meldaria.code.pec;

import static br.com.meldaria.code.pec.PecTest.error;
import static br.com.meldaria.code.pec.PecTest.ok;
import static br.com.meldaria.code.pec.PecTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Orders released by the partner: pending orders are approved (A) or denied (N), once. */
class OrdersReleaseTest {
    static final String USER = "\"CURRENTCODPARC\": 10, \"CURRENTCODUSU\": 10, \"CURRENTCODCONTATO\": 1, ";

    @BeforeEach
    void seed() throws Exception {
        PecTest.database("orders.sql");
    }

    /**
     * Reads the letter straight from the table, bypassing the services; get(0) throws if no order
     * has that NUNOTA.
     */
    static String status(int nuNota) throws Exception {
        return (String) rows("SELECT PECSTATUSLIB FROM TGFCAB WHERE NUNOTA = " + nuNota).get(0).get("PECSTATUSLIB");
    }

    @Test
    void listagemPedidosPedidosRealizadosPendingFirst() {
        // Three shown out of four counted, with the pending order 1005 sorted ahead of the rest.
        JsonObject page = ok("PECPedidosSP.listagemPedidosPedidosRealizados", "{\"CODPARC\": 10, \"PAGE\": 0, \"SIZE\": 3}");
        JsonArray content = page.getAsJsonArray("content");
        assertEquals(3, content.size());
        assertEquals(4, page.get("numberOfElements").getAsInt());
        assertEquals(1005, content.get(0).getAsJsonObject().get("nuNota").getAsInt());
        assertEquals("PENDENTE", content.get(0).getAsJsonObject().get("statusAprovacaoNota").getAsString());
        assertEquals(20, content.get(0).getAsJsonObject().get("qtdNeg").getAsInt());
        assertEquals("Carla", content.get(0).getAsJsonObject().get("nomeSolicitante").getAsString());
        // Partner 20 has the release setting off, so the listing is refused instead of returning a
        // page.
        assertEquals("A configuraÃ¯Â¿Â½Ã¯Â¿Â½o para \"Usa liberaÃ¯Â¿Â½Ã¯Â¿Â½o de pedidos\" nÃ¯Â¿Â½o foi ativada.",
                error("PECPedidosSP.listagemPedidosPedidosRealizados", "{\"CODPARC\": 20, \"PAGE\": 0, \"SIZE\": 3}"));
    }

    @Test
    void aprovarPedidoRealizado() throws Exception {
        assertEquals("APROVADO", ok("PECPedidosSP.aprovarPedidoRealizado", "{\"CODPARC\": 10, \"NUNOTA\": 1001}").get("STATUS").getAsString());
        assertEquals("A", status(1001));
        // Once 1001 is stored as A it can no longer be approved, so a second approval fails.
        assertEquals("Esse pedido nÃ£o pode ser aprovado.", error("PECPedidosSP.aprovarPedidoRealizado", "{\"CODPARC\": 10, \"NUNOTA\": 1001}"));
    }

    @Test
    void negarPedidoRealizado() throws Exception {
        assertEquals("NEGADO", ok("PECPedidosSP.negarPedidoRealizado", "{\"CODPARC\": 10, \"NUNOTA\": 1005}").get("STATUS").getAsString());
        assertEquals("N", status(1005));
        // The refusal is checked on another order, 1002, which the service will not deny.
        assertEquals("Esse pedido nÃ£o pode ser negado.", error("PECPedidosSP.negarPedidoRealizado", "{\"CODPARC\": 10, \"NUNOTA\": 1002}"));
    }

    @Test
    void listOrderRelease() {
        JsonObject page = ok("PECOrderReleaseSP.listOrderRelease", "{" + USER + "\"REQUEST\": {\"page\": 0, \"size\": 10}}");
        JsonArray content = page.getAsJsonArray("content");
        // This service counts 2 orders for partner 10, where listagemPedidosPedidosRealizados
        // counts 4 for the same partner.
        assertEquals(2, page.get("totalElements").getAsInt());
        assertEquals(1005, content.get(0).getAsJsonObject().get("invoiceId").getAsInt());
        assertEquals("PENDENTE", content.get(0).getAsJsonObject().get("invoiceApprovalStatus").getAsString());
        assertEquals("Carla", content.get(0).getAsJsonObject().get("userApplicantName").getAsString());
        // The second row already has a releaser, so each row carries both who asked and who
        // released.
        assertEquals("Ana", content.get(1).getAsJsonObject().get("userReleaserName").getAsString());
        assertEquals("A configuração para \"Usa liberação de pedidos\" não foi ativada.",
                error("PECOrderReleaseSP.listOrderRelease", "{\"CURRENTCODPARC\": 20, \"REQUEST\": {\"page\": 0, \"size\": 10}}"));
    }

    @Test
    void approveOrderReleaseRecordsTheReleaser() throws Exception {
        assertEquals("APROVADO", ok("PECOrderReleaseSP.approveOrderRelease", "{" + USER + "\"NUNOTA\": 1005}").get("status").getAsString());
        // Approval also stores the caller's CURRENTCODUSU, 10, as PECUSULIBERADOR; the Number cast
        // accepts whatever numeric type the driver returns for the column.
        var row = rows("SELECT PECSTATUSLIB, PECUSULIBERADOR FROM TGFCAB WHERE NUNOTA = 1005").get(0);
        assertEquals("A", row.get("PECSTATUSLIB"));
        assertEquals(10, ((Number) row.get("PECUSULIBERADOR")).intValue());
        assertEquals("Esse pedido não pode ser aprovado.", error("PECOrderReleaseSP.approveOrderRelease", "{" + USER + "\"NUNOTA\": 1005}"));
    }

    @Test
    void denyOrderRelease() throws Exception {
        assertEquals("NEGADO", ok("PECOrderReleaseSP.denyOrderRelease", "{" + USER + "\"NUNOTA\": 1005}").get("status").getAsString());
        assertEquals("N", status(1005));
        assertEquals("Esse pedido não pode ser negado.", error("PECOrderReleaseSP.denyOrderRelease", "{" + USER + "\"NUNOTA\": 1006}"));
        // An order number absent from TGFCAB gets its own message, distinct from the wrong-state
        // refusal.
        assertEquals("Pedido não encontrado.", error("PECOrderReleaseSP.denyOrderRelease", "{" + USER + "\"NUNOTA\": 9999}"));
    }
}
