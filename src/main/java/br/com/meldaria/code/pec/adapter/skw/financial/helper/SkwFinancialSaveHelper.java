/*
 * Saves a PecComprovante record whose only set field is NUFIN through BancoUtils.salvar and
 * returns the saved value object.
 */
package br.com.meldaria.code.pec.adapter.skw.financial.helper;

import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.vo.DynamicVO;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class SkwFinancialSaveHelper {

    public static DynamicVO createFinancialProof(BigDecimal nuFin) throws Exception {
        Map<String, Object> campos = new HashMap<>();
        campos.put("NUFIN", nuFin);
        return BancoUtils.salvar("PecComprovante", campos);
    }

}
