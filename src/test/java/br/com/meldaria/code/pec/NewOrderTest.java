/*
 * Exercises the older order services PECPedidosSP and PECNovoPedidoSP over the neworder.sql seed.
 * Each request carries both the CURRENT keys and the old CODUSU, CODPARC and CODCTT keys of
 * partner 5. The tests price and store the ORDER cart, apply credit limits, totals and sending
 * hours, list delivery points, configure the order form and price a product by measure. The static
 * helpers body, sql and orders serve these tests, and sql is also used by other test classes to
 * alter the seeded rows after the seed has run.
 */
package br.com.meldaria.code.pec;

import static br.com.meldaria.code.pec.PecTest.error;
import static br.com.meldaria.code.pec.PecTest.ok;
import static br.com.meldaria.code.pec.PecTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.meldaria.host.HostDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The new order of the old services (PECPedidosSP, PECNovoPedidoSP): cart, limits, addresses, sending. */
class NewOrderTest {
    /**
     * Both key sets are sent, so one body works for the old services and for those reading CURRENT
     * keys. It has no trailing comma; body() adds one only when more fields follow.
     */
    static final String USER = "\"CURRENTCODUSU\": 10, \"CURRENTCODPARC\": 5, \"CURRENTCODCONTATO\": 1, \"CURRENTCODEMP\": 1, \"CODUSU\": 10, \"CODPARC\": 5, \"CODCTT\": 1";
    /** 3 x 10.00 + 2 x 25.50 = 81.00, delivered to contact 2 (delivery point 1 of the user's contact). */
    static final String ORDER = "\"PEDIDO\": {\"codEnderecoEntrega\": 2, \"codTipoVenda\": 10, \"itens\": ["
            + "{\"codProd\": 100, \"quantidade\": 3, \"codVol\": \"UN\"}, {\"codProd\": 200, \"quantidade\": 2, \"codVol\": \"M2\"}]}";

    @BeforeEach
    void seed() throws Exception {
        PecTest.database("neworder.sql");
    }

    /**
     * An empty fields string gives just the caller keys.
     */
    static String body(String fields) {
        return "{" + USER + (fields.isEmpty() ? "" : ", " + fields) + "}";
    }

    /**
     * Runs one statement on the shared host connection. The Statement is closed by
     * try-with-resources, and the connection is left open for later calls. It throws on any SQL
     * error, which fails the calling test.
     */
    static void sql(String statement) throws Exception {
        try (Statement st = HostDatabase.connection().createStatement()) {
            st.execute(statement);
        }
    }

    /**
     * NUNOTA 1 is the seeded header, so the count is of orders created during the test.
     */
    static int orders() throws Exception {
        return rows("SELECT * FROM TGFCAB WHERE NUNOTA <> 1").size();
    }

    @Test
    void calcularImpostosPricesTheCartAndKeepsNoOrder() throws Exception {
        JsonObject calculo = ok("PECPedidosSP.calcularImpostos", body(ORDER));
        assertEquals(0, new BigDecimal("81").compareTo(calculo.get("VLRNOTA").getAsBigDecimal()));
        // With the seeded limit of 1000 an 81 cart is within credit.
        assertTrue(calculo.getAsJsonObject("LIMITE").get("valorValido").getAsBoolean());
        // Pricing stores no order.
        assertEquals(0, orders());
    }

    @Test
    void calcularImpostosWithoutPartnerIsRefused() {
        // Without CODPARC both the pricing and the storing calls refuse before reading the order.
        assertEquals("Por favor informe o parceiro!", error("PECPedidosSP.calcularImpostos", "{" + ORDER + "}"));
    }

    @Test
    void gerarNotaWithoutPartnerIsRefused() {
        assertEquals("Por favor informe o parceiro!", error("PECPedidosSP.gerarNota", "{" + ORDER + "}"));
    }

