/*
 * Supplies delivery addresses by delegating to a custom Java module configured in the
 * PecConfiguracaoNovoPedido instance. listar finds the module through CustomHelper, loads its
 * class via PecCustomNovoPedidoAction, asks it for address DTOs within a fresh context, and maps
 * each DTO to an EnderecoEntrega.
 */
package br.com.meldaria.code.pec.adapter.custom.novopedido;

import br.com.meldaria.code.pec.adapter.custom.exceptions.CustomDefaultResponseException;
import br.com.meldaria.code.pec.adapter.custom.helper.CustomHelper;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomListResponse;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomRequest;
import br.com.meldaria.code.pec.adapter.custom.novopedido.dto.PecEnderecoEntregaDTO;
import br.com.meldaria.code.pec.adapter.custom.novopedido.facades.PecCustomNovoPedidoAction;
import br.com.meldaria.code.pec.adapter.custom.novopedido.mapper.CustomEnderecoMapper;
import br.com.meldaria.code.pec.application.novopedido.model.EnderecoEntrega;
import br.com.meldaria.code.pec.application.novopedido.ports.EnderecoEntregaRepository;
import br.com.meldaria.code.pec.model.ModuloJava;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CustomEnderecoRepositoryImpl extends EnderecoEntregaRepository {

    /**
     * Instance and field names that CustomHelper reads to find the module code and class name to
     * load.
     */
    private static final String INSTANCIA = "PecConfiguracaoNovoPedido";
    private static final String CAMPO_MODULO = "CODMODULO";
    private static final String CAMPO_CLASS = "CLASSNAME";

    @Override
    public ArrayList<EnderecoEntrega> listar(BigDecimal codUsuario, BigDecimal codParceiro, BigDecimal codContato) throws Exception {
        ArrayList<EnderecoEntrega> lista = new ArrayList<>();

        CustomHelper customHelper = new CustomHelper(INSTANCIA, CAMPO_MODULO, CAMPO_CLASS);
        ModuloJava moduloJava = customHelper.getModuloJava();

        // A missing module configuration ends the call with CustomDefaultResponseException instead
        // of an empty list.
        if (moduloJava == null)
            throw new CustomDefaultResponseException();

        PecCustomRequest request = new PecCustomRequest();
        // The request object is new and empty; only the user, partner and contact codes reach the
        // custom code.
        PecCustomContext<PecEnderecoEntregaDTO> pecCtx = new PecCustomContext<>(request, codUsuario, codParceiro, codContato);
        // A new action, and thus a new instance of the configured class, is created on every call.
        PecCustomNovoPedidoAction action = new PecCustomNovoPedidoAction(moduloJava.getClassName(), moduloJava.getCodModulo(), EntityFacadeFactory.getDWFFacade());
        PecCustomListResponse<PecEnderecoEntregaDTO> resp = action.listarEnderecosEntrega(pecCtx);
        List<PecEnderecoEntregaDTO> response = resp.getContent();
        // The module's DTO order is kept; a null content list would throw NullPointerException
        // here.
        for (PecEnderecoEntregaDTO dto : response) {
            lista.add(CustomEnderecoMapper.toEndereco(dto));
        }
        return lista;
    }

}
