/*
 * Serves the new-order use cases on top of the platform's finder, invoice and helper classes.
 * Product listing and product detail both build a PecFinder, resolve the buyer's company and let
 * PecProductRulesInteretor add search criteria and a price source. Addresses, negotiation types,
 * favorites, categories and required filters are handed to helpers, and their results are
 * converted to domain types. calculate and sendNewOrder run the same pipeline. Rule data fills a
 * PecInvoice, the invoice is saved with lancar, its stored total is read back and validated.
 * calculate turns any failure into a blocked result, while sendNewOrder rethrows it.
 */
package br.com.meldaria.code.pec.adapter.skw.neworder;

import br.com.meldaria.code.pec.adapter.shared.invoie.PecInvoice;
import br.com.meldaria.code.pec.adapter.shared.neworder.PecCompany;
import br.com.meldaria.code.pec.adapter.shared.neworder.PecDefaultLocation;
import br.com.meldaria.code.pec.adapter.shared.neworder.PecNewOrderValidations;
import br.com.meldaria.code.pec.adapter.shared.neworder.PecPrice;
import br.com.meldaria.code.pec.adapter.shared.neworder.PecRequiredFilters;
import br.com.meldaria.code.pec.adapter.shared.neworder.model.PecRuleInformation;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.enums.PecRuleTypeEnum;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.model.PecProductParameterInject;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.rules.PecProductRulesInteretor;
import br.com.meldaria.code.pec.adapter.shared.neworder.send.rules.PecNewOrderRulesInteretor;
import br.com.meldaria.code.pec.adapter.shared.search.PecFinder;
import br.com.meldaria.code.pec.adapter.shared.search.PecSearch;
import br.com.meldaria.code.pec.adapter.skw.neworder.address.helper.DeliveryAddressHelper;
import br.com.meldaria.code.pec.adapter.skw.neworder.address.model.SkwAddress;
import br.com.meldaria.code.pec.adapter.skw.neworder.payment.helper.PaymentHelper;
import br.com.meldaria.code.pec.adapter.skw.neworder.products.FavoriteHelper;
import br.com.meldaria.code.pec.adapter.skw.neworder.products.helper.ProductHelper;
import br.com.meldaria.code.pec.adapter.skw.neworder.validation.helper.NewOrderValidationHelper;
import br.com.meldaria.code.pec.application.neworder.products.ProductFieldsInjector;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.SWRepositoryUtils;
import br.com.meldaria.util.troubleshooting.SKError;
import br.com.meldaria.util.troubleshooting.TSLevel;

