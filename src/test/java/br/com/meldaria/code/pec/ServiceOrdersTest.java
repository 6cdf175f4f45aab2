/*
 * Exercises the portal's service-order service through the PecTest helpers. Each test calls a
 * PECOrdensServicoSP method by name with a JSON request string, then checks either the JSON that
 * comes back or the message of a refused call. The seed method reloads serviceorders.sql before
 * every test, so counts such as two orders for the partner and the next order number 4 depend on
 * that script. Listings come back as rows of dynamic fields, which are read with valor. The tests
 * that open orders also query TCSOSE, TCSITE and TSIATA directly through rows to see what was
 * written.
 */
package br.com.meldaria.code.pec;

import static br.com.meldaria.code.pec.PecTest.error;
import static br.com.meldaria.code.pec.PecTest.ok;
import static br.com.meldaria.code.pec.PecTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The portal's service orders, old services (PECOrdensServicoSP). */
class ServiceOrdersTest {

    /**
     * The string starts with no brace and ends in a comma and a space, so every request is built
     * as "{" + USER followed by its own keys. It sets the CURRENT* caller keys and the plain
     * CODPARC/CODCTT/CODUSU keys to the same partner 10, contact 1 and user 7.
     */
    private static final String USER = "\"CURRENTCODUSU\": 7, \"CURRENTCODPARC\": 10, \"CURRENTCODCONTATO\": 1, \"CODPARC\": 10, \"CODCTT\": 1, \"CODUSU\": 7, ";

    /**
     * Reloading before each test keeps the tests independent, because aberturaOS inserts rows that
     * would otherwise change later totals and the next NUMOS.
     */
    @BeforeEach
    void seed() throws Exception {
        PecTest.database("serviceorders.sql");
    }

    /** The value of field nuCampo in a row of dynamic fields. */
    static String valor(JsonArray row, long nuCampo) {
        // Each element of a row is an object holding nuCampo and valor. The loop returns the valor
        // of the first element whose nuCampo equals the given id, compared as a long. When no
        // element matches it returns null, so the caller's assertEquals fails by showing null
        // instead of throwing.
        for (var field : row) {
            if (field.getAsJsonObject().get("nuCampo").getAsLong() == nuCampo) {
                return field.getAsJsonObject().get("valor").getAsString();
            }
        }
        return null;
    }

    @Test
    void listarOrdensServicoOfThePartnerNewestFirst() {
        // PAGE 0 with SIZE 10 asks for the first page of ten. totalElements counts every match,
        // while content holds one dynamic-field array per order, newest first.
        JsonObject page = ok("PECOrdensServicoSP.listarOrdensServico", "{" + USER + "\"PAGE\": 0, \"SIZE\": 10, \"ISMOBILE\": false}");
        assertEquals(2, page.get("totalElements").getAsInt());
        JsonArray first = page.getAsJsonArray("content").get(0).getAsJsonArray();
        assertEquals("2", valor(first, 8001001));
        assertEquals("Scanner travando", valor(first, 8001009));
        // Field id -1 is not a configured field; it carries the status step, and it is read with
        // the same helper as the others.
        assertEquals("2", valor(first, -1), "status step reached by the order (Fechada)");
        assertEquals("1", valor(page.getAsJsonArray("content").get(1).getAsJsonArray(), -1));
        // With the USER keys left out, the call is refused for lack of a partner, so the partner
        // must be in the request body.
        assertEquals("Por favor informe o parceiro!", error("PECOrdensServicoSP.listarOrdensServico", "{\"PAGE\": 0, \"SIZE\": 10, \"ISMOBILE\": false}"));
    }

    @Test
    void detalhesOrdensServico() {
        // The details come back as a content array holding a single field row for order 1.
        JsonArray content = ok("PECOrdensServicoSP.detalhesOrdensServico", "{" + USER + "\"NUMOS\": 1}").getAsJsonArray("content");
        assertEquals(1, content.size());
        assertEquals("Impressora não liga", valor(content.get(0).getAsJsonArray(), 8001009));
        assertEquals("A", valor(content.get(0).getAsJsonArray(), 8001010));
        // Asking for an order the caller cannot see gives an empty content array rather than an
        // error.
        assertEquals(0, ok("PECOrdensServicoSP.detalhesOrdensServico", "{" + USER + "\"NUMOS\": 3}").getAsJsonArray("content").size(),
                "another partner's order");
        // The body carries the caller keys but no NUMOS (X is an unrelated key), so the refusal
        // comes from the missing order number alone.
        assertEquals("Por favor informe a Ordem de Serviço!", error("PECOrdensServicoSP.detalhesOrdensServico", "{" + USER + "\"X\": 0}"));
    }

