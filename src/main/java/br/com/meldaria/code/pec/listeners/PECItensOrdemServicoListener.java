/*
 * Guards the dynamic-field configuration rows for the OS item list (origin LISTA_ITEM_OS). On
 * insert, each row is tagged with table TCSITE and then checked by the helper, first for whether
 * the field may be registered and then for whether it already exists in that configuration. The
 * field number cannot change on update. After a delete, the helper is asked to update field
 * ordering for the removed row's CODCFG.
 */
package br.com.meldaria.code.pec.listeners;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.helper.CamposDinamicosLancamentoOSHelper;
import br.com.meldaria.jape.event.ModifingFields;
import br.com.meldaria.jape.event.PersistenceEvent;
import br.com.meldaria.jape.event.PersistenceEventAdapter;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;

public class PECItensOrdemServicoListener extends PersistenceEventAdapter {

    private static final long serialVersionUID = 1L;

    /****************************************************
     * 
     * CAMPO ITEM OS
     * 
     ****************************************************/

    @Override
    public void beforeInsert(PersistenceEvent event) throws Exception {
        DynamicVO campoDinamicoVO = (DynamicVO) event.getVo();

        // NOMETAB is set before the helper checks so the stored row always names TCSITE.
        campoDinamicoVO.setProperty("NOMETAB", "TCSITE");
        CamposDinamicosLancamentoOSHelper.permiteCadastrarCampo(campoDinamicoVO.asBigDecimal("NUCAMPO"));
        validarInclusao(campoDinamicoVO);
    }

    @Override
    public void beforeUpdate(PersistenceEvent event) throws Exception {
        DynamicVO campoDinamicoVO = (DynamicVO) event.getVo();
        ModifingFields modifingFields = event.getModifingFields();

        // Only NUCAMPO is frozen; other columns of an existing row may still change.
        if (modifingFields.isModifing("NUCAMPO")) {
            throw new MGEModelException("Não é possível alterar o campo!");
        }
    }

    @Override
    public void afterDelete(PersistenceEvent event) throws Exception {
        DynamicVO campoDinamicoVO = (DynamicVO) event.getVo();

        // This runs after the delete, using the CODCFG still carried by the removed row's value
        // object.
        CamposDinamicosLancamentoOSHelper.atualizarOrdemCampos(OrigemConfigEnum.LISTA_ITEM_OS,
                campoDinamicoVO.asBigDecimal("CODCFG"));
    }

    /****************************************************
     * 
     * VALIDAÇÕES
     * 
     ****************************************************/

    private void validarInclusao(DynamicVO campoDinamico) throws Exception {
        // Existence is checked per pair of field number and configuration code within the
        // LISTA_ITEM_OS origin.
        CamposDinamicosLancamentoOSHelper.verificarExistenciaCampoNaOrigem(OrigemConfigEnum.LISTA_ITEM_OS,
                campoDinamico.asBigDecimal("NUCAMPO"), campoDinamico.asBigDecimal("CODCFG"));
    }

}
