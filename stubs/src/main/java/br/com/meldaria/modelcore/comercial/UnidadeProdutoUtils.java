// Stand-in for the host ERP's UnidadeProdutoUtils: converts a quantity of a product from one unit to
// another through the product's alternative units (TGFVOA), the main unit counting as one.
package br.com.meldaria.modelcore.comercial;

import br.com.meldaria.jape.vo.DynamicVO;

import java.math.BigDecimal;
import java.math.MathContext;

public class UnidadeProdutoUtils {

    /** The quantity in unit codVolOrigem expressed in unit codVolDestino. */
    public static BigDecimal converteQuantidadePorUnidadeVolume(DynamicVO produtoVO, BigDecimal quantidade, String controle,
            String codVolOrigem, String codVolDestino) throws Exception {
        if (quantidade == null) {
            return null;
        }
        BigDecimal codProd = produtoVO.asBigDecimal("CODPROD");
        String codVolPadrao = produtoVO.asString("CODVOL");
        BigDecimal emPadrao = quantidade.multiply(mainUnitsPerUnit(codProd, codVolPadrao, codVolOrigem, controle));
        return emPadrao.divide(mainUnitsPerUnit(codProd, codVolPadrao, codVolDestino, controle), MathContext.DECIMAL64);
    }

    /** How many main units one unit codVol holds. */
    private static BigDecimal mainUnitsPerUnit(BigDecimal codProd, String codVolPadrao, String codVol, String controle) throws Exception {
        if (codVol == null || codVol.equals(codVolPadrao)) {
            return BigDecimal.ONE;
        }
        BigDecimal factor = ComercialUtils.calcularVolumeAlternativo(codProd, codVol, controle, BigDecimal.ONE, BigDecimal.ONE).getVlrVolAlternativo();
        return factor == null || factor.signum() == 0 ? BigDecimal.ONE : factor;
    }
}
