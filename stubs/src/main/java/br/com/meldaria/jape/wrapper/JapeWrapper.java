// Stand-in for the host ERP's JapeWrapper: finds, creates, updates and deletes records of one entity.
package br.com.meldaria.jape.wrapper;

import br.com.meldaria.host.EntityStore;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.fluid.FluidCreateVO;
import br.com.meldaria.jape.wrapper.fluid.FluidUpdateVO;

import java.util.Collection;
import java.util.List;

public class JapeWrapper {
    private final String entity;

    public JapeWrapper(String entity) {
        this.entity = entity;
    }

    public DynamicVO findByPK(Object... key) throws Exception {
        return EntityStore.findByPK(entity, key);
    }

    public DynamicVO findOne(String criteria, Object... params) throws Exception {
        List<DynamicVO> found = EntityStore.find(entity, criteria, params, null, null);
        if (found.size() > 1) {
            throw new IllegalStateException("Mais de um registro encontrado para " + entity);
        }
        return found.isEmpty() ? null : found.get(0);
    }

    public Collection<DynamicVO> find(String criteria, Object... params) throws Exception {
        return EntityStore.find(entity, criteria, params, null, null);
    }

    public FluidCreateVO create() throws Exception {
        return new FluidCreateVO(entity);
    }

    public FluidUpdateVO prepareToUpdateByPK(Object... key) throws Exception {
        DynamicVO vo = EntityStore.findByPK(entity, key);
        if (vo == null) {
            throw new IllegalStateException("Registro não encontrado: " + entity);
        }
        return new FluidUpdateVO(entity, vo);
    }

    public FluidUpdateVO prepareToUpdate(DynamicVO vo) {
        return new FluidUpdateVO(entity, vo.buildClone());
    }

    public boolean delete(Object... key) throws Exception {
        DynamicVO vo = EntityStore.findByPK(entity, key);
        if (vo != null) {
            EntityStore.delete(entity, vo);
        }
        return vo != null;
    }

    public int deleteByCriteria(String criteria, Object... params) throws Exception {
        return EntityStore.deleteByCriteria(entity, criteria, params);
    }
}
