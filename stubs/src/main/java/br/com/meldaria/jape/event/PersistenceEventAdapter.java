// Stand-in for the host ERP's PersistenceEventAdapter: a persistence listener whose callbacks do nothing
// until a listener overrides them.
package br.com.meldaria.jape.event;

import java.io.Serializable;

public class PersistenceEventAdapter implements Serializable {
    private static final long serialVersionUID = 1L;

    public void beforeInsert(PersistenceEvent event) throws Exception {
    }

    public void afterInsert(PersistenceEvent event) throws Exception {
    }

    public void beforeUpdate(PersistenceEvent event) throws Exception {
    }

    public void afterUpdate(PersistenceEvent event) throws Exception {
    }

    public void beforeDelete(PersistenceEvent event) throws Exception {
    }

    public void afterDelete(PersistenceEvent event) throws Exception {
    }
}
