/*
 * Tests the screen-builder service PECScreenBuilderSP and the listeners that run when the
 * PecConstrutorTela and PecConstrutorTelaFormCampos entities are saved or removed. Service calls
 * go through PecTest.ok, which returns the JSON response, or PecTest.error, which returns the
 * error text. Entity changes go through PecTest.save and PecTest.remove, and their effects are
 * read back with SQL through PecTest.rows. Every test starts from the portal-telas.sql seed, so
 * ids such as screen 5, field 9000102 and record CODVIS 2 depend on that script's rows.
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

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PortalConstrutorTelasTest {

    /**
     * JSON fragment that is spliced in right after an opening brace. It carries the signed-in
     * user, partner and contact that the services read. Leaving it out, as the last check of the
     * first test does, gives an error that mentions the partner.
     */
    private static final String USER = "\"CURRENTCODUSU\": 10, \"CURRENTCODPARC\": 500, \"CURRENTCODCONTATO\": 1";

    @BeforeEach
    void seed() throws Exception {
        // Runs before every test, so each test sees the same seeded screens, fields and AD_VISITA
        // records no matter what an earlier test saved or removed.
        PecTest.database("portal-telas.sql");
    }

    @Test
    void listFormFieldsGroupsTheScreensFields() {
        // Screen 5 gives three field groups. The checks below search the serialized array, so they
        // do not depend on the order of the groups.
        JsonArray groups = ok("PECScreenBuilderSP.listFormFields", "{" + USER + ", \"ID\": 5}").getAsJsonArray("content");
        assertEquals(3, groups.size());
        String all = groups.toString();
        assertTrue(all.contains("\"grouping\":\"Visita\"") && all.contains("\"grouping\":\"Agenda\""), all);
        assertTrue(all.contains("\"mask\":\"dateTime\""), all);
        // Screen 6 exists but is refused for forms. A body without the USER fields fails on the
        // partner check before any screen lookup matters.
        assertTrue(error("PECScreenBuilderSP.listFormFields", "{" + USER + ", \"ID\": 6}").contains("Formulário não permitido"));
        assertTrue(error("PECScreenBuilderSP.listFormFields", "{\"ID\": 5}").contains("parceiro"));
    }

    @Test
    void listFormFieldOptionsListsTheForeignEntityForTheUser() {
        // Field 9000102 is the CODPARC field that the save test fills. Its options come from the
        // foreign entity filtered for the user, which is why "Cliente Beta" is listed and "Cliente
        // Antigo" is not.
        JsonArray options = ok("PECScreenBuilderSP.listFormFieldOptions", "{" + USER + ", \"ID\": 5, \"IDFIELD\": 9000102}").getAsJsonArray("content");
        assertEquals(2, options.size());
        assertTrue(options.toString().contains("Cliente Beta") && !options.toString().contains("Cliente Antigo"), options.toString());
        // Field 9000103 is the ASSUNTO text field and yields an empty option list, not an error.
        assertEquals(0, ok("PECScreenBuilderSP.listFormFieldOptions", "{" + USER + ", \"ID\": 5, \"IDFIELD\": 9000103}").getAsJsonArray("content").size());
    }

    @Test
    void saveStoresARecordOfTheScreensEntity() throws Exception {
        // The request lists values by field id and name. CODUSU is sent as 99 on purpose, to show
        // below that the stored user does not come from the request.
        JsonObject saved = ok("PECScreenBuilderSP.save", "{" + USER + ", \"REQUEST\": {\"id\": 5, \"values\": ["
                + "{\"id\": 9000103, \"name\": \"ASSUNTO\", \"value\": \"Apresentação\"}, {\"id\": 9000102, \"name\": \"CODPARC\", \"value\": \"501\"}, "
                + "{\"id\": 9000104, \"name\": \"DTVISITA\", \"value\": \"2026-03-01 09:00:00\"}, {\"id\": 9000105, \"name\": \"CODUSU\", \"value\": \"99\"}]}}");
        assertEquals("Registro salvo com sucesso!", saved.get("message").getAsString());
        // The new record gets id 2 because the seed already holds record 1, the "Primeira visita"
        // that listData returns.
        assertEquals("2", saved.get("id").getAsString());
        Map<String, Object> row = rows("SELECT * FROM AD_VISITA WHERE CODVIS = 2").get(0);
        assertEquals("Apresentação", row.get("ASSUNTO"));
        assertEquals(501, ((Number) row.get("CODPARC")).intValue());
        // The stored CODUSU is 10, the CURRENTCODUSU of USER, and not the 99 sent in the values.
        assertEquals(10, ((Number) row.get("CODUSU")).intValue());
        // The date string arrives without fractional seconds. The trailing ".0" is how the stored
        // timestamp prints when it is read back.
        assertEquals("2026-03-01 09:00:00.0", row.get("DTVISITA").toString());
        // An empty values list is refused on the required ASSUNTO field.
        assertTrue(error("PECScreenBuilderSP.save", "{" + USER + ", \"REQUEST\": {\"id\": 5, \"values\": []}}").contains("Assunto deve ser informado"));
    }

    @Test
    void listDataListsTheEntitysRecords() {
        // Page 0 of size 10 is wide enough to hold every seeded record, so totalElements 1 is the
        // whole entity.
        JsonObject page = ok("PECScreenBuilderSP.listData", "{" + USER + ", \"ID\": 5, \"REQUEST\": {\"page\": 0, \"size\": 10}}");
        assertEquals(1, page.get("totalElements").getAsInt());
        String content = page.getAsJsonArray("content").toString();
        assertTrue(content.contains("Primeira visita"), content);
        // Screen 6 is also refused for listing, with a message of its own.
        assertTrue(error("PECScreenBuilderSP.listData", "{" + USER + ", \"ID\": 6, \"REQUEST\": {\"page\": 0, \"size\": 10}}").contains("Listagem não permitida"));
    }

    @Test
    void construtorTelaListenerTakesTheTableOfTheEntityAndRenumbersTheScreens() throws Exception {
        // Saving a new screen with only instance 9901 leads the listener to fill in the table name
        // AD_VISITA and the icon "1" itself.
        PecTest.save("PecConstrutorTela", "{\"CODCFG\": 7, \"NOME\": \"Nova\", \"NUINSTANCIA\": 9901, \"ATIVO\": \"S\", \"EXBFORM\": \"S\", \"ORDEM\": 9}");
        Map<String, Object> tela = rows("SELECT NOMETAB, ICONE FROM PECCTL WHERE CODCFG = 7").get(0);
        assertEquals("AD_VISITA", tela.get("NOMETAB"));
        assertEquals("1", tela.get("ICONE"));
        // Screen 5 already has fields, so moving it to another instance is refused.
        Exception comCampos = assertThrows(Exception.class, () -> PecTest.save("PecConstrutorTela", "{\"CODCFG\": 5, \"NUINSTANCIA\": 9001}"));
        assertTrue(comCampos.getMessage().contains("Não é permitido alterar a instância"));
        PecTest.remove("PecConstrutorTela", "{\"CODCFG\": 6}");
        // Before the removal there are screens 5, 6 and the new 7, saved with ORDEM 9. After
        // screen 6 is removed, the two that remain are renumbered to 1 and 2, so ORDEM 9 does not
        // survive.
        assertEquals("[1, 2]", rows("SELECT ORDEM FROM PECCTL ORDER BY ORDEM").stream().map(r -> ((Number) r.get("ORDEM")).intValue()).toList().toString());
    }

    @Test
    void formCamposListenerCreatesTheStepAndRefusesRepeatedOrReadOnlyWithoutDefault() throws Exception {
        // The first field on screen 6 also creates its "Cadastro" step in PECCTP, which is checked
        // next along with the field row in PECCTF.
        PecTest.save("PecConstrutorTelaFormCampos", "{\"CODCFG\": 6, \"NUCAMPO\": 9000103, \"NOMECAMPO\": \"ASSUNTO\", \"ORDEM\": 1}");
        assertEquals(1, rows("SELECT 1 FROM PECCTP WHERE CODCFG = 6 AND DESCRPASSO = 'Cadastro'").size());
        assertEquals(1, rows("SELECT 1 FROM PECCTF WHERE CODCFG = 6 AND NUCAMPO = 9000103").size());
        // Field 9000103 is already on screen 5, so adding it again is refused.
        Exception repetido = assertThrows(Exception.class, () -> PecTest.save("PecConstrutorTelaFormCampos", "{\"CODCFG\": 5, \"NUCAMPO\": 9000103, \"NOMECAMPO\": \"ASSUNTO\"}"));
        assertTrue(repetido.getMessage().contains("Campo já configurado"));
        // A read-only field is refused when no default value is sent.
        Exception somenteLeitura = assertThrows(Exception.class, () -> PecTest.save("PecConstrutorTelaFormCampos", "{\"CODCFG\": 5, \"NUCAMPO\": 9000101, \"NOMECAMPO\": \"CODVIS\", \"READONLY\": \"S\"}"));
        assertTrue(somenteLeitura.getMessage().contains("somente leitura"));
        PecTest.remove("PecConstrutorTelaFormCampos", "{\"CODCFG\": 5, \"CODPASSO\": 1, \"NUCAMPO\": 9000103}");
        // Removing field 9000103 from step 1 of screen 5 leaves the other fields numbered 1, 2 and
        // 3 with no gap.
        assertEquals("[1, 2, 3]", rows("SELECT ORDEM FROM PECCTF WHERE CODCFG = 5 ORDER BY ORDEM").stream().map(r -> ((Number) r.get("ORDEM")).intValue()).toList().toString());
    }
}
