// Stand-in for the host ERP's CustomModuleLoader: loads a customer module's class by name from the
// classpath (the module number names no separate jar here).
package br.com.meldaria.modelcore.custommodule;

import br.com.meldaria.jape.EntityFacade;

import java.math.BigDecimal;

public class CustomModuleLoader {

    public static Class<?> getClass(EntityFacade facade, BigDecimal module, String className) throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = CustomModuleLoader.class.getClassLoader();
        }
        return Class.forName(className, true, loader);
    }
}
