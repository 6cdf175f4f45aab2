/*
 * Checks, against the orders.sql seed, that the order listing, detail, item, price and config
 * services answer for partner 10 and turn away what lies outside that partner. The @BeforeEach
 * step builds a fresh database for every test, so the price UPDATE in one test never reaches
 * another. The PECPedidosSP calls carry the partner as CODPARC in the body, while the PECOrderSP
 * calls take it from the CURRENT keys that USER prepends. The helpers value and field read one
 * named column out of the two row shapes those services return.
 */
package br.com.meldaria.code.pec;

import static br.com.meldaria.code.pec.PecTest.error;
import static br.com.meldaria.code.pec.PecTest.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Orders listed with their pages, details and items: the old service (PECPedidosSP) and the new one (PECOrderSP). */
class OrdersListTest {
    /**
     * USER ends with a comma and a space so it can be spliced right after the opening brace of a
     * JSON body, as in "{" + USER + "\"NUNOTA\": 1001}"; its keys name the calling partner, user
     * and contact.
     */
    static final String USER = "\"CURRENTCODPARC\": 10, \"CURRENTCODUSU\": 10, \"CURRENTCODCONTATO\": 1, ";

    @BeforeEach
    void seed() throws Exception {
        // PecTest.database opens a new in-memory database under a fresh name on each call, which
        // is what isolates the tests from each other.
        PecTest.database("orders.sql");
    }

    /** The value of the field named {@code name} in one row of the old services' dynamic listing. */
    static String value(JsonArray row, String name) {
        // Each element of the row is one field object; JSON null elements are skipped before
        // getAsJsonObject, which would throw on them, and fields without an apelido are passed
        // over.
        for (var field : row) {
            if (!field.isJsonNull() && field.getAsJsonObject().has("apelido") && name.equals(field.getAsJsonObject().get("apelido").getAsString())) {
                // toString gives the JSON text of valor, so numbers come back bare ("1006") and
                // strings keep their quotes ("\"Parafuso\""), which is why name assertions compare
                // against quoted text.
                return field.getAsJsonObject().get("valor").toString();
            }
        }
        // Null when no field has that name, so the assertion fails on the value rather than with
        // an exception.
        return null;
    }

    /** The value of the field named {@code name} in one row of the new services' dynamic listing. */
    static String field(JsonObject row, String name) {
        // Unlike value, this expects a fields array and a fixedName on every field; a missing one
        // throws instead of being skipped.
        for (var field : row.getAsJsonArray("fields")) {
            if (name.equals(field.getAsJsonObject().get("fixedName").getAsString())) {
                return field.getAsJsonObject().get("value").toString();
            }
        }
        return null;
    }

    @Test
    void listarPedidosPagesThePartnersOrdersNewestFirstWithoutBudgets() {
        // Page 0 of size 2 holds only the two newest orders, 1006 and 1005, while numberOfElements
        // reports 4, the partner's whole count rather than the page length.
        JsonObject page = ok("PECPedidosSP.listarPedidos", "{\"PAGE\": 0, \"SIZE\": 2, \"CODPARC\": 10, \"ISMOBILE\": false}");
        JsonArray content = page.getAsJsonArray("content");
        assertEquals(2, content.size());
        assertEquals("1006", value(content.get(0).getAsJsonArray(), "NUNOTA"));
        assertEquals("1005", value(content.get(1).getAsJsonArray(), "NUNOTA"));
        assertEquals(4, page.get("numberOfElements").getAsInt());
        // Leaving out CODPARC is an error, not a listing across partners.
        assertEquals("Por favor informe o parceiro!", error("PECPedidosSP.listarPedidos", "{\"PAGE\": 0, \"SIZE\": 2, \"ISMOBILE\": false}"));
    }

    @Test
    void detalhesPedido() {
        JsonArray rows = ok("PECPedidosSP.detalhesPedido", "{\"CODPARC\": 10, \"NUNOTA\": 1001, \"ISMOBILE\": false}").getAsJsonArray("content");
        assertEquals(1, rows.size());
        assertEquals("30", value(rows.get(0).getAsJsonArray(), "VLRNOTA"));
        // The same order asked for under partner 20 gives an empty content rather than an error.
        assertEquals(0, ok("PECPedidosSP.detalhesPedido", "{\"CODPARC\": 20, \"NUNOTA\": 1001, \"ISMOBILE\": false}").getAsJsonArray("content").size());
    }

