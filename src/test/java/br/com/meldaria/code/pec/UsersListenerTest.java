/*
 * Checks the listeners of users, contacts, delivery points and partners. The tests save or remove
 * records through PecTest.save, remove and screen, then read the tables back. Before each test,
 * users.sql is reloaded. Rules that refuse a save are checked through the message returned by
 * refused, by its exact text or by a part of it.
 */
package br.com.meldaria.code.pec;

import static br.com.meldaria.code.pec.PecTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.meldaria.host.HostDatabase;

import com.google.gson.JsonObject;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mindrot.jbcrypt.BCrypt;

/** The listeners of users, contacts, delivery points and partners, run by saving records through the host. */
class UsersListenerTest {

    @BeforeEach
    void seed() throws Exception {
        PecTest.database("users.sql");
    }

    private static Map<String, Object> row(String sql) throws Exception {
        return rows(sql).get(0);
    }

    /**
     * assertThrows fails the test if the save goes through; otherwise the thrown exception's
     * message is returned for comparison.
     */
    private static String refused(String entity, String fields) {
        return assertThrows(Exception.class, () -> PecTest.save(entity, fields)).getMessage();
    }

    @Test
    void usuarioListenerHashesThePasswordAndSetsItsExpiry() throws Exception {
        // A new user is saved without CODUSU. SENHA ends up as a bcrypt hash of eva123, and a
        // password expiry date is set from DIASEXPSENHA 30.
        PecTest.save("PecUsuario", "{\"NOME\": \"Eva\", \"EMAIL\": \"eva@cliente.com\", \"SENHA\": \"eva123\", \"DIASEXPSENHA\": 30}");
        Map<String, Object> eva = row("SELECT * FROM PECUSU WHERE EMAIL = 'eva@cliente.com'");
        assertTrue(BCrypt.checkpw("eva123", (String) eva.get("SENHA")));
        assertNotNull(eva.get("DTEXPSENHA"));
        // A second user with the same email is refused.
        assertEquals("E-mail já possui cadastro!", refused("PecUsuario", "{\"NOME\": \"Eva 2\", \"EMAIL\": \"eva@cliente.com\", \"SENHA\": \"x\"}"));
        // Updating user 10 with zero expiry days is refused.
        assertEquals("\"Dias para expirar senha\" deve ser maior que 0.", refused("PecUsuario", "{\"CODUSU\": 10, \"DIASEXPSENHA\": 0}"));

        // Saving only a new SENHA on existing user 11 hashes it as well.
        PecTest.save("PecUsuario", "{\"CODUSU\": 11, \"SENHA\": \"renovada\"}");
        assertTrue(BCrypt.checkpw("renovada", (String) row("SELECT SENHA FROM PECUSU WHERE CODUSU = 11").get("SENHA")));
    }

    @Test
    void removingAUserRemovesItsContactsTheirDeliveryPointsAndReports() throws Exception {
        // User 11 is given a delivery point and a report row first, so that removing the user has
        // dependents to cascade to.
        PecTest.save("PecPontoEntrega", "{\"CODCTT\": 3, \"CODUSU\": 11, \"CODPARC\": 100, \"CODCTTENT\": 4}");
        PecTest.save("PecRelatoriosUsuario", "{\"CODUSU\": 11, \"CODPARC\": 100, \"CODCTT\": 3, \"NURFE\": 7}");
        PecTest.remove("PecUsuario", "{\"CODUSU\": 11}");
        assertEquals(0, rows("SELECT * FROM PECUSU WHERE CODUSU = 11").size());
        assertEquals(0, rows("SELECT * FROM PECCTT WHERE CODUSU = 11").size());
        assertEquals(0, rows("SELECT * FROM PECENT WHERE CODUSU = 11").size());
        assertEquals(0, rows("SELECT * FROM PECRUS WHERE CODUSU = 11").size());
        // User 10's two delivery points remain, so the removal touches only user 11.
        assertEquals(2, rows("SELECT * FROM PECENT WHERE CODUSU = 10").size());
    }

    @Test
    void removingAUserWithCallsAsksFirstAndGoesThroughWhenSentAgainInTheSession() throws Exception {
        // A PECPGT row is inserted for user 11 so that the user has a call on record.
        HostDatabase.runScript(HostDatabase.connection(), "INSERT INTO PECPGT (CODPGT, CODUSU, SITUACAO) VALUES (1, 11, 'Atraso')");
        // The first remove in session s1 returns a question event and message instead of removing,
        // so the user row is still there.
        JsonObject asked = PecTest.screen("remove", "PecUsuario", "{\"CODUSU\": 11}", "s1").getJsonResponse();
        assertEquals("br.com.meldaria.codepec.verificar.exclusao.usuario", asked.get("evento").getAsString());
        assertEquals("O usuário possui chamados no sistema. Deseja continuar com a ação?", asked.get("mensagem").getAsString());
        assertEquals(1, rows("SELECT * FROM PECUSU WHERE CODUSU = 11").size());
        // Sending the same remove again in the same session s1 goes through with status 1 and
        // deletes the user.
        assertEquals(1, PecTest.screen("remove", "PecUsuario", "{\"CODUSU\": 11}", "s1").getStatus());
        assertEquals(0, rows("SELECT * FROM PECUSU WHERE CODUSU = 11").size());
    }

