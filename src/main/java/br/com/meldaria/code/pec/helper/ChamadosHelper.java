/*
 * Backs the customer portal's ticket screens with three operations. It returns a paged list of a
 * partner's tickets read from a packaged SQL file, stores a feedback record, and creates a ticket
 * after checking its required data. listaChamados and feedback open a JapeSession and close it in
 * finally. listaChamados also releases its native statement and JDBC session there.
 */
package br.com.meldaria.code.pec.helper;

import br.com.meldaria.code.pec.model.Chamado;
import br.com.meldaria.code.pec.services.PECChamadosSPBean;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.code.pec.utils.PageResponse;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.labs.homologacao.InspetorUtils;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.JdbcUtils;
import com.meldaria.util.StringUtils;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChamadosHelper {

	public static PageResponse<Chamado> listaChamados(BigDecimal codParc, int page, int size) throws Exception {

		JapeSession.SessionHandle hnd = null;
		NativeSql perguntassql = null;
		ResultSet perguntaRs = null;
		JdbcWrapper jdbcWrapper = null;
		ArrayList<Chamado> perguntas = new ArrayList<Chamado>();
		
		// Converts the caller's zero-based page to one-based. Since 0 maps to 1 and any other n
		// maps to n + 1, the result is always the input plus one, and page - 1 restores it for the
		// response.
		page = (page == 0) ? 1 : (page + 1);
		int numberOfElements = 0;

		try {

			hnd = JapeSession.open();
			EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
			jdbcWrapper = dwfFacade.getJdbcWrapper();

			jdbcWrapper.openSession();

			// The query text comes from a resource next to PECChamadosSPBean, chosen by whether
			// the database is Oracle.
			perguntassql = new NativeSql(jdbcWrapper, PECChamadosSPBean.class, InspetorUtils.isOracleDb() ? "ChamadosHelper_queListaChamados.sql" : "ChamadosHelper_queListaChamadosSQLServer.sql");
			perguntassql.setNamedParameter("CODPARC", codParc);
			// Worked example for page 0 and size 10: page becomes 1, ROW_1 is 11 and ROW_2 is 1.
			perguntassql.setNamedParameter("ROW_1", (page * size) + 1);
			perguntassql.setNamedParameter("ROW_2", ((page - 1) * size) + 1);
			perguntaRs = perguntassql.executeQuery();

			while (perguntaRs.next()) {
				perguntas.add(new Chamado(perguntaRs));
				// Every row carries the total count. The last row's value is kept, and it stays 0
				// when the page has no rows.
				numberOfElements = perguntaRs.getInt("TOTALELEMENTS");
			}

			JdbcUtils.closeResultSet(perguntaRs);
			
			return new PageResponse<Chamado>(
					perguntas, 
					numberOfElements, 
					page - 1,
					size
			);

		} finally {
			NativeSql.releaseResources(perguntassql);
			JdbcWrapper.closeSession(jdbcWrapper);
			JapeSession.close(hnd);
		}
	}

	public static void feedback(BigDecimal codUsu, BigDecimal codParc, String descricao) throws Exception {

		JapeSession.SessionHandle hnd = null;
		
		try {
			hnd = JapeSession.open();
			Timestamp dataDeHoje = new Timestamp(System.currentTimeMillis());
			JapeWrapper feedDAO = JapeFactory.dao("PortalClienteFeedback");
			// DTCRIACAO is the server's current time when the method runs.
			feedDAO.create()
			.set("CODPARC", codParc)
			.set("CODUSU", codUsu)
			.set("DESCRICAO", descricao)
			.set("DTCRIACAO", dataDeHoje)
			.save();
		} finally {
			JapeSession.close(hnd);
		}
	}

	
	public static void salvarChamado(BigDecimal codParc, Chamado pergunta) throws Exception {
		
		// The checks run in order and stop at the first failure: first the ticket and its
		// situation, then the user and contact, then the category.
		if(pergunta == null || StringUtils.isEmpty(pergunta.getSituacao())) {
			throw new MGEModelException("Por favor informe o Chamado"); 
		}
		
		if(pergunta.getCodUsu() == null || pergunta.getCodContato() == null) {
			throw new MGEModelException("Por favor informe o usuário!"); 
		}
		
		if(pergunta.getCategoria() == null) {
			throw new MGEModelException("Por favor informe a categoria!"); 
		} 
		
		Map<String, Object> campos = new HashMap<>();
		// The partner comes from the argument, not from the ticket. The contact goes to CODCTT and
		// the category to CODFAQ.
		campos.put("CODPARC", codParc);
		campos.put("CODCTT", pergunta.getCodContato());
		campos.put("CODUSU", pergunta.getCodUsu());
		campos.put("SITUACAO", pergunta.getSituacao());
		campos.put("CODFAQ", pergunta.getCategoria());
		
		BancoUtils.salvar("PecChamados", campos);
		
	}

}
