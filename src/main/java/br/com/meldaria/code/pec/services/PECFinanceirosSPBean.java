/*
 * Serves a partner's financial titles to a client. It lists titles with paging and filters,
 * reprints a bank slip as a PDF, lists negotiation types, prints the linked invoice or a chosen
 * report, returns invoice XML, and checks or saves payment-receipt attachments. Each endpoint
 * opens a JapeSession, reads its inputs from the JSON request body, validates the required fields,
 * writes a JSON response on the ServiceContext, and closes its sessions in finally. Several
 * endpoints first read configuration row 1 of PecConfiguracaoFinanceiro. When that row names a
 * module and a class, a PecFinanceiroAction handles the call, and the PecContexto tells whether
 * the built-in helper path must still run.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.enums.TipoCampoEnum;
import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecListResponse;
import br.com.meldaria.code.pec.extensions.PecModeloRelatorio;
import br.com.meldaria.code.pec.extensions.PecPageRequest;
import br.com.meldaria.code.pec.extensions.PecPageResponse;
import br.com.meldaria.code.pec.extensions.PecParametroRelatorio;
import br.com.meldaria.code.pec.extensions.PecRequest;
import br.com.meldaria.code.pec.extensions.PecResponse;
import br.com.meldaria.code.pec.extensions.financeiro.PecFinanceiro;
import br.com.meldaria.code.pec.extensions.financeiro.PecFinanceiroAction;
import br.com.meldaria.code.pec.helper.FinanceiroHelper;
import br.com.meldaria.code.pec.helper.RelatorioHelper;
import br.com.meldaria.code.pec.helper.busca.BuscaHelper;
import br.com.meldaria.code.pec.helper.injects.CamposInjectsHelper;
import br.com.meldaria.code.pec.model.Filtro;
import br.com.meldaria.code.pec.model.Financeiro;
import br.com.meldaria.code.pec.model.KeyValueObject;
import br.com.meldaria.code.pec.personalizacao.NovoPedidoPersonalizacao;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.code.pec.utils.ControleUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.code.pec.utils.ResponseUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.auth.AuthenticationInfo;
import br.com.meldaria.modelcore.comercial.BoletoHelper;
import br.com.meldaria.modelcore.facades.BoletoSPBean;
import br.com.meldaria.modelcore.util.BaseSPBean;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;
import br.com.meldaria.ws.ServiceContext;

import com.google.api.client.util.Base64;
import com.google.gson.JsonObject;
import com.meldaria.util.BigDecimalUtil;
import com.meldaria.util.JdbcUtils;
import com.meldaria.util.JsonUtils;
import com.meldaria.util.StringUtils;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Session bean whose public methods each take a ServiceContext and serve one call; setupContext,
 * throwExceptionRollingBack and the context handed to BoletoSPBean are not declared here and come
 * through BaseSPBean.
 */
public class PECFinanceirosSPBean extends BaseSPBean implements SessionBean {

    private static final long serialVersionUID = 1L;
    /**
     * Class-wide logger shared by every endpoint; each one logs through LogUtils.buildLogInfo at
     * entry and again on success.
     */
    private static final Logger LOGGER = new LogUtils(PECFinanceirosSPBean.class).getLogger();

