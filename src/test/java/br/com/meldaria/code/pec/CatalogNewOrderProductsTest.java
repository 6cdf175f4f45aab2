package br.com.meldaria.code.pec;

import static br.com.meldaria.code.pec.PecTest.ok;
import static br.com.meldaria.code.pec.PecTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** PECNewOrderProductsSP: the product catalogue of the new order. */
class CatalogNewOrderProductsTest {
    private static final String USER = "\"CURRENTCODUSU\": 10, \"CURRENTCODPARC\": 200, \"CURRENTCODCONTATO\": 1, \"CURRENTCODEMP\": 1";

    @BeforeEach
    void seed() throws Exception {
        PecTest.database("catalog.sql");
    }

    @Test
    void listProductsAndFindProductDetail() {
        JsonObject page = ok("PECNewOrderProductsSP.listProducts", "{" + USER + ", \"REQUEST\": {\"page\": 0, \"size\": 10}}");
        assertEquals(3, page.getAsJsonArray("content").size());
        assertFalse(page.toString().contains("Fora do Portal"));
        JsonObject detail = ok("PECNewOrderProductsSP.findProductDetail", "{" + USER + ", \"CODPROD\": 1, \"REQUEST\": {\"page\": 0, \"size\": 10}}");
        assertTrue(detail.toString().contains("Refrigerante Cola 2L"));
    }

    @Test
    void favoriteAddedThenRemoved() throws Exception {
        ok("PECNewOrderProductsSP.addOrRemoveFavoriteProduct", "{" + USER + ", \"CODPROD\": 1, \"ISFAVORITO\": true}");
        assertEquals("S", rows("SELECT FLAGPFV FROM PECPFV WHERE CODPARC = 200 AND CODPROD = 1").get(0).get("FLAGPFV"));
        ok("PECNewOrderProductsSP.addOrRemoveFavoriteProduct", "{" + USER + ", \"CODPROD\": 1, \"ISFAVORITO\": false}");
        assertEquals("N", rows("SELECT FLAGPFV FROM PECPFV WHERE CODPARC = 200 AND CODPROD = 1").get(0).get("FLAGPFV"));
    }

    @Test
    void requiredFiltersAndTheirOptions() {
        JsonObject filters = ok("PECNewOrderProductsSP.listRequiredFilters", "{" + USER + "}");
        System.out.println("FILTERS " + filters);
        JsonObject options = ok("PECNewOrderProductsSP.listRequiredFiltersOptions", "{" + USER + ", \"IDFIELD\": 3000010}");
        System.out.println("OPTIONS " + options);
    }

    @Test
    void findProductAlternativeImageReadsTheFileOfTheRepository(@TempDir Path dir) throws Exception {
        Path folder = Files.createDirectories(dir.resolve("imagem/imagensprodutos"));
        Files.write(folder.resolve("cola-lado.png"), new byte[] { 1, 2, 3 });
        String old = System.getProperty("host.repositorio");
        System.setProperty("host.repositorio", dir.toString());
        try {
            JsonObject image = ok("PECNewOrderProductsSP.findProductAlternativeImage", "{" + USER + ", \"PRODID\": 1, \"IMGID\": 1, \"WIDTH\": \"100\", \"HEIGHT\": \"80\"}");
            System.out.println("IMAGE " + image);
        } finally {
            if (old == null) {
                System.clearProperty("host.repositorio");
            } else {
                System.setProperty("host.repositorio", old);
            }
        }
        System.out.println("NOIMG " + PecTest.error("PECNewOrderProductsSP.findProductAlternativeImage", "{" + USER + ", \"PRODID\": 1, \"WIDTH\": \"100\", \"HEIGHT\": \"80\"}"));
    }

    @Test
    void listCategories() {
        JsonObject categories = ok("PECNewOrderProductsSP.listCategories", "{" + USER + "}");
        assertEquals(2, categories.get("totalElements").getAsInt());
        assertTrue(categories.toString().contains("Refrigerantes"));
    }
}
