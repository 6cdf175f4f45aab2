/*
 * Exercises the new order services over the neworder.sql seed, which is reloaded before each test.
 * Requests always carry the CURRENT caller keys of partner 5 through body(). PECNewOrderSP prices
 * and sends a cart of 3 x product 100 and 2 x product 200 (81 in all) and splits lot-controlled
 * products. PECNewOrderAddressSP and PECNewOrderPaymentSP list addresses and negotiation types,
 * and PECMercadoPagoPaymentSP reads a token and a client record. Database changes for a single
 * test are made with NewOrderTest.sql after the seed has run.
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

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The new order of the new services (PECNewOrderSP, PECNewOrderAddressSP, PECNewOrderPaymentSP, PECMercadoPagoPaymentSP). */
class NewOrderServicesTest {
    /**
     * No trailing comma here: body() adds the separator only when extra fields are given.
     */
    static final String USER = "\"CURRENTCODUSU\": 10, \"CURRENTCODPARC\": 5, \"CURRENTCODCONTATO\": 1, \"CURRENTCODEMP\": 1";
    /**
     * Delivery address 2 and negotiation type 10 are fixed. The total is 3 x 10 + 2 x 25.50 = 81.
     */
    static final String CART = "\"REQUEST\": {\"items\": [{\"id\": 100, \"quantity\": 3, \"unity\": \"UN\"}, {\"id\": 200, \"quantity\": 2, \"unity\": \"M2\"}],"
            + " \"idDeliveryAddress\": 2, \"idPaymentMethod\": 10}";

    @BeforeEach
    void seed() throws Exception {
        PecTest.database("neworder.sql");
    }

    /**
     * An empty fields string gives just the caller keys, which keeps the JSON valid in both cases.
     */
    static String body(String fields) {
        return "{" + USER + (fields.isEmpty() ? "" : ", " + fields) + "}";
    }

    @Test
    void calculateSumsQuantityTimesPriceAndKeepsNoOrder() throws Exception {
        JsonObject cart = ok("PECNewOrderSP.calculate", body(CART));
        // 81 is the cart's quantities times the seeded prices.
        assertEquals(0, new BigDecimal("81").compareTo(cart.get("amount").getAsBigDecimal()));
        assertFalse(cart.get("blockOrder").getAsBoolean());
        // TGFCAB holds only its seeded row, so calculate stores no order.
        assertEquals(1, rows("SELECT * FROM TGFCAB").size());
    }

    @Test
    void calculateWarnsOfAnOverdueTitleAndBlocksBelowTheNegotiationMinimum() throws Exception {
        // Turns on both the overdue-debt check and the order-total check.
        NewOrderTest.sql("UPDATE PECNPD SET VALIDADEBITO = 'S', VALIDATOTALPED = 'S'");
        NewOrderTest.sql("UPDATE TGFTPV SET VENDAMIN = 100, VENDAMAX = 1000 WHERE CODTIPVENDA = 10");
        NewOrderTest.sql("INSERT INTO TGFFIN (NUFIN, CODPARC, DTVENC, RECDESP, PROVISAO) VALUES (1, 5, TIMESTAMP '2020-01-01 00:00:00', 1, 'N')");
        JsonObject cart = ok("PECNewOrderSP.calculate", body(CART));
        // 81 is below the VENDAMIN of 100 set above, so the order is blocked.
        assertTrue(cart.get("blockOrder").getAsBoolean());
        // The overdue TGFFIN title of partner 5 adds the debt warning to validations.
        assertTrue(cart.getAsJsonArray("validations").toString().contains("Existem débitos em atraso."));
    }

    @Test
    void sendNewOrderStoresTheOrderAndAnswersItsNumber() throws Exception {
        JsonObject sent = ok("PECNewOrderSP.sendNewOrder", body(CART));
        assertEquals("Pedido enviado com Sucesso!", sent.get("message").getAsString());
        int id = sent.get("orderId").getAsInt();
        var cab = rows("SELECT * FROM TGFCAB WHERE NUNOTA = " + id).get(0);
        // The stored total matches the calculated 81.
        assertEquals(0, new BigDecimal("81").compareTo((BigDecimal) cab.get("VLRNOTA")));
        assertEquals(5, ((Number) cab.get("CODPARC")).intValue());
        assertEquals(2, rows("SELECT * FROM TGFITE WHERE NUNOTA = " + id).size());
    }

