/*
 * Wraps a customer-module class that extends PecCustomNewOrder. The three-argument constructor
 * loads that class through CustomModuleLoader and creates an instance. Each new-order method
 * forwards its arguments unchanged to the same-named method of that instance and returns its
 * result, so any CustomDefaultResponseException from unoverridden methods passes straight through.
 * As a PecCustomAction it also reports PecCustomNewOrderInterface from getInterfaceToSearch.
 */
package br.com.meldaria.code.pec.adapter.custom.neworder.facades;

import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomAction;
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
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.modelcore.custommodule.CustomModuleLoader;

import io.codetec.pec.domain.entity.neworder.ShoppingCart;

import java.math.BigDecimal;

public class PecCustomNewOrderAction extends PecCustomAction {

	/**
	 * Set only by the three-argument constructor; after the no-argument one it stays null and
	 * every forwarding method throws NullPointerException.
	 */
	private PecCustomNewOrder action;

	/**
	 * Leaves no instance loaded, so only getInterfaceToSearch can be called on the result.
	 */
	public PecCustomNewOrderAction() {
	}

	public PecCustomNewOrderAction(String className, BigDecimal moduleID, EntityFacade entityFacade) throws Exception {
		// Class.newInstance needs an accessible no-argument constructor on the loaded class, and
		// the cast throws ClassCastException unless that class extends PecCustomNewOrder.
		action = (PecCustomNewOrder) CustomModuleLoader.getClass(entityFacade, moduleID, className).newInstance();
	}

	public PecCustomListResponse<PecCustomAddress> listDeliveryAddress(PecCustomContext<PecCustomAddress> ctx)
			throws Exception {
		return action.listDeliveryAddress(ctx);
	}

	public PecCustomListResponse<PecCustomNegotiationType> listNegotiationTypes(
			PecCustomContext<PecCustomNegotiationType> ctx) throws Exception {
		return action.listNegotiationTypes(ctx);
	}

	public PecCustomPageResponse<PecCustomProduct> listProducts(PecCustomContext<PecCustomProduct> ctx)
			throws Exception {
		return action.listProducts(ctx);
	}

	public PecCustomResponse<PecCustomProductDetail> findProductDetail(PecCustomContext<PecCustomProductDetail> ctx)
			throws Exception {
		return action.findProductDetail(ctx);
	}

	public PecCustomResponse<PecCustomNewOrderResponse> sendNewOrder(PecCustomContext<PecCustomNewOrderResponse> ctx,
			ShoppingCart shoppingCart) throws Exception {
		// Public here although protected in the base class, which gives callers outside the
		// package a way to reach a module's order sending.
		return action.sendNewOrder(ctx, shoppingCart);
	}

	public PecCustomResponse<PecShoppingCartValidation> limit(PecCustomContext<PecShoppingCartValidation> ctx,
			ShoppingCart shoppingCart) throws Exception {
		return action.limit(ctx, shoppingCart);
	}

	public PecCustomResponse<PecShoppingCartValidation> latePayment(PecCustomContext<PecShoppingCartValidation> ctx)
			throws Exception {
		return action.latePayment(ctx);
	}

	public PecCustomResponse<PecDeliveryForecast> deliveryForecast(PecCustomContext<PecDeliveryForecast> ctx)
			throws Exception {
		return action.deliveryForecast(ctx);
	}

	public PecCustomListResponse<PecCustomCategory> listCategories(PecCustomContext<PecCustomCategory> ctx)
			throws Exception {
		return action.listCategories(ctx);
	}

	@Override
	public Class<?> getInterfaceToSearch() throws Exception {
		// Only the type itself is returned; PecCustomNewOrderInterface declares no methods.
		return PecCustomNewOrderInterface.class;
	}

}
