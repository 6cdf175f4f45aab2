/*
 * Ensures that company configuration rows point only at analytic cost centers and analytic
 * natures. Insert checks both codes. Update checks only the code that changed, so an unchanged
 * reference is not validated again. Each check loads the referenced entity by its code and throws
 * if its analytic flag is false; a null code skips the check.
 */
package br.com.meldaria.code.pec.listeners;

import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.event.ModifingFields;
import br.com.meldaria.jape.event.PersistenceEvent;
import br.com.meldaria.jape.event.PersistenceEventAdapter;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;

import java.math.BigDecimal;

public class PECConfiguracaoEmpresaListener extends PersistenceEventAdapter {

  @Override
  public void beforeInsert(PersistenceEvent event) throws Exception {

    DynamicVO configuracaoVO = (DynamicVO) event.getVo();

    crIsAnalitico(configuracaoVO.asBigDecimal("CODCENCUS"));
    naturezaIsAnalitico(configuracaoVO.asBigDecimal("CODNAT"));
  }

  @Override
  public void beforeUpdate(PersistenceEvent event) throws Exception {

    DynamicVO configuracaoVO = (DynamicVO) event.getVo();
    ModifingFields modifingFields = event.getModifingFields();

    if (modifingFields.isModifing("CODCENCUS")) {
      crIsAnalitico(configuracaoVO.asBigDecimal("CODCENCUS"));
    }

    if (modifingFields.isModifing("CODNAT")) {
      naturezaIsAnalitico(configuracaoVO.asBigDecimal("CODNAT"));
    }
  }

  /**
   * The two checks differ only in entity and flag name: ANALITICO for CentroResultado and
   * ANALITICA for Natureza.
   */
  private void crIsAnalitico(BigDecimal codCR) throws Exception {

    if (codCR == null)
      return;

    DynamicVO centroResultadoVO = (DynamicVO) BancoUtils.findEntityVO("CentroResultado", codCR);

    if (!centroResultadoVO.asBoolean("ANALITICO"))
      throw new MGEModelException("Por favor selecione um 'Centro de Resultado' análitico");
  }

  private void naturezaIsAnalitico(BigDecimal codNat) throws Exception {

    if (codNat == null)
      return;
    DynamicVO naturezaVO = (DynamicVO) BancoUtils.findEntityVO("Natureza", codNat);

    if (!naturezaVO.asBoolean("ANALITICA"))
      throw new MGEModelException("Por favor selecione uma 'Natureza' análitica");
  }
}
