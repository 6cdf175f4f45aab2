/*
 * Supplies the label, step type and list of field names that each wizard step built by
 * ServiceOrderFullTemplate.buildStep must collect. The lists depend on the template's contract and
 * product select types. Constant names must match ServiceOrderTemplateStepEnum because the lookup
 * goes through valueOf.
 */
package br.com.meldaria.code.pec.adapter.shared.serviceorder.model.enums;

import br.com.meldaria.code.pec.adapter.shared.serviceorder.model.ServiceOrderFullTemplate;

import io.codetec.pec.domain.entity.serviceorder.enums.ServiceOrderTemplateTypeSelectEnum;
import io.codetec.pec.domain.entity.serviceorder.enums.ServiceOrderTemplateTypeStepEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum PecServiceOrderTemplateStepEnum {
	SELECT_TEMPLATE("Selecione um motivo", ServiceOrderTemplateTypeStepEnum.LIST) {
		@Override
		public List<String> getRequiredFields(ServiceOrderFullTemplate template) {
			return new ArrayList<String>();
		}
	},
	FORM("Preencha os campos", ServiceOrderTemplateTypeStepEnum.FORM) {
		@Override
		public List<String> getRequiredFields(ServiceOrderFullTemplate template) {
			List<String> requiredFields = new ArrayList<String>();
			if (requiredContractFom(template))
				requiredFields.add("NUMCONTRATO");
			return requiredFields;
		}
	},
	SELECT_PRODUCT("Selecione o produto", ServiceOrderTemplateTypeStepEnum.LIST) {
		@Override
		public List<String> getRequiredFields(ServiceOrderFullTemplate template) {
			// Fixed-size list, so callers cannot add to it, unlike the lists the other steps
			// return.
			return Arrays.asList("CODPROD");
		}
	},
	/**
	 * Always requires CODBEM. It requires NUMCONTRATO only when the contract is not taken in the
	 * form, so when both steps appear exactly one of FORM and SELECT_SERIES asks for it, and
	 * CODPROD when products come from the series. Example: contract FORM with product SERIES gives
	 * CODBEM, CODPROD.
	 */
	SELECT_SERIES("Selecione a s" + (char) 233 + "rie", ServiceOrderTemplateTypeStepEnum.LIST) {
		@Override
		public List<String> getRequiredFields(ServiceOrderFullTemplate template) {
			List<String> requiredFields = new ArrayList<String>();
			requiredFields.add("CODBEM");
			if (!requiredContractFom(template))
				requiredFields.add("NUMCONTRATO");
			if (requiredProductSeries(template))
				requiredFields.add("CODPROD");
			return requiredFields;
		}
	};

	private String label;

	private ServiceOrderTemplateTypeStepEnum type;

	public abstract List<String> getRequiredFields(ServiceOrderFullTemplate template);

	PecServiceOrderTemplateStepEnum(String label, ServiceOrderTemplateTypeStepEnum type) {
		this.label = label;
		this.type = type;
	}

	public String getLabel() {
		return label;
	}

	public ServiceOrderTemplateTypeStepEnum getType() {
		return type;
	}

	private static Boolean requiredContractFom(ServiceOrderFullTemplate template) {
		return ServiceOrderTemplateTypeSelectEnum.FORM.equals(template.getSelectTypeContract());
	}

	private static Boolean requiredProductSeries(ServiceOrderFullTemplate template) {
		return ServiceOrderTemplateTypeSelectEnum.SERIES.equals(template.getSelectTypeProduct());
	}
}
