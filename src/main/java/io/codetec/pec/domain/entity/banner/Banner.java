package io.codetec.pec.domain.entity.banner;

import lombok.Builder;
import lombok.Getter;

/**
 * A banner of the portal home, with its image, link and display time.
 */
@Getter
@Builder(builderMethodName = "", setterPrefix = "set")
public class Banner {

    private Long bannerId;
    private Long layoutId;
    private Long order;
    private String title;
    private String imageType;
    private String image;
    private String imageUrl;
    /**
     * active is held as a String, unlike the Boolean flags of the other entities.
     */
    private String active;
    private String link;
    private Long tmpExec;

    /**
     * Only bannerId is required; every other field is null until set.
     */
    public static BannerBuilder builder(Long bannerId) {
        return new BannerBuilder().setBannerId(bannerId);
    }
}
