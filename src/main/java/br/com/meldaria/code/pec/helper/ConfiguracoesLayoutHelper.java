package br.com.meldaria.code.pec.helper;

import br.com.meldaria.code.pec.enums.LayoutPadraoTelaPedidoEnum;
import br.com.meldaria.code.pec.model.Banner;
import br.com.meldaria.code.pec.model.Layout;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper com utilidades para obter configurações do layout da aplicação
 */
public class ConfiguracoesLayoutHelper {

	/**
	 * Método utilizado para buscar a URL da API configurada no layout
	 * 
	 * @return url-api
	 * @throws Exception
	 */
	public static String getApi() throws Exception {

		JdbcWrapper jdbc = null;
		NativeSql sql = null;

		try {
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();

			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql(jdbc);

			sql.appendSql("SELECT URLAPI FROM PECLAY WHERE URLAPI IS NOT NULL");
			ResultSet rs = sql.executeQuery();

			// When no row has URLAPI set, the fixed text "url-nao-configurada" is returned, never
			// null; callers must check for that text, not for null. Only the first matching row is
			// read.
			if (!rs.next()) {
				return "url-nao-configurada";
			}

			return rs.getString("URLAPI");

		} finally {
			NativeSql.releaseResources(sql);
			JdbcWrapper.closeSession(jdbc);
		}
	}

	/**
	 * Returns the active layout of the given company, or the built-in default when none exists. A
	 * null codEmp matches only layouts whose CODEMP is null, not every company.
	 */
	public static Layout listarLayouts(BigDecimal codEmp) throws Exception {

		JdbcWrapper jdbc = null;
		NativeSql sql = null;

		try {
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql(jdbc);

			sql.appendSql("SELECT * FROM PECLAY WHERE ATIVO = 'S'");
			if (codEmp != null) {
				sql.appendSql(" AND CODEMP = :CODEMP");
				sql.setNamedParameter("CODEMP", codEmp);
			} else {
				sql.appendSql(" AND CODEMP IS NULL");
			}

			ResultSet rs = sql.executeQuery();

			// Only the first active row is used; if several active layouts share a CODEMP, which
			// one wins depends on row order.
			if (rs.next()) {
				Layout layoutFinded = new Layout(rs);
				return layoutFinded;
			} else {
				return buildLayoutPattern();
			}

		} finally {
			NativeSql.releaseResources(sql);
			JdbcWrapper.closeSession(jdbc);
		}

	}

	/**
	 * Método utilizado para obter a lista dos banners ativos do layout da
	 * empresa informada
	 *
	 * @throws Exception
	 */
	public static ArrayList<Banner> listarBannersLayout(BigDecimal codEmp) throws Exception {
		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		ArrayList<Banner> listaBanners = new ArrayList<>();

		try {
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql(jdbc);

			// Both the banner and its layout must be active here, and the same null-company rule
			// as listarLayouts applies.
			sql.appendSql("SELECT * FROM PECBAN BAN INNER JOIN PECLAY LAY ON LAY.CODLAY = BAN.CODLAY "
					+ " WHERE BAN.ATIVO = 'S' AND LAY.ATIVO = 'S' ");
			if (codEmp != null) {
				sql.appendSql(" AND LAY.CODEMP = :CODEMP");
				sql.setNamedParameter("CODEMP", codEmp);
			} else {
				sql.appendSql(" AND LAY.CODEMP IS NULL");
			}

			ResultSet rs = sql.executeQuery();

			while (rs.next()) {
				// Validando se o layout do banner está ativo
				BigDecimal codLay = rs.getBigDecimal("CODLAY");

				// Each row also reloads its layout by key and checks ATIVO again, one lookup per
				// banner, even though the query already filtered on LAY.ATIVO.
				JapeWrapper layoutDAO = JapeFactory.dao("PecLayout");
				DynamicVO layoutVO = layoutDAO.findByPK(codLay);
				if (layoutVO.asBoolean("ATIVO")) {
					listaBanners.add(new Banner(rs));
				}
			}

			return listaBanners;

		} finally {
			NativeSql.releaseResources(sql);
			JdbcWrapper.closeSession(jdbc);
		}
	}

	// Métodos para listagem de produtos

	/**
	 * Método utilizado para recuperar o layout padrão de visualização de produtos
	 * setado pelo usuário
	 *
	 * @param codUsu
	 * @throws Exception
	 */
	public static LayoutPadraoTelaPedidoEnum layoutPadraoListagemProdutos(BigDecimal codUsu) throws Exception {
		// A codUsu with no user row makes usuarioVO null, and the next line then throws.
		DynamicVO usuarioVO = (DynamicVO) BancoUtils.findEntityVO("PecUsuario", codUsu);
		return LayoutPadraoTelaPedidoEnum.getLayoutBySigla(usuarioVO.asString("LAYPADCOMPRA"));
	}

	/**
	 * Método utilizado para atualizar o layout padrão de visualização de produtos da
	 * listagem dentro da tela de pedido
	 *
	 * @param codUsu
	 * @param novoLayout
	 * @throws Exception
	 */
	public static void atualizarLayoutPadraoListagemProdutos(BigDecimal codUsu, LayoutPadraoTelaPedidoEnum novoLayout)
			throws Exception {
		Map<String, Object> campos = new HashMap<>();

		campos.put("LAYPADCOMPRA", novoLayout.getSigla());
		BancoUtils.atualizar("PecUsuario", codUsu, campos);
	}

	/**
	 * Default used when no active layout row exists; it is built in memory and never saved.
	 */
	public static Layout buildLayoutPattern() {
		Layout layoutDefault = new Layout();
		layoutDefault.setCorPrimaria("0BD079");
		layoutDefault.setTipoFavicon("I");
		layoutDefault.setTipoLogo("I");
		layoutDefault.setTipoWallPapper("I");
		layoutDefault.setTitulo("PEC by Code");
		return layoutDefault;
	}

}
