/*
 * Turns one financial record, identified by its key, into dynamic field values. build() first adds
 * the key field, then asks each configured injector for a value computed from the key and the
 * loaded record, and then adds any values set by name that have matching metadata.
 */
package br.com.meldaria.code.pec.adapter.custom.financial.model;

import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomDynamicField;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomModel;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;

import io.codetec.pec.domain.entity.search.DynamicFieldInject;
import io.codetec.pec.domain.entity.search.DynamicFieldValue;

import java.math.BigDecimal;

public class PecCustomFinancial extends PecCustomModel {
	
	private static final String PK = "NUFIN";

	private BigDecimal id;

	private static final String ENTITY = "Financeiro";

	public PecCustomFinancial(PecCustomContext<PecCustomFinancial> ctx, BigDecimal financialId) {
		super(ctx);
		this.id = financialId;
	}
	
	@Override
	protected void buildPkFields() {
		// Requires the loaded field metadata to contain an entry named NUFIN, since its id is read
		// on the next line.
		PecCustomDynamicField dynamicField = metadataFields.get(PK);
		values.add(DynamicFieldValue.builder(dynamicField.getId(),
				getOrigin(), id)
					.setFixedName(PK)
					.build());
	}
	
	@Override
	protected void buildInjectedFields() throws Exception {
		if (injectorsFields != null) {
			// The record is loaded once, only when injectors exist, and the same record is handed
			// to every injector, with null as the third argument.
			JapeWrapper financialDAO = JapeFactory.dao(ENTITY);
			DynamicVO financialVO = financialDAO.findByPK(new Object[]{id});
			for (DynamicFieldInject campoDinamicoInjector : injectorsFields) {
				values.add(campoDinamicoInjector.getDynamicFieldInjector().injectValue(
						id,
						financialVO,
						null
				));
			}

		}

	}

	public BigDecimal getId() {
		return id;
	}
	
}
