package io.codetec.pec.domain.entity.serviceorder;

import io.codetec.pec.domain.entity.serviceorder.enums.ServiceOrderTemplateStepEnum;
import io.codetec.pec.domain.entity.serviceorder.enums.ServiceOrderTemplateTypeStepEnum;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One step of a service order template: its label, how it is shown and the fields it requires.
 */
@Getter
@Setter
@NoArgsConstructor
public class ServiceOrderTemplateStep {

    /**
     * The step id is an enum, so a step name outside the enum cannot be held here.
     */
    private ServiceOrderTemplateStepEnum id;

    private String label;

    private List<String> requiredFields;

    private ServiceOrderTemplateTypeStepEnum type;
}