    @Test
    void contatosListenerKeepsAPartnerContactToOneUserAndClearsAdmPortal() throws Exception {
        // Contact 1 of partner 100 is already linked to user 10, so linking it to user 11 is
        // refused with the existing user's email.
        assertEquals("Contato do parceiro deve ser único. Contato já cadastrado no email: ana@cliente.com !",
                refused("PecContato", "{\"CODCTT\": 1, \"CODUSU\": 11, \"CODPARC\": 100}"));
        // Saving the same link again for its own user 10 succeeds; afterwards ADMPORTAL is null
        // while BOLETO keeps the value sent.
        PecTest.save("PecContato", "{\"CODCTT\": 1, \"CODUSU\": 10, \"CODPARC\": 100, \"BOLETO\": \"S\"}");
        Map<String, Object> contato = row("SELECT ADMPORTAL, BOLETO FROM PECCTT WHERE CODCTT = 1 AND CODUSU = 10 AND CODPARC = 100");
        assertNull(contato.get("ADMPORTAL"));
        assertEquals("S", contato.get("BOLETO"));
    }

    @Test
    void contatoListenerRefusesATypeChangeThatBreaksALink() throws Exception {
        // Contact 2 is a delivery point of user 10, so changing its type to U is refused, and the
        // message names that user.
        assertTrue(refused("Contato", "{\"CODPARC\": 100, \"CODCONTATO\": 2, \"PECTIPOCTT\": \"U\"}")
                .startsWith("Contato com vínculo(Ponto de entrega) ao usuário: <br> ' 10 - Ana '."));
        // Changing contact 3 to type P is refused; the message lists user 11's link first and then
        // a delivery-point link.
        assertTrue(refused("Contato", "{\"CODPARC\": 100, \"CODCONTATO\": 3, \"PECTIPOCTT\": \"P\"}").contains("' 11 - Bruno ' <br>Contato com vínculo(Ponto de entrega)"));
        // Contact 4 accepts type U and stores it.
        PecTest.save("Contato", "{\"CODPARC\": 100, \"CODCONTATO\": 4, \"PECTIPOCTT\": \"U\"}");
        assertEquals("U", row("SELECT PECTIPOCTT FROM TGFCTT WHERE CODPARC = 100 AND CODCONTATO = 4").get("PECTIPOCTT"));
    }

    @Test
    void pontoEntregaListenerChecksTheContactAndTheBaseDay() throws Exception {
        // A base day of 31 is refused for being above 30.
        assertEquals("A data base não pode ser maior que 30!", refused("PecPontoEntrega",
                "{\"CODCTT\": 1, \"CODUSU\": 10, \"CODPARC\": 100, \"CODCTTENT\": 4, \"DTLIMTCREDITO\": 31}"));
        // Contact 2 cannot be the delivery contact, and the message mentions the delivery-point
        // type.
        assertTrue(refused("PecPontoEntrega", "{\"CODCTT\": 1, \"CODUSU\": 10, \"CODPARC\": 100, \"CODCTTENT\": 2}").contains("ponto de entrega"));
        // A base day of exactly 30 is accepted, which gives user 10 a third delivery point.
        PecTest.save("PecPontoEntrega", "{\"CODCTT\": 1, \"CODUSU\": 10, \"CODPARC\": 100, \"CODCTTENT\": 4, \"DTLIMTCREDITO\": 30}");
        assertEquals(3, rows("SELECT * FROM PECENT WHERE CODUSU = 10").size());
        // Updating point 1 with a base day of 0 is refused, so the lower limit applies to edits
        // too.
        assertEquals("A data base não pode ser menor ou igual a zero!", refused("PecPontoEntrega",
                "{\"CODCTT\": 1, \"CODUSU\": 10, \"CODPARC\": 100, \"CODENT\": 1, \"DTLIMTCREDITO\": 0}"));
    }

    @Test
    void parceiroListenerMarksDeliveryToTheContactsAddress() throws Exception {
        // A new partner saved with ENTREGAENDCONTATO 'S' gets PECEND 'S', and so does an existing
        // partner (200) updated the same way.
        PecTest.save("Parceiro", "{\"CODPARC\": 300, \"NOMEPARC\": \"Loja C\", \"ENTREGAENDCONTATO\": \"S\"}");
        assertEquals("S", row("SELECT PECEND FROM TGFPAR WHERE CODPARC = 300").get("PECEND"));
        PecTest.save("Parceiro", "{\"CODPARC\": 200, \"ENTREGAENDCONTATO\": \"S\"}");
        assertEquals("S", row("SELECT PECEND FROM TGFPAR WHERE CODPARC = 200").get("PECEND"));
        // Saving partner 100 without the flag leaves PECEND null.
        PecTest.save("Parceiro", "{\"CODPARC\": 100, \"NOMEPARC\": \"Loja A Matriz\"}");
        assertNull(row("SELECT PECEND FROM TGFPAR WHERE CODPARC = 100").get("PECEND"));
    }
}
