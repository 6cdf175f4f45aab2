/*
 * Abstract port implemented by an adapter to supply FAQ pages and categories to ListFaq.
 */
package io.codetec.pec.usecase.faq.port;

import io.codetec.pec.domain.entity.faq.FrequentlyAskedQuestions;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;

import java.util.ArrayList;

/**
 * Port for the frequently asked questions and their categories.
 */
public abstract class FaqRepository {

    /**
     * Returns one page of questions for searchRequest.
     */
    public abstract PageResponse<FrequentlyAskedQuestions> listFaq(SearchRequest searchRequest) throws Exception;

    /**
     * Takes no filter and returns the categories as KeyValue pairs.
     */
    public abstract ArrayList<KeyValue> listCategories() throws Exception;
}
