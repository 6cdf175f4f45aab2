/*
 * Exposes the service-order endpoints as session-bean methods that read a JSON request from the
 * ServiceContext and write a JSON response back into it. Every handler opens a JapeSession first
 * and closes it in a finally block. Most handlers check the license, validate the partner and
 * other keys, and build a Filtro. Most then look up a configuration row and, if it names a module
 * code and a class name, hand the request to a PecOrdemServicoAction or
 * PecAberturaOrdemServicoAction inside a PecContexto. When no such class is configured, or the
 * PecContexto still reports a default response, BuscaHelper or OrdensServicoHelper builds the
 * answer instead.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.enums.TipoCampoEnum;
import br.com.meldaria.code.pec.enums.TipoSelecaoEnum;
import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecListResponse;
import br.com.meldaria.code.pec.extensions.PecPageRequest;
import br.com.meldaria.code.pec.extensions.PecPageResponse;
import br.com.meldaria.code.pec.extensions.PecRequest;
import br.com.meldaria.code.pec.extensions.PecResponse;
import br.com.meldaria.code.pec.extensions.os.PecAberturaOrdemServicoAction;
import br.com.meldaria.code.pec.extensions.os.PecDetalheOrdemServico;
import br.com.meldaria.code.pec.extensions.os.PecItemOrdemServico;
import br.com.meldaria.code.pec.extensions.os.PecOpcaoOrdemServico;
import br.com.meldaria.code.pec.extensions.os.PecOrdemServico;
import br.com.meldaria.code.pec.extensions.os.PecOrdemServicoAction;
import br.com.meldaria.code.pec.extensions.os.PecProdutoContrato;
import br.com.meldaria.code.pec.extensions.os.PecSerie;
import br.com.meldaria.code.pec.helper.NovaOrdemServicoHelper;
import br.com.meldaria.code.pec.helper.OrdensServicoHelper;
import br.com.meldaria.code.pec.helper.busca.BuscaHelper;
import br.com.meldaria.code.pec.helper.injects.CamposInjectsHelper;
import br.com.meldaria.code.pec.model.Filtro;
import br.com.meldaria.code.pec.model.KeyValueObject;
import br.com.meldaria.code.pec.model.ModeloOrdemServico;
import br.com.meldaria.code.pec.model.NovaOrdemServico;
import br.com.meldaria.code.pec.utils.ControleUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.code.pec.utils.ResponseUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.BaseSPBean;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;
import br.com.meldaria.ws.ServiceContext;

import com.google.gson.JsonObject;
import com.meldaria.util.JsonUtils;
import com.meldaria.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

/**
 * Stateless request handlers: each public method takes one ServiceContext, reads its JSON body,
 * and reports success or failure only through ctx.setJsonResponse, except where noted.
 */
public class PECOrdensServicoSPBean extends BaseSPBean implements SessionBean{

    private static final long serialVersionUID = 1l;

    /**
     * Shared by every handler for the entry/exit log lines written through LogUtils.buildLogInfo
     * and for the error responses built by ResponseUtils.buildReponseError.
     */
    private static final Logger LOGGER = new LogUtils(PECOrdensServicoSPBean.class).getLogger();

    /**
     * Pages through the service orders of one partner, newest first. Reads PAGE, SIZE, CODPARC,
     * CODCTT, CODUSU, ISMOBILE and an optional FILTRO object. The configured list class may answer
     * the request; otherwise the generic LISTA_OS search answers it.
     */
    public void listarOrdensServico(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try{
            // The handle is assigned inside the try so that the finally block closes whatever
            // session was opened, including when a later step throws.
            hnd = JapeSession.open();
            LogUtils.buildLogInfo(LOGGER, "", "listarOrdensServico", true);
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            // Runs before the body is read, so a failed license check goes straight to the catch
            // block and produces an error response without touching the request data.
            ControleUtils.verificacaoLicenca();

            JsonObject requestBody = ctx.getJsonRequestBody();
            int page = JsonUtils.getInt(requestBody, "PAGE");
            int size = JsonUtils.getInt(requestBody, "SIZE");
            BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
            BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCTT");
            BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");
            Boolean isMobile  = JsonUtils.getBoolean(requestBody, "ISMOBILE");
            // FILTRO is optional; when the body carries none, the parse can give null, which is
            // replaced by an empty Filtro below.
            Filtro filtro = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "FILTRO"), Filtro.class);
                        
            if(codParc == null){
                throw new MGEModelException("Por favor informe o parceiro!");
            }            

