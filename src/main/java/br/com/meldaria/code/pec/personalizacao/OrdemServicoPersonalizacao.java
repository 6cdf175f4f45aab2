/*
 * Routes OrdemServico listing, detail and item listing to an extension class named by the
 * inherited moduloJava. Each method first resets defaultResponse. It builds a request carrying its
 * origin, a dynamic-field map from CamposInjectsHelper and the caller's auxilicarInject map. It
 * wraps the request in a PecContexto with the user, partner and contact codes and runs a new
 * PecOrdemServicoAction. The context's isDefaultResponse afterwards chooses between returning the
 * extension's result and signalling the caller to use its own processing.
 */
package br.com.meldaria.code.pec.personalizacao;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecPageRequest;
import br.com.meldaria.code.pec.extensions.PecPageResponse;
import br.com.meldaria.code.pec.extensions.PecRequest;
import br.com.meldaria.code.pec.extensions.PecResponse;
import br.com.meldaria.code.pec.extensions.os.PecDetalheOrdemServico;
import br.com.meldaria.code.pec.extensions.os.PecItemOrdemServico;
import br.com.meldaria.code.pec.extensions.os.PecOrdemServico;
import br.com.meldaria.code.pec.extensions.os.PecOrdemServicoAction;
import br.com.meldaria.code.pec.helper.injects.CamposInjectsHelper;
import br.com.meldaria.code.pec.model.CampoDinamicoValor;
import br.com.meldaria.code.pec.model.Filtro;
import br.com.meldaria.code.pec.telas.OrdemServicoConfiguracao;
import br.com.meldaria.code.pec.utils.PageResponse;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.modelcore.MGEModelException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrdemServicoPersonalizacao extends PecPersonalizacao {

	public OrdemServicoPersonalizacao(BigDecimal codUsuario, BigDecimal codParceiro, BigDecimal codContato, EntityFacade dwfFacade) {
		// The base constructor resolves the module from a fresh OrdemServicoConfiguracao, which
		// fixes moduloJava and existePersonalizacao for every method below.
		super(new OrdemServicoConfiguracao(), codUsuario, codParceiro, codContato, dwfFacade);
	}

	/**
	 * Returns null with defaultResponse() true when no extension is configured or the extension
	 * declines. Otherwise it returns the extension's page built into a PageResponse. Any failure
	 * sets the flag false and is rethrown as MGEModelException with only the message.
	 */
	public <T> PageResponse<List<T>> listar(int page, int size, Boolean isMobile, Filtro filtro, Map<String, Object> auxilicarInject) throws MGEModelException {
		defaultResponse = true;
		try {
			if (!existePersonalizacao) { return null; }

			// The field map is taken from the LISTA_PEDIDO entry while the request is tagged
			// LISTA_OS, so edits to that entry also reach this list.
			PecPageRequest pageRequest = new PecPageRequest(OrigemConfigEnum.LISTA_OS, page, size, "", filtro, isMobile, CamposInjectsHelper.mapCamposDinamicosInject.get(OrigemConfigEnum.LISTA_PEDIDO.toString()), auxilicarInject);
			PecContexto<PecOrdemServico> pecCtx = new PecContexto<PecOrdemServico>(pageRequest, codUsuario, codParceiro, codContato);
			PecOrdemServicoAction action = new PecOrdemServicoAction(moduloJava.getClassName(), moduloJava.getCodModulo(), dwfFacade);
			PecPageResponse<PecOrdemServico> resp = action.listar(pecCtx);
			defaultResponse = pecCtx.isDefaultResponse();
			if (defaultResponse) {
				return null;
			}
			// Casting through the raw PageResponse type lets the caller bind any T. The cast is
			// unchecked, so element types are not verified here.
			return (PageResponse<List<T>>) (PageResponse) resp.build();
		} catch (Exception e) {
			defaultResponse = false;
			e.printStackTrace();
			throw new MGEModelException(e.getMessage());
		}
	}

	/**
	 * Unlike the list methods, never throws and never returns null. An empty list covers no
	 * extension, a declined request and a failure. defaultResponse() is true for the first two and
	 * false after a failure.
	 */
	public ArrayList<CampoDinamicoValor> detalhes(Map<String, Object> auxilicarInject) {
		defaultResponse = true;
		try {
			if (existePersonalizacao) {
				// The field map again comes from a pedido entry, DETALHE_PEDIDO, although the
				// request is tagged DETALHE_OS.
				PecRequest request = new PecRequest(OrigemConfigEnum.DETALHE_OS, false, CamposInjectsHelper.mapCamposDinamicosInject.get(OrigemConfigEnum.DETALHE_PEDIDO.toString()), auxilicarInject);
				PecContexto<PecDetalheOrdemServico> pecCtx = new PecContexto<PecDetalheOrdemServico>(request, codUsuario, codParceiro, codContato);

				PecOrdemServicoAction action = new PecOrdemServicoAction(moduloJava.getClassName(), moduloJava.getCodModulo(), dwfFacade);
				PecResponse<PecDetalheOrdemServico> resp = action.detalhes(pecCtx);
				defaultResponse = pecCtx.isDefaultResponse();
				if (!defaultResponse) {
					return resp.buildAsArrayList();
				}
			}
			return new ArrayList<CampoDinamicoValor>();
		} catch (Exception e) {
			defaultResponse = false;
			e.printStackTrace();
			return new ArrayList<CampoDinamicoValor>();
		}
	}

	
	/**
	 * Same flow and outcomes as listar, but tagged LISTA_ITEM_OS and run through listarItens. It
	 * also draws its field map from the LISTA_PEDIDO entry.
	 */
	public <T> PageResponse<List<T>> listaItens(int page, int size, Boolean isMobile, Filtro filtro, Map<String, Object> auxilicarInject) throws MGEModelException {
		defaultResponse = true;
		try {
			if (!existePersonalizacao) { return null; }

			PecPageRequest pageRequest = new PecPageRequest(OrigemConfigEnum.LISTA_ITEM_OS, page, size, "", filtro, isMobile, CamposInjectsHelper.mapCamposDinamicosInject.get(OrigemConfigEnum.LISTA_PEDIDO.toString()), auxilicarInject);
			PecContexto<PecItemOrdemServico> pecCtx = new PecContexto<PecItemOrdemServico>(pageRequest, codUsuario, codParceiro, codContato);
			PecOrdemServicoAction action = new PecOrdemServicoAction(moduloJava.getClassName(), moduloJava.getCodModulo(), dwfFacade);
			PecPageResponse<PecItemOrdemServico> resp = action.listarItens(pecCtx);
			defaultResponse = pecCtx.isDefaultResponse();
			if (defaultResponse) {
				return null;
			}
			return (PageResponse<List<T>>) (PageResponse) resp.build();
		} catch (Exception e) {
			defaultResponse = false;
			e.printStackTrace();
			throw new MGEModelException(e.getMessage());
		}
	}
}
