/*
 * Covers sign-in, profile upkeep and password recovery through both the older PECLoginSP and the
 * newer PECAuthenticationSP, plus the partner list of PECPartnerChangeSP, against the users.sql
 * data. Tests check the JSON reply and then the tables behind it: PECUSU for passwords and the
 * last profile, TMDFMG for queued e-mails and PECREC for recovery requests. In the recovery tests,
 * recuperacaoSenha or passwordRecovery must run first. The key they return as url is what
 * novaSenha or newPassword then take as CHAVE.
 */
package br.com.meldaria.code.pec;

import static br.com.meldaria.code.pec.PecTest.error;
import static br.com.meldaria.code.pec.PecTest.ok;
import static br.com.meldaria.code.pec.PecTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mindrot.jbcrypt.BCrypt;

/** Sign-in (old PECLoginSP and new PECAuthenticationSP) and the partner change. */
class UsersLoginTest {

    @BeforeEach
    void seed() throws Exception {
        PecTest.database("users.sql");
    }

    /**
     * Current SENHA of a user, read raw so that a test can tell a BCrypt hash from the plain text.
     */
    private static String senha(int codUsu) throws Exception {
        return (String) rows("SELECT SENHA FROM PECUSU WHERE CODUSU = " + codUsu).get(0).get("SENHA");
    }

    @Test
    void loginFindsTheUserWithPartnerContactAndRoles() {
        // The e-mail is sent with spaces around it and is still found. The reply bundles the
        // contact count, the partner with its address, the contact and the roles.
        JsonObject dados = ok("PECLoginSP.login", "{\"EMAIL\": \" ana@cliente.com \"}");
        assertEquals(10, dados.get("codUsu").getAsInt());
        assertEquals(2, dados.get("qntContatos").getAsInt());
        assertEquals("Loja A", dados.getAsJsonObject("parceiro").get("nome").getAsString());
        assertTrue(dados.getAsJsonObject("parceiro").get("endereco").getAsString().contains("Rua das Flores, 15"));
        assertEquals("Ana Compras", dados.getAsJsonObject("contato").get("nome").getAsString());
        assertTrue(dados.get("roles").toString().contains("ROLE_CONTROLE_ACESSO"));
        // An unknown e-mail and a missing one get different messages.
        assertEquals("Usuário não encontrado!", error("PECLoginSP.login", "{\"EMAIL\": \"ninguem@cliente.com\"}"));
        assertEquals("Por favor informe o e-mail!", error("PECLoginSP.login", "{}"));
    }

    @Test
    void loginTakesTheGivenOrTheLastProfile() throws Exception {
        // Explicit CODPARC and CODCONTATO choose the profile. Without them, login falls back to
        // the CODPARCLOG and CODCTTLOG stored by atualizarUltimoContatoLogin, which is why the
        // last login again lands on partner 200.
        JsonObject filial = ok("PECLoginSP.login", "{\"EMAIL\": \"ana@cliente.com\", \"CODPARC\": 200, \"CODCONTATO\": 1}");
        assertEquals("Loja B", filial.getAsJsonObject("parceiro").get("nome").getAsString());
        ok("PECLoginSP.atualizarUltimoContatoLogin", "{\"CODUSU\": 10, \"CODPARC\": 200, \"CODCTT\": 1}");
        // Both columns are widened to long, so the map comparison doesn't depend on the columns'
        // numeric type.
        assertEquals(Map.of("CODPARCLOG", 200L, "CODCTTLOG", 1L), Map.of(
                "CODPARCLOG", ((Number) rows("SELECT CODPARCLOG FROM PECUSU WHERE CODUSU = 10").get(0).get("CODPARCLOG")).longValue(),
                "CODCTTLOG", ((Number) rows("SELECT CODCTTLOG FROM PECUSU WHERE CODUSU = 10").get(0).get("CODCTTLOG")).longValue()));
        assertEquals("Loja B", ok("PECLoginSP.login", "{\"EMAIL\": \"ana@cliente.com\"}").getAsJsonObject("parceiro").get("nome").getAsString());
    }

    @Test
    void buscaEmailAndBuscarParceiros() {
        JsonObject usuario = ok("PECLoginSP.buscaEmail", "{\"EMAIL\": \"ana@cliente.com\"}");
        assertEquals("Ana", usuario.get("nome").getAsString());
        assertEquals(1, usuario.get("codEmp").getAsInt(), usuario.toString());
        assertEquals("Usuário não encontrado!", error("PECLoginSP.buscaEmail", "{\"EMAIL\": \"ninguem@cliente.com\"}"));
        JsonObject parceiros = ok("PECLoginSP.buscarParceiros", "{\"CODUSU\": 10}");
        assertEquals(2, parceiros.get("totalElements").getAsInt());
        assertEquals("Loja A", parceiros.getAsJsonArray("content").get(0).getAsJsonObject().get("nomeParc").getAsString());
    }

