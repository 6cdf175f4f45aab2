/*
 * Edits portal orders of partner 10 over the orders.sql seed through both the old PECPedidosSP and
 * PECEdicaoPedidoSP calls and the new PECEditOrderSP calls. Each test reads the order's header,
 * items or required filters, then replaces or prices its items, checking TGFITE rows with items().
 * Orders not placed through the portal, or already confirmed, must be refused. The pricing calls
 * must leave the stored items as they were.
 */
package br.com.meldaria.code.pec;

import static br.com.meldaria.code.pec.PecTest.error;
import static br.com.meldaria.code.pec.PecTest.ok;
import static br.com.meldaria.code.pec.PecTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** An order not yet confirmed, placed through the portal, is edited: its items are replaced in the rows. */
class OrdersEditTest {
    /**
     * CURRENT keys for the new services. The trailing comma requires a following field, which
     * every call here supplies as NUNOTA.
     */
    static final String USER = "\"CURRENTCODPARC\": 10, \"CURRENTCODUSU\": 10, \"CURRENTCODCONTATO\": 1, \"CURRENTCODEMP\": 1, ";
    /**
     * Adds the old service keys to the CURRENT ones, so OLD suits calls of either kind.
     */
    static final String OLD = USER + "\"CODPARC\": 10, \"CODUSU\": 10, \"CODCTT\": 1, ";

    @BeforeEach
    void seed() throws Exception {
        PecTest.database("orders.sql");
    }

    /**
     * Rows come in SEQUENCIA order, so index 0 is the order's first item.
     */
    static List<Map<String, Object>> items(int nuNota) throws Exception {
        return rows("SELECT CODPROD, QTDNEG, VLRUNIT FROM TGFITE WHERE NUNOTA = " + nuNota + " ORDER BY SEQUENCIA");
    }

    /**
     * Casts to Number so that a column of any numeric type compares as an int. A non-numeric value
     * throws ClassCastException.
     */
    static int number(Object value) {
        return ((Number) value).intValue();
    }

    @Test
    void comprarNovamenteBringsTheOrdersItemsBackAtTodaysPrices() throws Exception {
        // Buying order 1001 again answers a new NUNOTA rather than 1001.
        int nuNota = ok("PECPedidosSP.comprarNovamente", "{" + OLD + "\"NUNOTA\": 1001}").get("NUNOTA").getAsInt();
        // The new number must be above 1006.
        assertTrue(nuNota > 1006);
        List<Map<String, Object>> items = items(nuNota);
        assertEquals(2, items.size());
        assertEquals(100, number(items.get(0).get("CODPROD")));
        assertEquals(2, number(items.get(0).get("QTDNEG")));
        // The unit price of 11 is the one charged now.
        assertEquals(11, number(items.get(0).get("VLRUNIT")));
        assertEquals(101, number(items.get(1).get("CODPROD")));
        assertEquals(5, number(items.get(1).get("QTDNEG")));
        // Without CODPARC the call refuses with the partner message.
        assertEquals("Por favor informe o parceiro!", error("PECPedidosSP.comprarNovamente", "{\"NUNOTA\": 1001}"));
    }

    @Test
    void cabecalhoPedido() {
        JsonArray header = ok("PECEdicaoPedidoSP.cabecalhoPedido", "{" + OLD + "\"NUNOTA\": 1001}").getAsJsonArray("content").get(0).getAsJsonArray();
        assertEquals("{\"value\":\"À vista\",\"key\":10}", OrdersListTest.value(header, "CODTIPVENDA"));
        // Without CODCTT the header is refused with the contact message.
        assertEquals("Informe o Contato.", error("PECEdicaoPedidoSP.cabecalhoPedido", "{\"NUNOTA\": 1001, \"CODUSU\": 10, \"CODPARC\": 10}"));
    }

    @Test
    void cabecalhoPedidoAnswersTheDeliveryAddressOfThePartner() throws Exception {
        // With the partner's contacts marked PECTIPOCTT "P", the header's ENDERECO carries
        // delivery code 1.
        NewOrderTest.sql("UPDATE TGFCTT SET PECTIPOCTT = 'P' WHERE CODPARC = 10");
        JsonArray header = ok("PECEdicaoPedidoSP.cabecalhoPedido", "{" + OLD + "\"NUNOTA\": 1001}").getAsJsonArray("content").get(0).getAsJsonArray();
        assertTrue(OrdersListTest.value(header, "ENDERECO").contains("\"codEnderecoEntrega\":1,"));
    }

    @Test
    void listarItensOfTheOrderToEdit() {
        JsonArray products = ok("PECEdicaoPedidoSP.listarItens", "{" + OLD + "\"NUNOTA\": 1001}").getAsJsonArray("content");
        assertEquals(2, products.size());
        assertEquals("100", OrdersListTest.value(products.get(0).getAsJsonArray(), "CODPROD"));
        // VALOR lists a price per unit of measure: 11 for UN.
        assertEquals("[{\"value\":11,\"key\":\"UN\"}]", OrdersListTest.value(products.get(0).getAsJsonArray(), "VALOR"));
    }

    @Test
    void listarFitrosObrigatoriosWithTheOrdersValues() {
        JsonObject filter = ok("PECEdicaoPedidoSP.listarFitrosObrigatorios", "{" + OLD + "\"NUNOTA\": 1001}").getAsJsonArray("content").get(0).getAsJsonObject();
        assertEquals("CODTIPVENDA", filter.get("key").getAsString());
        assertEquals(10, filter.get("value").getAsInt());
    }