            if (filtro == null){
                filtro = new Filtro();
            } 
            // Any ordering sent by the client is overwritten, so the list always comes back by
            // order number descending.
            filtro.setOrdenacaoPersonalizada("NUMOS DESC");
            // The partner from the body is added as a mandatory field after the client's own
            // filter fields, so the listing is tied to CODPARC whatever FILTRO contains.
            filtro.addFiltroObrigatorio("CODPARC", codParc, TipoCampoEnum.INTEIRO);

            // Stays true unless the configured action runs and its context reports that it
            // produced its own response. While it is true, the generic search below writes the
            // response.
            boolean defaultResponse = true;

            JapeWrapper ordermServicoConfigDAO = JapeFactory.dao("PecConfiguracaoOS");            
            // The order-service configuration is a single row read with primary key 1. A missing
            // row simply leaves the generic search in charge.
            DynamicVO ordemSericoConfigVO = ordermServicoConfigDAO.findByPK(BigDecimal.ONE);

            if(ordemSericoConfigVO != null){
                BigDecimal codModulo = ordemSericoConfigVO.asBigDecimal("CODMODULOLIST");
                String className = ordemSericoConfigVO.asString("CLASSNAMELIST");
                // Both the module code and the class name must be present before the custom action
                // is built; either one missing falls through to the default search.
                if(codModulo != null && StringUtils.isNotEmpty(className)){
                    // The dynamic injected fields for the list are looked up by the enum's
                    // toString() here, while the detail handler uses getChave(); both keys have to
                    // match what CamposInjectsHelper stores.
                    PecPageRequest pageRequest = new PecPageRequest(OrigemConfigEnum.LISTA_OS, page, size, "", filtro, isMobile, CamposInjectsHelper.mapCamposDinamicosInject.get(OrigemConfigEnum.LISTA_OS.toString()));
                    PecContexto<PecOrdemServico> pecCtx = new PecContexto<>(pageRequest, codUsu, codParc, codContato);
                    PecOrdemServicoAction action = new PecOrdemServicoAction(className, codModulo, dwfFacade);
                    PecPageResponse<PecOrdemServico> resp = action.listar(pecCtx);
                    // Read only after listar returns, because the action decides during the call
                    // whether its result replaces the default one.
                    defaultResponse = pecCtx.isDefaultResponse();
                    if(!defaultResponse){
                        ctx.setJsonResponse(ResponseUtils.buildReponse(resp.build()));
                    }
                }
            }
                        
            // Also reached when the custom action ran but left its context on the default
            // response. In that case the action's result is discarded and the generic search
            // answers.
            if(defaultResponse){
                BuscaHelper buscaHelper = new BuscaHelper(OrigemConfigEnum.LISTA_OS, filtro, isMobile);
                ctx.setJsonResponse(ResponseUtils.buildReponse(buscaHelper.busca(page, size)));
            }
            
