/*
 * Checks a service-order launch against the required fields that the loaded template declares for
 * each step. findStep is the common base: it searches the template's step list for the entry whose
 * id equals the given step enum. validateRequiredParameters checks search parameters and signals a
 * missing field by throwing. existRequiredValues checks submitted form values and reports the
 * result through a ValidField object instead of an exception.
 */
package br.com.meldaria.code.pec.adapter.shared.serviceorder.helper;

import br.com.meldaria.code.pec.adapter.shared.serviceorder.model.ServiceOrderFullTemplate;

import io.codetec.pec.domain.entity.search.SearchField;
import io.codetec.pec.domain.entity.serviceorder.ServiceOrderFormValue;
import io.codetec.pec.domain.entity.serviceorder.ServiceOrderTemplateStep;
import io.codetec.pec.domain.entity.serviceorder.enums.ServiceOrderTemplateStepEnum;
import io.codetec.pec.usecase.commons.exceptions.RequiredParametersException;

import java.util.List;

public class PecServiceOrderValidateStep {
    /**
     * The template whose steps every lookup in this class searches; it is set once, by the
     * constructor.
     */
    private ServiceOrderFullTemplate fullTemplate;

    public PecServiceOrderValidateStep(ServiceOrderFullTemplate fullTemplate) {
        this.fullTemplate = fullTemplate;
    }

    /**
     * Does nothing when the template has no such step. Otherwise it throws for the first required
     * field, in the step's order, that is neither ignored nor present among params.
     */
    public void validateRequiredParameters(ServiceOrderTemplateStepEnum step, List<SearchField> params, String... ignore) throws RequiredParametersException{
        // ignored field names joined by comma; checked by substring below
        StringBuilder ignoreFields = new StringBuilder("");
        // The separator is empty before the first name and a comma after it; for example, ignore =
        // {"CODPARC", "OBS"} yields "CODPARC,OBS".
        String aux = "";
        if(ignore != null) {
            for (String field :ignore) {
                ignoreFields.append(aux).append(field);
                aux = ",";
            }
        }

        if(existStep(step)){
            ServiceOrderTemplateStep templateStep = findStep(step);
            List<String> requiredFields = templateStep.getRequiredFields();

            for (String requiredField : requiredFields){
                if(!ignoreFields.toString().contains(requiredField)){
                    if(!existParam(requiredField,params)){
                        throw new RequiredParametersException(requiredField,step.name());
                    }
                }
            }
        }
    }

    public boolean existStep(ServiceOrderTemplateStepEnum step){
        ServiceOrderTemplateStep templateStep = findStep(step);
        if(templateStep != null){
            return true;
        }

        return false;
    }

    /**
     * Reports valid when the step is absent or has no required fields. Otherwise a required name
     * counts as present only if a value carries this step's id and a case-insensitively equal
     * name, with no trimming. The first required name without such a value produces an invalid
     * result with a message.
     */
    public PecServiceOrderValidateStep.ValidField existRequiredValues(ServiceOrderTemplateStepEnum step, List<ServiceOrderFormValue> values) {
        ServiceOrderTemplateStep templateStep = findStep(step);

        if(templateStep == null || templateStep.getRequiredFields() == null || templateStep.getRequiredFields().isEmpty())
            return new PecServiceOrderValidateStep.ValidField(true);

        for (String required : templateStep.getRequiredFields()) {
            boolean exist = false;
            for (ServiceOrderFormValue value : values) {
                if (templateStep.getId().equals(value.getStep()) && required.equalsIgnoreCase(value.getName())) {
                    exist = true;
                }
            }
            if(!exist) {
                return new PecServiceOrderValidateStep.ValidField(false, String.format("Campo %s não informado no passo %s no lançamento da Ordem de Serviço.", required, step.toString()));
            }
        }
        return new PecServiceOrderValidateStep.ValidField(true);
    }

    /**
     * Returns the first step whose id equals the given enum, or null when the step list is empty
     * or nothing matches.
     */
    public ServiceOrderTemplateStep findStep(ServiceOrderTemplateStepEnum step){
        ServiceOrderTemplateStep result = null;
        if(this.fullTemplate.getSteps().isEmpty()){
            return result;
        }
        for (ServiceOrderTemplateStep templateStep : this.fullTemplate.getSteps()){
            if(templateStep.getId().equals(step)){
                result = templateStep;
                break;
            }
        }
        return result;
    }

    /**
     * Matching ignores case and trims the parameter name, so a parameter named " codparc "
     * satisfies the required field "CODPARC".
     */
    private boolean existParam(String requiredField, List<SearchField> params) {
        boolean exist = false;
        for (SearchField param : params){
            if(requiredField.equalsIgnoreCase(param.getName().trim())){
                exist = true;
                break;
            }
        }
        return exist;
    }

    /**
     * Result holder for existRequiredValues. The message is null when the one-argument constructor
     * is used, which happens on every valid outcome.
     */
    public static class ValidField {
        private boolean valid;
        private String message;

        public ValidField(boolean valid) {
            this.valid = valid;
        }

        public ValidField(boolean valid, String message) {
            this.valid = valid;
            this.message = message;
        }

        public boolean isValid() {
            return valid;
        }

        public String getMessage() {
            return message;
        }

        public void setValid(boolean valid) {
            this.valid = valid;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
