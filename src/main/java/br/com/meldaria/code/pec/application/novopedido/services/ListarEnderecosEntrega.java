/*
 * Forwards its three codes unchanged to the EnderecoEntregaRepository given at construction.
 */
package br.com.meldaria.code.pec.application.novopedido.services;

import br.com.meldaria.code.pec.application.novopedido.model.EnderecoEntrega;
import br.com.meldaria.code.pec.application.novopedido.ports.EnderecoEntregaRepository;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ListarEnderecosEntrega {
    private EnderecoEntregaRepository enderecoRepository;

    public ListarEnderecosEntrega(EnderecoEntregaRepository enderecoRepository) {
        this.enderecoRepository = enderecoRepository;
    }

    public ArrayList<EnderecoEntrega> execute(BigDecimal codUsuario, BigDecimal codParceiro, BigDecimal codContato) throws Exception{
    	// The repository's list is returned as is, so a null result or a thrown exception reaches
    	// the caller unchanged; a null repository fails here.
    	return enderecoRepository.listar(codUsuario, codParceiro, codContato);
    }
}
