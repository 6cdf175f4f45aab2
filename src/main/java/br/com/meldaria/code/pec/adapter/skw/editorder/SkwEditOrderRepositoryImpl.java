/*
 * Implements the edit-order repository port: it loads an order as an editable cart, saves edits
 * and recalculates. Saving and calculating follow the same sequence. Each deletes every current
 * item, adds the cart's items, updates the header, reloads the header to read VLRNOTA and runs
 * PecEditOrderValidations on it. Saving first checks that the order is unconfirmed and was placed
 * through PEC, and it rethrows failures. Calculating also applies rule-driven header fields, and
 * it turns any failure into a blocked result carrying one ERROR validation instead of throwing.
 */
package br.com.meldaria.code.pec.adapter.skw.editorder;

import br.com.meldaria.code.pec.adapter.shared.invoie.PecInvoice;
import br.com.meldaria.code.pec.adapter.shared.invoie.helper.InvoiceHelper;
import br.com.meldaria.code.pec.adapter.shared.neworder.PecEditOrderValidations;
import br.com.meldaria.code.pec.adapter.shared.neworder.model.PecRuleInformation;
import br.com.meldaria.code.pec.adapter.shared.neworder.send.rules.PecNewOrderRulesInteretor;
import br.com.meldaria.code.pec.adapter.skw.editorder.helper.SaveEditOrderHelper;
import br.com.meldaria.code.pec.adapter.skw.neworder.validation.helper.NewOrderValidationHelper;
import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;

import io.codetec.pec.domain.entity.editorder.EditShoppingCart;
import io.codetec.pec.domain.entity.neworder.CalculateShoppingCart;
import io.codetec.pec.domain.entity.neworder.CalculateShoppingCartValidation;
import io.codetec.pec.domain.entity.neworder.SaveNewOrderInformation;
import io.codetec.pec.domain.entity.neworder.ShoppingCart;
import io.codetec.pec.domain.entity.neworder.enums.CalculateShoppingCartValidationEnum;
import io.codetec.pec.usecase.editorder.port.EditOrderRepository;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SkwEditOrderRepositoryImpl extends EditOrderRepository {

    @Override
    public EditShoppingCart findEditOrder(BigDecimal id) throws Exception {

        // Loads the header by its NUNOTA key; fromDynamicVO must run on it before
        // toEditShoppingCart.
        DynamicVO orderVO = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", id);
        SkwEditOrder editOrder = new SkwEditOrder();
        editOrder.fromDynamicVO(orderVO);

        return editOrder.toEditShoppingCart();
    }

    @Override
    public SaveNewOrderInformation saveEditOrder(BigDecimal invoiceId, ShoppingCart shoppingCart) throws Exception {

        // Both guards run before anything is changed, so a confirmed order or one not placed
        // through PEC is left untouched.
        if (InvoiceHelper.invoiceConfirmed(invoiceId)) {
            throw new MGEModelException("O Pedido só pode ser alterado antes da confirmação.");
        }
        if (!InvoiceHelper.orderThroughPec(invoiceId)) {
            throw new MGEModelException("O Pedido só pode ser alterado se foi feito através do portal do PEC.");
        }

        try {
            // The invoice is built with the order model taken from the system preferences.
            PecInvoice pecInvoice = new PecInvoice(PreferenciasSistemaHelper.getModeloNotaPedido());

            // Removendo todos os itens do pedido.
            SaveEditOrderHelper.removeAllItems(invoiceId);

            // Método responsável por editar os itens.
            pecInvoice.editItems(shoppingCart.getItems(), invoiceId);

            // Método responsável por editar o pedido.
            BigDecimal idInvoice = pecInvoice.edit(shoppingCart);

            // Buscando o pedido após a inserção de todo os itens.
            DynamicVO invoiceVO = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", idInvoice);

            // Buscando valor total do pedido.
            BigDecimal amount = invoiceVO.asBigDecimal("VLRNOTA");

            // Validando informações do pedido.
            PecEditOrderValidations pecNewOrderValidations = new PecEditOrderValidations(invoiceVO, shoppingCart, amount);
            // Builds the full validation list against the reloaded header and its total.
            List<CalculateShoppingCartValidation> validations = pecNewOrderValidations.build();
            // Only the list returned by validateSendNewOrder is passed on to the caller as
            // warnings.
            List<CalculateShoppingCartValidation> warningMessages = NewOrderValidationHelper.validateSendNewOrder(validations);

            // The edited invoice id serves as both the builder key and the order id.
            return SaveNewOrderInformation.builder(idInvoice)
                    .setOrderId(idInvoice)
                    .setValidations(warningMessages)
                    .setMessage("Pedido editado com Sucesso!")
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrows as a model exception; the return below is reached only if throwMe returns
            // normally.
            MGEModelException.throwMe(e);
        }
        return null;
    }

    @Override
    public CalculateShoppingCart calculateEditOrder(BigDecimal invoiceId, ShoppingCart shoppingCart) throws Exception {
        try {
            // The rules are built from the cart. Each rule's order data becomes a field value on
            // the invoice before the header edit below.
            PecNewOrderRulesInteretor interetor = new PecNewOrderRulesInteretor(shoppingCart, PreferenciasSistemaHelper.getModeloNotaPedido());
            PecInvoice pecInvoice = new PecInvoice(PreferenciasSistemaHelper.getModeloNotaPedido());

            //Mandando todos as informações injetadas para o pedido de venda.
            while (interetor.hasNext()) {
                // The cast expects every rule to carry a PecRuleInformation; any other type throws
                // and ends in the catch below.
                PecRuleInformation ruleInformation = (PecRuleInformation) interetor.getNext().getInformation();
                for (Map.Entry<String, Object> data : ruleInformation.getOrderData().entrySet()) {
                    pecInvoice.addFieldValue(data.getKey(), data.getValue());
                }
            }

            // Removendo todos os itens do pedido.
            SaveEditOrderHelper.removeAllItems(invoiceId);

            // Método responsável por editar os itens.
            pecInvoice.editItems(shoppingCart.getItems(), invoiceId);

            // Método responsável por editar o pedido.
            BigDecimal idInvoice = pecInvoice.edit(shoppingCart);

            // Buscando o pedido após a inserção de todo os itens.
            DynamicVO invoiceVO = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", idInvoice);

            // Buscando valor total do pedido.
            BigDecimal amount = invoiceVO.asBigDecimal("VLRNOTA");

            // Validando informações do pedido.
            PecEditOrderValidations pecNewOrderValidations = new PecEditOrderValidations(invoiceVO, shoppingCart, amount);
            List<CalculateShoppingCartValidation> validations = pecNewOrderValidations.build();
            // The total comes from the saved header, and the block flag comes from the same
            // validation object that built the list.
            return CalculateShoppingCart.builder(amount).setValidations(validations).setBlockOrder(pecNewOrderValidations.isBlockOrder()).build();
        } catch (Exception e) {
            e.printStackTrace();
            List<CalculateShoppingCartValidation> validations = new ArrayList<>();
            // The exception message becomes the only validation, so the caller gets a result
            // instead of an exception.
            validations.add(CalculateShoppingCartValidation.builder(CalculateShoppingCartValidationEnum.ERROR, e.getMessage()).build());
            return CalculateShoppingCart.builder(BigDecimal.valueOf(-99999)).setValidations(validations).setBlockOrder(true).build();
        }
    }
}