    @Test
    void listarItensOrdemServico() {
        // The items of order 1 are paged like the order list, one dynamic-field array per item.
        JsonObject page = ok("PECOrdensServicoSP.listarItensOrdemServico", "{" + USER + "\"PAGE\": 0, \"SIZE\": 10, \"ISMOBILE\": false, \"NUMOS\": 1}");
        assertEquals(2, page.get("totalElements").getAsInt());
        assertEquals("Não liga", valor(page.getAsJsonArray("content").get(0).getAsJsonArray(), 8002005));
        // NUMOS is left out here, which is enough for the missing-order-number refusal.
        assertEquals("Por favor informe o número da OS!", error("PECOrdensServicoSP.listarItensOrdemServico", "{" + USER + "\"PAGE\": 0, \"SIZE\": 10}"));
    }

    @Test
    void listarSeriesOfThePartnersContracts() {
        // Template 3 lists the partner's serials without any contract filter and returns two of
        // them.
        JsonObject page = ok("PECOrdensServicoSP.listarSeries", "{" + USER + "\"PAGE\": 0, \"SIZE\": 10, \"ISMOBILE\": false, \"CODCFG\": 3}");
        assertEquals(2, page.get("totalElements").getAsInt());
        assertEquals("SER-1", valor(page.getAsJsonArray("content").get(0).getAsJsonArray(), 8003001));
        // a template whose contract is chosen in the form needs the contract and the product
        assertEquals("Por favor informe o contrato!", error("PECOrdensServicoSP.listarSeries", "{" + USER + "\"PAGE\": 0, \"SIZE\": 10, \"ISMOBILE\": false, \"CODCFG\": 1}"));
        // With template 1, the contract and the product travel inside FILTRO.campos as
        // nomeCampo/valor pairs. Contract 500 with product 101 narrows the list to one serial.
        JsonObject byContract = ok("PECOrdensServicoSP.listarSeries", "{" + USER + "\"PAGE\": 0, \"SIZE\": 10, \"ISMOBILE\": false, \"CODCFG\": 1,"
                + " \"FILTRO\": {\"campos\": [{\"nomeCampo\": \"NUMCONTRATO\", \"valor\": 500}, {\"nomeCampo\": \"CODPROD\", \"valor\": 101}]}}");
        assertEquals(1, byContract.get("totalElements").getAsInt());
        // An unknown template id is refused with the not-found message.
        assertEquals("Modelo de configuração não encontrado!", error("PECOrdensServicoSP.listarSeries", "{" + USER + "\"PAGE\": 0, \"SIZE\": 10, \"CODCFG\": 99}"));
    }

    @Test
    void listarProdutosContratoActiveOnly() {
        // The products of contract 500 under template 1 come back as key/value objects: the value
        // is the product name and the key is its code.
        JsonObject page = ok("PECOrdensServicoSP.listarProdutosContrato", "{" + USER + "\"PAGE\": 0, \"SIZE\": 10, \"NUMCONTRATO\": 500, \"CODCFG\": 1}");
        assertEquals(2, page.get("totalElements").getAsInt());
        assertEquals("Impressora", page.getAsJsonArray("content").get(0).getAsJsonObject().get("value").getAsString());
        assertEquals(101, page.getAsJsonArray("content").get(1).getAsJsonObject().get("key").getAsInt());
    }

    @Test
    void listarModelosOSActiveOnly() {
        // This call needs no caller keys; an empty body returns the templates as plain objects,
        // two of them here.
        JsonArray modelos = ok("PECOrdensServicoSP.listarModelosOS", "{}").getAsJsonArray("content");
        assertEquals(2, modelos.size());
        JsonObject manutencao = modelos.get(0).getAsJsonObject();
        assertEquals("Manutenção", manutencao.get("nome").getAsString());
        assertEquals("FORMULARIO", manutencao.get("selecaoContrato").getAsString());
        // The formatted accepted types keep a comma after every extension, the last one included.
        assertEquals(".pdf,.png,", manutencao.get("tiposAceitosFormatado").getAsString());
        assertEquals("Por série", modelos.get(1).getAsJsonObject().get("nome").getAsString());
    }

