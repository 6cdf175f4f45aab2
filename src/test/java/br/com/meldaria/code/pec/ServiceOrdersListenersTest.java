/*
 * Tests the listeners that guard service-order configuration, running them through PecTest.save
 * and PecTest.remove on the serviceorders.sql seed and reading the stored rows back with SQL.
 * Whether the host uses serials is the TSIPAR flag mgecom.usa.imobilizado. Tests switch it on
 * partway through with HostDatabase.runScript, so every check made before that switch runs with
 * serials off. The status test also reads the static CamposInjectsHelper map directly, to see the
 * dynamic status field that the listener rebuilds.
 */
package br.com.meldaria.code.pec;

import static br.com.meldaria.code.pec.PecTest.ok;
import static br.com.meldaria.code.pec.PecTest.remove;
import static br.com.meldaria.code.pec.PecTest.rows;
import static br.com.meldaria.code.pec.PecTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.helper.injects.CamposInjectsHelper;
import br.com.meldaria.host.HostDatabase;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The listeners of the service-order configuration: templates, their form fields and the status steps. */
class ServiceOrdersListenersTest {

    @BeforeEach
    void seed() throws Exception {
        // Runs before every test. The serial flag set in one test and the rows inserted in another
        // therefore start again from the seed.
        PecTest.database("serviceorders.sql");
    }

    /**
     * Shortens the assertions on listener messages, which are compared in full.
     */
    private static String message(Exception e) {
        return e.getMessage();
    }

    @Test
    void modeloOrdemServicoListenerChecksTheSelectionAndAddsTheContractField() throws Exception {
        // without serials in the host, the selection is by form and by step
        save("PecModeloOrdemServico", "{\"CODCFG\": 4, \"NOME\": \"Instalação\", \"ATIVO\": \"S\", \"INFOSERIE\": \"S\", \"SELECCONT\": \"S\", \"SELECPROD\": \"S\","
                + " \"TIPOARQUIVO\": \"PDF, Jpg\"}");
        // With serials off, the listener overrides the request: INFOSERIE becomes "N", contract
        // selection becomes "F" and product selection "E". The file types "PDF, Jpg" are stored
        // lower-cased and without spaces, as "pdf,jpg".
        Map<String, Object> modelo = rows("SELECT * FROM PECMOS WHERE CODCFG = 4").get(0);
        assertEquals("N", modelo.get("INFOSERIE"));
        assertEquals("F", modelo.get("SELECCONT"));
        assertEquals("E", modelo.get("SELECPROD"));
        assertEquals("pdf,jpg", modelo.get("TIPOARQUIVO"));
        // Selecting the contract in the form adds the NUMCONTRATO header field on TCSOSE, with
        // entity Contrato, presentation "O" and ORDEM 1.
        Map<String, Object> contrato = rows("SELECT * FROM PECOSCCAB WHERE CODCFG = 4").get(0);
        assertEquals("NUMCONTRATO", contrato.get("NOMECAMPO"));
        assertEquals("TCSOSE", contrato.get("NOMETAB"));
        assertEquals("Contrato", contrato.get("ENTIDADEESTRANG"));
        assertEquals("O", contrato.get("TIPOAPRES"));
        assertEquals(1, ((Number) contrato.get("ORDEM")).intValue());

        // Only commas may separate file types, so "pdf;png" is refused.
        Exception tipo = assertThrows(Exception.class, () -> save("PecModeloOrdemServico", "{\"CODCFG\": 4, \"TIPOARQUIVO\": \"pdf;png\"}"));
        assertEquals("Tipo de arquivo inválido. Informe os tipos separados somente por vírgula.", message(tipo));
        // Template 4 now has INFOSERIE "N", so selecting contracts by serial is refused.
        Exception serie = assertThrows(Exception.class, () -> save("PecModeloOrdemServico", "{\"CODCFG\": 4, \"SELECCONT\": \"S\"}"));
        assertEquals("Para seleção ser por séries o campo 'Informar série deve estar habilitado!'", message(serie));

        // with serials, a template by serials keeps its selection and gets the serial fields
        HostDatabase.runScript(HostDatabase.connection(), "UPDATE TSIPAR SET LOGICO = 'S' WHERE CHAVE = 'mgecom.usa.imobilizado'");
        // This runs after the serial flag is switched on. The template keeps selection by serial,
        // and its LISTASERIES fields are created in PECCAM.
        save("PecModeloOrdemServico", "{\"CODCFG\": 5, \"NOME\": \"Por série\", \"ATIVO\": \"S\", \"INFOSERIE\": \"S\", \"SELECCONT\": \"S\", \"SELECPROD\": \"S\"}");
        List<Map<String, Object>> series = rows("SELECT NOMECAMPO FROM PECCAM WHERE CODCFG = 5 AND ORIGEM = 'LISTASERIES' ORDER BY ORDEM");
        // Each row is a map from column name to value. With one column selected, Map.of with the
        // same pair compares equal.
        assertTrue(series.contains(Map.of("NOMECAMPO", "NUMCONTRATO")) && series.contains(Map.of("NOMECAMPO", "CODPROD")), series.toString());
        assertEquals(0, rows("SELECT * FROM PECOSCCAB WHERE CODCFG = 5").size(), "the contract is chosen with the serial, not in the form");
        // Product selection by step needs contract selection by form, and template 5 selects
        // contracts by serial.
        Exception etapa = assertThrows(Exception.class, () -> save("PecModeloOrdemServico", "{\"CODCFG\": 5, \"SELECPROD\": \"E\"}"));
        assertEquals("Para o campo 'Seleção Produto' ser por etapa a 'Seleção de Contrato' deve ser por Formulário", message(etapa));

        // removing a template removes its fields
        remove("PecModeloOrdemServico", "{\"CODCFG\": 1}");
        // Removing template 1 also deletes its PECOSC rows.
        assertEquals(0, rows("SELECT * FROM PECOSC WHERE CODCFG = 1").size());
        remove("PecModeloOrdemServico", "{\"CODCFG\": 5}");
        // Removing template 5 deletes its LISTASERIES fields.
        assertEquals(0, rows("SELECT * FROM PECCAM WHERE CODCFG = 5 AND ORIGEM = 'LISTASERIES'").size());
    }

