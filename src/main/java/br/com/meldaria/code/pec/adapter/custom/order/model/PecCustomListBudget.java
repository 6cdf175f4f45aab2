/*
 * Model for one budget row identified by an invoice id. buildPkFields appends the key value for
 * the NUNOTA field. buildInjectedFields reads the matching CabecalhoNota record once and lets each
 * configured injector derive one more value from it. Both methods append to the values list
 * inherited from PecCustomModel.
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

public class PecCustomListBudget extends PecCustomModel {
	
	/**
	 * Serves both as the metadata lookup key and as the fixed name of the emitted key value.
	 */
	private static final String PK = "NUNOTA";
	private BigDecimal invoiceId;
	private static final String ENTITY = "CabecalhoNota";

	
	public PecCustomListBudget(PecCustomContext<PecCustomListBudget> ctx, BigDecimal invoiceId) {
		super(ctx);

		this.invoiceId = invoiceId;
	}
	
	@Override
	protected void buildPkFields() {
		// The metadata must hold an entry for NUNOTA, because the result is used without a null
		// check.
		PecCustomDynamicField dynamicField = metadataFields.get(PK);
		
		values.add(DynamicFieldValue.builder(dynamicField.getId(), getOrigin(), invoiceId).setFixedName(PK).build());
	}

	@Override
	public void buildInjectedFields() throws Exception {
		// With no injectors configured, no record is read and nothing is added.
		if(injectorsFields != null) {
			
			JapeWrapper budgetDAO = JapeFactory.dao(ENTITY);
			// One lookup by primary key is shared by all injectors instead of one read per field.
			DynamicVO budgetVO = budgetDAO.findByPK(new Object[] { invoiceId });
			
			for(DynamicFieldInject injector : injectorsFields) {
				values.add(injector.getDynamicFieldInjector().injectValue(invoiceId, budgetVO, null));
			}
		}
	}
	

	public BigDecimal getInvoiceId() {
		return invoiceId;
	}
}