    @Test
    void gerarNotaStoresTheOrderWithItsItems() throws Exception {
        // Turns on the operation's local suggestion and gives partner 5 the default local 7, which
        // the first item must then carry as CODLOCALORIG.
        sql("UPDATE TGFTOP SET SUGERELOCALPARC = 'S'");
        sql("UPDATE TGFPAR SET CODLOCALPADRAO = 7 WHERE CODPARC = 5");
        int nuNota = ok("PECPedidosSP.gerarNota", body(ORDER)).get("NUNOTA").getAsInt();
        var cab = rows("SELECT * FROM TGFCAB WHERE NUNOTA = " + nuNota).get(0);
        assertEquals(0, new BigDecimal("81").compareTo((BigDecimal) cab.get("VLRNOTA")));
        assertEquals(5, ((Number) cab.get("CODPARC")).intValue());
        // CODCONTATO 2 is the delivery point chosen by codEnderecoEntrega, not the caller's
        // contact 1.
        assertEquals(2, ((Number) cab.get("CODCONTATO")).intValue());
        assertEquals(1000, ((Number) cab.get("CODTIPOPER")).intValue());
        // PECORG "P" marks the order as placed through the portal.
        assertEquals("P", cab.get("PECORG"));
        var itens = rows("SELECT CODPROD, QTDNEG, VLRUNIT, VLRTOT, CODLOCALORIG FROM TGFITE WHERE NUNOTA = " + nuNota + " ORDER BY SEQUENCIA");
        assertEquals(2, itens.size());
        assertEquals(7, ((Number) itens.get(0).get("CODLOCALORIG")).intValue());
        assertEquals(0, new BigDecimal("25.5").compareTo((BigDecimal) itens.get(1).get("VLRUNIT")));
        // 2 x 25.5 = 51 for the M2 item.
        assertEquals(0, new BigDecimal("51").compareTo((BigDecimal) itens.get(1).get("VLRTOT")));
    }

    @Test
    void gerarNotaKeepsALotProductWithoutLots() throws Exception {
        // A lot-controlled product with no lots keeps its single row, so both items are stored.
        sql("UPDATE TGFPRO SET TIPCONTEST = 'L' WHERE CODPROD = 200");
        int nuNota = ok("PECPedidosSP.gerarNota", body(ORDER)).get("NUNOTA").getAsInt();
        assertEquals(2, rows("SELECT * FROM TGFITE WHERE NUNOTA = " + nuNota).size());
    }

    @Test
    void aMaximumWithoutMinimumLetsTheOrderThrough() throws Exception {
        sql("UPDATE PECNPD SET VALIDATOTALPED = 'S'");
        // Only a maximum is set, so with no minimum the 81 total is accepted and one order is
        // stored.
        sql("UPDATE TGFTPV SET VENDAMAX = 1000 WHERE CODTIPVENDA = 10");
        ok("PECPedidosSP.gerarNota", body(ORDER));
        assertEquals(1, orders());
    }

    @Test
    void creditLimitBelowTheTotalBlocksTheOrder() throws Exception {
        // A limit of 50 at delivery point 1 is below the 81 total.
        sql("UPDATE PECENT SET LIMITECREDITO = 50 WHERE CODENT = 1");
        JsonObject calculo = ok("PECPedidosSP.calcularImpostos", body(ORDER));
        assertFalse(calculo.getAsJsonObject("LIMITE").get("valorValido").getAsBoolean());
        assertEquals("Limite de crédito excedido para o ponto de entrega selecionado.", calculo.getAsJsonObject("LIMITE").get("mensagem").getAsString());
        // gerarNota refuses with the same message that calcularImpostos reports under LIMITE.
        assertEquals("Limite de crédito excedido para o ponto de entrega selecionado.", error("PECPedidosSP.gerarNota", body(ORDER)));
        assertEquals(0, orders());
    }

