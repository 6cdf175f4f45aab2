/*
 * Two JSON service operations that look up a sales order from its NUNOTA number. The first returns
 * the form data that RefazerPedidoHelper loads for that order. The second lists the order's items
 * for a partner and contact, after checking that the order belongs to that partner. Each call
 * opens a JapeSession, checks the licence through ControleUtils, and writes its answer through
 * ResponseUtils. Any exception becomes an error response instead of being rethrown, and the
 * session is closed in finally.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.helper.ListarRefazerPedidoHelper;
import br.com.meldaria.code.pec.helper.RefazerPedidoHelper;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.code.pec.utils.ControleUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.code.pec.utils.ResponseUtils;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.BaseSPBean;
import br.com.meldaria.ws.ServiceContext;

import com.google.gson.JsonObject;
import com.meldaria.util.JsonUtils;

import java.math.BigDecimal;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

public class PECRefazerPedidoSPBean extends BaseSPBean implements SessionBean {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = new LogUtils(PECRefazerPedidoSPBean.class).getLogger();
	
	public PECRefazerPedidoSPBean() {

	}
	
	/**
	 * NUNOTA is required. A missing value raises an MGEModelException, which the catch below turns
	 * into an error response, so the caller never sees it thrown.
	 */
	public void listarFitrosObrigatorios(ServiceContext ctx) throws MGEModelException {

		JapeSession.SessionHandle hnd = null;

		try {
			
			LogUtils.buildLogInfo(LOGGER, "", "listarFitrosObrigatorios", true);

			hnd = JapeSession.open(); 
	
			// The licence check runs after the session is open and before the body is read, so an
			// unlicensed call fails without reading the request.
			ControleUtils.verificacaoLicenca();
			
	    	final JsonObject requestBody = ctx.getJsonRequestBody();			
	    	
	    	BigDecimal nuNota = JsonUtils.getBigDecimal(requestBody, "NUNOTA");
	    	
	    	if(nuNota == null) {
	    		
	    		throw new MGEModelException("Por favor informe o pedido.");
	    	}
	    	
	    	ctx.setJsonResponse(ResponseUtils.buildListReponse(
	    			RefazerPedidoHelper.carregarInformacoesFormularioPedido(nuNota)));
			
			LogUtils.buildLogInfo(LOGGER, null, "listarFitrosObrigatorios", false);
			
		} catch (Exception e) {
			
			ResponseUtils.buildReponseError(LOGGER, "listarFitrosObrigatorios", ctx, e);
			 
		} finally {
		
			JapeSession.close(hnd);
		}
 	}

    public void listarItens(ServiceContext ctx) throws MGEModelException {

        JapeSession.SessionHandle hnd = null;

        try {

            LogUtils.buildLogInfo(LOGGER, "", "listarItens", true);

            hnd = JapeSession.open();

            ControleUtils.verificacaoLicenca();

            final JsonObject requestBody = ctx.getJsonRequestBody();

            BigDecimal nuNota    = JsonUtils.getBigDecimal(requestBody, "NUNOTA" );
            BigDecimal codParc   = JsonUtils.getBigDecimal(requestBody, "CODPARC");
            BigDecimal codContato= JsonUtils.getBigDecimal(requestBody, "CODCTT" );

            // All three keys are required and checked in this order, so a request missing both
            // CODPARC and CODCTT reports only the partner message.
            if (nuNota == null) { throw new MGEModelException("Por favor informe o pedido.");     }
            if (codParc == null){ throw new MGEModelException("Informe o Parceiro.");   }
            if (codContato == null){ throw new MGEModelException("Informe o Contato.");   }

            DynamicVO notaVO = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", nuNota);
            // Loads the order header by its key and rejects it unless its CODPARC equals the one
            // given. compareTo ignores scale, so 10 and 10.00 match. A header with no CODPARC
            // makes compareTo throw, and the catch reports that as an error.
            if (notaVO == null || codParc.compareTo(notaVO.asBigDecimal("CODPARC")) != 0) {
                throw new MGEModelException("Pedido não encontrado!");
            }

            // Reached only once the order is known to belong to the partner, so the helper always
            // receives a validated order, partner and contact.
            ListarRefazerPedidoHelper listarRefazerPedidoHelper = new ListarRefazerPedidoHelper(nuNota, codParc, codContato);

            ctx.setJsonResponse(

                     ResponseUtils.buildReponse(
                             listarRefazerPedidoHelper.listar()
                     )
            );

            LogUtils.buildLogInfo(LOGGER, null, "listarItens", false);

        } catch (Exception e) {

            ResponseUtils.buildReponseError(LOGGER, "buscarPedido", ctx, e);

        } finally {

            // Runs after success and after every caught failure, so the session is released even
            // when the licence check or validation fails.
            JapeSession.close(hnd);
        }
    }

	
}
