/*
 * Model for one order row identified by an invoice id. buildPkFields appends the NUNOTA key value,
 * and buildInjectedFields loads the CabecalhoNota record once and feeds it to every configured
 * injector. Each injector contributes one value, appended to the inherited values list in injector
 * order.
 */
package br.com.meldaria.code.pec.adapter.custom.order.model;

import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomDynamicField;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomModel;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;

import io.codetec.pec.domain.entity.search.DynamicFieldInject;
import io.codetec.pec.domain.entity.search.DynamicFieldValue;

import java.math.BigDecimal;

public class PecCustomListOrder extends PecCustomModel {
	
	/**
	 * Used as the metadata key and as the fixed name on the key value.
	 */
	private static final String PK = "NUNOTA";
	private BigDecimal invoiceId;
	private static final String ENTITY = "CabecalhoNota";

	
	public PecCustomListOrder(PecCustomContext ctx, BigDecimal invoiceId) {
		super(ctx);

		this.invoiceId = invoiceId;
	}
	
	@Override
	protected void buildPkFields() {
		// An entry for NUNOTA must exist in the metadata, since getId is called on it directly.
		PecCustomDynamicField dynamicField = metadataFields.get(PK);
		
		values.add(DynamicFieldValue.builder(dynamicField.getId(), getOrigin(), invoiceId).setFixedName(PK).build());
	}

	@Override
	public void buildInjectedFields() throws Exception {
		// Skips the record read entirely when no injectors are configured.
		if(injectorsFields != null) {
			
			JapeWrapper orderDAO = JapeFactory.dao(ENTITY);
			DynamicVO orderVO = orderDAO.findByPK(new Object[] { invoiceId });
			
			for(DynamicFieldInject injector : injectorsFields) {
				// Each injector receives the invoice id, the loaded record and null as its third
				// argument.
				values.add(injector.getDynamicFieldInjector().injectValue(invoiceId, orderVO, null));
			}
		}
	}
	

	public BigDecimal getInvoiceId() {
		return invoiceId;
	}
}
