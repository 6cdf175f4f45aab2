package io.codetec.pec.domain.entity.layout;

import lombok.Builder;
import lombok.Getter;

/**
 * The WhatsApp contact button: whether it is shown, the phone and the opening message.
 */
@Getter
@Builder(builderMethodName = "", setterPrefix = "set")
public class WhatsApp {

    private Boolean show;
    private String telephone;
    private String message;

    /**
     * Only show is required; telephone and message stay null unless set.
     */
    public static WhatsAppBuilder builder(Boolean show) {
        return new WhatsAppBuilder().setShow(show);
    }
}
