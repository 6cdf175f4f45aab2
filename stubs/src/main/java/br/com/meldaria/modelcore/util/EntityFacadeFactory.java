// Stand-in for the host ERP's EntityFacadeFactory: hands out the entity facade.
package br.com.meldaria.modelcore.util;

import br.com.meldaria.jape.EntityFacade;

public class EntityFacadeFactory {

    public static EntityFacade getDWFFacade() {
        return new EntityFacade();
    }
}
