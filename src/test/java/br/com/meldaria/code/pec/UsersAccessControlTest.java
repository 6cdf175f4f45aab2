/*
 * Drives PECAccessControlUserSP, which handles users, their contacts and those contacts' delivery
 * points, always calling as user 10 of partner 100. Before each test, users.sql is reloaded. List
 * and find calls are checked through counts and fields of the returned JSON. After save and edit
 * calls, PECUSU, PECCTT, TGFCTT and PECENT are read directly to confirm what was stored. Passwords
 * are checked with BCrypt.checkpw against the stored SENHA, and refusals are checked by their
 * exact message.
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

/** Users, their contacts and delivery points: the new PECAccessControlUserSP, for the calling user's partner. */
class UsersAccessControlTest {
    /**
     * There are no braces and no trailing comma, so requests join CALLER to the other keys with ",
     * ".
     */
    private static final String CALLER = "\"CURRENTCODUSU\": 10, \"CURRENTCODPARC\": 100, \"CURRENTCODCONTATO\": 1";
    /**
     * Paging goes inside a REQUEST object with lowercase page and size.
     */
    private static final String PAGE = "\"REQUEST\": {\"page\": 0, \"size\": 10}";
    /**
     * Every permission flag of a contact is given in one string. Tests splice it into contact
     * objects and may flip one flag by replacing its exact text, which only works while "\"bill\":
     * false" is spelled this way.
     */
    private static final String FLAGS = "\"active\": true, \"financial\": true, \"bill\": false, \"orders\": true, \"newOrder\": true, "
            + "\"myData\": false, \"serviceOrder\": false, \"campaigns\": false, \"faq\": true, \"technicalFile\": false, \"orderRelease\": false, "
            + "\"accessControl\": false, \"reports\": false, \"reOrder\": false, \"editOrders\": false";

    @BeforeEach
    void seed() throws Exception {
        PecTest.database("users.sql");
    }

    /**
     * Takes the first row of the query, so a query that finds nothing makes get(0) throw and fails
     * the test.
     */
    private static Map<String, Object> row(String sql) throws Exception {
        return rows(sql).get(0);
    }

    @Test
    void listAndFindUsers() {
        // Partner 100 has two users, and Bruno comes first in the listing.
        JsonObject users = ok("PECAccessControlUserSP.listUsers", "{" + CALLER + ", " + PAGE + "}");
        assertEquals(2, users.get("totalElements").getAsInt(), users.toString());
        assertEquals("Bruno", users.getAsJsonArray("content").get(0).getAsJsonObject().get("name").getAsString());
        // The search term narrows the listing to one user.
        JsonObject searched = ok("PECAccessControlUserSP.listUsers", "{" + CALLER + ", \"REQUEST\": {\"page\": 0, \"size\": 10, \"search\": \"ana\"}}");
        assertEquals(1, searched.get("totalElements").getAsInt(), searched.toString());
        assertEquals("ana@cliente.com", ok("PECAccessControlUserSP.findUser", "{" + CALLER + ", \"USERID\": 10}").get("email").getAsString());
        // An unknown USERID is refused rather than answered with an empty object.
        assertEquals("O usuário informado não existe!", error("PECAccessControlUserSP.findUser", "{" + CALLER + ", \"USERID\": 99}"));
        // Without the caller keys, the listing is refused for lack of a partner.
        assertEquals("Por favor informe o parceiro!", error("PECAccessControlUserSP.listUsers", "{" + PAGE + "}"));
    }

    @Test
    void listAndFindContacts() {
        JsonObject contacts = ok("PECAccessControlUserSP.listContacts", "{" + CALLER + ", \"USERID\": 10, " + PAGE + "}");
        assertEquals(1, contacts.get("totalElements").getAsInt(), contacts.toString());
        // The contact lookup joins the contact's name, its partner's name and its permission flags
        // in one object.
        JsonObject contact = ok("PECAccessControlUserSP.findContact", "{" + CALLER + ", \"USERID\": 10, \"CONTACTID\": 1}");
        assertEquals("Ana Compras", contact.get("contactName").getAsString(), contact.toString());
        assertEquals("Loja A", contact.get("partnerName").getAsString());
        assertEquals(true, contact.get("accessControl").getAsBoolean());
    }

