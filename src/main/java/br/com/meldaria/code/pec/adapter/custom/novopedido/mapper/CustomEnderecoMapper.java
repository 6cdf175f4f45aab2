/*
 * Copies the delivery-address code and the city code from the incoming address DTO into a new
 * EnderecoEntrega.
 */
package br.com.meldaria.code.pec.adapter.custom.novopedido.mapper;

import br.com.meldaria.code.pec.adapter.custom.novopedido.dto.PecEnderecoEntregaDTO;
import br.com.meldaria.code.pec.application.novopedido.model.EnderecoEntrega;

public class CustomEnderecoMapper {
    /**
     * Only these two fields are set on the new object. A null DTO fails with a
     * NullPointerException at the first getter.
     */
    public static EnderecoEntrega toEndereco(PecEnderecoEntregaDTO enderecoEntregaDTO){
        EnderecoEntrega endereco = new EnderecoEntrega();
        endereco.setCodEnderecoEntrega(enderecoEntregaDTO.getCodEnderecoEntrega());
        endereco.setCodCidade(enderecoEntregaDTO.getCodCidade());
        return endereco;
    }
}
