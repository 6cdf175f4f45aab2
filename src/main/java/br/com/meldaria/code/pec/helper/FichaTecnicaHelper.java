/*
 * Returns the PLACEBUSCA setting from the configuration record with the highest CODCFT, as a
 * one-entry map. Each call queries again through the JapeFactory DAO, and exceptions propagate to
 * the caller.
 */
package br.com.meldaria.code.pec.helper;

import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;

import java.util.HashMap;

public class FichaTecnicaHelper {

    public static HashMap<String, Object> customConfig() throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();

        JapeWrapper configFicTecDAO = JapeFactory.dao("PecConfiguracaoFichaTecnica");
        DynamicVO configFicTecVO = configFicTecDAO.findOne("CODCFT = (SELECT MAX(CODCFT) FROM PECCFT )");

        map.put("PLACEBUSCA", configFicTecVO.asString("PLACEBUSCA"));

        return map;
    }
}
