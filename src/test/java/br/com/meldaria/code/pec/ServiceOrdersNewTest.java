/*
 * Tests the portal's newer service-order endpoints against the serviceorders.sql seed, in which
 * partner 10 owns orders 1 and 2, order 3 belongs to another partner, and template 1 is
 * "Manutenção". Responses list dynamic fields as objects with an id and a value, so the helpers
 * value and row pick one field out of a response or one record out of a page. The tests cover
 * opening an order from a template, refusing bad input, listing orders and items for the caller's
 * partner, and the template endpoints for steps, fields, options, serials and products.
 */
package br.com.meldaria.code.pec;

import static br.com.meldaria.code.pec.PecTest.error;
import static br.com.meldaria.code.pec.PecTest.ok;
import static br.com.meldaria.code.pec.PecTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import br.com.meldaria.host.HostDatabase;
import br.com.meldaria.ws.ServiceContext;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The portal's service orders, new services (PECServiceOrderSP, PECServiceOrderTemplateSP). */
class ServiceOrdersNewTest {

    /**
     * Ends with a comma and space, so each call appends its own members after it.
     */
    private static final String USER = "\"CURRENTCODUSU\": 7, \"CURRENTCODPARC\": 10, \"CURRENTCODCONTATO\": 1, ";

    @BeforeEach
    void seed() throws Exception {
        // Runs before every test. The seed's three TCSOSE rows are what fix the next order number
        // at 4 and the "nothing was saved" count of 3.
        PecTest.database("serviceorders.sql");
    }

    /** The value of field id in a dynamic response. */
    static String value(JsonObject response, long id) {
        // Scans the "fields" array in order and returns the value of the first field whose id
        // matches, or null if none does. Numeric values come back as text, so 2 is compared as
        // "2". Negative ids such as -1 and -2 are extra columns whose meaning depends on the
        // endpoint.
        for (var field : response.getAsJsonArray("fields")) {
            if (field.getAsJsonObject().get("id").getAsLong() == id) {
                return field.getAsJsonObject().get("value").getAsString();
            }
        }
        return null;
    }

    static JsonObject row(JsonObject page, int i) {
        // Takes the i-th record of a page's "content" array. An index past the end fails inside
        // Gson instead of returning null.
        return page.getAsJsonArray("content").get(i).getAsJsonObject();
    }

    @Test
    void saveOpensTheOrderFromTheTemplateAndItsValues() throws Exception {
        // Each value is tagged with the step that collects it, FORM or SELECT_PRODUCT. The
        // contract and product are sent as JSON numbers.
        JsonObject resp = ok("PECServiceOrderSP.save", "{" + USER + "\"REQUEST\": {\"idTemplate\": 1, \"values\": ["
                + "{\"id\": 8001009, \"name\": \"DESCRICAO\", \"value\": \"Sem imagem\", \"step\": \"FORM\"},"
                + "{\"id\": 8001005, \"name\": \"NUMCONTRATO\", \"value\": 500, \"step\": \"FORM\"},"
                + "{\"id\": 8002005, \"name\": \"DEFEITO\", \"value\": \"Tela preta\", \"step\": \"FORM\"},"
                + "{\"id\": 8004001, \"name\": \"CODPROD\", \"value\": 101, \"step\": \"SELECT_PRODUCT\"}]}}");
        int id = resp.get("id").getAsInt();
        // The seed holds orders 1 to 3, so the new order is number 4.
        assertEquals(4, id);
        Map<String, Object> os = rows("SELECT * FROM TCSOSE WHERE NUMOS = 4").get(0);
        assertEquals("Sem imagem", os.get("DESCRICAO"));
        // SITUACAO was not sent; the hidden field's default "A" fills it.
        assertEquals("A", os.get("SITUACAO"), "hidden field with its default");
        assertEquals(500, ((Number) os.get("NUMCONTRATO")).intValue());
        // The partner comes from CURRENTCODPARC. The requester is 6, which is not the caller's
        // CURRENTCODUSU 7.
        assertEquals(10, ((Number) os.get("CODPARC")).intValue());
        assertEquals(6, ((Number) os.get("CODUSUSOLICITANTE")).intValue());
        assertNotNull(os.get("DHPREVISTA"), "due by the SLA of the service");
        Map<String, Object> item = rows("SELECT * FROM TCSITE WHERE NUMOS = 4").get(0);
        assertEquals(101, ((Number) item.get("CODPROD")).intValue());
        assertEquals("Tela preta", item.get("DEFEITO"));
        // CODSERV 900 was not in the request. DEFEITO, sent in the FORM step, lands on the item,
        // not the header.
        assertEquals(900, ((Number) item.get("CODSERV")).intValue());
    }

