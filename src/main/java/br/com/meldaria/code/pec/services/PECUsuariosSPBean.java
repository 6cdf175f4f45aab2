/*
 * Exposes user, contact and delivery-point operations as JSON service methods, each following one
 * fixed sequence: open a JapeSession, run the license check, read fields from the request body,
 * validate the required ones, log entry, call UsuariosHelper, write the JSON response and log
 * exit. In one branch, a direct DAO lookup and EnderecoHelper take the helper's place. Any
 * exception in that sequence, including validation failures raised as MGEModelException, is caught
 * and written as an error response through ResponseUtils rather than propagated. The session
 * handle is the only per-call state and is closed in each method's finally block, while the static
 * logger is shared by all calls.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.helper.EnderecoHelper;
import br.com.meldaria.code.pec.helper.UsuariosHelper;
import br.com.meldaria.code.pec.model.ContatoDTO;
import br.com.meldaria.code.pec.model.Filtro;
import br.com.meldaria.code.pec.utils.ControleUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.code.pec.utils.ResponseUtils;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.BaseSPBean;
import br.com.meldaria.ws.ServiceContext;

import com.google.gson.JsonObject;
import com.meldaria.util.JsonUtils;

import java.math.BigDecimal;

import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

/**
 * Session bean whose public methods each take a ServiceContext, read its JSON body and write their
 * result back into that same context; none of them returns a value.
 */
