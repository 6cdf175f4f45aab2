/*
 * Loads a CabecalhoNota record by id to serve as the note template. If no record is found it
 * throws MGEModelException with a user-facing message instead of returning null.
 */
package br.com.meldaria.code.pec.adapter.shared.neworder;

import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;

import java.math.BigDecimal;

public class PecNoteTemplate {

    public static DynamicVO findTempleta(BigDecimal id) throws MGEModelException {
        DynamicVO noteTemplateVO = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", id);
        if (noteTemplateVO == null) {
            throw new MGEModelException("Por favor informe o modelo de nota!");
        }
        return noteTemplateVO;
    }
}
