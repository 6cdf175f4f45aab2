// Stand-in for the host ERP's ParameterUtils: a host parameter from TSIPAR by its key, as MGECoreParameter
// reads it.
package br.com.meldaria.modelcore.util;

public class ParameterUtils {

    public static Object getParameter(String key) throws Exception {
        return MGECoreParameter.getParameter(key);
    }
}