    @Test
    void theContractFieldOfASavedTemplateOffersThePartnersContracts() throws Exception {
        // Saving template 4 without serials adds the NUMCONTRATO header field, which the two
        // option calls below rely on.
        save("PecModeloOrdemServico", "{\"CODCFG\": 4, \"NOME\": \"Instalação\", \"ATIVO\": \"S\", \"INFOSERIE\": \"N\", \"SELECCONT\": \"F\", \"SELECPROD\": \"E\"}");
        // Carries both the CURRENT* keys and the plain CODPARC, CODCTT and CODUSU keys, so both
        // services find partner 10. It ends with a comma and space so the call's own fields can
        // follow.
        String user = "\"CURRENTCODUSU\": 7, \"CURRENTCODPARC\": 10, \"CURRENTCODCONTATO\": 1, \"CODPARC\": 10, \"CODCTT\": 1, \"CODUSU\": 7, ";
        assertEquals(2, ok("PECOrdensServicoSP.listaOpcoesCampo", "{" + user + "\"CODCFG\": 4, \"ENTIDADE\": \"Contrato\", \"CAMPO\": \"NUMCONTRATO\"}")
                .get("totalElements").getAsInt());
        // Field 8001005 is the contract field, and the newer template service lists the same two
        // contracts.
        assertEquals(2, ok("PECServiceOrderTemplateSP.listFormFieldOptions", "{" + user + "\"ID\": 4, \"IDFIELD\": 8001005}").get("totalElements").getAsInt());
    }

    @Test
    void cabecalhoOrdemServicoListenerBindsTheFieldToTheHeader() throws Exception {
        // The request names table TCSITE, but the listener stores the header field against TCSOSE.
        save("PecCabecalhoOrdemServico", "{\"CODCFG\": 1, \"NUCAMPO\": 8001002, \"NOMECAMPO\": \"DHCHAMADA\", \"NOMETAB\": \"TCSITE\", \"ORDEM\": 4, \"APRESLANC\": \"S\"}");
        assertEquals("TCSOSE", rows("SELECT NOMETAB FROM PECOSCCAB WHERE CODCFG = 1 AND NUCAMPO = 8001002").get(0).get("NOMETAB"));
        // The partner field is refused because it comes from the signed-in user.
        Exception parceiro = assertThrows(Exception.class, () -> save("PecCabecalhoOrdemServico", "{\"CODCFG\": 1, \"NUCAMPO\": 8001003, \"NOMECAMPO\": \"CODPARC\"}"));
        assertEquals("O campo parceiro não precisa ser configurado (usuário logado)", message(parceiro));
        // Puts field 8001009 into configuration 3's items, so adding it to the same
        // configuration's header is refused as a duplicate.
        HostDatabase.runScript(HostDatabase.connection(), "INSERT INTO PECOSCITE (CODCFG, NUCAMPO, NOMECAMPO, NOMETAB, ORDEM) VALUES (3, 8001009, 'DESCRICAO', 'TCSOSE', 1)");
        Exception duplicado = assertThrows(Exception.class, () -> save("PecCabecalhoOrdemServico", "{\"CODCFG\": 3, \"NUCAMPO\": 8001009, \"NOMECAMPO\": \"DESCRICAO\"}"));
        assertEquals("Esse campo já consta na configuração 3", message(duplicado));
        // removing a field closes the gap in the order of the others
        remove("PecCabecalhoOrdemServico", "{\"CODCFG\": 1, \"NUCAMPO\": 8001009}");
        // After field 8001009 is removed, three header fields remain on configuration 1, and the
        // loop checks that their order runs 1, 2, 3.
        List<Map<String, Object>> ordem = rows("SELECT NUCAMPO, ORDEM FROM PECOSCCAB WHERE CODCFG = 1 ORDER BY ORDEM");
        assertEquals(3, ordem.size());
        for (int i = 0; i < ordem.size(); i++) {
            assertEquals(i + 1, ((Number) ordem.get(i).get("ORDEM")).intValue());
        }
    }

