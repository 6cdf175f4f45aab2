// Stand-in for the host ERP's EntityDAO: the entity a persistence event is about.
package br.com.meldaria.jape.dao;

import br.com.meldaria.host.EntityStore;
import br.com.meldaria.jape.metadata.EntityMetaData;

import java.util.HashMap;
import java.util.Map;

/**
 * Names an entity; SQLProvider maps each of its EntityStore columns to its own name.
 */
public class EntityDAO {
    private final String entityName;

    public EntityDAO(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public SQLProvider getSQLProvider() {
        return new SQLProvider();
    }

    public EntityMetaData getEntity() {
        return new EntityMetaData(entityName);
    }

    /** The entity's persisted columns. */
    public class SQLProvider {
        public Map<String, Object> getPersistentFieldsByName() throws Exception {
            Map<String, Object> fields = new HashMap<>();
            for (String column : EntityStore.columns(entityName)) {
                fields.put(column, column);
            }
            return fields;
        }
    }
}
