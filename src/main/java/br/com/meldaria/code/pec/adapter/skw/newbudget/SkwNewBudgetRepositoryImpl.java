/*
 * Builds budgets as invoices from a shopping cart. calculateBudget and sendNewBudget run the same
 * pipeline: read the template invoice id from the budget configuration, copy the order data of
 * every rule the rules iterator yields into a PecInvoice, fill budget fields with the partner's
 * contribution margin, then the header, then the items, and call lancar to get the invoice id. The
 * total is VLRNOTA read back from that CabecalhoNota row plus the cart's additional value.
 * sendNewBudget also renders the configured report as Base64, and findBudgetReport renders it for
 * an existing invoice.
 */
package br.com.meldaria.code.pec.adapter.skw.newbudget;

import br.com.meldaria.code.pec.adapter.shared.invoie.PecInvoice;
import br.com.meldaria.code.pec.adapter.shared.neworder.model.PecRuleInformation;
import br.com.meldaria.code.pec.adapter.shared.neworder.send.rules.PecNewOrderRulesInteretor;
import br.com.meldaria.code.pec.adapter.skw.budget.helper.SkwBudgetReportHelper;
import br.com.meldaria.code.pec.adapter.skw.newbudget.helper.NewBudgetHelper;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;

import com.google.api.client.util.Base64;

