/*
 * Pairs the favicon file string with the FileReturnType that tells readers how to interpret it;
 * builder(type, file) sets both at once and getters read them back.
 */
package io.codetec.pec.domain.entity.layout;

import io.codetec.pec.domain.entity.shared.commons.enums.FileReturnType;

import lombok.Builder;
import lombok.Getter;

/**
 * The portal favicon, as Base64 or URL.
 */
@Getter
@Builder(builderMethodName = "", setterPrefix = "set")
public class Favicon {

    private FileReturnType type;
    private String file;

    public static FaviconBuilder builder(FileReturnType type, String file) {
        return new FaviconBuilder().setType(type).setFile(file);
    }
}
