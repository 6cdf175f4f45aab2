/*
 * Turns an order record into a redo shopping cart. fromDynamicVO reads the order number, user,
 * contact and the "Parceiro" sub-record, and keeps the whole order VO. toRedoOrderShoppingCart
 * then passes that stored VO to RedoOrderHelper to build the cart's items and filters.
 * fromDynamicVO must therefore run first; otherwise id and orderVO are still null when the cart is
 * built.
 */
package br.com.meldaria.code.pec.adapter.skw.redoorder.model;

import br.com.meldaria.code.pec.adapter.skw.commons.entities.PecEntity;
import br.com.meldaria.code.pec.adapter.skw.redoorder.helper.RedoOrderHelper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;

import io.codetec.pec.domain.entity.redoorder.RedoShoppingCart;
import io.codetec.pec.domain.entity.search.DynamicResponse;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;

import java.math.BigDecimal;
import java.util.ArrayList;

public class SkwRedoOrder implements PecEntity<SkwRedoOrder> {
    private BigDecimal id;
    private DynamicVO partnerVO;
    private BigDecimal idUser;
    private BigDecimal idContact;
    private DynamicVO orderVO;

    @Override
    public DynamicVO toDynamicVO(DynamicVO toDynamicVO) throws Exception {
        return null;
    }

    @Override
    public SkwRedoOrder fromDynamicVO(DynamicVO fromDynamicVO) throws Exception {
        // The whole order VO is kept because buildItens and buildFilters read it later, not only
        // the scalar fields taken from it below.
        this.orderVO = fromDynamicVO;
        this.id = fromDynamicVO.asBigDecimal("NUNOTA");
        this.idUser = fromDynamicVO.asBigDecimal("PECUSU");
        this.idContact = fromDynamicVO.asBigDecimal("PECCTT");
        this.partnerVO = fromDynamicVO.asDymamicVO("Parceiro");
        return this;
    }

    /**
     * The cart is keyed by the order number (NUNOTA). Items are built before filters, following
     * the argument order of the builder chain, and listing the items can throw MGEModelException.
     */
    public RedoShoppingCart toRedoOrderShoppingCart() throws MGEModelException {
        return RedoShoppingCart.builder(this.id)
                               .setItems(buildItens())
                               .setFilters(buildFilters())
                               .build();
    }

    private ArrayList<DynamicResponse> buildItens() throws MGEModelException {
        return RedoOrderHelper.listItens(this.orderVO);
    }

    private ArrayList<KeyValue> buildFilters() {
        return RedoOrderHelper.listFilters(this.orderVO);
    }

    public BigDecimal getId() {
        return this.id;
    }

    public DynamicVO getPartnerVO() {
        return this.partnerVO;
    }

    public BigDecimal getIdUser() {
        return this.idUser;
    }

    public BigDecimal getIdContact() {
        return this.idContact;
    }
}
