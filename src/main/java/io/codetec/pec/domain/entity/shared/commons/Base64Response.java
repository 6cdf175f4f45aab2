/*
 * An unchangeable holder for a Base64 string; the final value is set once through the static
 * builder.
 */
package io.codetec.pec.domain.entity.shared.commons;

import lombok.Builder;
import lombok.Getter;

/**
 * A file returned as Base64 text.
 */
@Getter
@Builder(builderMethodName = "")
public class Base64Response {

    private final String base64;

    public static Base64ResponseBuilder builder(String base64) {
        return new Base64ResponseBuilder().base64(base64);
    }
}
