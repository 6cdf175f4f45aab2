/*
 * Tests the financial part's persistence listeners for statuses, screen configuration, proof
 * records and attachments. Records are saved and removed through PecTest.save and PecTest.remove
 * on the financial.sql seed. The listeners also update dynamic field definitions held in memory:
 * CamposInjectsHelper.mapCamposDinamicosInject and
 * CamposFinanceirosInjector.LISTA_CAMPOS_FINANCEIRO. Those are static and survive from one test to
 * the next, unlike the database rows.
 */
package br.com.meldaria.code.pec;

import static br.com.meldaria.code.pec.PecTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.helper.injects.CamposInjectsHelper;
import br.com.meldaria.code.pec.injects.CamposFinanceirosInjector;
import br.com.meldaria.code.pec.model.CampoDinamico;
import br.com.meldaria.code.pec.model.KeyValueObject;

import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The financial part's persistence listeners, run by records saved through the host. */
class FinancialListenersTest {

    @BeforeEach
    void seed() throws Exception {
        // The seed holds two financial statuses, whose titles are Em aberto and Pago.
        PecTest.database("financial.sql");
    }

    private static CampoDinamico statusField() {
        // Takes the fifth injected field of the LISTA_FINANCEIRO origin, at index 4, which these
        // tests use as the status column.
        return CamposInjectsHelper.mapCamposDinamicosInject.get(OrigemConfigEnum.LISTA_FINANCEIRO.toString()).get(4).getCampoDinamico();
    }

    private static String statusTitles() {
        // Joins the option values in list order with commas. For the seed this gives Em
        // aberto,Pago.
        return statusField().getOpcoes().stream().map(KeyValueObject::getValue).map(String::valueOf).collect(Collectors.joining(","));
    }

    @Test
    void statusListenerChecksTheRuleAndRefreshesTheStatusOptions() throws Exception {
        // A rule without the ${NUFIN} placeholder is refused, and the message names the
        // placeholder.
        Exception semVariavel = assertThrows(Exception.class,
                () -> PecTest.save("PecStatusFinanceiro", "{\"ORDEM\": 3, \"TITULO\": \"Vencido\", \"REGRA\": \"SELECT 1 FROM DUAL WHERE 1 = 1\"}"));
        assertTrue(semVariavel.getMessage().contains("${NUFIN}"), semVariavel.getMessage());
        Exception semRegra = assertThrows(Exception.class, () -> PecTest.save("PecStatusFinanceiro", "{\"ORDEM\": 3, \"TITULO\": \"Vencido\"}"));
        assertEquals("Por favor defina a regra do status!", semRegra.getMessage());
        // Both refusals leave only the two seeded statuses.
        assertEquals(2, rows("SELECT * FROM PECSTF").size());

        // The rule holds ${NUFIN} on its second line. The \\n in the Java text becomes a newline
        // once the JSON is read.
        PecTest.save("PecStatusFinanceiro", "{\"ORDEM\": 3, \"TITULO\": \"Vencido\", \"COR\": \"red\", \"REGRA\": \"SELECT 1 FROM TGFFIN F\\nWHERE F.NUFIN = ${NUFIN} AND F.DTVENC < DBDATE() AND F.DHBAIXA IS NULL\"}");
        // The listener rebuilds the status options at once. The new status appears third and the
        // column is set to be shown.
        assertEquals("Em aberto,Pago,Vencido", statusTitles());
        assertTrue(statusField().isExibir());

        // Saving CODSTF 3 with just a TITULO changes the status just created. The option is
        // renamed in place.
        PecTest.save("PecStatusFinanceiro", "{\"CODSTF\": 3, \"TITULO\": \"Atrasado\"}");
        assertEquals("Em aberto,Pago,Atrasado", statusTitles());
        // Removing the status drops its option too.
        PecTest.remove("PecStatusFinanceiro", "{\"CODSTF\": 3}");
        assertEquals("Em aberto,Pago", statusTitles());
    }

    @Test
    void configurationListenerShowsTheReportsColumnOnlyWithReportsToShow() throws Exception {
        CampoDinamico relatorio = CamposFinanceirosInjector.LISTA_CAMPOS_FINANCEIRO.get(0).getCampoDinamico();
        // The reports column is switched on first, because this static definition may carry state
        // from an earlier test.
        relatorio.setExibir(true);
        // Saving a setting unrelated to reports leaves the column visible.
        PecTest.save("PecConfiguracaoFinanceiro", "{\"CODCFI\": 1, \"PLACEBUSCA\": \"Busca\"}");
        assertTrue(relatorio.isExibir());
        // Turned on, but no active report is configured for the financial list
        PecTest.save("PecConfiguracaoFinanceiro", "{\"CODCFI\": 1, \"EXBRELATORIO\": \"S\"}");
        // EXBRELATORIO S with no active report hides the column. The S is still stored in the row.
        assertFalse(relatorio.isExibir());
        assertEquals("S", rows("SELECT EXBRELATORIO FROM PECCFI").get(0).get("EXBRELATORIO"));
    }

    @Test
    void proofRecordIsSavedAsIs() throws Exception {
        // The proof record has no listener check that refuses a bare NUFIN, so both the save and
        // the remove go through.
        PecTest.save("PecComprovante", "{\"NUFIN\": 1002}");
        assertEquals(1, rows("SELECT * FROM PECCPV WHERE NUFIN = 1002").size());
        PecTest.remove("PecComprovante", "{\"NUFIN\": 1002}");
        assertEquals(0, rows("SELECT * FROM PECCPV").size());
    }

    @Test
    void attachmentListenerRefusesFilesNotSentThroughTheProofUpload() throws Exception {
        // Saving an attachment directly is refused. Attachments come only from the proof upload
        // service.
        Exception refused = assertThrows(Exception.class,
                () -> PecTest.save("PecAnexo", "{\"NUFIN\": 1001, \"CODPARC\": 5, \"DESCRICAO\": \"Manual\"}"));
        assertEquals("Não é permitido anexar arquivos nesse registro.", refused.getMessage());
        assertEquals(0, rows("SELECT * FROM PECANX").size());

        FinancialTestFiles.upload("listener.pdf", "%PDF");
        // The upload service creates one attachment; the direct update below must then be refused.
        PecTest.ok("PECFinanceirosSP.salvarAnexoComprovante", "{\"CODPARC\": 5, \"CODUSU\": 10, \"CODCTT\": 1, \"NUFIN\": 1001, \"ARQUIVO\": \"listener.pdf\"}");
        assertEquals(1, rows("SELECT * FROM PECANX").size());
        Exception changed = assertThrows(Exception.class,
                () -> PecTest.save("PecAnexo", "{\"NUFIN\": 1001, \"SEQANEXO\": 1, \"DESCRICAO\": \"Alterado\"}"));
        assertEquals("Não é permitido anexar arquivos nesse registro.", changed.getMessage());
        // The refused change left DESCRICAO as the service stored it, which is null since no
        // description was sent.
        assertEquals(null, rows("SELECT DESCRICAO FROM PECANX").get(0).get("DESCRICAO"));
    }
}