import io.codetec.pec.domain.entity.neworder.Address;
import io.codetec.pec.domain.entity.neworder.CalculateShoppingCart;
import io.codetec.pec.domain.entity.neworder.CalculateShoppingCartValidation;
import io.codetec.pec.domain.entity.neworder.SaveNewOrderInformation;
import io.codetec.pec.domain.entity.neworder.ShoppingCart;
import io.codetec.pec.domain.entity.neworder.enums.CalculateShoppingCartValidationEnum;
import io.codetec.pec.domain.entity.neworder.products.RequiredFilter;
import io.codetec.pec.domain.entity.search.DynamicResponse;
import io.codetec.pec.domain.entity.search.SearchField;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;
import io.codetec.pec.domain.entity.shared.commons.SuccessMessage;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;
import io.codetec.pec.usecase.neworder.port.NewOrderRepository;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SkwNewOrderRepositoryImpl extends NewOrderRepository {

    @Override
    public PageResponse<DynamicResponse> listProducts(SearchRequest request) throws Exception {
        // When a favorite filter or any category filter is present, every filter is replaced by
        // the category filters alone. A favorite filter with no categories therefore leaves the
        // request with no filters, and the favorite condition reaches the search only through
        // setExistsFavoriteFilter below.
        boolean existsFavoriteFilter = PecProductRulesInteretor.existsFavoriteFilter(request.getFilters());
        List<SearchField> categoryFilter = ProductHelper.getCategoryFilter(request.getFilters());
        if (existsFavoriteFilter || !categoryFilter.isEmpty()) {
            request.clearFilters();
            request.getFilters().addAll(categoryFilter);
        }

        PecFinder finder = new PecFinder(OriginEnum.NEW_ORDER_PRODUCTS, request);
        finder.setInjects(new ProductFieldsInjector().init());

        // The company is looked up from the logged-in partner and the request parameters, and
        // setRequiredFilter also reads those parameters. Both calls must run before
        // clearParameters, or they would receive an empty set.
        BigDecimal idCompany = PecCompany.findCompany(PecAuth.getCurrent().getIdPartner(), request.getParams());
        PecProductRulesInteretor interetor = new PecProductRulesInteretor(idCompany);
        interetor.setExistsFavoriteFilter(existsFavoriteFilter);
        interetor.setRequiredFilter(request.getParams());

        request.clearParameters();
        // Each product rule contributes one criteria string to the finder, and then the rule set
        // supplies the sort order, so the listing reflects every rule before the search runs.
        while (interetor.hasNext()) {
            finder.addCustomSearch(interetor.getNext().getCriteria());
        }
        finder.addCustomOrder(interetor.getSort());

        PecProductParameterInject parameter = new PecProductParameterInject();
        // The PRICE rule's information is cast to PecPrice and injected together with the default
        // location built from the order model preference. Product fields that depend on price and
        // location are computed with these during the search.
        parameter.setPecPrice((PecPrice) interetor.getByType(PecRuleTypeEnum.PRICE).getInformation());
        parameter.setPecDefaultLocation(new PecDefaultLocation(PreferenciasSistemaHelper.getModeloNotaPedido(), null));
        finder.setParameterFieldsInject(parameter);

        PecSearch search = new PecSearch(finder);
        return search.findAllPaginate();
    }

    @Override
    public ArrayList<Address> listAddress() throws Exception {
        // Each delivery address from the helper is converted one to one, so an empty helper list
        // yields an empty result.
        ArrayList<Address> addressList = new ArrayList<Address>();
        DeliveryAddressHelper deliveryAddressHelper = new DeliveryAddressHelper();
        ArrayList<SkwAddress> skwAddressList = deliveryAddressHelper.list();
        for (SkwAddress skwAddress : skwAddressList) {
            addressList.add(skwAddress.toAddress());
        }
        return addressList;
    }

    @Override
    public SuccessMessage addOrRemoveFavoriteProduct(BigDecimal prodId, Boolean isFavorite) throws Exception {
        // Both the partner and the contact of the current session are required, and a missing one
        // stops the call before any favorite is changed. The reply text depends only on
        // isFavorite, not on what the helper found.
        BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();
        BigDecimal contactId = PecAuth.getCurrent().getIdContact();
        if (partnerId == null || contactId == null) {
            throw new MGEModelException("Por favor informe o parceiro/contato!");
        }
        FavoriteHelper.addOrRemoveFavoriteProduct(partnerId, contactId, prodId, isFavorite);
        SuccessMessage message = new SuccessMessage();
        if (isFavorite) {
            message.setMessage("Favorito adicionado com sucesso!");
        } else {
            message.setMessage("Favorito removido com sucesso!");
        }
        return message;
    }

    @Override
    public ArrayList<KeyValue> listNegotiationTypes() throws Exception {
        // A partner is required. The empty list created first is replaced by the helper's result.
        BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();
        if (partnerId == null) {
            throw new MGEModelException("Por favor informe o parceiro!");
        }
        ArrayList<KeyValue> negotiationTypes = new ArrayList<KeyValue>();
        PaymentHelper paymentHelper = new PaymentHelper();
        negotiationTypes = paymentHelper.listNegotiationTypes(partnerId);
        return negotiationTypes;
    }

    @Override
    public ArrayList<RequiredFilter> listRequiredFilters() throws Exception {
        return PecRequiredFilters.list();
    }

    @Override
    public ArrayList<KeyValue> listRequiredFiltersOptios(BigDecimal idField) throws Exception {
        return PecRequiredFilters.buildOptions(idField);
    }

    @Override
    public DynamicResponse findProductDetail(BigDecimal prodId, SearchRequest request) throws Exception {

        // Works like listProducts, but the search is pinned to the one product id. The company is
        // resolved without request parameters, and there is no favorite flag or custom sort. A
        // search that finds nothing raises an error instead of returning null.
        PecFinder finder = new PecFinder(OriginEnum.NEW_ORDER_PRODUCTS);
        finder.setInjects(new ProductFieldsInjector().init());
        finder.addCustomSearch("CODPROD = ?", prodId);

        BigDecimal idCompany = PecCompany.findCompany(PecAuth.getCurrent().getIdPartner(), null);
        PecProductRulesInteretor interetor = new PecProductRulesInteretor(idCompany);
        interetor.setRequiredFilter(request.getParams());

        request.clearParameters();
        while (interetor.hasNext()) {
            finder.addCustomSearch(interetor.getNext().getCriteria());
        }

        PecProductParameterInject parameter = new PecProductParameterInject();
        parameter.setPecPrice((PecPrice) interetor.getByType(PecRuleTypeEnum.PRICE).getInformation());
        parameter.setPecDefaultLocation(new PecDefaultLocation(PreferenciasSistemaHelper.getModeloNotaPedido(), null));
        finder.setParameterFieldsInject(parameter);

        PecSearch search = new PecSearch(finder);
        DynamicResponse productDetail = search.findOne();
        if (productDetail == null) {
            throw new MGEModelException("Produto não existe.");
        }
        return productDetail;
    }

    @Override
    public ArrayList<KeyValue> listCategories() throws Exception {
        // The helper's category list is copied into a new ArrayList so the return type matches the
        // port's signature.
        return new ArrayList<KeyValue>(ProductHelper.listCategories(BigDecimal.valueOf(-999999999L)));
    }

    @Override
    public CalculateShoppingCart calculate(ShoppingCart shoppingCart) throws Exception {
        try {
            // Builds and saves a real invoice to price the cart. Every rule's order data is added
            // as invoice field values before the header is initialized, and the header is
            // initialized before the cart items. sendNewOrder repeats this same order.
            PecNewOrderRulesInteretor interetor = new PecNewOrderRulesInteretor(shoppingCart, PreferenciasSistemaHelper.getModeloNotaPedido());
            PecInvoice pecInvoice = new PecInvoice(PreferenciasSistemaHelper.getModeloNotaPedido());
            while (interetor.hasNext()) {
                PecRuleInformation ruleInformation = (PecRuleInformation) interetor.getNext().getInformation();
                for (Map.Entry<String, Object> data : ruleInformation.getOrderData().entrySet()) {
                    pecInvoice.addFieldValue(data.getKey(), data.getValue());
                }
            }

            pecInvoice.initializeInvoiceHeader();
            pecInvoice.initializeItems(shoppingCart.getItems());

            BigDecimal idInvoice = pecInvoice.lancar();
            // The total is read back from the saved invoice header by its id, so validations see
            // the value as stored after lancar rather than a total computed in memory.
            DynamicVO invoiceVO = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", idInvoice);
            BigDecimal amount = invoiceVO.asBigDecimal("VLRNOTA");

            PecNewOrderValidations pecNewOrderValidations = new PecNewOrderValidations(shoppingCart, amount);
            List<CalculateShoppingCartValidation> validations = pecNewOrderValidations.build();

            // The validation object supplies the messages, the block flag and the delivery
            // forecast for the same stored amount.
            return CalculateShoppingCart.builder(amount)
                    .setValidations(validations)
                    .setBlockOrder(pecNewOrderValidations.isBlockOrder())
                    .setDeliveryForecast(pecNewOrderValidations.deliveryForecast())
                    .build();
        } catch (Exception e) {
            // Any failure, including a save or validation error, is returned instead of thrown.
            // The result carries an amount of -99999, a single ERROR validation with the exception
            // message, blockOrder true and no delivery forecast.
            e.printStackTrace();
            List<CalculateShoppingCartValidation> validations = new ArrayList<CalculateShoppingCartValidation>();
            validations.add(CalculateShoppingCartValidation.builder(CalculateShoppingCartValidationEnum.ERROR, e.getMessage()).build());
            return CalculateShoppingCart.builder(BigDecimal.valueOf(99999L).negate())
                    .setValidations(validations)
                    .setBlockOrder(true)
                    .build();
        }
    }

    @Override
    public byte[] findProductAlternativeImage(BigDecimal prodId, BigDecimal imgId, int width, int height) throws Exception {
        // The image file name comes from the helper and is placed under the product image folder.
        // The file is then resolved through the platform file repository and read whole into
        // memory.
        String imageName = ProductHelper.findProductAlternativeImage(prodId, imgId);
        String path = String.format("/imagem/imagensprodutos/%s", imageName);

        if (path == null) {
            throw (Exception) SKError.registry(TSLevel.ERROR, "CORE_E01752", new Exception("Diretório base para o repositório de arquivos configurado incorretamente."));
        }

        File file = SWRepositoryUtils.getFile(path);
        // Files.readAllBytes throws an IOException if the resolved file does not exist, and that
        // exception passes straight to the caller.
        byte[] image = Files.readAllBytes(file.toPath());
        return image;
    }

    @Override
    public SaveNewOrderInformation sendNewOrder(ShoppingCart shoppingCart) throws Exception {
        try {
            // Uses the same invoice pipeline as calculate, but the saved invoice id is returned as
            // the order id. The validations are passed through NewOrderValidationHelper, and its
            // result is sent back as the response's validations, next to the fixed success
            // message.
            PecNewOrderRulesInteretor interetor = new PecNewOrderRulesInteretor(shoppingCart, PreferenciasSistemaHelper.getModeloNotaPedido());
            PecInvoice pecInvoice = new PecInvoice(PreferenciasSistemaHelper.getModeloNotaPedido());
            while (interetor.hasNext()) {
                PecRuleInformation ruleInformation = (PecRuleInformation) interetor.getNext().getInformation();
                for (Map.Entry<String, Object> data : ruleInformation.getOrderData().entrySet()) {
                    pecInvoice.addFieldValue(data.getKey(), data.getValue());
                }
            }

            pecInvoice.initializeInvoiceHeader();
            pecInvoice.initializeItems(shoppingCart.getItems());

            BigDecimal idInvoice = pecInvoice.lancar();
            DynamicVO invoiceVO = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", idInvoice);
            BigDecimal amount = invoiceVO.asBigDecimal("VLRNOTA");

            PecNewOrderValidations pecNewOrderValidations = new PecNewOrderValidations(shoppingCart, amount);
            List<CalculateShoppingCartValidation> validations = pecNewOrderValidations.build();
            List<CalculateShoppingCartValidation> warningMessages = NewOrderValidationHelper.validateSendNewOrder(validations);

            return SaveNewOrderInformation.builder(idInvoice)
                    .setOrderId(idInvoice)
                    .setValidations(warningMessages)
                    .setMessage("Pedido enviado com Sucesso!")
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            // Errors are rethrown through MGEModelException.throwMe instead of being turned into a
            // result, so a caller never gets a partial order. The null return is reached only if
            // throwMe returns normally.
            MGEModelException.throwMe(e);
            return null;
        }
    }
}