    /**
     * Returns one page of the partner's titles. CODPARC is required; PAGE and SIZE select the
     * page, ISMOBILE is passed through to the search, EMATRASO adds the overdue conditions, and
     * FILTRO may carry client filters that are combined with the mandatory ones added below.
     */
    public void listarFinanceiros(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            LogUtils.buildLogInfo(LOGGER, "", "listarFinanceiros", true);
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            // The license check runs before the request is read, so an unlicensed call fails
            // before any filter or query is built.
            ControleUtils.verificacaoLicenca();
            JsonObject requestBody = ctx.getJsonRequestBody();
            final int page = JsonUtils.getInt(requestBody, "PAGE");
            final int size = JsonUtils.getInt(requestBody, "SIZE");
            final Boolean isMobile = JsonUtils.getBoolean(requestBody, "ISMOBILE");
            final Boolean isEmAtraso = JsonUtils.getBoolean(requestBody, "EMATRASO");
            final BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
            Filtro filtro = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "FILTRO"), Filtro.class);
            
            // The partner is validated before the filter is touched, since it becomes the first
            // mandatory condition.
            if (codParc == null) {
                throw new MGEModelException("Por favor informe o parceiro!");
            }
            // When no FILTRO object is sent, the deserialized value can be null, so an empty
            // Filtro is created to hold the mandatory conditions.
            if(filtro == null){
                filtro = new Filtro();
            }
            // These conditions are added whatever the client sent: this partner, RECDESP equal to
            // 1 and PROVISAO equal to N.
            filtro.addFiltroObrigatorio("CODPARC", codParc, TipoCampoEnum.INTEIRO);
            // With EMATRASO set, two more conditions are added, each given as a literal SQL
            // expression in the fourth argument: DHBAIXA IS NULL, and DTVENC earlier than the
            // database date.
            if(isEmAtraso){
                filtro.addFiltroObrigatorio("DHBAIXA", "IS NULL", TipoCampoEnum.DATA, "DHBAIXA IS NULL");
                filtro.addFiltroObrigatorio("DTVENC", "IS NULL", TipoCampoEnum.DATA, "DTVENC < dbdate()");
            }
            filtro.addFiltroObrigatorio("RECDESP", 1, TipoCampoEnum.INTEIRO);
            filtro.addFiltroObrigatorio("PROVISAO", "N", TipoCampoEnum.TEXTO);
            // A client ordering is kept. Without one, the CASE puts unpaid overdue titles first
            // (0), unpaid titles not yet due next (1) and all others last (2), then sorts by due
            // date newest first. For example, an open title due yesterday comes before an open
            // title due tomorrow, which comes before a settled one.
            if(filtro.getOrdenacao() == null){
                filtro.setOrdenacaoPersonalizada("CASE WHEN (DHBAIXA IS NULL AND DTVENC < dbdate()) THEN 0 WHEN (DHBAIXA IS NULL AND DTVENC >= dbdate()) THEN 1 ELSE 2 END ASC , DTVENC DESC");
            }
            
            
            // Stays true unless the custom action reports that it built the response; it decides
            // whether BuscaHelper runs afterwards.
            boolean defaultResponse = true;
            // Customization is read from the configuration row with primary key 1. A missing row,
            // module code or class name leaves the built-in search in charge.
            JapeWrapper finConfigDAO = JapeFactory.dao("PecConfiguracaoFinanceiro");
            DynamicVO finConfigVO = finConfigDAO.findByPK(BigDecimal.ONE);
            
            // Auxiliary values for field injectors. CODPARC is always present, and CODMODULO and
            // CLASSNAME are added only when a custom class is configured, so the default search
            // also receives them in that case.
            Map<String, Object> camposAuxiliaresCamposInjectors = new HashMap<>();
            camposAuxiliaresCamposInjectors.put("CODPARC", codParc);
            
            if (finConfigVO != null) {
                BigDecimal codModulo = finConfigVO.asBigDecimal("CODMODULOLIST");
                String className = finConfigVO.asString("CLASSNAMELIST");
                if (codModulo != null && StringUtils.isNotEmpty(className)) {
                    camposAuxiliaresCamposInjectors.put("CODMODULO", codModulo);
                    camposAuxiliaresCamposInjectors.put("CLASSNAME", className);
                    // The page request carries paging, the filter, the mobile flag, the injected
                    // dynamic fields registered for LISTA_FINANCEIRO and the auxiliary values.
                    final PecPageRequest pageRequest = new PecPageRequest(OrigemConfigEnum.LISTA_FINANCEIRO
                                                                        , page
                                                                        , size
                                                                        , ""
                                                                        , filtro
                                                                        , isMobile
                                                                        , CamposInjectsHelper.mapCamposDinamicosInject.get(OrigemConfigEnum.LISTA_FINANCEIRO.toString())
                                                                        , camposAuxiliaresCamposInjectors);
                    
                    // Only the partner is set on this context; user and contact are null for
                    // listing.
                    PecContexto<PecFinanceiro> pecCtx = new PecContexto<>(pageRequest, null, codParc, null);
                    PecFinanceiroAction action = new PecFinanceiroAction(className, codModulo, dwfFacade);
                    final PecPageResponse<PecFinanceiro> resp = action.listar(pecCtx);
                    // The action signals through the context, not through the response, whether
                    // its result is used. If it leaves the default flag set, its page is discarded
                    // and the default search runs.
                    defaultResponse = pecCtx.isDefaultResponse();
                    if (!defaultResponse) {
                        ctx.setJsonResponse(ResponseUtils.buildReponse(resp.build()));
                    }
                }
            }
            // The generic search runs with the same filter object, so the mandatory partner,
            // RECDESP and PROVISAO conditions apply here too.
            if(defaultResponse){
                BuscaHelper buscaHelper = new BuscaHelper(OrigemConfigEnum.LISTA_FINANCEIRO, filtro, isMobile, camposAuxiliaresCamposInjectors);
                ctx.setJsonResponse(ResponseUtils.buildReponse(buscaHelper.busca(page, size)));
            }
            LogUtils.buildLogInfo(LOGGER, "", "listarFinanceiros", true);
        } catch (Exception e) {
            // Errors are passed to ResponseUtils.buildReponseError with the context rather than
            // rethrown from this catch.
            ResponseUtils.buildReponseError(LOGGER, "listarFinanceiros", ctx, e);
        }finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Regenerates the bank slip for one title and returns it as Base64 PDF text under the key
     * boleto. Both NUFIN and CODPARC are required and are bound into the stored query.
     */
    public void reimpressaoSimples(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        NativeSql reipressaoSimplesSql = null;
        ResultSet reimpressaoSimplesRs = null;
        JdbcWrapper jdbcWrapper = null;
        try {
            hnd = JapeSession.open();
            ControleUtils.verificacaoLicenca();
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            jdbcWrapper = dwfFacade.getJdbcWrapper();
            // The wrapper session is opened explicitly because the native query and the reflected
            // call both use this wrapper; finally closes it after the result set and the query.
            jdbcWrapper.openSession();
            
            // The call runs under an authentication built from the literal SUP, two zero values
            // and Integer.MAX_VALUE. It is made current on both the service context and the
            // authentication before setupContext, so slip generation sees it rather than the
            // caller's identity.
            AuthenticationInfo authInfo = new AuthenticationInfo("SUP", BigDecimalUtil.ZERO_VALUE, BigDecimalUtil.ZERO_VALUE, new Integer(Integer.MAX_VALUE));
            ctx.setAutentication(authInfo);
            ctx.makeCurrent();
            authInfo.makeCurrent();
            setupContext(ctx);

            // BoletoSPBean gets this bean's session context so the reflected method runs with the
            // same context.
            BoletoSPBean boletoSP = new BoletoSPBean();
            boletoSP.setSessionContext(context);

            // buildConfiguracaoBoleto is not public in BoletoSPBean, so it is reached through reflection
            Method m = BoletoSPBean.class.getDeclaredMethod("buildConfiguracaoBoleto", new Class[] { Element.class, JdbcWrapper.class });
            // getDeclaredMethod throws NoSuchMethodException if the signature no longer matches,
            // and that lands in the catch below; setAccessible lets invoke reach the method.
            m.setAccessible(true);

            
            JsonObject requestBody = ctx.getJsonRequestBody();
            BigDecimal nuFin = JsonUtils.getBigDecimal(requestBody, "NUFIN");
            BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
            
            // The partner is checked before the title number, so a request missing both reports
            // the partner.
            if(codParc == null){
                throw new MGEModelException("Por favor informe o parceiro!");
            }
            if(nuFin == null){
                throw new MGEModelException("Por favor informe o financeiro!");
            }
            
            LogUtils.buildLogInfo(LOGGER, nuFin, "reimpressaoSimples", true);

            // NativeSql loads the named SQL resource relative to this class and runs it on the
            // opened wrapper.
            reipressaoSimplesSql = new NativeSql(jdbcWrapper, PECFinanceirosSPBean.class, "PECFinanceirosSP_queReimpressaoSimples.sql");
            reipressaoSimplesSql.setNamedParameter("NUFIN", nuFin);
            reipressaoSimplesSql.setNamedParameter("CODPARC", codParc);

            reimpressaoSimplesRs = reipressaoSimplesSql.executeQuery();

            Financeiro financeiro = null;
            // Only the first row is read; any further rows are ignored.
            if(reimpressaoSimplesRs.next()){
                financeiro = new Financeiro();
                financeiro.buildInfoConfigBoleto(reimpressaoSimplesRs);
            }

            // No row means no slip data, so the caller gets the Boleto indisponível error.
            if(financeiro == null){
                throw new MGEModelException("Boleto indisponível");
            }

            // FinanceiroHelper turns the title data into a JDOM Element, which is passed with the
            // open wrapper to the reflected method. Its result is cast to ConfiguracaoBoleto, and
            // exceptions raised inside it arrive wrapped in InvocationTargetException.
            BoletoHelper.ConfiguracaoBoleto configuracaoBoleto = (BoletoHelper.ConfiguracaoBoleto) m.invoke(boletoSP, new Object[] { FinanceiroHelper.buildConfigBoleto(financeiro), jdbcWrapper } );

            BoletoHelper boletoHelper = new BoletoHelper();
            // The output type is set to 1 before gerarBoleto; getBoletosPDF then supplies the
            // generated bytes.
            configuracaoBoleto.setTipoSaidaBoleto(1);
            boletoHelper.gerarBoleto(configuracaoBoleto);

            final byte[] boletoPDF = boletoHelper.getBoletosPDF();
            
            // Gson serializes the Base64 text as a quoted JSON string before it is placed under
            // the key boleto.
            final String json = ResponseUtils.getGson().toJson(Base64.encodeBase64String(boletoPDF));
            ctx.setJsonResponse(ResponseUtils.buildReponse("boleto", json));
            LogUtils.buildLogInfo(LOGGER, nuFin, "reimpressaoSimples", false);
        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "reimpressaoSimples", ctx, e);
        } finally {
            // Resources are released innermost first: result set, native query, wrapper session,
            // then the Jape session.
            JdbcUtils.closeResultSet(reimpressaoSimplesRs);
            NativeSql.releaseResources(reipressaoSimplesSql);
            JdbcWrapper.closeSession(jdbcWrapper);
            JapeSession.close(hnd);
        }
    }
    
    /**
     * Lists the negotiation types available to a partner as key/value pairs. A personalization may
     * supply the list; when it reports the default response, FinanceiroHelper's list for the
     * partner replaces it.
     */
    public void listarTiposNegociacao(ServiceContext ctx) throws MGEModelException {
        JapeSession.SessionHandle hnd = null;
        JdbcWrapper jdbc = null;
        try {
            hnd = JapeSession.open();
            ControleUtils.verificacaoLicenca();
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfFacade.getJdbcWrapper();
            JsonObject requestBody = ctx.getJsonRequestBody();
            
            BigDecimal codParceiro = JsonUtils.getBigDecimal(requestBody, "CODPARC");

            if (codParceiro == null) {
                throw new MGEModelException("Por favor informe o parceiro!");
            }

            setupContext(ctx);
            LogUtils.buildLogInfo(LOGGER, codParceiro, "listarTiposNegociacao", true);

            NovoPedidoPersonalizacao personalizacao = new NovoPedidoPersonalizacao(null, codParceiro, null, dwfFacade);
            ArrayList<KeyValueObject> formasPagamento = personalizacao.formasPagamento();
            // defaultResponse() is read only after formasPagamento() has run, and a true value
            // discards the personalized list.
            if (personalizacao.defaultResponse()) {
                FinanceiroHelper financeiroHelper = new FinanceiroHelper();
                formasPagamento = financeiroHelper.listarTiposNegociacao(codParceiro);
            }
            ctx.setJsonResponse(ResponseUtils.buildListReponse(formasPagamento));
            LogUtils.buildLogInfo(LOGGER, codParceiro, "listarTiposNegociacao", false);

        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "listarTiposNegociacao", ctx, e);
            // Unlike most endpoints here, after setting the error response it also rethrows with
            // rollback.
            throwExceptionRollingBack(e);
        } finally {
            JdbcWrapper.closeSession(jdbc);
            JapeSession.close(hnd);
        }
    }
    
    /**
     * Prints the invoice (NUNOTA) linked to a title as a report, after checking that the title
     * exists and belongs to CODPARC. CODCTT and CODUSU are optional and only reach the custom
     * action's context.
     */
    public void impressaoNota(ServiceContext ctx) throws MGEModelException {
        JapeSession.SessionHandle hnd = null;
        JdbcWrapper jdbc = null;
        try {
            hnd = JapeSession.open();
            setupContext(ctx);
            ControleUtils.verificacaoLicenca();
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfFacade.getJdbcWrapper();
            JsonObject requestBody = ctx.getJsonRequestBody();
            BigDecimal nuFin = JsonUtils.getBigDecimal(requestBody, "NUFIN");
            BigDecimal codParceiro = JsonUtils.getBigDecimal(requestBody, "CODPARC");
            BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCTT");
            BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");

            if (nuFin == null) {
                throw new MGEModelException("Por favor informe o numero do financeiro!");
            }

            LogUtils.buildLogInfo(LOGGER, nuFin, "impressaoNota", true);
            
            DynamicVO financeiroVO = (DynamicVO) BancoUtils.findEntityVO("Financeiro", nuFin);
            if(financeiroVO == null){
                throw new Exception("Título não encontrado");
            }
            // compareTo ignores scale, so a CODPARC of 10 matches a stored 10.00. A null partner
            // is rejected by the first test before compareTo is reached.
            if(codParceiro == null || codParceiro.compareTo(financeiroVO.asBigDecimal("CODPARC")) != 0){
                throw new MGEModelException("Por favor informe um financeiro válido!");
            }
            
            // A title without a linked NUNOTA has nothing to print and fails with a plain
            // Exception.
            BigDecimal nuNota = financeiroVO.asBigDecimal("NUNOTA");
            if(nuNota == null){
                throw new Exception("Nota não encontrada");
            }

            boolean defaultResponse = true;
            JapeWrapper finConfigDAO = JapeFactory.dao("PecConfiguracaoFinanceiro");
            DynamicVO finConfigVO = finConfigDAO.findByPK(BigDecimal.ONE);
            if (finConfigVO != null) {
                BigDecimal codModulo = finConfigVO.asBigDecimal("CODMODULOLIST");
                String className = finConfigVO.asString("CLASSNAMELIST");
                if (codModulo != null && StringUtils.isNotEmpty(className)) {
                    // Two separate maps: the action receives NUFIN to choose a report model, while
                    // the rendered report is filled only with NUNOTA.
                    Map<String, Object> parametros = new HashMap<>();
                    parametros.put("NUFIN", nuFin);
                    Map<String, Object> parametrosRel = new HashMap<>();
                    parametrosRel.put("NUNOTA", nuNota);
                    
                    
                    
                    PecRequest request = new PecRequest(OrigemConfigEnum.LISTA_FINANCEIRO, false, parametros);
                    
                    PecContexto<PecModeloRelatorio> pecCtx = new PecContexto<>(request, codUsu, codParceiro, codContato);
                    PecFinanceiroAction action = new PecFinanceiroAction(className, codModulo, dwfFacade);
                    final PecResponse<PecModeloRelatorio> resp = action.modeloRelatorioNota(pecCtx);
                    defaultResponse = pecCtx.isDefaultResponse();
                    if (!defaultResponse) {
                        // On the custom path only the report number is taken from the action, and
                        // rendering happens here with the NUNOTA parameter.
                        BigDecimal nuRfe = resp.getValue().getNuRfe();
                        final byte[] relatorioPDF = RelatorioHelper.buildRelatorioFormatado(nuRfe, parametrosRel);
                        final String json = ResponseUtils.getGson().toJson(Base64.encodeBase64String(relatorioPDF));
                        ctx.setJsonResponse(ResponseUtils.buildReponse("impressaoNota", json));
                    }
                }
            }
            
            // The default path returns FinanceiroHelper's output for the title under the same key,
            // impressaoNota, so clients read one key on either path.
            if(defaultResponse){
                FinanceiroHelper financeiroHelper = new FinanceiroHelper();
                ctx.setJsonResponse(ResponseUtils.buildReponse("impressaoNota", financeiroHelper.impressaoNota(nuFin)));
            }

            LogUtils.buildLogInfo(LOGGER, nuFin, "impressaoNota", false);

        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "impressaoNota", ctx, e);
        } finally {
            JdbcWrapper.closeSession(jdbc);
            JapeSession.close(hnd);
        }
    }
    
    /**
     * Returns the invoice XML for a title under the key xmlNota. Only NUFIN is read from the
     * request and required.
     */
    public void geraNotaXml(ServiceContext ctx) throws MGEModelException {
        JapeSession.SessionHandle hnd = null;
        JdbcWrapper jdbc = null;
        try {
            hnd = JapeSession.open();
            ControleUtils.verificacaoLicenca();
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfFacade.getJdbcWrapper();
            JsonObject requestBody = ctx.getJsonRequestBody();
            BigDecimal nuFin = JsonUtils.getBigDecimal(requestBody, "NUFIN");

            if (nuFin == null) {
                throw new MGEModelException("Por favor informe o numero do financeiro!");
            }

            LogUtils.buildLogInfo(LOGGER, nuFin, "geraNotaXml", true);

            setupContext(ctx);
            FinanceiroHelper financeiroHelper = new FinanceiroHelper();

            ctx.setJsonResponse(ResponseUtils.buildReponse("xmlNota", financeiroHelper.geraNotaXml(nuFin)));

            LogUtils.buildLogInfo(LOGGER, nuFin, "geraNotaXml", false);

        } catch (Exception e) {
            // The stack trace goes to standard error in addition to the error response, and the
            // exception is then rethrown with rollback.
            e.printStackTrace();
            ResponseUtils.buildReponseError(LOGGER, "geraNotaXml", ctx, e);
            throwExceptionRollingBack(e);
        } finally {
            JdbcWrapper.closeSession(jdbc);
            JapeSession.close(hnd);
        }
    }
    
    /**
     * Renders report NURFE for a title as Base64 PDF text, after checking that the title belongs
     * to CODPARC. Report parameters come from the custom action when one answers, otherwise from
     * NUFIN alone.
     */
    public void impressaoRelatorio(ServiceContext ctx) throws Exception {
        JdbcWrapper jdbcWrapper = null;
        JapeSession.SessionHandle hnd = null;
        EntityFacade dwfFacade = null;
        try {
            Map<String, Object>  paramsRelatorio = new HashMap<>();
            dwfFacade = EntityFacadeFactory.getDWFFacade();
            jdbcWrapper = dwfFacade.getJdbcWrapper();
            hnd = JapeSession.open();
            // The wrapper session is opened after the Jape session exists, and both are closed in
            // finally.
            jdbcWrapper.openSession();

            // As in reimpressaoSimples, the fixed authentication is installed before setupContext,
            // so report generation runs under it.
            AuthenticationInfo authInfo = new AuthenticationInfo("SUP", BigDecimalUtil.ZERO_VALUE, BigDecimalUtil.ZERO_VALUE, new Integer(Integer.MAX_VALUE));
            ctx.setAutentication(authInfo);
            ctx.makeCurrent();
            authInfo.makeCurrent();
            setupContext(ctx);

            JsonObject requestBody = ctx.getJsonRequestBody();

            BigDecimal nuFin = JsonUtils.getBigDecimal(requestBody, "NUFIN");
            BigDecimal nurfe = JsonUtils.getBigDecimal(requestBody, "NURFE");
            BigDecimal codParceiro = JsonUtils.getBigDecimal(requestBody, "CODPARC");
            BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCTT");
            BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");

            // Fields are checked in the order NUFIN, NURFE, CODPARC, and only the first missing
            // one is reported.
            if (nuFin == null) {
                throw new MGEModelException("Por favor informe o número do financeiro!");
            }

            if (nurfe == null) {
                throw new MGEModelException("Por favor informe o número do relatório!");
            }
            
            if (codParceiro == null) {
                throw new MGEModelException("Por favor informe o parceiro!");
            }
            
            // The log key joins report and title; for example, NURFE 12 with NUFIN 345 gives
            // 12-345.
            LogUtils.buildLogInfo(LOGGER, nurfe + "-" + nuFin, "impressaoRelatorio", true);
            
            DynamicVO financeiroVO = (DynamicVO) BancoUtils.findEntityVO("Financeiro", nuFin);
            if(codParceiro.compareTo(financeiroVO.asBigDecimal("CODPARC")) != 0){
                throw new MGEModelException("Por favor informe um financeiro válido!");
            }
            
            JapeWrapper finConfigDAO = JapeFactory.dao("PecConfiguracaoFinanceiro");
            DynamicVO finConfigVO = finConfigDAO.findByPK(BigDecimal.ONE);
            boolean defaultResponse = true;
            if (finConfigVO != null) {
                BigDecimal codModulo = finConfigVO.asBigDecimal("CODMODULOLIST");
                String className = finConfigVO.asString("CLASSNAMELIST");
                if (codModulo != null && StringUtils.isNotEmpty(className)) {
                    Map<String, Object> parametros = new HashMap<>();
                    parametros.put("NUFIN", nuFin);
                    parametros.put("NURFE", nurfe);

                    PecRequest request = new PecRequest(OrigemConfigEnum.LISTA_FINANCEIRO, false, parametros);
                    PecContexto<PecParametroRelatorio> pecCtx = new PecContexto<>(request, codUsu, codParceiro, codContato);
                    PecFinanceiroAction action = new PecFinanceiroAction(className, codModulo, dwfFacade);
                    final PecListResponse<PecParametroRelatorio> resp = action.parametrosRelatorio(pecCtx);
                    defaultResponse = pecCtx.isDefaultResponse();
                    if(!defaultResponse){
                        // Each parameter from the action is stored by name, so a repeated name
                        // keeps the last value. NUFIN is not added on this path unless the action
                        // returns it.
                        for(PecParametroRelatorio param: resp.getContent()){
                            paramsRelatorio.put(param.getNome(), param.getValor());
                        }
                    }

                }
            }

            // Default parameters: NUFIN is the only value passed to the report.
            if(defaultResponse){
                paramsRelatorio.put("NUFIN", nuFin);
            }

            // Both paths end here: report nurfe is rendered with the collected parameters into PDF
            // bytes.
            final byte[] relatorioPDF = RelatorioHelper.buildRelatorioFormatado(nurfe, paramsRelatorio);

            final String json = ResponseUtils.getGson().toJson(Base64.encodeBase64String(relatorioPDF));

            ctx.setJsonResponse(ResponseUtils.buildReponse("impressaoRelatorio", json));
            LogUtils.buildLogInfo(LOGGER, nurfe + "-" + nuFin, "impressaoRelatorio", false);
        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "impressaoRelatorio", ctx, e);
        } finally {
            JdbcWrapper.closeSession(jdbcWrapper);
            JapeSession.close(hnd);
        }
    }
    
    /**
     * Reports under the key ANEXO whether receipt attachment is enabled, as returned by
     * FinanceiroHelper.anexacaoComprovanteFinanceiro.
     */
    public void verificarAnexacaoComprovante(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            LogUtils.buildLogInfo(LOGGER, "", "verificarAnexacaoComprovante", true);
            EntityFacadeFactory.getDWFFacade();
            ControleUtils.verificacaoLicenca();
            ctx.setJsonResponse(ResponseUtils.buildReponse("ANEXO", FinanceiroHelper.anexacaoComprovanteFinanceiro()));
            LogUtils.buildLogInfo(LOGGER, "", "verificarAnexacaoComprovante", true);
        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "verificarAnexacaoComprovante", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }
    
    /**
     * Attaches a receipt file to a title for a user, partner and contact. The feature flag is
     * checked before any field, so a disabled feature rejects even complete requests. DESCRICAO is
     * never checked and is passed as received.
     */
    public void salvarAnexoComprovante(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            LogUtils.buildLogInfo(LOGGER, "", "salvarAnexoComprovante", true);
            EntityFacadeFactory.getDWFFacade();
            ControleUtils.verificacaoLicenca();
            JsonObject requestBody = ctx.getJsonRequestBody();
            BigDecimal nuFin = JsonUtils.getBigDecimal(requestBody, "NUFIN");
            BigDecimal codParceiro = JsonUtils.getBigDecimal(requestBody, "CODPARC");
            BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCTT");
            BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");
            final String arquivo = JsonUtils.getString(requestBody, "ARQUIVO");
            final String descricao = JsonUtils.getString(requestBody, "DESCRICAO");
            
            if(!FinanceiroHelper.anexacaoComprovanteFinanceiro()){
                throw new MGEModelException("Envio de comprovante não permitida");
            }
            
            // Required fields are checked in the order user, partner, contact, title, file; only
            // the first missing one is reported.
            if(codUsu == null){
                throw new MGEModelException("Por favor informe o usuário.");
            }
            if(codParceiro == null){
                throw new MGEModelException("Por favor informe o parceiro.");
            }
            if(codContato == null){
                throw new MGEModelException("Por favor informe o contato.");
            }
            if(nuFin == null){
                throw new MGEModelException("Por favor informe o pedido.");
            }
            if(arquivo == null){
                throw new MGEModelException("Informe o arquivo.");
            }

            // Storage is done by FinanceiroHelper; the fixed success message below is set only if
            // it returns without an exception.
            FinanceiroHelper.salvarComprovante(codUsu, codParceiro, codContato, nuFin, arquivo, descricao);

            ctx.setJsonResponse(ResponseUtils.buildReponse("MENSAGEM", "Arquivo anexado com sucesso."));
            LogUtils.buildLogInfo(LOGGER, "", "salvarAnexoComprovante", true);
        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "salvarAnexoComprovante", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }
    
    /**
     * Returns FinanceiroHelper.customConfig() as the response body. There is no catch, so a
     * failure propagates to the caller instead of becoming an error response, and logging starts
     * before the Jape session is opened.
     */
    public void customConfig(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            LogUtils.buildLogInfo(LOGGER, "", "customConfig", true);
            hnd = JapeSession.open();
            ctx.setJsonResponse(ResponseUtils.buildReponse(FinanceiroHelper.customConfig()));
            LogUtils.buildLogInfo(LOGGER, null, "customConfig", false);
        } finally {
            JapeSession.close(hnd);
        }
    }
    
}
