/*
 * Tests the FAQ services and the FAQ persistence listener against the area-a.sql seed. PecTest.ok
 * runs a service and returns the JSON body of its response. PecTest.save and PecTest.remove go
 * through the host's persistence, so the FAQ listener runs and can refuse a record. PECFaqSP and
 * PECFrequentlyAskedQuestionsSP are both checked against the same seeded FAQs and categories.
 */
package br.com.meldaria.code.pec;

import static br.com.meldaria.code.pec.PecTest.ok;
import static br.com.meldaria.code.pec.PecTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FaqTest {

    /**
     * Runs before every test, so each test starts from the rows of the area-a.sql seed.
     */
    @BeforeEach
    void seed() throws Exception {
        PecTest.database("area-a.sql");
    }

    @Test
    void listarFaqsPagesAndFilters() {
        JsonObject page = ok("PECFaqSP.listarFaqs", "{\"PAGE\": 0, \"SIZE\": 2}");
        // The page holds only 2 rows because SIZE is 2, yet numberOfElements is expected to be 3:
        // this service reports the count of all matching FAQs there, not the length of the page.
        assertEquals(2, page.getAsJsonArray("content").size());
        assertEquals(3, page.get("numberOfElements").getAsInt());
        // A filter on TITULO with the value boleto leaves one FAQ of the seed.
        JsonObject filtered = ok("PECFaqSP.listarFaqs", "{\"PAGE\": 0, \"SIZE\": 10, \"FILTRO\": {\"campos\": [{\"nomeCampo\": \"TITULO\", \"valor\": \"boleto\"}]}}");
        assertEquals(1, filtered.getAsJsonArray("content").size());
    }

    @Test
    void listarCategorias() {
        assertEquals(2, ok("PECFaqSP.listarCategorias", "{}").get("totalElements").getAsInt());
    }

    @Test
    void listFaqAndCategories() {
        assertTrue(ok("PECFrequentlyAskedQuestionsSP.listFaq", "{\"REQUEST\": {\"page\": 0, \"size\": 10}}").toString().contains("Como faço um pedido?"));
        assertEquals(2, ok("PECFrequentlyAskedQuestionsSP.listCategories", "{}").get("totalElements").getAsInt());
    }

    @Test
    void faqListenerPlacesTheCodeInTheHierarchy() throws Exception {
        // The record carries no parent or level. The listener is expected to derive CODFAQPAI 100
        // and GRAU 2 from the code 103 alone.
        PecTest.save("PecFaq", "{\"CODFAQ\": 103, \"TITULO\": \"Prazo de entrega\", \"SOLUCAO\": \"Cinco dias.\", \"ANALITICO\": \"S\", \"ATIVO\": \"S\"}");
        var row = rows("SELECT CODFAQPAI, GRAU FROM PECFAQ WHERE CODFAQ = 103").get(0);
        assertEquals(100, ((Number) row.get("CODFAQPAI")).intValue());
        assertEquals(2, ((Number) row.get("GRAU")).intValue());
        // An analytic FAQ without SOLUCAO must be refused, with a message that names the solution.
        Exception semSolucao = assertThrows(Exception.class,
                () -> PecTest.save("PecFaq", "{\"CODFAQ\": 104, \"TITULO\": \"Sem solução\", \"ANALITICO\": \"S\"}"));
        assertTrue(semSolucao.getMessage().contains("solução"));
        // FAQ 100 now has at least the child 103 saved above, so its removal is refused.
        Exception comFilhos = assertThrows(Exception.class, () -> PecTest.remove("PecFaq", "{\"CODFAQ\": 100}"));
        assertTrue(comFilhos.getMessage().contains("filhos"));
    }
}
