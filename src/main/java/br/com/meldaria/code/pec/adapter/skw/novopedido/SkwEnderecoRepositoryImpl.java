/*
 * Supplies delivery addresses for a new order. It loads DTOs through EnderecoEntregaHelper and
 * maps each one to a domain EnderecoEntrega with SkwEnderecoMapper.
 */
package br.com.meldaria.code.pec.adapter.skw.novopedido;

import br.com.meldaria.code.pec.adapter.skw.novopedido.dto.EnderecoEntregaDTO;
import br.com.meldaria.code.pec.adapter.skw.novopedido.helper.EnderecoEntregaHelper;
import br.com.meldaria.code.pec.adapter.skw.novopedido.mapper.SkwEnderecoMapper;
import br.com.meldaria.code.pec.application.novopedido.model.EnderecoEntrega;
import br.com.meldaria.code.pec.application.novopedido.ports.EnderecoEntregaRepository;

import java.math.BigDecimal;
import java.util.ArrayList;

public class SkwEnderecoRepositoryImpl extends EnderecoEntregaRepository {

    @Override
    public ArrayList<EnderecoEntrega> listar(BigDecimal codUsuario, BigDecimal codParceiro, BigDecimal codContato) {
        ArrayList<EnderecoEntrega> lista = new ArrayList<>();
        EnderecoEntregaHelper enderecoEntregaHelper = new EnderecoEntregaHelper();
        // The result matches the helper's list one to one and in the same order, so an empty
        // helper list gives an empty result.
        ArrayList<EnderecoEntregaDTO> dtos = enderecoEntregaHelper.listar();

        for(EnderecoEntregaDTO enderecoDTO : dtos) {
            lista.add(SkwEnderecoMapper.toEndereco(enderecoDTO));
        }

        return lista;
    }
}
