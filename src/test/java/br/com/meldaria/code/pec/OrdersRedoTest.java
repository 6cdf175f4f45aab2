/*
 * Checks the order-redo services against the orders.sql data, all for order 1002. The older
 * PECRefazerPedidoSP calls send the identity twice: once with the CURRENT* keys and once with the
 * legacy keys. The newer PECRedoOrderSP calls send only the CURRENT* keys. Each test reseeds the
 * database first, so a change such as clearing a partner's price table stays within its own test.
 */
package br.com.meldaria.code.pec;

import static br.com.meldaria.code.pec.PecTest.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Redoing an order: its products, at today's prices, and its required filters. */
class OrdersRedoTest {
    /**
     * Session keys sent to every call: calling partner 10, user 10, contact 1 and company 1.
     */
    static final String USER = "\"CURRENTCODPARC\": 10, \"CURRENTCODUSU\": 10, \"CURRENTCODCONTATO\": 1, \"CURRENTCODEMP\": 1, ";
    /**
     * The older PECRefazerPedidoSP services also take that identity under the unprefixed keys
     * CODPARC, CODUSU and CODCTT, so OLD is USER followed by those keys.
     */
    static final String OLD = USER + "\"CODPARC\": 10, \"CODUSU\": 10, \"CODCTT\": 1, ";

    @BeforeEach
    void seed() throws Exception {
        PecTest.database("orders.sql");
    }

    @Test
    void refazerListarFitrosObrigatorios() {
        JsonObject filter = ok("PECRefazerPedidoSP.listarFitrosObrigatorios", "{" + OLD + "\"NUNOTA\": 1002}").getAsJsonArray("content").get(0).getAsJsonObject();
        assertEquals("CODTIPVENDA", filter.get("key").getAsString());
        assertEquals(500005, filter.get("nuCampo").getAsInt());
    }

    @Test
    void refazerListarItens() {
        JsonArray products = ok("PECRefazerPedidoSP.listarItens", "{" + OLD + "\"NUNOTA\": 1002}").getAsJsonArray("content");
        assertEquals(1, products.size());
        // Older items come back as arrays of field entries, so the product code is looked up by
        // name through OrdersListTest.value.
        assertEquals("100", OrdersListTest.value(products.get(0).getAsJsonArray(), "CODPROD"));
    }

    @Test
    void findRedoOrder() {
        JsonObject cart = ok("PECRedoOrderSP.findRedoOrder", "{" + USER + "\"NUNOTA\": 1002}");
        assertEquals(1002, cart.get("id").getAsInt());
        JsonArray items = cart.getAsJsonArray("items");
        assertEquals(1, items.size());
        assertEquals("\"Parafuso\"", OrdersListTest.field(items.get(0).getAsJsonObject(), "DESCRPROD"));
        // The cart's first filter comes back with value 10, filled in from order 1002 rather than
        // left for the user to choose.
        assertEquals(10, cart.getAsJsonArray("filters").get(0).getAsJsonObject().get("value").getAsInt());
    }

    @Test
    void findRedoOrderWhoseProductsCanNotBeListedFails() throws Exception {
        // Clearing partner 10's CODTAB leaves it with no price table, so the products can't be
        // priced at today's prices. The whole findRedoOrder call must then fail with status 0
        // rather than return a cart.
        NewOrderTest.sql("UPDATE TGFPAR SET CODTAB = NULL WHERE CODPARC = 10");
        assertEquals(0, PecTest.call("PECRedoOrderSP.findRedoOrder", "{" + USER + "\"NUNOTA\": 1002}").getStatus());
    }

    @Test
    void findOrderItemsOfTheOrderToRedo() {
        // This service pages its items through a nested REQUEST object with page and size, and
        // reports totalElements alongside the content.
        JsonObject page = ok("PECRedoOrderSP.findOrderItems", "{" + USER + "\"NUNOTA\": 1002, \"REQUEST\": {\"page\": 0, \"size\": 10}}");
        assertEquals(1, page.get("totalElements").getAsInt());
        assertEquals("100", OrdersListTest.field(page.getAsJsonArray("content").get(0).getAsJsonObject(), "CODPROD"));
    }

    @Test
    void listRequiredFilters() {
        JsonObject filter = ok("PECRedoOrderSP.listRequiredFilters", "{" + USER + "\"NUNOTA\": 1002}").getAsJsonArray("content").get(0).getAsJsonObject();
        // The newer service names the filter's column under fieldName, where the older one uses
        // key.
        assertEquals("CODTIPVENDA", filter.get("fieldName").getAsString());
    }
}
