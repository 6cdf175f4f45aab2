/*
 * Serves the login and account-maintenance calls, reading a JSON request from the ServiceContext
 * and writing a JSON response back to it. Each method opens a JapeSession, reads and checks its
 * request fields, delegates the work to LoginHelper and wraps the result with ResponseUtils. Most
 * methods also run the licence check first. Exceptions raised inside the try, including the
 * MGEModelException used for validation, are caught and written as an error response labelled with
 * the call name. The session is closed in finally, so a failed call still releases it. LogUtils
 * writes a start entry and an end entry around the main work, keyed by an identifier from the
 * request.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.helper.LoginHelper;
import br.com.meldaria.code.pec.model.DadosCliente;
import br.com.meldaria.code.pec.model.MeusDados;
import br.com.meldaria.code.pec.model.TrocaSenha;
import br.com.meldaria.code.pec.model.Usuario;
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
import java.util.ArrayList;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

public class PECLoginSPBean extends BaseSPBean implements SessionBean {

    private static final long serialVersionUID = 1L;
    /**
     * Shared by every method in this class, both for the start and end log entries and for the
     * error responses built in the catch blocks.
     */
    private static final Logger LOGGER = new LogUtils(PECLoginSPBean.class).getLogger();

    /**
     * Only EMAIL is required. CODPARC and CODCONTATO are passed to LoginHelper.login as they are,
     * so either may be null when the request omits it.
     */
    public void login(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            // The licence check runs before the request body is read, so an unlicensed call fails
            // before any input validation or lookup.
            ControleUtils.verificacaoLicenca();

            JsonObject requestBody = ctx.getJsonRequestBody();
            String email = JsonUtils.getString(requestBody, "EMAIL");
            BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
            BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCONTATO");

            if (email == null) {
                throw new MGEModelException("Por favor informe o e-mail!");
            }

            // The flag marks the start (true) or end (false) entry. The end entry is written only
            // if the helper and the response build both succeed, because any exception jumps
            // straight to the catch.
            LogUtils.buildLogInfo(LOGGER, email, "login", true);

            MeusDados meusDados = LoginHelper.login(email, codParc, codContato);
            ctx.setJsonResponse(ResponseUtils.buildReponse(meusDados));

            LogUtils.buildLogInfo(LOGGER, email, "login", false);
        } catch (Exception e) {
            // Validation failures thrown above also end here, so they reach the client as error
            // responses instead of leaving the method.
            ResponseUtils.buildReponseError(LOGGER, "login", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * All three identifiers are required and are checked in the order CODPARC, CODCONTATO, CODUSU,
     * so the first missing one decides the error message.
     */
    public void infoDadosUsuario(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            ControleUtils.verificacaoLicenca();
            JsonObject requestBody = ctx.getJsonRequestBody();
            BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
            BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCONTATO");
            BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");

            if (codParc == null) {
                throw new MGEModelException("Por favor informe o parceiro!");
            }
            if (codContato == null) {
                throw new MGEModelException("Por favor informe o parceiro!");
            }
            if (codUsu == null) {
                throw new MGEModelException("Por favor informe o usuário!");
            }

            LogUtils.buildLogInfo(LOGGER, codUsu, "infoDadosUsuario", true);
            // A null lookup becomes an error response below rather than an empty success body.
            DadosCliente dadosCliente = LoginHelper.findDadosCliente(codParc, codContato, codUsu);
            if (dadosCliente == null) {
                throw new MGEModelException("Informações do usuário não encontradas!");
            }
            ctx.setJsonResponse(ResponseUtils.buildReponse(dadosCliente));
            LogUtils.buildLogInfo(LOGGER, codUsu, "infoDadosUsuario", false);
        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "infoDadosUsuario", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * CODPARC, CODCONTATO and CODUSU are checked, but FOTO is not, so a request without it passes
     * null to LoginHelper.atualizarFotoUsuario. The two contact identifiers are only validated and
     * are not passed to the helper.
     */
    public void atualizarFotoUsuario(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            ControleUtils.verificacaoLicenca();
            JsonObject requestBody = ctx.getJsonRequestBody();
            BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
            BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCONTATO");
            BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");
            String foto = JsonUtils.getString(requestBody, "FOTO");

            if (codParc == null) {
                throw new MGEModelException("Por favor informe o parceiro!");
            }
            if (codContato == null) {
                throw new MGEModelException("Por favor informe o parceiro!");
            }
            if (codUsu == null) {
                throw new MGEModelException("Por favor informe o usuário!");
            }

            LogUtils.buildLogInfo(LOGGER, codUsu, "atualizarFotoUsuario", true);

            LoginHelper.atualizarFotoUsuario(codUsu, foto);
            // On success the client receives a fixed message under the key "mensagem", not the
            // updated record.
            ctx.setJsonResponse(ResponseUtils.buildReponse("mensagem", "Foto atualizada com sucesso!"));

            LogUtils.buildLogInfo(LOGGER, codUsu, "atualizarFotoUsuario", false);
        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "atualizarFotoUsuario", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Applies the DADOS object to the customer record, then reads the record back so the response
     * shows what was stored, not an echo of the input.
     */
    public void atualizarInfoDadosUsuario(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            ControleUtils.verificacaoLicenca();

            JsonObject requestBody = ctx.getJsonRequestBody();
            BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
            BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCONTATO");
            BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");

            if (codParc == null) {
                throw new MGEModelException("Por favor informe o parceiro!");
            }
            if (codContato == null) {
                throw new MGEModelException("Por favor informe o parceiro!");
            }
            if (codUsu == null) {
                throw new MGEModelException("Por favor informe o usuário!");
            }

            LogUtils.buildLogInfo(LOGGER, codUsu, "atualizarInfoDadosUsuario", true);

            // The shared Gson from ResponseUtils maps DADOS onto DadosCliente. If that yields
            // null, the check below rejects the request before anything is written.
            DadosCliente dadosCliente = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "DADOS"),
                    DadosCliente.class);
            if (dadosCliente == null) {
                throw new MGEModelException("Informações do usuário não informadas");
            }

            // The update must come before the lookup on the next line, because the lookup result
            // is what the client receives.
            LoginHelper.atualizarDadosCliente(codParc, codContato, codUsu, dadosCliente);
            DadosCliente dadosClienteAtualizado = LoginHelper.findDadosCliente(codParc, codContato, codUsu);
            if (dadosClienteAtualizado == null) {
                throw new MGEModelException("Informações do usuário não encontradas!");
            }
            ctx.setJsonResponse(ResponseUtils.buildReponse(dadosClienteAtualizado));

            LogUtils.buildLogInfo(LOGGER, codUsu, "atualizarInfoDadosUsuario", false);
        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "atualizarInfoDadosUsuario", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * EMAIL is required. CODPARC and CODCONTATO are optional and are forwarded, possibly null, to
     * narrow the user lookup.
     */
    public void buscaEmail(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            ControleUtils.verificacaoLicenca();

            JsonObject requestBody = ctx.getJsonRequestBody();
            String emailRequest = JsonUtils.getString(requestBody, "EMAIL");
            BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
            BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCONTATO");

            if (emailRequest == null) {
                throw new MGEModelException("Por favor informe o e-mail!");
            }

            LogUtils.buildLogInfo(LOGGER, emailRequest, "buscaEmail", true);

            // Whatever findUsuarioByEmail returns is serialised directly as the response body.
            Usuario usuario = LoginHelper.findUsuarioByEmail(emailRequest, codParc, codContato);
            ctx.setJsonResponse(ResponseUtils.buildReponse(usuario));

            LogUtils.buildLogInfo(LOGGER, emailRequest, "buscaEmail", false);
        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "buscaEmail", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * EMAIL and CURRENTCODEMP are not checked here. Any validation is left to
     * LoginHelper.recuperacaoSenha, whose result goes back to the client under the key "url".
     */
    public void recuperacaoSenha(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            ControleUtils.verificacaoLicenca();

            JsonObject requestBody = ctx.getJsonRequestBody();
            String email = JsonUtils.getString(requestBody, "EMAIL");
            BigDecimal codEmp = JsonUtils.getBigDecimal(requestBody, "CURRENTCODEMP");

            // The helper runs before the start log entry, so a failure here produces an error
            // response with no start or end entry for this call.
            String senha = LoginHelper.recuperacaoSenha(email, codEmp);

            LogUtils.buildLogInfo(LOGGER, email, "recuperacaoSenha", true);
            ctx.setJsonResponse(ResponseUtils.buildReponse("url", senha));
            LogUtils.buildLogInfo(LOGGER, email, "recuperacaoSenha", false);
        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "recuperacaoSenha", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * SENHA and CHAVE go straight to LoginHelper.novaSenha with no null checks here, and the start
     * and end entries carry an empty identifier.
     */
    public void novaSenha(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            ControleUtils.verificacaoLicenca();

            JsonObject requestBody = ctx.getJsonRequestBody();
            String senha = JsonUtils.getString(requestBody, "SENHA");
            String chave = JsonUtils.getString(requestBody, "CHAVE");

            // A chave de redefinição não é registrada no log
            LogUtils.buildLogInfo(LOGGER, "", "novaSenha", true);

            LoginHelper.novaSenha(senha, chave);
            // The response key here is "menssagem", unlike "mensagem" in atualizarFotoUsuario, so
            // clients must read each key as written.
            ctx.setJsonResponse(ResponseUtils.buildReponse("menssagem", "Senha redefinida com sucesso!"));

            LogUtils.buildLogInfo(LOGGER, "", "novaSenha", false);
        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "novaSenha", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * TROCASENHA is deserialised into TrocaSenha with the shared Gson and handed to
     * LoginHelper.trocarSenha without a null check. The log entries carry no user identifier.
     */
    public void trocarSenha(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            ControleUtils.verificacaoLicenca();

            JsonObject requestBody = ctx.getJsonRequestBody();
            TrocaSenha trocaSenha = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "TROCASENHA"),
                    TrocaSenha.class);

            LogUtils.buildLogInfo(LOGGER, "", "trocaSenha", true);

            LoginHelper.trocarSenha(trocaSenha);
            ctx.setJsonResponse(ResponseUtils.buildReponse("menssagem", "Senha redefinida com sucesso!"));

            LogUtils.buildLogInfo(LOGGER, "", "trocaSenha", false);
        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "novaSenha", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * This call runs no licence check. It reads CODUSU without validation and returns the partner
     * contacts found for that user.
     */
    public void buscarParceiros(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            JsonObject requestBody = ctx.getJsonRequestBody();
            BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");

            LogUtils.buildLogInfo(LOGGER, codUsu, "buscarParceiros", true);

            ArrayList<Usuario.Contato> parceiros = LoginHelper.buscarParceiros(codUsu);

            // buildListReponse is used instead of buildReponse because the result is a list of
            // Usuario.Contato.
            ctx.setJsonResponse(ResponseUtils.buildListReponse(parceiros));

            LogUtils.buildLogInfo(LOGGER, codUsu, "buscarParceiros", false);
        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "buscarParceiros", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Calls setupContext from BaseSPBean right after opening the session, where the other methods
     * run the licence check. The contact id is read from "CODCTT", not "CODCONTATO", and on
     * success no JSON response is set.
     */
    public void atualizarUltimoContatoLogin(ServiceContext ctx) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            setupContext(ctx);
            JsonObject requestBody = ctx.getJsonRequestBody();
            BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
            BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCTT");
            BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");

            // The log identifier joins the partner and contact codes. For example, 10 and 2 give
            // "10-2", and missing values give "null-null" through string concatenation.
            LogUtils.buildLogInfo(LOGGER, codParc + "-" + codContato, "atualizarUltimoContatoLogin", true);

            // The helper takes codUsu first, so the argument order differs from the order in which
            // the fields are read.
            LoginHelper.atualizarUltimoContatoLogin(codUsu, codParc, codContato);

            LogUtils.buildLogInfo(LOGGER, codParc + "-" + codContato, "atualizarUltimoContatoLogin", false);
        } catch (Exception e) {
            ResponseUtils.buildReponseError(LOGGER, "atualizarUltimoContatoLogin", ctx, e);
        } finally {
            JapeSession.close(hnd);
        }
    }
}
