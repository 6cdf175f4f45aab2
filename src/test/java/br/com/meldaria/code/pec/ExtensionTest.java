/*
 * Shows that a customer module named in the new-order settings (PECNPD.CODMODULO and CLASSNAME) is
 * loaded and consulted by PECPedidosSP.previsaoEntrega. Previsao implements PecNovoPedidoInterface
 * and answers only the delivery forecast; every other hook calls ctx.defaultResponse() and returns
 * null. The first test names Previsao from the test classpath. The second compiles a subclass at
 * run time into a temporary folder and finds it there through the pec.modules property.
 */
package br.com.meldaria.code.pec;

import static br.com.meldaria.code.pec.PecTest.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecListResponse;
import br.com.meldaria.code.pec.extensions.PecPageResponse;
import br.com.meldaria.code.pec.extensions.PecResponse;
import br.com.meldaria.code.pec.extensions.pedidos.PecCalculaMetragem;
import br.com.meldaria.code.pec.extensions.pedidos.PecDadosPedidos;
import br.com.meldaria.code.pec.extensions.pedidos.PecEnderecoEntrega;
import br.com.meldaria.code.pec.extensions.pedidos.PecExibeFormulario;
import br.com.meldaria.code.pec.extensions.pedidos.PecLimite;
import br.com.meldaria.code.pec.extensions.pedidos.PecNovoPedido;
import br.com.meldaria.code.pec.extensions.pedidos.PecNovoPedidoInterface;
import br.com.meldaria.code.pec.extensions.pedidos.PecPrecoProduto;
import br.com.meldaria.code.pec.extensions.pedidos.PecPrevisaoEntrega;
import br.com.meldaria.code.pec.extensions.pedidos.PecProduto;
import br.com.meldaria.code.pec.extensions.pedidos.PecTipoNegociacao;
import br.com.meldaria.code.pec.extensions.pedidos.PecTituloAtraso;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A customer's module named in the portal's configuration is loaded and used by the flow. */
public class ExtensionTest {

    /** The customer's module: it answers the delivery forecast and leaves the rest to the portal. */
    public static class Previsao implements PecNovoPedidoInterface {
        /**
         * Puts a fixed forecast on the context's response and returns that response. The tests
         * expect exactly this timestamp back from the service.
         */
        public PecResponse<PecPrevisaoEntrega> previsaoEntrega(PecContexto<PecPrevisaoEntrega> ctx) {
            ctx.getResponse().setValue(new PecPrevisaoEntrega(ctx, Timestamp.valueOf("2026-12-24 08:00:00")));
            return ctx.getResponse();
        }

        /**
         * Like each hook below, this one calls ctx.defaultResponse() and returns null.
         */
        public PecListResponse<PecEnderecoEntrega> listarEnderecosEntrega(PecContexto<PecEnderecoEntrega> ctx) {
            ctx.defaultResponse();
            return null;
        }

        public PecListResponse<PecTipoNegociacao> listarTiposNegociacao(PecContexto<PecTipoNegociacao> ctx) {
            ctx.defaultResponse();
            return null;
        }

        public PecPageResponse<PecProduto> listarProdutos(PecContexto<PecProduto> ctx) {
            ctx.defaultResponse();
            return null;
        }

        public PecResponse<PecPrecoProduto> calculaPrecoProduto(PecContexto<PecPrecoProduto> ctx) {
            ctx.defaultResponse();
            return null;
        }

        public PecResponse<PecNovoPedido> novoPedido(PecContexto<PecNovoPedido> ctx, PecDadosPedidos dados, List<PecDadosPedidos.PecItensPedido> itens) {
            ctx.defaultResponse();
            return null;
        }

        public PecResponse<PecCalculaMetragem> calcularMetragem(PecContexto<PecCalculaMetragem> ctx) {
            ctx.defaultResponse();
            return null;
        }

        public PecResponse<PecExibeFormulario> exibeFormulario(PecContexto<PecExibeFormulario> ctx) {
            ctx.defaultResponse();
            return null;
        }

        public PecResponse<PecLimite> validaLimitePedido(PecContexto<PecLimite> ctx, BigDecimal vlrTotal) {
            ctx.defaultResponse();
            return null;
        }

        public PecResponse<PecTituloAtraso> validaTitulosAtraso(PecContexto<PecTituloAtraso> ctx) {
            ctx.defaultResponse();
            return null;
        }
    }

    @Test
    void theConfiguredModuleAnswersTheDeliveryForecast() throws Exception {
        // Before a module is configured the forecast comes back as an empty string.
        PecTest.database("neworder.sql");
        String body = NewOrderTest.body(NewOrderTest.ORDER);
        assertEquals("", ok("PECPedidosSP.previsaoEntrega", body).get("PREVISAOENTREGA").getAsString());
        // getName gives the binary name of the nested class, with its $ separator, which is the
        // form the module loader receives here.
        NewOrderTest.sql("UPDATE PECNPD SET CODMODULO = 1, CLASSNAME = '" + Previsao.class.getName() + "'");
        assertEquals("2026-12-24 08:00:00", ok("PECPedidosSP.previsaoEntrega", body).get("PREVISAOENTREGA").getAsString());
    }

    @Test
    void aModuleInTheFolderOfTheSettingIsLoaded(@TempDir Path dir) throws Exception {
        // The generated source extends Previsao by its canonical, dotted name, as Java source
        // requires for a nested class.
        Path source = Files.writeString(dir.resolve("ModuloCliente.java"), "public class ModuloCliente extends " + Previsao.class.getCanonicalName() + " {}");
        // The compile classpath joins the location that holds the test classes with the one that
        // holds PecContexto, so the subclass can see both.
        String classpath = Path.of(Previsao.class.getProtectionDomain().getCodeSource().getLocation().toURI()) + File.pathSeparator
                + Path.of(PecContexto.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // The system Java compiler returns 0 only when compilation succeeds. The class file is
        // written into the temporary folder.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classpath, "-d", dir.toString(), source.toString()));
        // pec.modules names the folder where the module class is searched for, and the finally
        // block clears it again.
        System.setProperty("pec.modules", dir.toString());
        try {
            PecTest.database("neworder.sql");
            // CLASSNAME holds only the simple name, and the class is found in the folder named by
            // pec.modules.
            NewOrderTest.sql("UPDATE PECNPD SET CODMODULO = 1, CLASSNAME = 'ModuloCliente'");
            assertEquals("2026-12-24 08:00:00", ok("PECPedidosSP.previsaoEntrega", NewOrderTest.body(NewOrderTest.ORDER)).get("PREVISAOENTREGA").getAsString());
        } finally {
            System.clearProperty("pec.modules");
        }
    }
}
