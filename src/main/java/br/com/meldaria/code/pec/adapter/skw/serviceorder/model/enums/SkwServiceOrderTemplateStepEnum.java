/*
 * Defines the steps of a service-order template wizard, each with a display label, a domain step
 * type and a rule that lists the field names a template requires at that step. The template's
 * selection settings drive the rules. The contract number NUMCONTRATO is required on FORM when
 * contract selection is FORM, and on SELECT_SERIES otherwise. SELECT_SERIES also requires CODPROD
 * when product selection is SERIES.
 */
package br.com.meldaria.code.pec.adapter.skw.serviceorder.model.enums;

import br.com.meldaria.code.pec.adapter.skw.serviceorder.model.SkwServiceOrderTemplate;

import io.codetec.pec.domain.entity.serviceorder.enums.ServiceOrderTemplateTypeSelectEnum;
import io.codetec.pec.domain.entity.serviceorder.enums.ServiceOrderTemplateTypeStepEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum SkwServiceOrderTemplateStepEnum {

    SELECT_TEMPLATE("Selecione um motivo",ServiceOrderTemplateTypeStepEnum.LIST) {
        @Override
        public List<String> getRequiredFields(SkwServiceOrderTemplate template) {

            // The template is ignored. A new mutable empty list is returned on each call.
            return new ArrayList<>();
        }
    },

    FORM("Preencha os campos", ServiceOrderTemplateTypeStepEnum.FORM){
        @Override
        public List<String> getRequiredFields(SkwServiceOrderTemplate template) {
            List<String> requiredFields = new ArrayList<>();

            // This check mirrors the negated one in SELECT_SERIES, so exactly one of the two steps
            // asks for NUMCONTRATO.
            if(requiredContractFom(template))
                requiredFields.add("NUMCONTRATO");

            return requiredFields;
        }
    },

    SELECT_PRODUCT("Selecione o produto", ServiceOrderTemplateTypeStepEnum.LIST) {
        @Override
        public List<String> getRequiredFields(SkwServiceOrderTemplate template) {
            // Arrays.asList returns a fixed-size list, so callers that add to it get
            // UnsupportedOperationException.
            return Arrays.asList("CODPROD");
        }
    },

    SELECT_SERIES("Selecione a série", ServiceOrderTemplateTypeStepEnum.LIST){
        @Override
        public List<String> getRequiredFields(SkwServiceOrderTemplate template) {
            List<String> requiredFields = new ArrayList<>();
            requiredFields.add("CODBEM");

            if (!requiredContractFom(template))
                requiredFields.add("NUMCONTRATO");

            // Example: with product selection SERIES and contract selection FORM, the result is
            // [CODBEM, CODPROD].
            if (requiredProductSeries(template))
                requiredFields.add("CODPROD");

            return requiredFields;
        }
    };


    private String label;
    private ServiceOrderTemplateTypeStepEnum type;

    public abstract List<String> getRequiredFields(SkwServiceOrderTemplate template);

    SkwServiceOrderTemplateStepEnum(String label, ServiceOrderTemplateTypeStepEnum type) {
        this.label = label;
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public ServiceOrderTemplateTypeStepEnum getType() { return type; }

    /**
     * Calling equals on the constant makes a null selection type return false. A null template
     * still throws NullPointerException.
     */
    private static Boolean requiredContractFom(SkwServiceOrderTemplate template){
        return ServiceOrderTemplateTypeSelectEnum.FORM.equals(template.getSelectTypeContract());
    }

    private static Boolean requiredProductSeries(SkwServiceOrderTemplate template){
        return ServiceOrderTemplateTypeSelectEnum.SERIES.equals(template.getSelectTypeProduct());
    }
}