    @Test
    void listFindAndOptionsOfDeliveryPoints() {
        // Contact 1 of user 10 has two delivery points.
        JsonObject points = ok("PECAccessControlUserSP.listDeliveryPoints", "{" + CALLER + ", \"USERID\": 10, \"CONTACTID\": 1, " + PAGE + "}");
        assertEquals(2, points.get("totalElements").getAsInt(), points.toString());
        assertEquals("Bruno Vendas", points.getAsJsonArray("content").get(0).getAsJsonObject().get("name").getAsString());
        JsonObject point = ok("PECAccessControlUserSP.findDeliveryPoint", "{" + CALLER + ", \"USERID\": 10, \"CONTACTID\": 1, \"DELIVERYPOINTID\": 1}");
        assertEquals("Depósito Norte", point.get("name").getAsString(), point.toString());
        assertEquals(10, point.get("deadline").getAsInt());
        // The options list the contacts that can become a delivery point for this contact: one
        // here, with key 4.
        JsonArray options = ok("PECAccessControlUserSP.listDeliveryPointsOptions", "{" + CALLER + ", \"USERID\": 10, \"CONTACTID\": 1}").getAsJsonArray("content");
        assertEquals(1, options.size(), options.toString());
        assertEquals(4, options.get(0).getAsJsonObject().get("key").getAsInt());
    }

    @Test
    void saveAndEditUser() throws Exception {
        // One call creates the user and its contact. The response carries userId and a contact
        // with idContact, with partnerName filled from the caller's partner 100.
        JsonObject saved = ok("PECAccessControlUserSP.saveUser", "{" + CALLER + ", \"USER\": {\"name\": \"Davi\", \"email\": \"davi@cliente.com\", "
                + "\"password\": \"s3nha\", \"active\": true, \"contact\": {\"contactName\": \"Davi Compras\", " + FLAGS + "}}}");
        int userId = saved.get("userId").getAsInt();
        assertEquals("Loja A", saved.getAsJsonObject("contact").get("partnerName").getAsString(), saved.toString());
        // checkpw succeeds only if SENHA holds a bcrypt hash of the plain password that was sent.
        assertTrue(BCrypt.checkpw("s3nha", (String) row("SELECT SENHA FROM PECUSU WHERE CODUSU = " + userId).get("SENHA")));
        int contactId = saved.getAsJsonObject("contact").get("idContact").getAsInt();
        assertEquals("Davi Compras", row("SELECT NOMECONTATO FROM TGFCTT WHERE CODPARC = 100 AND CODCONTATO = " + contactId).get("NOMECONTATO"));
        // The newOrder flag set to true is stored as 'S' in NOVOPED.
        assertEquals("S", row("SELECT NOVOPED FROM PECCTT WHERE CODUSU = " + userId).get("NOVOPED"));
        // A second save with the same email is refused.
        assertEquals("Este endereço de email já existe", error("PECAccessControlUserSP.saveUser", "{" + CALLER + ", \"USER\": {\"name\": \"Davi\", "
                + "\"email\": \"davi@cliente.com\", \"password\": \"x\", \"active\": true, \"contact\": {\"contactName\": \"D\", " + FLAGS + "}}}"));

        // The edit sends the name, password and active only; active false is then stored as 'N'
        // and the new password is hashed again.
        ok("PECAccessControlUserSP.editUser", "{" + CALLER + ", \"USERID\": " + userId + ", \"USER\": {\"name\": \"Davi Lima\", \"password\": \"nova\", \"active\": false}}");
        Map<String, Object> davi = row("SELECT * FROM PECUSU WHERE CODUSU = " + userId);
        assertEquals("Davi Lima", davi.get("NOME"));
        assertEquals("N", davi.get("ATIVO"));
        assertTrue(BCrypt.checkpw("nova", (String) davi.get("SENHA")));
    }

