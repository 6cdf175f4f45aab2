/*
 * Calls the PECNewOrderProductsSP service methods through PecTest.ok with JSON bodies that carry
 * the current user, partner, contact and company, against the data loaded from catalog.sql. It
 * checks the paged product list and product detail, the stock filter driven by the partner's
 * location, the favourite toggle, the required filters and their options, the alternative image
 * read from a temporary repository folder, and the categories. Some tests change the seeded rows
 * with NewOrderTest.sql before calling the service.
 */
package br.com.meldaria.code.pec;

import static br.com.meldaria.code.pec.PecTest.ok;
import static br.com.meldaria.code.pec.PecTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** PECNewOrderProductsSP: the product catalogue of the new order. */
class CatalogNewOrderProductsTest {
    /**
     * Body fragment with the current user 10, partner 200, contact 1 and company 1. It has no
     * braces, so each test writes "{" + USER and then adds its own fields.
     */
    private static final String USER = "\"CURRENTCODUSU\": 10, \"CURRENTCODPARC\": 200, \"CURRENTCODCONTATO\": 1, \"CURRENTCODEMP\": 1";

    @BeforeEach
    void seed() throws Exception {
        PecTest.database("catalog.sql");
    }

    @Test
    void listProductsAndFindProductDetail() throws Exception {
        // One page of up to 10 products. Three come back, the product marked "Fora do Portal" is
        // left out, and the favourite product comes first.
        JsonObject page = ok("PECNewOrderProductsSP.listProducts", "{" + USER + ", \"REQUEST\": {\"page\": 0, \"size\": 10}}");
        assertEquals(3, page.getAsJsonArray("content").size());
        assertFalse(page.toString().contains("Fora do Portal"));
        assertTrue(page.getAsJsonArray("content").get(0).toString().contains("Detergente Neutro"), "the favourite first");
        // The second product's UNIDADE field lists its units as key/value pairs, and the second
        // entry of its VALOR field is 54. The field helper at the end of the class finds both.
        JsonObject cola = page.getAsJsonArray("content").get(1).getAsJsonObject();
        assertEquals("[{\"key\":\"UN\",\"value\":\"Unidade\"},{\"key\":\"CX\",\"value\":\"Caixa\"}]", field(cola, "UNIDADE").toString());
        assertEquals(54, field(cola, "VALOR").getAsJsonArray().get(1).getAsJsonObject().get("value").getAsInt());
        // Setting DECQTD to 2 for product 1 makes the detail report decimal quantities with two
        // places.
        NewOrderTest.sql("UPDATE TGFPRO SET DECQTD = 2 WHERE CODPROD = 1");
        JsonObject detail = ok("PECNewOrderProductsSP.findProductDetail", "{" + USER + ", \"CODPROD\": 1, \"REQUEST\": {\"page\": 0, \"size\": 10}}");
        assertTrue(detail.toString().contains("Refrigerante Cola 2L"));
        assertTrue(detail.toString().contains("\"addDecimalPlaces\":true,\"numberDecimalPlaces\":2"));
    }

    @Test
    void listProductsWithStockOnlyShowsThoseInThePartnersLocation() throws Exception {
        // These updates turn off VSPRODSALDOVAZIO, let the operation suggest the partner's
        // location, give partner 200 the default location 102 and put 5 units of product 1 there.
        // With these settings only product 1 is listed.
        NewOrderTest.sql("UPDATE PECNPD SET VSPRODSALDOVAZIO = 'N'");
        NewOrderTest.sql("UPDATE TGFTOP SET SUGERELOCALPARC = 'S'");
        NewOrderTest.sql("UPDATE TGFPAR SET CODLOCALPADRAO = 102 WHERE CODPARC = 200");
        NewOrderTest.sql("INSERT INTO TGFEST (CODEMP, CODPROD, CODLOCAL, CONTROLE, ESTOQUE, RESERVADO) VALUES (1, 1, 102, ' ', 5, 0)");
        JsonObject page = ok("PECNewOrderProductsSP.listProducts", "{" + USER + ", \"REQUEST\": {\"page\": 0, \"size\": 10}}");
        assertEquals(1, page.getAsJsonArray("content").size());
        assertTrue(page.toString().contains("Refrigerante Cola 2L"));
    }

