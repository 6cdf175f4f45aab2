/*
 * Exposes budget (orçamento) operations as JSON services that create, price, describe, print and
 * search sales notes. Every public method follows the same pattern: open a JapeSession, run the
 * license check, read keys from the request body, delegate to a helper, write the JSON response,
 * and close the session in finally. gerarOrcamento and calcularOrcamento both build the note with
 * LancarOrcamentoHelper. The first does this inside execWithTX and may attach a report, while the
 * second uses execWithFakeTX and returns only the values. The listing and detail methods pass a
 * Filtro with mandatory partner or note conditions to BuscaHelper, and only the two generation
 * methods rethrow errors to the caller.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.enums.TipoCampoEnum;
import br.com.meldaria.code.pec.formulario.OrcamentoFormularioAdapter;
import br.com.meldaria.code.pec.helper.LancarOrcamentoHelper;
import br.com.meldaria.code.pec.helper.RelatorioHelper;
import br.com.meldaria.code.pec.helper.busca.BuscaHelper;
import br.com.meldaria.code.pec.model.Filtro;
import br.com.meldaria.code.pec.model.LancarPedido;
import br.com.meldaria.code.pec.telas.NovoPedidoConfiguracao;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.code.pec.utils.ControleUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.code.pec.utils.ResponseUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.BaseSPBean;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;
import br.com.meldaria.ws.ServiceContext;

import com.google.api.client.util.Base64;
import com.google.gson.JsonObject;
import com.meldaria.util.JsonUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

/**
 * Serviços de orçamento: geração, cálculo, formulário, relatório e consultas
 */
public class PECOrcamentoSPBean extends BaseSPBean implements SessionBean {

    /**
     * Serial ID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Logger da classe
     */
    private static final Logger LOGGER = new LogUtils(PECOrcamentoSPBean.class).getLogger();

    /**
     * Abri um novo orçamento
     * @param ctx Contexto da chamada
     * @throws Exception Expões os problemas
     */
    public void gerarOrcamento(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        JdbcWrapper jdbc = null;
        try {
            LogUtils.buildLogInfo(LOGGER, "", "gerarOrcamento", true);
            hnd = JapeSession.open();
            // The license check runs after the session is open and before the request is read.
            // This method has no catch, so a failure here or in the validations below goes
            // straight to the caller and only the finally block runs.
            ControleUtils.verificacaoLicenca();
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfFacade.getJdbcWrapper();
            final JsonObject requestBody = ctx.getJsonRequestBody();
            final BigDecimal codUsuario = JsonUtils.getBigDecimal(requestBody, "CODUSU");
            final BigDecimal codParceiro = JsonUtils.getBigDecimal(requestBody, "CODPARC");
            final BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCTT");
            // When PEDIDO deserializes to null, the check below rejects the request.
            LancarPedido pedido = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "PEDIDO"), LancarPedido.class);

            // Only the partner and the order are required. CODUSU and CODCTT are passed to the
            // helper as received, even when null.
            if (codParceiro == null) {
                LogUtils.buildLogError(LOGGER, "Por favor informe o parceiro!", null, "gerarOrcamento");
                throw new MGEModelException("Por favor informe o parceiro!");
            }

            if (pedido == null) {
                LogUtils.buildLogError(LOGGER, "Por favor informe o pedido!", null, "gerarOrcamento");
                throw new MGEModelException("Por favor informe o pedido!");
            }

            LancarPedido dadosOrcamento = pedido;

