/*
 * Builds the list of dynamic fields shown when editing the items of an existing order, where each
 * entry pairs a CampoDinamico definition with an injector that computes the field's value for one
 * product. Two injectors are defined here: one lists the units the item can be sold in, and one
 * reads the product's current quantity in the order. The other entries reuse definitions and
 * injectors from CamposProdutosInjector. Both local injectors take the order number from the
 * auxiliar map under "NUNOTA". The static initializer fills the list when the class loads, and
 * inicializar rebuilds it on demand.
 */
package br.com.meldaria.code.pec.injects;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.enums.TipoCampoEnum;
import br.com.meldaria.code.pec.helper.telas.NovoPedidoHelper;
import br.com.meldaria.code.pec.model.CampoDinamico;
import br.com.meldaria.code.pec.model.CampoDinamicoInject;
import br.com.meldaria.code.pec.model.CampoDinamicoInjector;
import br.com.meldaria.code.pec.model.CampoDinamicoValor;
import br.com.meldaria.code.pec.model.KeyValueObject;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.modelcore.comercial.UnidadeProdutoUtils;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CamposEdicaoPedidoItensInjector {

	/**
	 * Public and not final, because inicializar swaps in a new list; a caller that kept the old
	 * reference keeps reading the old list.
	 */
	public static List<CampoDinamicoInject> LISTA_CAMPOS_PRODUTOS_EDICAO = new ArrayList<>();	
	
	/**
	 * Builds the unit choices in three steps: the order's own unit(s), flagged as default, then
	 * the product's standard unit, then the product's shown and active alternative units. Example:
	 * an item sold in CX, standard unit UN with PECUNPADRAO set, and alternatives CX and PCT both
	 * shown and active gives CX (default), UN, PCT.
	 */
	static CampoDinamicoInjector implementacaoCampoUnidade = new CampoDinamicoInjector() {
		@Override
		public CampoDinamicoValor injectValue(Object pk, DynamicVO produtoVO, Map<String, Object> auxiliar) {
			List<KeyValueObject> opcoes = new ArrayList<>();
			try {
				String unidadeEdicao = "";

				// Goes through toString, so NUNOTA may arrive as any type whose text parses as a
				// number.
				BigDecimal nuNota = new BigDecimal(auxiliar.get("NUNOTA").toString());
				
				// If the product appears on several lines of the order, each line's unit is added
				// as a default, and unidadeEdicao ends up holding the last line's unit.
				Collection<DynamicVO> itensNota = JapeFactory.dao("ItemNota").find("NUNOTA = (?) AND CODPROD = (?)", nuNota, produtoVO.asBigDecimal("CODPROD"));
				
				for (DynamicVO itemNota : itensNota) {
					DynamicVO unidade = itemNota.asDymamicVO("Volume");
					unidadeEdicao = itemNota.asString("CODVOL");
					KeyValueObject unidadePedido = new KeyValueObject(itemNota.asString("CODVOL"), unidade.asString("DESCRVOL"));
					unidadePedido.setDefaultValue(true);
					opcoes.add(unidadePedido);
				}

				Collection<DynamicVO> volumesVOs = (Collection<DynamicVO>) produtoVO.getProperty("VolumeAlternativo");
				// When the order has no line for the product, unidadeEdicao is still "", so the
				// standard unit is added whenever PECUNPADRAO is true.
				if(produtoVO.asBoolean("PECUNPADRAO") && !unidadeEdicao.equals(produtoVO.asString("CODVOL"))) {
					opcoes.add(new KeyValueObject(produtoVO.asString("CODVOL"), produtoVO.asDymamicVO("Volume").asString("DESCRVOL")));
				}
				
				// Alternative units may be absent; then only the order's unit and the standard
				// unit are offered.
				if (volumesVOs != null) {
					for (DynamicVO volumeVO : volumesVOs) {

						if ("S".equals(volumeVO.asString("EXIBEUNI")) && volumeVO.asBoolean("ATIVO")
								&& !unidadeEdicao.equals(volumeVO.asString("CODVOL"))) {

							opcoes.add(new KeyValueObject(volumeVO.asString("CODVOL"),
									volumeVO.asDymamicVO("Volume").asString("DESCRVOL")));
						}
					}
				}

			} catch (Exception e) {
				// em caso de falha, devolve as opções coletadas até aqui
			}
			// The id -1 and name "UNIDADE" must match campoUnidade so the value attaches to that
			// field.
			return new CampoDinamicoValor(BigDecimal.ONE.negate(), OrigemConfigEnum.ITENS_EDICAO_PEDIDO, opcoes, "UNIDADE");
		}
	};
	
	static CampoDinamicoInjector implementacaoQuantidade = new CampoDinamicoInjector() {
		@Override
		public CampoDinamicoValor injectValue(Object pk, DynamicVO produtoVO, Map<String, Object> auxiliar) {
			// Unlike the unit injector, this casts directly, so NUNOTA must already be a
			// BigDecimal here or a ClassCastException is thrown.
			BigDecimal nuNota = (BigDecimal) auxiliar.get("NUNOTA");
			BigDecimal unidadesProdutosNoPedido = quantidadeUnidadeProdutoNoPedido(nuNota,
					produtoVO.asBigDecimal("CODPROD"));
			// Id -18 and "QUANTIDADE" pair this value with the quantidade definition.
			return new CampoDinamicoValor(BigDecimal.valueOf(18).negate(), OrigemConfigEnum.ITENS_EDICAO_PEDIDO,
					unidadesProdutosNoPedido, "QUANTIDADE");
		}
	};

	static CampoDinamicoInject campoUnidade = new CampoDinamicoInject(
			new CampoDinamico(BigDecimal.ONE.negate(), OrigemConfigEnum.ITENS_EDICAO_PEDIDO, "UNIDADE", "Unidade",
					TipoCampoEnum.TEXTO.getSigla(), null), implementacaoCampoUnidade);

	/**
	 * NovoPedidoHelper.exibePreco() is evaluated once, when this class is initialized; inicializar
	 * does not rebuild this definition, so a later change in that setting is not picked up.
	 */
	static CampoDinamicoInject campoPreco = new CampoDinamicoInject(
			new CampoDinamico(BigDecimal.valueOf(2).negate(), OrigemConfigEnum.NOVO_PEDIDO, "VALOR", "Valor", TipoCampoEnum.DECIMAL.getSigla(), null, NovoPedidoHelper.exibePreco()), CamposProdutosInjector.implementacaoCampoPreco);

	/**
	 * Uses id -9. This definition, multiploPadrao (-10) and mensagemAlerta (-13) are local, but
	 * their value logic comes from CamposProdutosInjector.
	 */
	static CampoDinamicoInject usaMetragem = new CampoDinamicoInject(new CampoDinamico(BigDecimal.valueOf(9).negate(), 
			OrigemConfigEnum.NOVO_PEDIDO, "USAMETRAGEM", "Usa metragem", TipoCampoEnum.TEXTO.getSigla(), null, false),
			CamposProdutosInjector.implementacaoUsaMetragem);
	
	static CampoDinamicoInject multiploPadrao = new CampoDinamicoInject(new CampoDinamico(
			BigDecimal.valueOf(10).negate(), OrigemConfigEnum.NOVO_PEDIDO, "MULTIPLOPADRAO", "Multiplo Padrão",
			TipoCampoEnum.DECIMAL.getSigla(), null, false), CamposProdutosInjector.implementacaoMultiploPadrao);

	static CampoDinamicoInject mensagemAlerta = new CampoDinamicoInject(new CampoDinamico(BigDecimal.valueOf(13).negate(),OrigemConfigEnum.NOVO_PEDIDO,
			"MSGALERTA", "Mensagem de Alerta", TipoCampoEnum.TEXTO.getSigla(), null, false), 
			CamposProdutosInjector.implementacaoMensagemAlerta);
	
	static CampoDinamicoInject quantidade = new CampoDinamicoInject(new CampoDinamico(BigDecimal.valueOf(18).negate(),OrigemConfigEnum.ITENS_EDICAO_PEDIDO,
			"QUANTIDADE", "Quantidade", TipoCampoEnum.DECIMAL.getSigla(), null, false), implementacaoQuantidade);

	static {
		// The order of these additions is the order of the fields in the list.
		LISTA_CAMPOS_PRODUTOS_EDICAO.add(campoUnidade);
		LISTA_CAMPOS_PRODUTOS_EDICAO.add(campoPreco);
		LISTA_CAMPOS_PRODUTOS_EDICAO.add(CamposProdutosInjector.campoFavorito);
		LISTA_CAMPOS_PRODUTOS_EDICAO.add(CamposProdutosInjector.campoEstoque);
		LISTA_CAMPOS_PRODUTOS_EDICAO.add(CamposProdutosInjector.campoPermite);
		LISTA_CAMPOS_PRODUTOS_EDICAO.add(CamposProdutosInjector.campoImagensAlternativas);
		LISTA_CAMPOS_PRODUTOS_EDICAO.add(CamposProdutosInjector.descricaoCategoria);
		LISTA_CAMPOS_PRODUTOS_EDICAO.add(CamposProdutosInjector.fichaTec);
		LISTA_CAMPOS_PRODUTOS_EDICAO.add(usaMetragem);
		LISTA_CAMPOS_PRODUTOS_EDICAO.add(multiploPadrao);
		LISTA_CAMPOS_PRODUTOS_EDICAO.add(CamposProdutosInjector.tipoControleEstoque);
		LISTA_CAMPOS_PRODUTOS_EDICAO.add(CamposProdutosInjector.grade);
		LISTA_CAMPOS_PRODUTOS_EDICAO.add(mensagemAlerta);
		LISTA_CAMPOS_PRODUTOS_EDICAO.add(CamposProdutosInjector.multiplicador);
		LISTA_CAMPOS_PRODUTOS_EDICAO.add(CamposProdutosInjector.quantidadeComCasaDecimais);
		LISTA_CAMPOS_PRODUTOS_EDICAO.add(CamposProdutosInjector.casasDecimais);
		LISTA_CAMPOS_PRODUTOS_EDICAO.add(CamposProdutosInjector.unidadePadrao);
		LISTA_CAMPOS_PRODUTOS_EDICAO.add(quantidade);
		
	}
	
	/**
	 * Creates a fresh list instead of clearing the old one, so lists already handed out stay
	 * unchanged. The injectors on the four shared definitions are set again so that they point at
	 * whatever CamposProdutosInjector's fields hold now, not at the values captured when this
	 * class loaded.
	 */
	public static void inicializar() {
		LISTA_CAMPOS_PRODUTOS_EDICAO = new ArrayList<CampoDinamicoInject>();
		
		campoPreco.setCampoDinamicoInjector(CamposProdutosInjector.implementacaoCampoPreco);
		usaMetragem.setCampoDinamicoInjector(CamposProdutosInjector.implementacaoUsaMetragem);
		multiploPadrao.setCampoDinamicoInjector(CamposProdutosInjector.implementacaoMultiploPadrao);
		mensagemAlerta.setCampoDinamicoInjector(CamposProdutosInjector.implementacaoMensagemAlerta);
			
		LISTA_CAMPOS_PRODUTOS_EDICAO.add(campoUnidade);
		LISTA_CAMPOS_PRODUTOS_EDICAO.add(campoPreco);
		LISTA_CAMPOS_PRODUTOS_EDICAO.add(CamposProdutosInjector.campoFavorito);
		LISTA_CAMPOS_PRODUTOS_EDICAO.add(CamposProdutosInjector.campoEstoque);
		LISTA_CAMPOS_PRODUTOS_EDICAO.add(CamposProdutosInjector.campoPermite);
		LISTA_CAMPOS_PRODUTOS_EDICAO.add(CamposProdutosInjector.campoImagensAlternativas);
		LISTA_CAMPOS_PRODUTOS_EDICAO.add(CamposProdutosInjector.descricaoCategoria);
		LISTA_CAMPOS_PRODUTOS_EDICAO.add(CamposProdutosInjector.fichaTec);
		LISTA_CAMPOS_PRODUTOS_EDICAO.add(usaMetragem);
		LISTA_CAMPOS_PRODUTOS_EDICAO.add(multiploPadrao);
		LISTA_CAMPOS_PRODUTOS_EDICAO.add(CamposProdutosInjector.grade);
		LISTA_CAMPOS_PRODUTOS_EDICAO.add(CamposProdutosInjector.tipoControleEstoque);
		LISTA_CAMPOS_PRODUTOS_EDICAO.add(CamposProdutosInjector.quantidadeComCasaDecimais);
		LISTA_CAMPOS_PRODUTOS_EDICAO.add(CamposProdutosInjector.casasDecimais);
		LISTA_CAMPOS_PRODUTOS_EDICAO.add(CamposProdutosInjector.unidadePadrao);
		LISTA_CAMPOS_PRODUTOS_EDICAO.add(quantidade);

	}
	
	/**
	 * Opens its own Jape session, loads the product, and reads the unit, quantity and CONTROLE of
	 * the product's line in the order. If that line uses a unit other than the product's standard
	 * one, the quantity is converted into the standard unit with UnidadeProdutoUtils. It returns
	 * ZERO when no line matches or when any step throws.
	 */
	private static BigDecimal quantidadeUnidadeProdutoNoPedido(BigDecimal nuNota, BigDecimal codProd) {
	    BigDecimal qtdNeg = BigDecimal.ZERO;
	    JdbcWrapper jdbc = null;
	    NativeSql sql = null;
	    JapeSession.SessionHandle hnd = null;
	    try {
	      hnd = JapeSession.open();
	      DynamicVO produtoVO = (DynamicVO)BancoUtils.findEntityVO("Produto", codProd);
	      EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
	      jdbc = dwfEntityFacade.getJdbcWrapper();
	      sql = new NativeSql(jdbc);
	      sql.appendSql("SELECT CODVOL, QTDNEG, CONTROLE FROM TGFITE ");
	      sql.appendSql("WHERE NUNOTA = :NUNOTA ");
	      sql.appendSql("AND CODPROD = :CODPROD ");
	      sql.setNamedParameter("NUNOTA", nuNota);
	      sql.setNamedParameter("CODPROD", codProd);
	      ResultSet rs = sql.executeQuery();
	      // Only the first row returned is used, so when the product has several lines in the
	      // order the others are ignored.
	      if (rs.next()) {
	        String codVol = rs.getString(1);
	        qtdNeg = rs.getBigDecimal(2);
	        String controle = rs.getString(3);
	        // The conversion is skipped when the line already uses the standard unit, or when its
	        // unit is null.
	        if (isUnidadeAlternativa(codVol, produtoVO))
	          qtdNeg = UnidadeProdutoUtils.converteQuantidadePorUnidadeVolume(produtoVO, qtdNeg, controle, produtoVO
	              .asString("CODVOL"), codVol); 
	      } 
	    } catch (Exception e) {
	      e.printStackTrace();
	    } finally {
	      // Resources are released in the reverse order they were opened, and this runs on both
	      // success and failure.
	      NativeSql.releaseResources(sql);
	      JdbcWrapper.closeSession(jdbc);
	      JapeSession.close(hnd);
	    } 
	    return qtdNeg;
	  }
	  
	  /**
	   * Returns true only when codVol is non-null and differs from the product's CODVOL. For
	   * example, "CX" against "UN" gives true and "UN" against "UN" gives false. It opens and
	   * closes its own session, nested inside the caller's.
	   */
	  private static boolean isUnidadeAlternativa(String codVol, DynamicVO produtoVO) {
		    JapeSession.SessionHandle hnd = null;
		    try {
		      hnd = JapeSession.open();
		      if (codVol == null)
		        return false; 
		      return !codVol.equals(produtoVO.asString("CODVOL"));
		    } catch (Exception e) {
		      e.printStackTrace();
		      return false;
		    } finally {
		      JapeSession.close(hnd);
		    } 
		  }

}