    @Test
    void dadosDoUsuarioFotoEAtualizacao() throws Exception {
        JsonObject dados = ok("PECLoginSP.infoDadosUsuario", "{\"CODPARC\": 100, \"CODCONTATO\": 1, \"CODUSU\": 10}");
        assertEquals("ana@loja.com", dados.getAsJsonObject("contato").get("email").getAsString());
        // User 10 has no data under partner 100 through contact 3, so the lookup fails.
        assertEquals("Informações do usuário não encontradas!", error("PECLoginSP.infoDadosUsuario", "{\"CODPARC\": 100, \"CODCONTATO\": 3, \"CODUSU\": 10}"));

        // FOTO is sent as Base64 text and stored as decoded bytes: four Base64 characters give the
        // three bytes that OCTET_LENGTH counts.
        ok("PECLoginSP.atualizarFotoUsuario", "{\"CODPARC\": 100, \"CODCONTATO\": 1, \"CODUSU\": 10, \"FOTO\": \"AQID\"}");
        assertEquals(3, ((Number) rows("SELECT OCTET_LENGTH(FOTO) AS N FROM PECUSU WHERE CODUSU = 10").get(0).get("N")).intValue());

        // One call updates the contact's e-mail and phone and the user's name and password. The
        // reply echoes the new values, and the password is stored hashed.
        JsonObject atualizado = ok("PECLoginSP.atualizarInfoDadosUsuario", "{\"CODPARC\": 100, \"CODCONTATO\": 1, \"CODUSU\": 10, \"DADOS\": "
                + "{\"contato\": {\"email\": \"compras@loja.com\", \"telefone\": \"1988887777\"}, \"usuario\": {\"nome\": \"Ana Maria\", \"senha\": \"nova1\", \"confirmarSenha\": \"nova1\"}}}");
        assertEquals("compras@loja.com", atualizado.getAsJsonObject("contato").get("email").getAsString());
        assertEquals("Ana Maria", atualizado.getAsJsonObject("usuario").get("nome").getAsString());
        assertTrue(BCrypt.checkpw("nova1", senha(10)));
        // A confirmation that differs from the new password is refused.
        assertEquals("O confirmar senha dever ser igual a senha!", error("PECLoginSP.atualizarInfoDadosUsuario", "{\"CODPARC\": 100, \"CODCONTATO\": 1, \"CODUSU\": 10, \"DADOS\": "
                + "{\"usuario\": {\"nome\": \"Ana\", \"senha\": \"a\", \"confirmarSenha\": \"b\"}}}"));
    }

    @Test
    void recuperacaoENovaSenha() throws Exception {
        // The recovery key comes back as url. It is also queued in TMDFMG as a pending e-mail to
        // the user, whose message embeds that key. An unknown e-mail fails with a send error.
        String chave = ok("PECLoginSP.recuperacaoSenha", "{\"EMAIL\": \"ana@cliente.com\", \"CURRENTCODEMP\": 1}").get("url").getAsString();
        Map<String, Object> email = rows("SELECT EMAIL, ASSUNTO, STATUS, MENSAGEM FROM TMDFMG").get(0);
        assertEquals("ana@cliente.com", email.get("EMAIL"));
        assertEquals("Pendente", email.get("STATUS"));
        assertTrue(email.get("MENSAGEM").toString().contains("http://portal/nova-senha?key=" + chave));
        assertEquals("Erro ao enviar o email de recuperação de senha.", error("PECLoginSP.recuperacaoSenha", "{\"EMAIL\": \"ninguem@cliente.com\", \"CURRENTCODEMP\": 1}"));

        // Using the key sets the password and stamps DHUTILIZACAO in PECREC, so the same key is
        // refused the second time.
        ok("PECLoginSP.novaSenha", "{\"SENHA\": \"trocada\", \"CHAVE\": \"" + chave + "\"}");
        assertEquals("trocada", senha(10));
        assertNotNull(rows("SELECT DHUTILIZACAO FROM PECREC").get(0).get("DHUTILIZACAO"));
        assertEquals("Link já utilizado", error("PECLoginSP.novaSenha", "{\"SENHA\": \"outra\", \"CHAVE\": \"" + chave + "\"}"));

        String antiga = ok("PECLoginSP.recuperacaoSenha", "{\"EMAIL\": \"ana@cliente.com\", \"CURRENTCODEMP\": 1}").get("url").getAsString();
        // Moving the unused request two days back makes its key expire. The password set earlier
        // stays as it was.
        NewOrderTest.sql("UPDATE PECREC SET DHSOLICT = DATEADD('DAY', -2, DHSOLICT) WHERE DHUTILIZACAO IS NULL");
        assertEquals("Link expirado", error("PECLoginSP.novaSenha", "{\"SENHA\": \"outra\", \"CHAVE\": \"" + antiga + "\"}"));
        assertEquals("trocada", senha(10));
    }

