/*
 * Builds the ordered list of dynamic product fields for redoing an order. Two fields get their
 * values here: the unit choices and the quantity already on the order. The others reuse
 * definitions and injectors from CamposProdutosInjector. Each CampoDinamicoInject pairs a
 * CampoDinamico definition (negative id, origin, name, label, type) with an injector whose
 * injectValue receives the product VO and an auxiliar map that must hold NUNOTA. The static block
 * fills LISTA_CAMPOS_PRODUTOS when the class loads, and inicializar rebuilds it into a new list.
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

public class CamposRefazerPedidosInjector {

	//@formatter:off

    public static List<CampoDinamicoInject> LISTA_CAMPOS_PRODUTOS = new ArrayList<CampoDinamicoInject>();
	
	/**
	 * Options for UNIDADE come in a fixed order. First is each unit already saved on order items
	 * for this product, marked default. Next is the product's standard unit, when PECUNPADRAO is
	 * set and it differs from the saved unit. Last is each alternative volume that has EXIBEUNI
	 * "S" and is active, again skipping the saved unit. The id -1 matches campoUnidade's
	 * definition.
	 */
	static CampoDinamicoInjector implementacaoCampoUnidade = new CampoDinamicoInjector() {
		@SuppressWarnings("unchecked")
		@Override
		public CampoDinamicoValor injectValue(Object pk, DynamicVO produtoVO, Map<String, Object> auxiliar) {
			List<KeyValueObject> opcoes = new ArrayList<KeyValueObject>();
			
	    	try {
	    		String unidadeEdicao = "";
	    		// NUNOTA is read through toString, so any value whose text is a number works. If
	    		// the key is missing, the NullPointerException lands in the catch below.
	    		BigDecimal nuNota = new BigDecimal(auxiliar.get("NUNOTA").toString());
	    		//Verifica se há uma unidade salva, para caso haja ela seja a primeira da lista de opções e a selecionada por padrão
	    		Collection<DynamicVO> itensNota = JapeFactory.dao("ItemNota").find("NUNOTA = (?) AND CODPROD = (?)", nuNota, produtoVO.asBigDecimal("CODPROD"));
	    		for(DynamicVO itemNota : itensNota) {
	    			DynamicVO unidade = itemNota.asDymamicVO("Volume");
	    			// unidadeEdicao keeps the CODVOL of the last item found. If no item exists it
	    			// stays "", so nothing is skipped later. Example: saved "CX", standard "UN"
	    			// with PECUNPADRAO true, and an active, shown alternative "CX" give CX
	    			// (default) then UN, and the alternative CX is skipped.
	    			unidadeEdicao = itemNota.asString("CODVOL");
	    			
	    			KeyValueObject unidadePedido = new KeyValueObject(itemNota.asString("CODVOL"), unidade.asString("DESCRVOL"));
	    			unidadePedido.setDefaultValue(true);
	    			opcoes.add(unidadePedido);
	    		}
	    		
	    		// The result is null when the product has no alternative volumes; the null check
	    		// below covers that case.
	    		Collection<DynamicVO> volumesVOs = (Collection<DynamicVO>) produtoVO.getProperty("VolumeAlternativo");

	    		if(produtoVO.asBoolean("PECUNPADRAO") && !unidadeEdicao.equals(produtoVO.asString("CODVOL"))) {
	    			opcoes.add(new KeyValueObject(produtoVO.asString("CODVOL"), produtoVO.asDymamicVO("Volume").asString("DESCRVOL")));
	    		}
	    		
	    		// adiciona as demais unidades
	    		if (volumesVOs != null) {
		    		for (DynamicVO volumeVO : volumesVOs) {
		    			if("S".equals(volumeVO.asString("EXIBEUNI")) && volumeVO.asBoolean("ATIVO") && !unidadeEdicao.equals(volumeVO.asString("CODVOL"))) {
		    				opcoes.add(new KeyValueObject(volumeVO.asString("CODVOL"), volumeVO.asDymamicVO("Volume").asString("DESCRVOL")));
		    			}
		    		}
	    		}
	    			    		
	    		return new CampoDinamicoValor(BigDecimal.ONE.negate(), OrigemConfigEnum.ITENS_ACAO_REFAZER_PEDIDO, opcoes, "UNIDADE");
	    	} catch (Exception e) {
	    		// On any failure the field still comes back with the same id, origin and name,
	    		// carrying whatever options were gathered before the error.
	    		return new CampoDinamicoValor(BigDecimal.ONE.negate(), OrigemConfigEnum.ITENS_ACAO_REFAZER_PEDIDO, opcoes, "UNIDADE");
	    	}
		}
	};
    
	/**
	 * Unlike the unit injector, this one casts NUNOTA straight to BigDecimal. The auxiliar map
	 * must hold a BigDecimal there, or a ClassCastException escapes injectValue. The id -18
	 * matches the quantidade definition.
	 */
	static CampoDinamicoInjector implementacaoQuantidade = new CampoDinamicoInjector() {
		@Override
		public CampoDinamicoValor injectValue(Object pk, DynamicVO produtoVO, Map<String, Object> auxiliar) {
	    	BigDecimal nuNota = (BigDecimal) auxiliar.get("NUNOTA");
	    	
	    	BigDecimal unidadesProdutosNoPedido = quantidadeUnidadeProdutoNoPedido(nuNota, produtoVO.asBigDecimal("CODPROD"));
	    	
	    	return new CampoDinamicoValor(BigDecimal.valueOf(18).negate(), OrigemConfigEnum.ITENS_ACAO_REFAZER_PEDIDO, unidadesProdutosNoPedido, "QUANTIDADE");
		}
	};
    
    
	/**
	 * Definitions with origin ITENS_ACAO_REFAZER_PEDIDO use injectors declared in this class; the
	 * NOVO_PEDIDO ones borrow injectors from CamposProdutosInjector.
	 */
	static CampoDinamicoInject campoUnidade = new CampoDinamicoInject(
			new CampoDinamico(BigDecimal.ONE.negate(), OrigemConfigEnum.ITENS_ACAO_REFAZER_PEDIDO, 
					"UNIDADE", 
					"Unidade", 
					TipoCampoEnum.TEXTO.getSigla(), 
					null
			), implementacaoCampoUnidade);
	
	/**
	 * NovoPedidoHelper.exibePreco() is evaluated once, when the class is initialized, not on each
	 * use.
	 */
	static CampoDinamicoInject campoPreco = new CampoDinamicoInject(
			new CampoDinamico(BigDecimal.valueOf(2).negate(), OrigemConfigEnum.NOVO_PEDIDO, 
					"VALOR", 
					"Valor", 
					TipoCampoEnum.DECIMAL.getSigla(), 
					null,
					NovoPedidoHelper.exibePreco()
			), CamposProdutosInjector.implementacaoCampoPreco);
	
	static CampoDinamicoInject usaMetragem = new CampoDinamicoInject(
			new CampoDinamico(BigDecimal.valueOf(9).negate(), OrigemConfigEnum.NOVO_PEDIDO,
					"USAMETRAGEM", 
					"Usa metragem", 
					TipoCampoEnum.TEXTO.getSigla(), 
					null,
					Boolean.valueOf(false)
			), CamposProdutosInjector.implementacaoUsaMetragem);
	
	static CampoDinamicoInject multiploPadrao = new CampoDinamicoInject(
			new CampoDinamico(BigDecimal.valueOf(10).negate(), OrigemConfigEnum.NOVO_PEDIDO,
					"MULTIPLOPADRAO", 
					"Multiplo Padrão", TipoCampoEnum.DECIMAL.getSigla(), 
					null,
					Boolean.valueOf(false)
			), CamposProdutosInjector.implementacaoMultiploPadrao);
	
	static CampoDinamicoInject mensagemAlerta = new CampoDinamicoInject(
			new CampoDinamico(BigDecimal.valueOf(13).negate(), OrigemConfigEnum.NOVO_PEDIDO,
					"MSGALERTA", 
					"Mensagem de Alerta", 
					TipoCampoEnum.TEXTO.getSigla(), 
					null,
					Boolean.valueOf(false)
			), CamposProdutosInjector.implementacaoMensagemAlerta);
	
	static CampoDinamicoInject quantidade = new CampoDinamicoInject(
			new CampoDinamico(BigDecimal.valueOf(18).negate(), OrigemConfigEnum.ITENS_ACAO_REFAZER_PEDIDO, 
					"QUANTIDADE",
					"Quantidade", 
					TipoCampoEnum.DECIMAL.getSigla(), 
					null,
					Boolean.valueOf(false)
			), implementacaoQuantidade);
	
    static {
		// Fields are added in the order in which they are listed to callers.
		LISTA_CAMPOS_PRODUTOS.add(campoUnidade);
		LISTA_CAMPOS_PRODUTOS.add(campoPreco);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.campoFavorito);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.campoEstoque);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.campoPermite);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.campoImagensAlternativas);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.descricaoCategoria);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.fichaTec);
		LISTA_CAMPOS_PRODUTOS.add(usaMetragem);
		LISTA_CAMPOS_PRODUTOS.add(multiploPadrao);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.tipoControleEstoque);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.grade);
		LISTA_CAMPOS_PRODUTOS.add(mensagemAlerta);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.multiplicador);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.quantidadeComCasaDecimais);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.casasDecimais);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.unidadePadrao);
		LISTA_CAMPOS_PRODUTOS.add(quantidade);
	}

	/**
	 * The list is replaced by a new instance, not cleared, so a caller holding the old reference
	 * keeps the old contents. The four borrowed injectors are re-bound to whatever
	 * CamposProdutosInjector's fields hold at call time.
	 */
	public static void inicializar() {
		LISTA_CAMPOS_PRODUTOS = new ArrayList<CampoDinamicoInject>();
		
		campoPreco.setCampoDinamicoInjector(CamposProdutosInjector.implementacaoCampoPreco);
		usaMetragem.setCampoDinamicoInjector(CamposProdutosInjector.implementacaoUsaMetragem);
		multiploPadrao.setCampoDinamicoInjector(CamposProdutosInjector.implementacaoMultiploPadrao);
		mensagemAlerta.setCampoDinamicoInjector(CamposProdutosInjector.implementacaoMensagemAlerta);
		
		LISTA_CAMPOS_PRODUTOS.add(campoUnidade);
		LISTA_CAMPOS_PRODUTOS.add(campoPreco);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.campoFavorito);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.campoEstoque);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.campoPermite);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.campoImagensAlternativas);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.descricaoCategoria);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.fichaTec);
		LISTA_CAMPOS_PRODUTOS.add(usaMetragem);
		LISTA_CAMPOS_PRODUTOS.add(multiploPadrao);
		// This list differs from the static block's list: grade comes before tipoControleEstoque,
		// and mensagemAlerta and multiplicador are not added.
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.grade);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.tipoControleEstoque);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.quantidadeComCasaDecimais);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.casasDecimais);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.unidadePadrao);
		LISTA_CAMPOS_PRODUTOS.add(quantidade);
	}
	
	/**
	 * Returns the quantity of the first TGFITE row for this order and product. The result is ZERO
	 * when no row exists or any exception occurs, since the exception is only printed. When the
	 * row's unit is not the product's standard unit, the quantity goes through UnidadeProdutoUtils
	 * with the row's CONTROLE, the product's CODVOL and the row's CODVOL.
	 */
	private static BigDecimal quantidadeUnidadeProdutoNoPedido(BigDecimal nuNota, BigDecimal codProd) {
    	BigDecimal qtdNeg = BigDecimal.ZERO;
    	 	
    	JdbcWrapper jdbc = null;
    	NativeSql sql = null;
    	JapeSession.SessionHandle hnd = null;
    	
    	try {
    		// The session is opened before findEntityVO loads the Produto entity, which is needed
    		// for the unit comparison and conversion.
    		hnd = JapeSession.open();
    		DynamicVO produtoVO = (DynamicVO) BancoUtils.findEntityVO("Produto", codProd);
    		
    		EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
    		jdbc = dwfEntityFacade.getJdbcWrapper();
    		sql = new NativeSql(jdbc);
    		sql.appendSql("SELECT CODVOL, QTDNEG, CONTROLE FROM TGFITE ");
    		sql.appendSql("WHERE NUNOTA = :NUNOTA ");
    		sql.appendSql("AND CODPROD = :CODPROD ");
    		sql.setNamedParameter("NUNOTA", nuNota);
    		sql.setNamedParameter("CODPROD", codProd);
    		
    		ResultSet rs = sql.executeQuery();
    		// Only the first matching row is read; any further items for the same product on the
    		// order are ignored.
    		if(rs.next()) {
    			String codVol = rs.getString(1);
    			// A null QTDNEG column makes qtdNeg null, and that null is what the method
    			// returns.
    			qtdNeg = rs.getBigDecimal(2);
    			String controle = rs.getString(3);
    			
    			if(isUnidadeAlternativa(codVol, produtoVO)) {
    				qtdNeg = UnidadeProdutoUtils.converteQuantidadePorUnidadeVolume(produtoVO, qtdNeg, controle, produtoVO.asString("CODVOL"), codVol);
    			}
    		}
    	} catch (Exception e) {
    		e.printStackTrace();

		} finally {
			// These run on success and failure alike, releasing the statement, then the JDBC
			// session, then the Jape session. Any of them may receive null if the earlier setup
			// failed.
			NativeSql.releaseResources(sql);
			JdbcWrapper.closeSession(jdbc);
			JapeSession.close(hnd);    		
		}
    	return qtdNeg;
	}
    
	/**
	 * True only when codVol is non-null and differs from the product's CODVOL. For example, "CX"
	 * against "UN" gives true, "UN" against "UN" gives false, and null gives false. Any exception
	 * also yields false, and the session opened here is closed in finally.
	 */
	private static boolean isUnidadeAlternativa(String codVol, DynamicVO produtoVO) {
		JapeSession.SessionHandle hnd = null;
		
		try {
			hnd = JapeSession.open();
			
			if (codVol == null) {
				return false;
			}
			return !codVol.equals(produtoVO.asString("CODVOL"));
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
			
		} finally {
			JapeSession.close(hnd);
		}
    }
    //@formatter:on
}