    @Test
    void listaItensPedido() {
        JsonObject page = ok("PECPedidosSP.listaItensPedido", "{\"PAGE\": 0, \"SIZE\": 10, \"CODPARC\": 10, \"NUNOTA\": 1001, \"ISMOBILE\": false}");
        assertEquals(2, page.get("numberOfElements").getAsInt());
        JsonArray first = page.getAsJsonArray("content").get(0).getAsJsonArray();
        assertEquals("100", value(first, "CODPROD"));
        assertEquals("\"Parafuso\"", value(first, "DESCRPROD"));
    }

    @Test
    void carregarItensPedidosAtTodaysPrices() throws Exception {
        // Prices are read at call time: the first call gives a unit value of 11 and a total of 22,
        // so the quantity is 2; after VLRVENDA becomes 1.1 the same call gives 2 × 1.1 = 2.2.
        JsonArray items = ok("PECPedidosSP.carregarItensPedidos", "{\"CODPARC\": 10, \"CODCONTATO\": 1, \"NUNOTA\": 1001}").getAsJsonArray("content");
        assertEquals(2, items.size());
        JsonObject parafuso = items.get(0).getAsJsonObject();
        assertEquals(100, parafuso.get("codProd").getAsInt());
        assertEquals(11, parafuso.get("valor").getAsInt());
        // compareTo treats 22 and 22.00 as equal whatever scale the service returns, where
        // BigDecimal.equals would tell them apart.
        assertEquals(0, parafuso.get("valorTotal").getAsBigDecimal().compareTo(new java.math.BigDecimal(22)));
        NewOrderTest.sql("UPDATE TGFEXC SET VLRVENDA = 1.1 WHERE CODPROD = 100");
        parafuso = ok("PECPedidosSP.carregarItensPedidos", "{\"CODPARC\": 10, \"CODCONTATO\": 1, \"NUNOTA\": 1001}").getAsJsonArray("content").get(0).getAsJsonObject();
        // Built from the String "2.2" so the decimal is exact; a double 2.2 would not compare
        // equal.
        assertEquals(0, parafuso.get("valorTotal").getAsBigDecimal().compareTo(new java.math.BigDecimal("2.2")));
    }

    @Test
    void customConfig() {
        JsonObject config = ok("PECPedidosSP.customConfig", "{}");
        assertEquals("Pesquise seus pedidos", config.get("PLACEPED").getAsString());
        assertEquals("G", config.get("MODOVISU").getAsString());
        assertTrue(config.get("USAOBS").getAsBoolean());
    }

    @Test
    void listOrder() {
        // No CODPARC in the body; the partner comes from CURRENTCODPARC, and all four of its
        // orders fit in a page of 10, newest first.
        JsonObject page = ok("PECOrderSP.listOrder", "{" + USER + "\"REQUEST\": {\"page\": 0, \"size\": 10}}");
        JsonArray content = page.getAsJsonArray("content");
        assertEquals(4, content.size());
        assertEquals("1006", field(content.get(0).getAsJsonObject(), "NUNOTA"));
        assertEquals("2", field(content.get(2).getAsJsonObject(), "STATUS"));
    }

    @Test
    void findOrderDetailsOfTheCallersPartnerOnly() {
        JsonObject details = ok("PECOrderSP.findOrderDetails", "{" + USER + "\"NUNOTA\": 1001}");
        assertEquals("30", field(details, "VLRNOTA"));
        // Order 1004 is refused with an error, where the old detalhesPedido answers a partner it
        // does not match with an empty content.
        assertEquals("Detalhe do pedido não existe.", error("PECOrderSP.findOrderDetails", "{" + USER + "\"NUNOTA\": 1004}"));
    }

    @Test
    void findOrderItems() {
        JsonObject page = ok("PECOrderSP.findOrderItems", "{" + USER + "\"NUNOTA\": 1001, \"REQUEST\": {\"page\": 0, \"size\": 10}}");
        // This service reports totalElements where the old listaItensPedido reports
        // numberOfElements.
        assertEquals(2, page.get("totalElements").getAsInt());
        assertEquals("\"Porca\"", field(page.getAsJsonArray("content").get(1).getAsJsonObject(), "DESCRPROD"));
        assertEquals("Por favor informe um pedido válido!",
                error("PECOrderSP.findOrderItems", "{" + USER + "\"NUNOTA\": 1004, \"REQUEST\": {\"page\": 0, \"size\": 10}}"));
    }
}
