/*
 * Calls the PECProdutosSP service methods through PecTest.ok and PecTest.error against the data
 * loaded from catalog.sql. It checks the filters, the category tree, the paged stock list with its
 * filters, the stock check of an order, the stock settings, favourites, the dynamic-field listing
 * with restricted products left out, fractional stock, and the alternative image. The private
 * produto helper picks one product out of a response page by its code.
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

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** PECProdutosSP: the product catalogue of the portal. */
class CatalogProdutosTest {

    @BeforeEach
    void seed() throws Exception {
        PecTest.database("catalog.sql");
    }

    @Test
    void filtrosListsTheNewOrderFiltersWithTheirOptions() {
        // An empty body is enough: two filters come back, and the first has two options.
        JsonObject response = ok("PECProdutosSP.filtros", "{}");
        assertEquals(2, response.get("totalElements").getAsInt());
        assertEquals(2, response.getAsJsonArray("content").get(0).getAsJsonObject().getAsJsonArray("opcoes").size());
    }

    @Test
    void listarCategoriasGivesTheTreeOfPortalGroups() {
        // Categories for partner 100 include "Refrigerantes" and leave out "Interno". Without
        // CODPARC the call fails with a message that mentions the partner.
        JsonObject response = ok("PECProdutosSP.listarCategorias", "{\"CODPARC\": 100}");
        assertEquals(2, response.get("totalElements").getAsInt());
        assertTrue(response.toString().contains("Refrigerantes"));
        assertFalse(response.toString().contains("Interno"));
        assertTrue(error("PECProdutosSP.listarCategorias", "{}").contains("parceiro"));
    }

    @Test
    void listarProdutosEstoquePagesFiltersAndPrices() {
        // With SIZE 2 the content holds two products while numberOfElements stays 3, so that field
        // counts the whole result, not just the page. The first product shows a stock of 45.
        JsonObject page = ok("PECProdutosSP.listarProdutosEstoque", "{\"PAGE\": 0, \"SIZE\": 2, \"CODPARC\": 200, \"CODCTT\": 1}");
        JsonArray content = page.getAsJsonArray("content");
        assertEquals(2, content.size());
        assertEquals(3, page.get("numberOfElements").getAsInt());
        assertEquals(45, content.get(0).getAsJsonObject().get("estoque").getAsInt());
        // A CODGRUPOPROD filter with a list of groups narrows the result to product 3.
        JsonObject filtered = ok("PECProdutosSP.listarProdutosEstoque", "{\"PAGE\": 0, \"SIZE\": 10, \"CODPARC\": 200, \"CODCTT\": 1,"
                + " \"FILTRO\": {\"campos\": [{\"nomeCampo\": \"CODGRUPOPROD\", \"valor\": [20000]}]}}");
        assertEquals(1, filtered.getAsJsonArray("content").size());
        assertEquals(3, produto(filtered, 3).get("codProd").getAsInt());
        // A DESCRPROD filter with the lower-case text "laranja" matches exactly one product.
        JsonObject porNome = ok("PECProdutosSP.listarProdutosEstoque", "{\"PAGE\": 0, \"SIZE\": 10, \"CODPARC\": 200, \"CODCTT\": 1,"
                + " \"FILTRO\": {\"campos\": [{\"nomeCampo\": \"DESCRPROD\", \"valor\": \"laranja\"}]}}");
        assertEquals(1, porNome.getAsJsonArray("content").size());
    }

    @Test
    void verificarProdutosEstoqueReportsTheMissingBalance() {
        // Product 1 asks for 100 units against a stock of 45, so the order is invalid and only
        // product 1 is reported, with its 45. Product 3 with quantity 1 is not reported.
        JsonObject falta = ok("PECProdutosSP.verificarProdutosEstoque", "{\"CODPARC\": 100, \"PEDIDO\": {\"itens\": [{\"codProd\": 1, \"quantidade\": 100}, {\"codProd\": 3, \"quantidade\": 1}]}}");
        assertFalse(falta.get("estoqueValido").getAsBoolean());
        assertEquals(1, falta.getAsJsonArray("produtos").size());
        assertEquals(45, falta.getAsJsonArray("produtos").get(0).getAsJsonObject().get("estoque").getAsInt());
        // Asking for 10 units of product 1 fits within the 45 in stock, so the order is valid.
        assertTrue(ok("PECProdutosSP.verificarProdutosEstoque", "{\"CODPARC\": 100, \"PEDIDO\": {\"itens\": [{\"codProd\": 1, \"quantidade\": 10}]}}")
                .get("estoqueValido").getAsBoolean());
    }

    @Test
    void configuracaoEstoqueFollowsTheOperationAndTheSettings() {
        // With the seeded operation and settings, stock is both checked and shown.
        JsonObject config = ok("PECProdutosSP.configuracaoEstoque", "{}");
        assertTrue(config.get("validaEstoque").getAsBoolean());
        assertTrue(config.get("visualizarEstoque").getAsBoolean());
    }