    @Test
    void saveErrors() throws Exception {
        // Checks follow the request. An empty values list fails on the description, a request with
        // only the description fails on the contract missing from step FORM, and a request without
        // the user fails on the partner before any field is checked.
        assertEquals("Campo Descrição deve ser informado.", error("PECServiceOrderSP.save", "{" + USER + "\"REQUEST\": {\"idTemplate\": 1, \"values\": []}}"));
        assertEquals("Campo NUMCONTRATO não informado no passo FORM no lançamento da Ordem de Serviço.",
                error("PECServiceOrderSP.save", "{" + USER + "\"REQUEST\": {\"idTemplate\": 1, \"values\": ["
                        + "{\"id\": 8001009, \"name\": \"DESCRICAO\", \"value\": \"X\", \"step\": \"FORM\"}]}}"));
        assertEquals("Por favor informe o parceiro!", error("PECServiceOrderSP.save", "{\"REQUEST\": {\"idTemplate\": 1, \"values\": []}}"));
        // None of the three refused requests left a row behind.
        assertEquals(3, rows("SELECT * FROM TCSOSE").size(), "nothing was saved");
        // PecTest.call returns the raw ServiceContext, so the status code and the exact JSON body
        // can be checked together.
        ServiceContext noFile = PecTest.call("PECServiceOrderSP.save", "{" + USER + "\"REQUEST\": {\"idTemplate\": 1, \"values\": ["
                + "{\"id\": 8001009, \"name\": \"DESCRICAO\", \"value\": \"X\", \"step\": \"FORM\"},"
                + "{\"id\": 8001005, \"name\": \"NUMCONTRATO\", \"value\": 500, \"step\": \"FORM\"},"
                + "{\"id\": 8004001, \"name\": \"CODPROD\", \"value\": 101, \"step\": \"SELECT_PRODUCT\"}],"
                + " \"attachments\": [{\"attachment\": \"nao-existe.png\"}]}}");
        // The attachment file does not exist. The call ends with status 0 and the attachment's own
        // error body.
        assertEquals("0 {\"erro\":\"Erro ao vincular anexo\"}", noFile.getStatus() + " " + noFile.getJsonResponse(), "the attachment's own error, not a NullPointerException");
    }

    @Test
    void listServiceOrderOfTheCallersPartner() {
        // Only the caller's two orders are counted. Order 3 belongs to another partner.
        JsonObject page = ok("PECServiceOrderSP.listServiceOrder", "{" + USER + "\"REQUEST\": {\"page\": 0, \"size\": 10}}");
        assertEquals(2, page.get("totalElements").getAsInt());
        assertEquals("2", value(row(page, 0), 8001001));
        // Field -1 here is the status step.
        assertEquals("2", value(row(page, 0), -1), "status step");
        assertEquals("Impressora não liga", value(row(page, 1), 8001009));
        // A lower-case search still matches "Impressora não liga", and only that one order.
        JsonObject searched = ok("PECServiceOrderSP.listServiceOrder", "{" + USER + "\"REQUEST\": {\"search\": \"impressora\"}}");
        assertEquals(1, searched.get("totalElements").getAsInt());
    }

    @Test
    void findServiceOrderDetails() {
        // Order 1's details show its description and SITUACAO "A".
        JsonObject details = ok("PECServiceOrderSP.findServiceOrderDetails", "{" + USER + "\"NUMOS\": 1}");
        assertEquals("Impressora não liga", value(details, 8001009));
        assertEquals("A", value(details, 8001010));
        // Order 3 belongs to another partner and is reported as having no details. A body without
        // NUMOS asks for the order instead; "X" keeps that body non-empty.
        assertEquals("Não foi encontrado nenhum detalhe da ordem de serviço.", error("PECServiceOrderSP.findServiceOrderDetails", "{" + USER + "\"NUMOS\": 3}"));
        assertEquals("Por favor informe a Ordem de Serviço!", error("PECServiceOrderSP.findServiceOrderDetails", "{" + USER + "\"X\": 0}"));
    }

