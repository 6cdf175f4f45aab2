/*
 * Serves new-order operations by handing each one to a configured custom Java module, throwing
 * CustomDefaultResponseException when no module is found or the operation has no custom path.
 * Supported methods look the module up through CustomHelper and wrap a request in a
 * PecCustomContext carrying the current user, partner and contact. They build a
 * PecCustomNewOrderAction from the module's class name and code plus the DWF facade, and convert
 * its result into domain types. Product listing and detail first evaluate the company's product
 * rules and inject the price rule and default location. calculate and sendNewOrder both submit the
 * cart and read the resulting invoice header's total.
 */
package br.com.meldaria.code.pec.adapter.custom.neworder;

import br.com.meldaria.code.pec.adapter.custom.exceptions.CustomDefaultResponseException;
import br.com.meldaria.code.pec.adapter.custom.helper.CustomHelper;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomListResponse;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomPageRequest;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomPageResponse;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomRequest;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomResponse;
import br.com.meldaria.code.pec.adapter.custom.neworder.facades.PecCustomNewOrderAction;
import br.com.meldaria.code.pec.adapter.custom.neworder.model.PecCustomAddress;
import br.com.meldaria.code.pec.adapter.custom.neworder.model.PecCustomCategory;
import br.com.meldaria.code.pec.adapter.custom.neworder.model.PecCustomNegotiationType;
import br.com.meldaria.code.pec.adapter.custom.neworder.model.PecCustomNewOrderResponse;
import br.com.meldaria.code.pec.adapter.custom.neworder.model.PecCustomProduct;
import br.com.meldaria.code.pec.adapter.custom.neworder.model.PecCustomProductDetail;
import br.com.meldaria.code.pec.adapter.shared.neworder.PecCompany;
import br.com.meldaria.code.pec.adapter.shared.neworder.PecDefaultLocation;
import br.com.meldaria.code.pec.adapter.shared.neworder.PecNewOrderValidations;
import br.com.meldaria.code.pec.adapter.shared.neworder.PecPrice;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.enums.PecRuleTypeEnum;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.model.PecProductParameterInject;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.rules.PecProductRulesInteretor;
import br.com.meldaria.code.pec.adapter.skw.neworder.validation.helper.NewOrderValidationHelper;
import br.com.meldaria.code.pec.application.neworder.products.ProductFieldsInjector;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;
import br.com.meldaria.code.pec.model.ModuloJava;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import io.codetec.pec.domain.entity.neworder.Address;
import io.codetec.pec.domain.entity.neworder.CalculateShoppingCart;
import io.codetec.pec.domain.entity.neworder.CalculateShoppingCartValidation;
import io.codetec.pec.domain.entity.neworder.SaveNewOrderInformation;
import io.codetec.pec.domain.entity.neworder.ShoppingCart;
import io.codetec.pec.domain.entity.neworder.enums.CalculateShoppingCartValidationEnum;
import io.codetec.pec.domain.entity.neworder.products.RequiredFilter;
import io.codetec.pec.domain.entity.search.DynamicResponse;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;
import io.codetec.pec.domain.entity.shared.commons.SuccessMessage;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;
import io.codetec.pec.usecase.neworder.port.NewOrderRepository;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CustomNewOrderRepositoryImpl extends NewOrderRepository {

    private static final Logger LOGGER = new LogUtils(CustomNewOrderRepositoryImpl.class).getLogger();

    /**
     * Configuration instance and its module-code and class-name fields, given to every
     * CustomHelper so each method resolves the same module.
     */
    private static final String INSTANCIA = "PecConfiguracaoNovoPedido";
    private static final String CAMPO_MODULO = "CODMODULO";
    private static final String CAMPO_CLASS = "CLASSNAME";

    /**
     * Lists products as a page through the module's listProducts; a missing module configuration
     * stops the call before any rule work.
     */
    public PageResponse<DynamicResponse> listProducts(final SearchRequest searchRequest) throws Exception {
        final CustomHelper customHelper = new CustomHelper(INSTANCIA, CAMPO_MODULO, CAMPO_CLASS);
        final ModuloJava moduloJava = customHelper.getModuloJava();

        if (moduloJava == null) {
            throw new CustomDefaultResponseException();
        }

        // The company is chosen from the logged-in partner and the incoming search parameters, so
        // it must run before clearParameters.
        final BigDecimal idCompany = PecCompany.findCompany(PecAuth.getCurrent().getIdPartner(), searchRequest.getParams());
        final PecProductRulesInteretor interetor = new PecProductRulesInteretor(idCompany);
        // The search parameters are given to the rules as the required filter before
        // clearParameters is called on the request, so the filter is read first.
        interetor.setRequiredFilter(searchRequest.getParams());
        searchRequest.clearParameters();

        // Called for its effect before getByType reads the price rule; the boolean it returns is
        // not checked.
        interetor.hasNext();

        final PecProductParameterInject parameter = new PecProductParameterInject();
        // The PRICE rule's information is cast to PecPrice, so information of another type fails
        // with ClassCastException. Together with the default location built from the note model
        // preference, it forms the injected parameter object.
        parameter.setPecPrice((PecPrice) interetor.getByType(PecRuleTypeEnum.PRICE).getInformation());
        parameter.setPecDefaultLocation(new PecDefaultLocation(PreferenciasSistemaHelper.getModeloNotaPedido(), null));

        // Uses origin NEW_ORDER_PRODUCTS and id ONE, the same pair findProductDetail passes to
        // PecCustomRequest, where they choose which dynamic field definitions are loaded.
        final PecCustomPageRequest pageRequest = new PecCustomPageRequest(OriginEnum.NEW_ORDER_PRODUCTS, BigDecimal.ONE, searchRequest);
        pageRequest.setRules(interetor);
        pageRequest.setDynamicFieldInjectors(new ProductFieldsInjector().init());
        pageRequest.setParameterFieldsInject(parameter);

        // The context pairs the request with the current session's user, partner and contact ids
        // from PecAuth.
        final PecCustomContext<PecCustomProduct> pecCtx = new PecCustomContext<>(
            pageRequest,
            PecAuth.getCurrent().getIdUser(),
            PecAuth.getCurrent().getIdPartner(),
            PecAuth.getCurrent().getIdContact()
        );

        // The action is bound to the configured module's class name and module code and to the DWF
        // entity facade; every method here builds a fresh one.
        final PecCustomNewOrderAction action = new PecCustomNewOrderAction(
            moduloJava.getClassName(),
            moduloJava.getCodModulo(),
            EntityFacadeFactory.getDWFFacade()
        );

        final PecCustomPageResponse<PecCustomProduct> response = action.listProducts(pecCtx);

        // The module's page response is converted into the repository's PageResponse.
        return response.build();
    }

    /**
     * Returns one product's fields. Unlike listProducts, the company is resolved without search
     * parameters, and the product id reaches the module as the CODPROD parameter.
     */
    @Override
    public DynamicResponse findProductDetail(final BigDecimal prodId, final SearchRequest searchRequest) throws Exception {
        final CustomHelper customHelper = new CustomHelper(INSTANCIA, CAMPO_MODULO, CAMPO_CLASS);
        final ModuloJava javaModule = customHelper.getModuloJava();

        if (javaModule == null) {
            throw new CustomDefaultResponseException();
        }
        final BigDecimal idCompany = PecCompany.findCompany(PecAuth.getCurrent().getIdPartner(), null);
        final PecProductRulesInteretor interetor = new PecProductRulesInteretor(idCompany);
        interetor.setRequiredFilter(searchRequest.getParams());
        searchRequest.clearParameters();
        interetor.hasNext();

        final PecProductParameterInject parameter = new PecProductParameterInject();
        parameter.setPecPrice((PecPrice) interetor.getByType(PecRuleTypeEnum.PRICE).getInformation());
        parameter.setPecDefaultLocation(new PecDefaultLocation(PreferenciasSistemaHelper.getModeloNotaPedido(), null));

        // Passed through the four-argument constructor so this map is kept; the three-argument
        // constructor starts from an empty map and would drop CODPROD.
        final Map<String, Object> params = new HashMap<>();
        params.put("CODPROD", prodId);

        final PecCustomRequest request = new PecCustomRequest(OriginEnum.NEW_ORDER_PRODUCTS, BigDecimal.ONE, new ProductFieldsInjector().init(), params);
        request.setRules(interetor);
        request.setParameterFieldsInject(parameter);

        final PecCustomContext<PecCustomProductDetail> pecCtx = new PecCustomContext<>(
            request,
            PecAuth.getCurrent().getIdUser(),
            PecAuth.getCurrent().getIdPartner(),
            PecAuth.getCurrent().getIdContact()
        );

        final PecCustomNewOrderAction action = new PecCustomNewOrderAction(
            javaModule.getClassName(),
            javaModule.getCodModulo(),
            EntityFacadeFactory.getDWFFacade()
        );

        final PecCustomResponse<PecCustomProductDetail> response = action.findProductDetail(pecCtx);

        // The detail's field values become the fields of a single DynamicResponse.
        final DynamicResponse dynamicResponse = DynamicResponse.builder()
            .setFields(response.build())
            .build();

        return dynamicResponse;
    }

    /**
     * Asks the module for delivery addresses and converts each to Address in the order returned;
     * empty content yields an empty list.
     */
    @Override
    public ArrayList<Address> listAddress() throws Exception {
        final CustomHelper customHelper = new CustomHelper(INSTANCIA, CAMPO_MODULO, CAMPO_CLASS);
        final ModuloJava javaModule = customHelper.getModuloJava();

        if (javaModule == null) {
            throw new CustomDefaultResponseException();
        }

        final ArrayList<Address> addressList = new ArrayList<>();

        final PecCustomRequest request = new PecCustomRequest();

        final PecCustomContext<PecCustomAddress> pecCtx = new PecCustomContext<>(
            request,
            PecAuth.getCurrent().getIdUser(),
            PecAuth.getCurrent().getIdPartner(),
            PecAuth.getCurrent().getIdContact()
        );

        final PecCustomNewOrderAction action = new PecCustomNewOrderAction(
            javaModule.getClassName(),
            javaModule.getCodModulo(),
            EntityFacadeFactory.getDWFFacade()
        );

        final PecCustomListResponse<PecCustomAddress> resp = action.listDeliveryAddress(pecCtx);

        final List<PecCustomAddress> response = resp.getContent();

        for (final PecCustomAddress customAddress : response) {
            addressList.add(customAddress.toAddress());
        }

        return addressList;
    }

    /**
     * Favorites have no custom path: this always throws CustomDefaultResponseException, the same
     * exception used when no module is configured.
     */
    @Override
    public SuccessMessage addOrRemoveFavoriteProduct(final BigDecimal prodId, final Boolean isFavorite) throws Exception {
        throw new CustomDefaultResponseException();
    }

    /**
     * Converts each negotiation type the module returns into a KeyValue, keeping the module's
     * order.
     */
    @Override
    public ArrayList<KeyValue> listNegotiationTypes() throws Exception {

        final CustomHelper customHelper = new CustomHelper(INSTANCIA, CAMPO_MODULO, CAMPO_CLASS);
        final ModuloJava javaModule = customHelper.getModuloJava();

        if (javaModule == null) {
            throw new CustomDefaultResponseException();
        }

        final ArrayList<KeyValue> negotiationTypes = new ArrayList<>();

        final PecCustomRequest request = new PecCustomRequest();

        final PecCustomContext<PecCustomNegotiationType> pecCtx = new PecCustomContext<>(
            request,
            PecAuth.getCurrent().getIdUser(),
            PecAuth.getCurrent().getIdPartner(),
            PecAuth.getCurrent().getIdContact()
        );

        final PecCustomNewOrderAction action = new PecCustomNewOrderAction(
            javaModule.getClassName(),
            javaModule.getCodModulo(),
            EntityFacadeFactory.getDWFFacade()
        );

        final PecCustomListResponse<PecCustomNegotiationType> resp = action.listNegotiationTypes(pecCtx);

        final List<PecCustomNegotiationType> response = resp.getContent();

        for (final PecCustomNegotiationType customNegotiationTypes : response) {
            negotiationTypes.add(customNegotiationTypes.buildAsKeyValue());
        }

        return negotiationTypes;
    }

    /**
     * Always throws CustomDefaultResponseException; this path serves no required filters.
     */
    @Override
    public ArrayList<RequiredFilter> listRequiredFilters() throws Exception {
        throw new CustomDefaultResponseException();
    }

    /**
     * Likewise always throws, whatever idField is passed.
     */
    @Override
    public ArrayList<KeyValue> listRequiredFiltersOptios(final BigDecimal idField) throws Exception {
        throw new CustomDefaultResponseException();
    }

    /**
     * Same flow as listNegotiationTypes, for categories; the result list is created before the
     * module check and is discarded if the check throws.
     */
    @Override
    public ArrayList<KeyValue> listCategories() throws Exception {
        final CustomHelper customHelper = new CustomHelper(INSTANCIA, CAMPO_MODULO, CAMPO_CLASS);
        final ModuloJava javaModule = customHelper.getModuloJava();
        final ArrayList<KeyValue> list = new ArrayList<>();

        if (javaModule == null) {
            throw new CustomDefaultResponseException();
        }

        final PecCustomRequest request = new PecCustomRequest();

        final PecCustomContext<PecCustomCategory> pecCtx = new PecCustomContext<>(
            request,
            PecAuth.getCurrent().getIdUser(),
            PecAuth.getCurrent().getIdPartner(),
            PecAuth.getCurrent().getIdContact()
        );

        final PecCustomNewOrderAction action = new PecCustomNewOrderAction(
            javaModule.getClassName(),
            javaModule.getCodModulo(),
            EntityFacadeFactory.getDWFFacade()
        );

        final PecCustomListResponse<PecCustomCategory> resp = action.listCategories(pecCtx);

        final List<PecCustomCategory> response = resp.getContent();

        for (final PecCustomCategory customNegotiationTypes : response) {
            list.add(customNegotiationTypes.buildAsKeyValue());
        }

        return list;
    }

    /**
     * Prices the cart by submitting it through the module's sendNewOrder, then reading the
     * generated invoice header's VLRNOTA as the amount. A missing module throws before the try, so
     * it is not turned into an error result.
     */
    @Override
    public CalculateShoppingCart calculate(final ShoppingCart shoppingCart) throws Exception {
        final CustomHelper customHelper = new CustomHelper(INSTANCIA, CAMPO_MODULO, CAMPO_CLASS);
        final ModuloJava javaModule = customHelper.getModuloJava();

        if (javaModule == null) {
            throw new CustomDefaultResponseException();
        }

        try {
            final PecCustomRequest request = new PecCustomRequest();

            final PecCustomContext<PecCustomNewOrderResponse> pecCtx = new PecCustomContext<>(
                request,
                PecAuth.getCurrent().getIdUser(),
                PecAuth.getCurrent().getIdPartner(),
                PecAuth.getCurrent().getIdContact()
            );

            final PecCustomNewOrderAction action = new PecCustomNewOrderAction(
                javaModule.getClassName(),
                javaModule.getCodModulo(),
                EntityFacadeFactory.getDWFFacade()
            );

            final PecCustomResponse<PecCustomNewOrderResponse> response = action.sendNewOrder(pecCtx, shoppingCart);

            // Loads the CabecalhoNota entity by the id the module returned; its VLRNOTA drives
            // both the validations and the result amount.
            final DynamicVO invoiceVO = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", response.getValue().getId());
            final BigDecimal amount = invoiceVO.asBigDecimal("VLRNOTA");

            // Validations computed from the cart and amount come first, and the module's own
            // validations, when present, are appended after them. The list returned by build must
            // therefore accept additions.
            final PecNewOrderValidations pecNewOrderValidations = new PecNewOrderValidations(shoppingCart, amount);
            final List<CalculateShoppingCartValidation> validations = pecNewOrderValidations.build();

            if (response.getValue().getValidations() != null) {
                validations.addAll(response.getValue().getValidations());
            }

            // The block flag and delivery forecast come from the same PecNewOrderValidations
            // instance that produced the list.
            final CalculateShoppingCart calculateShoppingCart = CalculateShoppingCart.builder(amount)
                .setValidations(validations)
                .setBlockOrder(pecNewOrderValidations.isBlockOrder())
                .setDeliveryForecast(pecNewOrderValidations.deliveryForecast())
                .build();

            return calculateShoppingCart;
        } catch (final CustomDefaultResponseException e) {
            throw new CustomDefaultResponseException();
        } catch (final Exception e) {
            e.printStackTrace();
            final List<CalculateShoppingCartValidation> validations = new ArrayList<>();
            validations.add(CalculateShoppingCartValidation.builder(CalculateShoppingCartValidationEnum.ERROR, e.getMessage()).build());
            return CalculateShoppingCart.builder(BigDecimal.valueOf(99999L).negate())
                .setValidations(validations)
                .setBlockOrder(true)
                .build();
        }

    }

    /**
     * Always throws CustomDefaultResponseException, so no alternative image is served on this
     * path.
     */
    @Override
    public byte[] findProductAlternativeImage(final BigDecimal prodId, final BigDecimal imgId, final int width, final int height)
        throws Exception {
        throw new CustomDefaultResponseException();
    }

    /**
     * Submits the order like calculate but without the try/catch, so every failure reaches the
     * caller; the order id and the module's message come from the response value.
     */
    @Override
    public SaveNewOrderInformation sendNewOrder(final ShoppingCart shoppingCart) throws Exception {
        final CustomHelper customHelper = new CustomHelper(INSTANCIA, CAMPO_MODULO, CAMPO_CLASS);
        final ModuloJava javaModule = customHelper.getModuloJava();

        if (javaModule == null) {
            throw new CustomDefaultResponseException();
        }

        final PecCustomRequest request = new PecCustomRequest();

        final PecCustomContext<PecCustomNewOrderResponse> pecCtx = new PecCustomContext<>(
            request,
            PecAuth.getCurrent().getIdUser(),
            PecAuth.getCurrent().getIdPartner(),
            PecAuth.getCurrent().getIdContact()
        );

        final PecCustomNewOrderAction action = new PecCustomNewOrderAction(javaModule.getClassName(), javaModule.getCodModulo(),
                EntityFacadeFactory.getDWFFacade());
        final PecCustomResponse<PecCustomNewOrderResponse> response = action.sendNewOrder(pecCtx, shoppingCart);

        // Same invoice lookup and validation merge as calculate, used here only to build the
        // warning list.
        final DynamicVO invoiceVO = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", response.getValue().getId());
        final BigDecimal amount = invoiceVO.asBigDecimal("VLRNOTA");

        final PecNewOrderValidations pecNewOrderValidations = new PecNewOrderValidations(shoppingCart, amount);
        final List<CalculateShoppingCartValidation> validations = pecNewOrderValidations.build();

        if (response.getValue().getValidations() != null) {
            validations.addAll(response.getValue().getValidations());
        }

        // The merged validations pass through NewOrderValidationHelper.validateSendNewOrder, and
        // only its returned list goes into the saved-order information.
        final List<CalculateShoppingCartValidation> warningMessages = NewOrderValidationHelper.validateSendNewOrder(validations);

        return SaveNewOrderInformation.builder(response.getValue().getId())
            .setValidations(warningMessages)
            .setMessage(response.getValue().getMessage())
            .build();
    }

}