    @Test
    void favoritoAddedThenRemoved() throws Exception {
        // Favouriting product 2 for partner 100 sets FLAGPFV to S, and the stock listing then
        // marks that product with isFavorito.
        ok("PECProdutosSP.adicionarRemoverProdutoFavoritos", "{\"CODPARC\": 100, \"CODCTT\": 1, \"CODPROD\": 2, \"ISFAVORITO\": true}");
        assertEquals("S", rows("SELECT FLAGPFV FROM PECPFV WHERE CODPARC = 100 AND CODPROD = 2").get(0).get("FLAGPFV"));
        assertTrue(produto(ok("PECProdutosSP.listarProdutosEstoque", "{\"PAGE\": 0, \"SIZE\": 10, \"CODPARC\": 100, \"CODCTT\": 1}"), 2)
                .get("isFavorito").getAsBoolean());
        // Unfavouriting only flips the flag to N. Partner 100 ends with a single PECPFV row, so
        // the toggle updated the row and did not insert a second one.
        ok("PECProdutosSP.adicionarRemoverProdutoFavoritos", "{\"CODPARC\": 100, \"CODCTT\": 1, \"CODPROD\": 2, \"ISFAVORITO\": false}");
        assertEquals("N", rows("SELECT FLAGPFV FROM PECPFV WHERE CODPARC = 100 AND CODPROD = 2").get(0).get("FLAGPFV"));
        assertEquals(1, rows("SELECT 1 FROM PECPFV WHERE CODPARC = 100").size());
    }

    @Test
    void listarGivesTheDynamicFieldsOfThePortalProductsLessTheRestricted() {
        // Partner 200 sees the three portal products and not the one marked "Fora do Portal".
        JsonObject page = ok("PECProdutosSP.listar", "{\"PAGE\": 0, \"SIZE\": 10, \"CODPARC\": 200, \"CODCTT\": 1, \"CODUSU\": 10, \"ISMOBILE\": false}");
        assertEquals(3, page.getAsJsonArray("content").size());
        assertTrue(page.toString().contains("Refrigerante Cola 2L"));
        assertFalse(page.toString().contains("Fora do Portal"));
        // Partner 100 sees only two products, because the Detergente product is restricted for it.
        JsonObject restrito = ok("PECProdutosSP.listar", "{\"PAGE\": 0, \"SIZE\": 10, \"CODPARC\": 100, \"CODCTT\": 1, \"CODUSU\": 10, \"ISMOBILE\": false}");
        assertEquals(2, restrito.getAsJsonArray("content").size());
        assertFalse(restrito.toString().contains("Detergente"));
    }

    @Test
    void listarShowsAFractionalStock() throws Exception {
        // Puts a fractional stock of 2.5 on product 3. The assertion expects the ESTOQUE field to
        // hold a decimal value keyed by the unit UN, and passes the whole page as the failure
        // message.
        NewOrderTest.sql("UPDATE TGFEST SET ESTOQUE = 2.5 WHERE CODPROD = 3");
        JsonObject page = ok("PECProdutosSP.listar", "{\"PAGE\": 0, \"SIZE\": 10, \"CODPARC\": 200, \"CODCTT\": 1, \"CODUSU\": 10, \"ISMOBILE\": false}");
        assertTrue(page.toString().contains("[{\"value\":0.5,\"key\":\"UN\"}],\"apelido\":\"ESTOQUE\""), page.toString());
    }

    @Test
    void imagemAlternativaReadsTheFileOfTheRepository(@TempDir Path dir) throws Exception {
        // Same temporary repository set-up as the new-order test. The finally block restores
        // host.repositorio whatever the outcome.
        Path folder = Files.createDirectories(dir.resolve("imagem/imagensprodutos"));
        Files.write(folder.resolve("cola-lado.png"), new byte[] { 1, 2, 3 });
        String old = System.getProperty("host.repositorio");
        System.setProperty("host.repositorio", dir.toString());
        try {
            JsonObject response = ok("PECProdutosSP.imagemAlternativa", "{\"CODPROD\": 1, \"NUIMG\": 1}");
            assertTrue(response.get("imagem").getAsString().contains("AQID"));
        } finally {
            if (old == null) {
                System.clearProperty("host.repositorio");
            } else {
                System.setProperty("host.repositorio", old);
            }
        }
        // Without NUIMG the call fails with a message that mentions the image.
        assertTrue(error("PECProdutosSP.imagemAlternativa", "{\"CODPROD\": 1}").contains("imagem"));
    }

    /**
     * Returns the product in the page's content whose codProd matches. If there is none it fails
     * with the whole page in the message.
     */
    private static JsonObject produto(JsonObject page, int codProd) {
        for (var element : page.getAsJsonArray("content")) {
            if (element.getAsJsonObject().get("codProd").getAsInt() == codProd) {
                return element.getAsJsonObject();
            }
        }
        throw new AssertionError("Produto " + codProd + " ausente: " + page);
    }
}
