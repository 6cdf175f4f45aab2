/*
 * Serves two Mercado Pago calls for the authenticated partner. The first looks up the access token
 * configured for a sale type's payment method. The second builds a client description from the
 * partner's own record. Both follow one path: open a JapeSession, check the licence, log against
 * PecAuth.getCurrent(), do the lookups through JapeFactory DAOs and write the response. Any
 * exception becomes an error response, and the session is closed in finally.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.utils.ControleUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.code.pec.utils.ResponseUtils;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.util.BaseSPBean;
import br.com.meldaria.ws.ServiceContext;

import com.google.gson.JsonObject;
import com.meldaria.util.JsonUtils;

import io.codetec.pec.domain.entity.paymentmethod.mercadopago.MPClient;

import java.math.BigDecimal;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

public class PECMercadoPagoPaymentSPBean extends BaseSPBean implements SessionBean {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = new LogUtils(PECMercadoPagoPaymentSPBean.class).getLogger();

    public void getAccessToken(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            ControleUtils.verificacaoLicenca();

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "getAccessToken", true);

            JsonObject requestBody = ctx.getJsonRequestBody();
            // CODTIPVENDA is not checked for null. It is bound directly into the query below.
            BigDecimal codTipVenda = JsonUtils.getBigDecimal(requestBody, "CODTIPVENDA");

            JapeWrapper tipoNegociacaoDAO = JapeFactory.dao("TipoNegociacao");
            // The filter takes the row whose DHALTER is the maximum for that code in TGFTPV, so
            // when several rows share the code, the latest one is used. The code is bound twice,
            // once for each placeholder.
            DynamicVO tipoNegociacaoVO = tipoNegociacaoDAO.findOne(
                    "CODTIPVENDA = ? AND DHALTER = (SELECT MAX(DHALTER) FROM TGFTPV WHERE CODTIPVENDA = ?)",
                    new Object[]{codTipVenda, codTipVenda});

            // AD_PEC_CODPAYMT links the sale type to a row of AD_CDEPAYMT, whose primary key is
            // looked up next.
            BigDecimal codPaymentMethod = tipoNegociacaoVO.asBigDecimal("AD_PEC_CODPAYMT");

            JapeWrapper paymentMethodDAO = JapeFactory.dao("AD_CDEPAYMT");
            DynamicVO paymentMethodVO = paymentMethodDAO.findByPK(new Object[]{codPaymentMethod});
            String accessToken = paymentMethodVO.asString("MP_ACCESS_TOKEN");
            // The token is returned under the key ACCESS_TOKEN.
            ctx.setJsonResponse(ResponseUtils.buildReponse("ACCESS_TOKEN", accessToken));

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "getAccessToken", false);
        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "getAccessToken", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Reads the Parceiro row keyed by the authenticated partner's id and copies its fields into an
     * MPClient, which is returned as the response body.
     */
    public void verifyCreateClient(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            ControleUtils.verificacaoLicenca();

            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "verifyCreateClient", true);

            BigDecimal codParc = PecAuth.getCurrent().getIdPartner();
            JapeWrapper parceiroDAO = JapeFactory.dao("Parceiro");
            DynamicVO parceiroVO = parceiroDAO.findByPK(codParc);

            // MPClient by local search
            MPClient client = new MPClient();

            //Customer Code in Database

            client.setCodParc(codParc);

            //Customer Id in Mercado Pago Service
            String id = parceiroVO.asString("AD_PEC_MP_ID");
            // The Mercado Pago customer id comes from the AD_PEC_MP_ID column stored on the
            // partner record.
            client.setId(id);

            String nomeParc = parceiroVO.asString("NOMEPARC");
            client.setFirstName(nomeParc);

            String tipPessoa = parceiroVO.asString("TIPPESSOA");
            // Only TIPPESSOA "F" maps to CPF. Any other value, including null, maps to CNPJ,
            // because "F".equals(null) is false.
            client.setIdentificationType("F".equals(tipPessoa) ? "CPF" : "CNPJ");

            String cgcCpf = parceiroVO.asString("CGC_CPF");
            client.setIdentificationNumber(cgcCpf);

            String email = parceiroVO.asString("EMAIL");
            client.setEmail(email);

            ctx.setJsonResponse(ResponseUtils.buildReponse(client));
            LogUtils.buildLogInfo(LOGGER, PecAuth.getCurrent(), "verifyCreateClient", false);
        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "verifyCreateClient", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }

}
