/*
 * Forwards its three codes unchanged to the TipoNegociacaoRepository given at construction.
 */
package br.com.meldaria.code.pec.application.novopedido.services;

import br.com.meldaria.code.pec.application.novopedido.model.TipoNegociacao;
import br.com.meldaria.code.pec.application.novopedido.ports.TipoNegociacaoRepository;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ListarTipoNegociacao {
    private TipoNegociacaoRepository tipoNegociacaoRepository;

    public ListarTipoNegociacao(TipoNegociacaoRepository tipoNegociacaoRepository) {
        this.tipoNegociacaoRepository = tipoNegociacaoRepository;
    }

    public ArrayList<TipoNegociacao> execute(BigDecimal codUsuario, BigDecimal codParceiro, BigDecimal codContato) throws Exception{
    	// The repository's list is returned as is, so a null result or a thrown exception reaches
    	// the caller unchanged; a null repository fails here.
    	return tipoNegociacaoRepository.listar(codUsuario, codParceiro, codContato);
    }
}