            LogUtils.buildLogInfo(LOGGER, "", "listarOrdensServico", false);

        }catch(Exception e){
            // Exceptions are not rethrown here. The client receives an error JSON built from the
            // exception, and the session is still closed by the finally block.
            ResponseUtils.buildReponseError(LOGGER, "listarOrdensServico", ctx, e);
        }finally{
            JapeSession.close(hnd);
        }
    }

    /**
     * Returns the detail of one service order, NUMOS, restricted to partner CODPARC. Both are
     * required. Unlike the list handlers, no client FILTRO is accepted, so only these two
     * mandatory fields restrict the query.
     */
    public void detalhesOrdensServico(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try{
            hnd = JapeSession.open();

            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();

            ControleUtils.verificacaoLicenca();
            JsonObject requestBody = ctx.getJsonRequestBody();
            BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
            BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCTT");
            BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");
            BigDecimal numOS = JsonUtils.getBigDecimal(requestBody, "NUMOS");

            if(codParc == null){
                throw new MGEModelException("Por favor informe o parceiro!");
            }

            if(numOS == null){
                throw new MGEModelException("Por favor informe a Ordem de Serviço!");
            }
            // Logged after the null checks, so the entry line always carries a non-null order
            // number.
            LogUtils.buildLogInfo(LOGGER, numOS, "detalhesOrdensServico", true);


            // A fresh Filtro is built so that the detail query is limited to exactly the requested
            // order and partner.
            Filtro filtro = new Filtro();
            filtro.addFiltroObrigatorio("NUMOS", numOS, TipoCampoEnum.INTEIRO);
            filtro.addFiltroObrigatorio("CODPARC", codParc, TipoCampoEnum.INTEIRO);

            boolean defaultResponse = true;
            JapeWrapper ordermServicoConfigDAO = JapeFactory.dao("PecConfiguracaoOS");  
            DynamicVO ordemSericoConfigVO = ordermServicoConfigDAO.findByPK(BigDecimal.ONE);
            // Carries the order number to the custom action, which receives it through the
            // PecRequest rather than through the Filtro.
            Map<String, Object> parametros  = new HashMap<>();
            parametros.put("NUMOS", numOS);
            
            if(ordemSericoConfigVO != null){
                BigDecimal codModulo = ordemSericoConfigVO.asBigDecimal("CODMODULOLIST");
                String className = ordemSericoConfigVO.asString("CLASSNAMELIST");
                                
                if(codModulo != null && StringUtils.isNotEmpty(className)){
                    
                    // Injected fields are looked up under the DETALHE_OS key obtained with
                    // getChave().
                    PecRequest request = new PecRequest(OrigemConfigEnum.DETALHE_OS, false, CamposInjectsHelper.mapCamposDinamicosInject.get(OrigemConfigEnum.DETALHE_OS.getChave()), parametros);
                    PecContexto<PecDetalheOrdemServico> pecCtx = new PecContexto<>(request, codUsu, codParc, codContato);
                    PecOrdemServicoAction action = new PecOrdemServicoAction(className, codModulo, dwfFacade);
                    PecResponse<PecDetalheOrdemServico> resp = action.detalhes(pecCtx);
                    defaultResponse = pecCtx.isDefaultResponse();
                    if(!defaultResponse){
                        // The custom result is sent as a list. A null value becomes an empty list,
                        // so the client sees [] instead of an error when the action finds nothing.
                        ctx.setJsonResponse(ResponseUtils.buildListReponse(resp.getValue() != null ? resp.buildAsArrayList() : new ArrayList<>()));        
                    }
                }
            }
            
            if(defaultResponse){
                // The default detail search runs without the mobile flag and without paging,
                // because busca() is called with no page arguments.
                BuscaHelper buscaHelper = new BuscaHelper(OrigemConfigEnum.DETALHE_OS, filtro, false);
                ctx.setJsonResponse(ResponseUtils.buildReponse(buscaHelper.busca()));        
            }
            
            LogUtils.buildLogInfo(LOGGER, numOS, "detalhesOrdensServico", false);


        } catch(Exception e){
            ResponseUtils.buildReponseError(LOGGER, "detalhesOrdensServico", ctx, e);
        } finally{
            JapeSession.close(hnd);
        }
    }

    /**
     * Pages through the items of one service order. Requires CODPARC and NUMOS and accepts an
     * optional FILTRO. The partner is validated but not added to the item filter; only NUMOS is
     * made mandatory.
     */
    public void listarItensOrdemServico(ServiceContext ctx) throws Exception{
        JapeSession.SessionHandle hnd = null;
        try{
            hnd = JapeSession.open();
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            ControleUtils.verificacaoLicenca();

            JsonObject requestBody = ctx.getJsonRequestBody();
            int page = JsonUtils.getInt(requestBody, "PAGE");
            int size = JsonUtils.getInt(requestBody, "SIZE");
            BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
            BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCTT");
            BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");
            BigDecimal numOs = JsonUtils.getBigDecimal(requestBody, "NUMOS");
            Boolean isMobile  = JsonUtils.getBoolean(requestBody, "ISMOBILE");
            Filtro filtro = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "FILTRO"), Filtro.class);

            if(codParc == null){
                throw new MGEModelException("Por favor informe o parceiro!");
            }
            if (filtro == null){
                filtro = new Filtro();
            }            

            // Both required keys are checked before any query runs. A missing FILTRO has already
            // been replaced, so the filter is never null past this point.
            if(numOs == null){
                throw new MGEModelException("Por favor informe o número da OS!");
            }
            LogUtils.buildLogInfo(LOGGER, numOs, "listarItensOrdemServico", true);

            // Added after the client's fields, so the item list is always tied to the requested
            // order.
            filtro.addFiltroObrigatorio("NUMOS", numOs, TipoCampoEnum.INTEIRO);

            boolean defaultResponse = true;
            JapeWrapper ordermServicoConfigDAO = JapeFactory.dao("PecConfiguracaoOS");  
            DynamicVO ordemSericoConfigVO = ordermServicoConfigDAO.findByPK(BigDecimal.ONE);
            Map<String, Object> parametros  = new HashMap<>();
            parametros.put("NUMOS", numOs);


            if(ordemSericoConfigVO != null){
                BigDecimal codModulo = ordemSericoConfigVO.asBigDecimal("CODMODULOLIST");
                String className = ordemSericoConfigVO.asString("CLASSNAMELIST");
                if(codModulo != null && StringUtils.isNotEmpty(className)){

                    // Unlike the order list, the page request receives the NUMOS parameter map in
                    // place of the injected-field map from CamposInjectsHelper.
                    PecPageRequest pageRequest = new PecPageRequest(OrigemConfigEnum.LISTA_ITEM_OS, page, size, "", filtro, isMobile, parametros);
                    PecContexto<PecItemOrdemServico> pecCtx = new PecContexto<>(pageRequest, codUsu, codParc, codContato);   

                    PecOrdemServicoAction action = new PecOrdemServicoAction(className, codModulo, dwfFacade);
                    PecPageResponse<PecItemOrdemServico> resp = action.listarItens(pecCtx);
                    defaultResponse = pecCtx.isDefaultResponse();
                    if(!defaultResponse){
                        ctx.setJsonResponse(ResponseUtils.buildReponse(resp.build()));
                    }    
                }
            }


            if(defaultResponse){
                BuscaHelper buscaHelper = new BuscaHelper(OrigemConfigEnum.LISTA_ITEM_OS, filtro, isMobile);
                ctx.setJsonResponse(ResponseUtils.buildReponse(buscaHelper.busca(page, size)));       
            }


            LogUtils.buildLogInfo(LOGGER, numOs, "listarItensOrdemServico", false);

        } catch (Exception e){
            ResponseUtils.buildReponseError(LOGGER, "listarItensOrdemServico", ctx, e);
        }finally{
            JapeSession.close(hnd);
        }
    }

    /**
     * Lists the equipment series a partner may open an order for, shaped by the order model
     * CODCFG. The model decides whether the contract, and possibly the product, must come from the
     * client filter or is derived from the partner's active contracts. The configured LANC class
     * may answer; otherwise the SERIES_OS search does.
     */
    public void listarSeries(ServiceContext ctx) throws Exception{
        JapeSession.SessionHandle hnd = null;
        try{
            hnd = JapeSession.open();
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            ControleUtils.verificacaoLicenca();

            JsonObject requestBody = ctx.getJsonRequestBody();
            int page = JsonUtils.getInt(requestBody, "PAGE");
            int size = JsonUtils.getInt(requestBody, "SIZE");
            BigDecimal codConfiguracao = JsonUtils.getBigDecimal(requestBody, "CODCFG");
            BigDecimal codParceiro = JsonUtils.getBigDecimal(requestBody, "CODPARC");
            BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCTT");
            BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");
            Boolean isMobile  = JsonUtils.getBoolean(requestBody, "ISMOBILE");
            Filtro filtro = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "FILTRO"), Filtro.class);

            // The model is loaded before the partner is validated, so OrdensServicoHelper is
            // constructed even when CODPARC is missing. A null model then stops the request with
            // its own message.
            ModeloOrdemServico modeloOrdemServico = new OrdensServicoHelper(codConfiguracao, codParceiro, codContato, codUsu).getModelo();
         
            if(codParceiro == null){
                throw new MGEModelException("Por favor informe o parceiro!");
            }

            if(modeloOrdemServico == null){
                throw new MGEModelException("Modelo de configuração não encontrado!");
            }
            
            if (filtro == null){
                filtro = new Filtro();
            }
            LogUtils.buildLogInfo(LOGGER, codParceiro, "listarSeries", true);

            BigDecimal numContrato = null;
            BigDecimal codProd = null;
            Filtro.Campo campoContrato = null;
            Filtro.Campo campoProduto = null;

            // Scans the client filter for contract and product fields, matching names
            // case-insensitively. If a name appears twice, the last occurrence wins for both the
            // value and the field reference kept for removal.
            if (filtro.getCampos() != null && !filtro.getCampos().isEmpty()){
                for (Filtro.Campo campo : filtro.getCampos()) {
                    if ("NUMCONTRATO".equalsIgnoreCase(campo.getNomeCampo())) {
                        // Values arrive untyped from JSON, so buildQueryNumber turns them into
                        // integer BigDecimals, taking the first element when a list was sent.
                        numContrato = buildQueryNumber(campo);
                        campoContrato = campo;
                    }

                    if ("CODPROD".equalsIgnoreCase(campo.getNomeCampo())) {
                        codProd = buildQueryNumber(campo);
                        campoProduto = campo;
                    }
                }
            }

            // In FORMULARIO mode the user picked the contract on the form, so a contract value in
            // the filter is required.
            if (TipoSelecaoEnum.FORMULARIO.equals(modeloOrdemServico.getSelecaoContrato())){
                if(numContrato == null){
                    throw new MGEModelException("Por favor informe o contrato!");
                }

                // Whenever numContrato is non-null, campoContrato was set in the same loop step,
                // so this always removes the exact Campo object that supplied the value.
                filtro.getCampos().remove(campoContrato); //necessario pois pode vir conflito entre os valores
                filtro.addFiltroObrigatorio("NUMCONTRATO", numContrato, TipoCampoEnum.INTEIRO);
            } else{
                // In any other mode the contract is not chosen by the client. The query is instead
                // limited to series whose contract is active for this partner. For partner 42 the
                // placeholder becomes "CON.CODPARC = 42"; a fractional partner code is truncated
                // by intValue().
                String filtroContrato = "EXISTS (SELECT 1 FROM TCSCON CON WHERE CON.CODPARC = ${CODPARC} AND ATIVO = 'S' AND CON.NUMCONTRATO = TCIBEM.NUMCONTRATO )";
                filtroContrato = filtroContrato.replace("${CODPARC}", String.valueOf(codParceiro.intValue()));
                // BigDecimal.ZERO only fills the value slot; the restriction comes from the raw
                // SQL expression passed as the last argument.
                filtro.addFiltroObrigatorio("NUMCONTRATO",  BigDecimal.ZERO, TipoCampoEnum.INTEIRO, filtroContrato);
            }

            // In ETAPA mode the product is chosen in an earlier step, so it must be present in the
            // filter. It replaces the client's own product field in the same way as the contract
            // does.
            if (TipoSelecaoEnum.ETAPA.equals(modeloOrdemServico.getSelecaoProduto())) {
                if (codProd == null) {
                    throw new MGEModelException("Por favor informe o produto!");
                }

                filtro.getCampos().remove(campoProduto); //necessario pois pode vir conflito entre os valores
                filtro.addFiltroObrigatorio("CODPROD", codProd, TipoCampoEnum.INTEIRO);
            }    

            boolean defaultResponse = true;
            // Series use the per-model configuration table keyed by CODCFG and its LANC columns,
            // not the single PecConfiguracaoOS row used by the order list.
            JapeWrapper ordermServicoConfigDAO = JapeFactory.dao("PecModeloOrdemServico");            
            DynamicVO ordemSericoConfigVO = ordermServicoConfigDAO.findByPK(codConfiguracao);
            // Only values actually found are put in the map. An action can therefore tell a
            // missing product or contract by the absence of the key.
            Map<String, Object> parametros  = new HashMap<>();
            parametros.put("CODPARC", codParceiro);

            if (codProd != null) {
                parametros.put("CODPROD", codProd);
            }

            if (numContrato != null) {
                parametros.put("NUMCONTRATO", numContrato);
            }

            if(ordemSericoConfigVO != null){
                BigDecimal codModulo = ordemSericoConfigVO.asBigDecimal("CODMODULOLANC");
                String className = ordemSericoConfigVO.asString("CLASSNAMELANC");
                
                if(codModulo != null && StringUtils.isNotEmpty(className)){                   
                    // This page-request constructor also carries the model code, so the action
                    // knows which order model is in use.
                    PecPageRequest pageRequest = new PecPageRequest(codConfiguracao, OrigemConfigEnum.SERIES_OS, page, size, "", filtro, isMobile, parametros);
                    PecContexto<PecSerie> pecCtx = new PecContexto<>(pageRequest, codUsu, codParceiro, codContato);
                    PecAberturaOrdemServicoAction action = new PecAberturaOrdemServicoAction(className, codModulo, dwfFacade);
                    PecPageResponse<PecSerie> resp = action.listarSeries(pecCtx);
                    defaultResponse = pecCtx.isDefaultResponse();
                    if(!defaultResponse){
                        ctx.setJsonResponse(ResponseUtils.buildReponse(resp.build()));        
                    }
                }
            }
            
            
            if(defaultResponse){
                BuscaHelper buscaHelper = new BuscaHelper(OrigemConfigEnum.SERIES_OS, filtro, isMobile);
                ctx.setJsonResponse(ResponseUtils.buildReponse(buscaHelper.busca(page, size)));
            }
            LogUtils.buildLogInfo(LOGGER, codParceiro, "listarSeries", false);

        } catch (Exception e){
            ResponseUtils.buildReponseError(LOGGER, "listarSeries", ctx, e);
        }finally{
            JapeSession.close(hnd);
        }
    }

    /**
     * Pages through the products of one contract, answering with key/value pairs of product code
     * and description. The custom LANC action or a direct entity query supplies the rows, and both
     * paths build the same response shape through buildPageReponse.
     */
    public void listarProdutosContrato(ServiceContext ctx) throws Exception{
        JapeSession.SessionHandle hnd = null;
        try{
            
            hnd = JapeSession.open();
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            ControleUtils.verificacaoLicenca();

            JsonObject requestBody = ctx.getJsonRequestBody();
            int page = JsonUtils.getInt(requestBody, "PAGE");
            int size = JsonUtils.getInt(requestBody, "SIZE");
            // Filled by whichever branch ends up answering; the custom branch fills it only when
            // it takes over the response.
            List<KeyValueObject> listaProdutos = new ArrayList<>();
            BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
            BigDecimal numContrato = JsonUtils.getBigDecimal(requestBody, "NUMCONTRATO");
            BigDecimal codConfiguracao = JsonUtils.getBigDecimal(requestBody, "CODCFG");
            Boolean isMobile  = JsonUtils.getBoolean(requestBody, "ISMOBILE");
            Filtro filtro = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "FILTRO"), Filtro.class);

            
            if(codParc == null){
                throw new MGEModelException("Por favor informe o parceiro!");
            }

            if (filtro == null){
                filtro = new Filtro();
            } 


            LogUtils.buildLogInfo(LOGGER, numContrato, "listarProdutosContrato", true);

            // The contract number is made mandatory on the filter handed to the custom action. The
            // default branch below builds its own condition and does not use this filter.
            filtro.addFiltroObrigatorio("NUMCONTRATO", numContrato, TipoCampoEnum.INTEIRO);
            
            boolean defaultResponse = true;
            JapeWrapper ordermServicoConfigDAO = JapeFactory.dao("PecModeloOrdemServico");
            DynamicVO ordemSericoConfigVO = ordermServicoConfigDAO.findByPK(codConfiguracao);
            Map<String, Object> parametros  = new HashMap<>();
            parametros.put("NUMCONTRATO", numContrato);


            if(ordemSericoConfigVO != null){
                BigDecimal codModulo = ordemSericoConfigVO.asBigDecimal("CODMODULOLANC");
                String className = ordemSericoConfigVO.asString("CLASSNAMELANC");
                
                if(codModulo != null && StringUtils.isNotEmpty(className)){

                    PecPageRequest pageRequest = new PecPageRequest(codConfiguracao, OrigemConfigEnum.LISTA_PROD_CONTRATO, page, size, "", filtro, isMobile, parametros);
                    // Only the partner is passed into this context; user and contact are left null
                    // for the action.
                    PecContexto<PecProdutoContrato> pecCtx = new PecContexto<>(pageRequest, null, codParc, null);

                    PecAberturaOrdemServicoAction action = new PecAberturaOrdemServicoAction(className, codModulo, dwfFacade);
                    PecPageResponse<PecProdutoContrato> resp = action.listarProdutosContrato(pecCtx);
                    defaultResponse = pecCtx.isDefaultResponse();
                    if(!defaultResponse){
                        // Each product is reduced to code and description, so both branches return
                        // the same structure. The total count comes from the action's
                        // getNumberOfElements.
                        for (PecProdutoContrato pecProdutoContrato : resp.getContent()) {
                            listaProdutos.add(new KeyValueObject(pecProdutoContrato.getCodProd(), pecProdutoContrato.getDescrProd()));
                        }
                        ctx.setJsonResponse(ResponseUtils.buildPageReponse(listaProdutos, page, size, resp.getNumberOfElements()));
                    }
                }
            }

             


            if(defaultResponse){
                // The default query ignores FILTRO and selects the products of the contract whose
                // situation is A or B. For contract 15 the condition reads "SITPROD IN ('A', 'B')
                // AND NUMCONTRATO = 15".
                StringBuilder where = new StringBuilder("SITPROD IN ('A', 'B') AND NUMCONTRATO = ");
                where.append(numContrato);

                // Reads a single page of ProdutoServicoContrato rows. The description is taken
                // from each row's related Produto instance.
                Collection<DynamicVO> produtosContratoVOS = BuscaHelper.busca("ProdutoServicoContrato", where.toString(), null, page, size);
                for (DynamicVO produtoContratoVO : produtosContratoVOS) {
                    listaProdutos.add(new KeyValueObject(produtoContratoVO.asBigDecimal("CODPROD"), produtoContratoVO.asDymamicVO("Produto").asString("DESCRPROD")));
                }

                // The total is counted on table TCSPSC with the same condition, so the paging
                // totals match the rows returned.
                ctx.setJsonResponse(ResponseUtils.buildPageReponse(listaProdutos, page, size, BuscaHelper.totalElementosPaginacao("TCSPSC", where.toString())));        
            }



            LogUtils.buildLogInfo(LOGGER, numContrato, "listarProdutosContrato", false);

        } catch (Exception e){
            ResponseUtils.buildReponseError(LOGGER, "listarProdutosContrato", ctx, e);
        }finally{
            JapeSession.close(hnd);
        }
    }

    /**
     * Returns the list of service-order models from OrdensServicoHelper after the license check.
     * It reads nothing from the request body.
     */
    public void listarModelosOS(ServiceContext ctx) throws MGEModelException{
        JapeSession.SessionHandle hnd = null;
        try{
            hnd = JapeSession.open();
            ControleUtils.verificacaoLicenca();
            LogUtils.buildLogInfo(LOGGER, "", "listarModelosOS", true);

            ctx.setJsonResponse(ResponseUtils.buildListReponse(OrdensServicoHelper.listarModelosOS()));
            
            LogUtils.buildLogInfo(LOGGER, "", "listarModelosOS", false);

            
        } catch (Exception e){
            ResponseUtils.buildReponseError(LOGGER, "listarModelosOS", ctx, e);
        }finally{
            JapeSession.close(hnd);
        }
    }

    /**
     * Returns the fields to present for order model CODCFG, as resolved by OrdensServicoHelper for
     * the given partner, contact and user. No key is validated here, so any missing value reaches
     * the helper as null.
     */
    public void listarCamposOS(ServiceContext ctx) throws MGEModelException{
        JapeSession.SessionHandle hnd = null;
        try{
            hnd = JapeSession.open();
            LogUtils.buildLogInfo(LOGGER, "", "listarCamposOS", true);
            ControleUtils.verificacaoLicenca();


            JsonObject requestBody = ctx.getJsonRequestBody();
            BigDecimal codConfiguracao = JsonUtils.getBigDecimal(requestBody, "CODCFG");
            BigDecimal codParceiro = JsonUtils.getBigDecimal(requestBody, "CODPARC");
            BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCTT");
            BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");

            OrdensServicoHelper helper = new OrdensServicoHelper(codConfiguracao, codParceiro, codContato, codUsu);
            ctx.setJsonResponse(ResponseUtils.buildListReponse(helper.listarCamposAprensentacao()));
            
            LogUtils.buildLogInfo(LOGGER, "", "listarCamposOS", false);

            
        } catch (Exception e){
            ResponseUtils.buildReponseError(LOGGER, "listarCamposOS", ctx, e);
        }finally{
            JapeSession.close(hnd);
        }
    }

    /**
     * Returns the selectable options for field CAMPO of entity ENTIDADE in order model CODCFG. The
     * configured LANC action may supply them; otherwise OrdensServicoHelper.listaOpcoesCampo does.
     */
    public void listaOpcoesCampo(ServiceContext ctx) throws MGEModelException{
        JapeSession.SessionHandle hnd = null;
        try{
            hnd = JapeSession.open();
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            ControleUtils.verificacaoLicenca();


            JsonObject requestBody = ctx.getJsonRequestBody();
            BigDecimal codConfiguracao = JsonUtils.getBigDecimal(requestBody, "CODCFG");
            BigDecimal codParceiro = JsonUtils.getBigDecimal(requestBody, "CODPARC");
            BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCTT");
            BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");
            String entidade = JsonUtils.getString(requestBody, "ENTIDADE");
            String campo = JsonUtils.getString(requestBody, "CAMPO");
            LogUtils.buildLogInfo(LOGGER, campo , "listaOpcoesCampo", true);
            
            // Built before the configuration lookup but used only when the default response is
            // kept.
            OrdensServicoHelper helper = new OrdensServicoHelper(codConfiguracao, codParceiro, codContato, codUsu);

            JapeWrapper ordermServicoConfigDAO = JapeFactory.dao("PecModeloOrdemServico");      
            DynamicVO ordemSericoConfigVO = ordermServicoConfigDAO.findByPK(codConfiguracao);
            boolean defaultResponse = true;
            Map<String, Object> parametros = new HashMap<>();
            parametros.put("ENTIDADE", entidade);
            parametros.put("CAMPO", campo);
            if(ordemSericoConfigVO != null){
                BigDecimal codModulo = ordemSericoConfigVO.asBigDecimal("CODMODULOLANC");
                String className = ordemSericoConfigVO.asString("CLASSNAMELANC");
                
                if(codModulo != null && StringUtils.isNotEmpty(className)){
                    // The request is tagged with the DETALHE_OS origin and carries only the
                    // ENTIDADE/CAMPO parameters, with no injected-field map.
                    PecRequest request = new PecRequest( OrigemConfigEnum.DETALHE_OS, false, parametros);
                    PecContexto<PecOpcaoOrdemServico> pecCtx = new PecContexto<>(request, codUsu, codParceiro, codContato);

                    PecAberturaOrdemServicoAction action = new PecAberturaOrdemServicoAction(className, codModulo, dwfFacade);
                    PecListResponse<PecOpcaoOrdemServico> resp = action.listarOpcoesCampo(pecCtx);
                    defaultResponse = pecCtx.isDefaultResponse();
                    if(!defaultResponse){
                        // Each option is converted with buildAsKeyValueObject, so the custom path
                        // returns the same key/value list shape as the helper path.
                        ArrayList<KeyValueObject> opcoes = new ArrayList<>();
                        for (PecOpcaoOrdemServico pecOpcao : resp.getContent()) {
                            opcoes.add(pecOpcao.buildAsKeyValueObject());
                        }
                        ctx.setJsonResponse(ResponseUtils.buildListReponse(opcoes));
                    }
                }
            } 
            
            if(defaultResponse){
                ctx.setJsonResponse(ResponseUtils.buildListReponse(helper.listaOpcoesCampo(entidade, campo)));
            }           
            
            LogUtils.buildLogInfo(LOGGER, campo , "listaOpcoesCampo", false);

            
        } catch (Exception e){
            ResponseUtils.buildReponseError(LOGGER, "listaOpcoesCampo", ctx, e);
        }finally{
            JapeSession.close(hnd);
        }
    }


    /**
     * Opens a new service order from the NOVAOS object in the body and answers with its number
     * under the key NUMOS. This is the only handler that passes the HTTP session id on and hands
     * failures to throwExceptionRollingBack.
     */
    public void aberturaOS(ServiceContext ctx) throws MGEModelException{
        JapeSession.SessionHandle hnd = null;
        try{
            hnd = JapeSession.open();
            ControleUtils.verificacaoLicenca();
            // The HTTP session id is passed to NovaOrdemServicoHelper.aberturaOS together with the
            // parsed order.
            String sessionId = ctx.getHttpRequest().getSession().getId();

            JsonObject requestBody = ctx.getJsonRequestBody();
            BigDecimal codParceiro = JsonUtils.getBigDecimal(requestBody, "CODPARC");
            BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCTT");
            BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");
            LogUtils.buildLogInfo(LOGGER, codParceiro, "aberturaOS", true);
            
            NovaOrdemServico novaOrdemServico = ResponseUtils.getGson().fromJson(requestBody.getAsJsonObject("NOVAOS"), NovaOrdemServico.class);
            // The order model comes from the codCfg inside NOVAOS, not from a top-level CODCFG key
            // as in the other handlers.
            NovaOrdemServicoHelper helper = new NovaOrdemServicoHelper(novaOrdemServico.getCodCfg(), codParceiro, codContato, codUsu);
                        
            ctx.setJsonResponse(ResponseUtils.buildReponse("NUMOS", helper.aberturaOS(sessionId, novaOrdemServico)));

            LogUtils.buildLogInfo(LOGGER, codParceiro, "aberturaOS", false);

            
        } catch (Exception e){
            ResponseUtils.buildReponseError(LOGGER, "aberturaOS", ctx, e);
            // After the error JSON is written, the exception is also handed to the inherited
            // throwExceptionRollingBack, unlike the read-only handlers, which only write the error
            // response.
            throwExceptionRollingBack(e);
        }finally{
            JapeSession.close(hnd);
        }
    }

    /**
     * Turns a filter value into an integer BigDecimal. A list value uses its first element, so
     * [7.0, 9.0] gives 7. An empty list throws IndexOutOfBoundsException, which the calling
     * handler's catch turns into an error response.
     */
    private BigDecimal buildQueryNumber(Filtro.Campo campo) {
        if (campo.getValor() instanceof ArrayList) {
            ArrayList<Double> valores = (ArrayList<Double>) campo.getValor();           
            return BigDecimal.valueOf(valores.get(0).intValue());
        }

        // Scalar values go through their text form and are truncated toward zero: "12.8" gives 12.
        // Non-numeric text throws NumberFormatException.
        return new BigDecimal(Double.valueOf(campo.getValor().toString()).intValue());
    }

    /**
     * Returns the custom configuration from OrdensServicoHelper.customConfig. It has no license
     * check and no catch block, so an exception propagates to the caller after the finally block
     * closes the session.
     */
    public void customConfig(ServiceContext ctx) throws Exception{
        JapeSession.SessionHandle hnd = null;
        try{
            LogUtils.buildLogInfo(LOGGER, "", "customConfig", true);
            hnd =  JapeSession.open();            
            ctx.setJsonResponse(ResponseUtils.buildReponse(OrdensServicoHelper.customConfig()));

            LogUtils.buildLogInfo(LOGGER, null, "customConfig", false);
        }finally{
            JapeSession.close(hnd);
        }        
    }
}
