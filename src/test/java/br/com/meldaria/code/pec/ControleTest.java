/*
 * Exercises PECControleSP: the installed extension's version read from the deployed EAR, the
 * database and company info, and the transaction and login logs, which are opened and then closed.
 * It also checks that a file-backed H2 database keeps its rows when opened again through
 * HostDatabase.
 */
package br.com.meldaria.code.pec;

import static br.com.meldaria.code.pec.PecTest.ok;
import static br.com.meldaria.code.pec.PecTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import br.com.meldaria.host.HostDatabase;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ControleTest {

    @BeforeEach
    void seed() throws Exception {
        PecTest.database("area-a.sql");
    }

    @Test
    void versaoExtensaoIsTheNewestInstalled(@TempDir Path home) throws Exception {
        // Builds a fake server home with standalone/deployments/sistema.ear. The archive holds an
        // installed-extensions.xml with two code-pec entries and one entry for another id.
        Path deployments = Files.createDirectories(home.resolve("standalone/deployments"));
        try (ZipOutputStream ear = new ZipOutputStream(Files.newOutputStream(deployments.resolve("sistema.ear")))) {
            ear.putNextEntry(new ZipEntry("META-INF/installed-extensions.xml"));
            ear.write(("<extensions>"
                    + "<extension><id>code-pec</id><version>1.2.0</version><build-timestamp>2026-01-01 10:00:00</build-timestamp></extension>"
                    + "<extension><id>code-pec</id><version>1.10.0</version><build-timestamp>2026-06-01 10:00:00</build-timestamp></extension>"
                    + "<extension><id>outra</id><version>9.0.0</version><build-timestamp>2026-07-01 10:00:00</build-timestamp></extension>"
                    + "</extensions>").getBytes(StandardCharsets.UTF_8));
        }
        // jboss.home.dir points the service at the fake home, and the finally block clears it
        // again.
        System.setProperty("jboss.home.dir", home.toString());
        try {
            JsonObject versao = ok("PECControleSP.getVersaoExtensao", "{}");
            // 1.10.0 is chosen over 1.2.0, which a plain text comparison would rank higher. The
            // entry with the higher version 9.0.0 is ignored because its id is not code-pec.
            assertEquals("1.10.0", versao.get("versao").getAsString());
            assertEquals("code-pec", versao.get("id").getAsString());
        } finally {
            System.clearProperty("jboss.home.dir");
        }
    }

    @Test
    void infoListsTheCompanies() {
        // The info reports the database as ORCL and lists both seeded companies.
        JsonObject info = ok("PECControleSP.getInfo", "{}");
        assertEquals("ORCL", info.get("banco").getAsString());
        assertEquals(2, info.getAsJsonArray("empresas").size());
    }

    @Test
    void transactionLogIsOpenedThenClosed() throws Exception {
        // Opening the log returns its new CODLOG. Closing it with TIPO PEDIDO and STATUS ERRO
        // stores the codes PP and E and fills DHFIM.
        JsonObject opened = ok("PECControleSP.gerarLogTransacao", "{\"CODPARC\": 5, \"CODCTT\": 1, \"CODUSU\": 10, \"TIPO\": \"PEDIDO\", \"ORIGEM\": \"WEB\"}");
        int codLog = opened.get("CODLOG").getAsInt();
        ok("PECControleSP.atualizarLogTransacao", "{\"CODLOG\": " + codLog + ", \"TIPO\": \"PEDIDO\", \"STATUS\": \"ERRO\", \"ERRO\": \"falhou\"}");
        var log = rows("SELECT * FROM PECLOG").get(0);
        assertEquals("PP", log.get("TIPO"));
        assertEquals("E", log.get("STATUS"));
        assertNotNull(log.get("DHFIM"));
    }

    @Test
    void loginLogIsOpenedThenClosed() throws Exception {
        // A login log opened with only the e-mail is later completed with user, partner and
        // contact. The status FINALIZADO is stored as F.
        JsonObject opened = ok("PECControleSP.gerarLogLogin", "{\"EMAIL\": \"ana@cliente.com\", \"ORIGEM\": \"WEB\"}");
        int codLlg = opened.get("CODLLG").getAsInt();
        ok("PECControleSP.atualizarLogLogin", "{\"CODLLG\": " + codLlg + ", \"CODUSU\": 10, \"CODPARC\": 5, \"CODCTT\": 1, \"STATUS\": \"FINALIZADO\"}");
        var log = rows("SELECT * FROM PECLLG").get(0);
        assertEquals("ana@cliente.com", log.get("EMAIL"));
        assertEquals("F", log.get("STATUS"));
        assertEquals(10, ((Number) log.get("CODUSU")).intValue());
    }

    @Test
    void aFileDatabaseStartsAgainWithItsRows(@TempDir Path dir) throws Exception {
        // A file-backed H2 database in Oracle mode, placed in the temporary folder. Opening the
        // same URL a second time must keep the login log written in between.
        String url = "jdbc:h2:" + dir.resolve("pec") + ";MODE=Oracle";
        HostDatabase.open(url);
        ok("PECControleSP.gerarLogLogin", "{\"EMAIL\": \"ana@cliente.com\", \"ORIGEM\": \"WEB\"}");
        HostDatabase.open(url);
        assertEquals(1, rows("SELECT * FROM PECLLG").size());
        // The ascending ORDER BY puts 1 before NULL, so nulls sort last in this mode.
        assertEquals(1, rows("SELECT X FROM (VALUES (1), (NULL)) T(X) ORDER BY X").get(0).get("X"));
        // Closes the shared connection so the file database does not stay open after the test.
        HostDatabase.connection().close();
    }
}