public class PECUsuariosSPBean extends BaseSPBean implements SessionBean {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Logger obtained through LogUtils; buildLogInfo receives it with a key value, the method name
	 * and a flag that is true before the helper call and false after it.
	 */
	private final static Logger LOGGER = new LogUtils(PECUsuariosSPBean.class).getLogger();

	
	/**
	 * Lists the partner's users page by page; no field is checked here, so CODPARC, FILTRO, PAGE
	 * and SIZE go to UsuariosHelper.buscarTodosUsuariosParceiro exactly as read, and any rule
	 * about them lives in that helper.
	 */
	public void listarUsuarios(ServiceContext ctx) throws Exception {
		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			// Runs inside the try after the session is opened, so a failed license check is
			// reported through the catch like any other error and the handle is still closed.
			ControleUtils.verificacaoLicenca();
			
			JsonObject requestBody = ctx.getJsonRequestBody();
			BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
			
			// FILTRO is a nested object mapped onto Filtro with the shared Gson instance from
			// ResponseUtils, so its JSON keys must match Filtro's field names to be filled in.
			Filtro filtro = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "FILTRO"),
					Filtro.class);
			
			int page = JsonUtils.getInt(requestBody, "PAGE");
			int size = JsonUtils.getInt(requestBody, "SIZE");
			
			LogUtils.buildLogInfo(LOGGER, codParc, "listarUsuarios", true);
			ctx.setJsonResponse(ResponseUtils.buildReponse(UsuariosHelper.buscarTodosUsuariosParceiro(filtro, codParc, page, size)));
			LogUtils.buildLogInfo(LOGGER, codParc, "listarUsuarios", false);
			
		} catch (Exception e) {
			// The error is written into ctx as the response instead of being rethrown, so the
			// caller of this method sees a normal return even on failure.
			ResponseUtils.buildReponseError(LOGGER, "listarUsuarios", ctx, e);
			return;
		} finally {
			// Runs on both the success and the error path; the handle is still null here only if
			// JapeSession.open itself threw.
			JapeSession.close(hnd);
		}
	}//listarUsuarios
	
	
	/**
	 * Creates a user from NOME, EMAIL, SENHA and FOTO and returns the new code under the key
	 * codUsu; no permission or null check runs here, so any validation is left to
	 * UsuariosHelper.salvarUsuario.
	 */
	public void salvarUsuario(ServiceContext ctx) throws Exception {
		
		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();
			
			JsonObject requestBody = ctx.getJsonRequestBody();
			String nome = JsonUtils.getString(requestBody, "NOME");
			String email = JsonUtils.getString(requestBody, "EMAIL");
			String senha = JsonUtils.getString(requestBody, "SENHA");
			String foto = JsonUtils.getString(requestBody, "FOTO");
			
			// The entry log receives the literal text codUsu because the code does not exist until
			// the helper returns; the exit log after the save uses the real value.
			LogUtils.buildLogInfo(LOGGER, "codUsu", "salvarUsuario", true);
			BigDecimal codUsu = UsuariosHelper.salvarUsuario(nome, email, senha, foto);
			
			ctx.setJsonResponse(ResponseUtils.buildReponse("codUsu", codUsu));
			LogUtils.buildLogInfo(LOGGER, codUsu, "salvarUsuario", false);
		} catch (Exception e) {
			ResponseUtils.buildReponseError(LOGGER, "salvarUsuario", ctx, e);
			return;
		} finally {
			JapeSession.close(hnd);
		}
	}//salvarUsuario
	
	/**
	 * Updates the user identified by CODUSUEDITA; CODUSU, CODPARC and CODCTT describe the caller
	 * and are used for the permission check, while ALTERAFOTO travels with FOTO to the helper.
	 */
	public void editarUsuario(ServiceContext ctx) throws Exception {
		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();
			
			JsonObject requestBody = ctx.getJsonRequestBody();
			String nome = JsonUtils.getString(requestBody, "NOME");
			BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");
			BigDecimal codUsuEdita = JsonUtils.getBigDecimal(requestBody, "CODUSUEDITA");
			BigDecimal codParceiro = JsonUtils.getBigDecimal(requestBody, "CODPARC");
			BigDecimal codCtt = JsonUtils.getBigDecimal(requestBody, "CODCTT");
			String senha = JsonUtils.getString(requestBody, "SENHA");
			String foto = JsonUtils.getString(requestBody, "FOTO");
			Boolean ativo = JsonUtils.getBoolean(requestBody, "ATIVO");
			Boolean alteraFoto = JsonUtils.getBoolean(requestBody, "ALTERAFOTO");
			
			// The permission check runs before the null check on CODUSUEDITA, so a request failing
			// both gets the permission message, not the missing-user one.
			if (!UsuariosHelper.verificaPermissaoAcessoCadastros(codUsu, codParceiro, codCtt))
				throw new MGEModelException("Você não tem permissão para essa ação!");
			if (codUsuEdita == null) throw new MGEModelException("Por favor informe o Usuário!");
			
			LogUtils.buildLogInfo(LOGGER, codUsu, "editarUsuario", true);
			UsuariosHelper.editarUsuario(nome, codUsuEdita, senha, foto, ativo, alteraFoto);
			
			ctx.setJsonResponse(ResponseUtils.buildReponse("mensagem", "Usuário Atualizado com Sucesso!"));
			LogUtils.buildLogInfo(LOGGER, codUsu, "editarUsuario", false);
		} catch (Exception e) {
			ResponseUtils.buildReponseError(LOGGER, "editarUsuario", ctx, e);
			return;
		} finally {
			JapeSession.close(hnd);
		}
	}//editarUsuario
	
	
	
	/**
	 * Creates a contact for the partner with the PERMISSOES object mapped onto ContatoDTO and
	 * returns the generated code under the key CODCTT; only CODPARC and NOME are required, so
	 * CODUSU and ATIVO may reach the helper as null.
	 */
	public void salvarContato(ServiceContext ctx) throws Exception {
		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();
			
			JsonObject requestBody = ctx.getJsonRequestBody();
			String nome = JsonUtils.getString(requestBody, "NOME");
			BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");
			BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
			Boolean ativo = JsonUtils.getBoolean(requestBody, "ATIVO");
			
			// The mapping runs before validation, so a PERMISSOES object Gson cannot map fails the
			// request even when CODPARC or NOME is also missing.
			ContatoDTO contato = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "PERMISSOES"),
					ContatoDTO.class);
			
			if (codParc == null) throw new MGEModelException("Por favor informe o Parceiro!");
			if (nome == null) throw new MGEModelException("Por favor informe o Nome do Parceiro!");
			
			LogUtils.buildLogInfo(LOGGER, codParc, "salvarContato", true);
			BigDecimal codCtt = UsuariosHelper.salvarContato(nome, codUsu, codParc, contato, ativo);
			
			ctx.setJsonResponse(ResponseUtils.buildReponse("CODCTT", codCtt));
			LogUtils.buildLogInfo(LOGGER, codParc, "salvarContato", false);
		} catch (Exception e) {
			ResponseUtils.buildReponseError(LOGGER, "salvarContato", ctx, e);
			return;
		} finally {
			JapeSession.close(hnd);
		}
	}//salvarContato
	
	/**
	 * Lists, page by page, the contacts of the user in CODUSUBUSCA within CODPARC, after checking
	 * that the caller described by CODUSU, CODPARC and CODCTT may access registrations.
	 */
	public void listarContatos(ServiceContext ctx) throws Exception {
		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();
			
			JsonObject requestBody = ctx.getJsonRequestBody();
			BigDecimal codUsuBusca = JsonUtils.getBigDecimal(requestBody, "CODUSUBUSCA");
			BigDecimal codParceiro = JsonUtils.getBigDecimal(requestBody, "CODPARC");
			BigDecimal codCtt = JsonUtils.getBigDecimal(requestBody, "CODCTT");
			BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");
			int page = JsonUtils.getInt(requestBody, "PAGE");
			int size = JsonUtils.getInt(requestBody, "SIZE");
			
			// The log key joins the searched user with the caller's codes, e.g. CODUSUBUSCA 5,
			// CODUSU 2, CODPARC 10 and CODCTT 1 give 5[2-10-1]; a missing value appears as the
			// text null inside it.
			LogUtils.buildLogInfo(LOGGER, codUsuBusca + "[" + codUsu + "-" + codParceiro + "-" + codCtt + "]",
					"listarContatos", true);
			if (!UsuariosHelper.verificaPermissaoAcessoCadastros(codUsu, codParceiro, codCtt))
				throw new MGEModelException("Você não tem permissão para essa ação!");
			if (codUsuBusca == null) throw new MGEModelException("Por favor informe o Usuário!");
			
			LogUtils.buildLogInfo(LOGGER, codUsuBusca + "[" + codUsu + "-" + codParceiro + "-" + codCtt + "]",
					"listarContatos", true);
			ctx.setJsonResponse(ResponseUtils.buildReponse(UsuariosHelper.listarContatosByUsuario(codUsuBusca,
					codParceiro, page, size)));
			LogUtils.buildLogInfo(LOGGER, codUsuBusca + "[" + codUsu + "-" + codParceiro + "-" + codCtt + "]",
					"listarContatos", false);
		} catch (Exception e) {
			ResponseUtils.buildReponseError(LOGGER, "listarContatos", ctx, e);
			return;
		} finally {
			JapeSession.close(hnd);
		}
	}//listarContatos
	
	/**
	 * Updates contact CODCTT of partner CODPARC for user CODUSUEDITA with the permissions mapped
	 * from PERMISSOES; the three codes are required before the helper is called.
	 */
	public void editarContato(ServiceContext ctx) throws Exception {
		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();
			
			JsonObject requestBody = ctx.getJsonRequestBody();
			BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCTT");
			BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");
			BigDecimal codUsuEdita = JsonUtils.getBigDecimal(requestBody, "CODUSUEDITA");
			BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
			ContatoDTO contato = ResponseUtils.getGson().fromJson(JsonUtils.getJsonObject(requestBody, "PERMISSOES"),
					ContatoDTO.class);
			
			// The required codes are checked in a fixed order, so a request missing several of
			// them reports only the first one, the partner.
			if (codParc == null) throw new MGEModelException("Por favor informe o Parceiro!");
			if (codUsuEdita == null) throw new MGEModelException("Por favor informe o Usuário!");
			if (codContato == null) throw new MGEModelException("Por favor informe o Contato!");
			
			LogUtils.buildLogInfo(LOGGER, codContato, "editarContato", true);
			UsuariosHelper.editarContato(contato, codParc, codUsuEdita, codContato);
			
			ctx.setJsonResponse(ResponseUtils.buildReponse("mensagem", "Contato Atualizado com Sucesso!"));
			LogUtils.buildLogInfo(LOGGER, codContato, "editarContato", false);
		} catch (Exception e) {
			ResponseUtils.buildReponseError(LOGGER, "editarContato", ctx, e);
			return;
		} finally {
			JapeSession.close(hnd);
		}
	}//editarContato
	
	
	/**
	 * Links a delivery-point contact (CODCTTENT) to a contact, partner and user and returns the
	 * new delivery-point code under the key CODENT; DIALIMITE, LIMITECREDITO and USALIMITE are
	 * optional and reach the helper even when null.
	 */
	public void salvarPontoEntregaContato(ServiceContext ctx) throws Exception {
		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();
			
			JsonObject requestBody = ctx.getJsonRequestBody();
			BigDecimal codCttPontoEntrega = JsonUtils.getBigDecimal(requestBody, "CODCTTENT");
			BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
			BigDecimal codCtt = JsonUtils.getBigDecimal(requestBody, "CODCTT");
			BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");
			BigDecimal diaLimite = JsonUtils.getBigDecimal(requestBody, "DIALIMITE");
			BigDecimal limiteCredito = JsonUtils.getBigDecimal(requestBody, "LIMITECREDITO");
			Boolean usaLimite = JsonUtils.getBoolean(requestBody, "USALIMITE");
			
			if (codCttPontoEntrega == null) throw new MGEModelException("Por favor informe um Contato do Ponto de Entrega!");
			if (codParc == null) throw new MGEModelException("Por favor informe o Parceiro!");
			if (codUsu == null) throw new MGEModelException("Por favor informe o Usuário!");
			if (codCtt == null) throw new MGEModelException("Por favor informe o Contato!");
			
			LogUtils.buildLogInfo(LOGGER, codCttPontoEntrega, "salvarPontoEntregaContato", true);
			BigDecimal codEnt = UsuariosHelper.salvarPontoEntregaContato(codCttPontoEntrega, codCtt, codParc, codUsu,
					diaLimite, limiteCredito, usaLimite);
			
			ctx.setJsonResponse(ResponseUtils.buildReponse("CODENT", codEnt));
			LogUtils.buildLogInfo(LOGGER, codCttPontoEntrega, "salvarPontoEntregaContato", false);
		} catch (Exception e) {
			ResponseUtils.buildReponseError(LOGGER, "salvarContato", ctx, e);
			return;
		} finally {
			JapeSession.close(hnd);
		}
	}//salvarPontoEntregaContato
	
	/**
	 * Takes the same inputs as salvarPontoEntregaContato plus CODENT, which must be present and
	 * selects the delivery point to update; the response carries a success message rather than a
	 * code.
	 */
	public void editarPontoEntregaContato(ServiceContext ctx) throws Exception {
		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();
			
			JsonObject requestBody = ctx.getJsonRequestBody();
			BigDecimal codCttPontoEntrega = JsonUtils.getBigDecimal(requestBody, "CODCTTENT");
			BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
			BigDecimal codCtt = JsonUtils.getBigDecimal(requestBody, "CODCTT");
			BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");
			BigDecimal diaLimite = JsonUtils.getBigDecimal(requestBody, "DIALIMITE");
			BigDecimal limiteCredito = JsonUtils.getBigDecimal(requestBody, "LIMITECREDITO");
			Boolean usaLimite = JsonUtils.getBoolean(requestBody, "USALIMITE");
			BigDecimal codEnt = JsonUtils.getBigDecimal(requestBody, "CODENT");
			
			if (codCttPontoEntrega == null) throw new MGEModelException("Por favor informe um Contato do Ponto de Entrega!");
			if (codParc == null) throw new MGEModelException("Por favor informe o Parceiro!");
			if (codUsu == null) throw new MGEModelException("Por favor informe o Usuário!");
			if (codCtt == null) throw new MGEModelException("Por favor informe o Contato!");
			if (codEnt == null) throw new MGEModelException("Por favor informe o Ponto de Entrega!");
			
			LogUtils.buildLogInfo(LOGGER, codEnt, "editarPontoEntregaContato", true);
			UsuariosHelper.editarPontoEntrega(codCttPontoEntrega, codCtt, codEnt, codParc, codUsu, diaLimite, limiteCredito, usaLimite);
			
			ctx.setJsonResponse(ResponseUtils.buildReponse("mensagem", "Ponto de Entrega Atualizado com Sucesso!"));
			LogUtils.buildLogInfo(LOGGER, codEnt, "editarPontoEntregaContato", false);
		} catch (Exception e) {
			ResponseUtils.buildReponseError(LOGGER, "editarPontoEntregaContato", ctx, e);
			return;
		} finally {
			JapeSession.close(hnd);
		}
	}//editarPontoEntregaContato
	
	
	/**
	 * Lists, page by page, the delivery points of contact CODCTT for the user in CODUSUBUSCA
	 * within partner CODPARC; all three are required before the helper is called.
	 */
	public void listarPontosEntrega(ServiceContext ctx) throws Exception {
		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();
			
			JsonObject requestBody = ctx.getJsonRequestBody();
			BigDecimal codParc = JsonUtils.getBigDecimal(requestBody, "CODPARC");
			BigDecimal codCtt = JsonUtils.getBigDecimal(requestBody, "CODCTT");
			BigDecimal codUsuSession = JsonUtils.getBigDecimal(requestBody, "CODUSU");
			BigDecimal codUsuBusca = JsonUtils.getBigDecimal(requestBody, "CODUSUBUSCA");
			int page = JsonUtils.getInt(requestBody, "PAGE");
			int size = JsonUtils.getInt(requestBody, "SIZE");
			
			if (codUsuBusca == null) throw new MGEModelException("Por favor informe o Usuário!");
			if (codParc == null) throw new MGEModelException("Por favor informe o Parceiro!");
			if (codCtt == null) throw new MGEModelException("Por favor informe o Contato!");
			
			LogUtils.buildLogInfo(LOGGER, codParc, "listarPontosEntrega", true);
			
			ctx.setJsonResponse(ResponseUtils.buildReponse(UsuariosHelper.listarPontosEntregaContato(codUsuBusca, codParc,
					codCtt, page, size)));
			LogUtils.buildLogInfo(LOGGER, codParc, "listarPontosEntrega", false);
		} catch (Exception e) {
			ResponseUtils.buildReponseError(LOGGER, "listarPontosEntrega", ctx, e);
			return;
		} finally {
			JapeSession.close(hnd);
		}
	}//listarPontosEntrega
	
	/**
	 * Writes into the response the user found by CODUSU, the only field read here and a required
	 * one.
	 */
	public void buscaUsuarioById(ServiceContext ctx) throws Exception {
		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();
			
			JsonObject requestBody = ctx.getJsonRequestBody();
			BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");
			
			if (codUsu == null) throw new MGEModelException("Por favor informe o Usuário!");
			
			LogUtils.buildLogInfo(LOGGER, codUsu, "buscaUsuarioById", true);
			
			ctx.setJsonResponse(ResponseUtils.buildReponse(UsuariosHelper.buscaUsuarioById(codUsu)));
			LogUtils.buildLogInfo(LOGGER, codUsu, "buscaUsuarioById", false);
		} catch (Exception e) {
			ResponseUtils.buildReponseError(LOGGER, "buscaUsuarioById", ctx, e);
			return;
		} finally {
			JapeSession.close(hnd);
		}
	}//buscaUsuarioById
	
	/**
	 * Fetches one contact by partner, searched user and contact code; CODUSU keys the log lines
	 * and is not required.
	 */
	public void buscaContatoById(ServiceContext ctx) throws Exception {
		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();
			
			JsonObject requestBody = ctx.getJsonRequestBody();
			
			BigDecimal codParceiro = JsonUtils.getBigDecimal(requestBody, "CODPARC");
			BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");
			BigDecimal codUsuBusca = JsonUtils.getBigDecimal(requestBody, "CODUSUBUSCA");
			BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCTT");
			
			if (codParceiro == null) throw new MGEModelException("Por favor informe o Parceiro");
			if (codUsuBusca == null) throw new MGEModelException("Por favor informe o Usuário!");
			if (codContato == null) throw new MGEModelException("Por favor informe o Contato!");
			
			LogUtils.buildLogInfo(LOGGER, codUsu, "buscaContatoById", true);
			
			ctx.setJsonResponse(ResponseUtils.buildReponse(UsuariosHelper.buscaContatoById(codParceiro,
					codUsuBusca, codContato)));
			LogUtils.buildLogInfo(LOGGER, codUsu, "buscaContatoById", false);
		} catch (Exception e) {
			ResponseUtils.buildReponseError(LOGGER, "buscaContatoById", ctx, e);
			return;
		} finally {
			JapeSession.close(hnd);
		}
	}//buscaContatoById
	
	/**
	 * Fetches one delivery point, or the partner's pickup location when CODENT is -1, so the
	 * response shape depends on which helper builds it.
	 */
	public void buscaPontoEntregaById(ServiceContext ctx) throws Exception {
		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();
			
			JsonObject requestBody = ctx.getJsonRequestBody();
			
			BigDecimal codParceiro = JsonUtils.getBigDecimal(requestBody, "CODPARC");
			BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");
			BigDecimal codUsuBusca = JsonUtils.getBigDecimal(requestBody, "CODUSUBUSCA");
			BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCTT");
			BigDecimal codEnt = JsonUtils.getBigDecimal(requestBody, "CODENT");
			
			if (codParceiro == null) throw new MGEModelException("Por favor informe o Parceiro");
			if (codUsuBusca == null) throw new MGEModelException("Por favor informe o Usuário!");
			if (codContato == null) throw new MGEModelException("Por favor informe o Contato!");
			if (codEnt == null) throw new MGEModelException("Por favor informe o Ponto de Entrega!");
			
			// CODENT -1 = retirada no local do parceiro
			if (codEnt.intValue() == -1) {
				// The comparison uses intValue, which drops any fraction, so a CODENT of -1.5 also
				// lands here; this branch needs no DAO lookup, does not use the searched user and
				// writes no entry log line.
				ctx.setJsonResponse(ResponseUtils.buildReponse(EnderecoHelper.findRetirarLocal(codParceiro)));
			} else {
				JapeWrapper pontoEntregaDAO = JapeFactory.dao("PecPontoEntrega");
				// The key is passed as contact, user, partner, delivery point, and that order must
				// match the key of the PecPontoEntrega entity; the user in the key comes from
				// CODUSU, while the helper below receives CODUSUBUSCA.
				DynamicVO pontoEntregaVO = pontoEntregaDAO.findByPK(codContato, codUsu, codParceiro, codEnt);
				
				// The delivery-point contact is read from the stored record rather than from the
				// request, so the helper gets the value saved with that delivery point.
				BigDecimal codCttEnt = pontoEntregaVO.asBigDecimal("CODCTTENT");
				LogUtils.buildLogInfo(LOGGER, codUsu, "buscaPontoEntregaById", true);
				ctx.setJsonResponse(ResponseUtils.buildReponse(UsuariosHelper.buscaPontoEntregaById(codParceiro,
						codUsuBusca, codContato, codEnt, codCttEnt)));
			}
			// The exit log runs for both branches, although only the non-pickup branch writes the
			// entry log.
			LogUtils.buildLogInfo(LOGGER, codUsu, "buscaPontoEntregaById", false);
		} catch (Exception e) {
			ResponseUtils.buildReponseError(LOGGER, "buscaPontoEntregaById", ctx, e);
			return;
		} finally {
			JapeSession.close(hnd);
		}
	}//buscaPontoEntregaById
	
	/**
	 * Returns the delivery-point contacts for the partner by passing CODPARC with the caller's
	 * CODUSU and CODCTT to UsuariosHelper.buscaContatosPontoEntregaControleAcesso; only CODPARC is
	 * required, so the other two may reach the helper as null.
	 */
	public void buscaContatosPontoEntrega(ServiceContext ctx) throws Exception {
		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			ControleUtils.verificacaoLicenca();
			
			JsonObject requestBody = ctx.getJsonRequestBody();
			
			BigDecimal codParceiro = JsonUtils.getBigDecimal(requestBody, "CODPARC");
			BigDecimal codUsu = JsonUtils.getBigDecimal(requestBody, "CODUSU");
			BigDecimal codContato = JsonUtils.getBigDecimal(requestBody, "CODCTT");
			
			if (codParceiro == null) throw new MGEModelException("Por favor informe o Parceiro");
			
			LogUtils.buildLogInfo(LOGGER, codParceiro, "buscaContatosPontoEntrega", true);
			
			// This is the only method here that wraps its result with buildListReponse instead of
			// buildReponse.
			ctx.setJsonResponse(ResponseUtils.buildListReponse(UsuariosHelper.buscaContatosPontoEntregaControleAcesso(
					codParceiro, codUsu, codContato)));
			LogUtils.buildLogInfo(LOGGER, codParceiro, "buscaContatoPontoEntrega", false);
		} catch (Exception e) {
			ResponseUtils.buildReponseError(LOGGER, "buscaContatosPontoEntrega", ctx, e);
			return;
		} finally {
			JapeSession.close(hnd);
		}
	}//buscaContatosPontoEntrega
} //PECUsuariosSPBean
