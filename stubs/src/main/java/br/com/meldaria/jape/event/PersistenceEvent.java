// Stand-in for the host ERP's PersistenceEvent: what a persistence listener is handed on a change.
package br.com.meldaria.jape.event;

import br.com.meldaria.jape.dao.EntityDAO;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.metadata.EntityMetaData;
import br.com.meldaria.jape.vo.DynamicVO;

/**
 * Holds a change's new and old records, modifying fields and DAO; getJdbcWrapper gives a fresh
 * wrapper each call.
 */
public class PersistenceEvent {
    private final DynamicVO vo;
    private final DynamicVO oldVO;
    private final ModifingFields modifingFields;
    private final EntityDAO targetDAO;

    public PersistenceEvent(DynamicVO vo, DynamicVO oldVO, ModifingFields modifingFields, EntityDAO targetDAO) {
        this.vo = vo;
        this.oldVO = oldVO;
        this.modifingFields = modifingFields;
        this.targetDAO = targetDAO;
    }

    public Object getVo() {
        return vo;
    }

    public Object getOldVO() {
        return oldVO;
    }

    public ModifingFields getModifingFields() {
        return modifingFields;
    }

    public EntityDAO getTargetDAO() {
        return targetDAO;
    }

    public EntityMetaData getEntity() {
        return targetDAO.getEntity();
    }

    public JdbcWrapper getJdbcWrapper() {
        return new JdbcWrapper();
    }
}
