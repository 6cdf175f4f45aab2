package io.codetec.pec.domain.entity.neworder;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;

/**
 * Promotion state of a product and its tags.
 */
@NoArgsConstructor
@AllArgsConstructor
@Builder(setterPrefix = "set")
public class PromotionInformation {

    private boolean isPromo;

    private List<String> tags;
}
