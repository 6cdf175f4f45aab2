/*
 * Serves the FAQ repository port from the helper's queries. A page of FAQ rows is read, and each
 * row is turned into the domain FAQ object. A separate count query over the same filters supplies
 * the total for the page response. Categories are passed through from the helper unchanged.
 */
package br.com.meldaria.code.pec.adapter.skw.faq;

import br.com.meldaria.code.pec.adapter.skw.faq.helper.FrequentlyAskedQuestionsHelper;
import br.com.meldaria.code.pec.adapter.skw.faq.model.SkwFrequentlyAskedQuestions;
import br.com.meldaria.code.pec.utils.LogUtils;

import io.codetec.pec.domain.entity.faq.FrequentlyAskedQuestions;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;
import io.codetec.pec.usecase.faq.port.FaqRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class SkwFaqRepositoryImpl extends FaqRepository {
	private static final Logger LOGGER = new LogUtils(SkwFaqRepositoryImpl.class).getLogger();
	

	@Override
	public PageResponse<FrequentlyAskedQuestions> listFaq(SearchRequest searchRequest)
			throws Exception {
		// A failure in the helper's listing reaches the caller here as a RuntimeException. A page
		// with no rows gives an empty list.
		Collection<SkwFrequentlyAskedQuestions> skwFrequentlyAskedQuestionsList = FrequentlyAskedQuestionsHelper.listFaq(searchRequest);
		List <FrequentlyAskedQuestions> frequentlyAskedQuestionsList = new ArrayList<>();		
		for (SkwFrequentlyAskedQuestions skwFaq : skwFrequentlyAskedQuestionsList) {
			frequentlyAskedQuestionsList.add(skwFaq.toFrequentlyAskedQuestions());
		}

		return new PageResponse<>(
				frequentlyAskedQuestionsList,
				FrequentlyAskedQuestionsHelper.countFaq(searchRequest),
				searchRequest.getPage().intValue(),
				searchRequest.getSize().intValue());
	}
	
	@Override
	public ArrayList<KeyValue> listCategories() throws Exception {
		ArrayList<KeyValue> allCategories = FrequentlyAskedQuestionsHelper.listCategories();		
		return allCategories;
	}

}