    @Test
    void favoriteAddedThenRemoved() throws Exception {
        // Marking and then unmarking a favourite leaves the PECPFV row in place and only flips
        // FLAGPFV from S to N.
        ok("PECNewOrderProductsSP.addOrRemoveFavoriteProduct", "{" + USER + ", \"CODPROD\": 1, \"ISFAVORITO\": true}");
        assertEquals("S", rows("SELECT FLAGPFV FROM PECPFV WHERE CODPARC = 200 AND CODPROD = 1").get(0).get("FLAGPFV"));
        ok("PECNewOrderProductsSP.addOrRemoveFavoriteProduct", "{" + USER + ", \"CODPROD\": 1, \"ISFAVORITO\": false}");
        assertEquals("N", rows("SELECT FLAGPFV FROM PECPFV WHERE CODPARC = 200 AND CODPROD = 1").get(0).get("FLAGPFV"));
    }

    @Test
    void requiredFiltersAndTheirOptions() {
        // Two required filters come back, and the first one is a company pick list. The text
        // "Outra configuração" never appears, so filters of other configurations are left out.
        JsonObject filters = ok("PECNewOrderProductsSP.listRequiredFilters", "{" + USER + "}");
        assertEquals(2, filters.get("totalElements").getAsInt());
        JsonObject empresa = filters.getAsJsonArray("content").get(0).getAsJsonObject();
        assertEquals("Empresa", empresa.get("foreignEntity").getAsString());
        assertEquals("OPTIONS", empresa.get("fieldType").getAsString());
        assertFalse(filters.toString().contains("Outra configuração"));
        // Options of the required filter 3000010: two entries, the second with the value "Filial",
        // and none from the "Outra" data.
        JsonObject options = ok("PECNewOrderProductsSP.listRequiredFiltersOptions", "{" + USER + ", \"IDFIELD\": 3000010}");
        assertEquals(2, options.get("totalElements").getAsInt());
        assertEquals("Filial", options.getAsJsonArray("content").get(1).getAsJsonObject().get("value").getAsString());
        assertFalse(options.toString().contains("Outra"));
    }

    @Test
    void findProductAlternativeImageReadsTheFileOfTheRepository(@TempDir Path dir) throws Exception {
        // Writes a three-byte image into the imagem/imagensprodutos folder of a temporary
        // repository and points host.repositorio at it. The finally block restores or clears the
        // old value so other tests are not affected.
        Path folder = Files.createDirectories(dir.resolve("imagem/imagensprodutos"));
        Files.write(folder.resolve("cola-lado.png"), new byte[] { 1, 2, 3 });
        String old = System.getProperty("host.repositorio");
        System.setProperty("host.repositorio", dir.toString());
        try {
            JsonObject image = ok("PECNewOrderProductsSP.findProductAlternativeImage", "{" + USER + ", \"PRODID\": 1, \"IMGID\": 1, \"WIDTH\": \"100\", \"HEIGHT\": \"80\"}");
            // The bytes 1, 2, 3 encode in Base64 as AQID, and the service returns that text
            // wrapped in double quotes.
            assertEquals("\"AQID\"", image.get("base64").getAsString());
        } finally {
            if (old == null) {
                System.clearProperty("host.repositorio");
            } else {
                System.setProperty("host.repositorio", old);
            }
        }
        // Without IMGID the call fails with the message asking for the image.
        assertEquals("Por favor informe a imagem!", PecTest.error("PECNewOrderProductsSP.findProductAlternativeImage", "{" + USER + ", \"PRODID\": 1, \"WIDTH\": \"100\", \"HEIGHT\": \"80\"}"));
    }

    @Test
    void listCategories() {
        // Two categories are listed, and "Refrigerantes" is one of them.
        JsonObject categories = ok("PECNewOrderProductsSP.listCategories", "{" + USER + "}");
        assertEquals(2, categories.get("totalElements").getAsInt());
        assertTrue(categories.toString().contains("Refrigerantes"));
    }

    /**
     * Finds the field of a product whose fixedName matches and returns its value. If there is none
     * it fails with the whole product in the message, so the test output shows what the service
     * actually sent.
     */
    private static JsonElement field(JsonObject product, String fixedName) {
        for (JsonElement field : product.getAsJsonArray("fields")) {
            if (fixedName.equals(field.getAsJsonObject().get("fixedName").getAsString())) {
                return field.getAsJsonObject().get("value");
            }
        }
        throw new AssertionError(fixedName + " ausente: " + product);
    }
}
