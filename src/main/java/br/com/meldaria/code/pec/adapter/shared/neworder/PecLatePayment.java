/*
 * Decides whether the current partner has overdue debts and, if the new-order settings require
 * that check, produces a warning for the shopping cart. The setting is read once when the object
 * is built; validate() then runs a financial-list search limited to one row.
 */
package br.com.meldaria.code.pec.adapter.shared.neworder;

import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.enums.TipoCampoEnum;
import br.com.meldaria.code.pec.helper.busca.BuscaHelper;
import br.com.meldaria.code.pec.model.Filtro;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;

import io.codetec.pec.domain.entity.neworder.CalculateShoppingCartValidation;
import io.codetec.pec.domain.entity.neworder.enums.CalculateShoppingCartValidationEnum;

import java.util.HashMap;
import java.util.Map;

public class PecLatePayment {
    private Boolean validationRequired;

    /**
     * Queries the database during construction, so each new instance reads the current setting.
     */
    public PecLatePayment() {
        this.validationRequired = validationRequired();
    }

    /**
     * Reads VALIDADEBITO from the settings row with the highest CODNPD. Any exception, including a
     * missing row, is printed and treated as false, and the session opened here is closed in
     * finally.
     */
    public boolean validationRequired() {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            JapeWrapper settingsDAO = JapeFactory.dao("PecConfiguracaoNovoPedido");
            DynamicVO settingsVO = settingsDAO.findOne("CODNPD = (SELECT MAX(CODNPD) FROM PECNPD )");
            return settingsVO.asBoolean("VALIDADEBITO");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Returns a WARNING, not a block, when both the setting and the debt search say yes; otherwise
     * it returns null.
     */
    public CalculateShoppingCartValidation validate() {
        if (validationRequired && exists()) {
            return CalculateShoppingCartValidation.builder(CalculateShoppingCartValidationEnum.WARNING, "Existem débitos em atraso.").build();
        }
        return null;
    }

    /**
     * Filters the financial list on the current partner with DHBAIXA IS NULL, DTVENC < dbdate(),
     * RECDESP 1 and PROVISAO "N". Requesting page 0 with size 1 is enough because only
     * getTotalElements() is checked. A failed search counts as no debt.
     */
    private Boolean exists() {
        Filtro filtro = new Filtro();
        filtro.addFiltroObrigatorio("CODPARC", PecAuth.getCurrent().getIdPartner(), TipoCampoEnum.INTEIRO);
        filtro.addFiltroObrigatorio("DHBAIXA", "IS NULL", TipoCampoEnum.DATA, "DHBAIXA IS NULL");
        filtro.addFiltroObrigatorio("DTVENC", "IS NULL", TipoCampoEnum.DATA, "DTVENC < dbdate()");
        filtro.addFiltroObrigatorio("RECDESP", 1, TipoCampoEnum.INTEIRO);
        filtro.addFiltroObrigatorio("PROVISAO", "N", TipoCampoEnum.TEXTO);

        Map<String, Object> camposAuxiliaresCamposInjectors = new HashMap<>();
        camposAuxiliaresCamposInjectors.put("CODPARC", PecAuth.getCurrent().getIdPartner());

        BuscaHelper buscaHelper = new BuscaHelper(OrigemConfigEnum.LISTA_FINANCEIRO, filtro, false, camposAuxiliaresCamposInjectors);
        try {
            return buscaHelper.busca(0, 1).getTotalElements() > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
