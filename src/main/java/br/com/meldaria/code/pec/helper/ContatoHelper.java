/*
 * Validates and looks up the links between partners, contacts, delivery points and users in the
 * PecContato, PecPontoEntrega and PecUsuario entities. Each lookup method opens its own
 * JapeSession and closes it in finally, so the handle is released even when a query throws. The
 * two validation methods at the end reject a record by throwing Exception with a message, and they
 * open no session of their own. All methods are static and share no state.
 */
package br.com.meldaria.code.pec.helper;

import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;

import java.math.BigDecimal;
import java.util.Collection;

public class ContatoHelper {
	
	/**
	 * Returns true when at least one PecContato row pairs this contact code (CODCTT) with this
	 * partner code; the session is closed in finally on both return paths.
	 */
	public static boolean validaSeContatoUsuarioEstaVinculado(BigDecimal codParc, BigDecimal codContato) throws Exception{
		JapeSession.SessionHandle hnd = null;
		
		try{
			hnd = JapeSession.open();
			JapeWrapper pecContatosDAO = JapeFactory.dao("PecContato");
			
			Collection<DynamicVO> pecContatosVO = pecContatosDAO.find("CODCTT = ? AND CODPARC = ?", new Object[]{codContato, codParc});
			
			if(pecContatosVO.isEmpty()) {
				return false;
			}
			
			return true;
			
		} finally {
			JapeSession.close(hnd);
		}
		
	}
	
/**
 * Same check as the method above, but against PecPontoEntrega, where the contact is matched on
 * CODCTTENT rather than CODCTT.
 */
public static boolean validaSeContatoPontoEntregaEstaVinculado(BigDecimal codParc, BigDecimal codContato) throws Exception{
		
		JapeSession.SessionHandle hnd = null;
		
		try{
			hnd = JapeSession.open();
			JapeWrapper pecPontoEntregaDAO = JapeFactory.dao("PecPontoEntrega");
			
			Collection<DynamicVO> pecPontoEntregaVO = pecPontoEntregaDAO.find("CODCTTENT = ? AND CODPARC = ?", new Object[]{codContato, codParc});
			
			if(pecPontoEntregaVO.isEmpty()) {
				return false;
			}
			
			return true;
			
		} finally {
			JapeSession.close(hnd);
		}
		
	}

	/**
	 * Returns null when no PecContato row matches the contact and partner; otherwise returns
	 * CODUSU read from the matching row.
	 */
	public static BigDecimal buscaCodUsu(BigDecimal codParc, BigDecimal codContato) throws Exception{
		JapeSession.SessionHandle hnd = null;
		
		try{
			hnd = JapeSession.open();
			
			JapeWrapper pecContatosDAO = JapeFactory.dao("PecContato");
			
			BigDecimal codUsu = null;
			
			if(pecContatosDAO.findOne("CODCTT = ? AND CODPARC = ?", new Object[]{codContato, codParc}) != null) {
				DynamicVO pecContatoVO = pecContatosDAO.findOne("CODCTT = ? AND CODPARC = ?", new Object[]{codContato, codParc});
				codUsu = pecContatoVO.asBigDecimalOrZero("CODUSU");
				
			}
			
			return codUsu;
		} finally {
			JapeSession.close(hnd);
		}
		
	}	
	
	/**
	 * Mirror of buscaCodUsu for delivery points, matching on CODCTTENT; a null result means no
	 * matching row.
	 */
	public static BigDecimal buscaCodUsuPontoEntrega(BigDecimal codParc, BigDecimal codContato) throws Exception{
		JapeSession.SessionHandle hnd = null;
		
		try{
			hnd = JapeSession.open();
			
			JapeWrapper pecPontoEntregaDAO = JapeFactory.dao("PecPontoEntrega");
			
			BigDecimal codUsuPontoEntrega = null;
			
			if(pecPontoEntregaDAO.findOne("CODCTTENT = ? AND CODPARC = ?", new Object[]{codContato, codParc}) != null) {
				
				DynamicVO pecPontoEntregaVO = pecPontoEntregaDAO.findOne("CODCTTENT = ? AND CODPARC = ?", new Object[]{codContato, codParc});
				codUsuPontoEntrega = pecPontoEntregaVO.asBigDecimalOrZero("CODUSU");
				
			}
			
			return codUsuPontoEntrega;
		} finally {
			JapeSession.close(hnd);
		}
	}
	
	/**
	 * Reads NOME from the PecUsuario row found by the primary key codUsu.
	 */
	public static String buscaNomeUsu(BigDecimal codUsu) throws Exception{
		JapeSession.SessionHandle hnd = null;
		
		try{
			hnd = JapeSession.open();
			
			JapeWrapper pecUsuarioDAO = JapeFactory.dao("PecUsuario");
			
			DynamicVO pecUsuariosVO = pecUsuarioDAO.findByPK(codUsu);
			
			return pecUsuariosVO.asString("NOME");

		} finally {
			JapeSession.close(hnd);
		}
	}
	
	/**
	 * Rejects a delivery point when a row already has the same user, partner, contact and delivery
	 * contact; a single match is enough to throw.
	 */
	public static void validaCadastroPontoEntrega(DynamicVO pontoEntregaVO) throws Exception{
		
		JapeWrapper pontoEntregaDAO = JapeFactory.dao("PecPontoEntrega");
		
		Collection<DynamicVO> pontosEntrega = pontoEntregaDAO.find("CODUSU = ? AND CODPARC = ? AND CODCTT = ? AND CODCTTENT = ?", new Object[] {
				pontoEntregaVO.asBigDecimal("CODUSU"),
				pontoEntregaVO.asBigDecimal("CODPARC"),
				pontoEntregaVO.asBigDecimal("CODCTT"),
				pontoEntregaVO.asBigDecimal("CODCTTENT")
		});
		
		if(pontosEntrega.size() > 0) {
			throw new Exception("N\u00c3\u00a3o \u00c3\u00a9 poss\u00c3\u00advel cadastrar um ponto de entrega j\u00c3\u00a1 cadastrado para este contato!");
		}
		
	}
	
	/**
	 * Accepts a missing DTLIMTCREDITO; otherwise the value must satisfy 0 < value ≤ 30, so 0 and
	 * 31 throw while 1 and 30 pass.
	 */
	public static void validaDataBase(DynamicVO pontoEntregaVO) throws Exception {
		
		BigDecimal dataBase = pontoEntregaVO.asBigDecimal("DTLIMTCREDITO");
		
		if(dataBase != null) {
			
			if(dataBase.compareTo(BigDecimal.ZERO) <= 0) {
				throw new Exception("A data base não pode ser menor ou igual a zero!");
			}
			
			if(dataBase.compareTo(new BigDecimal(30)) > 0) {
				throw new Exception("A data base não pode ser maior que 30!");
			}
			
		}
		
	}
			
}
