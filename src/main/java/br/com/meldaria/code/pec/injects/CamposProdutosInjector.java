/*
 * Defines a fixed set of dynamic product fields and, for each one, an injector that computes that
 * field's value from a product record. Each CampoDinamicoInject pairs a CampoDinamico definition,
 * keyed by a negative id from -1 to -18, with an anonymous CampoDinamicoInjector whose injectValue
 * returns a CampoDinamicoValor carrying the same id. Injectors read the product from its DynamicVO
 * and take shared request data from the auxiliar map: partner, contact, price and location
 * helpers, and the stock validation flag. The static block and inicializar both fill the public
 * LISTA_CAMPOS_PRODUTOS with all eighteen fields. buscaEmpresa separately resolves a company for a
 * partner, trying the partner row first and then the order model note.
 */
package br.com.meldaria.code.pec.injects;

import br.com.meldaria.code.pec.adapter.shared.neworder.products.enums.StockControlTypeEnum;
import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.enums.TipoCampoEnum;
import br.com.meldaria.code.pec.helper.NotaHelper;
import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;
import br.com.meldaria.code.pec.helper.ProdutoHelper;
import br.com.meldaria.code.pec.helper.produtos.ProdutoConsultaPrecoHelper;
import br.com.meldaria.code.pec.helper.produtos.ProdutoControleGradeHelper;
import br.com.meldaria.code.pec.helper.produtos.ProdutoEstoqueHelper;
import br.com.meldaria.code.pec.helper.produtos.ProdutoLocalPadraoHelper;
import br.com.meldaria.code.pec.helper.telas.NovoPedidoHelper;
import br.com.meldaria.code.pec.model.CampoDinamico;
import br.com.meldaria.code.pec.model.CampoDinamicoInject;
import br.com.meldaria.code.pec.model.CampoDinamicoInjector;
import br.com.meldaria.code.pec.model.CampoDinamicoValor;
import br.com.meldaria.code.pec.model.KeyValueObject;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.comercial.ComercialUtils;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class CamposProdutosInjector {

	/**
	 * Shared, mutable list read by callers. The static block fills it once at class load.
	 * inicializar assigns a new ArrayList, so a reference taken before that call keeps pointing at
	 * the old list.
	 */
	public static List<CampoDinamicoInject> LISTA_CAMPOS_PRODUTOS = new ArrayList<>();

	/**
	 * Builds the unit options for field -1. Each option pairs a unit code with the DESCRVOL of
	 * that unit's Volume reference.
	 */
	static CampoDinamicoInjector implementacaoCampoUnidade = new CampoDinamicoInjector() {

		@SuppressWarnings("all")
		@Override
		public CampoDinamicoValor injectValue(Object pk, DynamicVO produtoVO, Map<String, Object> auxiliar) {
			Collection<DynamicVO> volumesVOs = (Collection<DynamicVO>) produtoVO.getProperty("VolumeAlternativo");
			List<KeyValueObject> opcoes = new ArrayList<>();
			// The product's own unit is listed first only when PECUNPADRAO is true; otherwise the
			// list holds alternative units alone and may be empty.
			if (produtoVO.asBoolean("PECUNPADRAO")) {
				opcoes.add(new KeyValueObject(produtoVO.asString("CODVOL"),
						produtoVO.asDymamicVO("Volume").asString("DESCRVOL")));
			}
			// A product without a VolumeAlternativo collection contributes no alternative units,
			// so the loop is skipped.
			if (volumesVOs != null) {
				for (DynamicVO volumeVO : volumesVOs) {
					// An alternative unit is offered only when EXIBEUNI is exactly "S" and ATIVO
					// is true. Example: main unit UN with PECUNPADRAO true, plus one active
					// displayed unit CX and one inactive unit, gives the options UN then CX.
					if ("S".equals(volumeVO.asString("EXIBEUNI")) && volumeVO.asBoolean("ATIVO")) {
						opcoes.add(new KeyValueObject(volumeVO.asString("CODVOL"),
								volumeVO.asDymamicVO("Volume").asString("DESCRVOL")));
					}
				}
			}

			return new CampoDinamicoValor(BigDecimal.ONE.negate(), OrigemConfigEnum.NOVO_PEDIDO, opcoes, "UNIDADE");
		}

	};

	static CampoDinamicoInjector implementacaoCampoPreco = new CampoDinamicoInjector() {

		@SuppressWarnings("all")
		@Override
		public CampoDinamicoValor injectValue(Object pk, DynamicVO produtoVO, Map<String, Object> auxiliar) {

			// When prices are hidden, the value still goes out under id -2 but with an empty
			// option list, so no price lookup runs.
			if (!NovoPedidoHelper.exibePreco()) {
				// 02 is an octal int literal equal to 2, so the id is -2, the same as campoPreco's
				// definition.
				return new CampoDinamicoValor(BigDecimal.valueOf(02).negate(), OrigemConfigEnum.NOVO_PEDIDO,
						new ArrayList<>(), "VALOR");
			}

			// Both helpers are supplied by the caller in auxiliar under these keys and are shared
			// with the grade and stock injectors.
			ProdutoConsultaPrecoHelper consultaPreco = (ProdutoConsultaPrecoHelper) auxiliar.get("consultaPreco");
			ProdutoLocalPadraoHelper consultaLocal = (ProdutoLocalPadraoHelper) auxiliar.get("consultaLocal");

			List<KeyValueObject> opcoes = calculaPrecoUnidades(produtoVO, (BigDecimal) auxiliar.get("CODPARC"),
					consultaPreco, consultaLocal);
			return new CampoDinamicoValor(BigDecimal.valueOf(02).negate(), OrigemConfigEnum.NOVO_PEDIDO, opcoes,
					"VALOR");
		}

	};

	static CampoDinamicoInjector implementacaoUsaMetragem = new CampoDinamicoInjector() {

		@SuppressWarnings("all")
		@Override
		public CampoDinamicoValor injectValue(Object pk, DynamicVO produtoVO, Map<String, Object> auxiliar) {

			// Always false, whatever the product holds.
			return new CampoDinamicoValor(BigDecimal.valueOf(9).negate(), OrigemConfigEnum.NOVO_PEDIDO, false,
					"USAMETRAGEM");
		}

	};

	static CampoDinamicoInjector implementacaoMultiploPadrao = new CampoDinamicoInjector() {

		@SuppressWarnings("all")
		@Override
		public CampoDinamicoValor injectValue(Object pk, DynamicVO produtoVO, Map<String, Object> auxiliar) {

			// Always zero, whatever the product holds.
			return new CampoDinamicoValor(BigDecimal.valueOf(10).negate(), OrigemConfigEnum.NOVO_PEDIDO, BigDecimal.ZERO,
					"MULTIPLOPADRAO");
		}

	};

	static CampoDinamicoInjector implementacaoControle = new CampoDinamicoInjector() {

		@SuppressWarnings("all")
		@Override
		public CampoDinamicoValor injectValue(Object pk, DynamicVO produtoVO, Map<String, Object> auxiliar) {

			// The raw TIPCONTEST code of the product is turned into a StockControlTypeEnum by
			// getBySigla.
			return new CampoDinamicoValor(BigDecimal.valueOf(11).negate(), OrigemConfigEnum.NOVO_PEDIDO,
					StockControlTypeEnum.getBySigla(produtoVO.asString("TIPCONTEST")), "TIPOCONTROLE");
		}

	};

	static CampoDinamicoInjector implementacaoGrade = new CampoDinamicoInjector() {

		@SuppressWarnings("all")
		@Override
		public CampoDinamicoValor injectValue(Object pk, DynamicVO produtoVO, Map<String, Object> auxiliar) {

			// Only products whose TIPCONTEST is "G" get a grade built from the price and location
			// helpers. Every other product gets BigDecimal.ZERO under the same GRADE key. The same
			// "G" test picks the grade branch in calculaPrecoUnidades.
			if ("G".equals(produtoVO.asString("TIPCONTEST"))) {

				ProdutoConsultaPrecoHelper consultaPreco = (ProdutoConsultaPrecoHelper) auxiliar.get("consultaPreco");
				ProdutoLocalPadraoHelper consultaLocal = (ProdutoLocalPadraoHelper) auxiliar.get("consultaLocal");
				ProdutoControleGradeHelper controleGradeHelper = new ProdutoControleGradeHelper(produtoVO,
						consultaPreco, consultaLocal);
				return new CampoDinamicoValor(BigDecimal.valueOf(12).negate(), OrigemConfigEnum.NOVO_PEDIDO,
						controleGradeHelper.buildGrade(), "GRADE");
			}
			return new CampoDinamicoValor(BigDecimal.valueOf(12).negate(), OrigemConfigEnum.NOVO_PEDIDO,
					BigDecimal.ZERO, "GRADE");
		}

	};

	static CampoDinamicoInjector implementacaoMensagemAlerta = new CampoDinamicoInjector() {

		@SuppressWarnings("all")
		@Override
		public CampoDinamicoValor injectValue(Object pk, DynamicVO produtoVO, Map<String, Object> auxiliar) {

			// The value is always null.
			return new CampoDinamicoValor(BigDecimal.valueOf(13).negate(), OrigemConfigEnum.NOVO_PEDIDO, null,
					"MSGALERTA");
		}

	};

	static CampoDinamicoInjector implementacaoMultiplo = new CampoDinamicoInjector() {

		@SuppressWarnings("all")
		@Override
		public CampoDinamicoValor injectValue(Object pk, DynamicVO produtoVO, Map<String, Object> auxiliar) {

			// The value is always null.
			return new CampoDinamicoValor(BigDecimal.valueOf(14).negate(), OrigemConfigEnum.NOVO_PEDIDO, null,
					"MULTIPLO");
		}

	};

	static CampoDinamicoInjector implementacaoQuantidadeComCasaDecimais = new CampoDinamicoInjector() {

		@SuppressWarnings("all")
		@Override
		public CampoDinamicoValor injectValue(Object pk, DynamicVO produtoVO, Map<String, Object> auxiliar) {

			// Example: DECQTD 2 gives true, while DECQTD 0 or a missing DECQTD gives false,
			// because asBigDecimalOrZero turns a missing value into zero.
			return new CampoDinamicoValor(BigDecimal.valueOf(15).negate(), OrigemConfigEnum.NOVO_PEDIDO,
					produtoVO.asBigDecimalOrZero("DECQTD").floatValue() > 0f, "DECIMAL");
		}

	};

	static CampoDinamicoInjector implementacaoCasasDecimais = new CampoDinamicoInjector() {

		@SuppressWarnings("all")
		@Override
		public CampoDinamicoValor injectValue(Object pk, DynamicVO produtoVO, Map<String, Object> auxiliar) {

			// Passes DECQTD unchanged, or zero when the product has none.
			return new CampoDinamicoValor(BigDecimal.valueOf(16).negate(), OrigemConfigEnum.NOVO_PEDIDO,
					produtoVO.asBigDecimalOrZero("DECQTD"), "DECQTD");
		}

	};

	static CampoDinamicoInjector implementacaoUnidadePadrao = new CampoDinamicoInjector() {

		@SuppressWarnings("all")
		@Override
		public CampoDinamicoValor injectValue(Object pk, DynamicVO produtoVO, Map<String, Object> auxiliar) {

			// The product's own CODVOL, the same code that heads the unit and price option lists.
			return new CampoDinamicoValor(BigDecimal.valueOf(17).negate(), OrigemConfigEnum.NOVO_PEDIDO,
					produtoVO.asString("CODVOL"), "UNIDADEPADRAO");
		}

	};

	static CampoDinamicoInjector implementacaoQuantidade = new CampoDinamicoInjector() {

		@SuppressWarnings("all")
		@Override
		public CampoDinamicoValor injectValue(Object pk, DynamicVO produtoVO, Map<String, Object> auxiliar) {

			// Unlike the other injectors, this value and its definition use the
			// ITENS_EDICAO_PEDIDO origin.
			return new CampoDinamicoValor(BigDecimal.valueOf(18).negate(), OrigemConfigEnum.ITENS_EDICAO_PEDIDO, null,
					"QUANTIDADE");
		}

	};

	/**
	 * The definition's last flag comes from NovoPedidoHelper.exibePreco(), evaluated once while
	 * the class initialises; the injector asks again on each call. inicializar does not rebuild
	 * this definition, so the flag keeps its load-time value. This field is declared after
	 * implementacaoCampoPreco because static fields initialise in textual order, and an earlier
	 * declaration would capture null.
	 */
	static CampoDinamicoInject campoPreco = new CampoDinamicoInject(
			new CampoDinamico(BigDecimal.valueOf(2l).negate(), OrigemConfigEnum.NOVO_PEDIDO, "VALOR", "Valor",
					TipoCampoEnum.DECIMAL.getSigla(), null, NovoPedidoHelper.exibePreco()),
			implementacaoCampoPreco);

	/**
	 * Besides the value, this definition carries an SQL fragment that tests PECPFV for a row
	 * matching this product, the flag :VALOR, the partner and the contact. The ${CODPARC} and
	 * ${CODCTT} placeholders stay as text here.
	 */
	static CampoDinamicoInject campoFavorito = new CampoDinamicoInject(new CampoDinamico(
			BigDecimal.valueOf(3l).negate(), OrigemConfigEnum.NOVO_PEDIDO, "FAVORITO", "Favorito",
			TipoCampoEnum.TEXTO.getSigla(), null, true,
			" EXISTS (SELECT 1 FROM PECPFV FAV WHERE FAV.CODPROD = TGFPRO.CODPROD " +
					" AND FAV.FLAGPFV = :VALOR AND FAV.CODPARC =  ${CODPARC} AND FAV.CODCTT = ${CODCTT} )"),
			new CampoDinamicoInjector() {
				@SuppressWarnings("all")
				@Override
				public CampoDinamicoValor injectValue(Object pk, DynamicVO produtoVO, Map<String, Object> auxiliar) {
					// Partner and contact come from auxiliar and go, with the product's CODPROD,
					// to ProdutoHelper.isFavorito, whose result becomes the value.
					BigDecimal codParc = (BigDecimal) auxiliar.get("CODPARC");
					BigDecimal codContato = (BigDecimal) auxiliar.get("CODCTT");
					return new CampoDinamicoValor(BigDecimal.valueOf(3l).negate(),
							OrigemConfigEnum.NOVO_PEDIDO,
							ProdutoHelper.isFavorito(codParc,
									codContato, produtoVO.asBigDecimal("CODPROD")),
							"FAVORITO");
				}
			});

	/**
	 * As with the price field, the definition's flag is read once at class load, here from
	 * exibeEstoque.
	 */
	static CampoDinamicoInject campoEstoque = new CampoDinamicoInject(
			new CampoDinamico(BigDecimal.valueOf(4l).negate(), OrigemConfigEnum.NOVO_PEDIDO, "ESTOQUE", "Estoque",
					TipoCampoEnum.DECIMAL.getSigla(), null, NovoPedidoHelper.exibeEstoque()),

			new CampoDinamicoInjector() {

				@SuppressWarnings("all")
				@Override
				public CampoDinamicoValor injectValue(Object pk, DynamicVO produtoVO, Map<String, Object> auxiliar) {
					ProdutoLocalPadraoHelper consultaLocal = (ProdutoLocalPadraoHelper) auxiliar.get("consultaLocal");

					// A new ProdutoEstoqueHelper is created for each product, sharing the location
					// helper from auxiliar, and builds one stock entry per unit.
					ProdutoEstoqueHelper consultaEstoque = new ProdutoEstoqueHelper(produtoVO, consultaLocal);

					List<KeyValueObject> opcoes = consultaEstoque.buildEstoquePorUnidade();
					return new CampoDinamicoValor(BigDecimal.valueOf(4l).negate(), OrigemConfigEnum.NOVO_PEDIDO, opcoes,
							"ESTOQUE");
				}

			});

	static CampoDinamicoInject campoPermite = new CampoDinamicoInject(
			new CampoDinamico(BigDecimal.valueOf(5l).negate(), OrigemConfigEnum.NOVO_PEDIDO, "PERMITE", "Permite",
					TipoCampoEnum.TEXTO.getSigla(), null),

			new CampoDinamicoInjector() {

				@SuppressWarnings("all")
				@Override
				public CampoDinamicoValor injectValue(Object pk, DynamicVO produtoVO, Map<String, Object> auxiliar) {
					// Without stock validation, every product is allowed.
					Boolean validaEstoque = (Boolean) auxiliar.get("validaEstoque");
					Boolean permite = !validaEstoque;
					DynamicVO grupoProdutoVO = produtoVO.asDymamicVO("GrupoProduto");
					// With validation on, the product is still allowed when its group's VALEST
					// occurs within the text "A-N", for example "A" or "N". A product with no
					// group stays false.
					if (validaEstoque && grupoProdutoVO != null
							&& "A-N".contains(grupoProdutoVO.asString("VALEST"))) {
						permite = true;
					}

					return new CampoDinamicoValor(BigDecimal.valueOf(5l).negate(), OrigemConfigEnum.NOVO_PEDIDO, permite,
							"PERMITE");
				}

			});
	static CampoDinamicoInject campoImagensAlternativas = new CampoDinamicoInject(
			new CampoDinamico(BigDecimal.valueOf(6l).negate(), OrigemConfigEnum.NOVO_PEDIDO, "IMGALT",
					"Imagens alternativas", TipoCampoEnum.TEXTO.getSigla(), null),

			new CampoDinamicoInjector() {

				@SuppressWarnings("all")
				@Override
				public CampoDinamicoValor injectValue(Object pk, DynamicVO produtoVO, Map<String, Object> auxiliar) {

					List<KeyValueObject> imagens;
					try {
						// A failed image lookup is printed and replaced by an empty list, so one
						// product's error does not stop the field from being produced.
						imagens = ProdutoHelper.listaImagemAlternativa(produtoVO.asBigDecimal("CODPROD"));
					} catch (Exception e) {
						imagens = new ArrayList<>();
						e.printStackTrace();
					}
					return new CampoDinamicoValor(BigDecimal.valueOf(6l).negate(), OrigemConfigEnum.NOVO_PEDIDO, imagens,
							"IMGALT");

				}
			});

	static CampoDinamicoInject descricaoCategoria = new CampoDinamicoInject(
			new CampoDinamico(BigDecimal.valueOf(7l).negate(), OrigemConfigEnum.NOVO_PEDIDO, "DESCRICAOCATEGORIA",
					"Categoria", TipoCampoEnum.TEXTO.getSigla(), null),

			new CampoDinamicoInjector() {

				@SuppressWarnings("all")
				@Override
				public CampoDinamicoValor injectValue(Object pk, DynamicVO produtoVO, Map<String, Object> auxiliar) {

					DynamicVO grupoProdVO = produtoVO.asDymamicVO("GrupoProduto");
					String descricaoCategoria = "";
					try {
						// A product without a group gets an empty description. A failure while
						// reading DESCRGRUPOPROD also leaves it empty, after the marker line and
						// stack trace are printed.
						descricaoCategoria = grupoProdVO != null ? grupoProdVO.asString("DESCRGRUPOPROD") : "";
					} catch (Exception e) {
						System.out.println("[PEC][ERRO][DESCRGRUPOPROD]");
						e.printStackTrace();
					}

					return new CampoDinamicoValor(BigDecimal.valueOf(7l).negate(), OrigemConfigEnum.NOVO_PEDIDO,
							descricaoCategoria, "DESCRICAOCATEGORIA");
				}

			});
	static CampoDinamicoInject fichaTec = new CampoDinamicoInject(
			new CampoDinamico(BigDecimal.valueOf(8l).negate(), OrigemConfigEnum.NOVO_PEDIDO, "FICHATEC",
					"Ficha tecnica", TipoCampoEnum.TEXTO.getSigla(), null),

			new CampoDinamicoInjector() {

				@SuppressWarnings("all")
				@Override
				public CampoDinamicoValor injectValue(Object pk, DynamicVO produtoVO, Map<String, Object> auxiliar) {

					try {
						// The id is written directly as -8. A null produtoVO yields a null value
						// rather than an exception.
						return new CampoDinamicoValor(BigDecimal.valueOf(-8), OrigemConfigEnum.NOVO_PEDIDO,
								produtoVO == null ? null : produtoVO.asString("LINKFICHATEC"), "LINKFICHATEC");
					} catch (Exception e) {
						e.printStackTrace();
						// On an exception this injector returns null instead of a
						// CampoDinamicoValor, so the caller gets no value object for this field.
						return null;
					}

				}

			});

	static CampoDinamicoInject campoUnidade = new CampoDinamicoInject(new CampoDinamico(BigDecimal.ONE.negate(),
			OrigemConfigEnum.NOVO_PEDIDO, "UNIDADE", "Unidade", TipoCampoEnum.TEXTO.getSigla(), null),
			implementacaoCampoUnidade);

	/**
	 * The trailing boolean fills the same slot that the price and stock definitions take from the
	 * helper flags. For fields -9 to -18 it is fixed at false.
	 */
	static CampoDinamicoInject usaMetragem = new CampoDinamicoInject(new CampoDinamico(BigDecimal.valueOf(9).negate(),
			OrigemConfigEnum.NOVO_PEDIDO, "USAMETRAGEM", "Usa metragem", TipoCampoEnum.TEXTO.getSigla(), null, false),
			implementacaoUsaMetragem);

	static CampoDinamicoInject multiploPadrao = new CampoDinamicoInject(
			new CampoDinamico(BigDecimal.valueOf(10).negate(), OrigemConfigEnum.NOVO_PEDIDO, "MULTIPLOPADRAO",
					"Multiplo Padrão", TipoCampoEnum.DECIMAL.getSigla(), null, false),
			implementacaoMultiploPadrao);

	static CampoDinamicoInject tipoControleEstoque = new CampoDinamicoInject(
			new CampoDinamico(BigDecimal.valueOf(11).negate(), OrigemConfigEnum.NOVO_PEDIDO, "TIPOCONTROLE",
					"Tipo de controle de estoque", TipoCampoEnum.TEXTO.getSigla(), null, false),
			implementacaoControle);

	static CampoDinamicoInject grade = new CampoDinamicoInject(
			new CampoDinamico(BigDecimal.valueOf(12).negate(), OrigemConfigEnum.NOVO_PEDIDO, "GRADE", "Grade",
					TipoCampoEnum.TEXTO.getSigla(), null, false),
			implementacaoGrade);

	static CampoDinamicoInject mensagemAlerta = new CampoDinamicoInject(
			new CampoDinamico(BigDecimal.valueOf(13).negate(), OrigemConfigEnum.NOVO_PEDIDO, "MSGALERTA",
					"Mensagem de Alerta", TipoCampoEnum.TEXTO.getSigla(), null, false),
			implementacaoMensagemAlerta);

	static CampoDinamicoInject multiplicador = new CampoDinamicoInject(
			new CampoDinamico(BigDecimal.valueOf(14).negate(), OrigemConfigEnum.NOVO_PEDIDO, "MULTIPLO",
					"Múltipo para venda", TipoCampoEnum.DECIMAL.getSigla(), null, false),
			implementacaoMultiplo);

	static CampoDinamicoInject quantidadeComCasaDecimais = new CampoDinamicoInject(
			new CampoDinamico(BigDecimal.valueOf(15).negate(), OrigemConfigEnum.NOVO_PEDIDO, "DECIMAL",
					"Quantidade com casas decimais", TipoCampoEnum.TEXTO.getSigla(), null, false),
			implementacaoQuantidadeComCasaDecimais);

	static CampoDinamicoInject casasDecimais = new CampoDinamicoInject(
			new CampoDinamico(BigDecimal.valueOf(16).negate(), OrigemConfigEnum.NOVO_PEDIDO, "DECQTD",
					"Decimais para quantidade", TipoCampoEnum.DECIMAL.getSigla(), null, false),
			implementacaoCasasDecimais);

	static CampoDinamicoInject unidadePadrao = new CampoDinamicoInject(
			new CampoDinamico(BigDecimal.valueOf(17).negate(), OrigemConfigEnum.NOVO_PEDIDO, "UNIDADEPADRAO",
					"Unidade Padrão", TipoCampoEnum.TEXTO.getSigla(), null, false),
			implementacaoUnidadePadrao);

	/**
	 * Its origin, ITENS_EDICAO_PEDIDO, matches the one its injector reports.
	 */
	static CampoDinamicoInject quantidade = new CampoDinamicoInject(
			new CampoDinamico(BigDecimal.valueOf(18).negate(), OrigemConfigEnum.ITENS_EDICAO_PEDIDO, "QUANTIDADE",
					"Quantidade", TipoCampoEnum.DECIMAL.getSigla(), null, false),
			implementacaoQuantidade);

	static {
		// This block runs once at class load and fixes the order of the initial list, with
		// tipoControleEstoque added before grade.
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.campoUnidade);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.campoPreco);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.campoFavorito);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.campoEstoque);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.campoPermite);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.campoImagensAlternativas);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.descricaoCategoria);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.fichaTec);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.usaMetragem);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.multiploPadrao);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.tipoControleEstoque);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.grade);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.mensagemAlerta);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.multiplicador);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.quantidadeComCasaDecimais);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.casasDecimais);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.unidadePadrao);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.quantidade);

	}

	/**
	 * Returns one price option per unit: the product's CODVOL first, then each alternative unit
	 * whose EXIBEUNI is "S". ATIVO is not checked here. Alternative prices come from
	 * ComercialUtils.calcularVolumeAlternativo for a quantity of one, based on the main-unit
	 * price.
	 */
	@SuppressWarnings("all")
	private static List<KeyValueObject> calculaPrecoUnidades(DynamicVO produtoVO, BigDecimal codParc,
			ProdutoConsultaPrecoHelper consultaPreco, ProdutoLocalPadraoHelper consultaLocal) {
		BigDecimal codProd = produtoVO.asBigDecimal("CODPROD");
		// The location lookup runs before the try, so its exceptions reach the caller, while
		// failures after this point are caught.
		BigDecimal codLocal = consultaLocal.busca(codProd);
		List<KeyValueObject> opcoes = new ArrayList<>();
		try {
			Collection<DynamicVO> volumesVOs = (Collection<DynamicVO>) produtoVO.getProperty("VolumeAlternativo");

			BigDecimal precoByVolumePrincipal = BigDecimal.ZERO;

			// Grade products take their price from ProdutoControleGradeHelper. Other products are
			// priced by consultaPreco, using the product, its location and " " as the third
			// argument.
			if ("G".equals(produtoVO.asString("TIPCONTEST"))) {
				ProdutoControleGradeHelper controleGradeHelper = new ProdutoControleGradeHelper(produtoVO, consultaPreco,
						consultaLocal);

				// getPreco returns Object because a grade may report a price range. When
				// isIntervaloPreco is false, the value is cast to BigDecimal and used as a single
				// price.
				Object preco = controleGradeHelper.getPreco();
				if (controleGradeHelper.isIntervaloPreco()) {
					// Grade com faixa de preço: cada unidade alternativa recebe o menor e o maior preço
					BigDecimal menorPreco = controleGradeHelper.getMenorPreco();
					BigDecimal maiorPreco = controleGradeHelper.getMaiorPreco();
					// In the range case the main unit receives getPreco's raw value. Each
					// displayed alternative unit receives a two-element array holding its
					// converted lowest and highest prices. The method then returns early and skips
					// the common path below.
					opcoes.add(new KeyValueObject(produtoVO.asString("CODVOL"), preco));

					if (volumesVOs != null) {
						for (DynamicVO volumeVO : volumesVOs) {
							if ("S".equals(volumeVO.asString("EXIBEUNI"))) {
								opcoes.add(new KeyValueObject(volumeVO.asString("CODVOL"),
										new BigDecimal[] {
												ComercialUtils.calcularVolumeAlternativo(produtoVO.asBigDecimal("CODPROD"), volumeVO.asString("CODVOL"), " ", BigDecimal.ONE, menorPreco).getVlrVolAlternativo(),
												ComercialUtils.calcularVolumeAlternativo(produtoVO.asBigDecimal("CODPROD"), volumeVO.asString("CODVOL"), " ", BigDecimal.ONE, maiorPreco).getVlrVolAlternativo()
										}));
							}
						}
					}
					return opcoes;
				} else {
					// From here on, a grade product with a single price follows the same path as a
					// plain product.
					precoByVolumePrincipal = (BigDecimal) preco;
				}

			} else {
				precoByVolumePrincipal = consultaPreco.consulta(codProd, codLocal, " ");
			}

			// Example: a main-unit price of 10 and one displayed alternative unit give two
			// entries: first (CODVOL, 10), then that unit's code with getVlrVolAlternativo
			// computed from 10.
			opcoes.add(new KeyValueObject(produtoVO.asString("CODVOL"), precoByVolumePrincipal));

			if (volumesVOs != null) {
				for (DynamicVO volumeVO : volumesVOs) {
					if ("S".equals(volumeVO.asString("EXIBEUNI"))) {
						opcoes.add(new KeyValueObject(volumeVO.asString("CODVOL"),
								ComercialUtils.calcularVolumeAlternativo(produtoVO.asBigDecimal("CODPROD"),
										volumeVO.asString("CODVOL"), " ", BigDecimal.ONE, precoByVolumePrincipal)
										.getVlrVolAlternativo()));
					}
				}
			}

		} catch (Exception e) {
			// Any failure inside the try is printed, and the options gathered so far are returned,
			// so the result may be partial or empty.
			e.printStackTrace();
		}
		return opcoes;
	}

	/**
	 * Tries the partner's preferred company first and falls back to the company of the order model
	 * note from PreferenciasSistemaHelper only when that is null. Example: a partner with
	 * CODEMPPREF 1 returns 1 without the second lookup; a partner without one returns the model
	 * note's company.
	 */
	public static BigDecimal buscaEmpresa(BigDecimal codParc) {

		BigDecimal empresaPref = buscaEmpresaPreferencial(codParc);
		if (empresaPref == null) {
			try {
				BigDecimal nuNotaModelo = PreferenciasSistemaHelper.getModeloNotaPedido();
				return NotaHelper.findEmpresaModeloNota(nuNotaModelo);
			} catch (Exception e) {
				e.printStackTrace();
				// empresaPref is null on this path, so a failing fallback returns null.
				return empresaPref;
			}
		}
		return empresaPref;
	}

	/**
	 * Rebuilds the list and re-attaches the injectors to five of the fields. This list places grade
	 * before tipoControleEstoque.
	 */
	public static void inicializar() {
		// The list is replaced rather than cleared, so a list obtained before this call keeps its
		// old contents.
		LISTA_CAMPOS_PRODUTOS = new ArrayList<>();

		// Only these five fields have their injector set again, each to the same static instance
		// created at class load. The other thirteen keep whatever injector they currently hold.
		CamposProdutosInjector.campoPreco.setCampoDinamicoInjector(implementacaoCampoPreco);
		CamposProdutosInjector.usaMetragem.setCampoDinamicoInjector(implementacaoUsaMetragem);
		CamposProdutosInjector.multiploPadrao.setCampoDinamicoInjector(implementacaoMultiploPadrao);
		CamposProdutosInjector.mensagemAlerta.setCampoDinamicoInjector(implementacaoMensagemAlerta);
		CamposProdutosInjector.campoUnidade.setCampoDinamicoInjector(implementacaoCampoUnidade);

		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.campoUnidade);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.campoPreco);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.campoFavorito);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.campoEstoque);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.campoPermite);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.campoImagensAlternativas);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.descricaoCategoria);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.fichaTec);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.usaMetragem);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.multiploPadrao);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.grade);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.tipoControleEstoque);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.mensagemAlerta);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.multiplicador);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.quantidadeComCasaDecimais);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.casasDecimais);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.unidadePadrao);
		LISTA_CAMPOS_PRODUTOS.add(CamposProdutosInjector.quantidade);
	}

	/**
	 * Reads CODEMPPREF from the TGFPAR row of the partner, binding the code as a named parameter.
	 * Returns null when no row matches, when the column is SQL NULL, or when the query throws.
	 */
	private static BigDecimal buscaEmpresaPreferencial(BigDecimal codParc) {
		JdbcWrapper jdbc = null;
		NativeSql sql = null;

		try {
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql(jdbc);
			sql.appendSql("SELECT CODEMPPREF FROM TGFPAR WHERE CODPARC = :CODPARC");
			sql.setNamedParameter("CODPARC", codParc);

			ResultSet rs = sql.executeQuery();

			if (!rs.next()) {
				return null;
			}

			return rs.getBigDecimal("CODEMPPREF");

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// finally also runs after the returns inside the try, so the statement and the session
			// are released on every path.
			NativeSql.releaseResources(sql);
			JdbcWrapper.closeSession(jdbc);
		}
		return null;
	}

}