    @Test
    void listarCamposOSShownHeaderThenItems() {
        // The fields of template 1 list the header fields (nomeTab TCSOSE) first and the item
        // fields after them.
        JsonArray campos = ok("PECOrdensServicoSP.listarCamposOS", "{" + USER + "\"CODCFG\": 1}").getAsJsonArray("content");
        assertEquals(3, campos.size(), "the hidden SITUACAO is not shown");
        assertEquals("TCSOSE", campos.get(0).getAsJsonObject().get("nomeTab").getAsString());
        assertEquals("DEFEITO", campos.get(2).getAsJsonObject().get("nomeCampo").getAsString());
    }

    @Test
    void listaOpcoesCampoFromTheForeignEntityWithTheCallersPartner() {
        // ENTIDADE and CAMPO name a field of template 1. For Contrato.NUMCONTRATO, the options are
        // the caller's contracts as key/value pairs, with the contract number as a string key.
        JsonArray opcoes = ok("PECOrdensServicoSP.listaOpcoesCampo", "{" + USER + "\"CODCFG\": 1, \"ENTIDADE\": \"Contrato\", \"CAMPO\": \"NUMCONTRATO\"}")
                .getAsJsonArray("content");
        assertEquals(2, opcoes.size());
        assertEquals("500", opcoes.get(0).getAsJsonObject().get("key").getAsString());
        assertEquals("Contrato Alfa", opcoes.get(0).getAsJsonObject().get("value").getAsString());
        // A field the template does not hold yields an empty list rather than an error.
        assertEquals(0, ok("PECOrdensServicoSP.listaOpcoesCampo", "{" + USER + "\"CODCFG\": 1, \"ENTIDADE\": \"Contrato\", \"CAMPO\": \"DESCRICAO\"}")
                .getAsJsonArray("content").size(), "a field the template does not hold");
    }

    @Test
    void customConfig() {
        // customConfig takes an empty body and returns screen settings keyed by name, such as
        // PLACEBUSCA.
        assertEquals("Buscar ordem de serviço", ok("PECOrdensServicoSP.customConfig", "{}").get("PLACEBUSCA").getAsString());
    }

    @Test
    void aberturaOSInsertsHeaderItemsAndAttachment() throws Exception {
        // The attachment entry names its file only by file name, so the file has to be placed in
        // pec-temp under the system temp directory first. mkdirs returns false when the directory
        // already exists, which is harmless here.
        File dir = new File(System.getProperty("java.io.tmpdir"), "pec-temp");
        dir.mkdirs();
        Files.write(new File(dir, "so-foto.png").toPath(), new byte[] { 1, 2, 3 });
        // NOVAOS holds the template id, the header campos, the itens (each with its own campos)
        // and the anexos. CODUSURESP is sent as 99 so the test can show that the stored
        // responsible user comes from elsewhere.
        JsonObject resp = ok("PECOrdensServicoSP.aberturaOS", "{" + USER + "\"NOVAOS\": {\"codCfg\": 1,"
                + " \"campos\": [{\"nomeCampo\": \"DESCRICAO\", \"valor\": \"Tela quebrada\"}, {\"nomeCampo\": \"NUMCONTRATO\", \"valor\": \"500\"},"
                + " {\"nomeCampo\": \"CODUSURESP\", \"valor\": \"99\"}],"
                + " \"itens\": [{\"campos\": [{\"nomeCampo\": \"DEFEITO\", \"valor\": \"Tela\"}, {\"nomeCampo\": \"CODPROD\", \"valor\": \"100\"}]}],"
                + " \"anexos\": [{\"anexo\": \"so-foto.png\", \"descricao\": \"Foto\"}]}}");
        int numos = resp.get("NUMOS").getAsInt();
        // The seed holds orders 1 to 3, so the new order gets number 4.
        assertEquals(4, numos);
        Map<String, Object> os = rows("SELECT * FROM TCSOSE WHERE NUMOS = 4").get(0);
        assertEquals("Tela quebrada", os.get("DESCRICAO"));
        assertEquals("A", os.get("SITUACAO"), "hidden field with its default");
        assertEquals(500, ((Number) os.get("NUMCONTRATO")).intValue());
        assertEquals(10, ((Number) os.get("CODPARC")).intValue());
        assertEquals(6, ((Number) os.get("CODUSURESP")).intValue(), "the template's sender, not the request's");
        assertTrue(os.get("DHPREVISTA") != null, "the SLA of the service gives the order its due time");
        Map<String, Object> item = rows("SELECT * FROM TCSITE WHERE NUMOS = 4").get(0);
        assertEquals("Tela", item.get("DEFEITO"));
        assertEquals(100, ((Number) item.get("CODPROD")).intValue());
        // CODSERV, CODUSU and NUSLA were not in the request; they are filled in for the item of
        // template 1.
        assertEquals(900, ((Number) item.get("CODSERV")).intValue());
        assertEquals(5, ((Number) item.get("CODUSU")).intValue());
        assertEquals(1, ((Number) item.get("NUSLA")).intValue());
        assertEquals(1, ((Number) item.get("NUMITEM")).intValue(), "numbered within the new order");
        // The attachment row is found by CODATA 4, the number of the new order.
        Map<String, Object> anexo = rows("SELECT * FROM TSIATA WHERE CODATA = 4").get(0);
        assertEquals("Foto", anexo.get("DESCRICAO"));
        assertEquals("P", anexo.get("TIPO"));
        assertTrue(!new File(dir, "so-foto.png").exists(), "the temporary file is consumed");
    }

