/*
 * Tests the listeners of the order-related entities on the neworder.sql seed, saving through
 * PecTest.save so each listener can refuse or rewrite a record. The entities are form fields,
 * new-order settings, order settings, company settings, header restrictions and CabecalhoNota.
 * Refusals are read through refused() and compared with the exact message. Later steps build on
 * rows saved earlier in the same test, so the order of calls matters.
 */
package br.com.meldaria.code.pec;

import static br.com.meldaria.code.pec.PecTest.rows;
import static br.com.meldaria.code.pec.PecTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import br.com.meldaria.host.HostDatabase;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The new order's listeners, run by records saved through the host. */
class NewOrderListenerTest {

    @BeforeEach
    void seed() throws Exception {
        PecTest.database("neworder.sql");
    }

    /**
     * assertThrows fails the test if the save succeeds. The exception's message is returned for
     * exact comparison.
     */
    static String refused(String entity, String fields) {
        return assertThrows(Exception.class, () -> save(entity, fields)).getMessage();
    }

    @Test
    void formFieldsAreCheckedAndRenumbered() throws Exception {
        // Loads extra form fields for configuration 1, including 4900001, on top of the seed.
        HostDatabase.runScript(HostDatabase.connection(), HostDatabase.readResource("neworder-form.sql"));
        // CODTIPVENDA is refused because the new-order form already covers it through its
        // Pagamento field.
        assertEquals("Ação não permitida. O campo 'Tipo negociação' já está presente na tela de novo pedido do portal pelo campo 'Pagamento'.",
                refused("PecCamposFormularioPedido", "{\"CODCFG\": 1, \"NUCAMPO\": 4900009, \"ORIGEM\": \"NOVO_PEDIDO\", \"NOMECAMPO\": \"CODTIPVENDA\"}"));
        // SOMAVALOR S needs a decimal or integer presentation, so TIPOAPRES T is refused.
        assertEquals("Ação não permitida. Somente campos com tipo de apresentação 'Número decimal' ou 'Número inteiro' podem ser configurados como 'Soma ao total'.",
                refused("PecCamposFormularioPedido", "{\"CODCFG\": 1, \"NUCAMPO\": 4900009, \"ORIGEM\": \"NOVO_PEDIDO\", \"NOMECAMPO\": \"VLRFRETE\", \"SOMAVALOR\": \"S\", \"TIPOAPRES\": \"T\"}"));
        // Field 4900001 already exists in configuration 1, so adding it again under ORCAMENTO is
        // refused.
        assertEquals("Esse campo já consta na configuração1",
                refused("PecCamposFormularioPedido", "{\"CODCFG\": 1, \"NUCAMPO\": 4900001, \"ORIGEM\": \"ORCAMENTO\", \"NOMECAMPO\": \"OBSERVACAO\"}"));
        // The same field with TIPOAPRES F is accepted.
        save("PecCamposFormularioPedido", "{\"CODCFG\": 1, \"NUCAMPO\": 4900009, \"ORIGEM\": \"NOVO_PEDIDO\", \"NOMECAMPO\": \"VLRFRETE\", \"SOMAVALOR\": \"S\", \"TIPOAPRES\": \"F\", \"ORDEM\": 3}");
        // The listener fills NOMETAB with TGFCAB, though the record did not send it.
        assertEquals("TGFCAB", rows("SELECT NOMETAB FROM PECCFM WHERE NUCAMPO = 4900009").get(0).get("NOMETAB"));
        // After this removal the ORDEM 3 saved above does not survive. The two rows left are
        // renumbered 1 and 2 with no gap.
        PecTest.remove("PecCamposFormularioPedido", "{\"CODCFG\": 1, \"NUCAMPO\": 4900001, \"ORIGEM\": \"NOVO_PEDIDO\"}");
        var ordem = rows("SELECT NUCAMPO, ORDEM FROM PECCFM ORDER BY ORDEM");
        assertEquals(2, ordem.size());
        assertEquals(1, ((Number) ordem.get(0).get("ORDEM")).intValue());
        assertEquals(2, ((Number) ordem.get(1).get("ORDEM")).intValue());
    }

    @Test
    void newOrderSendingWindowMustStartBeforeItEnds() throws Exception {
        // A start of 1800 with an end of 800 is refused. The same values swapped are accepted.
        assertEquals("Hora de início para envio deve ser menor que a hora fim de envio!",
                refused("PecConfiguracaoNovoPedido", "{\"CODNPD\": 2, \"HRENVINI\": 1800, \"HRENVFIM\": 800}"));
        save("PecConfiguracaoNovoPedido", "{\"CODNPD\": 2, \"HRENVINI\": 800, \"HRENVFIM\": 1800, \"OCULTAPREC\": \"N\", \"VSSALDO\": \"S\"}");
        assertEquals(1800, ((Number) rows("SELECT HRENVFIM FROM PECNPD WHERE CODNPD = 2").get(0).get("HRENVFIM")).intValue());
    }

