/*
 * Guards portal user records. On insert it checks the e-mail's format and uniqueness, stores a
 * BCrypt hash instead of the typed password and sets the password expiry date. On update it
 * rehashes and moves the expiry date only when the relevant fields change. Before a delete it
 * looks for linked tickets, orders and log rows and may stop with a client confirmation event;
 * once allowed, it removes the user's PecContato rows.
 */
package br.com.meldaria.code.pec.listeners;

import br.com.meldaria.code.pec.helper.CadastroUsuarioPortalHelper;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.event.ModifingFields;
import br.com.meldaria.jape.event.PersistenceEvent;
import br.com.meldaria.jape.event.PersistenceEventAdapter;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.util.FinderWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;
import br.com.meldaria.ws.ServiceCanceledException;
import br.com.meldaria.ws.ServiceContext;

import com.meldaria.util.JdbcUtils;
import com.meldaria.util.TimeUtils;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Timestamp;

import org.jdom.Element;
import org.mindrot.jbcrypt.BCrypt;

public class PECUsuarioListener extends PersistenceEventAdapter {

	private static final long serialVersionUID = 1L;
	
	@Override
	public void beforeInsert(PersistenceEvent event) throws Exception {
		DynamicVO usuarioVO = (DynamicVO) event.getVo();
		
		final String email = usuarioVO.asString("EMAIL");
		final String senha = usuarioVO.asString("SENHA");

		// The format is checked first, and only a well-formed address is looked up; either failure
		// aborts the insert before the password is hashed.
		if (CadastroUsuarioPortalHelper.validarEmail(email)) {

			if (CadastroUsuarioPortalHelper.verificaEmail(email))
				throw new MGEModelException("E-mail já possui cadastro!");
		} else {
			throw new MGEModelException("Formato de e-mail inválido!");
		}

		// gensalt produces a new random salt on each call, so equal passwords give different
		// hashes; the salt is stored inside the hash string.
		final String senhaHasheada = BCrypt.hashpw(senha, BCrypt.gensalt());

		usuarioVO.setProperty("SENHA", senhaHasheada);

		// Validation runs before the date is computed, so a zero or negative day count never
		// produces an expiry date.
		validarDiasExpiracaoSenha(usuarioVO.asBigDecimal("DIASEXPSENHA"));
		calcularDataExpiracaoSenha(usuarioVO);
	}

	@Override
	public void beforeUpdate(PersistenceEvent event) throws Exception {
		DynamicVO usuarioVO = (DynamicVO) event.getVo();
		
		final String senha = usuarioVO.asString("SENHA");

		final ModifingFields modifingFields = event.getModifingFields();

		// The containsKey guard means an absent property leaves hashing on; equalsIgnoreCase also
		// accepts "n".
		final boolean naoGerarHash = JapeSession.getProperties().containsKey("TROCASENHASNKW")
				&& "N".equalsIgnoreCase((String) JapeSession.getProperty("TROCASENHASNKW"));

		// Gera o hash da senha quando ela foi modificada, exceto se a propriedade
		// de sessão TROCASENHASNKW estiver como "N".
		if (modifingFields.isModifing("SENHA") && !naoGerarHash) {
			final String senhaHasheada = BCrypt.hashpw(senha, BCrypt.gensalt());

			usuarioVO.setProperty("SENHA", senhaHasheada);
		}
		if (modifingFields.isModifing("DIASEXPSENHA")) {
			validarDiasExpiracaoSenha(usuarioVO.asBigDecimal("DIASEXPSENHA"));
			calcularDataExpiracaoSenha(usuarioVO);
		}
		// A password change restarts the expiry window from now even when DIASEXPSENHA is
		// unchanged; if both fields change, the date is computed twice with the same result.
		if (modifingFields.isModifing("SENHA")) {
			calcularDataExpiracaoSenha(usuarioVO);
		}
	}

	@Override
	public void beforeDelete(PersistenceEvent event) throws Exception {

		DynamicVO usuarioVO = (DynamicVO) event.getVo();

		excluir(usuarioVO);

	}

	/**
	 * Null is allowed and means no expiry. compareTo >= 0 rejects zero and negatives: 0 gives 0
	 * and throws, 30 gives -1 and passes.
	 */
	private static void validarDiasExpiracaoSenha(BigDecimal diasParaExpiracao) throws MGEModelException {
		if (diasParaExpiracao != null && BigDecimal.ZERO.compareTo(diasParaExpiracao) >= 0) {
			throw new MGEModelException("\"Dias para expirar senha\" deve ser maior que 0.");
		}
	}

	/**
	 * Example: DIASEXPSENHA 30 sets DTEXPSENHA to now plus 30 days; intValue drops any fraction,
	 * so 2.9 adds 2 days. Null leaves DTEXPSENHA as it was.
	 */
	private void calcularDataExpiracaoSenha(DynamicVO usuarioVO) {
		final BigDecimal diasParaExpiracao = usuarioVO.asBigDecimal("DIASEXPSENHA");

		if (diasParaExpiracao != null) {
			final Timestamp dataAtual = TimeUtils.getNow();

			usuarioVO.setProperty("DTEXPSENHA", TimeUtils.dataAddDay(dataAtual, diasParaExpiracao.intValue()));
		}
	}