    @Test
    void aberturaOSErrors() throws Exception {
        // With empty campos, the call is refused because Descrição is a required field.
        assertEquals("Campo Descrição deve ser informado.", error("PECOrdensServicoSP.aberturaOS", "{" + USER + "\"NOVAOS\": {\"codCfg\": 1, \"campos\": [], \"itens\": []}}"));
        // Only the fragment "rie" is matched, so the exact wording of the serial message is not
        // pinned down.
        assertTrue(error("PECOrdensServicoSP.aberturaOS", "{" + USER + "\"NOVAOS\": {\"codCfg\": 3, \"campos\": [], \"itens\": []}}").contains("rie"),
                "a template by serials needs the serial");
        // The named temporary file does not exist, so linking the attachment fails with this
        // message.
        assertEquals("Erro ao vincular anexo", error("PECOrdensServicoSP.aberturaOS", "{" + USER + "\"NOVAOS\": {\"codCfg\": 1,"
                + " \"campos\": [{\"nomeCampo\": \"DESCRICAO\", \"valor\": \"X\"}], \"anexos\": [{\"anexo\": \"nao-existe.png\"}]}}"));
        // Numbers above 3 are the ones a new order would take. The UNION ALL counts such rows in
        // both the header and the item tables, and finding none shows that no refused call wrote
        // anything.
        assertEquals(0, rows("SELECT NUMOS FROM TCSOSE WHERE NUMOS > 3 UNION ALL SELECT NUMOS FROM TCSITE WHERE NUMOS > 3").size(), "refused calls leave no rows");
    }

    @Test
    void aberturaOSBySerial() throws Exception {
        // Template 3 takes its data from the series array instead of campos. CODBEM and
        // NUMCONTRATO land on the header, CODPROD lands on the single empty item, and the item's
        // SERIE repeats CODBEM.
        JsonObject resp = ok("PECOrdensServicoSP.aberturaOS", "{" + USER + "\"NOVAOS\": {\"codCfg\": 3, \"campos\": [], \"itens\": [{\"campos\": []}],"
                + " \"series\": [{\"nomeCampo\": \"CODBEM\", \"valor\": \"SER-2\"}, {\"nomeCampo\": \"NUMCONTRATO\", \"valor\": \"500\"}, {\"nomeCampo\": \"CODPROD\", \"valor\": \"101\"}]}}");
        // The number is read from the response rather than fixed, and it is then used in both
        // queries.
        int numos = resp.get("NUMOS").getAsInt();
        Map<String, Object> os = rows("SELECT * FROM TCSOSE WHERE NUMOS = " + numos).get(0);
        assertEquals("SER-2", os.get("CODBEM"));
        assertEquals(500, ((Number) os.get("NUMCONTRATO")).intValue());
        Map<String, Object> item = rows("SELECT * FROM TCSITE WHERE NUMOS = " + numos).get(0);
        assertEquals(101, ((Number) item.get("CODPROD")).intValue());
        assertEquals("SER-2", item.get("SERIE"));
    }
}