    @Test
    void saveAndEditContact() throws Exception {
        // The new contact for user 11 gets an id back, and financial true is stored as 'S' in
        // MOVFIN.
        JsonObject saved = ok("PECAccessControlUserSP.saveContact", "{" + CALLER + ", \"USERID\": 11, \"CONTACT\": {\"contactName\": \"Bruno Financeiro\", " + FLAGS + "}}");
        int contactId = saved.get("idContact").getAsInt();
        assertEquals("S", row("SELECT MOVFIN FROM PECCTT WHERE CODUSU = 11 AND CODCTT = " + contactId).get("MOVFIN"));
        // The edit flips only bill to true; the tests then see BOLETO 'S' and the new name in
        // TGFCTT.
        JsonObject edited = ok("PECAccessControlUserSP.editContact", "{" + CALLER + ", \"USERID\": 11, \"CONTACTID\": " + contactId
                + ", \"CONTACT\": {\"contactName\": \"Bruno Fin.\", " + FLAGS.replace("\"bill\": false", "\"bill\": true") + "}}");
        assertEquals("Loja A", edited.get("partnerName").getAsString());
        assertEquals("S", row("SELECT BOLETO FROM PECCTT WHERE CODUSU = 11 AND CODCTT = " + contactId).get("BOLETO"));
        assertEquals("Bruno Fin.", row("SELECT NOMECONTATO FROM TGFCTT WHERE CODPARC = 100 AND CODCONTATO = " + contactId).get("NOMECONTATO"));
        // An unknown CONTACTID is refused.
        assertEquals("O contato não existe", error("PECAccessControlUserSP.editContact", "{" + CALLER + ", \"USERID\": 11, \"CONTACTID\": 99, "
                + "\"CONTACT\": {\"contactName\": \"x\", " + FLAGS + "}}"));
    }

    @Test
    void saveAndEditDeliveryPoint() throws Exception {
        // The point links contact 4 to contact 1 of user 10. The response takes its name from
        // contact 4, and the id is 3 because the seed holds points 1 and 2.
        JsonObject saved = ok("PECAccessControlUserSP.saveDeliveryPoint", "{" + CALLER + ", \"USERID\": 10, \"CONTACTID\": 1, "
                + "\"DELIVERYPOINT\": {\"delivPointContactId\": 4, \"deadline\": 5, \"creditLimit\": 300, \"useLimit\": true}}");
        assertEquals("Depósito Sul", saved.get("name").getAsString(), saved.toString());
        assertEquals(3, saved.get("delivPointId").getAsInt());
        // Linking the same contact as a delivery point a second time is refused.
        assertEquals("Já existe um ponto de entrega cadastrado para este contato", error("PECAccessControlUserSP.saveDeliveryPoint",
                "{" + CALLER + ", \"USERID\": 10, \"CONTACTID\": 1, \"DELIVERYPOINT\": {\"delivPointContactId\": 4, \"useLimit\": false}}"));
        // The edit of point 3 stores the new credit limit in PECENT.LIMITECREDITO.
        ok("PECAccessControlUserSP.editDeliveryPoint", "{" + CALLER + ", \"USERID\": 10, \"CONTACTID\": 1, \"DELIVERYPOINTID\": 3, "
                + "\"DELIVERYPOINT\": {\"delivPointContactId\": 4, \"deadline\": 15, \"creditLimit\": 800, \"useLimit\": true}}");
        assertEquals(800, ((Number) row("SELECT LIMITECREDITO FROM PECENT WHERE CODENT = 3").get("LIMITECREDITO")).intValue());
        // Contact 1 is not of a delivery-point type, so pointing the delivery point at it is
        // refused.
        assertEquals("O contato do ponto de entrega informado não é do tipo Ponto de entrega ou Ambos", error("PECAccessControlUserSP.editDeliveryPoint",
                "{" + CALLER + ", \"USERID\": 10, \"CONTACTID\": 1, \"DELIVERYPOINTID\": 3, \"DELIVERYPOINT\": {\"delivPointContactId\": 1, \"useLimit\": false}}"));
    }
}
