/*
 * Tests the campaign listing and detail services on the portal-campanhas.sql seed, through both
 * PECCampanhasSP and PECCampaignSP. It also tests the listeners that keep a partner from being
 * both a participant and a non-participant of one campaign. Listings come newest first. A campaign
 * whose image is served by the portal API gets a link built from its code, and the detail answers
 * carry title, description and image or link. Each test starts from a new database.
 */
package br.com.meldaria.code.pec;

import static br.com.meldaria.code.pec.PecTest.error;
import static br.com.meldaria.code.pec.PecTest.ok;
import static br.com.meldaria.code.pec.PecTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PortalCampanhasTest {

    @BeforeEach
    void seed() throws Exception {
        PecTest.database("portal-campanhas.sql");
    }

    @Test
    void campanhasListsTheActiveCampaignsNewestFirst() {
        // Partner 500 sees three campaigns; page 0 of size 2 returns the two newest while
        // numberOfElements stays 3.
        JsonObject page = ok("PECCampanhasSP.campanhas", "{\"PAGE\": 0, \"SIZE\": 2, \"CODPARC\": 500}");
        JsonArray content = page.getAsJsonArray("content");
        assertEquals(2, content.size());
        assertEquals(3, content.get(0).getAsJsonObject().get("codCampanha").getAsInt());
        // Campaign 3's link is built from its code under the API's config path, while the second
        // row carries its image text inline.
        assertEquals("https://api.portal.example/config/3/imagens/campanha", content.get(0).getAsJsonObject().get("link").getAsString());
        assertEquals("iVBORw==", content.get(1).getAsJsonObject().get("imagem").getAsString());
        assertEquals(3, page.get("numberOfElements").getAsInt());
    }

    @Test
    void delatheCampanhaGivesTheCampaign() {
        JsonObject campanha = ok("PECCampanhasSP.delatheCampanha", "{\"CODCPA\": 1}");
        assertEquals("Verão", campanha.get("titulo").getAsString());
        assertEquals("Descontos de verão", campanha.get("descricao").getAsString());
        assertEquals("https://cdn.example/verao.png", campanha.get("link").getAsString());
        // An empty body, with no CODCPA, fails with a message mentioning the campaign.
        assertTrue(error("PECCampanhasSP.delatheCampanha", "{}").contains("campanha"));
    }

    @Test
    void listCampaignAndFindCampaignDetail() {
        JsonObject page = ok("PECCampaignSP.listCampaign", "{\"REQUEST\": {\"page\": 0, \"size\": 10}}");
        assertEquals(3, page.getAsJsonArray("content").size());
        assertEquals(3, page.get("totalElements").getAsInt());
        // The new service builds links under image/<code>/campaign, a path different from the old
        // service's.
        assertEquals("https://api.portal.example/image/3/campaign", page.getAsJsonArray("content").get(0).getAsJsonObject().get("link").getAsString());
        JsonObject detail = ok("PECCampaignSP.findCampaignDetail", "{\"CODCPA\": 2}");
        assertEquals("Inverno", detail.get("title").getAsString());
        assertEquals("BASE64", detail.get("type").getAsString());
        assertEquals("iVBORw==", detail.get("image").getAsString());
        // An unknown code, 99, is an error rather than an empty object.
        assertTrue(error("PECCampaignSP.findCampaignDetail", "{\"CODCPA\": 99}").contains("Campanha"));
    }

    @Test
    void participantListenersKeepAPartnerOnOneSide() throws Exception {
        // A partner chosen not to see campaigns cannot be chosen to see one, and the other way round
        Exception participante = assertThrows(Exception.class, () -> PecTest.save("PCCampanhaParcParticipante", "{\"CODCPA\": 2, \"CODPARC\": 501}"));
        assertTrue(participante.getMessage().contains("não ver campanha"));
        Exception naoParticipante = assertThrows(Exception.class, () -> PecTest.save("PCCampanhaParcNaoParticipante", "{\"CODCPA\": 2, \"CODPARC\": 500}"));
        assertTrue(naoParticipante.getMessage().contains("ver campanha"));
        // The same two partners saved on their allowed sides go through.
        PecTest.save("PCCampanhaParcParticipante", "{\"CODCPA\": 2, \"CODPARC\": 500}");
        PecTest.save("PCCampanhaParcNaoParticipante", "{\"CODCPA\": 2, \"CODPARC\": 501}");
        assertEquals(2, rows("SELECT 1 FROM PECCPP").size());
        assertEquals(2, rows("SELECT 1 FROM PECCPN").size());
    }

    @Test
    void listCampaignWithAnUploadedImageWithoutLink() throws Exception {
        // Inserted by plain SQL, so no listener runs: type U, active, and no link column set.
        NewOrderTest.sql("INSERT INTO PECCPA (CODCPA, TITULO, DESCRICAO, TIPO, ATIVO) VALUES (5, 'Primavera', 'Sem link', 'U', 'S')");
        JsonObject page = ok("PECCampaignSP.listCampaign", "{\"REQUEST\": {\"page\": 0, \"size\": 10}}");
        assertEquals(4, page.getAsJsonArray("content").size());
        // All four fit in a page of 10; campaign 5, the newest, comes first and still gets a link
        // built from its code although none was stored.
        assertEquals("https://api.portal.example/image/5/campaign", page.getAsJsonArray("content").get(0).getAsJsonObject().get("link").getAsString());
    }
}
