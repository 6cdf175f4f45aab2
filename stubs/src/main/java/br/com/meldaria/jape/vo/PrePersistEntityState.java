// Stand-in for the host ERP's PrePersistEntityState: a record about to be saved through the business
// engine: its entity, the new values, the stored values (none for a new record) and, for a copy, the
// record it is copied from, whose values fill the columns the new values leave unset (keys excepted).
package br.com.meldaria.jape.vo;

import br.com.meldaria.host.EntityStore;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.bmp.PersistentLocalEntity;

import java.util.List;
import java.util.Map;

public class PrePersistEntityState {
    private final String entityName;
    private DynamicVO newVO;
    private final DynamicVO oldVO;

    private PrePersistEntityState(String entityName, DynamicVO newVO, DynamicVO oldVO) {
        this.entityName = entityName;
        this.newVO = newVO;
        this.oldVO = oldVO;
    }

    public static PrePersistEntityState build(EntityFacade facade, String entityName, DynamicVO newVO) throws Exception {
        return build(facade, entityName, newVO, null, null);
    }

    public static PrePersistEntityState build(EntityFacade facade, String entityName, DynamicVO newVO, DynamicVO oldVO,
            PersistentLocalEntity copiedFrom) throws Exception {
        if (copiedFrom != null) {
            DynamicVO source = (DynamicVO) copiedFrom.getValueObject();
            if (source != newVO) {
                List<String> keys = EntityStore.keys(entityName);
                for (Map.Entry<String, Object> e : source.getValues().entrySet()) {
                    if (!keys.contains(e.getKey()) && !newVO.containsProperty(e.getKey())) {
                        newVO.setProperty(e.getKey(), e.getValue());
                    }
                }
            }
        }
        return new PrePersistEntityState(entityName, newVO, oldVO);
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicVO getNewVO() {
        return newVO;
    }

    public void setNewVO(DynamicVO newVO) {
        this.newVO = newVO;
    }

    public DynamicVO getOldVO() {
        return oldVO;
    }
}
