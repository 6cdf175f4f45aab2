// Stand-in for the host ERP's DynaGadgetBuilderSPBean, the dashboard gadget service: tells the data source
// a gadget names for itself (column DATASOURCE of the gadget entity, Gadget), none meaning the main one.
package br.com.meldaria.modelcore.facades;

import br.com.meldaria.host.EntityStore;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.util.BaseSPBean;

import java.math.BigDecimal;

public class DynaGadgetBuilderSPBean extends BaseSPBean {
    private static final long serialVersionUID = 1L;

    @SuppressWarnings("unused")
    private String getSpecificDatasource(JdbcWrapper jdbc, BigDecimal nuGdg) throws Exception {
        if (nuGdg == null || !EntityStore.columns("Gadget").contains("DATASOURCE")) {
            return null;
        }
        DynamicVO gadget = EntityStore.findByPK("Gadget", nuGdg);
        String datasource = gadget == null ? null : gadget.asString("DATASOURCE");
        return datasource == null || datasource.isBlank() ? null : datasource.trim();
    }
}
