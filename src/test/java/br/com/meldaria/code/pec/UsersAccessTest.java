/*
 * Exercises the user, contact and delivery-point calls of PECUsuariosSP against the users.sql
 * data. It reads results both from the JSON reply and straight from the tables PECUSU, PECCTT,
 * TGFCTT and PECENT. ok yields a reply as JSON, and error yields the message of a rejected
 * request. The access checks rely on user 10 with contact 1 being allowed, and on user 11 with
 * contact 3 being refused. Each test reseeds the data, so inserts and updates in one test never
 * reach another.
 */
package br.com.meldaria.code.pec;

import static br.com.meldaria.code.pec.PecTest.error;
import static br.com.meldaria.code.pec.PecTest.ok;
import static br.com.meldaria.code.pec.PecTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mindrot.jbcrypt.BCrypt;

/** Users, their contacts and delivery points: the old PECUsuariosSP. */
class UsersAccessTest {
    /**
     * Full permission set for a contact. Each flag lands in a PECCTT column stored as S for true
     * and N for false: novoPedido true gives NOVOPED S, and boleto false gives BOLETO N.
     * salvarEEditarContato reuses this text with boleto flipped, and with name and active fields
     * spliced in before permissoes.
     */
    private static final String PERMISSOES = "{\"permissoes\": {\"ordemServico\": false, \"novoPedido\": true, \"notaFiscal\": false, "
            + "\"financeiro\": true, \"liberacaoPedidos\": false, \"fichaTecnica\": false, \"faq\": true, \"detalhamentoPedido\": false, "
            + "\"controleAcesso\": false, \"campanhas\": false, \"meusDados\": true, \"boleto\": false, \"pedidos\": true, "
            + "\"relatorios\": false, \"editarPedidos\": false, \"refazerPedidos\": false}}";

    @BeforeEach
    void seed() throws Exception {
        PecTest.database("users.sql");
    }

    /**
     * First row of a query. get(0) throws when the query finds nothing, so a missing row fails the
     * test at once.
     */
    private static Map<String, Object> row(String sql) throws Exception {
        return rows(sql).get(0);
    }

    @Test
    void listarUsuariosOfThePartnerWithSearch() {
        // Partner 100 has two users in total; the pesquisa term narrows the page to a single one.
        JsonObject page = ok("PECUsuariosSP.listarUsuarios", "{\"CODPARC\": 100, \"PAGE\": 0, \"SIZE\": 10}");
        assertEquals(2, page.get("totalElements").getAsInt(), page.toString());
        JsonObject found = ok("PECUsuariosSP.listarUsuarios", "{\"CODPARC\": 100, \"PAGE\": 0, \"SIZE\": 10, \"FILTRO\": {\"pesquisa\": \"bru\"}}");
        assertEquals(1, found.getAsJsonArray("content").size());
        assertEquals("Bruno", found.getAsJsonArray("content").get(0).getAsJsonObject().get("nome").getAsString());
    }

    @Test
    void salvarEEditarUsuario() throws Exception {
        // A new user is saved active, and the password is stored as a BCrypt hash rather than as
        // the plain text sent.
        int codUsu = ok("PECUsuariosSP.salvarUsuario", "{\"NOME\": \"Carla\", \"EMAIL\": \"carla@cliente.com\", \"SENHA\": \"abc123\"}").get("codUsu").getAsInt();
        Map<String, Object> carla = row("SELECT * FROM PECUSU WHERE CODUSU = " + codUsu);
        assertEquals("S", carla.get("ATIVO"));
        assertTrue(BCrypt.checkpw("abc123", (String) carla.get("SENHA")));
        // A second save with an e-mail already on file is refused, and so is an address with no @
        // at all.
        assertEquals("E-mail já possui cadastro!", error("PECUsuariosSP.salvarUsuario", "{\"NOME\": \"Outra\", \"EMAIL\": \"carla@cliente.com\", \"SENHA\": \"x\"}"));
        assertEquals("Formato de e-mail inválido!", error("PECUsuariosSP.salvarUsuario", "{\"NOME\": \"Outra\", \"EMAIL\": \"carla\", \"SENHA\": \"x\"}"));

        // A two-byte photo is written directly so that the edit below, sent with ALTERAFOTO false,
        // can be seen to leave it untouched (LENGTH stays 2).
        NewOrderTest.sql("UPDATE PECUSU SET FOTO = X'0102' WHERE CODUSU = " + codUsu);
        // Editor identity: user 10 acting for partner 100 through contact 1, which the data allows
        // to edit other users.
        String admin = "\"CODUSU\": 10, \"CODPARC\": 100, \"CODCTT\": 1, ";
        ok("PECUsuariosSP.editarUsuario", "{" + admin + "\"CODUSUEDITA\": " + codUsu + ", \"NOME\": \"Carla Souza\", \"ATIVO\": false, \"ALTERAFOTO\": false}");
        carla = row("SELECT * FROM PECUSU WHERE CODUSU = " + codUsu);
        assertEquals("Carla Souza", carla.get("NOME"));
        assertEquals("N", carla.get("ATIVO"));
        assertEquals(2, ((Number) row("SELECT LENGTH(FOTO) AS N FROM PECUSU WHERE CODUSU = " + codUsu).get("N")).intValue());
        // Without CODUSUEDITA the edit has no target user and is refused.
        assertEquals("Por favor informe o Usuário!", error("PECUsuariosSP.editarUsuario", "{" + admin + "\"NOME\": \"x\", \"ATIVO\": true, \"ALTERAFOTO\": false}"));
        // User 11 through contact 3 lacks permission, and the refusal comes before any write, so
        // user 10 is still active afterwards.
        assertEquals("Você não tem permissão para essa ação!", error("PECUsuariosSP.editarUsuario",
                "{\"CODUSU\": 11, \"CODPARC\": 100, \"CODCTT\": 3, \"CODUSUEDITA\": 10, \"SENHA\": \"nova\", \"ATIVO\": false, \"ALTERAFOTO\": false}"));
        assertEquals("S", row("SELECT ATIVO FROM PECUSU WHERE CODUSU = 10").get("ATIVO"));
    }

