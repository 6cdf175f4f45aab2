/*
 * Tests the portal dashboard service PECDashboardSP and the PecDashboard listener against the
 * portal-dashboard.sql seed, which holds dashboard 1 built on gadget 70 with level "lvl_titulos".
 * Some tests first change the seeded rows through NewOrderTest.sql, such as the gadget XML, a
 * dictionary field or a parameter context, and then call the service again to see the effect.
 * Responses are JSON objects read through PecTest.ok, and parameter rows are counted with
 * PecTest.rows.
 */
package br.com.meldaria.code.pec;

import static br.com.meldaria.code.pec.PecTest.ok;
import static br.com.meldaria.code.pec.PecTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PortalDashboardTest {

    @BeforeEach
    void seed() throws Exception {
        // Runs before every test, so the SQL changes made inside one test do not leak into the
        // next.
        PecTest.database("portal-dashboard.sql");
    }

    @Test
    void menuListGivesTheActiveDashboards() {
        // An empty body is enough here, since the menu does not depend on the user. Exactly one
        // seeded dashboard is active.
        JsonArray menu = ok("PECDashboardSP.menuList", "{}").getAsJsonArray("content");
        assertEquals(1, menu.size());
        assertEquals("Títulos por parceiro", menu.get(0).getAsJsonObject().get("title").getAsString());
    }

    @Test
    void getConfigGivesTheGadgetAndTheParametersTheUserFills() throws Exception {
        JsonObject dashboard = ok("PECDashboardSP.getConfig", "{\"CURRENTCODUSU\": 10, \"CODDSB\": 1}");
        assertEquals("Títulos por parceiro", dashboard.get("title").getAsString());
        JsonObject gadget = dashboard.getAsJsonObject("gadget");
        assertEquals("lvl_titulos", gadget.get("levelId").getAsString());
        assertEquals("column", gadget.get("chartType").getAsString());
        JsonArray parameters = gadget.getAsJsonArray("parameters");
        // Only one parameter, CODPARC tied to the entity Parceiro, is returned, even though
        // importParameters below stores two rows for this dashboard.
        assertEquals(1, parameters.size());
        assertEquals("CODPARC", parameters.get(0).getAsJsonObject().get("id").getAsString());
        assertEquals("Parceiro", parameters.get(0).getAsJsonObject().get("entity").getAsString());
        // Replaces the CODUSU parameter in gadget 70's XML with two singleList parameters, each
        // with its own item. This makes the list CODPARC, TIPO, SITUACAO.
        NewOrderTest.sql("UPDATE TSIGDG SET CONFIG = REPLACE(CONFIG, '<parameter id=\"CODUSU\" description=\"Usuário\" metadata=\"integer\"/>',"
                + " '<parameter id=\"TIPO\" metadata=\"singleList\"><item value=\"R\" label=\"Receita\"/></parameter>"
                + "<parameter id=\"SITUACAO\" metadata=\"singleList\"><item value=\"A\" label=\"Aberto\"/></parameter>') WHERE NUGDG = 70");
        parameters = ok("PECDashboardSP.getConfig", "{\"CURRENTCODUSU\": 10, \"CODDSB\": 1}").getAsJsonObject("gadget").getAsJsonArray("parameters");
        // Index 2 is SITUACAO. Its items must hold only its own "A"/"Aberto" entry and not TIPO's
        // "R" item, so items from one parameter are not carried into the next.
        assertEquals("[{\"value\":\"A\",\"label\":\"Aberto\"}]", parameters.get(2).getAsJsonObject().getAsJsonArray("items").toString(), "only its own items");
    }

    @Test
    void importParametersAddsTheGadgetsPromptParameters() throws Exception {
        // This service reads the dashboard id from the lower-case key codDsb, unlike the CODDSB
        // used by the other calls.
        ok("PECDashboardSP.importParameters", "{\"CURRENTCODUSU\": 10, \"codDsb\": 1}");
        assertEquals(2, rows("SELECT 1 FROM PECPDS WHERE CODDSB = 1").size());
        // Of the two imported rows, CODPARC has a null CONTEXTO, so its value comes from the
        // prompt and not from the session.
        assertEquals(1, rows("SELECT 1 FROM PECPDS WHERE CODDSB = 1 AND IDPARAM = 'CODPARC' AND CONTEXTO IS NULL").size());
    }

    @Test
    void getEntityParamValuesListsTheValuesOfTheParametersEntityField() throws Exception {
        // Adds NOMEPARC of TGFPAR to the field dictionary, marked for presentation. The CODPARC
        // values below then carry the partner names as values.
        NewOrderTest.sql("INSERT INTO TDDCAM (NUCAMPO, NOMETAB, NOMECAMPO, DESCRCAMPO, TIPCAMPO, APRESENTACAO) VALUES (900001, 'TGFPAR', 'NOMEPARC', 'Nome', 'S', 'S')");
        JsonArray values = ok("PECDashboardSP.getEntityParamValues", "{\"CURRENTCODUSU\": 10, \"CODDSB\": 1, \"ENTITY\": \"Parceiro\", \"FIELD_NAME\": \"CODPARC\"}").getAsJsonArray("content");
        // Keys are the partner codes 500 and 501, and each value is its name.
        assertEquals("[{\"key\":500,\"value\":\"Cliente Alfa\"},{\"key\":501,\"value\":\"Cliente Beta\"}]", values.toString());
        // Asking for the NOMEPARC field itself gives an empty list.
        assertEquals(0, ok("PECDashboardSP.getEntityParamValues", "{\"CURRENTCODUSU\": 10, \"CODDSB\": 1, \"ENTITY\": \"Parceiro\", \"FIELD_NAME\": \"NOMEPARC\"}").getAsJsonArray("content").size());
    }

    @Test
    void resolveLevelRunsTheLevelsQueryWithThePromptAndContextParameters() {
        // The prompt sets CODPARC 500 and also sends CODUSU 99. The query's result therefore holds
        // partner 500's data, "Cliente Alfa" with text "2", and nothing of partner 501.
        JsonObject resolved = ok("PECDashboardSP.resolveLevel", "{\"CURRENTCODUSU\": 10, \"CODDSB\": 1, \"LEVEL_ID\": \"lvl_titulos\", "
                + "\"promptParameters\": [{\"id\": \"CODPARC\", \"value\": \"500\"}, {\"id\": \"CODUSU\", \"value\": \"99\"}]}");
        assertEquals("lvl_titulos", resolved.get("levelId").getAsString());
        String content = resolved.getAsJsonObject("content").toString();
        assertTrue(content.contains("Cliente Alfa"), content);
        assertTrue(content.contains("\"text\":\"2\""), content);
        assertTrue(!content.contains("Cliente Beta"), content);
    }

    @Test
    void resolveLevelTakesTheCallingPartnerForAParameterOfTheSignedInPartner() throws Exception {
        // Gives CODPARC the context PARC_LOG. With no prompt parameters, the level then takes
        // partner 501 from CURRENTCODPARC, which is why "Cliente Beta" shows up.
        NewOrderTest.sql("INSERT INTO PECPDS (CODDSB, IDPARAM, CONTEXTO) VALUES (1, 'CODPARC', 'PARC_LOG')");
        String content = ok("PECDashboardSP.resolveLevel", "{\"CURRENTCODUSU\": 10, \"CURRENTCODPARC\": 501, \"CODDSB\": 1, \"LEVEL_ID\": \"lvl_titulos\"}")
                .getAsJsonObject("content").toString();
        assertTrue(content.contains("Cliente Beta"), content);
    }

    @Test
    void dashboardListenerAcceptsOnlyOneLevelGadgetsAndImportsTheirParameters() throws Exception {
        // Gadget 71 is refused with "Gadget inválido", and nothing is saved for dashboard 3.
        Exception invalido = assertThrows(Exception.class, () -> PecTest.save("PecDashboard", "{\"CODDSB\": 3, \"TITULO\": \"Pizza\", \"NUGDG\": 71, \"ATIVO\": \"S\"}"));
        assertTrue(invalido.getMessage().contains("Gadget inválido"));
        // Gadget 70 is accepted, and saving it imports its two parameters for the new dashboard 3.
        PecTest.save("PecDashboard", "{\"CODDSB\": 3, \"TITULO\": \"Títulos\", \"NUGDG\": 70, \"ATIVO\": \"S\"}");
        assertEquals(2, rows("SELECT 1 FROM PECPDS WHERE CODDSB = 3").size());
    }
}