    @Test
    void itensOrdemServicoListenerBindsTheFieldToTheItems() throws Exception {
        // The listener stores the items field against TCSITE.
        save("PecItensOrdemServico", "{\"CODCFG\": 1, \"NUCAMPO\": 8002006, \"NOMECAMPO\": \"SOLUCAO\", \"ORDEM\": 2, \"APRESLANC\": \"S\"}");
        assertEquals("TCSITE", rows("SELECT NOMETAB FROM PECOSCITE WHERE CODCFG = 1 AND NUCAMPO = 8002006").get(0).get("NOMETAB"));
        // The service code is refused here because the template sets it in its own field.
        Exception servico = assertThrows(Exception.class, () -> save("PecItensOrdemServico", "{\"CODCFG\": 1, \"NUCAMPO\": 8002004, \"NOMECAMPO\": \"CODSERV\"}"));
        assertEquals("O campo 'Cód. Serviço' é configurado no modelo da OS no campo 'Serviço previsto'", message(servico));
        // A header row for 8002003 in configuration 3 makes the same field a duplicate when it is
        // added to the items.
        HostDatabase.runScript(HostDatabase.connection(), "INSERT INTO PECOSCCAB (CODCFG, NUCAMPO, NOMECAMPO, NOMETAB, ORDEM) VALUES (3, 8002003, 'CODPROD', 'TCSITE', 1)");
        Exception duplicado = assertThrows(Exception.class, () -> save("PecItensOrdemServico", "{\"CODCFG\": 3, \"NUCAMPO\": 8002003, \"NOMECAMPO\": \"CODPROD\"}"));
        assertEquals("Esse campo já consta na configuração 3", message(duplicado));
        remove("PecItensOrdemServico", "{\"CODCFG\": 1, \"NUCAMPO\": 8002005}");
        // SOLUCAO was saved with ORDEM 2. Removing field 8002005 closes the gap, and SOLUCAO
        // becomes ORDEM 1.
        assertEquals(1, ((Number) rows("SELECT ORDEM FROM PECOSCITE WHERE CODCFG = 1 AND NUCAMPO = 8002006").get(0).get("ORDEM")).intValue());
    }

    @Test
    void statusOrdemServicoListenerChecksTheRuleAndRefreshesTheStatusOptions() throws Exception {
        // A status without a rule is refused first. A rule without the ${NUMOS} variable is
        // refused next.
        Exception semRegra = assertThrows(Exception.class, () -> save("PecStatusOrdemServico", "{\"CODCFG\": 1, \"ORDEM\": 3, \"TITULO\": \"Em execução\"}"));
        assertEquals("Por favor defina a regra do status!", message(semRegra));
        Exception semNumos = assertThrows(Exception.class,
                () -> save("PecStatusOrdemServico", "{\"CODCFG\": 1, \"ORDEM\": 3, \"TITULO\": \"Em execução\", \"REGRA\": \"SELECT 1 FROM TCSITE\"}"));
        assertEquals("Por favor defina na sua regra a váriável ${NUMOS}", message(semNumos));
        // The status is sent with CODCFG 7 but is stored under CODCFG 1, as the next line shows.
        // The rule spans two lines.
        save("PecStatusOrdemServico", "{\"CODCFG\": 7, \"ORDEM\": 3, \"TITULO\": \"Em execução\", \"COR\": \"orange\","
                + " \"REGRA\": \"SELECT 1 FROM TCSITE ITE\\nWHERE ITE.NUMOS = ${NUMOS} AND ITE.SOLUCAO IS NOT NULL\"}");
        assertEquals(1, ((Number) rows("SELECT CODCFG FROM PECSOS WHERE ORDEM = 3").get(0).get("CODCFG")).intValue());
        // The first dynamic field registered for origin LISTA_OS is the status field. Saving
        // status 3 leaves it shown, with 3 options.
        var status = CamposInjectsHelper.mapCamposDinamicosInject.get(OrigemConfigEnum.LISTA_OS.toString()).get(0).getCampoDinamico();
        assertEquals(3, status.getOpcoes().size());
        assertTrue(status.isExibir());
        remove("PecStatusOrdemServico", "{\"CODCFG\": 1, \"ORDEM\": 3}");
        // Removing status 3 refreshes the same static map, leaving 2 options.
        assertEquals(2, CamposInjectsHelper.mapCamposDinamicosInject.get(OrigemConfigEnum.LISTA_OS.toString()).get(0).getCampoDinamico().getOpcoes().size());
    }
}
