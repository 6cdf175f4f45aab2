/*
 * Abstract contract behind the new-order use cases. ListNewOrder, FindNewOrder, FavoriteProduct
 * and SaveNewOrder each forward to one instance, so a single implementation backs products,
 * addresses, favorites, pricing and order submission together. The order checks sit separately in
 * NewOrderValidationsRepository.
 */
package io.codetec.pec.usecase.neworder.port;

import io.codetec.pec.domain.entity.neworder.Address;
import io.codetec.pec.domain.entity.neworder.CalculateShoppingCart;
import io.codetec.pec.domain.entity.neworder.SaveNewOrderInformation;
import io.codetec.pec.domain.entity.neworder.ShoppingCart;
import io.codetec.pec.domain.entity.neworder.products.RequiredFilter;
import io.codetec.pec.domain.entity.search.DynamicResponse;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;
import io.codetec.pec.domain.entity.shared.commons.SuccessMessage;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Port for the new order: products, addresses, payment types, cart pricing and order sending.
 */
public abstract class NewOrderRepository {

    /**
     * Returns one page of products as dynamic records, selected by the SearchRequest.
     */
    public abstract PageResponse<DynamicResponse> listProducts(SearchRequest request) throws Exception;

    public abstract ArrayList<Address> listAddress() throws Exception;

    /**
     * FavoriteProduct calls this with the flag it receives; the result is a SuccessMessage rather
     * than the updated product.
     */
    public abstract SuccessMessage addOrRemoveFavoriteProduct(BigDecimal prodId, Boolean isFavorite) throws Exception;

    public abstract ArrayList<KeyValue> listNegotiationTypes() throws Exception;

    public abstract ArrayList<RequiredFilter> listRequiredFilters() throws Exception;

    /**
     * ListNewOrder.listRequiredFiltersOptions calls this exact name, so it must be kept in step
     * with that caller.
     */
    public abstract ArrayList<KeyValue> listRequiredFiltersOptios(BigDecimal idField) throws Exception;

    public abstract DynamicResponse findProductDetail(BigDecimal prodId, SearchRequest request) throws Exception;

    public abstract ArrayList<KeyValue> listCategories() throws Exception;

    public abstract CalculateShoppingCart calculate(ShoppingCart shoppingCart) throws Exception;

    /**
     * Returns image bytes, not a reference; width and height arrive unchanged from FindNewOrder.
     */
    public abstract byte[] findProductAlternativeImage(BigDecimal prodId, BigDecimal imgId, int width, int height) throws Exception;

    public abstract SaveNewOrderInformation sendNewOrder(ShoppingCart shoppingCart) throws Exception;
}
