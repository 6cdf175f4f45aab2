// Stand-in for the host ERP's CalculoPrecoDinamico: dynamic price calculation, which is on when the host
// parameter mgecom.modelo.cabecalho.para.calculo.preco.dinamico names a header model for it.
package br.com.meldaria.modelcore.comercial;

import br.com.meldaria.modelcore.util.MGECoreParameter;

import java.math.BigDecimal;

public class CalculoPrecoDinamico {

    public static boolean isCalcularPrecoDinamico() throws Exception {
        Object modelo = MGECoreParameter.getParameter("mgecom.modelo.cabecalho.para.calculo.preco.dinamico");
        return modelo instanceof BigDecimal && ((BigDecimal) modelo).signum() != 0;
    }
}