import io.codetec.pec.domain.entity.newbudget.BudgetForm;
import io.codetec.pec.domain.entity.newbudget.SaveNewBudgetResponse;
import io.codetec.pec.domain.entity.neworder.CalculateShoppingCart;
import io.codetec.pec.domain.entity.neworder.CalculateShoppingCartValidation;
import io.codetec.pec.domain.entity.neworder.ShoppingCart;
import io.codetec.pec.domain.entity.neworder.enums.CalculateShoppingCartValidationEnum;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;
import io.codetec.pec.usecase.newbudget.port.NewBudgetRepository;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkwNewBudgetRepositoryImpl extends NewBudgetRepository {

    @Override
    public ArrayList<BudgetForm> listBudgetForm() throws Exception {
        return NewBudgetHelper.listBudgetForm();
    }

    /**
     * Returns the selectable options of one budget form field, identified by idField.
     */
    @Override
    public ArrayList<KeyValue> listBudgetFormOptions(BigDecimal idField) throws Exception {
        return NewBudgetHelper.buildOptions(idField);
    }

    @Override
    public CalculateShoppingCart calculateBudget(ShoppingCart shoppingCart) throws Exception {
        try {

            // NUNOTAORC in the budget configuration names the invoice used as the template for
            // both the rules iterator and the new PecInvoice.
            BigDecimal invoiceTemplateId = NewBudgetHelper.findBudgetConfig().asBigDecimal("NUNOTAORC");
            PecNewOrderRulesInteretor interetor = new PecNewOrderRulesInteretor(shoppingCart, invoiceTemplateId);
            PecInvoice pecInvoice = new PecInvoice(invoiceTemplateId);

            // Each rule contributes a map of order field names to values, added to the invoice in
            // the order the iterator yields the rules.
            while (interetor.hasNext()) {
                PecRuleInformation ruleInformation = (PecRuleInformation) interetor.getNext().getInformation();
                for (Map.Entry<String, Object> data : ruleInformation.getOrderData().entrySet()) {
                    pecInvoice.addFieldValue(data.getKey(), data.getValue());
                }
            }

            // Steps run as budget fields, then header, then items built from the cart and
            // initialized from the same list, matching sendNewBudget.
            pecInvoice.initializeBudgetFields(shoppingCart, NewBudgetHelper.getPartnerContributionMargin(), true);
            pecInvoice.initializeInvoiceHeader();

            pecInvoice.buildItens(shoppingCart.getItems());
            pecInvoice.initializeItems(shoppingCart.getItems());

            BigDecimal idInvoice = pecInvoice.lancar();
            DynamicVO invoiceVO = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", idInvoice);
            // The total is read back from the stored header row rather than summed here.
            BigDecimal amount = invoiceVO.asBigDecimal("VLRNOTA");

            BigDecimal additionalValue = NewBudgetHelper.getAdditionalValue(shoppingCart);

            // The additional value is added on top of VLRNOTA; for example 100.00 plus 15.50 gives
            // a total of 115.50.
            return CalculateShoppingCart.builder(amount.add(additionalValue)).build();
        } catch (Exception e) {
            e.printStackTrace();

            List<CalculateShoppingCartValidation> validations = new ArrayList<>();
            validations.add(CalculateShoppingCartValidation.builder(CalculateShoppingCartValidationEnum.ERROR, e.getMessage()).build());

            return CalculateShoppingCart.builder(BigDecimal.valueOf(99999).negate()).setValidations(validations).build();
        }
    }

    @Override
    public SaveNewBudgetResponse sendNewBudget(ShoppingCart shoppingCart) throws Exception {
        try {

            BigDecimal invoiceTemplateId = NewBudgetHelper.findBudgetConfig().asBigDecimal("NUNOTAORC");
            PecNewOrderRulesInteretor interetor = new PecNewOrderRulesInteretor(shoppingCart, invoiceTemplateId);
            PecInvoice pecInvoice = new PecInvoice(invoiceTemplateId);

            while (interetor.hasNext()) {
                PecRuleInformation ruleInformation = (PecRuleInformation) interetor.getNext().getInformation();
                for (Map.Entry<String, Object> data : ruleInformation.getOrderData().entrySet()) {
                    pecInvoice.addFieldValue(data.getKey(), data.getValue());
                }
            }

            pecInvoice.initializeBudgetFields(shoppingCart, NewBudgetHelper.getPartnerContributionMargin(), true);
            pecInvoice.initializeInvoiceHeader();

            pecInvoice.buildItens(shoppingCart.getItems());
            pecInvoice.initializeItems(shoppingCart.getItems());

            BigDecimal idInvoice = pecInvoice.lancar();
            DynamicVO invoiceVO = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", idInvoice);
            BigDecimal amount = invoiceVO.asBigDecimal("VLRNOTA");

            BigDecimal additionalValue = NewBudgetHelper.getAdditionalValue(shoppingCart);

            // NURFEORC names the report to render; when it is null, no report is built and the
            // response's report stays null.
            BigDecimal budgetReportId = NewBudgetHelper.findBudgetConfig().asBigDecimal("NURFEORC");
            String report = null;

            if (budgetReportId != null) {
                Map<String, Object> params = new HashMap<>();
                // The report receives the new invoice id as its NUNOTA parameter.
                params.put("NUNOTA", idInvoice);
                byte[] reportBytes = SkwBudgetReportHelper.buildFormattedReport(budgetReportId, params);

                report = Base64.encodeBase64String(reportBytes);
            }

            // The invoice id fills both the builder argument and the order id, and the amount
            // includes the additional value.
            return SaveNewBudgetResponse.builder(idInvoice).setOrderId(idInvoice).setAmount(amount.add(additionalValue)).setReport(report).setMessage("Orçamento realizado com sucesso!").build();

        } catch (Exception e) {
            e.printStackTrace();
            MGEModelException.throwMe(e);
            return null;
        }
    }

    @Override
    public String findBudgetReport(BigDecimal invoiceId) throws Exception {
        // Renders the configured NURFEORC report for an existing invoice, passing invoiceId as
        // NUNOTA, and returns the bytes as Base64 text.
        BigDecimal budgetReportId = NewBudgetHelper.findBudgetConfig().asBigDecimal("NURFEORC");
        String report = null;
        Map<String, Object> params = new HashMap<>();
        params.put("NUNOTA", invoiceId);
        byte[] reportBytes = SkwBudgetReportHelper.buildFormattedReport(budgetReportId, params);
        report = Base64.encodeBase64String(reportBytes);

        return report;
    }


}
