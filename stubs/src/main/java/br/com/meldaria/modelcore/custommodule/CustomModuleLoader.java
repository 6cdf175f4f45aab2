// Stand-in for the host ERP's CustomModuleLoader: loads a customer module's class by name from the
// classpath and from the folder or jar of module classes that the system property pec.modules names
// (the module number names no separate jar here).
package br.com.meldaria.modelcore.custommodule;

import br.com.meldaria.jape.EntityFacade;

import java.io.File;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLClassLoader;

public class CustomModuleLoader {
    private static ClassLoader modules;

    public static Class<?> getClass(EntityFacade facade, BigDecimal module, String className) throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = CustomModuleLoader.class.getClassLoader();
        }
        return Class.forName(className, true, modules(loader));
    }

    /** The loader of the configured module classes, over the given one, made at first use. */
    private static synchronized ClassLoader modules(ClassLoader parent) throws Exception {
        String path = System.getProperty("pec.modules");
        if (path != null && modules == null) {
            modules = new URLClassLoader(new URL[] { new File(path).toURI().toURL() }, parent);
        }
        return path == null ? parent : modules;
    }
}