    @Test
    void trocarSenhaChecksTheCurrentPassword() throws Exception {
        // The current password must match the stored hash. The new one must differ even in letter
        // case, since NOVA2 is refused after nova2.
        assertEquals("Senha inválida", error("PECLoginSP.trocarSenha",
                "{\"TROCASENHA\": {\"email\": \"ana@cliente.com\", \"senhaAtual\": \"errada\", \"novaSenha\": \"nova2\"}}"));
        ok("PECLoginSP.trocarSenha", "{\"TROCASENHA\": {\"email\": \"ana@cliente.com\", \"senhaAtual\": \"segredo\", \"novaSenha\": \"nova2\"}}");
        assertTrue(BCrypt.checkpw("nova2", senha(10)));
        assertEquals("A nova senha deve ser diferente da atual!", error("PECLoginSP.trocarSenha",
                "{\"TROCASENHA\": {\"email\": \"ana@cliente.com\", \"senhaAtual\": \"nova2\", \"novaSenha\": \"NOVA2\"}}"));
    }

    @Test
    void authenticationLoginAndLastContact() throws Exception {
        // The newer login replies with English field names, the partner's company name and the
        // user's roles.
        JsonObject myData = ok("PECAuthenticationSP.login", "{\"EMAIL\": \"ana@cliente.com\"}");
        assertEquals(10, myData.get("userId").getAsInt());
        assertEquals("Loja A Ltda", myData.getAsJsonObject("partner").get("companyName").getAsString());
        assertTrue(myData.get("roles").toString().contains("ROLE_ADMINISTRADOR_PORTAL"));
        assertEquals("Usuário não encontrado!", error("PECAuthenticationSP.login", "{\"EMAIL\": \"ninguem@cliente.com\"}"));

        // Stores contact 3 as user 11's last login contact in CODCTTLOG.
        ok("PECAuthenticationSP.updateLastContactLogin", "{\"CODUSU\": 11, \"CODPARC\": 100, \"CODCTT\": 3}");
        assertEquals(3, ((Number) rows("SELECT CODCTTLOG FROM PECUSU WHERE CODUSU = 11").get(0).get("CODCTTLOG")).intValue());
    }

    @Test
    void authenticationPasswordRecoveryAndNewPassword() throws Exception {
        JsonObject sent = ok("PECAuthenticationSP.passwordRecovery", "{\"CURRENTCODEMP\": 1, \"REQUEST\": {\"email\": \"bruno@cliente.com\"}}");
        assertEquals("Email de redefinição de senha foi enviado com sucesso!", sent.get("message").getAsString());
        String key = sent.get("url").getAsString();
        assertTrue(rows("SELECT MENSAGEM FROM TMDFMG WHERE EMAIL = 'bruno@cliente.com'").get(0).get("MENSAGEM").toString().contains(key));

        // A key built by hand rather than issued by passwordRecovery is refused as invalid.
        assertEquals("Link inválido", error("PECAuthenticationSP.newPassword", "{\"SENHA\": \"x\", \"CHAVE\": \""
                + java.util.Base64.getEncoder().encodeToString("1:10:01/01/2024 10:00:00:abc".getBytes()) + "\"}"));
        ok("PECAuthenticationSP.newPassword", "{\"SENHA\": \"nova3\", \"CHAVE\": \"" + key + "\"}");
        assertEquals("nova3", senha(11));
        assertEquals("Link já utilizado", error("PECAuthenticationSP.newPassword", "{\"SENHA\": \"nova4\", \"CHAVE\": \"" + key + "\"}"));

        String old = ok("PECAuthenticationSP.passwordRecovery", "{\"CURRENTCODEMP\": 1, \"REQUEST\": {\"email\": \"bruno@cliente.com\"}}").get("url").getAsString();
        // As in the older flow, a request aged two days gives an expired key, and the password
        // from the successful reset stays.
        NewOrderTest.sql("UPDATE PECREC SET DHSOLICT = DATEADD('DAY', -2, DHSOLICT) WHERE DHUTILIZACAO IS NULL");
        assertEquals("Link expirado", error("PECAuthenticationSP.newPassword", "{\"SENHA\": \"nova4\", \"CHAVE\": \"" + old + "\"}"));
        assertEquals("nova3", senha(11));
    }

    @Test
    void authenticationChangePassword() throws Exception {
        assertEquals("Senha inválida", error("PECAuthenticationSP.changePassword",
                "{\"TROCASENHA\": {\"email\": \"bruno@cliente.com\", \"currentPassword\": \"errada\", \"newPassword\": \"nova5\"}}"));
        // Success returns a message and replaces the hash, so the old password no longer matches.
        JsonObject done = ok("PECAuthenticationSP.changePassword",
                "{\"TROCASENHA\": {\"email\": \"bruno@cliente.com\", \"currentPassword\": \"outra\", \"newPassword\": \"nova5\"}}");
        assertEquals("Senha redefinida com sucesso!", done.get("message").getAsString());
        assertTrue(BCrypt.checkpw("nova5", senha(11)));
        assertFalse(BCrypt.checkpw("outra", senha(11)));
    }

    @Test
    void partnerChangeListsThePartnersOfTheCallingUser() {
        // Partners are found through CURRENTCODUSU. User 10 has two, and the second is checked by
        // its partnerName.
        JsonObject partners = ok("PECPartnerChangeSP.listPartners", "{\"CURRENTCODUSU\": 10}");
        assertEquals(2, partners.get("totalElements").getAsInt());
        assertEquals("Loja B", partners.getAsJsonArray("content").get(1).getAsJsonObject().get("partnerName").getAsString());
    }
}
