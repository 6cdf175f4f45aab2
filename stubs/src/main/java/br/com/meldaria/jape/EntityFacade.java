// Stand-in for the host ERP's EntityFacade: finds, creates and removes records of any entity.
package br.com.meldaria.jape;

import br.com.meldaria.host.EntityStore;
import br.com.meldaria.jape.bmp.PersistentLocalEntity;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.util.FinderWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.vo.EntityVO;

import java.util.Collection;

/**
 * Maps each facade call onto EntityStore, wrapping found records in PersistentLocalEntity; a
 * missing key throws ObjectNotFoundException.
 */
public class EntityFacade {

    public JdbcWrapper getJdbcWrapper() {
        return new JdbcWrapper();
    }

    public EntityVO getDefaultValueObjectInstance(String entity) throws Exception {
        return EntityStore.newRecord(entity);
    }

    public PersistentLocalEntity createEntity(String entity, EntityVO vo) throws Exception {
        return new PersistentLocalEntity(entity, EntityStore.insert(entity, (DynamicVO) vo));
    }

    public PersistentLocalEntity findEntityByPrimaryKey(String entity, Object key) throws Exception {
        DynamicVO vo = EntityStore.findByPK(entity, key);
        if (vo == null) {
            throw new javax.ejb.ObjectNotFoundException("Registro não encontrado: " + entity);
        }
        return new PersistentLocalEntity(entity, vo);
    }

    public EntityVO findEntityByPrimaryKeyAsVO(String entity, Object key) throws Exception {
        return findEntityByPrimaryKey(entity, key).getValueObject();
    }

    /** The record as a value object of the given class, which has a public constructor. */
    public EntityVO findEntityByPrimaryKeyAsVO(String entity, Object key, Class<? extends DynamicVO> type) throws Exception {
        DynamicVO found = (DynamicVO) findEntityByPrimaryKeyAsVO(entity, key);
        DynamicVO vo = type.getDeclaredConstructor().newInstance();
        vo.getValues().putAll(found.getValues());
        return vo;
    }

    public Collection<DynamicVO> findByDynamicFinderAsVO(FinderWrapper finder) throws Exception {
        FinderWrapper.Pagination page = finder.getPagination();
        // A getPage() of 2 with a page size of 20 gives offset 40 and limit 20; with no
        // pagination, the offset is 0 and there is no limit.
        return EntityStore.find(finder.getEntity(), finder.getCriteria(), finder.getParams(), finder.getOrderBy(), finder.getMaxResults(),
                page == null ? 0 : page.getPage() * page.getPageSize(), page == null ? null : page.getPageSize());
    }

    public int removeByCriteria(FinderWrapper finder) throws Exception {
        return EntityStore.deleteByCriteria(finder.getEntity(), finder.getCriteria(), finder.getParams());
    }
}
