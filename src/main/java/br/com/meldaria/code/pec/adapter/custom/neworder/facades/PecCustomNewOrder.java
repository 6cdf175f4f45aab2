/*
 * Base class that customer modules extend to supply new-order steps: delivery addresses,
 * negotiation types, products, categories, product detail, order sending, and the limit,
 * late-payment and delivery-forecast checks. Every method here throws
 * CustomDefaultResponseException, so a subclass answers only what it overrides and callers get
 * that exception for the rest. The class declares no abstract methods, so a subclass may override
 * any subset. PecCustomNewOrderAction instantiates a subclass and forwards calls to it.
 */
package br.com.meldaria.code.pec.adapter.custom.neworder.facades;

import br.com.meldaria.code.pec.adapter.custom.exceptions.CustomDefaultResponseException;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomListResponse;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomPageResponse;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomResponse;
import br.com.meldaria.code.pec.adapter.custom.neworder.model.PecCustomAddress;
import br.com.meldaria.code.pec.adapter.custom.neworder.model.PecCustomCategory;
import br.com.meldaria.code.pec.adapter.custom.neworder.model.PecCustomNegotiationType;
import br.com.meldaria.code.pec.adapter.custom.neworder.model.PecCustomNewOrderResponse;
import br.com.meldaria.code.pec.adapter.custom.neworder.model.PecCustomProduct;
import br.com.meldaria.code.pec.adapter.custom.neworder.model.PecCustomProductDetail;
import br.com.meldaria.code.pec.adapter.custom.neworder.model.PecDeliveryForecast;
import br.com.meldaria.code.pec.adapter.custom.neworder.model.PecShoppingCartValidation;

import io.codetec.pec.domain.entity.neworder.ShoppingCart;

public abstract class PecCustomNewOrder {

	public PecCustomListResponse<PecCustomAddress> listDeliveryAddress(PecCustomContext<PecCustomAddress> ctx)
			throws Exception {
		// This body is the shared default: throwing marks the operation as not supplied by the
		// module, and the repository methods do not catch it, so it reaches their callers.
		throw new CustomDefaultResponseException();
	}

	public PecCustomListResponse<PecCustomNegotiationType> listNegotiationTypes(
			PecCustomContext<PecCustomNegotiationType> ctx) throws Exception {
		throw new CustomDefaultResponseException();
	}

	public PecCustomPageResponse<PecCustomProduct> listProducts(PecCustomContext<PecCustomProduct> ctx)
			throws Exception {
		throw new CustomDefaultResponseException();
	}

	public PecCustomResponse<PecCustomProductDetail> findProductDetail(PecCustomContext<PecCustomProductDetail> ctx)
			throws Exception {
		throw new CustomDefaultResponseException();
	}

	/**
	 * Unlike the other methods this one is protected; PecCustomNewOrderAction can still call it
	 * because it sits in the same package, and an override may widen it to public.
	 */
	protected PecCustomResponse<PecCustomNewOrderResponse> sendNewOrder(PecCustomContext<PecCustomNewOrderResponse> ctx,
			ShoppingCart shoppingCart) throws Exception {
		throw new CustomDefaultResponseException();
	}

	/**
	 * When called from the repository, the amount to check is in the request under "amount" and
	 * the cart comes as this argument.
	 */
	public PecCustomResponse<PecShoppingCartValidation> limit(PecCustomContext<PecShoppingCartValidation> ctx,
			ShoppingCart shoppingCart) throws Exception {
		throw new CustomDefaultResponseException();
	}

	public PecCustomResponse<PecShoppingCartValidation> latePayment(PecCustomContext<PecShoppingCartValidation> ctx)
			throws Exception {
		throw new CustomDefaultResponseException();
	}

	/**
	 * An override must return a response whose value holds the forecast string, since the
	 * repository reads both without null checks.
	 */
	public PecCustomResponse<PecDeliveryForecast> deliveryForecast(PecCustomContext<PecDeliveryForecast> pecCtx)
			throws Exception {
		throw new CustomDefaultResponseException();
	}

	public PecCustomListResponse<PecCustomCategory> listCategories(PecCustomContext<PecCustomCategory> ctx)
			throws Exception {
		throw new CustomDefaultResponseException();
	}

}
