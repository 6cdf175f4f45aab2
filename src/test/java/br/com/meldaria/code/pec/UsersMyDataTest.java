/*
 * Tests the "my data" services end to end by calling each service by name with a JSON request body
 * and then reading the affected PECUSU, TGFCTT and TGFPAR columns back with plain SQL. Successful
 * calls go through PecTest.ok, whose JsonObject result is inspected for messages or data. Rejected
 * calls go through PecTest.error, whose returned text must match the Portuguese message exactly.
 * Every test starts from the rows loaded from users.sql.
 */
package br.com.meldaria.code.pec;

import static br.com.meldaria.code.pec.PecTest.error;
import static br.com.meldaria.code.pec.PecTest.ok;
import static br.com.meldaria.code.pec.PecTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.BeforeEach;
import org.mindrot.jbcrypt.BCrypt;
import org.junit.jupiter.api.Test;

/** My data: the old PECMeusDadosSP and the new PECMyDataSP. */
class UsersMyDataTest {
    /**
     * A bare JSON member list without braces, so each test wraps it as "{" + ANA + ... + "}" and
     * can append more members after a comma; user 10, partner 100 and contact 1 are the rows the
     * assertions below read back.
     */
    private static final String ANA = "\"CODUSU\": 10, \"CODPARC\": 100, \"CODCONTATO\": 1";

    /**
     * Runs before each test so that writes such as the new password or margin from one test are
     * not what another test's assertions see.
     */
    @BeforeEach
    void seed() throws Exception {
        PecTest.database("users.sql");
    }

    /**
     * Returns the first value of the first row. The map's entry order matters only when a query
     * selects several columns, and every query here selects one. A query with no rows fails in
     * get(0) rather than returning null.
     */
    private static Object column(String sql) throws Exception {
        return rows(sql).get(0).values().iterator().next();
    }

    @Test
    void meusDadosGetShowsTheBudgetOnlyWhenThePortalUsesIt() {
        JsonObject dados = ok("PECMeusDadosSP.get", "{" + ANA + "}");
        // The whole response is the failure message, so a missing or false "exibe" shows what the
        // service actually sent.
        assertEquals(true, dados.getAsJsonObject("orcamento").get("exibe").getAsBoolean(), dados.toString());
        assertEquals(10, dados.getAsJsonObject("orcamento").get("margemContribuicao").getAsInt());
    }

    @Test
    void meusDadosAtualizarWritesUserContactAndMargin() throws Exception {
        ok("PECMeusDadosSP.atualizar", "{" + ANA + ", \"MEUSDADOS\": {\"nome\": \"Ana Maria\", "
                + "\"contato\": {\"email\": \"nova@loja.com\", \"telefone\": \"1911112222\"}, \"orcamento\": {\"margemContribuicao\": 12.5}}}");
        assertEquals("Ana Maria", column("SELECT NOME FROM PECUSU WHERE CODUSU = 10"));
        assertEquals("nova@loja.com", column("SELECT EMAIL FROM TGFCTT WHERE CODPARC = 100 AND CODCONTATO = 1"));
        // Compares with compareTo rather than equals because BigDecimal.equals also compares
        // scale, so 12.5 stored back as 12.50 would fail equals but give 0 here.
        assertEquals(0, new java.math.BigDecimal("12.5").compareTo((java.math.BigDecimal) column("SELECT PECMARGEMORC FROM TGFPAR WHERE CODPARC = 100")));
        // An empty name must be rejected with this message instead of being written.
        assertEquals("Informe o nome do usuário!", error("PECMeusDadosSP.atualizar", "{" + ANA + ", \"MEUSDADOS\": {\"nome\": \"\"}}"));
    }

    @Test
    void meusDadosAtuatizarOrcamentoWritesThePartnersMargin() throws Exception {
        ok("PECMeusDadosSP.atuatizarOrcamento", "{" + ANA + ", \"ORCAMENTO\": {\"margemContribuicao\": 7}}");
        assertEquals(0, new java.math.BigDecimal("7").compareTo((java.math.BigDecimal) column("SELECT PECMARGEMORC FROM TGFPAR WHERE CODPARC = 100")));
        // With no ORCAMENTO member in the request there is nothing to update, and the service must
        // answer with this error.
        assertEquals("Por favor informe os dados a serem atualizados", error("PECMeusDadosSP.atuatizarOrcamento", "{" + ANA + "}"));
    }