    @Test
    void editarReplacesTheItems() throws Exception {
        // Replacing the items keeps the same order number, 1001.
        assertEquals(1001, ok("PECEdicaoPedidoSP.editar", "{" + OLD + "\"NUNOTA\": 1001, \"PEDIDO\": {\"itens\": [{\"codProd\": 100, \"quantidade\": 4}]}}").get("NUNOTA").getAsInt());
        List<Map<String, Object>> items = items(1001);
        assertEquals(1, items.size());
        assertEquals(4, number(items.get(0).get("QTDNEG")));
        // The single item left is 4 of product 100 at 11, one row where there were two.
        assertEquals(11, number(items.get(0).get("VLRUNIT")));
        // A second edit with desconto 10 stores PERCDESC 10 on the item.
        ok("PECEdicaoPedidoSP.editar", "{" + OLD + "\"NUNOTA\": 1001, \"PEDIDO\": {\"itens\": [{\"codProd\": 100, \"quantidade\": 4, \"desconto\": 10}]}}");
        assertEquals(10, number(rows("SELECT PERCDESC FROM TGFITE WHERE NUNOTA = 1001").get(0).get("PERCDESC")));
        // Order 1002 is refused with the message that edits are only allowed before confirmation.
        assertEquals("O Pedido só pode ser alterado antes da confirmação.",
                error("PECEdicaoPedidoSP.editar", "{" + OLD + "\"NUNOTA\": 1002, \"PEDIDO\": {\"itens\": [{\"codProd\": 100, \"quantidade\": 4}]}}"));
    }

    @Test
    void calcularValuesTheEditWithoutKeepingIt() throws Exception {
        JsonObject total = ok("PECEdicaoPedidoSP.calcular", "{" + OLD + "\"NUNOTA\": 1001, \"PEDIDO\": {\"itens\": [{\"codProd\": 100, \"quantidade\": 4}]}}");
        // 4 x 11 = 44.
        assertEquals(44, total.get("VLRNOTA").getAsInt());
        assertTrue(total.getAsJsonObject("PERMITEEDITAR").get("valorValido").getAsBoolean());
        // Both stored items remain, so calcular keeps nothing.
        assertEquals(2, items(1001).size());
    }

    @Test
    void findEditOrder() {
        // Gathers the order's payment method, address, items and required filters into one cart
        // answer.
        JsonObject cart = ok("PECEditOrderSP.findEditOrder", "{" + USER + "\"NUNOTA\": 1001}");
        assertEquals("À vista", cart.getAsJsonObject("paymentMethod").get("value").getAsString());
        assertEquals("Carla", cart.getAsJsonObject("address").get("contactName").getAsString());
        assertEquals(2, cart.getAsJsonArray("items").size());
        assertEquals(10, cart.getAsJsonArray("filters").get(0).getAsJsonObject().get("value").getAsInt());
    }

    @Test
    void findOrderItemsOfTheOrderToEdit() {
        JsonObject page = ok("PECEditOrderSP.findOrderItems", "{" + USER + "\"NUNOTA\": 1001, \"REQUEST\": {\"page\": 0, \"size\": 10}}");
        assertEquals(2, page.get("totalElements").getAsInt());
    }

    @Test
    void listRequiredFilters() {
        JsonObject filter = ok("PECEditOrderSP.listRequiredFilters", "{" + USER + "\"NUNOTA\": 1001}").getAsJsonArray("content").get(0).getAsJsonObject();
        assertEquals("CODTIPVENDA", filter.get("fieldName").getAsString());
        assertEquals("Tipo de negociação", filter.get("description").getAsString());
    }

    @Test
    void saveEditOrderReplacesTheItems() throws Exception {
        // Delivery address 0 and one item of product 101 are sent.
        String cart = "\"REQUEST\": {\"idDeliveryAddress\": 0, \"idPaymentMethod\": 10, \"items\": [{\"id\": 101, \"quantity\": 3}]}";
        assertEquals("Pedido editado com Sucesso!", ok("PECEditOrderSP.saveEditOrder", "{" + USER + "\"NUNOTA\": 1001, " + cart + "}").get("message").getAsString());
        List<Map<String, Object>> items = items(1001);
        assertEquals(1, items.size());
        assertEquals(101, number(items.get(0).get("CODPROD")));
        assertEquals(3, number(items.get(0).get("QTDNEG")));
        // Order 1005 is refused as not placed through the portal.
        assertEquals("O Pedido só pode ser alterado se foi feito através do portal do PEC.",
                error("PECEditOrderSP.saveEditOrder", "{" + USER + "\"NUNOTA\": 1005, " + cart + "}"));
        // Order 1002 is refused as already confirmed.
        assertEquals("O Pedido só pode ser alterado antes da confirmação.",
                error("PECEditOrderSP.saveEditOrder", "{" + USER + "\"NUNOTA\": 1002, " + cart + "}"));
    }

    @Test
    void calculateEditOrder() throws Exception {
        String cart = "\"REQUEST\": {\"idDeliveryAddress\": 0, \"idPaymentMethod\": 10, \"items\": [{\"id\": 101, \"quantity\": 3}]}";
        JsonObject total = ok("PECEditOrderSP.calculateEditOrder", "{" + USER + "\"NUNOTA\": 1001, " + cart + "}");
        // 3 of product 101 come to 9, that is 3 each.
        assertEquals(9, total.get("amount").getAsInt());
        assertFalse(total.get("blockOrder").getAsBoolean());
        // Pricing the edit leaves order 1001 with its two items.
        assertEquals(2, items(1001).size());
    }
}
