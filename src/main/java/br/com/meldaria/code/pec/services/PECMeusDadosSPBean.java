/*
 * Serves the PECMeusDadosSP calls. Each method opens a JapeSession, calls
 * ControleUtils.verificacaoLicenca, reads CODUSU, CODPARC and CODCONTATO from the JSON request
 * body, and passes them to a new MeusDadosHelper that does the reading or writing. The update
 * methods first map their payload with the shared Gson from ResponseUtils. Exceptions do not
 * propagate: ResponseUtils.buildReponseError turns them into an error response. The session handle
 * is closed in finally on every path.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.helper.MeusDadosHelper;
import br.com.meldaria.code.pec.model.MeusDados;
import br.com.meldaria.code.pec.utils.ControleUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.code.pec.utils.ResponseUtils;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.BaseSPBean;
import br.com.meldaria.ws.ServiceContext;

import com.google.gson.JsonObject;
import com.meldaria.util.JsonUtils;

import java.math.BigDecimal;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

public class PECMeusDadosSPBean extends BaseSPBean implements SessionBean {
    /**
     * Logger created through LogUtils for this class and passed to buildReponseError, so failures
     * are logged under this bean.
     */
    private static final Logger LOGGER = new LogUtils(PECMeusDadosSPBean.class).getLogger();

    public void get(ServiceContext ctx) throws Exception {
        // Declared outside the try so that finally can close it; if JapeSession.open throws, it is
        // still null when close receives it.
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            // The check runs before the request body is read, so a failure here stops the call
            // before any data access and goes through the catch to an error response.
            ControleUtils.verificacaoLicenca();

            final JsonObject requestBody = ctx.getJsonRequestBody();
            // None of the three codes is checked for null here; MeusDadosHelper gets whatever
            // JsonUtils.getBigDecimal returns for a missing key.
            final BigDecimal codUsuario = JsonUtils.getBigDecimal(requestBody, "CODUSU");
            final BigDecimal codParceiro = JsonUtils.getBigDecimal(requestBody, "CODPARC");
            final BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCONTATO");

            final MeusDadosHelper meusDadosHelper = new MeusDadosHelper(codUsuario, codParceiro, codContato);
            // build() assembles the data object, and buildReponse wraps it as the JSON response.
            ctx.setJsonResponse(ResponseUtils.buildReponse(meusDadosHelper.build()));
        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "get", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }

    public void atuatizarOrcamento(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            ControleUtils.verificacaoLicenca();

            final JsonObject requestBody = ctx.getJsonRequestBody();
            final BigDecimal codUsuario = JsonUtils.getBigDecimal(requestBody, "CODUSU");
            final BigDecimal codParceiro = JsonUtils.getBigDecimal(requestBody, "CODPARC");
            final BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCONTATO");
            // The ORCAMENTO object is mapped onto MeusDados.Orcamento; the null check below
            // rejects a request whose payload maps to nothing, with a message shown to the user.
            final MeusDados.Orcamento orcamento = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "ORCAMENTO"), MeusDados.Orcamento.class);

            if(orcamento == null)
                throw new MGEModelException("Por favor informe os dados a serem atualizados");

            final MeusDadosHelper meusDadosHelper = new MeusDadosHelper(codUsuario, codParceiro, codContato);
            // The update is applied first and the response is built afterwards from
            // build().getOrcamento(), so only the orcamento part is returned, not the whole
            // record.
            meusDadosHelper.atualizarOrcamento(orcamento);
            ctx.setJsonResponse(ResponseUtils.buildReponse(meusDadosHelper.build().getOrcamento()));
        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "get", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }

    public void atualizar(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            ControleUtils.verificacaoLicenca();

            final JsonObject requestBody = ctx.getJsonRequestBody();
            final BigDecimal codUsuario = JsonUtils.getBigDecimal(requestBody, "CODUSU");
            final BigDecimal codParceiro = JsonUtils.getBigDecimal(requestBody, "CODPARC");
            final BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCONTATO");
            // Here the MEUSDADOS payload is mapped onto the whole MeusDados type, not a nested
            // part.
            final MeusDados meusDados = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "MEUSDADOS"), MeusDados.class);

            if(meusDados == null)
                throw new MGEModelException("Por favor informe os dados a serem atualizados");

            final MeusDadosHelper meusDadosHelper = new MeusDadosHelper(codUsuario, codParceiro, codContato);
            meusDadosHelper.atualizarMeusDados(meusDados);
            // The call returns only a fixed message under the key "mensagem", not the updated
            // data.
            ctx.setJsonResponse(ResponseUtils.buildReponse("mensagem", "Dados atualizados com sucesso!"));
        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "atualizar", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }

    public void alterarSenha(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            ControleUtils.verificacaoLicenca();

            final JsonObject requestBody = ctx.getJsonRequestBody();
            final BigDecimal codUsuario = JsonUtils.getBigDecimal(requestBody, "CODUSU");
            final BigDecimal codParceiro = JsonUtils.getBigDecimal(requestBody, "CODPARC");
            final BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCONTATO");
            // No null check follows; the mapped ALTERARSENHA payload goes straight to
            // MeusDadosHelper.alterarSenha, and the success message is set only if that call
            // returns normally.
            final MeusDados.AlterarSenha alterarSenha = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "ALTERARSENHA"), MeusDados.AlterarSenha.class);

            final MeusDadosHelper meusDadosHelper = new MeusDadosHelper(codUsuario, codParceiro, codContato);
            meusDadosHelper.alterarSenha(alterarSenha);
            ctx.setJsonResponse(ResponseUtils.buildReponse("mensagem", "Senha alterada com sucesso!"));
        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "alterarSenha", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }

}
