/*
 * Runs the catalogue's save and remove listeners through the host helpers of PecTest against the
 * data loaded from catalog.sql. Each test does a save or remove, then either expects an exception
 * whose message contains a known phrase or reads the tables back with rows to see what the
 * listener changed. The tests cover the product, the alternative unit, the detail and dynamic
 * fields, and the filters.
 */
package br.com.meldaria.code.pec;

import static br.com.meldaria.code.pec.PecTest.remove;
import static br.com.meldaria.code.pec.PecTest.rows;
import static br.com.meldaria.code.pec.PecTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The catalogue's listeners, run by records saved and removed through the host. */
class CatalogListenersTest {
    /**
     * JSON prefix that identifies the CX alternative unit of product 1. It is left without its
     * closing brace so a test can add fields before closing it, or close it at once for a remove.
     */
    private static final String CX = "{\"CODPROD\": 1, \"CODVOL\": \"CX\", \"CONTROLE\": \" \"";

    /**
     * The database is loaded again before each test, so a listener's changes in one test never
     * reach the next.
     */
    @BeforeEach
    void seed() throws Exception {
        PecTest.database("catalog.sql");
    }

    @Test
    void produtoListenerAsksForADisplayedUnit() throws Exception {
        Exception semUnidade = assertThrows(Exception.class, () -> save("Produto", "{\"CODPROD\": 2, \"PECUNPADRAO\": \"N\"}"));
        assertTrue(semUnidade.getMessage().contains("Para desabilitar a Unidade Padrão"));
        // Product 4 joining the portal with USAPEC = S is refused until at least one unit is
        // configured for it.
        Exception novoNoPortal = assertThrows(Exception.class, () -> save("Produto", "{\"CODPROD\": 4, \"USAPEC\": \"S\"}"));
        assertTrue(novoNoPortal.getMessage().contains("configure ao menos uma unidade"));
        save("Produto", "{\"CODPROD\": 1, \"PECUNPADRAO\": \"N\"}");
        assertEquals("N", rows("SELECT PECUNPADRAO FROM TGFPRO WHERE CODPROD = 1").get(0).get("PECUNPADRAO"));
        assertEquals("S", rows("SELECT PECUNPADRAO FROM TGFPRO WHERE CODPROD = 2").get(0).get("PECUNPADRAO"));
    }

    @Test
    void volumeAlternativoListenerKeepsTheLastDisplayedUnit() throws Exception {
        // Hiding the standard unit first makes CX the only displayed unit of product 1, so both
        // hiding CX and deleting it must then be refused.
        save("Produto", "{\"CODPROD\": 1, \"PECUNPADRAO\": \"N\"}");
        Exception oculta = assertThrows(Exception.class, () -> save("VolumeAlternativo", CX + ", \"EXIBEUNI\": \"N\"}"));
        assertTrue(oculta.getMessage().contains("Para desabilitar a chave"));
        Exception exclui = assertThrows(Exception.class, () -> remove("VolumeAlternativo", CX + "}"));
        assertTrue(exclui.getMessage().contains("Para excluir a Unidade Alternativa"));
        // Adds FD as a second active, displayed unit. After that CX is no longer the last one and
        // its removal goes through.
        save("VolumeAlternativo", "{\"CODPROD\": 1, \"CODVOL\": \"FD\", \"CONTROLE\": \" \", \"QUANTIDADE\": 12, \"ATIVO\": \"S\", \"EXIBEUNI\": \"S\"}");
        remove("VolumeAlternativo", CX + "}");
        // A single TGFVOA row left for product 1 shows that CX was deleted and FD was kept.
        assertEquals(1, rows("SELECT 1 FROM TGFVOA WHERE CODPROD = 1").size());
    }

    @Test
    void camposDetalheProdutosListenerAddsAndKeepsTheKeyField() throws Exception {
        // Saving field 3000003 into configuration 2 makes the listener insert the key field
        // 7010001 at ORDEM 1. It gets mobile layout LN-I-CODPROD and no web layout, and the saved
        // field moves to ORDEM 2.
        save("PecCamposDetalheProdutos", "{\"NUCAMPO\": 3000003, \"ORIGEM\": \"LISTAPROD\", \"CODCFG\": 2, \"TEMFILTRO\": \"S\", \"EXIBIR\": \"S\"}");
        var chave = rows("SELECT ORDEM, ISPK, MOBILE, LAYOUTWEB FROM PECCAM WHERE CODCFG = 2 AND NUCAMPO = 7010001").get(0);
        assertEquals(1, ((Number) chave.get("ORDEM")).intValue());
        assertEquals("LN-I-CODPROD", chave.get("MOBILE"));
        assertNull(chave.get("LAYOUTWEB"));
        assertEquals(2, ((Number) rows("SELECT ORDEM FROM PECCAM WHERE CODCFG = 2 AND NUCAMPO = 3000003").get(0).get("ORDEM")).intValue());
        // The key field that was added cannot be removed, and the refusal names the primary key.
        Exception pk = assertThrows(Exception.class,
                () -> remove("PecCamposDetalheProdutos", "{\"NUCAMPO\": 7010001, \"ORIGEM\": \"LISTAPROD\", \"CODCFG\": 2}"));
        assertTrue(pk.getMessage().contains("chave primária"));
    }

