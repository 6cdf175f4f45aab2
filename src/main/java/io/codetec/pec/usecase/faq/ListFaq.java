/*
 * Serves frequently asked questions one page at a time and their category list, each by a single
 * call to FaqRepository.
 */
package io.codetec.pec.usecase.faq;

import io.codetec.pec.domain.entity.faq.FrequentlyAskedQuestions;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;
import io.codetec.pec.usecase.faq.port.FaqRepository;

import java.util.ArrayList;

/**
 * Lists the frequently asked questions and their categories.
 */
public class ListFaq {

    private final FaqRepository repository;

    public ListFaq(FaqRepository repository) {
        this.repository = repository;
    }

    /**
     * Which questions a page holds depends on what the repository reads from searchRequest;
     * nothing is filtered here.
     */
    public PageResponse<FrequentlyAskedQuestions> listFaq(SearchRequest searchRequest) throws Exception {
        return repository.listFaq(searchRequest);
    }

    /**
     * Categories come back as unpaged KeyValue pairs.
     */
    public ArrayList<KeyValue> listCategories() throws Exception {
        return repository.listCategories();
    }
}
