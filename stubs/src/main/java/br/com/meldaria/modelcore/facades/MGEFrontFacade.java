// Stand-in for the host ERP's MGEFrontFacade: the front facade of a host session, handing out the CRUD
// facade and a module's facade (the class named as its home without "Home", built with no arguments).
package br.com.meldaria.modelcore.facades;

public class MGEFrontFacade {

    public DWFCRUDFacade getDWFCrudFacade() {
        return new DWFCRUDFacade();
    }

    public Object getModuleFacade(Class<?> home) throws Exception {
        String name = home.getName();
        String facade = name.endsWith("Home") ? name.substring(0, name.length() - "Home".length()) : name;
        return Class.forName(facade, true, home.getClassLoader()).getDeclaredConstructor().newInstance();
    }
}