    @Test
    void findServiceOrderItems() {
        // Order 1 has two items, and the second holds the defect "Cabo solto".
        JsonObject page = ok("PECServiceOrderSP.findServiceOrderItems", "{" + USER + "\"NUMOS\": 1, \"REQUEST\": {\"page\": 0, \"size\": 10}}");
        assertEquals(2, page.get("totalElements").getAsInt());
        assertEquals("Cabo solto", value(row(page, 1), 8002005));
        // Unlike the details call, another partner's order gives an empty page, not an error, even
        // with an empty REQUEST.
        assertEquals(0, ok("PECServiceOrderSP.findServiceOrderItems", "{" + USER + "\"NUMOS\": 3, \"REQUEST\": {}}").get("totalElements").getAsInt(),
                "another partner's order");
    }

    @Test
    void listTemplatesWithTheirSteps() {
        // Template 1, "Manutenção", comes first with three steps. The third is SELECT_PRODUCT, and
        // the second requires NUMCONTRATO first. Without a partner the call is refused.
        JsonArray templates = ok("PECServiceOrderTemplateSP.listTemplates", "{" + USER + "\"X\": 0}").getAsJsonArray("content");
        assertEquals(2, templates.size());
        JsonObject manutencao = templates.get(0).getAsJsonObject();
        assertEquals("Manutenção", manutencao.get("description").getAsString());
        assertEquals(3, manutencao.getAsJsonArray("steps").size());
        assertEquals("SELECT_PRODUCT", manutencao.getAsJsonArray("steps").get(2).getAsJsonObject().get("id").getAsString());
        assertEquals("NUMCONTRATO", manutencao.getAsJsonArray("steps").get(1).getAsJsonObject().getAsJsonArray("requiredFields").get(0).getAsString());
        assertEquals("Por favor informe o parceiro!", error("PECServiceOrderTemplateSP.listTemplates", "{}"));
    }

    @Test
    void listFormFieldsShownHeaderThenItems() {
        // Shown header fields come before item fields. The first is an OPTIONS field, and the
        // third belongs to TCSITE.
        JsonArray fields = ok("PECServiceOrderTemplateSP.listFormFields", "{" + USER + "\"ID\": 1}").getAsJsonArray("content");
        assertEquals(3, fields.size());
        assertEquals("OPTIONS", fields.get(0).getAsJsonObject().get("fieldType").getAsString());
        assertEquals("TCSITE", fields.get(2).getAsJsonObject().get("tableName").getAsString());
    }

    @Test
    void listFormFieldOptions() {
        // The contract field lists two contracts. The free-text description field 8001009 lists
        // none.
        JsonArray options = ok("PECServiceOrderTemplateSP.listFormFieldOptions", "{" + USER + "\"ID\": 1, \"IDFIELD\": 8001005}").getAsJsonArray("content");
        assertEquals(2, options.size());
        assertEquals("Contrato Alfa 2", options.get(1).getAsJsonObject().get("value").getAsString());
        assertEquals(0, ok("PECServiceOrderTemplateSP.listFormFieldOptions", "{" + USER + "\"ID\": 1, \"IDFIELD\": 8001009}").get("totalElements").getAsInt());
    }

    @Test
    void listSeriesWhenTheHostUsesSerials() throws Exception {
        // Configuration 3 with contract 500. With the serial flag off there is no serial step, so
        // the page is empty.
        String body = "{" + USER + "\"REQUEST\": {\"idConfiguration\": 3, \"params\": [{\"name\": \"NUMCONTRATO\", \"value\": 500}]}}";
        assertEquals(0, ok("PECServiceOrderTemplateSP.listSeries", body).get("totalElements").getAsInt(), "no serial step");
        HostDatabase.runScript(HostDatabase.connection(), "UPDATE TSIPAR SET LOGICO = 'S' WHERE CHAVE = 'mgecom.usa.imobilizado'");
        // With the flag on, the same body lists two serials. The first has serial "SER-1" and
        // product 100.
        JsonObject page = ok("PECServiceOrderTemplateSP.listSeries", body);
        assertEquals(2, page.get("totalElements").getAsInt());
        assertEquals("SER-1", value(row(page, 0), 8003001));
        assertEquals("100", value(row(page, 0), 8003002));
    }

    @Test
    void listProductsOfTheContract() {
        // Contract 500 lists two products. Here field -2 is the product name and -1 the product
        // code, unlike -1 in the order list.
        JsonObject page = ok("PECServiceOrderTemplateSP.listProducts", "{" + USER + "\"REQUEST\": {\"idConfiguration\": 1, \"page\": 0, \"size\": 10,"
                + " \"params\": [{\"name\": \"NUMCONTRATO\", \"value\": 500}]}}");
        assertEquals(2, page.get("totalElements").getAsInt());
        assertEquals("Impressora", value(row(page, 0), -2));
        assertEquals("101", value(row(page, 1), -1));
    }
}
