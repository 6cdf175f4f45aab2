/*
 * Checks order configuration send hours and sets the visibility of entries in the static list
 * CamposProdutosInjector.LISTA_CAMPOS_PRODUTOS. On insert and update, a send start hour later than
 * the end hour is rejected. The entry at index 1 is shown unless OCULTAPREC is "S", and the entry
 * at index 3 is shown only when VSSALDO is "S". Because the list is static, these settings are
 * shared by every user of the class in the same JVM.
 */
package br.com.meldaria.code.pec.listeners;

import br.com.meldaria.code.pec.injects.CamposProdutosInjector;
import br.com.meldaria.jape.event.ModifingFields;
import br.com.meldaria.jape.event.PersistenceEvent;
import br.com.meldaria.jape.event.PersistenceEventAdapter;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;

import java.math.BigDecimal;

public class PecConfiguracaoNovoPedidoListener extends PersistenceEventAdapter {

    private static final long serialVersionUID = 1L;

    @Override
    public void beforeInsert(PersistenceEvent event) throws Exception {
        DynamicVO configPedidosVO = (DynamicVO) event.getVo();

        validacaoHorario(configPedidosVO);

        // On insert both visibilities are applied unconditionally from the new row's values.
        CamposProdutosInjector.LISTA_CAMPOS_PRODUTOS.get(1).getCampoDinamico().setExibir(!("S".equals(configPedidosVO.asString("OCULTAPREC"))));
        CamposProdutosInjector.LISTA_CAMPOS_PRODUTOS.get(3).getCampoDinamico().setExibir("S".equals(configPedidosVO.asString("VSSALDO")));
    }

    @Override
    public void beforeUpdate(PersistenceEvent event) throws Exception {
        DynamicVO configPedidosVO = (DynamicVO) event.getVo();
        ModifingFields modifingFields = event.getModifingFields();

        validacaoHorario(configPedidosVO);

        if(modifingFields.isModifing("CODMODULO")) {
            // Runs before the flag updates below, so any flag changed in the same update is
            // applied to the list as inicializar leaves it.
            CamposProdutosInjector.inicializar();
        }

        // Only changed flags are reapplied; unchanged ones keep the list's current state.
        if(modifingFields.isModifing("OCULTAPREC"))
            CamposProdutosInjector.LISTA_CAMPOS_PRODUTOS.get(1).getCampoDinamico().setExibir(!("S".equals(configPedidosVO.asString("OCULTAPREC"))));

        if(modifingFields.isModifing("VSSALDO"))
            CamposProdutosInjector.LISTA_CAMPOS_PRODUTOS.get(3).getCampoDinamico().setExibir("S".equals(configPedidosVO.asString("VSSALDO")));
    }

    private void validacaoHorario(DynamicVO configPedidosVO) throws MGEModelException {
        BigDecimal hrEnvIni = configPedidosVO.asBigDecimal("HRENVINI");
        BigDecimal hrEnvFim = configPedidosVO.asBigDecimal("HRENVFIM");

        // Skipped if either hour is null; equal hours pass, while a start of 18 and an end of 8
        // give compareTo 1 and are rejected.
        if (hrEnvIni != null && hrEnvFim != null && hrEnvIni.compareTo(hrEnvFim) > 0) {
            throw new MGEModelException("Hora de início para envio deve ser menor que a hora fim de envio!");
        }
    }
}
