/*
 * listar ignores its three codes and returns null unless a subclass overrides it; it declares
 * Exception but throws nothing here.
 */
package br.com.meldaria.code.pec.application.novopedido.ports;

import br.com.meldaria.code.pec.application.novopedido.model.TipoNegociacao;

import java.math.BigDecimal;
import java.util.ArrayList;

public class TipoNegociacaoRepository {
	
	public ArrayList<TipoNegociacao> listar(BigDecimal codUsuario, BigDecimal codParceiro, BigDecimal codContato) throws Exception{
		return null;
	}
	
}
