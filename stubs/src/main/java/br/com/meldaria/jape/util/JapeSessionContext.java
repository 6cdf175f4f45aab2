// Stand-in for the host ERP's JapeSessionContext: named values of the calling thread's context; the
// logged user ("usuario_logado") is the current host user when no one has set it.
package br.com.meldaria.jape.util;

import br.com.meldaria.modelcore.auth.AuthenticationInfo;

import java.util.HashMap;
import java.util.Map;

public class JapeSessionContext {
    private static final ThreadLocal<Map<String, Object>> PROPERTIES = ThreadLocal.withInitial(HashMap::new);

    /** Sets the value; null removes it. */
    public static void putProperty(String name, Object value) {
        if (value == null) {
            PROPERTIES.get().remove(name);
        } else {
            PROPERTIES.get().put(name, value);
        }
    }

    /** The value, which must be present. */
    public static Object getRequiredProperty(String name) {
        Object value = PROPERTIES.get().get(name);
        if (value == null && "usuario_logado".equals(name) && AuthenticationInfo.getCurrent() != null) {
            value = AuthenticationInfo.getCurrent().getUserID();
        }
        if (value == null) {
            throw new IllegalStateException("Propriedade de contexto não informada: " + name);
        }
        return value;
    }
}
