/*
 * Builds promotion information that marks an item as not on promotion, with an empty tag list.
 */
package br.com.meldaria.code.pec.adapter.shared.neworder;

import io.codetec.pec.domain.entity.neworder.PromotionInformation;

import java.util.ArrayList;

public class PecPromotion {

    public PromotionInformation build() {
        PromotionInformation promotionInformation = new PromotionInformation();
        // If the builder throws, the stack trace is printed and the plain instance created above
        // is returned.
        try {
            promotionInformation = PromotionInformation.builder().setIsPromo(false).setTags(new ArrayList<>()).build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return promotionInformation;
    }

}
