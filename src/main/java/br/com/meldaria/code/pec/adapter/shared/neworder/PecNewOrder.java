/*
 * Holds a shopping cart together with the order note template id taken from system preferences,
 * and offers a static lookup of a CabecalhoNota record by its NUNOTA.
 */
package br.com.meldaria.code.pec.adapter.shared.neworder;

import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;

import io.codetec.pec.domain.entity.neworder.ShoppingCart;

import java.math.BigDecimal;

public class PecNewOrder {
    private ShoppingCart shoppingCart;
    private BigDecimal idNoteTemplate;

    public PecNewOrder(ShoppingCart shoppingCart) {
        this.shoppingCart = shoppingCart;
        this.idNoteTemplate = PreferenciasSistemaHelper.getModeloNotaPedido();
    }

    /**
     * Static and independent of any instance state; the id is bound as a query parameter.
     */
    public static DynamicVO findNote(BigDecimal idNoteTemplate) throws Exception {
        DynamicVO noteVO = JapeFactory
            .dao("CabecalhoNota")
            .findOne("this.NUNOTA = (?)", new Object[]{idNoteTemplate});
        return noteVO;
    }
}
