/*
 * Use case that adds or removes a product from the favorites. isFavorite is a boxed Boolean passed
 * through as received, so a null reaches NewOrderRepository.addOrRemoveFavoriteProduct as is, and
 * its SuccessMessage is returned.
 */
package io.codetec.pec.usecase.neworder;

import io.codetec.pec.domain.entity.shared.commons.SuccessMessage;
import io.codetec.pec.usecase.neworder.port.NewOrderRepository;

import java.math.BigDecimal;

public class FavoriteProduct {

    private final NewOrderRepository repository;

    public FavoriteProduct(NewOrderRepository repository) {
        this.repository = repository;
    }

    public SuccessMessage addOrRemoveFavoriteProduct(BigDecimal prodId, Boolean isFavorite) throws Exception {
        return repository.addOrRemoveFavoriteProduct(prodId, isFavorite);
    }
}
