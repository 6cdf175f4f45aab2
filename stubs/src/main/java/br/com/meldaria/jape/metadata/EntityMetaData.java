// Stand-in for the host ERP's EntityMetaData: an entity's name and table.
package br.com.meldaria.jape.metadata;

import br.com.meldaria.host.EntityStore;

/**
 * Names an entity; getTable asks EntityStore for the named object's table.
 */
public class EntityMetaData {
    private final String name;

    public EntityMetaData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getMainObject() {
        return name;
    }

    public EntityObject getEntityObject(String objectName) {
        return new EntityObject(objectName);
    }

    public static class EntityObject {
        private final String name;

        EntityObject(String name) {
            this.name = name;
        }

        public String getTable() throws Exception {
            return EntityStore.table(name);
        }
    }
}
