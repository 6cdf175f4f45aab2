package io.codetec.pec.domain.entity.dashboard;

import io.codetec.pec.domain.entity.shared.commons.KeyValue;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

/**
 * Request to resolve one level of a dashboard's gadget with the parameters the user gave.
 */
@Getter
@Builder(builderMethodName = "")
public class DashboardRequest {

    private Integer codDsb;

    private String levelId;

    private String levelPath;

    /**
     * Both parameter lists are null, not empty, when the builder does not set them.
     */
    private List<KeyValue> promptParameters;

    private List<KeyValue> onClickParameters;

    public static DashboardRequestBuilder builder(Integer codDsb) {
        return new DashboardRequestBuilder().codDsb(codDsb);
    }
}
