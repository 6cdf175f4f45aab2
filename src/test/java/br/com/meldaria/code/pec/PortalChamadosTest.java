/*
 * Tests the call services on the portal-chamados.sql seed: listing a partner's calls, opening a
 * call, which also writes a notice to TSIAVI, and storing feedback. It also tests the PecChamados
 * listener that guards saves made from the host's screens. PECChamadosSP calls carry CODPARC and
 * the user inside the body, while PECCallSP takes them from the CURRENT keys in USER. Each test
 * starts from a new database, so rows counted in one never carry over.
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

class PortalChamadosTest {

    /**
     * Unlike the USER constants in the order tests, this one has no trailing comma, so the bodies
     * add ", " after it.
     */
    private static final String USER = "\"CURRENTCODUSU\": 10, \"CURRENTCODPARC\": 500, \"CURRENTCODCONTATO\": 1";

    @BeforeEach
    void seed() throws Exception {
        PecTest.database("portal-chamados.sql");
    }

    @Test
    void listarChamadosListsThePartnersActiveCallsNewestFirst() {
        // Partner 500 has two active calls, newest (2) first; a page of size 1 at index 1 holds
        // the remaining one.
        JsonObject page = ok("PECChamadosSP.listarChamados", "{\"CODPARC\": 500, \"PAGE\": 0, \"SIZE\": 10}");
        JsonArray content = page.getAsJsonArray("content");
        assertEquals(2, content.size());
        assertEquals(2, content.get(0).getAsJsonObject().get("codigo").getAsInt());
        assertEquals("CONCLUIDO", content.get(0).getAsJsonObject().get("status").getAsString());
        assertEquals(2, page.get("numberOfElements").getAsInt());
        assertEquals(1, ok("PECChamadosSP.listarChamados", "{\"CODPARC\": 500, \"PAGE\": 1, \"SIZE\": 1}").getAsJsonArray("content").size());
        assertTrue(error("PECChamadosSP.listarChamados", "{\"PAGE\": 0, \"SIZE\": 10}").contains("parceiro"));
    }

    @Test
    void salvarChamadoStoresTheCallAndNoticesTheCategorysUser() throws Exception {
        // Opens a call for partner 501 in category 100; the stored row starts with STATUS A, and a
        // notice is written for user 7 with a title naming the sender.
        ok("PECChamadosSP.salvarChamado", "{\"CODPARC\": 501, \"CHAMADO\": {\"codUsu\": 10, \"codContato\": 2, \"situacao\": \"Entrega\", \"categoria\": 100}}");
        var call = rows("SELECT * FROM PECPGT WHERE CODPARC = 501 AND SITUACAO = 'Entrega'").get(0);
        assertEquals("A", call.get("STATUS"));
        var notice = rows("SELECT TITULO, DESCRICAO, CODUSU FROM TSIAVI").get(0);
        assertEquals("Novo chamado enviado por Ana", notice.get("TITULO"));
        assertEquals(7, ((Number) notice.get("CODUSU")).intValue());
        // A call without categoria is refused, and so is category 101, whose message mentions grau
        // 1; neither failure stores a row.
        assertTrue(error("PECChamadosSP.salvarChamado", "{\"CODPARC\": 501, \"CHAMADO\": {\"codUsu\": 10, \"codContato\": 2, \"situacao\": \"X\"}}").contains("categoria"));
        assertTrue(error("PECChamadosSP.salvarChamado", "{\"CODPARC\": 501, \"CHAMADO\": {\"codUsu\": 10, \"codContato\": 2, \"situacao\": \"X\", \"categoria\": 101}}").contains("grau 1"));
        assertEquals(0, rows("SELECT 1 FROM PECPGT WHERE SITUACAO = 'X'").size());
    }

    @Test
    void feedbackStoresTheMessage() throws Exception {
        // The response key is spelled menssagem; DTCRIACAO is filled by the service, since the
        // body sends no date.
        assertEquals("Obrigado pelo feedback :)!", ok("PECChamadosSP.feedback", "{\"CODUSU\": 10, \"CODPARC\": 500, \"DESCRICAO\": \"Muito bom\"}").get("menssagem").getAsString());
        var row = rows("SELECT CODUSU, CODPARC, DESCRICAO, DTCRIACAO FROM PECFBK").get(0);
        assertEquals("Muito bom", row.get("DESCRICAO"));
        assertTrue(row.get("DTCRIACAO") != null);
    }

    @Test
    void listCallAndSaveCallUseTheCallingPartner() throws Exception {
        JsonObject page = ok("PECCallSP.listCall", "{" + USER + ", \"REQUEST\": {\"page\": 0, \"size\": 10}}");
        assertEquals(2, page.get("totalElements").getAsInt());
        assertEquals("Boleto errado", page.getAsJsonArray("content").get(0).getAsJsonObject().get("situation").getAsString());
        // saveCall stores USER's codes (partner 500, user 10, contact 1) in CODPARC, CODUSU and
        // CODCTT, as the next query checks.
        assertEquals("Chamado enviado com sucesso!", ok("PECCallSP.saveCall", "{" + USER + ", \"CHAMADO\": {\"situation\": \"Nota fiscal\", \"category\": 100}}").get("message").getAsString());
        assertEquals(1, rows("SELECT 1 FROM PECPGT WHERE CODPARC = 500 AND CODUSU = 10 AND CODCTT = 1 AND SITUACAO = 'Nota fiscal'").size());
        // Without CURRENTCODUSU the save is refused, and without CURRENTCODPARC so is the listing.
        assertTrue(error("PECCallSP.saveCall", "{\"CURRENTCODPARC\": 500, \"CHAMADO\": {\"situation\": \"Y\", \"category\": 100}}").contains("usuário"));
        assertTrue(error("PECCallSP.listCall", "{\"REQUEST\": {\"page\": 0, \"size\": 10}}").contains("parceiro"));
    }

    @Test
    void chamadoListenerLocksConcludedCallsAndRecordsWhoAnswers() throws Exception {
        // Call 2 is concluded, as the listing test shows, so any change to it is refused.
        Exception concluded = assertThrows(Exception.class, () -> PecTest.save("PecChamados", "{\"CODPGT\": 2, \"SOLUCAO\": \"Outra\"}"));
        assertTrue(concluded.getMessage().contains("concluído"));
        // Saving a SOLUCAO on call 1 from the screen stores the screen's host user, 7, as
        // CODUSURESP.
        PecTest.save("PecChamados", "{\"CODPGT\": 1, \"SOLUCAO\": \"Enviado hoje.\"}");
        assertEquals(7, ((Number) rows("SELECT CODUSURESP FROM PECPGT WHERE CODPGT = 1").get(0).get("CODUSURESP")).intValue());
        // A new call saved from the screen without CODUSU is refused.
        Exception semUsuario = assertThrows(Exception.class, () -> PecTest.save("PecChamados", "{\"CODPARC\": 500, \"SITUACAO\": \"Sem usuário\", \"CODFAQ\": 100}"));
        assertTrue(semUsuario.getMessage().contains("usuário"));
    }
}