    @Test
    void buscaUsuarioById() {
        JsonObject usuario = ok("PECUsuariosSP.buscaUsuarioById", "{\"CODUSU\": 11}");
        assertEquals("bruno@cliente.com", usuario.get("email").getAsString());
        assertEquals(true, usuario.get("ativo").getAsBoolean());
    }

    @Test
    void listarContatosNeedsAccessControl() {
        // CODUSUBUSCA picks whose contacts are listed. The caller's own CODUSU and CODCTT decide
        // whether the listing is allowed, as the refused call for user 11 shows.
        JsonObject page = ok("PECUsuariosSP.listarContatos", "{\"CODUSU\": 10, \"CODPARC\": 100, \"CODCTT\": 1, \"CODUSUBUSCA\": 10, \"PAGE\": 0, \"SIZE\": 10}");
        assertEquals(1, page.get("totalElements").getAsInt(), page.toString());
        JsonObject contato = page.getAsJsonArray("content").get(0).getAsJsonObject();
        assertEquals("Ana Compras", contato.get("nomeContato").getAsString());
        assertEquals(true, contato.getAsJsonObject("permissoes").get("controleAcesso").getAsBoolean());
        assertEquals("Você não tem permissão para essa ação!",
                error("PECUsuariosSP.listarContatos", "{\"CODUSU\": 11, \"CODPARC\": 100, \"CODCTT\": 3, \"CODUSUBUSCA\": 10, \"PAGE\": 0, \"SIZE\": 10}"));
    }

    @Test
    void aLaterPageOfContatosAndPontosEntregaGivesItsRow() throws Exception {
        // A second PECCTT link for user 10 and partner 100 makes two rows. With SIZE 1, page 1
        // must skip one row and return exactly the second, for contacts and delivery points alike.
        NewOrderTest.sql("INSERT INTO PECCTT (CODCTT, CODUSU, CODPARC) VALUES (3, 10, 100)");
        JsonArray contatos = ok("PECUsuariosSP.listarContatos", "{\"CODUSU\": 10, \"CODPARC\": 100, \"CODCTT\": 1, \"CODUSUBUSCA\": 10, \"PAGE\": 1, \"SIZE\": 1}").getAsJsonArray("content");
        assertEquals(1, contatos.size());
        assertEquals("Bruno Vendas", contatos.get(0).getAsJsonObject().get("nomeContato").getAsString());
        JsonArray pontos = ok("PECUsuariosSP.listarPontosEntrega", "{\"CODPARC\": 100, \"CODCTT\": 1, \"CODUSUBUSCA\": 10, \"PAGE\": 1, \"SIZE\": 1}").getAsJsonArray("content");
        assertEquals(1, pontos.size());
        assertEquals("Bruno Vendas", pontos.get(0).getAsJsonObject().get("nome").getAsString());
    }