    @Test
    void limiteCreditoContatoIsTheLimitLessTheOpenOrders() throws Exception {
        // Before any order the whole seeded limit of 1000 is available.
        assertEquals(1000, ok("PECPedidosSP.limiteCreditoContato", body("\"CODENT\": 1")).get("limiteDeCreditoAtual").getAsInt());
        ok("PECPedidosSP.gerarNota", body(ORDER));
        // After storing the 81 order, 1000 - 81 = 919 remains.
        assertEquals(0, new BigDecimal("919").compareTo(ok("PECPedidosSP.limiteCreditoContato", body("\"CODENT\": 1")).get("limiteDeCreditoAtual").getAsBigDecimal()));
        // Without CODENT the call refuses with the delivery point message.
        assertEquals("Por favor informe o Ponto de Entrega!", error("PECPedidosSP.limiteCreditoContato", body("")));
    }

    @Test
    void limiteCreditoTodosContatoParceiroAnswersNothing() {
        var ctx = PecTest.call("PECPedidosSP.limiteCreditoTodosContatoParceiro", body(""));
        // Status 1 with no JSON body is the expected answer of this call.
        assertEquals(1, ctx.getStatus());
        assertNull(ctx.getJsonResponse());
    }

    @Test
    void verificaHorarioChecksTheSendingWindow() throws Exception {
        // With no sending window configured, sending is allowed.
        assertTrue(ok("PECPedidosSP.verificaHorario", "{}").get("HRVALIDA").getAsBoolean());
        // A window of 0 to 2359 covers the whole day.
        sql("INSERT INTO PECNPD (CODNPD, HRENVINI, HRENVFIM) VALUES (2, 0, 2359)");
        assertTrue(ok("PECPedidosSP.verificaHorario", "{}").get("HRVALIDA").getAsBoolean());
        // With the start moved to 2400, past the 2359 end, the window is expected to be closed
        // whatever the time of day.
        sql("UPDATE PECNPD SET HRENVINI = 2400 WHERE CODNPD = 2");
        JsonObject fora = ok("PECPedidosSP.verificaHorario", "{}");
        assertFalse(fora.get("HRVALIDA").getAsBoolean());
        assertEquals("Pedido não pode ser gerado fora do horário limite", fora.get("MENSAGEM").getAsString());
    }

    @Test
    void listaEnderecosEntregaListsThePartnerDeliveryPoints() {
        JsonArray enderecos = ok("PECPedidosSP.listaEnderecosEntrega", body("")).getAsJsonArray("content");
        assertEquals(2, enderecos.size());
        assertEquals("Loja Brasil", enderecos.get(0).getAsJsonObject().get("nomeContato").getAsString());
        assertEquals("Rua das Flores", enderecos.get(1).getAsJsonObject().get("nomeEndereco").getAsString());
        assertEquals("Por favor informe o parceiro!", error("PECPedidosSP.listaEnderecosEntrega", "{\"CODUSU\": 10}"));
    }

    @Test
    void listaEnderecosEntregaOfTheContactCarriesItsCreditAndPickUp() throws Exception {
        // Turns on delivery by contact, the partner's PECEND flag and pick-up, which together
        // yield three entries.
        sql("UPDATE TSIPAR SET LOGICO = 'S' WHERE CHAVE = 'mge.com.usa.endereco.entrega.contato'");
        sql("UPDATE TGFPAR SET PECEND = 'S' WHERE CODPARC = 5");
        sql("UPDATE PECNPD SET RETIRARLOCAL = 'S'");
        JsonArray enderecos = ok("PECPedidosSP.listaEnderecosEntrega", body("")).getAsJsonArray("content");
        assertEquals(3, enderecos.size());
        // The entry at index 1 is contact 2, carrying its credit limit of 1000.
        JsonObject centro = enderecos.get(1).getAsJsonObject();
        assertEquals(2, centro.get("codEnderecoEntrega").getAsInt());
        assertEquals(1000, centro.get("limiteCredito").getAsInt());
        JsonObject retirar = enderecos.get(2).getAsJsonObject();
        // The pick-up entry uses -1 as its code and carries the partner's street.
        assertEquals(-1, retirar.get("codEnderecoEntrega").getAsInt());
        assertEquals("RETIRAR NO LOCAL", retirar.get("descricaoEnderecoEntrega").getAsString());
        assertEquals("Rua das Flores", retirar.get("nomeEndereco").getAsString());
    }

