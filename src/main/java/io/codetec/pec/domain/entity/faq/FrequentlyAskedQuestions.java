/*
 * Carries one FAQ entry, its category and parent title, built through builder(faqId) and read
 * through getters.
 */
package io.codetec.pec.domain.entity.faq;

import lombok.Builder;
import lombok.Getter;

/**
 * A frequently asked question with its category and answer.
 */
@Getter
@Builder(builderMethodName = "", setterPrefix = "set")
public class FrequentlyAskedQuestions {

    private Long faqId;
    private Long categoryId;
    /**
     * Boxed Boolean, so it may be null as well as true or false.
     */
    private Boolean isAnalytical;
    private String title;
    private String solution;
    private String complement;
    private String fatherTitle;

    public static FrequentlyAskedQuestionsBuilder builder(Long faqId) {
        return new FrequentlyAskedQuestionsBuilder().setFaqId(faqId);
    }
}
