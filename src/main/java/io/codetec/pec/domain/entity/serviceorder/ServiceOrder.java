package io.codetec.pec.domain.entity.serviceorder;

import io.codetec.pec.domain.entity.shared.commons.Attachment;

import java.math.BigDecimal;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * A service order sent from the portal: the template it follows, the values filled in at each
 * step and its attachments.
 */
@Getter
@NoArgsConstructor
public class ServiceOrder {

    protected BigDecimal idTemplate;

    /**
     * Each value records the step it was filled in, so one list covers all steps.
     */
    protected List<ServiceOrderFormValue> values;

    protected List<Attachment> attachments;
}
