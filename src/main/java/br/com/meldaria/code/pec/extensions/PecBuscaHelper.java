/*
 * Runs a search over one of five entity kinds and turns each result row into a PecModel filled
 * with dynamic field values. The constructor maps the model class to an OrigemConfigEnum origin
 * and picks the field injectors. buscaPaginada then opens a JapeSession, builds a WHERE clause
 * from the filter and the configured fields, queries the entity with ordering and paging, and
 * hands the rows to buildRetorno. buildRetorno creates the model matching the origin and copies
 * each configured field, choosing the read method by field type. The PecPageResponse passed in is
 * filled in place and also returned.
 */
package br.com.meldaria.code.pec.extensions;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.enums.TipoCampoEnum;
import br.com.meldaria.code.pec.extensions.financeiro.PecFinanceiro;
import br.com.meldaria.code.pec.extensions.os.PecItemOrdemServico;
import br.com.meldaria.code.pec.extensions.os.PecOrdemServico;
import br.com.meldaria.code.pec.extensions.pedidos.PecPedido;
import br.com.meldaria.code.pec.extensions.pedidos.PecProduto;
import br.com.meldaria.code.pec.helper.CamposDinamicosHelper;
import br.com.meldaria.code.pec.helper.busca.BuscaHelper;
import br.com.meldaria.code.pec.helper.busca.QueryBuilderHelper;
import br.com.meldaria.code.pec.helper.injects.CamposInjectsHelper;
import br.com.meldaria.code.pec.model.CampoDinamico;
import br.com.meldaria.code.pec.model.CampoDinamicoInject;
import br.com.meldaria.code.pec.model.Filtro;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.util.FinderWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.TimeUtils;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class PecBuscaHelper {

	private PecContexto pecContexto;
	private Filtro filtro;
	/**
	 * Set by the constructor from the model class; stays null when the class is none of the five
	 * handled ones.
	 */
	private OrigemConfigEnum origemConfigEnum;
	/**
	 * Injectors passed to QueryBuilderHelper for the WHERE clause and on to buildRetorno; taken
	 * from the shared map when the caller passes null.
	 */
	private List<CampoDinamicoInject> camposDinamicosInjectors;

	public PecBuscaHelper(PecContexto pecContexto, Class classe, Filtro filtro,
			List<CampoDinamicoInject> camposDinamicosInjectors) {
		this.pecContexto = pecContexto;
		this.filtro = filtro;
		// Each branch compares the class by identity, so a subclass of these model classes matches
		// no branch. A null injector list is replaced by the shared map entry keyed by the
		// origin's toString().
		if (classe == PecProduto.class) {
			this.origemConfigEnum = OrigemConfigEnum.NOVO_PEDIDO;
			this.camposDinamicosInjectors = camposDinamicosInjectors == null
					? CamposInjectsHelper.mapCamposDinamicosInject.get(OrigemConfigEnum.NOVO_PEDIDO.toString())
					: camposDinamicosInjectors;
		}
		if (classe == PecFinanceiro.class) {
			this.origemConfigEnum = OrigemConfigEnum.LISTA_FINANCEIRO;
			this.camposDinamicosInjectors = camposDinamicosInjectors == null
					? CamposInjectsHelper.mapCamposDinamicosInject.get(OrigemConfigEnum.LISTA_FINANCEIRO.toString())
					: camposDinamicosInjectors;
		}
		if (classe == PecPedido.class) {
			this.origemConfigEnum = OrigemConfigEnum.LISTA_PEDIDO;
			this.camposDinamicosInjectors = camposDinamicosInjectors == null
					? CamposInjectsHelper.mapCamposDinamicosInject.get(OrigemConfigEnum.LISTA_PEDIDO.toString())
					: camposDinamicosInjectors;
		}
		if (classe == PecOrdemServico.class) {
			this.origemConfigEnum = OrigemConfigEnum.LISTA_OS;
			this.camposDinamicosInjectors = camposDinamicosInjectors == null
					? CamposInjectsHelper.mapCamposDinamicosInject.get(OrigemConfigEnum.LISTA_OS.toString())
					: camposDinamicosInjectors;
		}
		if (classe == PecItemOrdemServico.class) {
			this.origemConfigEnum = OrigemConfigEnum.LISTA_ITEM_OS;
			this.camposDinamicosInjectors = camposDinamicosInjectors == null
					? CamposInjectsHelper.mapCamposDinamicosInject.get(OrigemConfigEnum.LISTA_ITEM_OS.toString())
					: camposDinamicosInjectors;
		}
	}

	/**
	 * Always paginated, using the page and size the response already holds, the page request's
	 * parameters as auxiliary data, and configuration number 1. The context must have been built
	 * from a PecPageRequest, since getPageRequest() is dereferenced here.
	 */
	public PecPageResponse buscaPaginada(PecPageResponse pecPageResponse) {
		return buscaPaginada(pecPageResponse, filtro, true, pecPageResponse.getPage(), pecPageResponse.getSize(),
				pecContexto.getPageRequest().getParametros(), BigDecimal.ONE);
	}

	private PecPageResponse buscaPaginada(PecPageResponse pecPageResponse, Filtro filtro, Boolean isPaginada,
			Integer page, Integer size, Map<String, Object> auxiliar, BigDecimal codConfiguracao) {
		JapeSession.SessionHandle hnd = null;
		try {
			// The session is opened before the field helper and finder run; the finally block
			// closes it whether the search succeeds or throws.
			hnd = JapeSession.open();
			// The origin's primary key name is the only entry of a mutable list given to the field
			// helper with the configuration number; its field list drives both the WHERE clause
			// and which values are copied.
			CamposDinamicosHelper camposDinamicosHelper = new CamposDinamicosHelper(this.origemConfigEnum,
					new ArrayList<>(Arrays.asList(new String[] { this.origemConfigEnum.getNomePk() })),
					codConfiguracao);
			List<CampoDinamico> camposDinamicosWhere = camposDinamicosHelper.getCampos();
			camposDinamicosWhere = camposDinamicosHelper.getCampos();
			QueryBuilderHelper queryBuilder = new QueryBuilderHelper(filtro, camposDinamicosHelper,
					this.camposDinamicosInjectors);
			String where = queryBuilder.buildWhere();
			EntityFacade dwf = EntityFacadeFactory.getDWFFacade();
			// The same WHERE string filters this query and the count query below, so the total
			// reflects the filter.
			FinderWrapper busca = new FinderWrapper(this.origemConfigEnum.getInstancia(), where);
			// Ordering from the filter is applied to the finder; page and size limits are added
			// only when isPaginada is true.
			BuscaHelper.addOrdenacao(filtro, busca);
			if (isPaginada) {
				BuscaHelper.addPaginacao(busca, page, size);
			}
			Collection<DynamicVO> retornoBusca = dwf.findByDynamicFinderAsVO(busca);
			buildRetorno(pecPageResponse, retornoBusca, camposDinamicosWhere, this.camposDinamicosInjectors, auxiliar);
			// The total is counted on the table name with the same WHERE, independent of page and
			// size, and the response derives its pagination from it.
			pecPageResponse.buildPagination(BuscaHelper.totalElementosPaginacao(this.origemConfigEnum.getNomeTabela(), where));
		} catch (Exception e) {
			e.printStackTrace();
			return pecPageResponse;
		} finally {
			JapeSession.close(hnd);
		}

		return pecPageResponse;
	}

	private void buildRetorno(PecPageResponse pecPageResponse, Collection<DynamicVO> retornoBusca,
			List<CampoDinamico> camposDinamicos, List<CampoDinamicoInject> camposDinamicosInjectors,
			Map<String, Object> auxiliar) {
		// One model per row, in finder order: the origin picks the model type and its key, which
		// is the origin's primary key column except for service order items, keyed by the NUMOS
		// and NUMITEM pair.
		for (DynamicVO dynamicVO : retornoBusca) {
			PecModel pecModel = null;
			if (OrigemConfigEnum.NOVO_PEDIDO.equals(this.origemConfigEnum)) {
				pecModel = new PecProduto(pecContexto, dynamicVO.asBigDecimal(this.origemConfigEnum.getNomePk()));
			} else if (OrigemConfigEnum.LISTA_FINANCEIRO.equals(this.origemConfigEnum)) {
				pecModel = new PecFinanceiro(pecContexto, dynamicVO.asBigDecimal(this.origemConfigEnum.getNomePk()));
			} else if (OrigemConfigEnum.LISTA_PEDIDO.equals(this.origemConfigEnum)) {
				pecModel = new PecPedido(pecContexto, dynamicVO.asBigDecimal(this.origemConfigEnum.getNomePk()));
			} else if (OrigemConfigEnum.LISTA_OS.equals(this.origemConfigEnum)) {
				pecModel = new PecOrdemServico(pecContexto, dynamicVO.asBigDecimal(this.origemConfigEnum.getNomePk()));
			} else if (OrigemConfigEnum.LISTA_ITEM_OS.equals(this.origemConfigEnum)) {
				pecModel = new PecItemOrdemServico(pecContexto, dynamicVO.asBigDecimal("NUMOS"),
						dynamicVO.asBigDecimal("NUMITEM"));
			}
			for (CampoDinamico campoDinamico : camposDinamicos) {
				// INTEIRO, DECIMAL and HORA fields are read as BigDecimal in the else branch
				// below; every other type goes to its own accessor.
				if (!(TipoCampoEnum.INTEIRO.equals(TipoCampoEnum.getTipoCampoEnumSigla(campoDinamico.getTipoCampo()))
						|| TipoCampoEnum.DECIMAL
								.equals(TipoCampoEnum.getTipoCampoEnumSigla(campoDinamico.getTipoCampo()))
						|| TipoCampoEnum.HORA.equals(TipoCampoEnum.getTipoCampoEnumSigla(campoDinamico.getTipoCampo())))) {
					if (TipoCampoEnum.DATA.equals(TipoCampoEnum.getTipoCampoEnumSigla(campoDinamico.getTipoCampo()))) {
						try {
							// When the stored value is a TimeUtils.OnlyDate it is rewrapped as a
							// plain Timestamp with the same milliseconds; a null value stays null.
							TimeUtils.OnlyDate data = (TimeUtils.OnlyDate) (Object) dynamicVO.asTimestamp(campoDinamico.getNomeCampo());
							pecModel.setFieldValue(campoDinamico.getNomeCampo(),
									data != null ? new Timestamp(data.getTime()) : null);
						} catch (Exception e) {
							// Reached when the value is not a TimeUtils.OnlyDate and the cast
							// throws; the Timestamp is then stored as returned.
							pecModel.setFieldValue(campoDinamico.getNomeCampo(),
									dynamicVO.asTimestamp(campoDinamico.getNomeCampo()));
						}
					} else if (TipoCampoEnum.DATA_HORA
							.equals(TipoCampoEnum.getTipoCampoEnumSigla(campoDinamico.getTipoCampo()))) {
						// Copies the value into a new Timestamp built from its milliseconds, so
						// any nanoseconds below a millisecond are dropped; null stays null.
						Timestamp data = dynamicVO.asTimestamp(campoDinamico.getNomeCampo());
						pecModel.setFieldValue(campoDinamico.getNomeCampo(),
								data != null ? new Timestamp(data.getTime()) : null);
					} else if (TipoCampoEnum.TEXTO_LONGO
							.equals(TipoCampoEnum.getTipoCampoEnumSigla(campoDinamico.getTipoCampo()))) {
						// Long text is read as a CLOB value rather than a String.
						pecModel.setFieldValue(campoDinamico.getNomeCampo(),
								dynamicVO.asClob(campoDinamico.getNomeCampo()));
					} else {
						// Any other non-numeric type, including a code that matches no constant,
						// is read as a String.
						pecModel.setFieldValue(campoDinamico.getNomeCampo(),
								dynamicVO.asString(campoDinamico.getNomeCampo()));
					}
				} else {
					pecModel.setFieldValue(campoDinamico.getNomeCampo(),
							dynamicVO.asBigDecimal(campoDinamico.getNomeCampo()));
				}
				
			}
			pecPageResponse.addRow(pecModel);
		}
	}

}
