/*
 * Pairs the logo file string with its FileReturnType, set together through builder(type, file) and
 * read with getters.
 */
package io.codetec.pec.domain.entity.layout;

import io.codetec.pec.domain.entity.shared.commons.enums.FileReturnType;

import lombok.Builder;
import lombok.Getter;

/**
 * The portal logo, as Base64 or URL.
 */
@Getter
@Builder(builderMethodName = "", setterPrefix = "set")
public class Logo {

    private FileReturnType type;
    private String file;

    public static LogoBuilder builder(FileReturnType type, String file) {
        return new LogoBuilder().setType(type).setFile(file);
    }
}