    @Test
    void salvarEEditarContato() throws Exception {
        // Saving a contact writes a TGFCTT row marked PECTIPOCTT U and a PECCTT row for user 11
        // and partner 200 holding the flags. The returned CODCTT keys both rows.
        int codCtt = ok("PECUsuariosSP.salvarContato", "{\"NOME\": \"Bruno Compras\", \"CODUSU\": 11, \"CODPARC\": 200, \"ATIVO\": true, \"PERMISSOES\": " + PERMISSOES + "}")
                .get("CODCTT").getAsInt();
        assertEquals("U", row("SELECT PECTIPOCTT FROM TGFCTT WHERE CODPARC = 200 AND CODCONTATO = " + codCtt).get("PECTIPOCTT"));
        Map<String, Object> pecCtt = row("SELECT * FROM PECCTT WHERE CODUSU = 11 AND CODPARC = 200 AND CODCTT = " + codCtt);
        assertEquals("S", pecCtt.get("NOVOPED"));
        assertEquals("N", pecCtt.get("BOLETO"));

        // The edit takes name, active flag and permissions from one nested object. Afterwards
        // BOLETO turns S in PECCTT, while the new name and ATIVO N land in TGFCTT.
        ok("PECUsuariosSP.editarContato", "{\"CODCTT\": " + codCtt + ", \"CODUSUEDITA\": 11, \"CODPARC\": 200, \"PERMISSOES\": "
                + PERMISSOES.replace("\"boleto\": false", "\"boleto\": true").replace("{\"permissoes\"", "{\"nomeContato\": \"Bruno C.\", \"ativo\": false, \"permissoes\"") + "}");
        assertEquals("S", row("SELECT BOLETO FROM PECCTT WHERE CODUSU = 11 AND CODPARC = 200 AND CODCTT = " + codCtt).get("BOLETO"));
        Map<String, Object> contato = row("SELECT NOMECONTATO, ATIVO FROM TGFCTT WHERE CODPARC = 200 AND CODCONTATO = " + codCtt);
        assertEquals("Bruno C.", contato.get("NOMECONTATO"));
        assertEquals("N", contato.get("ATIVO"));

        // Read back by id, the contact carries its partner's name and the updated boleto
        // permission.
        JsonObject found = ok("PECUsuariosSP.buscaContatoById", "{\"CODPARC\": 200, \"CODUSUBUSCA\": 11, \"CODCTT\": " + codCtt + "}");
        assertEquals("Loja B", found.get("nomeParceiro").getAsString());
        assertEquals(true, found.getAsJsonObject("permissoes").get("boleto").getAsBoolean());
    }

    @Test
    void pontosDeEntregaDoContato() throws Exception {
        // Contact 1 of partner 100 has two delivery points.
        JsonObject page = ok("PECUsuariosSP.listarPontosEntrega", "{\"CODPARC\": 100, \"CODCTT\": 1, \"CODUSUBUSCA\": 10, \"PAGE\": 0, \"SIZE\": 10}");
        assertEquals(2, page.get("totalElements").getAsInt(), page.toString());
        assertEquals("Depósito Norte", page.getAsJsonArray("content").get(0).getAsJsonObject().get("nome").getAsString());

        // The options list holds one contact eligible as a delivery point, named by its value
        // field.
        JsonArray opcoes = ok("PECUsuariosSP.buscaContatosPontoEntrega", "{\"CODPARC\": 100, \"CODUSU\": 10, \"CODCTT\": 1}").getAsJsonArray("content");
        assertEquals(1, opcoes.size(), opcoes.toString());
        assertEquals("Depósito Sul", opcoes.get(0).getAsJsonObject().get("value").getAsString());

        // Linking contact 4 gives CODENT 3. Contact 1 is not of the delivery-point type, so
        // linking it is refused with its own message.
        int codEnt = ok("PECUsuariosSP.salvarPontoEntregaContato", "{\"CODCTTENT\": 4, \"CODPARC\": 100, \"CODCTT\": 1, \"CODUSU\": 10, "
                + "\"DIALIMITE\": 5, \"LIMITECREDITO\": 1000, \"USALIMITE\": false}").get("CODENT").getAsInt();
        assertEquals(3, codEnt);
        assertEquals("Por favor informe um Contato do tipo 'Ponto de Entrega'!", error("PECUsuariosSP.salvarPontoEntregaContato",
                "{\"CODCTTENT\": 1, \"CODPARC\": 100, \"CODCTT\": 1, \"CODUSU\": 10, \"USALIMITE\": false}"));

        // DIALIMITE is kept in PECENT.DTLIMTCREDITO, so the edit from 5 to 20 shows up in that
        // column.
        ok("PECUsuariosSP.editarPontoEntregaContato", "{\"CODCTTENT\": 4, \"CODPARC\": 100, \"CODCTT\": 1, \"CODUSU\": 10, \"CODENT\": 3, "
                + "\"DIALIMITE\": 20, \"LIMITECREDITO\": 2000, \"USALIMITE\": false}");
        assertEquals(20, ((Number) row("SELECT DTLIMTCREDITO FROM PECENT WHERE CODENT = 3").get("DTLIMTCREDITO")).intValue());

        // codCttEnt and usaLimite come back as they were sent in the edit.
        JsonObject ponto = ok("PECUsuariosSP.buscaPontoEntregaById", "{\"CODPARC\": 100, \"CODUSU\": 10, \"CODUSUBUSCA\": 10, \"CODCTT\": 1, \"CODENT\": 3}");
        assertEquals(4, ponto.get("codCttEnt").getAsInt(), ponto.toString());
        assertEquals(false, ponto.get("usaLimite").getAsBoolean());
    }
}
