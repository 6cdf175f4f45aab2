/*
 * Reads the advanced filters stored in the PecFiltros and PecFiltrosOpcoes entities, limited to
 * the new-order origin key, and turns one chosen filter into a parenthesised SQL fragment. Each
 * data method opens a JapeSession, queries, and closes the session in finally. Any exception is
 * printed and swallowed, so callers get whatever was collected so far, or null from buscaById.
 * buildQuery reloads the stored filter by its code and fills the ${VALOR}, ${VALOR1} and ${VALOR2}
 * placeholders of its expression according to the filter type and presentation type.
 */
package br.com.meldaria.code.pec.helper.busca;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.model.FiltroAvancado;
import br.com.meldaria.code.pec.model.KeyValueObject;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.util.FinderWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.TimeUtils;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FiltroAvancadoHelper {

	public static List<FiltroAvancado> listar() {
		List<FiltroAvancado> filtros = new ArrayList<>();
		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
			// The finder compares ORIGEM with the key of NOVO_PEDIDO, so filters of any other
			// origin are never listed.
			FinderWrapper finderFiltros = new FinderWrapper("PecFiltros", "this.ORIGEM = '" + OrigemConfigEnum.NOVO_PEDIDO.getChave() + "'");
			Collection<DynamicVO> filtrosVOs = dwfFacade.findByDynamicFinderAsVO(finderFiltros);
			for (DynamicVO filtroVO : filtrosVOs) {
				filtros.add(new FiltroAvancado(filtroVO));
			}
		} catch (Exception e) {
			// A failure mid-loop returns the filters already added, or an empty list, instead of
			// propagating the exception.
			e.printStackTrace();
		} finally {
			JapeSession.close(hnd);
		}
		return filtros;
	}

	public static List<KeyValueObject> buildOpcoes(BigDecimal codFiltro) {
		List<KeyValueObject> opcoes = new ArrayList<>();
		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
			// The filter code is concatenated through its toString, so options come only from that
			// filter and the same origin.
			FinderWrapper finderOpcoes = new FinderWrapper("PecFiltrosOpcoes", "this.ORIGEM = '" + OrigemConfigEnum.NOVO_PEDIDO.getChave() + "' AND this.CODFTR = " + codFiltro);
			Collection<DynamicVO> opcoesVOs = dwfFacade.findByDynamicFinderAsVO(finderOpcoes);
			for (DynamicVO opcaoVO : opcoesVOs) {
				// Each option is built from the VALOR column followed by the DESCRICAO column.
				opcoes.add(new KeyValueObject(opcaoVO.asString("VALOR"), opcaoVO.asString("DESCRICAO")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JapeSession.close(hnd);
		}
		return opcoes;
	}

	public static FiltroAvancado buscaById(BigDecimal codFiltro) {
		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			JapeWrapper filtroDAO = JapeFactory.dao("PecFiltros");
			// The primary key has three parts, in this order: the constant one, the filter code
			// and the origin key.
			DynamicVO filtroVO = filtroDAO.findByPK(BigDecimal.ONE, codFiltro, OrigemConfigEnum.NOVO_PEDIDO.getChave());
			return new FiltroAvancado(filtroVO);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JapeSession.close(hnd);
		}
		// Reached only when the lookup or the FiltroAvancado construction threw.
		return null;
	}

	/**
	 * The result always starts with an opening parenthesis; for a null filter it is just "(" with
	 * no closing one.
	 */
	public static String buildQuery(FiltroAvancado filtroAvancado) {
		StringBuilder where = new StringBuilder("(");
		if (filtroAvancado == null) {
			return where.toString();
		}

		// Only the code comes from the incoming filter; type, expression and presentation type
		// come from the stored record, while the value is still taken from the incoming filter.
		FiltroAvancado filtroAvancadoDetalhe = FiltroAvancadoHelper.buscaById(filtroAvancado.getCodFiltro());
		/** Monta Query de acordo com os tipos de filtros avançados*/
		switch (filtroAvancadoDetalhe.getTipo()) {
			// A checkbox filter has no value, so its stored expression is used as is.
			case CHECKBOX:
				where.append(filtroAvancadoDetalhe.getExpressao());
				break;
			case INPUT:
				where.append(buidQueryInput(filtroAvancado.getValor(), filtroAvancadoDetalhe));
				break;
			case RANGE:
				where.append(buidQueryRange(filtroAvancado.getValor(), filtroAvancadoDetalhe));
				break;
			case OPTIONS:
				where.append(buidQueryInput(filtroAvancado.getValor(), filtroAvancadoDetalhe));
				break;
			// Unhandled types leave an empty "()" in the result.
			default:
		}
		where.append(")");
		return where.toString();
	}

	private static String buidQueryInput(Object valor, FiltroAvancado filtroAvancado) {
		// Every occurrence is replaced; for example, the value O'Brien in NOME = '${VALOR}' gives
		// NOME = 'O''Brien'.
		String expressao = filtroAvancado.getExpressao().replace("${VALOR}", escapaValor(valor));
		return expressao;
	}

	private static String escapaValor(Object valor) {
		// Single quotes are doubled for SQL literals; a null value becomes the text null.
		return String.valueOf(valor).replace("'", "''");
	}

	private static String buidQueryRange(Object valor, FiltroAvancado filtroAvancado) {

		// "D" routes to date formatting and "I" to integer formatting; any other presentation type
		// substitutes the escaped text.
		if ("D".equals(filtroAvancado.getTipoApres())) {
			return buidQueryRangeData(valor, filtroAvancado.getExpressao());
		} else if ("I".equals(filtroAvancado.getTipoApres())) {
			return buidQueryRangeNumber(valor, filtroAvancado.getExpressao());
		}

		// The expression must contain AND, and the text after the first AND starts the upper
		// bound, for example "V >= ${VALOR1} AND V <= ${VALOR2}". That bound is matched as "AND "
		// plus the trimmed tail and is replaced by a space when no second value exists, which
		// gives "V >= 5  ".
		String[] divisao = filtroAvancado.getExpressao().split("AND");
		String expressaoMax = "AND " + divisao[1].trim();
		if (valor instanceof ArrayList) {
			@SuppressWarnings("unchecked") ArrayList<String> valores = (ArrayList<String>) valor;
			// Only a list of exactly two fills both bounds; any other size uses just its first
			// element.
			Boolean has2Valores = valores.size() == 2;
			String valorInicial = escapaValor(valores.get(0));
			String valorFinal = has2Valores ? escapaValor(valores.get(1)) : null;

			if (has2Valores) {
				return filtroAvancado.getExpressao().replace("${VALOR1}", valorInicial).replace("${VALOR2}", valorFinal);
			} else {
				return filtroAvancado.getExpressao().replace("${VALOR1}", valorInicial).replace(expressaoMax, " ");
			}
		} else {
			String valorInicial = escapaValor(valor);
			return filtroAvancado.getExpressao().replace("${VALOR1}", valorInicial).replace(expressaoMax, " ");
		}
	}

	private static String buidQueryRangeData(Object valor, String expressao) {
		String[] divisao = expressao.split("AND");
		String expressaoMax = "AND " + divisao[1].trim();
		if (valor instanceof ArrayList) {
			@SuppressWarnings("unchecked") ArrayList<String> datas = (ArrayList<String>) valor;
			Boolean has2Valores = datas.size() == 2;
			// Dates are parsed by TimeUtils and rewritten as yyyyMMdd text, so they are not
			// quote-escaped.
			Timestamp dataInicial = TimeUtils.buildTimestamp(datas.get(0).toString());
			Timestamp dataFinal = has2Valores ? TimeUtils.buildTimestamp(datas.get(1).toString()) : null;

			if (has2Valores) {
				expressao = expressao.replace("${VALOR1}", TimeUtils.formataYYYYMMDD(dataInicial)).replace("${VALOR2}", TimeUtils.formataYYYYMMDD(dataFinal));
			} else {
				expressao = expressao.replace("${VALOR1}", TimeUtils.formataYYYYMMDD(dataInicial)).replace(expressaoMax, " ");
			}
		} else {
			Timestamp dataInicial = TimeUtils.buildTimestamp(valor.toString());
			expressao = expressao.replace("${VALOR1}", TimeUtils.formataYYYYMMDD(dataInicial)).replace(expressaoMax, " ");
		}
		return expressao;
	}

	private static String buidQueryRangeNumber(Object valor, String expressao) {
		String[] divisao = expressao.split("AND");
		String expressaoMax = "AND " + divisao[1].trim();
		if (valor instanceof ArrayList) {
			@SuppressWarnings("unchecked") ArrayList<Double> datas = (ArrayList<Double>) valor;
			Boolean has2Valores = datas.size() == 2;
			Double valorMin = datas.get(0);
			Double valorMax = has2Valores ? datas.get(1) : null;

			if (has2Valores) {
				// intValue truncates, so 12.9 becomes 12.
				expressao = expressao.replace("${VALOR1}", String.valueOf(valorMin.intValue())).replace("${VALOR2}", String.valueOf(valorMax.intValue()));
			} else {
				expressao = expressao.replace("${VALOR1}", String.valueOf(valorMin.intValue())).replace(expressaoMax, " ");
			}
		} else {
			// A value that is not a list must be a Double here, or the cast throws.
			Double valorMin = (Double) valor;
			expressao = expressao.replace("${VALOR1}", String.valueOf(valorMin.intValue())).replace(expressaoMax, " ");
		}
		return expressao;
	}
}
