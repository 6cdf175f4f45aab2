/*
 * Reads the platform parameter for fixed-asset use as a Boolean. Any exception while reading or
 * casting it becomes false.
 */
package br.com.meldaria.code.pec.adapter.skw.serviceorder.param;

import br.com.meldaria.code.pec.adapter.skw.commons.param.PecParameter;
import br.com.meldaria.modelcore.util.MGECoreParameter;

public class ServiceOrderParameter extends PecParameter {

    /* parâmetro True(S)/False(N) para utilizar imobilizado.
     */
    public static Boolean useSeries(){
        try {
            // A stored value that is not a Boolean throws ClassCastException, which the catch
            // turns into false.
            return (Boolean) MGECoreParameter.getParameter("mgecom.usa.imobilizado");
        } catch (Exception e) {
            return false;
        }
    }
}
