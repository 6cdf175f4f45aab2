/*
 * Base class whose save and listar ignore their arguments and return null, so callers get data
 * only from a subclass that overrides them.
 */
package br.com.meldaria.code.pec.application.novopedido.ports;

import br.com.meldaria.code.pec.application.novopedido.model.EnderecoEntrega;

import java.math.BigDecimal;
import java.util.ArrayList;

public abstract class EnderecoEntregaRepository {
	public EnderecoEntrega save(EnderecoEntrega enderecoEntrega) {
		return null;
	}
	
	public ArrayList<EnderecoEntrega> listar(BigDecimal codUsuario, BigDecimal codParceiro, BigDecimal codContato) throws Exception{
		return null;
	}
	
}
