/*
 * Copies a delivery-address DTO from the adapter layer into the application's EnderecoEntrega
 * model, field by field through setters, in one static call that keeps no state.
 */
package br.com.meldaria.code.pec.adapter.skw.novopedido.mapper;

import br.com.meldaria.code.pec.adapter.skw.novopedido.dto.EnderecoEntregaDTO;
import br.com.meldaria.code.pec.application.novopedido.model.EnderecoEntrega;

public class SkwEnderecoMapper {
    /**
     * Each DTO getter value goes straight to the matching setter with no conversion or validation,
     * so null or empty DTO values reach the model unchanged; a null DTO fails with
     * NullPointerException on the first getter call.
     */
    public static EnderecoEntrega toEndereco(EnderecoEntregaDTO enderecoDTO) {
        EnderecoEntrega enderecoEntrega = new EnderecoEntrega();
        enderecoEntrega.setCodEnderecoEntrega(enderecoDTO.getCodEnderecoEntrega());
        enderecoEntrega.setCodCidade(enderecoDTO.getCodCidade());
        enderecoEntrega.setNomeCidade(enderecoDTO.getNomeCidade());
        enderecoEntrega.setCodBairro(enderecoDTO.getCodBairro());
        enderecoEntrega.setNomeBairro(enderecoDTO.getNomeBairro());
        enderecoEntrega.setCodEndereco(enderecoDTO.getCodEndereco());
        enderecoEntrega.setNomeEndereco(enderecoDTO.getNomeEndereco());
        enderecoEntrega.setNumero(enderecoDTO.getNumero());
        enderecoEntrega.setCep(enderecoDTO.getCep());
        enderecoEntrega.setComplemento(enderecoDTO.getComplemento());
        enderecoEntrega.setCodUf(enderecoDTO.getCodUf());
        enderecoEntrega.setUf(enderecoDTO.getUf());
        enderecoEntrega.setCodEnt(enderecoDTO.getCodEnt());
        enderecoEntrega.setDescricaoEnderecoEntrega(enderecoDTO.getDescricaoEnderecoEntrega());

        return enderecoEntrega;
    }
}
