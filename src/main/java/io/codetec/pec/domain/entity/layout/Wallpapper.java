/*
 * Pairs the login wallpaper's file string with the FileReturnType that says how to read it;
 * builder(type, file) seeds both and getters return them.
 */
package io.codetec.pec.domain.entity.layout;

import io.codetec.pec.domain.entity.shared.commons.enums.FileReturnType;

import lombok.Builder;
import lombok.Getter;

/**
 * The login wallpaper, as Base64 or URL.
 */
@Getter
@Builder(builderMethodName = "", setterPrefix = "set")
public class Wallpapper {

    private FileReturnType type;
    private String file;

    public static WallpapperBuilder builder(FileReturnType type, String file) {
        return new WallpapperBuilder().setType(type).setFile(file);
    }
}