    @Test
    void meusDadosAlterarSenhaChecksTheCurrentPassword() throws Exception {
        assertEquals("Senha atual inválida!", error("PECMeusDadosSP.alterarSenha", "{" + ANA
                + ", \"ALTERARSENHA\": {\"senha\": \"errada\", \"nova\": \"nova1\", \"confirmacao\": \"nova1\"}}"));
        // The current password is right here ("segredo"), so only the mismatch between nova1 and
        // nova2 can cause this error.
        assertEquals("O confirmar senha dever ser igual a senha!", error("PECMeusDadosSP.alterarSenha", "{" + ANA
                + ", \"ALTERARSENHA\": {\"senha\": \"segredo\", \"nova\": \"nova1\", \"confirmacao\": \"nova2\"}}"));
        Object before = column("SELECT SENHA FROM PECUSU WHERE CODUSU = 10");
        ok("PECMeusDadosSP.alterarSenha", "{" + ANA + ", \"ALTERARSENHA\": {\"senha\": \"segredo\", \"nova\": \"nova1\", \"confirmacao\": \"nova1\"}}");
        String after = (String) column("SELECT SENHA FROM PECUSU WHERE CODUSU = 10");
        assertNotEquals(before, after);
        // The stored value is a BCrypt hash, not the plain text, so it is checked with checkpw
        // instead of equality with "nova1".
        assertTrue(BCrypt.checkpw("nova1", after));
    }

    @Test
    void myDataUpdateImageStoresAndRemovesThePhoto() throws Exception {
        assertEquals("Foto atualizada com sucesso!", ok("PECMyDataSP.updateImage", "{" + ANA + ", \"FOTO\": \"AQIDBA==\"}").get("message").getAsString());
        // The test expects four bytes in the BLOB, meaning the service stores the decoded bytes
        // and not the Base64 text.
        assertEquals(4, ((Number) column("SELECT OCTET_LENGTH(FOTO) FROM PECUSU WHERE CODUSU = 10")).intValue());
        // An empty FOTO string removes the photo, which the next assertion sees as a NULL column.
        assertEquals("Foto removida com sucesso!", ok("PECMyDataSP.updateImage", "{" + ANA + ", \"FOTO\": \"\"}").get("message").getAsString());
        assertNull(column("SELECT FOTO FROM PECUSU WHERE CODUSU = 10"));
        // Without CODUSU the service refuses the call even though the partner and contact are
        // given.
        assertEquals("Por favor informe o usuário!", error("PECMyDataSP.updateImage", "{\"CODPARC\": 100, \"CODCONTATO\": 1}"));
    }

    @Test
    void myDataUpdateMyDataWritesUserContactAndBudget() throws Exception {
        // The newer service reads English member names (name, contact.phone,
        // budget.contributionMargin) inside the same MEUSDADOS wrapper.
        JsonObject done = ok("PECMyDataSP.updateMyData", "{" + ANA + ", \"MEUSDADOS\": {\"name\": \"Ana Paula\", "
                + "\"contact\": {\"email\": \"paula@loja.com\", \"phone\": \"1933334444\"}, \"budget\": {\"contributionMargin\": 3}}}");
        assertEquals("Dados atualizados com sucesso!", done.get("message").getAsString());
        assertEquals("Ana Paula", column("SELECT NOME FROM PECUSU WHERE CODUSU = 10"));
        assertEquals("1933334444", column("SELECT TELEFONE FROM TGFCTT WHERE CODPARC = 100 AND CODCONTATO = 1"));
        assertEquals(0, new java.math.BigDecimal("3").compareTo((java.math.BigDecimal) column("SELECT PECMARGEMORC FROM TGFPAR WHERE CODPARC = 100")));
    }

    @Test
    void myDataChangePasswordOfTheCallingUser() throws Exception {
        // changePassword identifies the caller by the CURRENT-prefixed keys, here user 11 with
        // contact 3, rather than by CODUSU.
        String calling = "\"CURRENTCODUSU\": 11, \"CURRENTCODPARC\": 100, \"CURRENTCODCONTATO\": 3";
        assertEquals("Senha atual inválida!", error("PECMyDataSP.changePassword", "{" + calling
                + ", \"ALTERARSENHA\": {\"currentPassword\": \"errada\", \"newPassword\": \"n1\", \"confirmationPassword\": \"n1\"}}"));
        JsonObject done = ok("PECMyDataSP.changePassword", "{" + calling
                + ", \"ALTERARSENHA\": {\"currentPassword\": \"outra\", \"newPassword\": \"n1\", \"confirmationPassword\": \"n1\"}}");
        assertEquals("Senha alterada com sucesso!", done.get("message").getAsString());
        assertTrue(BCrypt.checkpw("n1", (String) column("SELECT SENHA FROM PECUSU WHERE CODUSU = 11")));
    }
}
