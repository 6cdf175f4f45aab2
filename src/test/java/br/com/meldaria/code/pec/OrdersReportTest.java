/*
 * Prints report 70 for order 1001 through both services and checks that the decoded base64 starts
 * with the PDF signature; a different partner or a missing NURFE is refused.
 */
package br.com.meldaria.code.pec;

import static br.com.meldaria.code.pec.PecTest.error;
import static br.com.meldaria.code.pec.PecTest.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** An order's report (a .jrxml of TSIRFE) printed through JasperReports comes back as a PDF in base64. */
class OrdersReportTest {

    @BeforeEach
    void seed() throws Exception {
        PecTest.database("orders.sql");
    }

    /** The base64 text, itself written as a JSON string, decoded. */
    static String pdf(String quotedBase64) {
        // The argument is parsed as JSON and read as a string before decoding; only the first five
        // bytes become text, enough to compare with "%PDF-", and ISO-8859-1 maps each byte to one
        // char. Fewer than five decoded bytes make new String throw.
        byte[] pdf = Base64.getDecoder().decode(JsonParser.parseString(quotedBase64).getAsString());
        return new String(pdf, 0, 5, StandardCharsets.ISO_8859_1);
    }

    @Test
    void impressaoRelatorio() {
        String base64 = ok("PECPedidosSP.impressaoRelatorio", "{\"CODPARC\": 10, \"NUNOTA\": 1001, \"NURFE\": 70}").get("impressaoRelatorio").getAsString();
        assertEquals("%PDF-", pdf(base64));
        assertEquals("Por favor informe um pedido vÃ¯Â¿Â½lido!", error("PECPedidosSP.impressaoRelatorio", "{\"CODPARC\": 20, \"NUNOTA\": 1001, \"NURFE\": 70}"));
    }

    @Test
    void printReport() {
        String base64 = ok("PECOrderSP.printReport", "{\"CURRENTCODPARC\": 10, \"NUNOTA\": 1001, \"NURFE\": 70}").get("base64").getAsString();
        assertEquals("%PDF-", pdf(base64));
        // Leaving out NURFE is refused with its own message.
        assertEquals("Por favor informe o número do relatório!", error("PECOrderSP.printReport", "{\"CURRENTCODPARC\": 10, \"NUNOTA\": 1001}"));
    }
}
