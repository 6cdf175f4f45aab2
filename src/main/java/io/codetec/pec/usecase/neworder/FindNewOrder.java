/*
 * Use case for single-product lookups in a new order, forwarding to NewOrderRepository.
 * findProductDetail returns one DynamicResponse shaped by the SearchRequest.
 * findProductAlternativeImage returns raw image bytes for the given image id; width and height are
 * forwarded without any range check here.
 */
package io.codetec.pec.usecase.neworder;

import io.codetec.pec.domain.entity.search.DynamicResponse;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.usecase.neworder.port.NewOrderRepository;

import java.math.BigDecimal;

public class FindNewOrder {

    private final NewOrderRepository repository;

    public FindNewOrder(NewOrderRepository repository) {
        this.repository = repository;
    }

    public DynamicResponse findProductDetail(BigDecimal prodId, SearchRequest request) throws Exception {
        return repository.findProductDetail(prodId, request);
    }

    public byte[] findProductAlternativeImage(BigDecimal prodId, BigDecimal imgId, int width, int height) throws Exception {
        return repository.findProductAlternativeImage(prodId, imgId, width, height);
    }
}
