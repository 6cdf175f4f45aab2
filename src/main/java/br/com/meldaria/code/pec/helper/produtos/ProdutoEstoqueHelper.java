/*
 * Computes a product's available stock by summing ESTOQUE minus RESERVADO minus WMSBLOQUEADO over
 * TGFEST rows. Which rows count depends on the product group's VALEST rule, the partner's company
 * and a default storage location. buildEstoquePorUnidade asks a ProdutoLocalPadraoHelper for the
 * location and partner, calls busca, and converts the result into each alternative unit. busca
 * routes to one of five private queries, each opening and closing its own JDBC session.
 * buildFiltroSomenteProdutosComEstoque encodes the same routing as an SQL EXISTS fragment over
 * TGFPRO, so product listings can keep only items with positive stock.
 */
package br.com.meldaria.code.pec.helper.produtos;

import br.com.meldaria.code.pec.injects.CamposProdutosInjector;
import br.com.meldaria.code.pec.model.KeyValueObject;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.comercial.UnidadeProdutoUtils;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.BigDecimalUtil;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ProdutoEstoqueHelper {

    private BigDecimal codProd;
	/**
	 * Set only by the two-argument constructor together with produtoVO; buildEstoquePorUnidade
	 * reads both.
	 */
	private ProdutoLocalPadraoHelper consultaLocal;
	private DynamicVO produtoVO;


	/**
	 * Leaves produtoVO and consultaLocal null, so an instance built this way can only use busca,
	 * not buildEstoquePorUnidade.
	 */
	public ProdutoEstoqueHelper(BigDecimal codProd) {
		this.codProd = codProd;
	}

	public ProdutoEstoqueHelper(DynamicVO produtoVO, ProdutoLocalPadraoHelper consultaLocal) {
		this.codProd = produtoVO.asBigDecimal("CODPROD");
		this.consultaLocal = consultaLocal;
		this.produtoVO = produtoVO;
	}

	/**
	 * 	KEY => CODVOL
	 * 	VAL => QUANTIDADE
	 */
	public List<KeyValueObject> buildEstoquePorUnidade() {

		List<KeyValueObject> opcoes = new ArrayList<>();

		// Runs outside the try, so a failure reading the group's VALEST propagates to the caller
		// instead of returning an empty list.
		String tipoValidacaoEstoque = produtoVO.asDymamicVO("GrupoProduto").asString("VALEST");

		BigDecimal quantidadeEmEstoque = BigDecimal.ZERO;

		try {

			// Location resolution and the stock query share the same partner; a ZERO location
			// makes busca skip its location-only branch.
			BigDecimal codLocalPadrao = consultaLocal.busca(codProd);
			quantidadeEmEstoque = busca(tipoValidacaoEstoque, produtoVO.asBigDecimal("CODPROD"), consultaLocal.getCodParc(), codLocalPadrao, consultaLocal.getSugereLocalPadraoParceiro());

			// Alternative units attached to the product; when absent only the base unit is listed.
			Collection<DynamicVO> volumesVOs = (Collection<DynamicVO>) produtoVO.getProperty("VolumeAlternativo");

			// The base unit entry goes in before the alternatives, e.g. base UN with 24 and an
			// alternative CX whose conversion yields 2 gives [(UN,24),(CX,2)].
			opcoes.add(new KeyValueObject(produtoVO.asString("CODVOL"), BigDecimalUtil.getValueOrZero(quantidadeEmEstoque)));
			if(volumesVOs != null){

				for (DynamicVO volumeVO : volumesVOs) {


					BigDecimal quantidade = BigDecimal.ZERO;

					try {
						// Converts from the base unit's stock, not from the previous alternative's
						// result.
						quantidade = UnidadeProdutoUtils.converteQuantidadePorUnidadeVolume(produtoVO, quantidadeEmEstoque, " ", produtoVO.asString("CODVOL"), volumeVO.asString("CODVOL"));
					} catch (Exception e) {
						e.printStackTrace();
					}



					// Units whose EXIBEUNI is not "S" are converted but left out of the list.
					if("S".equals(volumeVO.asString("EXIBEUNI"))){
						opcoes.add(new KeyValueObject(volumeVO.asString("CODVOL"), BigDecimalUtil.getValueOrZero(quantidade)));
					}
				}

			}

		}catch (Exception e) {
			// An error after the base entry was added returns the entries gathered so far.
			e.printStackTrace();
		}

		return opcoes;
	}

	/**
	 * Passes a null controle, so rows of every CONTROLE value are summed.
	 */
	public BigDecimal busca(String tipoValidacaoEstoque, BigDecimal codProd, BigDecimal codParc, BigDecimal codLocal, Boolean sugereLocalPadraoParceio) {
		return busca(tipoValidacaoEstoque, codProd, codParc, codLocal, sugereLocalPadraoParceio, null);
	}


	/**
	 * Chooses the query by precedence: a nonzero location with partner suggestion on wins,
	 * otherwise VALEST decides. Example: VALEST "L", codLocal 101, suggestion off gives the
	 * company-and-location query with 101.
	 */
	public BigDecimal busca(String tipoValidacaoEstoque, BigDecimal codProd, BigDecimal codParc, BigDecimal codLocal, Boolean sugereLocalPadraoParceio, String  controle ) {

		// The company comes from the partner, not from the ProdutoLocalPadraoHelper's codEmp.
		BigDecimal codEmp  = CamposProdutosInjector.buscaEmpresa(codParc);

		if(sugereLocalPadraoParceio && codLocal != null && BigDecimal.ZERO.compareTo(codLocal) != 0) {
			// Sums that location across all companies.
			return buscarEstoqueByLocal(codProd, codLocal, controle);
		}

		// Uses String.contains, so both "A" and "E" take this branch.
		if("A-E".contains(tipoValidacaoEstoque)) {
			try {

				// If loading the company fails, the catch falls through to the L and S checks,
				// which an A or E value never matches, so the result is the total across all
				// companies.
				DynamicVO empresaVO = (DynamicVO) BancoUtils.findEntityVO("EmpresaFinanceiro", codEmp);
				BigDecimal codLocalEmpresa = empresaVO.asBigDecimal("LOCALPAD");

				// A missing or zero company default location widens the sum to every location of
				// the company.
				if(codLocalEmpresa != null && BigDecimal.ZERO.compareTo(codLocalEmpresa) != 0) {
					return buscarEstoqueByEmpresaAndLocal(codProd, codEmp, codLocalEmpresa, controle);
				}

				return buscarEstoqueByEmpresa(codProd, codEmp, controle);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

		if("L".equals(tipoValidacaoEstoque)) {
			// codLocal is ZERO when no location was resolved, and then only TGFEST rows under
			// location 0 are summed.
			return buscarEstoqueByEmpresaAndLocal(codProd, codEmp, codLocal, controle);
		}

		if("S".equals(tipoValidacaoEstoque)) {
			// Adds the company linked through EMPSOMA to the partner's company.
			return buscarEstoqueByGrupoEmpresas(codProd, codEmp, controle);
		}

		// Any other VALEST sums every company and location.
		return buscarEstoqueTotal(codProd, controle);
	}


	/**
	 * Returns a condition that refers to the outer TGFPRO alias, with values concatenated into the
	 * text rather than bound. It is true when the product's available stock, chosen with the same
	 * precedence as busca, is above zero.
	 */
	public static String buildFiltroSomenteProdutosComEstoque(BigDecimal codParc, Boolean sugereLocalPorParceiro, BigDecimal localPadraoParceiro){
		StringBuilder filtroProdutosComEstoque = new StringBuilder();

		BigDecimal codEmp  = CamposProdutosInjector.buscaEmpresa(codParc);
		BigDecimal codLocalEmpresa = null;
		try {


			// A failed company lookup leaves codLocalEmpresa null, so the A/E case below is not
			// narrowed to a location.
			DynamicVO empresaVO = (DynamicVO) BancoUtils.findEntityVO("EmpresaFinanceiro", codEmp);
			codLocalEmpresa = empresaVO.asBigDecimal("LOCALPAD");

		}catch (Exception e) {
			e.printStackTrace();
		}

		// Mirrors busca's first branch: only the location is checked, across all companies.
		if(sugereLocalPorParceiro && localPadraoParceiro != null && localPadraoParceiro.compareTo(BigDecimal.ZERO) != 0) {
			filtroProdutosComEstoque.append("EXISTS ( SELECT 1 FROM TGFEST WHERE (SELECT SUM(nullValue(ESTOQUE,0) - nullValue(RESERVADO,0) - nullValue(WMSBLOQUEADO,0)) AS ESTOQUE FROM TGFEST EST WHERE EST.CODPROD = TGFPRO.CODPROD AND CODLOCAL = ").append(" ").append(localPadraoParceiro).append(") > 0)");
			return filtroProdutosComEstoque.toString();
		}
		filtroProdutosComEstoque.append("EXISTS ( SELECT 1 FROM (").append(" ");
		filtroProdutosComEstoque.append("SELECT CASE WHEN GRU.VALEST IN ('A', 'E') THEN (SELECT SUM(nullValue(ESTOQUE,0) - nullValue(RESERVADO,0) - nullValue(WMSBLOQUEADO,0)) FROM TGFEST EST WHERE EST.CODPROD = TGFPRO.CODPROD AND EST.CODEMP = ${CODEMP} ").append(" ");
		// Narrows by location only when the company default is greater than 1 (ONE.compareTo(x) ==
		// -1), so a default of 0 or 1 keeps the sum company-wide.
		if(codLocalEmpresa != null && BigDecimal.ONE.compareTo(codLocalEmpresa) == -1 ){
			filtroProdutosComEstoque.append(" AND EST.CODLOCAL = ").append(codLocalEmpresa).append(" ");
		}
		filtroProdutosComEstoque.append(") ");
		// The L case picks the location inside SQL from system parameters: PRECOPORLOC 'S' gives
		// 0; with UTILIZALOCAL 'S', the company LOCALPAD if nonzero, then the product's
		// CODLOCALPADRAO if USALOCAL is 'S', then the LOCALPADRAO parameter if VLRPADUSALOCAL is
		// 'S'; else 0. Apart from the PRECOPORLOC step this follows
		// ProdutoLocalPadraoHelper.busca.
		filtroProdutosComEstoque.append("WHEN GRU.VALEST = 'L' THEN (SELECT SUM(nullValue(ESTOQUE,0) - nullValue(RESERVADO,0) - nullValue(WMSBLOQUEADO,0))  FROM TGFEST EST WHERE EST.CODPROD = TGFPRO.CODPROD AND EST.CODEMP = ${CODEMP} AND EST.CODLOCAL = ").append(" (SELECT CASE WHEN ((SELECT nullValue(LOGICO,'N') AS USAPRECOLOCAL FROM TSIPAR WHERE CHAVE = 'PRECOPORLOC' AND CODUSU = 0) = 'S') THEN 0 WHEN ((SELECT LOGICO AS UTILIZALOCAL FROM TSIPAR WHERE CHAVE = 'UTILIZALOCAL' AND CODUSU = 0) = 'S' AND (SELECT nullValue(LOCALPAD, 0) FROM TGFEMP WHERE CODEMP = ${CODEMP}) <> 0) THEN (SELECT LOCALPAD FROM TGFEMP WHERE CODEMP = ${CODEMP}) WHEN ((SELECT LOGICO AS UTILIZALOCAL FROM TSIPAR WHERE CHAVE = 'UTILIZALOCAL' AND CODUSU = 0) = 'S' AND PROD.USALOCAL = 'S' AND PROD.CODLOCALPADRAO IS NOT NULL) THEN PROD.CODLOCALPADRAO WHEN ((SELECT LOGICO AS UTILIZALOCAL FROM TSIPAR WHERE CHAVE = 'UTILIZALOCAL' AND CODUSU = 0) = 'S' AND PROD.USALOCAL = 'S' AND PROD.CODLOCALPADRAO IS NULL AND (SELECT LOGICO AS VLRPADUSALOCAL FROM TSIPAR WHERE CHAVE = 'VLRPADUSALOCAL' AND CODUSU = 0) = 'S') THEN ( SELECT INTEIRO AS LOCALPADRAO FROM TSIPAR WHERE CHAVE = 'LOCALPADRAO' AND CODUSU = 0) ELSE 0 END AS LOCALPRODUTO FROM TGFPRO PROD WHERE PROD.CODPROD = TGFPRO.CODPROD))").append(" ");
		// A null EMPSOMA falls back to the same company, so only one company is summed.
		filtroProdutosComEstoque.append("WHEN GRU.VALEST = 'S' THEN (SELECT SUM(nullValue(ESTOQUE,0) - nullValue(RESERVADO,0) - nullValue(WMSBLOQUEADO,0))  FROM TGFEST EST WHERE EST.CODPROD = TGFPRO.CODPROD AND (EST.CODEMP = ${CODEMP} OR EST.CODEMP = (SELECT nullValue(EMPSOMA, ${CODEMP}) FROM TGFEMP WHERE CODEMP = ${CODEMP})))").append(" ");
		filtroProdutosComEstoque.append("ELSE (SELECT SUM(nullValue(ESTOQUE,0) - nullValue(RESERVADO,0) - nullValue(WMSBLOQUEADO,0)) FROM TGFEST EST WHERE EST.CODPROD = TGFPRO.CODPROD )").append(" ");
		filtroProdutosComEstoque.append("END AS ESTOQUE").append(" ");
		// A product whose group has no TGFGRU row, or whose SUM is null, yields no row above zero,
		// so EXISTS is false and it is filtered out.
		filtroProdutosComEstoque.append("FROM TGFGRU GRU WHERE GRU.CODGRUPOPROD = TGFPRO.CODGRUPOPROD) VALORESTOQUE  WHERE VALORESTOQUE.ESTOQUE > 0)").append(" ");

		// Replaced last because ${CODEMP} appears in several fragments; with a null codEmp no
		// company's stock matches.
		return filtroProdutosComEstoque.toString().replace("${CODEMP}", String.valueOf(codEmp));
	}

	/**
	 * Sums across every company and location and returns ZERO on no rows, a non-positive total or
	 * any error. The session is released in finally whether or not the query succeeds.
	 */
	private BigDecimal buscarEstoqueTotal(BigDecimal codProd, String controle) {
		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		try {
			@SuppressWarnings("deprecation")
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql(jdbc);
			sql.appendSql("SELECT SUM(nullValue(ESTOQUE,0) - nullValue(RESERVADO,0) - nullValue(WMSBLOQUEADO,0)) AS ESTOQUE FROM TGFEST EST WHERE EST.CODPROD = :CODPROD");

			// The CONTROLE filter is appended only when a value is given; the parameter is bound
			// in the same step so the text and bindings stay in step.
			if(controle != null){
				sql.appendSql(" AND EST.CONTROLE = :CONTROLE");
				sql.setNamedParameter("CONTROLE", controle);
			}
			sql.setNamedParameter("CODPROD", codProd);
			ResultSet rs = sql.executeQuery();
			if(rs.next()) {
				// A null SUM when no rows match throws and is caught, giving ZERO.
				return rs.getBigDecimal("ESTOQUE").signum() > 0 ? rs.getBigDecimal("ESTOQUE") : BigDecimal.ZERO;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			NativeSql.releaseResources(sql);
			JdbcWrapper.closeSession(jdbc);
		}
		return BigDecimal.ZERO;
	}

	/**
	 * Same result handling as buscarEstoqueTotal, restricted to one company's rows.
	 */
	private BigDecimal buscarEstoqueByEmpresa(BigDecimal codProd, BigDecimal codEmp, String controle) {
		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		try {
			@SuppressWarnings("deprecation")
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql(jdbc);

			sql.appendSql("SELECT SUM(nullValue(ESTOQUE,0) - nullValue(RESERVADO,0) - nullValue(WMSBLOQUEADO,0)) AS ESTOQUE FROM TGFEST EST WHERE EST.CODPROD = :CODPROD AND EST.CODEMP = :CODEMP");
			if(controle != null){
				sql.appendSql(" AND EST.CONTROLE = :CONTROLE");
				sql.setNamedParameter("CONTROLE", controle);
			}
			sql.setNamedParameter("CODPROD", codProd);
			sql.setNamedParameter("CODEMP", codEmp);
			ResultSet rs = sql.executeQuery();
			if(rs.next()) {
				return rs.getBigDecimal("ESTOQUE").signum() > 0 ? rs.getBigDecimal("ESTOQUE") : BigDecimal.ZERO;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			NativeSql.releaseResources(sql);
			JdbcWrapper.closeSession(jdbc);
		}
		return BigDecimal.ZERO;
	}

	/**
	 * Restricted to one location, with no company filter.
	 */
	private BigDecimal buscarEstoqueByLocal(BigDecimal codProd, BigDecimal codLocal, String controle) {
		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		try {
			@SuppressWarnings("deprecation")
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql(jdbc);
			sql.appendSql("SELECT SUM(nullValue(ESTOQUE,0) - nullValue(RESERVADO,0) - nullValue(WMSBLOQUEADO,0)) AS ESTOQUE FROM TGFEST EST WHERE EST.CODPROD = :CODPROD AND EST.CODLOCAL = :CODLOCAL");

			if(controle != null){
				sql.appendSql(" AND EST.CONTROLE = :CONTROLE");
				sql.setNamedParameter("CONTROLE", controle);
			}
			sql.setNamedParameter("CODPROD", codProd);
			sql.setNamedParameter("CODLOCAL", codLocal);
			ResultSet rs = sql.executeQuery();
			if(rs.next()) {
				return rs.getBigDecimal("ESTOQUE").signum() > 0 ? rs.getBigDecimal("ESTOQUE") : BigDecimal.ZERO;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			NativeSql.releaseResources(sql);
			JdbcWrapper.closeSession(jdbc);
		}
		return BigDecimal.ZERO;
	}

	/**
	 * Restricted to one company and one location; used for VALEST "L" and for A/E when the company
	 * has a default location.
	 */
	private BigDecimal buscarEstoqueByEmpresaAndLocal(BigDecimal codProd, BigDecimal codEmp, BigDecimal codLocal, String controle) {
		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		try {
			@SuppressWarnings("deprecation")
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql(jdbc);
			sql.appendSql("SELECT SUM(nullValue(ESTOQUE,0) - nullValue(RESERVADO,0) - nullValue(WMSBLOQUEADO,0)) AS ESTOQUE FROM TGFEST EST WHERE EST.CODPROD = :CODPROD AND EST.CODEMP = :CODEMP AND EST.CODLOCAL = :CODLOCAL");
			if(controle != null){
				sql.appendSql(" AND EST.CONTROLE = :CONTROLE");
				sql.setNamedParameter("CONTROLE", controle);
			}
			sql.setNamedParameter("CODPROD", codProd);
			sql.setNamedParameter("CODEMP", codEmp);
			sql.setNamedParameter("CODLOCAL", codLocal);
			ResultSet rs = sql.executeQuery();
			if(rs.next()) {
				return rs.getBigDecimal("ESTOQUE").signum() > 0 ? rs.getBigDecimal("ESTOQUE") : BigDecimal.ZERO;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			NativeSql.releaseResources(sql);
			JdbcWrapper.closeSession(jdbc);
		}
		return BigDecimal.ZERO;
	}

	/**
	 * Sums the company and the company named by its EMPSOMA, using the same result handling as
	 * buscarEstoqueTotal.
	 */
	private BigDecimal buscarEstoqueByGrupoEmpresas(BigDecimal codProd, BigDecimal codEmp,  String controle) {
		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		try {
			@SuppressWarnings("deprecation")
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql(jdbc);
			// :CODEMP appears three times in the text, and the single named binding below fills
			// all of them.
			sql.appendSql("SELECT SUM(nullValue(ESTOQUE,0) - nullValue(RESERVADO,0) - nullValue(WMSBLOQUEADO,0)) AS ESTOQUE FROM TGFEST EST WHERE EST.CODPROD = :CODPROD AND (EST.CODEMP = :CODEMP OR EST.CODEMP = (SELECT nullValue(EMPSOMA, :CODEMP) FROM TGFEMP WHERE CODEMP = :CODEMP))");
			if(controle != null){
				sql.appendSql(" AND EST.CONTROLE = :CONTROLE");
				sql.setNamedParameter("CONTROLE", controle);
			}
			sql.setNamedParameter("CODPROD", codProd);
			sql.setNamedParameter("CODEMP", codEmp);

			ResultSet rs = sql.executeQuery();
			if(rs.next()) {
				return rs.getBigDecimal("ESTOQUE").signum() > 0 ? rs.getBigDecimal("ESTOQUE") : BigDecimal.ZERO;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			NativeSql.releaseResources(sql);
			JdbcWrapper.closeSession(jdbc);
		}
		return BigDecimal.ZERO;
	}
}
