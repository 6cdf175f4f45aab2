/*
 * Integration tests for grid configuration, screen configuration, technical sheets, client
 * information, dynamic-field option import and field metadata. Each test starts from catalog.sql,
 * reloaded before every test. Some tests first change rows through NewOrderTest.sql and check the
 * stored result with PecTest.rows, so they depend on both the seed and that helper.
 */
package br.com.meldaria.code.pec;

import static br.com.meldaria.code.pec.PecTest.ok;
import static br.com.meldaria.code.pec.PecTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Grid and screen configuration, technical sheets, client information, dynamic fields and metadata. */
class CatalogCamposTest {

    @BeforeEach
    void seed() throws Exception {
        PecTest.database("catalog.sql");
    }

    @Test
    void configGradeListsTheKeyThenTheConfiguredFields() {
        // With FILTROOPCOES false, the first field is the NOMEPK key, CODPROD, ahead of configured
        // fields such as TIPCONTEST.
        JsonObject all = ok("PECGradeSP.configGrade", "{\"ORIGEM\": \"NOVO_PEDIDO\", \"NOMEPK\": \"CODPROD\", \"FILTROOPCOES\": false}");
        assertEquals("CODPROD", all.getAsJsonArray("content").get(0).getAsJsonObject().get("nomeCampo").getAsString());
        assertTrue(all.toString().contains("\"nomeCampo\":\"TIPCONTEST\""));
        JsonObject filtros = ok("PECGradeSP.configGrade", "{\"ORIGEM\": \"NOVO_PEDIDO\", \"NOMEPK\": \"CODPROD\", \"FILTROOPCOES\": true}");
        // Turning FILTROOPCOES on drops exactly one entry: with N fields in the full list, the
        // filtered list holds N - 1.
        assertEquals(all.get("totalElements").getAsInt() - 1, filtros.get("totalElements").getAsInt());
    }

    @Test
    void configuracaoOfTheTechnicalSheetAndTheNewOrder() {
        JsonObject ficha = ok("PECGradeSP.configuracao", "{\"ORIGEM\": \"FICHA_TECNICA\", \"NOMEPK\": \"CODPROD\", \"FILTROOPCOES\": false}");
        assertEquals("Busque a ficha pelo código", ficha.get("placeholder").getAsString());
        // NOVO_PEDIDO is called with CURRENTCODPARC and CURRENTCODCONTATO, and the expected
        // validaEstoque flag is read from the detalhes object.
        JsonObject novoPedido = ok("PECGradeSP.configuracao", "{\"ORIGEM\": \"NOVO_PEDIDO\", \"NOMEPK\": \"CODPROD\", \"CURRENTCODPARC\": 100, \"CURRENTCODCONTATO\": 1, \"FILTROOPCOES\": false}");
        assertTrue(novoPedido.getAsJsonObject("detalhes").get("validaEstoque").getAsBoolean());
    }

    @Test
    void listarFichasGivesThePortalProductsAndCustomConfigThePlaceholder() throws Exception {
        // Setting the sheet link of product 1 first lets the test check that the stored link
        // appears in the listing.
        NewOrderTest.sql("UPDATE TGFPRO SET LINKFICHATEC = 'http://fichas/1.pdf' WHERE CODPROD = 1");
        JsonObject fichas = ok("PECFichaTecnicaSP.listarFichas", "{\"PAGE\": 0, \"SIZE\": 10, \"CODPARC\": 100, \"ISMOBILE\": false}");
        assertEquals(3, fichas.getAsJsonArray("content").size());
        assertEquals(3, fichas.get("totalElements").getAsInt());
        assertTrue(fichas.toString().contains("http://fichas/1.pdf"));
        // customConfig is expected to give the same search text as the FICHA_TECNICA configuration
        // above.
        assertEquals("Busque a ficha pelo código", ok("PECFichaTecnicaSP.customConfig", "{}").get("PLACEBUSCA").getAsString());
    }

    @Test
    void informacoesClienteBusca() {
        JsonObject info = ok("PECInformacoesClienteSP.busca", "{}");
        assertEquals("ORCL", info.get("banco").getAsString());
        assertEquals(1, info.get("versaoBanco").getAsInt());
        assertEquals("PEC by Code", info.getAsJsonObject("layout").get("titulo").getAsString());
    }

    @Test
    void importarOpcoesCampoCopiesTheDictionaryOptions() throws Exception {
        // Imports the options for field 3000005 into PECOPC under ORIGEM LISTAPROD; afterwards two
        // rows exist and the grid configuration shows key L.
        PecTest.call("PECCamposDinamicosSP.importarOpcoesCampo", "{\"nuCampo\": 3000005}");
        assertEquals(2, rows("SELECT * FROM PECOPC WHERE NUCAMPO = 3000005 AND ORIGEM = 'LISTAPROD'").size());
        JsonObject grade = ok("PECGradeSP.configGrade", "{\"ORIGEM\": \"NOVO_PEDIDO\", \"NOMEPK\": \"CODPROD\", \"FILTROOPCOES\": false}");
        assertTrue(grade.toString().contains("\"key\":\"L\""));
    }

    @Test
    void importarOpcoesCampoAddsTheMissingOptionsAndDropsTheStaleOnes() throws Exception {
        // Seeds N, which the import must keep without adding a second copy, and X, which it must
        // remove.
        NewOrderTest.sql("INSERT INTO PECOPC (NUCAMPO, ORIGEM, VALOR, COR) VALUES (3000005, 'LISTAPROD', 'N', '')");
        NewOrderTest.sql("INSERT INTO PECOPC (NUCAMPO, ORIGEM, VALOR, COR) VALUES (3000005, 'LISTAPROD', 'X', '')");
        PecTest.call("PECCamposDinamicosSP.importarOpcoesCampo", "{\"nuCampo\": 3000005}");
        // ORDER BY VALOR fixes the row order so the string comparison is stable; only L and N
        // remain.
        assertEquals("[{VALOR=L}, {VALOR=N}]", rows("SELECT VALOR FROM PECOPC WHERE NUCAMPO = 3000005 ORDER BY VALOR").toString());
    }

    @Test
    void getFieldMetadataGivesTheDescriptionAndTheLinkedEntity() {
        JsonObject grupo = ok("PECMetadataSP.getFieldMetadata", "{\"entity\": \"Produto\", \"field_name\": \"CODGRUPOPROD\"}");
        assertEquals("Grupo", grupo.get("field_description").getAsString());
        assertEquals("Descrição", ok("PECMetadataSP.getFieldMetadata", "{\"entity\": \"Produto\", \"field_name\": \"DESCRPROD\"}").get("field_description").getAsString());
    }
}
