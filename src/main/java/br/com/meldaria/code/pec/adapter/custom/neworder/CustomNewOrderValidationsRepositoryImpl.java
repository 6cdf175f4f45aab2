/*
 * Answers new-order validation queries by handing them to a configured customer Java module and
 * turning its replies into domain types. Each of the three methods follows the same steps. It
 * reads the module through a CustomHelper built from the constants below and fails with
 * CustomDefaultResponseException when no module is found. It then puts its inputs in a request and
 * wraps that in a context with the current user, partner and contact ids. Finally it builds a
 * PecCustomNewOrderAction for the module's class and calls the matching method. No state is kept
 * between calls, and every call builds a new helper and action.
 */
package br.com.meldaria.code.pec.adapter.custom.neworder;

import br.com.meldaria.code.pec.adapter.custom.exceptions.CustomDefaultResponseException;
import br.com.meldaria.code.pec.adapter.custom.helper.CustomHelper;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomRequest;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomResponse;
import br.com.meldaria.code.pec.adapter.custom.neworder.facades.PecCustomNewOrderAction;
import br.com.meldaria.code.pec.adapter.custom.neworder.model.PecDeliveryForecast;
import br.com.meldaria.code.pec.adapter.custom.neworder.model.PecShoppingCartValidation;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.model.ModuloJava;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import io.codetec.pec.domain.entity.neworder.CalculateShoppingCartValidation;
import io.codetec.pec.domain.entity.neworder.ShoppingCart;
import io.codetec.pec.usecase.neworder.port.NewOrderValidationsRepository;

import java.math.BigDecimal;

public class CustomNewOrderValidationsRepositoryImpl extends NewOrderValidationsRepository {

	/**
	 * All three constants are passed unchanged to every CustomHelper built here, so each method
	 * resolves the same configured module.
	 */
	private static final String INSTANCIA = "PecConfiguracaoNovoPedido";
	private static final String CAMPO_MODULO = "CODMODULO";
	private static final String CAMPO_CLASS = "CLASSNAME";

	/**
	 * The cart travels to the module as request parameter "shoppingCart", and the string inside
	 * the returned PecDeliveryForecast is the result; the module must return a response with a
	 * non-null value, since it is read without checks.
	 */
	public String deliveryForecast(ShoppingCart shoppingCart) throws Exception {

		CustomHelper customHelper = new CustomHelper(INSTANCIA, CAMPO_MODULO, CAMPO_CLASS);
		ModuloJava javaModule = customHelper.getModuloJava();

		// With no module there is no class name or module code to load, so the call stops here
		// instead of reaching the loader.
		if (javaModule == null)
			throw new CustomDefaultResponseException();

		PecCustomRequest request = new PecCustomRequest();
		request.setParameter("shoppingCart", shoppingCart);

		// PecAuth.getCurrent() is read three times at call time, so a current authentication must
		// exist when any of these methods runs.
		PecCustomContext<PecDeliveryForecast> pecCtx = new PecCustomContext<>(request, PecAuth.getCurrent().getIdUser(),
				PecAuth.getCurrent().getIdPartner(), PecAuth.getCurrent().getIdContact());

		// The constructor loads and instantiates the module's class, so a missing or wrong class
		// fails here, before any module method runs.
		PecCustomNewOrderAction action = new PecCustomNewOrderAction(javaModule.getClassName(),
				javaModule.getCodModulo(), EntityFacadeFactory.getDWFFacade());

		PecCustomResponse<PecDeliveryForecast> response = action.deliveryForecast(pecCtx);

		return response.getValue().getDeliveryForecast();
	}

	/**
	 * Takes no input, so the request carries no parameters and the module decides from the context
	 * ids alone.
	 */
	public CalculateShoppingCartValidation latePayment() throws Exception {

		CustomHelper customHelper = new CustomHelper(INSTANCIA, CAMPO_MODULO, CAMPO_CLASS);
		ModuloJava javaModule = customHelper.getModuloJava();

		if (javaModule == null) {
			throw new CustomDefaultResponseException();
		}

		PecCustomRequest request = new PecCustomRequest();

		PecCustomContext<PecShoppingCartValidation> pecCtx = new PecCustomContext<>(request,
				PecAuth.getCurrent().getIdUser(), PecAuth.getCurrent().getIdPartner(),
				PecAuth.getCurrent().getIdContact());

		PecCustomNewOrderAction action = new PecCustomNewOrderAction(javaModule.getClassName(),
				javaModule.getCodModulo(), EntityFacadeFactory.getDWFFacade());

		PecCustomResponse<PecShoppingCartValidation> response = action.latePayment(pecCtx);

		// Only the validation flag and message of the module's reply are copied into the domain
		// result.
		return CalculateShoppingCartValidation
				.builder(response.getValue().getValidation(), response.getValue().getMessage()).build();
	}

	/**
	 * The amount goes into the request as "amount", while the cart is passed to the action as a
	 * separate argument rather than as a request parameter.
	 */
	public CalculateShoppingCartValidation limit(ShoppingCart shoppingCart, BigDecimal amount) throws Exception {

		CustomHelper customHelper = new CustomHelper(INSTANCIA, CAMPO_MODULO, CAMPO_CLASS);
		ModuloJava javaModule = customHelper.getModuloJava();

		if (javaModule == null)
			throw new CustomDefaultResponseException();

		PecCustomRequest request = new PecCustomRequest();
		request.setParameter("amount", amount);

		PecCustomContext<PecShoppingCartValidation> pecCtx = new PecCustomContext<>(request,
				PecAuth.getCurrent().getIdUser(), PecAuth.getCurrent().getIdPartner(),
				PecAuth.getCurrent().getIdContact());

		PecCustomNewOrderAction action = new PecCustomNewOrderAction(javaModule.getClassName(),
				javaModule.getCodModulo(), EntityFacadeFactory.getDWFFacade());

		PecCustomResponse<PecShoppingCartValidation> response = action.limit(pecCtx, shoppingCart);

		return CalculateShoppingCartValidation
				.builder(response.getValue().getValidation(), response.getValue().getMessage()).build();
	}

}