            // Note generation, report rendering and response building all run in one transaction,
            // so an error in any of them can undo the note.
            hnd.execWithTX(new JapeSession.TXBlock() {
                @Override
                public void doWithTx() throws Exception {
                    // The block opens its own session handle, which shadows the outer hnd. This
                    // handle is closed in the inner finally, before the outer finally closes the
                    // outer one.
                    JapeSession.SessionHandle hnd = null;
                    hnd = JapeSession.open();
                    BigDecimal nuNotaGerada = null;
                    try {
                        LancarOrcamentoHelper lancarOrcamento = new LancarOrcamentoHelper(codUsuario, codParceiro, codContato, dadosOrcamento);
                        // gerar returns the new note number (NUNOTA). The header lookup, the
                        // report parameters and the response all depend on it.
                        nuNotaGerada = lancarOrcamento.gerar();
                        NovoPedidoConfiguracao.OrcamentoConfiguracao orcamentoConfiguracao = lancarOrcamento.getConfiguracao();
                        HashMap<String, Object> response = new HashMap<String, Object>();

                        // A report is rendered only when the helper's configuration carries a
                        // report number. Otherwise the response has no "relatorio" key.
                        if (orcamentoConfiguracao.getNumRelatorio() != null) {
                            // Gerando relatório do orçamento
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("NUNOTA", nuNotaGerada);
                            byte[] bytesRelatorio = RelatorioHelper.buildRelatorioFormatado(orcamentoConfiguracao.getNumRelatorio(), params);
                            // The report bytes are sent as a Base64 string so that they can travel
                            // inside the JSON map.
                            response.put("relatorio", Base64.encodeBase64String(bytesRelatorio));
                        }

                        // The header is read again after generation so that the totals come from
                        // the stored note.
                        DynamicVO notaVO = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", nuNotaGerada);
                        BigDecimal vlrFrete = notaVO.asBigDecimal("VLRFRETE");
                        BigDecimal vlrNota = notaVO.asBigDecimal("VLRNOTA");
                        BigDecimal vlrAdicional = lancarOrcamento.getValorAdiconal();
                        // The total returned is the stored VLRNOTA plus the helper's additional
                        // value. For example, VLRNOTA 100.00 with 15.50 additional returns 115.50.
                        response.put("VLRNOTA", vlrNota.add(vlrAdicional));
                        // A null freight value is sent as zero, so the client always receives a
                        // number.
                        response.put("VLRFRETE", vlrFrete != null ? vlrFrete : BigDecimal.ZERO);
                        response.put("NUNOTA", nuNotaGerada);
                        response.put("detalheOrcamento", lancarOrcamento.getCamposValoresAdicionais());

                        ctx.setJsonResponse(ResponseUtils.buildReponse(response));
                    } catch (Exception e) {
                        ResponseUtils.buildReponseError(LOGGER, "gerarOrcamento", ctx, e);
                        // On any failure the error response is built, setRollbackOnly is called on
                        // the enclosing bean's context, and the exception is rethrown so that
                        // execWithTX and the caller see it.
                        PECOrcamentoSPBean.this.context.setRollbackOnly();
                        MGEModelException.throwMe(e);
                    } finally {
                        // nuNotaGerada is still null here if gerar failed, so the closing log then
                        // shows no note number.
                        LogUtils.buildLogInfo(LOGGER, nuNotaGerada, "gerarOrcamento", false);
                        JapeSession.close(hnd);
                    }

                }

            });

        } finally {
            // The JDBC session is closed before the outer JapeSession handle.
            JdbcWrapper.closeSession(jdbc);
            JapeSession.close(hnd);
        }
    }

    /**
     * Calcula os valores de um orçamento sem gravá-lo
     * @param ctx Contexto da chamada
     * @throws MGEModelException Expões os problemas
     */
    public void calcularOrcamento(ServiceContext ctx) throws MGEModelException {
        JapeSession.SessionHandle hnd = null;
        try {
            LogUtils.buildLogInfo(LOGGER, "", "calcularOrcamento", true);
            hnd = JapeSession.open();
            ControleUtils.verificacaoLicenca();
            final JsonObject requestBody = ctx.getJsonRequestBody();
            final BigDecimal codUsuario = JsonUtils.getBigDecimal(requestBody, "CODUSU");
            final BigDecimal codParceiro = JsonUtils.getBigDecimal(requestBody, "CODPARC");
            final BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCTT");
            LancarPedido pedido = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "PEDIDO"), LancarPedido.class);

            if (codParceiro == null) {
                LogUtils.buildLogError(LOGGER, "Por favor informe o parceiro!", null, "calcularOrcamento");
                throw new MGEModelException("Por favor informe o parceiro!");
            }

            if (pedido == null) {
                LogUtils.buildLogError(LOGGER, "Por favor informe o pedido!", null, "calcularOrcamento");
                throw new MGEModelException("Por favor informe o pedido!");
            }

            LancarPedido dadosOrcamento = pedido;
            // These are the same steps as in gerarOrcamento, but run through execWithFakeTX. No
            // report is produced and NUNOTA is not returned. The generated number is used only to
            // read the header totals.
            hnd.execWithFakeTX(new JapeSession.TXBlock() {
                @Override
                public void doWithTx() throws Exception {
                    LancarOrcamentoHelper lancarOrcamento = new LancarOrcamentoHelper(codUsuario, codParceiro, codContato, dadosOrcamento);
                    BigDecimal nuNotaGerada = lancarOrcamento.gerar();
                    BigDecimal vlrAdicional = lancarOrcamento.getValorAdiconal();
                    DynamicVO notaVO = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", nuNotaGerada);
                    Map<String, Object> response = new HashMap<String, Object>();
                    BigDecimal vlrFrete = notaVO.asBigDecimal("VLRFRETE");
                    BigDecimal vlrNota = notaVO.asBigDecimal("VLRNOTA");
                    // The total follows the same rule as in gerarOrcamento: stored note value plus
                    // the helper's additional value, with missing freight sent as zero.
                    response.put("VLRNOTA", vlrNota.add(vlrAdicional));
                    response.put("VLRFRETE", vlrFrete != null ? vlrFrete : BigDecimal.ZERO);
                    response.put("detalheOrcamento", lancarOrcamento.getCamposValoresAdicionais());
                    LogUtils.buildLogInfo(LOGGER, nuNotaGerada, "calcularOrcamento", false);
                    ctx.setJsonResponse(ResponseUtils.buildReponse(response));
                }

            });

        } catch (Exception e) {
            // Here the validation errors also pass through this catch, so they get an error
            // response before being rethrown, unlike in gerarOrcamento.
            ResponseUtils.buildReponseError(LOGGER, "calcularOrcamento", ctx, e);
            MGEModelException.throwMe(e);
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Retorna o formulário de orçamento
     */
    public void getFormulario(ServiceContext ctx) throws MGEModelException {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            // Start and end are logged under the label "getConfiguracao", not under the method
            // name.
            LogUtils.buildLogInfo(LOGGER, "", "getConfiguracao", true);
            ControleUtils.verificacaoLicenca();
            
            JsonObject requestBody = ctx.getJsonRequestBody();
            
            // None of these keys is validated. They go to the adapter as received, so null values
            // reach it.
            BigDecimal codConfiguracao  = JsonUtils.getBigDecimal(requestBody, "CODCFG");
            BigDecimal codUsuario       = JsonUtils.getBigDecimal(requestBody, "CODUSU");
            BigDecimal codParceiro      = JsonUtils.getBigDecimal(requestBody, "CODPARC");
            BigDecimal codContato       = JsonUtils.getBigDecimal(requestBody, "CODCTT");
            
            OrcamentoFormularioAdapter adapter = new OrcamentoFormularioAdapter(codUsuario, codParceiro, codContato);

            ctx.setJsonResponse(ResponseUtils.buildListReponse(adapter.getFormulario(codConfiguracao)));

            LogUtils.buildLogInfo(LOGGER, "", "getConfiguracao", false);
        } catch (Exception e) {
            // Errors are only written into the response and not rethrown, so the call returns
            // normally to the service layer.
            ResponseUtils.buildReponseError(LOGGER, "getConfiguracao", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Retorna as opções de um campo do formulário
     * @param ctx Parâmetro do Seriviço
     * @throws MGEModelException Expões os problemas
     */
    public void getFormularioOpcoes(ServiceContext ctx) throws MGEModelException {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            ControleUtils.verificacaoLicenca();
            JsonObject requestBody = ctx.getJsonRequestBody();
            BigDecimal codConfiguracao  = JsonUtils.getBigDecimal(requestBody, "CODCFG");
            BigDecimal codUsuario       = JsonUtils.getBigDecimal(requestBody, "CODUSU");
            BigDecimal codParceiro      = JsonUtils.getBigDecimal(requestBody, "CODPARC");
            BigDecimal codContato       = JsonUtils.getBigDecimal(requestBody, "CODCTT");
            // ENTIDADE and CAMPO pick the form field whose options are listed. The field name is
            // also the value shown in the start and end logs.
            String entidade             = JsonUtils.getString(requestBody, "ENTIDADE");
            String campo                = JsonUtils.getString(requestBody, "CAMPO");
            LogUtils.buildLogInfo(LOGGER, campo, "getOpcoesCampoConfiguracao", true);

            OrcamentoFormularioAdapter adapter = new OrcamentoFormularioAdapter(codUsuario, codParceiro, codContato);

            ctx.setJsonResponse(ResponseUtils.buildListReponse(adapter.getOpcoes(codConfiguracao, entidade, campo)));

            LogUtils.buildLogInfo(LOGGER, campo, "getOpcoesCampoConfiguracao", false);
        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "getOpcoesCampoConfiguracao", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Renders the budget report for an existing note of the requesting partner and returns it as
     * Base64 text. A report with no pages is reported through a dedicated marker response.
     */
    public void gerarRelatorio(ServiceContext ctx) throws MGEModelException {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            LogUtils.buildLogInfo(LOGGER, "", "gerarRelatorio", true);
            ControleUtils.verificacaoLicenca();

            JsonObject requestBody = ctx.getJsonRequestBody();
            JsonUtils.getBigDecimal(requestBody, "CODCFG");
            JsonUtils.getBigDecimal(requestBody, "CODUSU");
            BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
            JsonUtils.getBigDecimal(requestBody, "CODCTT");
            BigDecimal nuNota           = JsonUtils.getBigDecimal(requestBody, "NUNOTA");

            // The note must exist and belong to CODPARC. compareTo ignores scale, so a request
            // with 10 matches a stored 10.00. A missing note or partner produces the same "not
            // found" error.
            DynamicVO notaVO = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", nuNota);
            if (notaVO == null || codParc == null || codParc.compareTo(notaVO.asBigDecimal("CODPARC")) != 0) {
                throw new MGEModelException("Pedido não encontrado!");
            }

            // The report number comes from a new NovoPedidoConfiguracao, not from the request or
            // from the note.
            NovoPedidoConfiguracao novoPedidoConfiguracao = new NovoPedidoConfiguracao();
            NovoPedidoConfiguracao.OrcamentoConfiguracao orcamentoConfiguracao = novoPedidoConfiguracao.getOrcamento();

            // Parâmetros do relatório
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("NUNOTA", nuNota);

            byte[] bytesRelatorio = RelatorioHelper.buildRelatorioFormatado(orcamentoConfiguracao.getNumRelatorio(), params);
            // The Base64 string is serialized again through Gson, so the value under "relatorio"
            // is a quoted JSON string literal, unlike the raw string placed in the map by
            // gerarOrcamento.
            String json = ResponseUtils.getGson().toJson(Base64.encodeBase64String(bytesRelatorio));

            ctx.setJsonResponse(ResponseUtils.buildReponse("relatorio", json));
            LogUtils.buildLogInfo(LOGGER, "", "gerarRelatorio", false);

        } catch (Exception e) {
            try{
                // The check looks two levels down the cause chain. If either level is missing,
                // getCause returns null and the NullPointerException lands in the e2 catch, which
                // reports the original error.
                Throwable primeiroCause = e.getCause().getCause();
                if (primeiroCause.toString().contains("Nenhuma p\u00e1gina a apresentar")) {
                    ResponseUtils.buildReponseError(LOGGER, "gerarRelatorio", ctx, e);
                    // The error response is written first. It is then followed by the marker
                    // erro=[SEM_PAGINA], which lets the caller tell an empty report apart from a
                    // real failure.
                    ctx.setJsonResponse(ResponseUtils.buildReponse("erro", "[SEM_PAGINA]"));
                } else {
                    ResponseUtils.buildReponseError(LOGGER, "gerarRelatorio", ctx, e);
                }
            } catch (Exception e2) {
                ResponseUtils.buildReponseError(LOGGER, "gerarRelatorio", ctx, e);
            }
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Returns one page of the partner's budget notes, sorted by descending note number, through
     * the LISTA_ORCAMENTO search configuration.
     */
    public void listarOrcamentos(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;

        try {
            LogUtils.buildLogInfo(LOGGER, "", "listarOrcamentos", true);
            hnd = JapeSession.open();
            ControleUtils.verificacaoLicenca();
            JsonObject requestBody = ctx.getJsonRequestBody();
            // PAGE and SIZE are passed to busca unchanged. Their range and base are handled by
            // BuscaHelper.
            int page = JsonUtils.getInt(requestBody, "PAGE");
            int size = JsonUtils.getInt(requestBody, "SIZE");
            BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
            Boolean isMobile = JsonUtils.getBoolean(requestBody, "ISMOBILE");
            Filtro filtro = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "FILTRO"), Filtro.class);

            if (codParc == null) {
                throw new MGEModelException("Por favor informe o parceiro!");
            }

            // An absent FILTRO becomes an empty Filtro, so that the mandatory conditions below can
            // still be added.
            if (filtro == null) {
                filtro = new Filtro();
            }

            // The sort order is set after deserialization, so it is the order in effect for the
            // client's filter.
            filtro.setOrdenacaoPersonalizada("NUNOTA DESC");
            // The extra clause keeps only notes with TIPMOV 'P' whose PECORC is 'S'. nullValue
            // treats a null PECORC as 'N', so unmarked notes are excluded.
            filtro.addFiltroObrigatorio("TIPMOV", "P", TipoCampoEnum.TEXTO, "nullValue(PECORC,'N') = 'S' AND TIPMOV = 'P'");
            // Every search is restricted to the requesting partner, whatever the client filter
            // contains.
            filtro.addFiltroObrigatorio("CODPARC", codParc, TipoCampoEnum.INTEIRO);

            BuscaHelper buscaHelper = new BuscaHelper(OrigemConfigEnum.LISTA_ORCAMENTO, filtro, isMobile);
            ctx.setJsonResponse(ResponseUtils.buildReponse(buscaHelper.busca(page, size)));
        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "listarOrcamentos", ctx, e);
        } finally {
            // The end log sits in finally, so it is written even when validation or the search
            // fails.
            LogUtils.buildLogInfo(LOGGER, "", "listarOrcamentos", false);
            JapeSession.close(hnd);
        }
    }

    /**
     * Returns the detail record of one budget note through the DETALHE_ORCAMENTO search
     * configuration. Both the partner and the note number are required.
     */
    public void detalhesOrcamento(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            ControleUtils.verificacaoLicenca();
            JsonObject requestBody = ctx.getJsonRequestBody();
            BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
            BigDecimal nuNota = JsonUtils.getBigDecimal(requestBody, "NUNOTA");
            Boolean isMobile = JsonUtils.getBoolean(requestBody, "ISMOBILE");

            if (codParc == null) {
                throw new MGEModelException("Por favor informe o parceiro!");
            }

            if (nuNota == null) {
                throw new MGEModelException("Por favor informe o pedido!");
            }

            LogUtils.buildLogInfo(LOGGER, nuNota, "detalhesOrcamento", true);

            Filtro filtro = new Filtro();
            // NUNOTA and CODPARC are both mandatory conditions, so the search is constrained by
            // the note and the partner together.
            filtro.addFiltroObrigatorio("NUNOTA", nuNota, TipoCampoEnum.INTEIRO);
            filtro.addFiltroObrigatorio("CODPARC", codParc, TipoCampoEnum.INTEIRO);

            BuscaHelper buscaHelper = new BuscaHelper(OrigemConfigEnum.DETALHE_ORCAMENTO, filtro, isMobile);
            // This search is called without page arguments, unlike the two list methods.
            ctx.setJsonResponse(ResponseUtils.buildReponse(buscaHelper.busca()));
            LogUtils.buildLogInfo(LOGGER, nuNota, "detalhesOrcamento", false);
        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "detalhesOrcamento", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Returns one page of the items of a budget note through the DETALHE_ORCAMENTO_ITENS
     * configuration, after confirming that the note belongs to the requesting partner.
     */
    public void listaItensOrcamento(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            ControleUtils.verificacaoLicenca();
            JsonObject requestBody = ctx.getJsonRequestBody();
            int page = JsonUtils.getInt(requestBody, "PAGE");
            int size = JsonUtils.getInt(requestBody, "SIZE");
            BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
            BigDecimal nuNota = JsonUtils.getBigDecimal(requestBody, "NUNOTA");
            Boolean isMobile = JsonUtils.getBoolean(requestBody, "ISMOBILE");
            Filtro filtro = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "FILTRO"), Filtro.class);

            // The default filter is created before validation, so the mandatory NUNOTA condition
            // can always be added later.
            if (filtro == null) {
                filtro = new Filtro();
            }

            if (codParc == null) {
                throw new MGEModelException("Por favor informe o parceiro!");
            }

            if (nuNota == null) {
                throw new MGEModelException("Por favor informe o pedido!");
            }

            LogUtils.buildLogInfo(LOGGER, nuNota, "listaItensOrcamento", true);

            // codParc is already known to be non-null here, so only a missing note or a different
            // partner fails this ownership check.
            DynamicVO notaVO = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", nuNota);
            if (notaVO == null || codParc.compareTo(notaVO.asBigDecimal("CODPARC")) != 0) {
                throw new MGEModelException("Pedido não encontrado!");
            }

            // Only NUNOTA is added because ownership was checked above. The item search itself
            // carries no partner condition, and client filter entries are kept alongside it.
            filtro.addFiltroObrigatorio("NUNOTA", nuNota, TipoCampoEnum.INTEIRO);

            BuscaHelper buscaHelper = new BuscaHelper(OrigemConfigEnum.DETALHE_ORCAMENTO_ITENS, filtro, isMobile);
            ctx.setJsonResponse(ResponseUtils.buildReponse(buscaHelper.busca(page, size)));

            LogUtils.buildLogInfo(LOGGER, nuNota, "listaItensOrcamento", false);

        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "listaItensOrcamento", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }

}
