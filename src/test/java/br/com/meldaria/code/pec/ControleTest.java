package br.com.meldaria.code.pec;

import static br.com.meldaria.code.pec.PecTest.ok;
import static br.com.meldaria.code.pec.PecTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ControleTest {

    @BeforeEach
    void seed() throws Exception {
        PecTest.database("area-a.sql");
    }

    @Test
    void versaoExtensao() {
        assertNotNull(ok("PECControleSP.getVersaoExtensao", "{}").get("versao"));
    }

    @Test
    void infoListsTheCompanies() {
        JsonObject info = ok("PECControleSP.getInfo", "{}");
        assertEquals("ORCL", info.get("banco").getAsString());
        assertEquals(2, info.getAsJsonArray("empresas").size());
    }

    @Test
    void transactionLogIsOpenedThenClosed() throws Exception {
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
        JsonObject opened = ok("PECControleSP.gerarLogLogin", "{\"EMAIL\": \"ana@cliente.com\", \"ORIGEM\": \"WEB\"}");
        int codLlg = opened.get("CODLLG").getAsInt();
        ok("PECControleSP.atualizarLogLogin", "{\"CODLLG\": " + codLlg + ", \"CODUSU\": 10, \"CODPARC\": 5, \"CODCTT\": 1, \"STATUS\": \"FINALIZADO\"}");
        var log = rows("SELECT * FROM PECLLG").get(0);
        assertEquals("ana@cliente.com", log.get("EMAIL"));
        assertEquals("F", log.get("STATUS"));
        assertEquals(10, ((Number) log.get("CODUSU")).intValue());
    }
}