    @Test
    void orderConfigurationFileTypesAreNormalized() throws Exception {
        // Types split by semicolons are refused. A leading comma is refused with a shorter
        // message.
        assertEquals("Tipo de arquivo inválido. Informe os tipos separados somente por vírgula.",
                refused("PecConfiguracaoPedidos", "{\"CODCPD\": 2, \"EXBANEXO\": \"S\", \"TIPOARQUIVO\": \"pdf;jpg\"}"));
        assertEquals("Tipo de arquivo inválido.", refused("PecConfiguracaoPedidos", "{\"CODCPD\": 2, \"EXBANEXO\": \"S\", \"TIPOARQUIVO\": \",pdf\"}"));
        // Spaces are trimmed and case is lowered, so the input PDF, Jpg is stored as pdf,jpg.
        save("PecConfiguracaoPedidos", "{\"CODCPD\": 2, \"EXBANEXO\": \"S\", \"TIPOARQUIVO\": \" PDF, Jpg \"}");
        assertEquals("pdf,jpg", rows("SELECT TIPOARQUIVO FROM PECCPD WHERE CODCPD = 2").get(0).get("TIPOARQUIVO"));
    }

    @Test
    void companyConfigurationNeedsAnalyticCostCentreAndNature() throws Exception {
        // Cost centre 1 is not analytic, but 11 is. Nature 10 is not analytic, but 101 is.
        assertEquals("Por favor selecione um 'Centro de Resultado' análitico", refused("PecConfiguracaoEmpresa", "{\"CODEMP\": 2, \"CODCENCUS\": 1}"));
        assertEquals("Por favor selecione uma 'Natureza' análitica", refused("PecConfiguracaoEmpresa", "{\"CODEMP\": 2, \"CODCENCUS\": 11, \"CODNAT\": 10}"));
        save("PecConfiguracaoEmpresa", "{\"CODEMP\": 2, \"CODTIPOPER\": 1000, \"CODCENCUS\": 11, \"CODNAT\": 101}");
        assertEquals(1, rows("SELECT * FROM PECCPE WHERE CODEMP = 2").size());
    }

    @Test
    void headerRestrictionIsOnePerUserPartnerAndContact() throws Exception {
        // A second restriction for the same user and partner without a contact is refused, and the
        // message names the existing code 1. Adding contact 1 makes it a distinct restriction.
        save("PecRestricaoCabecalho", "{\"CODRCB\": 1, \"CODUSU\": 10, \"CODPARC\": 5}");
        assertEquals("Restrição já cadastrada! (Código:1)", refused("PecRestricaoCabecalho", "{\"CODRCB\": 2, \"CODUSU\": 10, \"CODPARC\": 5}"));
        save("PecRestricaoCabecalho", "{\"CODRCB\": 2, \"CODUSU\": 10, \"CODPARC\": 5, \"CODCTT\": 1}");
        assertEquals(2, rows("SELECT * FROM PECRCB").size());
    }

    @Test
    void portalOrderNeedsReleaseBeforeBilling() throws Exception {
        // Order release has to be switched on both in order configuration 1 and on partner 5.
        NewOrderTest.sql("UPDATE PECCPD SET USALIBPED = 'S' WHERE CODCPD = 1");
        NewOrderTest.sql("UPDATE TGFPAR SET USALIBPED = 'S' WHERE CODPARC = 5");
        // Order 50 comes from the portal with a pending release, so the listener sets PECLIBPEDIDO
        // to S. Order 51 has neither flag and stays null.
        save("CabecalhoNota", "{\"NUNOTA\": 50, \"CODPARC\": 5, \"TIPMOV\": \"P\", \"PECORG\": \"P\", \"PECSTATUSLIB\": \"P\"}");
        save("CabecalhoNota", "{\"NUNOTA\": 51, \"CODPARC\": 5, \"TIPMOV\": \"P\"}");
        assertEquals("S", rows("SELECT PECLIBPEDIDO FROM TGFCAB WHERE NUNOTA = 50").get(0).get("PECLIBPEDIDO"));
        assertEquals(null, rows("SELECT PECLIBPEDIDO FROM TGFCAB WHERE NUNOTA = 51").get(0).get("PECLIBPEDIDO"));
        // Billing order 50 is refused while its release is pending and again when it is denied. It
        // is accepted once it is approved. Order 51 never needed a release.
        assertEquals("O PEDIDO NECESSITA DE LIBERAÇÃO PELO CLIENTE NO PEC.",
                refused("CabecalhoNota", "{\"NUNOTA\": 50, \"DTFATUR\": \"2026-01-10 00:00:00\"}"));
        NewOrderTest.sql("UPDATE TGFCAB SET PECSTATUSLIB = 'N' WHERE NUNOTA = 50");
        assertEquals("Pedidos negados não podem ser confirmados.", refused("CabecalhoNota", "{\"NUNOTA\": 50, \"DTFATUR\": \"2026-01-10 00:00:00\"}"));
        NewOrderTest.sql("UPDATE TGFCAB SET PECSTATUSLIB = 'A' WHERE NUNOTA = 50");
        save("CabecalhoNota", "{\"NUNOTA\": 50, \"DTFATUR\": \"2026-01-10 00:00:00\"}");
        save("CabecalhoNota", "{\"NUNOTA\": 51, \"DTFATUR\": \"2026-01-10 00:00:00\"}");
        assertEquals(2, rows("SELECT * FROM TGFCAB WHERE DTFATUR IS NOT NULL").size());
    }
}
