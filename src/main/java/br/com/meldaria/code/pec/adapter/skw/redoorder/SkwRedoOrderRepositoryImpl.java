/*
 * Loads an order header (CabecalhoNota) by id and converts it, through SkwRedoOrder, into the
 * shopping cart used to redo that order.
 */
package br.com.meldaria.code.pec.adapter.skw.redoorder;

import br.com.meldaria.code.pec.adapter.skw.redoorder.model.SkwRedoOrder;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.vo.DynamicVO;

import io.codetec.pec.domain.entity.redoorder.RedoShoppingCart;
import io.codetec.pec.usecase.redoorder.port.RedoOrderRepository;

import java.math.BigDecimal;

public class SkwRedoOrderRepositoryImpl extends RedoOrderRepository {

    @Override
    public RedoShoppingCart findRedoOrder(BigDecimal idOrder) throws Exception {
        // The lookup result is cast to DynamicVO, and lookup or conversion errors propagate to the
        // caller.
        DynamicVO orderVO = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", idOrder);
        SkwRedoOrder redoOrder = new SkwRedoOrder();
        redoOrder.fromDynamicVO(orderVO);

        return redoOrder.toRedoOrderShoppingCart();
    }

}
