// Stand-in for the host ERP's HierarquiaListener: the base of the listeners of hierarchical tables, whose
// code holds one group of digits per level; a record hangs from the parent whose code has its last
// filled level emptied, or from the root (code 0), and a record with children is not removed.
package br.com.meldaria.modelcore.dwfdata.listeners;

import br.com.meldaria.host.EntityStore;
import br.com.meldaria.jape.PersistenceException;
import br.com.meldaria.jape.dao.EntityDAO;
import br.com.meldaria.jape.event.PersistenceEvent;
import br.com.meldaria.jape.event.PersistenceEventAdapter;
import br.com.meldaria.jape.metadata.EntityMetaData;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.util.MGEUtils;

import java.math.BigDecimal;

public class HierarquiaListener extends PersistenceEventAdapter {
    private static final long serialVersionUID = 1L;

    @Override
    public void beforeDelete(PersistenceEvent event) throws Exception {
        EntityMetaData emd = event.getEntity();
        DynamicVO vo = (DynamicVO) event.getVo();
        String table = EntityStore.table(emd.getName());
        String parent = MGEUtils.getNomeCampoPai(table, event.getJdbcWrapper());
        if (parent != null && !EntityStore.find(emd.getName(), "this." + parent + " = ?", new Object[] { getKeyValue(emd, vo) }, null, 1).isEmpty()) {
            throw new PersistenceException("Registro possui registros filhos e não pode ser excluído.");
        }
    }

    protected BigDecimal getKeyValue(EntityMetaData emd, DynamicVO vo) throws Exception {
        return vo.asBigDecimal(EntityStore.keys(emd.getName()).get(0));
    }

    protected BigDecimal getHierarchyValue(EntityMetaData emd, DynamicVO vo, int[] mask) throws Exception {
        return getKeyValue(emd, vo);
    }

    protected BigDecimal getCodigoraiz(EntityDAO dao) {
        return BigDecimal.ZERO;
    }

    /** The code with its deepest filled level emptied; zero for a first-level code. */
    protected BigDecimal getParentCode(int[] mask, BigDecimal value, PersistenceEvent event) {
        int[] levels = MGEUtils.getMaskedValue(mask, value);
        for (int i = levels.length - 1; i >= 0; i--) {
            if (levels[i] != 0) {
                levels[i] = 0;
                break;
            }
        }
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < levels.length; i++) {
            code.append(String.format("%0" + mask[i] + "d", levels[i]));
        }
        return new BigDecimal(code.toString());
    }
}