    @Test
    void novoPedidoListarEnderecosEntrega() {
        JsonArray enderecos = ok("PECNovoPedidoSP.listarEnderecosEntrega", body("")).getAsJsonArray("content");
        assertEquals(2, enderecos.size());
        assertEquals(3, enderecos.get(0).getAsJsonObject().get("codEnderecoEntrega").getAsInt());
        assertEquals("Por favor informe o parceiro!", error("PECNovoPedidoSP.listarEnderecosEntrega", "{\"CURRENTCODUSU\": 10}"));
    }

    @Test
    void novoPedidoListarEnderecosEntregaOfTheCallingContact() throws Exception {
        sql("UPDATE TSIPAR SET LOGICO = 'S' WHERE CHAVE = 'mge.com.usa.endereco.entrega.contato'");
        sql("UPDATE TGFPAR SET PECEND = 'S' WHERE CODPARC = 5");
        sql("UPDATE PECNPD SET RETIRARLOCAL = 'S'");
        JsonArray enderecos = ok("PECNovoPedidoSP.listarEnderecosEntrega", body("")).getAsJsonArray("content");
        assertEquals(3, enderecos.size());
        // Here the first entry is the calling contact's delivery point, 2.
        assertEquals(2, enderecos.get(0).getAsJsonObject().get("codEnt").getAsInt());
    }

    @Test
    void previsaoEntregaWithoutCustomizationIsEmpty() {
        // With no customization the forecast is an empty string, not a missing key.
        assertEquals("", ok("PECPedidosSP.previsaoEntrega", body(ORDER)).get("PREVISAOENTREGA").getAsString());
    }

    @Test
    void formFieldsOfTheNewOrder() throws Exception {
        assertFalse(ok("PECPedidosSP.verificaConfiguracaoFormularioNovoPedido", body("")).get("FORMULARIOCONFIGURADO").getAsBoolean());
        // Loads the form configuration script mid-test, so the same call flips from false to true.
        HostDatabase.runScript(HostDatabase.connection(), HostDatabase.readResource("neworder-form.sql"));
        assertTrue(ok("PECPedidosSP.verificaConfiguracaoFormularioNovoPedido", body("")).get("FORMULARIOCONFIGURADO").getAsBoolean());
        JsonArray campos = ok("PECPedidosSP.listarCamposLancamentoPedido", body("")).getAsJsonArray("content");
        assertEquals(2, campos.size());
        // Options are asked for by entity and field: Natureza's CODNAT values.
        JsonArray opcoes = ok("PECPedidosSP.listaOpcoesCampoLancamentoPedido", body("\"ENTIDADE\": \"Natureza\", \"CAMPO\": \"CODNAT\"")).getAsJsonArray("content");
        assertEquals(2, opcoes.size());
        assertEquals("101", opcoes.get(0).getAsJsonObject().get("key").getAsString());
        assertEquals("Vendas de mercadorias", opcoes.get(0).getAsJsonObject().get("value").getAsString());
    }

    @Test
    void calcularMetragemIsThePriceTimesTheMeasure() {
        // Product 200 at 25.5 per unit times a measure of 3 gives 76.5.
        assertEquals(0, new BigDecimal("76.5").compareTo(ok("PECPedidosSP.calcularMetragem", body("\"CODPROD\": 200, \"METRAGEM\": 3")).get("VALORTOTAL").getAsBigDecimal()));
        // An unknown product gives the plain "Erro" message.
        assertEquals("Erro", error("PECPedidosSP.calcularMetragem", body("\"CODPROD\": 999, \"METRAGEM\": 3")));
    }
}
