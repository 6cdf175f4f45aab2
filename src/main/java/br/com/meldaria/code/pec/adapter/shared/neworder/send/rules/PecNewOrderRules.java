/*
 * Builds the header fields of a new order from the shopping cart, the current PecAuth session and
 * the partner's record, as an INFO rule of type PEC. getInformation fills fixed identity and
 * status fields, then merges the maps from buildAddress, buildPayment and buildParams; only order
 * data is set, never the rule data. The partner record is loaded once in the constructor, while
 * the payment date is queried anew on each call.
 */
package br.com.meldaria.code.pec.adapter.shared.neworder.send.rules;

import br.com.meldaria.code.pec.adapter.shared.commons.PecRules;
import br.com.meldaria.code.pec.adapter.shared.neworder.model.PecRuleInformation;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.enums.PecProcess;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.enums.PecRuleTypeEnum;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.BigDecimalUtil;

import io.codetec.pec.domain.entity.neworder.ShoppingCart;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PecNewOrderRules implements PecRules {

	private ShoppingCart shoppingCart;
	private List<KeyValue> params;
	private DynamicVO partnerVO;

	public PecNewOrderRules(ShoppingCart shoppingCart) {
		this.shoppingCart = shoppingCart;
		this.params = shoppingCart.getFilters();
		this.partnerVO = (DynamicVO) BancoUtils.findEntityVO("Parceiro", PecAuth.getCurrent().getIdPartner());
	}

	@Override
	public PecProcess getProcess() {
		return PecProcess.INFO;
	}

	@Override
	public PecRuleTypeEnum getType() {
		return PecRuleTypeEnum.PEC;
	}

	@Override
	public String getCriteria() {
		return null;
	}

	@Override
	public Object getInformation() {
		PecRuleInformation ruleInformation = new PecRuleInformation();
		Map<String, Object> orderValues = new HashMap<>();

		orderValues.put("CODPARC", PecAuth.getCurrent().getIdPartner());
		orderValues.put("PECUSU", PecAuth.getCurrent().getIdUser());
		orderValues.put("PECPARC", PecAuth.getCurrent().getIdPartner());
		orderValues.put("PECCTT", PecAuth.getCurrent().getIdContact());
		orderValues.put("PECORG", "P");
		orderValues.put("PECSTATUSLIB", "P");
		orderValues.put("CODVEND", partnerVO.asBigDecimalOrZero("CODVEND"));
		orderValues.put("OBSERVACAO", shoppingCart.getNote());

		// Merge order matters: later maps overwrite earlier keys, so a cart filter whose key is,
		// say, CODVEND replaces the partner's value.
		orderValues.putAll(buildAddress());
		orderValues.putAll(buildPayment());
		orderValues.putAll(buildParams());

		ruleInformation.setOrderData(orderValues);

		return ruleInformation;

	}

	private Map<String, Object> buildAddress() {
		Map<String, Object> orderValues = new HashMap<>();

		orderValues.put("PECRETLOC", deliveryMode());
		// Only a positive id sets the contact: null becomes zero and fails, and -1 or 0 fail too.
		// An id of 12 gives CODCONTATO 12, and a fraction such as 12.5 is cut to 12 by intValue.
		if (BigDecimal.ZERO.compareTo(BigDecimalUtil.getValueOrZero(shoppingCart.getIdDeliveryAddress())) < 0) {
			orderValues.put("CODCONTATO", BigDecimal.valueOf(shoppingCart.getIdDeliveryAddress().intValue()));
			if (partnerVO.asBoolean("EXIGCONTATOENTCAB")) {
				orderValues.put("CODCONTATOENTREGA", BigDecimal.valueOf(shoppingCart.getIdDeliveryAddress().intValue()));
			}
		}

		return orderValues;
	}

	private Map<String, Object> buildPayment() {
		Map<String, Object> orderValues = new HashMap<>();

		orderValues.put("CODTIPVENDA", shoppingCart.getIdPaymentMethod());
		orderValues.put("DHTIPVENDA", findDatePayment());

		return orderValues;
	}

	private Map<String, Object> buildParams() {
		Map<String, Object> orderValues = new HashMap<>();

		// No filters means no extra fields; with duplicate keys the last one in the list wins.
		if (params == null) {
			return orderValues;
		}

		for (KeyValue param : params) {
			orderValues.put(param.getKey().toString(), param.getValue());
		}

		return orderValues;
	}

	private String deliveryMode() {
		// Null or -1 gives R; anything else, including 0, gives E, though 0 sets no contact in
		// buildAddress.
		if (shoppingCart.getIdDeliveryAddress() != null && shoppingCart.getIdDeliveryAddress().compareTo(BigDecimal.valueOf(-1l)) != 0) {
			return "E";
		}
		return "R";
	}

	private Timestamp findDatePayment() {
		JdbcWrapper jdbc = null;

		try {

			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();

			NativeSql sql = new NativeSql(jdbc);
			// MAX returns a single row, holding null when the payment method has no matching rows,
			// so both that case and an empty result yield null.
			sql.appendSql("SELECT MAX(DHALTER) FROM TGFTPV WHERE CODTIPVENDA = :CODTIPVENDA ");
			sql.setNamedParameter("CODTIPVENDA", shoppingCart.getIdPaymentMethod());

			ResultSet rs = sql.executeQuery();
			if (!rs.next()) {
				return null;
			}

			return rs.getTimestamp(1);

		} catch (Exception e) {
			// Any query failure is printed and the method falls through to return null, leaving
			// DHTIPVENDA null.
			e.printStackTrace();
		} finally {
			JdbcWrapper.closeSession(jdbc);
		}
		return null;
	}

}