    @Test
    void sendNewOrderSplitsALotProductInTheItemsUnit() throws Exception {
        // Product 100 becomes lot-controlled, with a CX unit of 12 UN and two lots: L1 holding 12
        // and L2 holding 24.
        NewOrderTest.sql("UPDATE TGFPRO SET TIPCONTEST = 'L' WHERE CODPROD = 100");
        NewOrderTest.sql("INSERT INTO TGFVOA (CODPROD, CODVOL, QUANTIDADE, DIVIDEMULTIPLICA) VALUES (100, 'CX', 12, 'M')");
        NewOrderTest.sql("INSERT INTO TGFEST (CODEMP, CODPROD, CODLOCAL, CONTROLE, ESTOQUE, DTVAL) VALUES (1, 100, 1, 'L1', 12, DATE '2030-01-01')");
        NewOrderTest.sql("INSERT INTO TGFEST (CODEMP, CODPROD, CODLOCAL, CONTROLE, ESTOQUE, DTVAL) VALUES (1, 100, 1, 'L2', 24, DATE '2031-01-01')");
        // The order asks for 2 CX, which is 24 units.
        JsonObject sent = ok("PECNewOrderSP.sendNewOrder", body("\"REQUEST\": {\"items\": [{\"id\": 100, \"quantity\": 2, \"unity\": \"CX\"}],"
                + " \"idDeliveryAddress\": 2, \"idPaymentMethod\": 10}"));
        var items = rows("SELECT CONTROLE, QTDNEG FROM TGFITE WHERE NUNOTA = " + sent.get("orderId").getAsInt() + " ORDER BY SEQUENCIA");
        // The 2 boxes come back as two rows, one box from L1 (its 12 units) and one from L2. L1,
        // whose DTVAL is earlier, comes first.
        assertEquals("[{CONTROLE=L1, QTDNEG=1}, {CONTROLE=L2, QTDNEG=1}]", items.toString());

        // Product 200 is made lot-controlled without any TGFEST lots, and the order must still
        // keep its two items.
        NewOrderTest.sql("UPDATE TGFPRO SET TIPCONTEST = 'L' WHERE CODPROD = 200");
        assertEquals(2, rows("SELECT * FROM TGFITE WHERE NUNOTA = " + ok("PECNewOrderSP.sendNewOrder", body(CART)).get("orderId").getAsInt()).size());
    }

    @Test
    void sendNewOrderWithAnUnknownNegotiationTypeStoresNoOrder() throws Exception {
        // call is used rather than ok or error because only the absence of a stored order is
        // checked.
        PecTest.call("PECNewOrderSP.sendNewOrder", body(CART.replace("\"idPaymentMethod\": 10", "\"idPaymentMethod\": 99")));
        // Only the seeded header remains once type 99, which is not seeded, is sent.
        assertEquals(1, rows("SELECT * FROM TGFCAB").size());
    }

    @Test
    void listAddressListsTheDeliveryAddresses() {
        JsonArray addresses = ok("PECNewOrderAddressSP.listAddress", body("")).getAsJsonArray("content");
        assertEquals(2, addresses.size());
        // The first address answered has id 3, not the 2 used by CART.
        assertEquals(3, addresses.get(0).getAsJsonObject().get("deliveryAddressId").getAsInt());
        assertEquals("Avenida Brasil", addresses.get(0).getAsJsonObject().get("addressName").getAsString());
        assertEquals("Campinas", addresses.get(1).getAsJsonObject().get("cityName").getAsString());
    }

    @Test
    void listNegotiationTypesOfThePortal() throws Exception {
        JsonArray types = ok("PECNewOrderPaymentSP.listNegotiationTypes", body("")).getAsJsonArray("content");
        assertEquals(2, types.size());
        assertEquals("10", types.get(0).getAsJsonObject().get("key").getAsString());
        assertEquals("A prazo", types.get(1).getAsJsonObject().get("value").getAsString());
        // Without CURRENTCODPARC the call refuses with the partner message.
        assertEquals("Por favor informe o parceiro!", error("PECNewOrderPaymentSP.listNegotiationTypes", "{\"CURRENTCODUSU\": 10}"));
    }

    @Test
    void listNegotiationTypesOfAPartnerWithADefaultIsItsExitSuggestion() throws Exception {
        // With PECNEGPAD on for partner 5, the list narrows to one type.
        NewOrderTest.sql("UPDATE TGFPAR SET PECNEGPAD = 'S' WHERE CODPARC = 5");
        JsonArray types = ok("PECNewOrderPaymentSP.listNegotiationTypes", body("")).getAsJsonArray("content");
        assertEquals(1, types.size());
        // The single type answered is 20, not either of the portal's two types.
        assertEquals("20", types.get(0).getAsJsonObject().get("key").getAsString());
    }

    @Test
    void mercadoPagoAccessTokenOfTheNegotiationType() {
        // The token is looked up by the CODTIPVENDA sent.
        assertEquals("TEST-TOKEN-123", ok("PECMercadoPagoPaymentSP.getAccessToken", body("\"CODTIPVENDA\": 10")).get("ACCESS_TOKEN").getAsString());
    }

    @Test
    void mercadoPagoClientOfThePartner() {
        JsonObject client = ok("PECMercadoPagoPaymentSP.verifyCreateClient", body(""));
        assertEquals("MP-77", client.get("id").getAsString());
        assertEquals("CNPJ", client.get("identificationType").getAsString());
        assertEquals("55555555000155", client.get("identificationNumber").getAsString());
        assertEquals("compras@cliente.com", client.get("email").getAsString());
        // The answer also carries a codParc key, whose value is not checked.
        assertTrue(client.has("codParc"));
    }
}