    @Test
    void camposDinamicosListenerChecksTheMaskAndTheWebLayout() throws Exception {
        // Mask D is refused as incompatible with field 3000004, and the web layout LN-1-TITLE is
        // refused with a message about the Web system.
        Exception mascara = assertThrows(Exception.class,
                () -> save("PecCampos", "{\"NUCAMPO\": 3000004, \"ORIGEM\": \"LISTAPROD\", \"CODCFG\": 1, \"MASCARA\": \"D\"}"));
        assertTrue(mascara.getMessage().contains("máscara selecionada não é compatível"));
        Exception layout = assertThrows(Exception.class,
                () -> save("PecCampos", "{\"NUCAMPO\": 3000004, \"ORIGEM\": \"LISTAPROD\", \"CODCFG\": 1, \"LAYOUTWEB\": \"LN-1-TITLE\"}"));
        assertTrue(layout.getMessage().contains("Sistema Web"));
        // After the two refused saves, configuration 1 holds neither field 3000004 nor the key
        // field 7010001, so nothing was inserted.
        assertEquals(0, rows("SELECT 1 FROM PECCAM WHERE CODCFG = 1 AND NUCAMPO IN (7010001, 3000004)").size());
        // Removing field 3000002 renumbers the remaining field 3000003 down to ORDEM 1.
        remove("PecCampos", "{\"NUCAMPO\": 3000002, \"ORIGEM\": \"LISTAPROD\", \"CODCFG\": 1}");
        assertEquals(1, ((Number) rows("SELECT ORDEM FROM PECCAM WHERE CODCFG = 1 AND NUCAMPO = 3000003").get(0).get("ORDEM")).intValue());
    }

    @Test
    void filtrosListenerChecksTheExpressionAndRenumbers() throws Exception {
        // A TIPO C filter whose expression never ties back with CODPROD = TGFPRO.CODPROD is
        // refused, and a TIPO O filter without the ${VALOR} placeholder is refused too.
        Exception semProduto = assertThrows(Exception.class, () -> save("PecFiltros",
                "{\"CODCFG\": 1, \"CODFTR\": 3, \"ORIGEM\": \"LISTAPROD\", \"TIPO\": \"C\", \"EXPRESSAO\": \"EXISTS (SELECT 1 FROM TGFEST)\"}"));
        assertTrue(semProduto.getMessage().contains("CODPROD = TGFPRO.CODPROD"));
        Exception semValor = assertThrows(Exception.class, () -> save("PecFiltros",
                "{\"CODCFG\": 1, \"CODFTR\": 3, \"ORIGEM\": \"LISTAPROD\", \"TIPO\": \"O\", \"EXPRESSAO\": \"TGFPRO.MARCA = 'X'\"}"));
        assertTrue(semValor.getMessage().contains("${VALOR}"));
        // Removing filter 1 closes the gap, so filter 2 moves to ORDEM 1.
        remove("PecFiltros", "{\"CODCFG\": 1, \"CODFTR\": 1, \"ORIGEM\": \"LISTAPROD\"}");
        assertEquals(1, ((Number) rows("SELECT ORDEM FROM PECFTR WHERE CODFTR = 2").get(0).get("ORDEM")).intValue());
    }

    @Test
    void filtrosListenerRenumbersInTheCurrentOrder() throws Exception {
        // Filter 1 moves to ORDEM 3 and the new filter 3 takes ORDEM 1. When filter 2 is then
        // removed, the renumbering keeps the existing ORDEM sequence, giving 3 then 1 and not code
        // order.
        save("PecFiltros", "{\"CODCFG\": 1, \"CODFTR\": 1, \"ORIGEM\": \"LISTAPROD\", \"ORDEM\": 3}");
        save("PecFiltros", "{\"CODCFG\": 1, \"CODFTR\": 3, \"ORIGEM\": \"LISTAPROD\", \"ORDEM\": 1, \"TIPO\": \"O\", \"EXPRESSAO\": \"TGFPRO.MARCA = '${VALOR}'\"}");
        remove("PecFiltros", "{\"CODCFG\": 1, \"CODFTR\": 2, \"ORIGEM\": \"LISTAPROD\"}");
        assertEquals("[3, 1]", rows("SELECT CODFTR FROM PECFTR ORDER BY ORDEM").stream().map(r -> ((Number) r.get("CODFTR")).intValue()).toList().toString());
    }
}
