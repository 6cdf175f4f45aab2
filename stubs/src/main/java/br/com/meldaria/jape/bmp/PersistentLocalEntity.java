// Stand-in for the host ERP's PersistentLocalEntity: a stored record; setting its value object writes it.
package br.com.meldaria.jape.bmp;

import br.com.meldaria.host.EntityStore;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.vo.EntityVO;

public class PersistentLocalEntity {
    private final String entity;
    private DynamicVO vo;

    public PersistentLocalEntity(String entity, DynamicVO vo) {
        this.entity = entity;
        this.vo = vo;
    }

    public EntityVO getValueObject() {
        return vo;
    }

    public void setValueObject(EntityVO vo) throws Exception {
        this.vo = EntityStore.update(entity, (DynamicVO) vo);
    }

    public void remove() throws Exception {
        EntityStore.delete(entity, vo);
    }
}
