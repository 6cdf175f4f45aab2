/*
 * Checks the portal's look and its listeners against the data loaded from area-a.sql. It reads the
 * company's layout and banners through PECConfiguracoesSP, PECLayoutSP and PECBannerSP, reads and
 * changes a user's default product-list layout, and runs the PecLayout and PecBanner listeners
 * through save and remove.
 */
package br.com.meldaria.code.pec;

import static br.com.meldaria.code.pec.PecTest.error;
import static br.com.meldaria.code.pec.PecTest.ok;
import static br.com.meldaria.code.pec.PecTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConfiguracaoPortalTest {

    @BeforeEach
    void seed() throws Exception {
        PecTest.database("area-a.sql");
    }

    @Test
    void layoutOfTheCompany() {
        // Layout of company 1, whose primary colour is 112233.
        JsonObject layout = ok("PECConfiguracoesSP.layout", "{\"CURRENTCODEMP\": 1}");
        assertEquals("112233", layout.get("corPrimaria").getAsString());
    }

    @Test
    void bannersOfTheActiveLayout() {
        JsonObject banners = ok("PECConfiguracoesSP.banners", "{\"CURRENTCODEMP\": 1}");
        assertEquals(2, banners.get("totalElements").getAsInt());
    }

    @Test
    void productListLayoutIsReadAndChanged() throws Exception {
        // User 10 reads LISTA. Saving CARD for user 11 is stored as the single letter C in PECUSU,
        // and the unknown value GRADE is refused with an error that names it.
        assertEquals("LISTA", ok("PECConfiguracoesSP.layoutPadraoListagemProdutos", "{\"CODUSU\": 10}").get("LAYOUT").getAsString());
        ok("PECConfiguracoesSP.atualizarlayoutPadraoListagemProdutos", "{\"CODUSU\": 11, \"LAYOUT\": \"CARD\"}");
        assertEquals("C", rows("SELECT LAYPADCOMPRA FROM PECUSU WHERE CODUSU = 11").get(0).get("LAYPADCOMPRA"));
        assertTrue(error("PECConfiguracoesSP.atualizarlayoutPadraoListagemProdutos", "{\"CODUSU\": 11, \"LAYOUT\": \"GRADE\"}").contains("GRADE"));
    }

    @Test
    void findLayoutAndListBanner() {
        // PECLayoutSP returns the same layout as PECConfiguracoesSP but under the keys color and
        // description.
        JsonObject layout = ok("PECLayoutSP.findLayout", "{\"CURRENTCODEMP\": 1}");
        assertEquals("112233", layout.get("color").getAsString());
        assertEquals("Portal Matriz", layout.get("description").getAsString());
        assertEquals(2, ok("PECBannerSP.listBanner", "{\"CURRENTCODEMP\": 1}").get("totalElements").getAsInt());
    }

    @Test
    void layoutListenerKeepsOneActiveLayoutPerCompany() throws Exception {
        // A second active layout for company 1 is refused, while an inactive one is saved.
        Exception refused = assertThrows(Exception.class, () -> PecTest.save("PecLayout", "{\"CODEMP\": 1, \"ATIVO\": \"S\", \"EXBWPP\": \"N\"}"));
        assertTrue(refused.getMessage().contains("Já existe um layout ativo"), refused.toString());
        PecTest.save("PecLayout", "{\"CODEMP\": 1, \"ATIVO\": \"N\", \"EXBWPP\": \"N\"}");
        assertEquals(1, rows("SELECT 1 FROM PECLAY WHERE CODEMP = 1 AND ATIVO = 'N'").size());
        // Saving the phone digits on layout 2 stores a value that differs from what was sent, so
        // the listener rewrites the number before it is saved.
        PecTest.save("PecLayout", "{\"CODLAY\": 2, \"TELEFONE\": \"11987654321\"}");
        assertEquals(1, rows("SELECT * FROM PECLAY WHERE CODLAY = 2 AND TELEFONE <> '11987654321'").size());
        // Removing layout 2 also removes its banners from PECBAN.
        PecTest.remove("PecLayout", "{\"CODLAY\": 2}");
        assertEquals(0, rows("SELECT * FROM PECBAN WHERE CODLAY = 2").size());
    }

    @Test
    void bannerListenerRenumbersAfterRemoval() throws Exception {
        // Removing banner 1 of layout 1 renumbers the remaining banners to ORDEM 1 and 2, with no
        // gap left where it was.
        PecTest.remove("PecBanner", "{\"CODLAY\": 1, \"CODBAN\": 1}");
        assertEquals("[1, 2]", rows("SELECT ORDEM FROM PECBAN ORDER BY ORDEM").stream().map(r -> ((Number) r.get("ORDEM")).intValue()).toList().toString());
    }

    @Test
    void findLayoutOfALayoutWithoutLogoUrl() throws Exception {
        // With both TIPOLOGO and LOGOURL cleared, findLayout still answers with the layout's
        // description.
        NewOrderTest.sql("UPDATE PECLAY SET TIPOLOGO = NULL, LOGOURL = NULL WHERE CODLAY = 1");
        assertEquals("Portal Matriz", ok("PECLayoutSP.findLayout", "{\"CURRENTCODEMP\": 1}").get("description").getAsString());
    }
}
