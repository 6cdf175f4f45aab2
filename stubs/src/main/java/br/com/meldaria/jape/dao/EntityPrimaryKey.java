// Stand-in for the host ERP's EntityPrimaryKey: the values of a record's key columns, in key order.
package br.com.meldaria.jape.dao;

public class EntityPrimaryKey {
    private final Object[] values;

    public EntityPrimaryKey(Object[] values) {
        this.values = values;
    }

    public Object[] getValues() {
        return values;
    }
}