	/**
	 * Uses a two-step confirmation. On the first pass the session flag is false, so it sends a
	 * client event, sets the flag to true and cancels with ServiceCanceledException. A later pass
	 * in which the flag reads true goes on to remove the contacts.
	 */
	private void excluir(DynamicVO usuarioVO) throws Exception {

		final BigDecimal codUsu = usuarioVO.asBigDecimal("CODUSU");
		final Boolean existeContatos = usuarioVO.asCollection("PecContato").size() > 0;
		final Boolean existeChamados = existeChamados(codUsu);
		final Boolean existePedidos = existePedidos(codUsu);

		if (existeChamados || existePedidos) {
			if (!JapeSession.getPropertyAsBoolean("br.com.meldaria.codepec.verificar.exclusao.usuario", false)) {
				Element mensagem = new Element("mensagem");
				mensagem.addContent(
						"O usuário possui ${msg} no sistema. Deseja continuar com a ação?"
						.replace("${msg}", existeChamados&&existePedidos?"chamados e pedidos":existeChamados?"chamados":"pedidos"));
				ServiceContext.getCurrent().addClientEvent("br.com.meldaria.codepec.verificar.exclusao.usuario",
						mensagem);
				JapeSession.putProperty("br.com.meldaria.codepec.verificar.exclusao.usuario", true);
				throw new ServiceCanceledException();
			}
		} else {
			// The log check runs only when the user has neither tickets nor orders, and it uses
			// its own session flag and an empty message.
			if (existeLog(codUsu)) {
				if (!JapeSession.getPropertyAsBoolean("br.com.meldaria.codepec.arquivar.usuario", false)) {
					Element mensagem = new Element("mensagem");
					mensagem.addContent("");
					ServiceContext.getCurrent().addClientEvent("br.com.meldaria.codepec.arquivar.usuario", mensagem);
					JapeSession.putProperty("br.com.meldaria.codepec.arquivar.usuario", true);
					throw new ServiceCanceledException();
				}
			}
		}

		// Contacts are removed only after every prompt above has been passed.
		if (existeContatos) {
			this.removerContatos(codUsu);
		}

	}

	// Retorna true se existe chamados
	private Boolean existeChamados(BigDecimal codUsu) {

		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		ResultSet rs = null;

		try {
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();

			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql(jdbc);
			sql.appendSql("SELECT 1 FROM PECPGT WHERE CODUSU = :CODUSU");
			sql.setNamedParameter("CODUSU", codUsu);

			rs = sql.executeQuery();

			// Returns true on the first row, so the loop body runs at most once.
			while (rs.next()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block releases the statement, result set and JDBC session on every path,
			// including the early return above.
			NativeSql.releaseResources(sql);
			JdbcUtils.closeResultSet(rs);
			JdbcWrapper.closeSession(jdbc);
		}

		return false;
	}

	// Retorna true se existe pedidos com o usuário vinculados
	private Boolean existePedidos(BigDecimal codUsu) {
		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		ResultSet rs = null;

		try {
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();

			jdbc = dwfEntityFacade.getJdbcWrapper();

			sql = new NativeSql(jdbc);
			sql.appendSql("SELECT 1 FROM TGFCAB WHERE PECUSU = :CODUSU");
			sql.setNamedParameter("CODUSU", codUsu);

			rs = sql.executeQuery();

			while (rs.next()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			NativeSql.releaseResources(sql);
			JdbcUtils.closeResultSet(rs);
			JdbcWrapper.closeSession(jdbc);
		}

		return false;
	}

	// Retorna true se possui registros na tabela de log
	private Boolean existeLog(BigDecimal codUsu) {

		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		ResultSet rs = null;

		try {
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();

			jdbc = dwfEntityFacade.getJdbcWrapper();

			sql = new NativeSql(jdbc);

			// UNION ALL joins both log tables, so a row in either one is enough; the single named
			// parameter fills both :CODUSU placeholders.
			sql.appendSql(
					"SELECT 1 FROM (SELECT 1 from PECLLG WHERE CODUSU = :CODUSU "
					+ " UNION ALL SELECT 1 FROM PECLOG WHERE CODUSU = :CODUSU)");
			sql.setNamedParameter("CODUSU", codUsu);

			rs = sql.executeQuery();

			while (rs.next()) {
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			NativeSql.releaseResources(sql);
			JdbcUtils.closeResultSet(rs);
			JdbcWrapper.closeSession(jdbc);
		}

		return false;

	}

	/**
	 * Remove os contatos de um usuário específico.
	 * 
	 * @param codUsu BigDecimal - Código do usuário que possui contato associado.
	 */
	private void removerContatos(BigDecimal codUsu) throws Exception {

		JapeSession.SessionHandle hnd = null;

		try {

			// Opens its own JapeSession handle; the finally block closes it even if
			// removeByCriteria throws.
			hnd = JapeSession.open();

			EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();

			// Matches every PecContato row whose CODUSU equals the user's code.
			final FinderWrapper finderWrapper = new FinderWrapper("PecContato", "CODUSU = ?", codUsu);

			dwfFacade.removeByCriteria(finderWrapper);

		} finally {
			JapeSession.close(hnd);
		}

	}

}
