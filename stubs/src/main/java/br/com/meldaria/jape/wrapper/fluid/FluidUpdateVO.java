// Stand-in for the host ERP's FluidUpdateVO: a stored record's fields set one by one, then written.
package br.com.meldaria.jape.wrapper.fluid;

import br.com.meldaria.host.EntityStore;
import br.com.meldaria.jape.vo.DynamicVO;

public class FluidUpdateVO {
    private final String entity;
    private final DynamicVO vo;

    public FluidUpdateVO(String entity, DynamicVO vo) {
        this.entity = entity;
        this.vo = vo;
    }

    public FluidUpdateVO set(String name, Object value) {
        vo.setProperty(name, value);
        return this;
    }

    public DynamicVO update() throws Exception {
        return EntityStore.update(entity, vo);
    }
}
