// Stand-in for the host ERP's FluidCreateVO: a new record's fields set one by one, then saved.
package br.com.meldaria.jape.wrapper.fluid;

import br.com.meldaria.host.EntityStore;
import br.com.meldaria.jape.vo.DynamicVO;

public class FluidCreateVO {
    private final String entity;
    private final DynamicVO vo;

    public FluidCreateVO(String entity) throws Exception {
        this.entity = entity;
        this.vo = new DynamicVO(entity);
    }

    public FluidCreateVO set(String name, Object value) {
        vo.setProperty(name, value);
        return this;
    }

    public DynamicVO save() throws Exception {
        return EntityStore.insert(entity, vo);
    }
}
