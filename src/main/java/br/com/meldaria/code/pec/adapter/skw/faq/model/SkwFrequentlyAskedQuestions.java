/*
 * Holds one FAQ row read from the entity facade and passes it on as the domain FAQ object.
 * fromDynamicVO fills the fields from the row and fetches the parent's title through the helper.
 * toFrequentlyAskedQuestions then copies those fields into the domain builder.
 */
package br.com.meldaria.code.pec.adapter.skw.faq.model;

import br.com.meldaria.code.pec.adapter.skw.commons.entities.PecEntity;
import br.com.meldaria.code.pec.adapter.skw.faq.helper.FrequentlyAskedQuestionsHelper;
import br.com.meldaria.jape.vo.DynamicVO;

import io.codetec.pec.domain.entity.faq.FrequentlyAskedQuestions;

public class SkwFrequentlyAskedQuestions implements PecEntity<SkwFrequentlyAskedQuestions> {
	private Long faqId;
	private Long categoryId;
	private Boolean isAnalytical;
	private String title;
	private String solution;
	private String complement;
	private String fatherTitle;

	@Override
	public DynamicVO toDynamicVO(DynamicVO vo) throws Exception {
		return null;
	}

	@Override
	public SkwFrequentlyAskedQuestions fromDynamicVO(DynamicVO faqVO) throws Exception {
		// CODFAQ and CODFAQPAI must be non-null, since longValue is called on both. Rows from the
		// helper's listFaq always have a parent, because its where clause requires CODFAQPAI to be
		// in the category subquery.
		this.setFaqId(faqVO.asBigDecimal("CODFAQ").longValue());
		this.setCategoryId(faqVO.asBigDecimal("CODFAQPAI").longValue());
		// Only the exact value S gives true; null or any other value gives false.
		this.setIsAnalytical("S".equals(faqVO.asString("ANALITICO")));
		this.setTitle(faqVO.asString("TITULO"));
		this.setSolution(faqVO.asString("SOLUCAO"));
		// This costs one database query per row, and the title stays null when the parent is not
		// found or the lookup fails.
		this.setFatherTitle(FrequentlyAskedQuestionsHelper.findFatherTitle(faqVO.asBigDecimal("CODFAQPAI")));

		return this;
	}

	public FrequentlyAskedQuestions toFrequentlyAskedQuestions() {
		FrequentlyAskedQuestions frequentlyAskedQuestions = FrequentlyAskedQuestions.builder(this.faqId)
				.setFaqId(faqId)
				.setCategoryId(categoryId)
				.setIsAnalytical(isAnalytical)
				.setTitle(title)
				.setSolution(solution)
				.setComplement(complement)
				.setFatherTitle(fatherTitle)
				.build();
		
		return frequentlyAskedQuestions;
	}
	
	public Long getFaqId() {
		return faqId;
	}

	public void setFaqId(Long faqId) {
		this.faqId = faqId;
	}
	
	public Long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}

	public Boolean getIsAnalytical() {
		return isAnalytical;
	}

	public void setIsAnalytical(Boolean isAnalytical) {
		this.isAnalytical = isAnalytical;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSolution() {
		return solution;
	}

	public void setSolution(String solution) {
		this.solution = solution;
	}

	public String getComplement() {
		return complement;
	}

	public void setComplement(String complement) {
		this.complement = complement;
	}

	public String getFatherTitle() {
		return fatherTitle;
	}

	public void setFatherTitle(String fatherTitle) {
		this.fatherTitle = fatherTitle;
	}
}
