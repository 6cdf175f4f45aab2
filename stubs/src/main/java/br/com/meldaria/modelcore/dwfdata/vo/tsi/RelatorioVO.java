// Stand-in for the host ERP's RelatorioVO: a record of the report entity (Relatorio, table TSIRFE) with
// its description at hand.
package br.com.meldaria.modelcore.dwfdata.vo.tsi;

import br.com.meldaria.jape.vo.DynamicVO;

public class RelatorioVO extends DynamicVO {

    public RelatorioVO() {
        super("Relatorio");
    }

    public String getDESCRICAO() {
        return asString("DESCRICAO");
    }
}
