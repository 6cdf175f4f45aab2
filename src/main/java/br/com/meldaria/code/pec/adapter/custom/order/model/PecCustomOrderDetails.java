/*
 * Model for the detail view of one order, identified by an invoice id. buildPkFields appends the
 * NUNOTA key value taken from the field metadata. buildInjectedFields loads the CabecalhoNota
 * record for that id once and asks each configured injector for one value derived from it,
 * appending the results in injector order.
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

public class PecCustomOrderDetails extends PecCustomModel {
	
	/**
	 * Used both to find the field metadata and as the fixed name of the key value.
	 */
	private static final String PK = "NUNOTA";
	private BigDecimal invoiceId;
	private static final String ENTITY = "CabecalhoNota";

	
	public PecCustomOrderDetails(PecCustomContext<PecCustomOrderDetails> ctx, BigDecimal invoiceId) {
		super(ctx);

		this.invoiceId = invoiceId;
	}
	
	@Override
	protected void buildPkFields() {
		// Requires a NUNOTA entry in the metadata; the result is dereferenced without a check.
		PecCustomDynamicField dynamicField = metadataFields.get(PK);
		
		values.add(DynamicFieldValue.builder(dynamicField.getId(), getOrigin(), invoiceId).setFixedName(PK).build());
	}

	@Override
	public void buildInjectedFields() throws Exception {
		// No injectors means no record read and no extra values.
		if(injectorsFields != null) {
			
			JapeWrapper orderDAO = JapeFactory.dao(ENTITY);
			// Read once and reused by every injector in the loop below.
			DynamicVO orderVO = orderDAO.findByPK(new Object[] { invoiceId });
			
			for(DynamicFieldInject injector : injectorsFields) {
				values.add(injector.getDynamicFieldInjector().injectValue(invoiceId, orderVO, null));
			}
		}
	}
	

	public BigDecimal getInvoiceId() {
		return invoiceId;
	}
}
